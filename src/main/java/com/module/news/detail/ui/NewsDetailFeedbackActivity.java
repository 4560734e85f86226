/*
 * Lets the user choose reasons for reporting a news article and submit them. The options come from
 * the remote feedback config when it has items, and otherwise from a local string array. The
 * adapter displays them and receives this activity as its check listener, so the submit view is
 * enabled only while something is selected. Submitting builds one feedback model per selected item
 * for the article id from the intent and shows a loading dialog. The activity closes only when the
 * response code is "200".
 */
package com.module.news.detail.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.ToastUtils;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.model.entity.feedback.XZDataFeedbackModel;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.base.application.BaseTitleActivity;
import com.module.base.config.ConfigFeedBack;
import com.module.base.config.ConfigMgr;
import com.module.base.consts.CommonConsts;
import com.module.base.setting.ui.DialogFactory;
import com.module.base.widget.swipeback.SlidingLayout;
import com.module.news.R;
import com.module.news.detail.adapter.NewsDetailFeedbackAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 详情页负反馈
 */

@Route(path = "/news/detail_feedback")
public class NewsDetailFeedbackActivity extends BaseTitleActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private CommonLog log = LogFactory.createLog();

    private ListView mFeedbackLv;
    private View mSubmitTv;
    //负反馈adapter
    private NewsDetailFeedbackAdapter mFeedbackAdapter;
    /**
     * Taken as-is from the intent; if the extra is absent, null is sent in every model.
     */
    private String mFlowNewsInfoId;
    private Dialog loadingDialog;

    private ArrayList<ConfigFeedBack.FeedBackCfgItem> feedBackCfgItemList;//负反馈数据

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_detail_feedback);
        // initData must run first, because initView passes feedBackCfgItemList to the adapter.
        initData();
        initView();
    }

    private void initData() {
        mFlowNewsInfoId = getIntent().getStringExtra(CommonConsts.NewsDetailFeedbackConsts.flowNewsInfoKey);
        log.d("onCreateView() - mFlowNewsInfoId = " + mFlowNewsInfoId);

        ConfigFeedBack extra = getDetailFeedbackConfig();
        // An empty or missing remote item list counts as no config.
        if (extra != null && extra.items != null && extra.items.size() > 0) {//从网络数据获取
            feedBackCfgItemList = extra.items;
            if (CommonLog.isDebug) {
                log.i("onCreateView() - 从网络获取到详情页负反馈数据: \n" + feedBackCfgItemList + "\n");
            }
        }

        // Still null only when the remote branch above did not assign the list.
        if (feedBackCfgItemList == null) {//获取不到采用本地资源
            feedBackCfgItemList = getDefaultFeedbackCfgItemList();
            if (CommonLog.isDebug) {
                log.i("onCreateView() - 无网络详情页数据,采用本地默认: \n" + feedBackCfgItemList + "\n");
            }
        }
    }

    private void initView() {
        setLeftDrawable(R.drawable.header_back_selector);
        setTitle(R.string.news_detail_report_text);
        mFeedbackLv = (ListView) findViewById(R.id.lv_feedback_content);
        mSubmitTv = findViewById(R.id.tv_feedback_submit);
        mSubmitTv.setOnClickListener(this);
        mFeedbackAdapter = new NewsDetailFeedbackAdapter(this, feedBackCfgItemList, LayoutInflater.from(this), this);
        mFeedbackLv.setAdapter(mFeedbackAdapter);

        new SlidingLayout(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mFeedbackAdapter == null) {
            log.i("onStart() - mFeedbackAdapter is null!");
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismissed when the activity is destroyed, including when a request is still pending.
        DialogFactory.dismissDialog(loadingDialog);
        loadingDialog = null;
        if (mFeedbackAdapter.replyDialog != null) mFeedbackAdapter.replyDialog.dismiss();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mFeedbackAdapter.replyDialogBuilder != null) {
            mFeedbackAdapter.replyDialogBuilder.closeKeyboard();
        }
    }

    private void submitFeedback() {
        ArrayList<ConfigFeedBack.FeedBackCfgItem> selectedItems = mFeedbackAdapter.getSelectedFeedbackCfgItem();
        // With nothing selected, no request is sent. The submit view is normally disabled in this
        // state anyway.
        if (selectedItems.size() == 0) {
            log.i("submitFeedback() - 没有需要反馈的选项");
            return;
        }

        ArrayList<XZDataFeedbackModel> modelList = new ArrayList<>(selectedItems.size());

        for (ConfigFeedBack.FeedBackCfgItem cfgItem : selectedItems) {
            // Builds one model per selected item, and a null or empty extraText becomes "". For
            // example, item id 5 with no extra text gives (article id, "5", "2", "").
            XZDataFeedbackModel model = new XZDataFeedbackModel(mFlowNewsInfoId, String.valueOf(cfgItem.id), "2", cfgItem.extraText == null || cfgItem.extraText.isEmpty() ? "" : cfgItem.extraText);
            modelList.add(model);
        }

        // The loading dialog is created once and reused across repeated submits.
        if (loadingDialog == null) {
            loadingDialog = DialogFactory.createLoadingDialog(this, getString(R.string.app_load));
        }
        if (loadingDialog != null) loadingDialog.show();

        XZDataAgent.submitFeedbackList(modelList, new IRequestCallback() {
            @Override
            public void onResult(Result result) {
                // Responses that arrive after the activity starts finishing are dropped.
                if (isFinishing()) return;

                JSONObject jsonObject = (JSONObject) result.getData();
                DialogFactory.dismissDialog(loadingDialog);

                // Success depends only on the body's "code" string. A missing code gives "" and
                // counts as failure, which keeps the page open with the selections intact for
                // another try.
                if ("200".equals(jsonObject.optString("code"))) {
                    ToastUtils.showShort(NewsDetailFeedbackActivity.this, R.string.interest_submit_succeed);
                    finish();
                } else {
                    ToastUtils.showShort(NewsDetailFeedbackActivity.this, R.string.interest_submit_failed);
                }
            }

            @Override
            public void onError(int errorCode, JSONObject jsonObject, String message) {
                if (isFinishing()) return;
                DialogFactory.dismissDialog(loadingDialog);
                ToastUtils.showShort(NewsDetailFeedbackActivity.this, R.string.interest_submit_failed);
            }

            @Override
            public Object parseResponse(JSONObject jsonObject) {
                return jsonObject;
            }
        });
    }

    /**
     * 获取本地默认负反馈
     */
    private ArrayList<ConfigFeedBack.FeedBackCfgItem> getDefaultFeedbackCfgItemList() {
        // Each entry has the form "id:name:req". For example, "3:Spam:0" gives id 3, name Spam and
        // req 0. Entries with fewer than three parts are skipped, and any parts after the third
        // are ignored. A non-numeric id or req throws NumberFormatException.
        String[] strings = getResources().getStringArray(R.array.detail_negative_feedback);
        ArrayList<ConfigFeedBack.FeedBackCfgItem> itemList = new ArrayList<>(strings.length);
        for (int i = 0; i < strings.length; i++) {
            String entry = strings[i];
            String[] itemKey = entry.split(":");
            if (itemKey.length >= 3) {
                ConfigFeedBack.FeedBackCfgItem item = new ConfigFeedBack.FeedBackCfgItem();
                item.id = Integer.valueOf(itemKey[0]);
                item.name = itemKey[1];
                item.req = Integer.valueOf(itemKey[2]);
                itemList.add(item);
            }
        }
        return itemList;
    }

    /**
     * 获取详情页负反馈配置
     */
    private ConfigFeedBack getDetailFeedbackConfig() {
        return ConfigMgr.getInstance(getApplicationContext()).getFeedBackExtra();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_feedback_submit) submitFeedback();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // The selection is recounted on every toggle, so unchecking the last item disables submit
        // again.
        mSubmitTv.setEnabled(mFeedbackAdapter.getSelectedFeedbackCfgItem().size() > 0);
    }
}
