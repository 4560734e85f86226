/*
 * Loads the mood-poll ballots for one article and submits votes for it. loadPoll reports through
 * onPollLoaded. It passes null when the config hides the poll or the request fails, and the given
 * poll unchanged when it already holds ballots. Otherwise it passes the poll filled from the
 * server's data.ballots array. A vote stored through setPendingVote is sent in release, which also
 * saves it through PollUtil before clearing the context. Request callbacks that arrive after
 * release, or while the Activity is finishing, return without doing anything.
 */
package com.module.news.detail.presenter;

import android.app.Activity;
import android.content.Context;

import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.base.application.BaseMainApplication;
import com.module.base.common.PollUtil;
import com.module.base.config.ConfigMgr;
import com.module.base.config.ConfigNewUI;
import com.module.news.detail.model.IDataLoadProgressListener;
import com.module.news.detail.model.NewsDetailPollModel;
import com.module.news.detail.model.Poll;

import org.json.JSONException;
import org.json.JSONObject;

public class PollPresenter {

    private IDataLoadProgressListener listener;
    private CommonLog log;
    /**
     * The callbacks cast this to Activity to check isFinishing, so it must be an Activity while
     * requests are in flight.
     */
    public Context context;
    public FlowNewsinfo newsinfo = null;
    private Poll poll = null;
    /**
     * Holds the poll id passed to setPendingVote. release submits it only when it is non-empty.
     */
    private String pendingVoteData = null;
    private String pendingPollId;
    private int pendingPollType;

    public PollPresenter(Context context, FlowNewsinfo newsinfo, Poll poll, IDataLoadProgressListener listener) {
        this.context = context;
        this.newsinfo = newsinfo;
        this.poll = poll;
        this.listener = listener;
        this.log = LogFactory.createLog();
    }

    /**
     * The pending vote is sent and saved locally before the context is cleared, because
     * PollUtil.savePoll needs the context.
     */
    public void release() {
        if(StringUtils.isNotEmpty(pendingVoteData)) {
            submitVote(pendingVoteData);
            PollUtil.savePoll(context, pendingPollId, pendingPollType);
        }

        context = null;
    }

    public void loadPoll() {
        ConfigNewUI configNewUI = ConfigMgr.getInstance(BaseMainApplication.getInstance()).getNewUI();
        // A missing config does not hide the poll. Only an explicit false for moodPollDisplay
        // does.
        if (configNewUI != null && !configNewUI.moodPollDisplay) {
            if (listener != null) {
                listener.onPollLoaded(null);
            }
            return;
        }
        if (poll != null && poll.mPollModelArr != null) {
            if (listener != null) {
                listener.onPollLoaded(poll);
            }
        } else {
            // content_type is sent as its decimal string, so 3 becomes "3".
            XZDataAgent.loadBallotStatistics(newsinfo.content_id, String.valueOf(newsinfo.content_type), new IRequestCallback() {
                @Override
                public void onResult(Result result) {
                    if (context == null || (context != null && ((Activity)context).isFinishing())) {
                        return;
                    }

                    // parseResponse returns the raw JSON, so the result data is that object.
                    JSONObject response = (JSONObject) result.getData();
                    if (!response.has("data")) {
                        // Missing data or ballots are sent through onError with code -6, which
                        // reports a null poll.
                        onError(-6, null, "No data. Response = " + response);
                        return;
                    }
                    try {
                        JSONObject jData = response.getJSONObject("data");
                        if (!jData.has("ballots")) {
                            onError(-6, null, "No ballots. Response = " + response);
                            return;
                        }
                        // The parsed ballots replace the array inside the Poll object passed to
                        // the constructor, so the caller's object sees them too.
                        poll.mPollModelArr = NewsDetailPollModel.listFromJson(jData.getJSONArray("ballots"));
                        log.d("详情页态度数据：\n" + poll.mPollModelArr);
                    } catch (JSONException e) {
                        log.e("解析详情页表态数据出错:\n");
                    }
                    if (listener != null) {
                        listener.onPollLoaded(poll);
                    }
                }

                @Override
                public void onError(int code, JSONObject data, String msg) {
                    if (context == null || (context != null && ((Activity)context).isFinishing())) {
                        return;
                    }

                    if (listener != null) {
                        listener.onPollLoaded(null);
                    }
                }

                @Override
                public Object parseResponse(JSONObject responseData) {
                    return responseData;
                }
            });
        }
    }

    /**
     * Neither callback reports the outcome. Both only check the context and return, so the
     * listener hears nothing about the vote.
     */
    public void submitVote(String pollId) {
        XZDataAgent.submitArticlePoll(newsinfo.content_id, String.valueOf(newsinfo.content_type), pollId, new IRequestCallback() {
            @Override
            public void onResult(Result result) {
                if (context == null || (context != null && ((Activity)context).isFinishing())) {
                    return;
                }
            }

            @Override
            public void onError(int code, JSONObject data, String msg) {
                if (context == null || (context != null && ((Activity)context).isFinishing())) {
                    return;
                }
            }

            @Override
            public Object parseResponse(JSONObject responseData) {
                return responseData;
            }
        });
    }

    /**
     * Only records the vote, and nothing is sent until release. A later call replaces an earlier
     * pending vote.
     */
    public void setPendingVote(String pollId, String pendingPollId, int pendingPollType) {
        this.pendingVoteData = pollId;
        this.pendingPollId = pendingPollId;
        this.pendingPollType = pendingPollType;
    }
}
