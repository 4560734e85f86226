/*
 * Builds a new comment model for the current user from the given text, stamped with the current
 * time in milliseconds plus the user's avatar and account name.
 */
package com.module.circle.reply.utils;

import android.content.Context;

import com.module.base.circle.util.CircleUserUtil;
import com.module.base.models.NewsDetailComment;

public class CommentUtils {

	public static NewsDetailComment createComment(Context context, String content) {
		NewsDetailComment comment = new NewsDetailComment();
		comment.commContent = content;
		comment.commInsertTime = System.currentTimeMillis();
		comment.userPhoto = CircleUserUtil.getUserAvatar();
		comment.userSimpleName = CircleUserUtil.getUserAccount();
		return comment;
	}
}
