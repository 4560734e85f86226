/*
 * Holds a start and end index pair, both zero until assigned.
 */
package com.module.base.user.biz.model;

public class HistoryTime {

	public int startIndex = 0;

	public int endIndex = 0;

}
