/*
 * Models one row of a post detail list, where each row is a post, a section title, a comment or a
 * no-comment placeholder. The four static factories each set `type` and fill only the payload
 * field that matches it, leaving the others at null or 0. `equals` first compares `type`, then
 * compares only the identity of that payload, so two rows built from different post objects with
 * the same post id count as equal.
 */
package com.module.base.circle.post.bean;

import androidx.annotation.IntDef;
import androidx.annotation.StringRes;

import com.module.base.circle.model.CirPostModel;
import com.module.base.models.NewsDetailComment;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CirclePostDetailListItemModel {

    /**
     * Source-retained marker that limits `type` values to the four constants below.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({CIRCLE_POST_DETAIL_LIST_ITEM_TYPE, CIRCLE_POST_DETAIL_LIST_ITEM_TYPE_TITLE
            , CIRCLE_COMMENT_TYPE_COMMENT, CIRCLE_COMMENT_TYPE_NO_COMMENT})
    public @interface ItemType {
    }

    public final static int CIRCLE_POST_DETAIL_LIST_ITEM_TYPE = 1;
    public final static int CIRCLE_POST_DETAIL_LIST_ITEM_TYPE_TITLE = 2;
    public final static int CIRCLE_COMMENT_TYPE_COMMENT = 3;
    public final static int CIRCLE_COMMENT_TYPE_NO_COMMENT = 4;

    /**
     * Selects which payload field is meaningful: `post` for type 1, `comment` for type 3,
     * `titleResId` for type 2, and none for type 4.
     */
    public int type;

    public CirPostModel post;
    public NewsDetailComment comment;

    @StringRes
    public int titleResId;

    public static CirclePostDetailListItemModel forTitle(@StringRes int titleResId) {
        CirclePostDetailListItemModel instance = new CirclePostDetailListItemModel();
        instance.type = CIRCLE_POST_DETAIL_LIST_ITEM_TYPE_TITLE;
        instance.titleResId = titleResId;
        return instance;
    }

    public static CirclePostDetailListItemModel forPost(CirPostModel post) {
        CirclePostDetailListItemModel instance = new CirclePostDetailListItemModel();
        instance.type = CIRCLE_POST_DETAIL_LIST_ITEM_TYPE;
        instance.post = post;
        return instance;
    }

    public static CirclePostDetailListItemModel forComment(NewsDetailComment comment) {
        CirclePostDetailListItemModel instance = new CirclePostDetailListItemModel();
        instance.type = CIRCLE_COMMENT_TYPE_COMMENT;
        instance.comment = comment;
        return instance;
    }

    public static CirclePostDetailListItemModel forPlaceholder() {
        CirclePostDetailListItemModel instance = new CirclePostDetailListItemModel();
        instance.type = CIRCLE_COMMENT_TYPE_NO_COMMENT;
        return instance;
    }

    /**
     * Equality is by type plus id, not by the full payload. For example, two post rows whose post
     * ids are "AB12" and "ab12" are equal. Two title rows are equal only when they are the same
     * instance, because the title case falls through to the final check and returns false.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!CirclePostDetailListItemModel.class.isInstance(obj)) {
            return false;
        }

        final CirclePostDetailListItemModel o = (CirclePostDetailListItemModel) obj;
        if (type != o.type) {
            return false;
        }

        if (type == CIRCLE_POST_DETAIL_LIST_ITEM_TYPE) {
            // A post row with a null post never equals another object, even one with the same
            // type.
            if (post == null || o.post == null) {
                return false;
            }

            return post.getPostId().equalsIgnoreCase(o.post.getPostId());
        }

        if (type == CIRCLE_COMMENT_TYPE_COMMENT) {
            if (comment == null || o.comment == null) {
                return false;
            }

            return comment.commId.equalsIgnoreCase(o.comment.commId);
        }

        // All placeholder rows are equal to one another, since they carry no payload.
        return type == CIRCLE_COMMENT_TYPE_NO_COMMENT;
    }
}
