/*
 * Opens the account page for whoever owns a list item. For a circle, that is the circle's owner.
 * For a post, it is the post's author. Nothing opens when the item's ID is empty, when it is still
 * being created, or when its data is neither type. The item itself must not be null.
 */
package com.module.base.controller;

import android.content.Context;
import android.text.TextUtils;

import com.module.base.circle.model.CirCircleModel;
import com.module.base.circle.model.CirPostModel;
import com.module.base.circle.model.CircleListItemModel;
import com.module.base.router.AccountRouter;
import com.module.base.util.CircleCoreUtil;

/**
 * 用户中心
 */
public class AccountCoreController {

    public static void openUserAccount(CircleListItemModel item, Context context) {
        // The circle case is checked first. Any data that is neither a circle nor a post falls
        // through and nothing happens.
        if (!(item.data instanceof CirCircleModel)) {
            if (item.data instanceof CirPostModel) {
                CirPostModel model = (CirPostModel) item.data;
                if (TextUtils.isEmpty(model.getPostId())) {
                    return;
                }
                if (CircleCoreUtil.PostCreate.isCreating(model)) {
                    return;
                }
                // The string concatenation turns the user ID into text before it is passed to the
                // router.
                AccountRouter.navigateToAccount(context, "" + model.getUserId(), model.getUserName(), model.getIcon());
            }
        } else {
            CirCircleModel model = (CirCircleModel) item.data;
            if (TextUtils.isEmpty(model.getCircleId())) {
                return;
            }
            if (CircleCoreUtil.CircleCreate.isCreating(model)) {
                return;
            }
            AccountRouter.navigateToAccount(context, "" + model.getOwnerUserId(), model.getUserName(), model.getIcon());
        }
    }
}
