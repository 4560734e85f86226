/*
 * A confirmation dialog whose layout, title, button texts and confirm-button visibility are set
 * through setters and applied once in onCreate, so they must be set before the dialog is first
 * shown. The confirm view, the cancel view and a system cancel such as a back press all report to
 * one IConfirmDialogClickListener. Clicking either button only notifies the listener and does not
 * close the dialog itself, so dismissing is left to the listener.
 */
package com.module.base.circle.setting.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.module.base.R;

public final class ConfirmDialog extends Dialog {

    /**
     * Read at click time rather than captured in onCreate, so it may be set or replaced after the
     * dialog is shown; when null, clicks and cancels are ignored.
     */
    private IConfirmDialogClickListener clickListener;
    /**
     * Per instance, so setLayoutRes changes the layout of this ConfirmDialog only.
     */
    private int layoutRes = R.layout.circle_dialog_confirm;
    /**
     * Zero means unset, and onCreate then keeps the text from the layout; the same holds for
     * confirmRes and cancelRes.
     */
    @StringRes
    private int titleRes;
    @StringRes
    private int confirmRes;
    @StringRes
    private int cancelRes;
    private String titleText;//用来代替titleRes,传入自定义文字
    /**
     * When true, onCreate sets the confirm view to GONE, which also frees its space in the layout.
     */
    private boolean confirmHidden = false;

    public interface IConfirmDialogClickListener {
        void onConfirm(ConfirmDialog dialog);
        void onCancel (ConfirmDialog dialog);
    }

    public ConfirmDialog(@NonNull Context context) {
        super(context);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so these two
        // calls cannot swap.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutRes);

        Window window = getWindow();
        if(window!=null){
            // Clearing the decor background leaves only the layout's own background visible around
            // the content.
            View contentView = getWindow().getDecorView();
            contentView.setBackground(null );
        }

        // One listener serves both buttons and tells them apart by view id, so a custom layout
        // must reuse the ids dialog_confirm and dialog_cancel for its clicks to reach the
        // callback.
        View.OnClickListener clickListener = new View.OnClickListener() {
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.dialog_confirm) {
                    if (ConfirmDialog.this.clickListener != null) {
                        ConfirmDialog.this.clickListener.onConfirm(ConfirmDialog.this);
                    }
                } else if (id == R.id.dialog_cancel) {
                    if (ConfirmDialog.this.clickListener != null) {
                        ConfirmDialog.this.clickListener.onCancel(ConfirmDialog.this);
                    }
                }
            }
        };

        TextView confirmView = findViewById(R.id.dialog_confirm);
        // Each view lookup is null-checked because a layout set through setLayoutRes may omit any
        // of these views.
        if (confirmView != null) {
            confirmView.setOnClickListener(clickListener);
        }

        TextView cancelView = findViewById(R.id.dialog_cancel);
        if (cancelView != null) {
            cancelView.setOnClickListener(clickListener);
        }

        TextView title = findViewById(R.id.dialog_title);
        if(title !=null){
            // Makes a long title scroll inside its view instead of being cut off.
            title.setMovementMethod(ScrollingMovementMethod.getInstance());
        }

        if(titleRes!=0&&title!=null){
            title.setText(titleRes);
        }
        if(confirmRes!=0&&confirmView!=null){
            confirmView.setText(confirmRes);
        }
        if(cancelRes!=0&&cancelView!=null){
            cancelView.setText(cancelRes);
        }
        // Applied after titleRes, so when both are set the custom text wins.
        if(!TextUtils.isEmpty(titleText)&&title!=null){
            title.setText(titleText);
        }

        if (confirmView != null) {
            confirmView.setVisibility(confirmHidden ? View.GONE : View.VISIBLE);
        }

        // A back press or outside touch that cancels the dialog also reaches onCancel, so the
        // listener cannot tell it apart from a tap on the cancel view.
        setOnCancelListener(this::notifyCancel);
    }

    private void notifyCancel(DialogInterface dialog) {
        if(this.clickListener != null)
            this.clickListener.onCancel(this);
    }

    /**
     * 设置布局id 自定义弹框样式，否则默认R.layout.circle_dialog_confirm
     */
    public void setLayoutRes(int layoutRes) {
        // Writes this instance's field only.
        this.layoutRes = layoutRes;
    }

    /**
     * 设置置信息点击监听器
     */
    public void setClickListener(IConfirmDialogClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * 设置标题文字
     */
    public void setTitleRes(@StringRes int titleRes) {
        this.titleRes = titleRes;
    }

    /**
     * 设置确认文字
     */
    public void setConfirmRes(@StringRes int confirmRes) {
        this.confirmRes = confirmRes;
    }

    /**
     * 设置取消文字
     */
    public void setCancelRes(@StringRes int cancelRes) {
        this.cancelRes = cancelRes;
    }

    /**
     * 设置标题文认
     */
    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    /**
     * 设置确认按钮是否显示，传入true 确认按钮不显示
     */
    public void setConfirmHidden(boolean confirmHidden) {
        this.confirmHidden = confirmHidden;
    }
}
