/*
 * Shows a push as an in-app dialog over a given activity and keeps the most recent dialog in a
 * lazily created, process-wide singleton. showPushDialog builds the dialog through DialogFactory
 * in a day or night style. It fills an inflated layout with an optional image, the push title and
 * two buttons. One button only dismisses the dialog, and the other starts a routed service with
 * the news item. getDialog and dismissDialog act on whichever dialog was created last.
 */
package com.module.base.push.gcm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.module.base.R;
import com.module.base.push.gcm.model.PushMessage;
import com.module.base.router.CommonRouter;
import com.module.base.setting.ui.DialogFactory;
import com.module.base.skin.SkinHelper;
import com.module.base.widget.LeftTopCropImageView;

public class PushDialogUtil {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    public static volatile PushDialogUtil instance = null;
    private Dialog dialog;

    private PushDialogUtil() {
    }

    public static PushDialogUtil getInstance() {
        if (instance == null) {
            synchronized (PushDialogUtil.class) {
                if (instance == null) {
                    instance = new PushDialogUtil();
                }
            }
        }
        return instance;
    }

    public Dialog getDialog() {
        return dialog;
    }

    /**
     * Precondition: context must be an Activity, because any other Context throws
     * ClassCastException at the cast.
     */
    public boolean isActivityFinished(Context context){
        Activity activity = (Activity) context;
        if(activity.isDestroyed() || activity.isFinishing()){
            return true;
        }else{
            return false;
        }
    }


    public void showPushDialog(final Context context, Activity activity, Bitmap bitmap, FlowNewsinfo newsinfo, PushMessage message) {
        if (context == null || activity == null || activity.isFinishing()) {
            return;
        }
        // An earlier dialog is dismissed only when it is showing and its owner activity is
        // destroyed or finishing. One still showing over a live activity stays up while the field
        // moves to the new dialog, so later dismissDialog calls reach only the new one.
        if (dialog != null && dialog.isShowing()) {
            Activity ownerActivity = dialog.getOwnerActivity();
            if (isActivityFinished(ownerActivity)) {
                dialog.dismiss();
            }
        }
        dialog = DialogFactory.createActivityDialog(activity, SkinHelper.isNightMode() ? R.style.DialogDefaultNight : R.style.DialogDefault);
        // dialog with activity
        dialog.setOwnerActivity(activity);
        if (dialog == null) {
            return;
        }
        View verifyView = LayoutInflater.from(activity).inflate(R.layout.dialog_push, null);

        if (dialog != null && verifyView != null) {
            final DialogFactory.IDialogOnClickListener laterReadListener = new DialogFactory.IDialogOnClickListener(){
                @Override
                public void onDialogClick(View v, Dialog dialog) {
                    AnalysisProxy.onEvent(context, "FRONTRUNNING_PUSH_LATERREAD");
                    DialogFactory.dismissDialog(dialog);
                }
            };

            final DialogFactory.IDialogOnClickListener readListener = new DialogFactory.IDialogOnClickListener(){
                @Override
                public void onDialogClick(View v, Dialog dialog) {
                    Intent intent = new Intent(activity, CommonRouter.getDestinationClass("/news/service_message_handle"));
                    // The extra is cast to Parcelable, so FlowNewsinfo must implement it or the
                    // click throws.
                    intent.putExtra("FlowNewsinfo", (Parcelable) newsinfo);
                    activity.startService(intent);
                    AnalysisProxy.onEvent(context, "FRONTRUNNING_PUSH_READ");
                    DialogFactory.dismissDialog(dialog);
                }
            };
            LeftTopCropImageView iconView = (LeftTopCropImageView) verifyView.findViewById(R.id.push_icon);
            // An image counts only when its bitmap exists with a non-zero width and height;
            // otherwise the image view is hidden and the full-background drawable is used.
            boolean needShowIcon = bitmap!=null && bitmap.getWidth()>0 && bitmap.getHeight()>0;
            if (needShowIcon){
                iconView.setImageBitmap(bitmap);
                // The ratio is width over height but never below 1.776: a 400x300 bitmap gives
                // 1.333, which is raised to 1.776, while an 800x300 bitmap keeps 2.667.
                float ratio = Math.max(bitmap.getWidth()*1.0f/bitmap.getHeight(),1.776f);
                iconView.setRatio(ratio);
            }
            int visible = needShowIcon?View.VISIBLE:View.GONE;
            iconView.setVisibility(visible);
            int bgId = needShowIcon ? R.drawable.push_dialog_half_bottom_bg : R.drawable.push_dialog_bg;
            verifyView.findViewById(R.id.push_detail).setBackgroundResource(bgId);
            TextView title = (TextView) verifyView.findViewById(R.id.title);
            if(title != null) {
                title.setVisibility(!TextUtils.isEmpty(message.pushTitle) ? View.VISIBLE : View.GONE);
                title.setText(message.pushTitle);
            }

            TextView negative = (TextView) verifyView.findViewById(R.id.negative);
            TextView positive = (TextView) verifyView.findViewById(R.id.positive);
            negative.setText(activity.getString(R.string.push_dialog_negative_text));
            positive.setText(activity.getString(R.string.push_dialog_positive_text));

            // Each listener receives the dialog through its field so that its click handler can
            // dismiss it.
            laterReadListener.dialog = dialog;
            readListener.dialog = dialog;

            negative.setOnClickListener(laterReadListener);
            positive.setOnClickListener(readListener);
        }

        // A transparent window background lets only the layout's own drawables show.
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.setContentView(verifyView);
        dialog.show();
    }

    public void dismissDialog(){
        DialogFactory.dismissDialog(this.dialog);
    }
}
