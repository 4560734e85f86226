/*
 * Routes a bottom-dialog choice: 0 reopens the more dialog, 1 copies the link of the presenter's
 * detailInfo, and other values are ignored.
 */
package com.module.news.detail.presenter;

import com.module.news.detail.ui.view.MoreBottomDialog;

class MoreDialogChoiceListener implements MoreBottomDialog.OnWhichOneChoose {

	BottomPopPresenter presenter;
	
	@Override
	public void onChoose(int whichOne) {
		switch (whichOne) {
		case 0:
			
			//字号
			presenter.showMoreDialog();
			break;
		//复制链接
		case 1:
			
			presenter.copyLink(presenter.detailInfo);	
			break;

		default:
			break;
		}
		
	}

}
