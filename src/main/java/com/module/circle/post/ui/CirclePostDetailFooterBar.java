/*
 * Bottom bar for a post detail screen. It inflates the footer layout, hides the collect and
 * Facebook share buttons, and sends taps on the comment count icon, the comment field and the
 * share button to a single OnClickCallBack. setListener must be called before taps do anything,
 * and setCommentCount shows the count only for non-empty values other than "0".
 */
package com.module.circle.post.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alnedex.core.utils.StringUtils;
import com.module.circle.R;

/**
 * 动态详情底部栏。
 *
 */

public class CirclePostDetailFooterBar extends ConstraintLayout implements View.OnClickListener {

    /** 分享按钮 */
    private ImageView                       shareView;
    /** 评论输入框 */
    private TextView                        commentEdit;
    /** 评论数图标 */
    private ImageView                       commentCountIcon;
    /** 评论数，显示为TextView */
    private TextView                        commentCountText;
    /** 回调接口 */
    private OnClickCallBack                 callback;
    /** 最后一次点击的时间  */
    private long                            lastClickTime = 0l;

    public CirclePostDetailFooterBar(Context context) {
        super(context);
        initView(context);
    }

    public CirclePostDetailFooterBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.layout_news_detail_foot_view, this);
        // Collect and Facebook share are needed only to be hidden, so they stay local variables.
        ImageView collectView       =   (ImageView) findViewById(R.id.detail_footer_collect);
        ImageView fbShareView       =   (ImageView) findViewById(R.id.detail_footer_facebook_share);
        shareView                   =   (ImageView) findViewById(R.id.detail_footer_share);
        // 编辑框
        commentEdit                 =   (TextView) findViewById(R.id.detail_footer_comment_edittext);
        commentCountIcon            =   (ImageView) findViewById(R.id.detail_footer_comment_count);

        commentCountText            =   (TextView) findViewById(R.id.detail_footer_comment_count_tv);

        // 收藏或者通过FB分享屏蔽掉
        collectView.setVisibility(GONE);
        fbShareView.setVisibility(GONE);
        // 点击事件
        commentCountIcon.setOnClickListener(this);
        commentEdit.setOnClickListener(this);
        shareView.setOnClickListener(this);
    }

    /**
     * 显示评论数
     * @param countStr
     */
    public void setCommentCount(final String countStr) {
        // For example, "12" is shown. An empty value or "0" leaves the text view unchanged rather
        // than hiding it.
        if (! (StringUtils.isEmpty(countStr) || countStr.equals("0")) ) {
            // Runs through the view's message queue, so the text update happens on the UI thread
            // after any pending layout work.
            post(() -> showCommentCount(countStr));
        }
    }

    private void showCommentCount(String countStr) {
        commentCountText.setVisibility(View.VISIBLE);
        commentCountText.setText(countStr);
    }

    public void setListener(OnClickCallBack listener) {
        this.callback = listener;
    }

    @Override
    public void onClick(View v) {
        // Taps within 500 ms of the last accepted one are dropped without updating the time. For
        // example, with taps at 0, 300 and 600 ms, the first and third are delivered.
        if(null == callback || (System.currentTimeMillis() - lastClickTime < 500l)) {
            return;
        }
        lastClickTime = System.currentTimeMillis();

        // Views are matched by identity against the fields set in initView.
        if(v == commentCountIcon) {
            callback.onCommentCountClick();
        } else if (v == commentEdit) {
            callback.onCommentClick();
        } else if (v == shareView) {
            callback.onShareClick(v);
        }
    }

    /**
     * onShareClick receives the tapped share view, while the comment callbacks receive nothing.
     */
    public interface OnClickCallBack{

        void onShareClick(View shareView);

        void onCommentClick();

        void onCommentCountClick();

    }

}
