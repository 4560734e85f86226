/*
 * Shows an "open original" button under an article and, on tap, opens the article's source url in
 * NewsDetailNativeActivity with the article passed along, then logs an analytics event. loadData
 * decides the button's visibility and installs its click handler for one FlowNewsinfo.
 */
package com.module.news.detail.ui.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.module.news.R;
import com.module.news.detail.ui.NewsDetailNativeActivity;

import org.json.JSONObject;

public class NewsDetailOriginalArticleView extends RelativeLayout {
    private Context mContext;
    private TextView mTextView;
    public NewsDetailOriginalArticleView(Context context) {
        super(context);
        initView(context);
    }

    public NewsDetailOriginalArticleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        View mRootView = inflate(context, R.layout.news_detail_open_src_layout, this);
        mTextView = mRootView.findViewById(R.id.open_src_btn);
    }

    /**
     * 依据type与源数据url动态显示打开原文
     * @param info
     */
    public void loadData(FlowNewsinfo info){
        // A null info returns before setVisibility, leaving the view as it was. When the link-type
        // or url check fails, the button's visibility and listener are left untouched, so one
        // bound earlier stays.
        if(info == null){
            return;
        }
        setVisibility(View.VISIBLE);
        //只有该链接类型需要打开原文
        if (info.link_type==256
                && info.newsDetailInfo!=null
                && !TextUtils.isEmpty(info.newsDetailInfo.url)){
            mTextView.setVisibility(View.VISIBLE);
            mTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Asking the parent and grandparent not to intercept keeps the rest of this
                    // touch stream with the button rather than an enclosing scrolling container.
                    if (v.getParent()!=null && v.getParent().getParent()!=null)
                        v.getParent().getParent().requestDisallowInterceptTouchEvent(true);
                    if (v.getParent()!=null)
                        v.getParent().requestDisallowInterceptTouchEvent(true);

                    // link_type is set to 1 only around startActivity, where the intent is sent,
                    // and then restored, so the caller's info object keeps its original link type
                    // afterwards.
                    int linkType = info.link_type;
                    info.link_type = 1;
                    Intent intent = new Intent(mContext, NewsDetailNativeActivity.class);
                    Bundle b = new Bundle();
                    b.putParcelable("extra_info", info);
                    b.putString("url", info.newsDetailInfo.url);
                    intent.putExtras(b);
                    intent.putExtra("from_open_original", true);
                    mContext.startActivity(intent);
                    info.link_type = linkType;
                    // 统计，点击打开原文
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("content_id", info.content_id);
                        jsonObject.put("publisher", info.source);
                        // The event is sent inside the try, so a failure while building the JSON
                        // skips it.
                        AnalysisProxy.onEvent(mContext, "originalarticle_button_click", jsonObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }

}
