/*
 * Loads a circle's posts, its timeline feed, recommended posts, popular circle cards, hot circles
 * and recommended person cards through the data agents, and keeps the paging state for the post
 * lists. Both post loaders send page 1 and offset 0 on a fresh load, and the stored page and
 * offset on a load-more. One shared response callback advances the page only after a non-empty
 * load-more, and it replaces the offset with the timeline value the server returns. The card
 * loaders wrap the caller's callback in SimpleRequestCallback subclasses whose parseResponse turns
 * the JSON reply into model lists, returning null when the reply is missing or rejected.
 */
package com.module.circle.detail.controller;

import com.alnedex.core.utils.ListUtils;
import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.base.application.BaseMainApplication;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.circle.model.CirPostListModel;
import com.module.base.circle.model.CirPostModel;
import com.module.base.circle.model.ICircleResponseCallback;
import com.module.circle.XZCircleDataAgent;
import com.module.circle.home.model.CirPostCircleModel;
import com.module.circle.home.model.CirclePersonCard;
import com.module.circle.home.model.CirclePopularCard;
import com.module.circle.home.model.CircleServerPackage;

import java.util.List;

import org.json.JSONObject;

public class CircleDetailListSource {
    // region Fields
    private int pageIndex = 1;
    /**
     * Timeline position taken from the last successful post response and sent as the offset of the
     * next load-more.
     */
    private int offset = 0;
    /**
     * Cursor passed to getRecommendUsers and persisted by saveLastTime; within this class only its
     * initializer assigns it.
     */
    private int lastTime = 0;

    private String circleId;
    /**
     * Stays null when the one-argument constructor is used and is passed as-is to
     * loadCirclePostTimeline.
     */
    private String subId;

    // endregion
    // region Init
    public CircleDetailListSource(String circleId) {
        this.circleId = circleId;
        init();
    }

    public CircleDetailListSource(String circleId, String subId) {
        this.circleId = circleId;
        this.subId = subId;
        init();
    }

    private void init() {
    }
    // endregion

    public void loadCirclePosts(boolean loadMore, OnDataLoadedCallback callback) {
        // On a fresh load the stored page and offset are ignored rather than reset; they change
        // only when the response arrives.
        int pageNum = loadMore ? pageIndex : 1;
        int requestOffset = loadMore ? offset : 0;
        // Requests 10 posts per page; the same callback type updates paging for this loader and
        // loadTimelinePosts.
        XZCircleDataAgent.loadCirclePostTimeline(circleId, subId, requestOffset, 10, pageNum, (ICircleResponseCallback) createResponseCallback(loadMore, callback));
    }

    public void loadTimelinePosts(boolean loadMore, OnDataLoadedCallback callback) {
        int pageNum = loadMore ? pageIndex : 1;
        int requestOffset = loadMore ? offset : 0;
        // Unlike loadCirclePostTimeline this request carries no subId, and the offset travels as a
        // string.
        XZCircleDataAgent.loadFeedPosts(1,
                pageNum, circleId, null, String.valueOf(requestOffset), (ICircleResponseCallback) createResponseCallback(loadMore, callback));
    }

    public void loadCircleData(boolean isLoad, OnDataLoadCallBack onDataLoadCallBack) {
        // Asks for 10 recommended posts and hands the caller's callback straight to the agent, so
        // paging state is not involved.
        XZCircleDataAgent.loadRecommendPosts(circleId, 10, onDataLoadCallBack);
    }

    private ICircleResponseCallback<CirPostListModel<CirPostCircleModel>> createResponseCallback(boolean loadMore, OnDataLoadedCallback callback) {
        return new ICircleResponseCallback<CirPostListModel<CirPostCircleModel>>() {
            @Override
            public void onSuccess(CirPostListModel<CirPostCircleModel> result) {
                // With a null callback the paging state is not updated at all, so the next
                // load-more repeats the same page and offset.
                if (callback == null) {
                    return;
                }
                // Example: pageIndex 2 and a load-more returning posts gives 3; an empty result
                // keeps 2. A fresh load leaves pageIndex unchanged, so callers use resetPaging or
                // setPageIndex.
                if (loadMore && !ListUtils.isEmpty(result.getData())) {
                    ++pageIndex;
                }
                // Replaced on every success, including fresh loads and empty pages.
                offset = result.getTimeline();
                // The data list is passed through unchanged and may be empty.
                callback.onDataLoaded(result.getRoleId(), result.getUserCount(), result.getData());
            }

            @Override
            public void onFailure(String errorMessage) {
                if (callback == null) {
                    return;
                }
                callback.onError(errorMessage);
            }
        };
    }

    /**
     * Leaves lastTime untouched.
     */
    public void resetPaging() {
        pageIndex = 1;
        offset = 0;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setPostCount(int postCount) {
    }

    public void loadPopularCards(final OnDataLoadCallBack<List<CirclePopularCard>> onDataLoadCallBack) {
        XZCircleDataAgent.getRecommendCircles(new IRequestCallback.SimpleRequestCallback<List<CirclePopularCard>>(onDataLoadCallBack) {

            @Override
            public Object parseResponse(JSONObject response) {
                return parseCards(response);
            }

            public List<CirclePopularCard> parseCards(final JSONObject response) {
                // A missing reply or any code other than 200 yields null instead of a parsed list.
                if (response == null || response.optInt("code") != 200) {
                    return null;
                }
                return CirclePopularCard.parse(response.optJSONArray("data"));
            }
        });
    }

    /**
     * 推荐圈子数据的获得
     * 增加圈子总数
     */
    public void loadPopularCardsWithCounts(final OnDataLoadCallBack<CircleServerPackage<List<CirclePopularCard>, int[]>> onDataLoadCallBack) {
        XZCircleDataAgent.getRecommendCircles(new IRequestCallback.SimpleRequestCallback(onDataLoadCallBack) {
            @Override
            public Object parseResponse(JSONObject response) {
                if (response == null || response.optInt("code") != 200) {
                    return null;
                }
                // The int array holds followCircleCount at index 0, defaulting to 15 when absent,
                // and circleCount at index 1, defaulting to 0.
                return new CircleServerPackage<>(
                        CirclePopularCard.parse(response.optJSONArray("data")),
                        new int[]{response.optInt("followCircleCount", 15), response.optInt("circleCount")}
                );
            }
        });
    }

    public void loadCircles(final OnDataLoadCallBack<List<CirCircleModel>> onDataLoadCallBack) {
        // Requests 20 hot circles.
        XZDataAgent.loadHotCircles(20, new IRequestCallback.SimpleRequestCallback(onDataLoadCallBack) {
            @Override
            public Object parseResponse(JSONObject response) {
                return parseCircles(response);
            }

            public List<CirCircleModel> parseCircles(final JSONObject response) {
                // This parser does not check the response code.
                if (response == null || response.optString("data") == null) {
                    return null;
                }
                // Falls back to the device clock in milliseconds when the reply has no
                // server_time.
                long serverTime = response.optLong("server_time", System.currentTimeMillis());
                return CirCircleModel.parse(response.optJSONArray("data"), serverTime);
            }
        });
    }

    public void loadPersonCards(final OnDataLoadCallBack<List<CirclePersonCard>> onDataLoadCallBack) {

        IRequestCallback.SimpleRequestCallback simpleRequestCallback = new IRequestCallback.SimpleRequestCallback(onDataLoadCallBack) {

            @Override
            public Object parseResponse(JSONObject response) {
                return parsePersonCards(response);
            }

            public List<CirclePersonCard> parsePersonCards(JSONObject response) {
                if (response == null || response.optInt("code") != 200) {
                    return null;
                }
                return CirclePersonCard.parse(response.optJSONArray(("data")));
            }
        };
        // Requests 10 users, using lastTime as the cursor.
        XZCircleDataAgent.getRecommendUsers(10, lastTime, simpleRequestCallback);
    }

    public void saveLastTime() {
        // Stored through the application instance under SHARED_KEY_LASTTIME.
        SharedPreferenceStorage.putInt(BaseMainApplication.getInstance(), "SHARED_KEY_LASTTIME", lastTime);
    }

    /**
     * Receives the role id, user count and post list that the shared post-response callback takes
     * from each result.
     */
    public interface OnDataLoadedCallback<T extends CirPostModel> {
        void onDataLoaded(int roleId, int totalCount, List<T> newPosts);

        void onError(String errorMessage);
    }
}
