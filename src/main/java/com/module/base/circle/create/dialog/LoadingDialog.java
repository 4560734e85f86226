/*
 * Shows a loading dialog that has no title, uses a fixed layout, and can be dismissed neither by
 * back nor by an outside touch.
 */
package com.module.base.circle.create.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import androidx.annotation.NonNull;

import com.module.base.R;

public class LoadingDialog extends Dialog {
	
	private int layoutId = R.layout.circle_dialog_loading;

	public LoadingDialog(@NonNull Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android needs window features to be requested before setContentView, so this call has to
		// stay first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layoutId);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}
}
