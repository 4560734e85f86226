/*
 * Handles a choice in the share dialog using the fields read at that moment. It maps the chosen
 * row to a share target, and refuses target 2 with a toast when the package it checks is not
 * installed. Otherwise it dismisses the dialog, reports the share when a url is set, and passes
 * the title, content, link and optional single image to ShareUtil.
 */
package com.module.base.common;

import android.app.Activity;
import android.app.Dialog;

import com.alnedex.core.utils.StringUtils;
import com.alnedex.core.utils.ToastUtils;
import com.module.base.R;
import com.module.base.models.NewsSharedDialog;

import java.util.ArrayList;

final class ShareChooseListener implements NewsSharedDialog.OnWhichOneChoose {
    Activity activity;
    String title;
    String url;
    String shareTitle;
    String shareLink;
    String shareContent;
    String imageUrl;

    @Override
    public void onChoose(Dialog dialog, int which) {
        try {
            Activity act = activity;
            // The row index is shifted by one when isNoticias holds, which is always the case
            // here: row 3 becomes target 2.
            int item = CommonUtil.isNoticias() ? (which - 1) : which;
            //messenger not installed
            if(2==item && !AppInstall.isAppInstalled(act, "com.facebook.orca")){
                ToastUtils.showShort(act, act.getString(R.string.share_no_client_messenger));
                // Returning before dismiss keeps the dialog open so another target can be picked.
                return;
            }
            dialog.dismiss();
            if (StringUtils.isNotEmpty(url)) {
                //report dot for share
                NewsSharedDialog.reportShare(act, item, title, url, 0);
            }

            ArrayList<String> images = new ArrayList<>();
            if (StringUtils.isNotEmpty(imageUrl)) {
                images.add(imageUrl);
            }

            ShareUtil.shareContent(act, item,
                    shareTitle,
                    shareContent,
                    shareLink,
                    images);

        } catch (Exception e) {
            // Any failure is printed and swallowed, possibly after the dialog was already
            // dismissed.
            e.printStackTrace();
        }

    }

}
