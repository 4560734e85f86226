// Stand-in for com.luck.picture.lib.dialog.ConfirmDialog (picture picker, not served): a title/content dialog with confirm and cancel.
package com.luck.picture.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.luck.picture.lib.R;

public class ConfirmDialog extends Dialog {

    private int layoutRes = R.layout.picture_dialog_confirm;
    private String titleText;
    private String contentText;
    private IConfirmDialogClickListener clickListener;

    public interface IConfirmDialogClickListener {
        void onConfirm();

        void onCancel();
    }

    public ConfirmDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutRes);
        TextView title = findViewById(R.id.dialog_title);
        if (title != null && !TextUtils.isEmpty(titleText)) {
            title.setText(titleText);
        }
        TextView content = findViewById(R.id.dialog_content);
        if (content != null && !TextUtils.isEmpty(contentText)) {
            content.setText(contentText);
        }
        View confirm = findViewById(R.id.dialog_confirm);
        if (confirm != null) {
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onConfirm();
                    }
                }
            });
        }
        View cancel = findViewById(R.id.dialog_cancel);
        if (cancel != null) {
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onCancel();
                    }
                }
            });
        }
    }

    public void setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public void setContent(String contentText) {
        this.contentText = contentText;
    }

    public void setClickListener(IConfirmDialogClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
