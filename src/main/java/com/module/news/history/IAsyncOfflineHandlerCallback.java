/*
 * Callback that receives a list of FlowNewsinfo items through onOfflineLoaded.
 */
package com.module.news.history;

import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;

import java.util.ArrayList;

public interface IAsyncOfflineHandlerCallback {
	public void onOfflineLoaded(ArrayList<FlowNewsinfo> lst);
}
