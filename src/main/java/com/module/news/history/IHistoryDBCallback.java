/*
 * History callback that adds onDone, called on the main thread when a save finishes.
 */
package com.module.news.history;

public interface IHistoryDBCallback extends IAsyncHandlerCallback {
	public void onDone();
}
