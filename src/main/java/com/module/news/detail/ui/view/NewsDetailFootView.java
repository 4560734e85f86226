/*
 * Builds the bottom bar of an article detail screen: a collect button, a comment entry field, a
 * comment-count icon and label, a share button, and a second share button. That second button is
 * kept only when the config tab lists ":app_integration" and CommonUtil reports the integration
 * process. setData must run before any clicks are handled, because it attaches every listener and
 * forwards each click to a FootViewCallBack. The collected state is held as a Boolean tag on the
 * collect button; setCollectState writes it and the collect click reads it to decide whether to
 * send an analytics event. showCommentCount posts its text change to the view's message queue.
 */
package com.module.news.detail.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.CommonUtils;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.model.entity.news.NewsDetailInfo;
import com.module.base.common.CommonUtil;
import com.module.base.common.NoDoubleClickListener;
import com.module.base.config.ConfigMgr;
import com.module.base.config.ConfigTab;
import com.module.base.skin.SkinHelper;
import com.module.news.R;
import com.module.news.detail.presenter.CollectionAnimater;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailFootView extends ConstraintLayout {
    private ImageView collectBtn;
    private TextView commentEditText;
    private ImageView shareBtn;
    private ImageView commentCountIcon;
    private TextView commentCountText;

	private ImageView facebookShareBtn;

	private Context mContext;

    public NewsDetailFootView(Context context) {
        super(context);
        initView(context);
        collectionAnimater = new CollectionAnimater(context);
    }

	private CollectionAnimater collectionAnimater;

    public NewsDetailFootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
	    // Both constructors create collectionAnimater, which the collect click reads.
	    collectionAnimater = new CollectionAnimater(context);
    }

    private void initView(Context context) {
	    mContext = context;
        View view = inflate(context, R.layout.layout_news_detail_foot_view, this);
        this.collectBtn = (ImageView) view.findViewById(R.id.detail_footer_collect);
        this.shareBtn = (ImageView) view.findViewById(R.id.detail_footer_share);
        this.commentEditText = view.findViewById(R.id.detail_footer_comment_edittext);
        this.commentCountIcon = view.findViewById(R.id.detail_footer_comment_count);
        this.commentCountText = view.findViewById(R.id.detail_footer_comment_count_tv);

		facebookShareBtn = view.findViewById(R.id.detail_footer_facebook_share);
		ConfigTab configTab = ConfigMgr.getInstance(context).getTab();

		// With no config tab the extra share button is hidden and the method returns early; every
		// other view is already bound above, so only that button's icon setup is skipped.
		if(null == configTab){
			facebookShareBtn.setVisibility(View.GONE);
			return;
		}

		// Both conditions must hold for the button to stay and show the gift icon; otherwise it is
		// hidden, so the listener setData gives it can never be tapped.
		if(configTab.tabs.contains(":app_integration") && CommonUtil.isIntegrationProcess()){
			facebookShareBtn.setImageResource(R.drawable.news_detail_gift_shared);
		}else{
			facebookShareBtn.setVisibility(View.GONE);
		}

    }

    /**
     * Shows the bar and binds state and listeners for one article. detailinfo is read
     * unconditionally, and info too once past the scenario check, so both are expected non-null.
     * Calling it again replaces every listener.
     */
    public void setData(FlowNewsinfo info, NewsDetailInfo detailinfo, FootViewCallBack callBack){
        setVisibility(View.VISIBLE);

        //此场景下始终为收藏状态
        if (info!=null && "0x0106ff".equals(info.scenario)){
            detailinfo.favorite=1;
        }

        // detailinfo is attached to info only when it is a favourite, and this happens before
        // isCollected() is read, so a favourite flag set here, including the forced one above,
        // reaches the button's icon and tag.
        if (detailinfo.favorite==1){
            info.newsDetailInfo=detailinfo;
        }
        setCollectState(info.isCollected());

        // When comments are allowed the field is cleared and given a night or day background; when
        // allow_comment is 0 both stay as the layout set them, yet the click listener below is
        // still installed.
        if (detailinfo.allow_comment!=0){
            commentEditText.setText("");
            if (SkinHelper.isNightMode()){
                commentEditText.setBackgroundResource(R.color.write_comment_bg_color);
            }else{
                commentEditText.setBackgroundResource(R.color.news_detail_comm_text_bg);
            }
        }

        commentEditText.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                if (callBack!=null){
                    callBack.onCommentEditClick();
                    LogFactory.createLog().i("NoDoubleClickListener");
                }
            }
        });
        collectBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
	            // Two guards drop the tap: a quick repeat on this button id, or a collect
	            // animation still running, so one toggle cannot be sent twice mid-animation.
	            if (CommonUtils.isQuickClick(collectBtn.getId())) {
                    return;
                }

	            if (collectionAnimater.animating) {
                    return;
                }

	            collectionAnimater.startCollectionAnimation(collectBtn);

	            if (callBack!=null){

                    callBack.onCollectClick();

					// The tag is read after onCollectClick, so it reflects any setCollectState the
					// callback made; the event is logged only when the button then shows
					// collected. The cast unboxes the Boolean that setCollectState stores, which
					// setData always writes before this listener exists.
					if((boolean)collectBtn.getTag()) {
						JSONObject jsonObject = new JSONObject();
						try {
							jsonObject.put("content_id", info.content_id);
							jsonObject.put("content_type", StringUtils.intToHexString(info.content_type, 8));
							jsonObject.put("from", "article_bottom_addtofav");
							// A null or empty scenario is reported as "0", and content_type is
							// sent as hex text of width 8.
							if (info.scenario != null && !info.scenario.isEmpty()) {
								jsonObject.put("scenario", info.scenario);
							} else {
								jsonObject.put("scenario", "0");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						AnalysisProxy.onEvent(mContext,"article_addtofav", jsonObject);
					}
				}

            }
        });
        commentCountIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack!=null){
                    callBack.onCommentCountClick();
                }

            }
        });
        commentCountIcon.setFocusable(false);
        shareBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack!=null){
                    callBack.onShareClick(v);
                }

            }
        });

		facebookShareBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack!=null){
                    callBack.onFacebookShareClick(v);
                }

            }
        });
    }

    /**
     * Sets the pressed or normal icon and stores the same state as the view's tag, which the
     * collect click reads back.
     */
    public void setCollectState(boolean isCollect){
        if (collectBtn==null){
            return;
        }
        if (isCollect){
            collectBtn.setImageResource(R.drawable.news_detail_collection_icon_pressed);
            collectBtn.setTag(true);
        }else{
            collectBtn.setImageResource(R.drawable.news_detail_collection_icon_normal);
            collectBtn.setTag(false);
        }
    }

    /**
     * An empty count or "0" returns without touching the label; any other value is posted to this
     * view's queue, so the label turns visible and changes on the UI thread.
     */
    public void showCommentCount(String count){
        if (StringUtils.isEmpty(count)||count.equals("0")){
            return;
        }
        this.post(() -> setCommentCountText(count));
    }

    private void setCommentCountText(String string) {
	    commentCountText.setVisibility(View.VISIBLE);
        commentCountText.setText(string);
    }

    /**
     * Receiver for every click the bar forwards; each method runs only when setData was given a
     * non-null callback.
     */
    public interface FootViewCallBack{
        void onCollectClick();
        void onCommentEditClick();
        void onShareClick(View view);
        void onCommentCountClick();
		void onFacebookShareClick(View view);
    }
}
