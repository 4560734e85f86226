/*
 * Static handlers for taps on post detail rows: they open a post's video or image gallery and
 * toggle likes on posts and comments. Like toggles update the model and the view at once. A post
 * like also broadcasts the new state and reports it, while a comment like sends a request only
 * when it turns a like on.
 */
package com.module.circle.post.controller;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnedex.core.event.EventEye;
import com.alnedex.datasdk.XZDataAgent;
import com.module.base.circle.home.controller.CircleItemClickHandler;
import com.module.base.circle.model.CirImg;
import com.module.base.circle.model.CirPostModel;
import com.module.base.circle.post.bean.CirclePostDetailListItemModel;
import com.module.base.models.NewsDetailComment;
import com.module.base.router.CircleRouter;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CirclePostItemClickHandler {

    public static void openVideo(Activity activity, CirclePostDetailListItemModel item) {
        // Nothing happens when the post or its video is missing.
        if (item.post != null && item.post.getVideo() != null) {
            CircleItemClickHandler.playVideo(activity, item.post.getVideo(), null);
        }
    }

    public static void openImagePreview(Activity activity, List<CirImg> imgs, int selectIndex) {
        CircleRouter.openImageGallery(activity, imgs, selectIndex, null);
    }

    public static void toggleLike(View sender, CirPostModel post, String circleId) {
        if (post == null) {
            return;
        }
        post.setIsLike(!post.isLike());
        // The count follows the new state: an unliked post with 5 likes becomes liked with 6, and
        // toggling it back gives 5.
        post.setLikeCount(post.getLikeCount() + (post.isLike() ? 1 : -1));
        sender.setSelected(post.isLike());

        Bundle bundle = new Bundle();
        bundle.putString("CIRCLE_ID", post.getCircleId());
        bundle.putString("POST_ID", post.getPostId());
        bundle.putInt("IS_LIKE", post.getIsLike());
        bundle.putInt("LIKE_COUNT", post.getLikeCount());
        // Observers of this event receive the post's new like flag and count. The remote update
        // uses the circleId that was passed in, not the post's own.
        EventEye.notifyObservers("CIRCLE_UPDATE_POST_INFO", null, bundle);
        CircleItemClickHandler.updateLikeState(circleId, post.getPostId(), 2, post.isLike());
    }

    public static void toggleCommentLike(View sender, NewsDetailComment comment) {
        TextView textView = null;
        // The first TextView child of the sender, if there is one, is the label that shows the new
        // count.
        if (sender instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) sender;
            int count = viewGroup.getChildCount();
            for (int i = 0; i < count; ++i) {
                if (viewGroup.getChildAt(i) instanceof TextView) {
                    textView = (TextView) viewGroup.getChildAt(i);
                    break;
                }
            }
        }

        // This check runs after the child search but before any state changes, so a comment
        // without a commId is left untouched.
        if (comment == null || TextUtils.isEmpty(comment.commId)) {
            return;
        }
        comment.isUserPointLikeComment = !comment.isUserPointLikeComment;
        // The count is clamped at zero: unliking a comment with 0 likes leaves 0 rather than -1.
        comment.commLike = Math.max((comment.commLike + (comment.isUserPointLikeComment ? 1 : -1)), 0);

        sender.setSelected(comment.isUserPointLikeComment);
        if (textView != null) {
            textView.setText(String.valueOf(comment.commLike));
        }

        // Unliking is local only, and no request is sent for it.
        if (!comment.isUserPointLikeComment) {
            return;
        }

        // like comment api
        JSONObject paramJson = new JSONObject();
        try {
            paramJson.put("commId", comment.commId);
            paramJson.put("optType", "1");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        JSONArray array = new JSONArray();
        array.put(paramJson);
        XZDataAgent.updateComments(array, null, null);
    }
}
