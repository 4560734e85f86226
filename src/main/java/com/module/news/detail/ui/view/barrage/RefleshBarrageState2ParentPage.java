/*
 * Callbacks the barrage sends to its host page; onBarrageFinished fires when the final fade ends.
 */
package com.module.news.detail.ui.view.barrage;

import com.module.base.models.NewsDetailComment;

/**
* 
*    Description: 弹幕监听接口
*/

public interface RefleshBarrageState2ParentPage {

	public void onBarrageComment(NewsDetailComment comment) ;
	public void onBarrageFinished() ;
}
