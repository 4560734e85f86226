/*
 * Adapts a dialog item click to DialogFactory.OnChooseListener, passing only the clicked index;
 * chooseListener must be set before any click.
 */
package com.module.base.setting.ui;

import android.content.DialogInterface;

/** 
 *  选择哪一项时执行事件 
 */
final class ChooseClickListener implements DialogInterface.OnClickListener {
	/** 点击之后要执行的代码 */
	DialogFactory.OnChooseListener chooseListener;

	public void onClick(DialogInterface dialog, int item) {

		// 调用onChoose方法传入用户选择的项
		chooseListener.onChoose(item);

	}
}
