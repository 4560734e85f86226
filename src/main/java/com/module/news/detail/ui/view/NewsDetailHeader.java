/*
 * Builds the detail screen's top bar: a left and a right image button, a smart-view switch, an
 * editable URL field that copies its text on long press, and a web-load progress bar. Click
 * handling for the two image buttons comes either from the per-button setters or from
 * setHeadClickListener, which installs one shared, debounced listener. Both paths call
 * setOnClickListener, so whichever runs last is the one in effect. setProgress and
 * dismissProgressbar show and hide the bar as loading proceeds.
 */
package com.module.news.detail.ui.view;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.ToastUtils;
import com.module.base.skin.SkinHelper;
import com.module.news.R;

public class NewsDetailHeader extends RelativeLayout{
    private ImageButton mLeftBtn;
    private ImageButton mRightBtn ;
    private NewsDetailSmartViewSwitchButton mSmartViewBtn;
    private EditText mTitleEditText;
    private IHeadClickListener mHeadClickListener;
    private ProgressBar mPb;
    public NewsDetailHeader(Context context) {
        super(context);
        init(context);
    }

    public NewsDetailHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        View rootView = inflate(context, R.layout.news_detail_header,this);
        mLeftBtn = rootView.findViewById(R.id.left_btn);
        mRightBtn= rootView.findViewById(R.id.right_btn);
        mSmartViewBtn= rootView.findViewById(R.id.right_smart_view_switch);
        mTitleEditText = rootView.findViewById(R.id.smart_view_url_tv);
        // A long press copies the field's current text to the clipboard and shows a toast;
        // returning false leaves the event unconsumed, so the field's own long-press handling
        // still runs.
        mTitleEditText.setOnLongClickListener(v -> {
                ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(mTitleEditText.getText().toString());
                LogFactory.createLog().i("onLongClick : "+ mTitleEditText.getText().toString());
                ToastUtils.showLong(context,context.getResources().getString(R.string.copy_link_ok));
                return false;

        });
        mPb = findViewById(R.id.header_web_pb);
        // Night mode is read only once here, so the bar's 0.5 alpha does not follow a later mode
        // change.
        if (SkinHelper.isNightMode()){
            mPb.setAlpha(0.5f);
        }else{
            mPb.setAlpha(1f);
        }
    }

    public void leftBtnOnClick(OnClickListener listener) {
        mLeftBtn.setOnClickListener(listener);
    }

    public void rightBtnOnClick(OnClickListener listener) {
        mRightBtn.setOnClickListener(listener);
    }

    public void smartViewBtnOnClick(OnClickListener listener) {
        mSmartViewBtn.setOnClickListener(listener);
    }

   /**
    * The text is always set, but visibility changes only for a non-empty title; an empty title
    * never hides a field that is already visible.
    */
   public void showTitleView(String title){
       mTitleEditText.setText(title);
       if (!TextUtils.isEmpty(title))
        mTitleEditText.setVisibility(View.VISIBLE);
   }

    public void setRightDrawable(Drawable drawable) {
        mRightBtn.setImageDrawable(drawable);
    }

    public void setLeftDrawable(int id) {
        mLeftBtn.setImageResource(id);
    }

    public ImageButton getRightBtn() {
        return mRightBtn;
    }
    public NewsDetailSmartViewSwitchButton getSmrtViewBtn(){
        return mSmartViewBtn;
    }

    /**
     * A null listener is ignored and leaves the current button listeners in place. Otherwise both
     * buttons share one listener that routes by view id.
     */
    public void setHeadClickListener(IHeadClickListener listener){
        if(null == listener){
            return;
        }

        mHeadClickListener = listener;

        View.OnClickListener onClickListener = new View.OnClickListener(){
            private long millis = 0;
            @Override
            public void onClick(View v) {
                long currentTimeMillis = System.currentTimeMillis();
                // Clicks within 500 ms of the last accepted click are dropped, across both
                // buttons, and only accepted clicks update millis. Because millis starts at 0 the
                // first click passes; clicks at 1000, 1300 and 1600 ms give pass, drop (300 ms),
                // then pass (600 ms since 1000). abs also drops a click when the clock steps back
                // by less than 500 ms.
                if (Math.abs(currentTimeMillis - millis) < 500) {
                    return;
                }
                millis = currentTimeMillis;

                int id = v.getId();
                if (id == R.id.left_btn) {
                    if(null != listener){
                        listener.onLeftBtnClick(v);
                    }
                } else if (id == R.id.right_btn) {
                    if(null != listener){
                        listener.onRightBtnClick(v);
                    }
                }
            }
        };

        mLeftBtn.setOnClickListener(onClickListener);
        mRightBtn.setOnClickListener(onClickListener);

    }
    /**
     * Each call makes the bar visible again, so a setProgress after dismissProgressbar shows it
     * once more.
     */
    public void setProgress(int progress){
        if (mPb!=null){
            mPb.setVisibility(VISIBLE);
            mPb.setProgress(progress);
            LogFactory.createLog().i("progress is \uff1a "+ progress);
        }

    }
    public void dismissProgressbar(){
        if (mPb!=null){
            mPb.setVisibility(GONE);
            LogFactory.createLog().i("progress is dismiss");

        }
    }
    public void setHeadLineInvisible(){
        findViewById(R.id.header_line).setVisibility(View.GONE);
    }

    public interface IHeadClickListener {
        void onLeftBtnClick(View v);
        void onRightBtnClick(View v);
    }

}
