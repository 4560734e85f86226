/*
 * Builds and dismisses dialogs that are tied to a live Activity. createDialog refuses anything
 * that is not an unfinished Activity. showSignDialog builds on it: it inflates the sign layout,
 * wires the close and read-more actions, sizes the window to a share of the device width, and
 * shows the dialog. dismissDialog accepts a null or hidden dialog.
 */
package com.module.integration.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnedex.core.utils.DeviceConfig;
import com.module.integration.R;

public class DialogFactory {

    public static Dialog createDialog(Context context, int style) {
        // A Dialog needs an Activity window, and a finishing Activity would fail on show. In
        // either case null is returned, so callers must check for it.
        if (context == null || !(context instanceof Activity) ||
                ((Activity) context).isFinishing()) {
            return null;
        }
        return new Dialog(context, style);
    }

    public static Dialog showSignDialog(Context context, String ps, final onSignListener listener) {
        // Repeats createDialog's check, so the dialog used below is never null.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return null;
        }

        final Dialog dialog = createDialog(context, R.style.DialgoSignSuccess);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.integration_sign_dialog, null);
        ImageView closeIv = view.findViewById(R.id.sign_dialog_close_iv);
        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.sign_read_more_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.readMore();
                }
                // The listener runs before the dialog is dismissed, and a null listener still lets
                // the dialog close.
                dialog.dismiss();
            }
        });
        TextView descView = view.findViewById(R.id.sign_desc_tv);
        // With a null or empty ps, the layout's own description text stays.
        if (!TextUtils.isEmpty(ps)) {
            descView.setText(ps);
        }
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp;
        window.setGravity(Gravity.CENTER);
        // 透明背景
        window.setBackgroundDrawable(new BitmapDrawable());
        int height = context.getResources().getDimensionPixelSize(R.dimen.integration_task_sign_success_dialog_size);
        // The dimension only switches the width ratio, and the height always wraps its content. On
        // a device 1080 px wide, a positive size gives 864 px; zero gives 820 px (1080 × 0.76 =
        // 820.8, cut down by the int cast).
        if (height > 0) {
            lp = new WindowManager.LayoutParams(
                    (int) (DeviceConfig.getDeviceWidth() * 0.8),
                    WindowManager.LayoutParams.WRAP_CONTENT);
        } else {
            lp = new WindowManager.LayoutParams(
                    (int) (DeviceConfig.getDeviceWidth() * 0.76),
                    WindowManager.LayoutParams.WRAP_CONTENT);
        }
        window.setLayout(lp.width, lp.height);
        dialog.show();
        return dialog;
    }


    /**
     * dismiss dialog
     */
    public static void dismissDialog(Dialog dialog) {
        // A null dialog, or one that is not showing, is ignored, so this can be called more than
        // once.
        if (dialog == null) {
            return;
        }

        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }


    public static enum Result {
        SUC, FAIL, ERROR
    }

    public interface onSignListener {

        void readMore();

    }
}
