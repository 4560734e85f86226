package com.module.base.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;

import com.module.base.circle.model.CirCircleModel;
import com.module.base.circle.model.CirPostModel;

/**
 * Circles and posts created on this device carry a local id (LOCAL_ID_PREFIX + time) until the
 * server has them.
 */
public class CircleCoreUtil {
    public static final String LOCAL_ID_PREFIX = "local_";

    private static boolean isLocalId(String id) {
        return id != null && id.startsWith(LOCAL_ID_PREFIX);
    }

    public static class CircleCreate {

        public static boolean isCreating(CirCircleModel circle) {
            return circle != null && isLocalId(circle.getCircleId());
        }

        public static boolean isCreating(String circleId) {
            return isLocalId(circleId);
        }

        /**
         * "name: text" with the name in bold.
         */
        public static CharSequence buildCommentText(Context context, String userName, String content) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            if (!TextUtils.isEmpty(userName)) {
                builder.append(userName);
                builder.setSpan(new StyleSpan(Typeface.BOLD), 0, userName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(": ");
            }
            if (content != null) {
                builder.append(content);
            }
            return builder;
        }
    }

    public static class PostCreate {

        public static boolean isCreating(CirPostModel post) {
            return post != null && isLocalId(post.getPostId());
        }

        public static boolean isCreatingId(String postId) {
            return isLocalId(postId);
        }

        /**
         * A post id the server cannot know: empty, or a local one.
         */
        public static boolean isInvalidId(String postId) {
            return TextUtils.isEmpty(postId) || isLocalId(postId);
        }
    }
}
