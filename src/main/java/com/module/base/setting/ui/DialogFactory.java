/*
 * Builds the app's dialogs and custom toasts from layout resources, picking night or day styles
 * through SkinHelper where a method sets its own theme. Most builders go through
 * createActivityDialog, so they return null when the Context is null, is not an Activity, or
 * belongs to a finishing Activity, and callers must handle that null. The loading and update
 * dialogs are returned unshown for the caller to show. The button, custom, guide, feedback and
 * news-detail dialogs are shown before they are returned. Click handlers close over the dialog
 * they belong to and often dismiss it, several through the null-safe dismissDialog.
 */
package com.module.base.setting.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.alnedex.core.utils.DensityUtils;
import com.alnedex.core.utils.DeviceConfig;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.module.base.R;
import com.module.base.application.BaseMainApplication;
import com.module.base.application.SettingManager;
import com.module.base.main.callbacks.ChangeTheme;
import com.module.base.models.IDanmakuNotice;
import com.module.base.models.UserFeedbackInterface;
import com.module.base.skin.SkinHelper;
import com.module.base.update.VersionData;

/**
 * desc   :提供各种Dialog
 */
public class DialogFactory {
    /**
     * Click listener that carries its own dialog. createCustomDialog fills the dialog field before
     * attaching the listener to a button, so onDialogClick receives the dialog it belongs to. Used
     * anywhere else, dialog stays null unless the caller sets it.
     */
    public static abstract class IDialogOnClickListener implements View.OnClickListener {
        public Dialog dialog;

        @Override
        public void onClick(View v) {
            // Forwards the click with whatever dialog was assigned; nothing here dismisses it, so
            // subclasses decide whether to close.
            onDialogClick(v,dialog);
        }

        public abstract void onDialogClick(View v,Dialog dialog);
    }


    /**
     * Returns a plain Dialog with the given theme only for a live Activity. A null context, a
     * non-Activity context or a finishing Activity yields null, and callers use that null to skip
     * building the rest.
     */
    public static Dialog createActivityDialog(Context context,int resId){
        if(context!=null && context instanceof Activity){
            Activity activity = (Activity) context;
            if (activity.isFinishing()) return null;
            return new Dialog(context,resId);
        }
        return null;
    }

    /**
     * Calls showToast with a fixed top offset of 42 dp; delay is in milliseconds and sets when the
     * toast is cancelled.
     */
    public static void showDelayedToast(Context context, String content,long delay) {
        showToast(context, content, delay,42);
    }

    /**
     * Shows a custom full-width toast near the top, offset by yOffset dp, then cancels it after
     * delay milliseconds. The toast is set to LENGTH_LONG, so delay can only shorten its time on
     * screen: with a delay of 1000 it goes after one second, and a delay longer than the long
     * duration changes nothing.
     */
    public static void showToast(Context context, String content,long delay,int yOffset) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_toast_alter, null);
        // Stretching the text view to full width lets the centered gravity center the text across
        // the screen.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView tv = (TextView) contentView.findViewById(R.id.chapteralter);
        tv.setLayoutParams(params);
        tv.setGravity(Gravity.CENTER);
        tv.setText(content);

        final Toast toast = new Toast(context);
        toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, DensityUtils.dp2px(context,yOffset));
        toast.setView(contentView);
        toast.setDuration(Toast.LENGTH_LONG);
        // 显示Toast
        toast.show();

        // This Handler binds to the calling thread's Looper, so the method must run on a thread
        // that has one, normally the main thread. It acts only on message 1.
        @SuppressLint("HandlerLeak") Handler h = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    if (toast != null) {
                        toast.cancel();
                    }
                }
                super.handleMessage(msg);
            }
        };
        h.sendEmptyMessageDelayed(1, delay);
    }

    /**
     * Outcome passed to showLoadingResult; it only chooses the icon shown above the text.
     */
    public static enum Result {
        SUC, FAIL,ERROR,
    }

    public static void showLoadingResult(Context context, String content, Result result) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_loading_result, null);
        TextView tv = contentView.findViewById(R.id.loading_content_tv);
        tv.setText(content);
        // SUC is the default; ERROR leaves this value unchanged, so it shows the same icon as SUC.
        int drawRes = R.drawable.dialog_load_suc;
        switch (result) {
            case SUC:
                drawRes = R.drawable.dialog_load_suc;
                break;
            case FAIL:
                drawRes = R.drawable.dialog_load_fail;
                break;
            case ERROR:

                break;
        }
        // The icon goes in the top drawable slot, above the message.
        tv.setCompoundDrawablesWithIntrinsicBounds(0, drawRes, 0, 0);

        // Centered short toast; it is not cancelled early, unlike the one in showToast.
        final Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(contentView);
        toast.setDuration(Toast.LENGTH_SHORT);
        // 显示Toast
        toast.show();
    }
    /**
     * Returns an unshown loading dialog with the message, or null when createActivityDialog
     * refuses the context; the caller shows and dismisses it. Only outside touches are disabled,
     * so the back key can still cancel it.
     */
    @SuppressLint("InflateParams")
    public static Dialog createLoadingDialog(Context mContext, String content){
        Dialog mLoadingDialog = createActivityDialog(mContext, R.style.DialogCustomBg);
        if(mLoadingDialog ==null)
            return null;
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_loading, null);
        TextView tv = (TextView) view.findViewById(R.id.loading_content_tv);

        tv.setText(content);

        mLoadingDialog.setContentView(view);
        mLoadingDialog.setCanceledOnTouchOutside(false);
        return mLoadingDialog;
    }

    /**
     * Same contract as createLoadingDialog, but with the ProgressDialog style and the
     * dialog_new_loading layout, whose text view is R.id.message.
     */
    @SuppressLint("InflateParams")
    public static Dialog createNewLoadingDialog(Context mContext, String content){
        Dialog mLoadingDialog = createActivityDialog(mContext, R.style.ProgressDialog);
        if(mLoadingDialog ==null)
            return null;
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_new_loading, null);
        TextView tv = (TextView) view.findViewById(R.id.message);

        tv.setText(content);

        mLoadingDialog.setContentView(view);
        mLoadingDialog.setCanceledOnTouchOutside(false);

        mContext.getResources().getDisplayMetrics();
        return mLoadingDialog;
    }

    /**
     * Builds the unshown app update dialog. When force is true, the close button is hidden and a
     * back-key cancel runs onClickCloseListener and then ends the process. Otherwise, closing or
     * cancelling dismisses the dialog and calls onClickListenerLeft. Empty texts keep the layout
     * defaults, except an empty btnCenterText, which puts the version_update string in the title.
     */
    public static Dialog createUpdateDialog(VersionData versionData,Context context, String btnCenterText, String msgStr
            ,String btnTopText, View.OnClickListener onClickListenerCenter, View.OnClickListener onClickListenerLeft
            , View.OnClickListener onClickCloseListener
            , final boolean force) {
        final Dialog dialog = createActivityDialog(context,R.style.DialogCustomBg);
        if(dialog==null)
            return null;
        View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_update_app_tip, null);
        TextView updateContent = (TextView) inflate.findViewById(R.id.content);
        TextView updateTitle = (TextView) inflate.findViewById(R.id.title);
        TextView updateButton = (TextView) inflate.findViewById(R.id.update_tv);
        ImageView closeButton = (ImageView) inflate.findViewById(R.id.btn_close);

        if(SkinHelper.isNightMode()){
            closeButton.setImageResource(R.drawable.skin_interstitial_new_close_night);
        }else {
            closeButton.setImageResource(R.drawable.skin_interstitial_new_close);
        }

        // btnTopText labels the update button, not the title.
        if (!StringUtils.isEmpty(btnTopText)) {
            updateButton.setText(btnTopText);
        }

        if(force){
            closeButton.setVisibility(View.GONE);
        }else{
            closeButton.setVisibility(View.VISIBLE);
            if(onClickListenerLeft!=null)
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    onClickListenerLeft.onClick(v);
                }
            });
        }

        if (onClickListenerCenter != null)
            updateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog stays open only when force is true and versionData.store equals
                    // VersionData.globalDefault. Every other case dismisses it before the listener
                    // runs; for example, force false always dismisses.
                    if(!force||versionData.store!=VersionData.globalDefault){
                        dialog.dismiss();
                    }
                    onClickListenerCenter.onClick(v);
                }
            });

        if (!StringUtils.isEmpty(msgStr)) {
            updateContent.setText(msgStr);
        }
        // btnCenterText goes into the title view.
        if (StringUtils.isEmpty(btnCenterText)) {
            updateTitle.setText(context.getResources().getString(R.string.version_update));
        } else {
            updateTitle.setText(btnCenterText);
        }

        dialog.setContentView(inflate);
        // Outside touches are ignored, so the cancel listener below fires only from the back key
        // or an explicit cancel() call.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(force){
                    //关闭
                    if(onClickCloseListener!=null)
                        onClickCloseListener.onClick(null);
                    // Ends the whole process, so cancelling a forced update does not return to the
                    // app.
                    System.exit(0);
                }else{
                    dialog.dismiss();
                    if(onClickListenerLeft!=null)
                        onClickListenerLeft.onClick(null);
                }
            }
        });
        Window dialogWindow = dialog.getWindow();
        // An empty BitmapDrawable replaces the theme's window background, so only the inflated
        // layout's own background shows.
        dialogWindow.setBackgroundDrawable(new BitmapDrawable());
        // Width is 76 percent of DeviceConfig's device width, truncated: a width of 1080 gives
        // 820.8, which is cast to 820.
        dialogWindow.setLayout((int) ((double)DeviceConfig.getDeviceWidth()*0.76)
                , ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }
    /**
     * 创建二级确认对话框
     *
     * @param context             上下文
     * @param title               标题
     * @param content             提示内容
     * @param cancelText          对应的系统预置的取消文字（Button上）
     * @param okText              对应的系统预置的确认文字（Button上）
     * @param onOkClickListener   确定按钮的点击事件
     */
    public static Dialog createConfirmDialog(Context context, String title, String content, String cancelText, String okText, DialogInterface.OnClickListener onOkClickListener) {
        // Positive and negative buttons only. The negative button has a null listener, so a tap
        // just closes the dialog, as AlertDialog buttons do by default.
        return createTripleButtonDialog(context, title, content, cancelText, okText, null, null, onOkClickListener, null);
    }
    /**
     * 创建二级确认对话框
     *
     * @param context         上下文
     * @param title           标题
     * @param content         提示内容
     * @param cancelText      对应的系统预置的取消文字（Button上）
     * @param okText          对应的系统预置的确认文字（Button上）
     * @param onCancelistener 取消按钮的点击事件
     * @param onOkClickListener       确定按钮的点击事件
     */
    public static Dialog createDualButtonDialog(Context context, String title, String content, String cancelText, String okText, DialogInterface.OnClickListener onCancelistener,DialogInterface.OnClickListener onOkClickListener) {
        // Two buttons; a null cancelOrOkText leaves out the neutral button.
        return createTripleButtonDialog(context, title, content, cancelText, okText, null, onCancelistener, onOkClickListener, null);
    }
    /**
     * 创建三级确认对话框
     *
     * @param context         上下文
     * @param title           标题
     * @param content         提示内容
     * @param cancelText      对应的系统预置的取消文字（Button上）
     * @param okText          对应的系统预置的确认文字（Button上）
     * @param cancelOrOkText  中间按钮的文字
     * @param onCancelistener 取消按钮的点击事件
     * @param onOkClickListener       确定按钮的点击事件
     * @param onCancelOrOkListner       中间按钮的点击事件
     */
    public static Dialog createTripleButtonDialog(Context context, String title, String content, String cancelText, String okText, String cancelOrOkText, DialogInterface.OnClickListener onCancelistener, DialogInterface.OnClickListener onOkClickListener, DialogInterface.OnClickListener onCancelOrOkListner) {
        // Builds and shows an AlertDialog with up to three buttons. It returns null without
        // showing anything for a null context, a non-Activity context or a finishing Activity.
        if(context!=null && context instanceof Activity && !(((Activity) context).isFinishing())) {
            int theme = SkinHelper.isNightMode() ?
                    R.style.DialogDefaultNight : R.style.DialogDefault;
            AlertDialog.Builder builder = new AlertDialog.Builder(context, theme);
            if (!TextUtils.isEmpty(title)) {
                builder.setTitle(title);
            }
            if (!TextUtils.isEmpty(content)) {
                builder.setMessage(content);
            }

            // The positive button is always added; an empty okText falls back to the channel_yes
            // string.
            builder.setPositiveButton(TextUtils.isEmpty(okText) ? context.getString(R.string.channel_yes) : okText, onOkClickListener);

            // The negative and neutral buttons appear only with non-empty text, whether or not
            // their listener is null.
            if (!TextUtils.isEmpty(cancelText)) {
                builder.setNegativeButton(cancelText, onCancelistener);
            }
            if (!TextUtils.isEmpty(cancelOrOkText)) {
                builder.setNeutralButton(cancelOrOkText, onCancelOrOkListner);
            }
            // AlertDialog creates its buttons when it is shown, so the button styling below has to
            // come after this call.
            AlertDialog alertDialog = builder.show();
            // The negative text takes a fixed color, and both buttons get a normal typeface,
            // overriding the theme's button style.
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#727272"));
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTypeface(null, Typeface.NORMAL);
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(null, Typeface.NORMAL);
            return alertDialog;
        }
        return null;
    }

    /**
     * 创建基础Dialog
     */
    public static Dialog createBaseDialog(Context context, String title, String content, String cancelText, String okText,  IDialogOnClickListener onCancelistener, IDialogOnClickListener onOkClickListener) {
        // createCustomDialog with the stock dialog_base layout.
        return createCustomDialog(context,R.layout.dialog_base,title,content,cancelText,okText,onCancelistener,onOkClickListener);
    }

    /**
     * Inflates layoutId into a themed Dialog and shows it. The layout must contain TextViews with
     * the ids negative and positive. The title and content views are optional and are hidden when
     * their text is empty. Each listener is handed the dialog before it is attached, so
     * IDialogOnClickListener subclasses can dismiss it.
     */
    public static Dialog createCustomDialog(Context context,int layoutId, String title, String content, String cancelText, String okText,  IDialogOnClickListener onCancelistener, IDialogOnClickListener onOkClickListener) {
        if(context!=null && context instanceof Activity && !(((Activity) context).isFinishing())){
            int theme = SkinHelper.isNightMode() ?
                    R.style.DialogDefaultNight : R.style.DialogDefault;
            Dialog dialog = createActivityDialog(context,theme);
            if (dialog == null) return null;

            View inflate = LayoutInflater.from(context).inflate(layoutId, null);
            TextView vTitle = inflate.findViewById(R.id.title);
            // A view missing from a custom layout is skipped, while empty text hides a view that
            // exists.
            if(vTitle!=null) {
                vTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
                vTitle.setText(title);
            }
            TextView vContent = inflate.findViewById(R.id.content);
            if(vContent!=null) {
                vContent.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
                vContent.setText(content);
            }
            TextView vNegative = inflate.findViewById(R.id.negative);
            TextView vPositive = inflate.findViewById(R.id.positive);
            vNegative.setText(cancelText);
            vPositive.setText(okText);

            if(onCancelistener!=null){
                onCancelistener.dialog = dialog;
            }
            if(onOkClickListener!=null){
                onOkClickListener.dialog = dialog;
            }
            // A null listener leaves that button without a click handler. Nothing here dismisses
            // the dialog on a tap, so the listeners must do it.
            vNegative.setOnClickListener(onCancelistener);
            vPositive.setOnClickListener(onOkClickListener);
            dialog.setContentView(inflate);
            dialog.show();
            return dialog;
        }
        return null;
    }



    /**
     * 引导浮层
     */
    public static Dialog createGuideFloatDialog(Context context, Bitmap bitmap, String buttonStr, View.OnClickListener onClickListener){
        // Shows a full-width, centered guide overlay with the bitmap and button label. One
        // onClickListener serves both the close view and the login view, so it must tell them
        // apart by view id. It is not given the dialog, so the caller dismisses the returned
        // dialog.
        if(context==null)
            return null;

        Dialog dialog = createActivityDialog(context, R.style.DialogFloatView);
        if(dialog==null)
            return null;
        View inflate = LayoutInflater.from(context).inflate(R.layout.main_guide_float_detail, null);
        //关闭
        View view = inflate.findViewById(R.id.guide_float_close);
        view.setOnClickListener(onClickListener);
        view = inflate.findViewById(R.id.guide_float_login);
        view.setOnClickListener(onClickListener);
        ((ImageView)inflate.findViewById(R.id.guide_float_big)).setImageBitmap(bitmap);
        ((TextView)inflate.findViewById(R.id.guide_float_login)).setText(buttonStr);

        dialog.setContentView(inflate);
        // Touching outside does not close the overlay; only the caller or the back key does.
        dialog.setCanceledOnTouchOutside(false);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
        return dialog;
    }

    /**
     * 触发回调后都会调用dismiss
     */
    public static Dialog createUserFeedbackDialog(Context context, UserFeedbackInterface feedbackInterface){
        if(context!=null && context instanceof Activity && !(((Activity) context).isFinishing())) {
            Dialog dialog = createActivityDialog(context, R.style.DialogBottom);
            View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_user_feedback, null);

            // The background is chosen here rather than by the theme: the night color resource in
            // night mode, otherwise white.
            if(SkinHelper.isNightMode()){
                inflate.setBackgroundColor(context.getResources().getColor(R.color.theme_fragment_bg_night_color));
            }else{
                inflate.setBackgroundColor(Color.WHITE);
            }
            TextView cancel = inflate.findViewById(R.id.cancel);
            TextView addToLinkman = (TextView)inflate.findViewById(R.id.add_to_linkman);
            TextView copyLayout = (TextView)inflate.findViewById(R.id.copy_tv);

            cancel.setOnClickListener(new View.OnClickListener() {   //点击取消按钮
                @Override
                public void onClick(View view) {
                    if(feedbackInterface!=null)
                        feedbackInterface.onFeedbackCancel();
                    dialog.dismiss();
                }
            });
            // The add_to_linkman view triggers onFeedbackSubmit.
            addToLinkman.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(feedbackInterface!=null)
                        feedbackInterface.onFeedbackSubmit();
                    dialog.dismiss();
                }
            });
            // The copy_tv view triggers onFeedbackDismiss.
            copyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(feedbackInterface!=null)
                        feedbackInterface.onFeedbackDismiss();
                    dialog.dismiss();
                }
            });
            dialog.setContentView(inflate);
            dialog.setCanceledOnTouchOutside(true);

            Window dialogWindow = dialog.getWindow();
            dialogWindow.setGravity(Gravity.BOTTOM);
            dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            dialog.show();
            return dialog;
        }
        return null;
    }

    /**
     * Shows a bottom settings panel with night-mode, danmaku, font-size and feedback rows. A null
     * fontSelectListener, danmakuNotice or feedbackListener hides its row. themeCallback is always
     * used by the night switch, so it must not be null. Each switch change or feedback click
     * dismisses the panel.
     */
    @SuppressLint("InflateParams")
    public static Dialog createNewsDetailDialog(Context context, FontSelectView.OnSelectListener fontSelectListener,
                                                ChangeTheme themeCallback, View.OnClickListener feedbackListener,
                                                IDanmakuNotice danmakuNotice) {
        if(context!=null && context instanceof Activity && !(((Activity) context).isFinishing())) {
            final Dialog dialog = createActivityDialog(context, R.style.DialogBottom);
            View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_news_detail, null);
            RelativeLayout nightLayout = inflate.findViewById(R.id.dialog_news_detail_night_layout);
            RelativeLayout fontsize = inflate.findViewById(R.id.dialog_font_select_root);
            if(fontSelectListener==null){
                 fontsize.setVisibility(View.GONE);
            }
            final SwitchCompat nightSwitch = (SwitchCompat) inflate.findViewById(R.id.dialog_news_detail_switch);
            // The switch starts from the current skin state. The listener is attached after
            // setChecked, so the starting value does not trigger applyTheme.
            nightSwitch.setChecked(SkinHelper.isNightMode());
            nightSwitch.setClickable(true);
            nightSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Disabling the switch before applyTheme stops a second tap from applying the
                    // theme again while the panel closes.
                    nightSwitch.setClickable(false);
                    themeCallback.applyTheme();
                    dismissDialog(dialog);
                }
            });
            nightLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping anywhere on the row toggles the switch, which runs the change
                    // listener above.
                    nightSwitch.toggle();
                }
            });

            final View barrageSwitchLayout = inflate.findViewById(R.id.dialog_news_detail_bullet_screen_layout);
            if (danmakuNotice != null) {
                SwitchCompat barrageSwitch = (SwitchCompat) inflate.findViewById(R.id.dialog_news_detail_bullet_screen_switch);
                // The stored flag is hide_danmaku with a default of true, so the switch shows its
                // inverse and starts off when nothing is stored. This method only reads the flag
                // and never writes it.
                boolean enable = !SharedPreferenceStorage.getBoolean(BaseMainApplication.getInstance().getApplicationContext()
                        , "hide_danmaku", true);
                barrageSwitch.setChecked(enable);
                barrageSwitch.setOnCheckedChangeListener((barrageSwitchView, checked) -> {
                    onDanmakuSwitchChanged(danmakuNotice, dialog, barrageSwitchView, checked);
                });
            } else {
                barrageSwitchLayout.setVisibility(View.GONE);
            }

            final FontSelectView fontSelectView = (FontSelectView) inflate.findViewById(R.id.dialog_font_select_view);
            fontSelectView.setVisibility(fontSelectListener==null?View.GONE:View.VISIBLE);
            // The font size type from SettingManager is selected before the listener is set.
            fontSelectView.setSelection(SettingManager.getFontSizeType(context));
            fontSelectView.setOnSelectListener(fontSelectListener);


            TextView feedBackReport = (TextView) inflate.findViewById(R.id.dialog_news_detail_feedback_layout);
            feedBackReport.setVisibility(feedbackListener != null ? View.VISIBLE : View.GONE);
            feedBackReport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The null check is still needed because the click handler is attached even
                    // when the row is hidden.
                    if (feedbackListener != null) {
                        feedbackListener.onClick(view);
                    }
                    dismissDialog(dialog);
                }
            });

            dialog.setContentView(inflate);
            dialog.setCanceledOnTouchOutside(true);

            Window dialogWindow = dialog.getWindow();
            dialogWindow.setGravity(Gravity.BOTTOM);
            dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            dialog.show();
            return dialog;
        }

        return null;
    }

    /**
     * Reports the new state, where checked means enabled, then closes the panel; the barrageSwitch
     * argument is not used.
     */
    private static void onDanmakuSwitchChanged(IDanmakuNotice danmakuNotice, Dialog dialog, CompoundButton barrageSwitch, boolean checked) {
        danmakuNotice.onDanmakuEnable(checked);
        dismissDialog(dialog);
    }

    /**
     * Null-safe dismiss that skips dialogs that are not showing, so it can be called more than
     * once.
     */
    public static void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public interface OnCloseListener {
    }

    public interface onSignListener {
    }

    /**
     * Callback used by ChooseClickListener; it receives the index of the chosen item.
     */
    public interface OnChooseListener {
        public void onChoose(int item);
    }

}
