/*
 * Builds full-screen, focusable, outside-touchable and unclipped popups with a transparent
 * background, then fills one with a chat notice. Both factory methods share createBasePopup and
 * differ only in the layout they inflate. showNoticePopup looks up its views in the popup's
 * existing content view, so it needs a popup whose layout contains the avatar, nickname, time,
 * content, confirm and read-count views.
 */
package com.module.circle.chat.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.datasdk.model.im.ChatNotice;
import com.module.base.circle.util.CircleUtil;
import com.module.circle.R;

public class CircleChatPopupWindows {
	
	/**
	 * Returns silently when either the popup or the notice is null. The confirm view's listener
	 * only dismisses the popup.
	 */
	public static void showNoticePopup(final PopupWindow popupWindow,final View parent, ChatNotice notice, Context activity) {
		if (popupWindow == null || notice == null) {
            return;
        }
		View.OnClickListener listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                popupWindow.dismiss();
			}
		};

        View viewContnet = popupWindow.getContentView();

        ImageView voice_iv = (ImageView) viewContnet.findViewById(R.id.riv_avatar);
        GlideImageLoader.getInstance().loadImage(activity, voice_iv, notice.icon, GlideImageLoader.getNormalPlaceholder(0), 0, false, false, true, null);
        TextView nickname = (TextView) viewContnet.findViewById(R.id.user_nickname);
        nickname.setText(notice.userName);
        TextView createTime = (TextView) viewContnet.findViewById(R.id.user_createtime);
        createTime.setText(CircleUtil.formatTimeMillis(activity, notice.createTime));
        TextView tvContent = (TextView) viewContnet.findViewById(R.id.tv_content);
        tvContent.setText(notice.content);
        TextView comfire = (TextView) viewContnet.findViewById(R.id.user_comfire);
        comfire.setOnClickListener(listener);
		TextView tvReadCount = (TextView) viewContnet.findViewById(R.id.tv_read_count);
		// The read count is converted to a string before it is formatted into the resource text.
		tvReadCount.setText(activity.getString(R.string.message_circle_announcement_read_count,"" + notice.readUserCount));
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0); }


    public static PopupWindow createAnnouncementPopup(Context context) {
        View conentView = LayoutInflater.from(context).inflate(R.layout.circle_dialog_announcement, null);
        PopupWindow popupWindow = createBasePopup(context);
        popupWindow.setContentView(conentView);
        return popupWindow;
    }
    
    public static PopupWindow createNotificationPopup(Context context) {
        PopupWindow popup = createBasePopup(context);
        View conentView = LayoutInflater.from(context).inflate(R.layout.circle_notification_bar, null);
        popup.setContentView(conentView);
        return popup;
    }
    
    private static PopupWindow createBasePopup(Context context) {
        // -1 equals MATCH_PARENT, so the popup covers the whole window in both directions.
        PopupWindow popup = new PopupWindow(-1, -1);
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        popup.setClippingEnabled(false);
        // The fully transparent background leaves only the inflated layout visible.
        popup.setBackgroundDrawable(new ColorDrawable(0x00000000));
        return popup;
    }

}
