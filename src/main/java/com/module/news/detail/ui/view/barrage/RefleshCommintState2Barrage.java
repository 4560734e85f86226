/*
 * Callback through which a barrage receives an updated news detail comment.
 */
package com.module.news.detail.ui.view.barrage;

import com.module.base.models.NewsDetailComment;

/**
* 
*    Description: 弹幕 更新评论
*/

public interface RefleshCommintState2Barrage {

	public void onCommentUpdated(NewsDetailComment newsDetailComment) ;
}
