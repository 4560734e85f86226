/*
 * Switches a news detail between web and native display. Each click that passes the 500 ms filter
 * asks the listener for the view opposite to the one marked as shown, then toggle() flips the flag
 * and the icon. setButtonRes sets the flag and icon without notifying anyone, and getIsWebShow
 * reports the flag.
 */
package com.module.news.detail.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.alnedex.core.log.LogFactory;
import com.module.news.R;

public class NewsDetailSmartViewSwitchButton extends ImageButton {

    public interface ISwitchListener {
        void showNative();

        void showWeb();
    }

    /**
     * True pairs with the normal icon and false with the pressed icon, so the first accepted click
     * asks for the native view.
     */
    private Boolean mIsWebViewShow = true; // true 显示webView， false 显示 native

    public NewsDetailSmartViewSwitchButton(Context context) {
        super(context);
    }

    public NewsDetailSmartViewSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Clicks less than 500 ms apart are dropped. After a click at 1000 ms, one at 1300 ms is
     * ignored and one at 1600 ms is handled.
     */
    public void setSwitchListener(final ISwitchListener listener) {
        setOnClickListener(new OnClickListener() {
            long lastClickTime = 0L;

            @Override public void onClick(View view) {
                long now = System.currentTimeMillis();
                if (Math.abs(now - lastClickTime) < 500) {
                    return;
                }
                lastClickTime = now;

                if (mIsWebViewShow) {
                    if (listener != null) {
                        listener.showNative();
                        LogFactory.createLog().i("Native is show");
                    }
                } else {
                    if (listener != null) {
                        listener.showWeb();
                        LogFactory.createLog().i("Web is show");
                    }
                }
                // Runs even when the listener is null, so the flag and icon still flip.
                toggle();
            }

        });
    }

    public void toggle() {
        if (mIsWebViewShow) {
            mIsWebViewShow = false;
            setImageResource(R.drawable.news_detail_smart_view_icon_pressed);

        } else {
            mIsWebViewShow = true;
            setImageResource(R.drawable.news_detail_smart_view_icon_normal);
        }
    }


    public void setButtonRes(boolean isWebViewShow) {
        this.mIsWebViewShow = isWebViewShow;
        if (mIsWebViewShow) {
            setImageResource(R.drawable.news_detail_smart_view_icon_normal);

        } else {
            setImageResource(R.drawable.news_detail_smart_view_icon_pressed);
        }
    }

    public boolean getIsWebShow() {
        return mIsWebViewShow;
    }

}
