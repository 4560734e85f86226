/*
 * Callback that receives the loaded history list on the main thread.
 */
package com.module.news.history;

import com.module.base.user.biz.model.HistoryNews;

import java.util.ArrayList;

public interface IAsyncHandlerCallback {
	public void onHistoryLoaded(ArrayList<HistoryNews> lst);
}
