/*
 * Dialog whose Builder keeps a list of option strings and a Listener. The nested
 * OptionClickListener turns a list click into the option at that position, passes it to the
 * Listener, and then dismisses the dialog.
 */
package com.module.base.setting.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

public class UserFeedBackDialog extends Dialog {

	protected UserFeedBackDialog(Context context) {
		super(context);
	}
	
	public static class Builder
	{
		List<String> items;
		Listener listener;
		
		public static interface Listener
		{
			void onItemChosen(String option);
		}

		static class OptionClickListener implements AdapterView.OnItemClickListener {
			UserFeedBackDialog dialog;
			UserFeedBackDialog.Builder builder;

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked position indexes items, so the list rows must match items one to
				// one. The dialog, the builder and the builder's listener must all be set before
				// any click.
				this.builder.listener.onItemChosen(this.builder.items.get(position));
				this.dialog.dismiss();
			}
		}
	}

}
