/*
 * Shows one barrage entry: it inflates a layout with an avatar, the comment text and a like count,
 * and setData fills these from a NewsDetailComment. Tapping the avatar reports the comment to a
 * DanmakuHeadClickListener. Tapping the entry itself marks the comment as liked once, updates the
 * like icon and count, and notifies the RefleshBarrageState2ParentPage callback. Both listeners
 * are read when the tap happens, so they can be set before or after setData. clearView wipes the
 * children so that a recycled entry can be filled again.
 */
package com.module.news.detail.ui.view.barrage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.StringUtils;
import com.module.base.common.RandomImage;
import com.module.base.models.NewsDetailComment;
import com.module.news.R;

public class BarrageItemView extends FrameLayout {

    private CommonLog log = LogFactory.createLog();

    // 点击用户头像的回调
    public interface DanmakuHeadClickListener{
       void onHeadClick(NewsDetailComment detailComment);
    }


    public NewsDetailComment newsDetailComment;
	public ImageView mUserIcon;		// 用户头像
	public TextView mContentView,mPraise;
	private AlphaAnimation alphaAnimation = null;

	private DanmakuHeadClickListener danmakuHeadClickListener;

	private RefleshBarrageState2ParentPage refleshBarrageState2ParentPage = null;

	public BarrageItemView(Context context) {
		super(context);
		init();
	}

	public BarrageItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BarrageItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init(){
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Inflated with this FrameLayout as the root, so the children found below sit directly
		// inside it.
		inflater.inflate(R.layout.news_detail_barrage_item, this);
		mUserIcon = findViewById(R.id.barrage_user_icon);
		mContentView = findViewById(R.id.barrage_commint_content);
		mPraise = findViewById(R.id.barrage_praise);
	}

	/**
	 * Drops the avatar's animation and image and both texts, so a recycled entry shows nothing of
	 * its previous comment before setData runs.
	 */
	public void clearView(){
		mUserIcon.clearAnimation();
        mUserIcon.setImageDrawable(null);
		mContentView.setText("");
		mPraise.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
		mPraise.setText("");
	}

	public void setDanmakuHeadClickListener(DanmakuHeadClickListener danmakuHeadClickListener) {
		this.danmakuHeadClickListener = danmakuHeadClickListener;
	}

	public void setRefleshBarrageState2ParentPage(RefleshBarrageState2ParentPage refleshBarrageState2ParentPage) {
		this.refleshBarrageState2ParentPage = refleshBarrageState2ParentPage;
	}

	public void setData(final NewsDetailComment  comment) {
		// On null the entry keeps its previous content and listeners unchanged.
		if(comment == null) {
            log.i("newsDetailCommentTemp is null !!!");
            return;
		}
		newsDetailComment = comment;
		// The avatar listener reads the field when clicked, so after a later setData it reports
		// the newest comment.
		mUserIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (danmakuHeadClickListener != null) {
					danmakuHeadClickListener.onHeadClick(newsDetailComment);
				}
			}
		});

		// With no photo URL, a random built-in avatar is shown; otherwise the URL is handed to the
		// image loader together with the default head drawable.
		if (StringUtils.isEmpty(newsDetailComment.userPhoto)){
			mUserIcon.setImageResource(RandomImage.randomAvatar());
		}else {
			GlideImageLoader.getInstance().loadImage(getContext(), mUserIcon, newsDetailComment.userPhoto,R.drawable.user_center_head_default, 0, false, true, false ,null);
		}
        mContentView.setText(newsDetailComment.commContent);

		if (comment.isUserPointLikeComment) {
			mPraise.setCompoundDrawablesWithIntrinsicBounds(R.drawable.news_barrage_praise, 0, 0, 0);
		}else {
			mPraise.setCompoundDrawablesWithIntrinsicBounds(R.drawable.news_barrage_no_praise, 0, 0, 0);
		}
		// Counts of zero or less leave the text empty, so only the icon shows.
		if (newsDetailComment.commLike<=0) {
			mPraise.setText("");
		}else{
			mPraise.setText(String.valueOf(newsDetailComment.commLike));
		}

		// This listener captures the comment argument, and each setData call replaces it with one
		// bound to the new comment.
		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the first tap acts; afterwards the flag on the comment object itself stays
				// true, so later binds of the same object also show the liked icon. The count is
				// shown as commLike unchanged, so a stored 4 still shows 4.
				if (!comment.isUserPointLikeComment) {
					//还没有点赞过的
					mPraise.setCompoundDrawablesWithIntrinsicBounds(R.drawable.news_barrage_praise,0,0,0);
					setPraiseNum(comment.commLike);

					if (refleshBarrageState2ParentPage != null) {
						refleshBarrageState2ParentPage.onBarrageComment(comment);
					}
					// The flags are set after the parent is notified, so during onBarrageComment
					// the comment still reads as not liked.
					comment.isUserPointLikeComment = true;
					comment.originalPraiseType = 1;
				}
			}
		});

	}

	/**
	 * Follows the same rule as setData: positive numbers are shown, and zero or negative numbers
	 * clear the text.
	 */
	public void setPraiseNum(int num) {
		if (num > 0) {
			mPraise.setText(String.valueOf(num));
		} else {
			mPraise.setText("");
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
}
