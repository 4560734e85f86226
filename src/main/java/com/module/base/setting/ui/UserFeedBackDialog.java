package com.module.base.setting.ui;

import android.app.Dialog;

import java.util.List;

public class UserFeedBackDialog extends Dialog {

	/**
	 * Calls the Dialog constructor with a null context.
	 */
	protected UserFeedBackDialog() {
		super(null);
	}
	
	public static class Builder
	{
		/**
		 * Options shown in the list. The listener receives the chosen string.
		 */
		List<String> items;
		Listener listener;
		
		public static interface Listener
		{
			void onItemChosen(String option);
		}
	}

}
