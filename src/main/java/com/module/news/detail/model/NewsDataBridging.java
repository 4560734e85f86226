/*
 * Lazily creates one shared instance on the first getInstance call; its newsInfo field starts null
 * and is shared by every caller.
 */
package com.module.news.detail.model;

import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;

public class NewsDataBridging
{
	private static NewsDataBridging instance;
	public FlowNewsinfo newsInfo = null;

	public static synchronized NewsDataBridging getInstance() {
		if (instance == null) {
			instance = new NewsDataBridging();
		}
		return instance;
	}
}
