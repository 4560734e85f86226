/*
 * Renders one bullet-comment item: it inflates layout_danmaku into this frame, binds the avatar,
 * text and like views, and fills them from a Danmaku via setData. A click on the avatar passes the
 * currently bound Danmaku to danmakuHeadClickListener, so setData must run before a click can
 * deliver a non-null bean.
 */
package com.module.news.widget.danmaku;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.utils.StringUtils;
import com.module.base.common.RandomImage;
import com.module.news.R;

public class DanmakuView extends FrameLayout {

    public ImageView mAvatarView;

    public TextView mContentView;

    public ImageView mLikeImageView;

    public TextView mLikeNumView;

    /**
     * Item last passed to setData; both the avatar click and addLike read it.
     */
    public Danmaku bean;

    public DanmakuView(Context context) {
        super(context);
        init();
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DanmakuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflating with this view as root attaches the layout's children directly, so the
        // findViewById calls below resolve inside this view.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_danmaku, this);
        mAvatarView = (ImageView) findViewById(R.id.danmu_avatar);
        mContentView = (TextView) findViewById(R.id.danmu_text);
        mLikeImageView = (ImageView) findViewById(R.id.danmu_zan);
        mLikeNumView = (TextView) findViewById(R.id.danmu_zan_num);
        mAvatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (danmakuHeadClickListener != null){
                    danmakuHeadClickListener.onHeadClick(bean);
                }
            }
        });
    }

    public void setData(Danmaku bean) {
        this.bean = bean;
        // An empty photo URL gets a randomly chosen built-in avatar resource; otherwise Glide
        // loads the URL, with user_center_head_default as the placeholder.
        if (StringUtils.isEmpty(bean.getUserPhoto())) {
            int defaultAvatar = RandomImage.randomAvatar();
            mAvatarView.setImageResource(defaultAvatar);
        } else {
            GlideImageLoader.getInstance().loadImage(getContext(), mAvatarView, bean.getUserPhoto(), R.drawable.user_center_head_default, 0, false, true, false, null);
        }
        mContentView.setText(bean.getCommContent());
        mLikeNumView.setText(String.valueOf(bean.getCommLike()));
    }

    /**
     * Changes no count itself: it re-reads getCommLike from the bound bean, so the caller updates
     * the bean first, and setData must already have been called.
     */
    public void addLike() {
        mLikeNumView.setText(String.valueOf(bean.getCommLike()));
    }

    public interface DanmakuHeadClickListener{
        void onHeadClick(Danmaku bean);
    }

    /**
     * Optional; while it is null, avatar clicks do nothing.
     */
    public DanmakuHeadClickListener danmakuHeadClickListener;
}
