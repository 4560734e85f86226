/*
 * Loads pages of circle or post models for one user and a set of ids, choosing among XZDataAgent
 * endpoints by an integer mode. It also wraps saving a circle order and fetching the user's own
 * circles. State is shared through page, mode, ids and lastRequestTime. Each load stamps
 * lastRequestTime and passes that stamp to createCallback, so only the response to the latest
 * request reaches the caller and advances the page. Changing ids or mode resets page to 1, and
 * setIds also sets lastRequestTime to -1, so responses still pending for the earlier ids are
 * dropped.
 */
package com.module.circle.home.controller;

import android.text.TextUtils;

import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.circle.util.CircleUtil;
import com.module.circle.XZCircleDataAgent;
import com.module.circle.home.model.CircleSortCard;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CircleHomeListSource {
    /**
     * Page numbers start at 1, and onResult advances the page only for paged loads.
     */
    private int page = 1;
    private String userId;
    private int mode;

    private List<String> ids;
    /**
     * Stamp of the latest load; responses carrying any other stamp are ignored.
     */
    private long lastRequestTime;
    /**
     * Sent only by modes 5, 6 and 7.
     */
    private String extraParam;

    public CircleHomeListSource(String userId, int mode, List<String> ids) {
        this.userId = userId;
        this.mode = mode;
        this.ids = ids;
    }

    public void setMode(int mode) {
        // Goes back to the first page before switching, so the new mode does not continue from the
        // old mode's page count.
        setPage(1);
        this.mode = mode;
    }

    public void setExtraParam(String extraParam) { this.extraParam = extraParam; }

    public void setSingleId(String id) {
        // An empty or null id yields an empty list, not a list containing that id.
        ArrayList<String> ids = !TextUtils.isEmpty(id) ? new ArrayList<>(1) : new ArrayList<>(0);
        if (!TextUtils.isEmpty(id)) {
            ids.add(id);
        }
        this.setIds(ids);
    }

    public void setIds(List<String> ids) {
        this.ids = ids;
        this.page = 1;
        // -1 never equals a System.currentTimeMillis() stamp, so callbacks still in flight for the
        // old ids are discarded.
        this.lastRequestTime = -1;
    }

    public int getMode() {
        return this.mode;
    }

    public void load(boolean needPage, final OnDataLoadedCallback<CirCircleModel> callback) {
        // Captured before dispatch so the callback created below compares against exactly this
        // value.
        lastRequestTime = System.currentTimeMillis();
        // Every request asks for 10 items. Modes 4 and 1 always send the stored page and always
        // count as paged. Modes 0, 2, 3 and 5 to 7 send page 1 when needPage is false, so with
        // page 3 stored, a refresh still fetches page 1 and leaves page at 3. Any other mode sends
        // nothing, and the callback is never called.
        switch (mode) {
            case 4:
                XZDataAgent.loadCircleTimeline(10, page, userId, ids, "", createCallback(lastRequestTime, true, callback));
                break;
            case 0:
                XZDataAgent.loadCirclePosts(1, 10, needPage ? page : 1, userId, ids, createCallback(lastRequestTime, needPage, callback));
                break;
            case 1:
                XZDataAgent.loadCircleList(10, page, userId, ids, createCallback(lastRequestTime, true, callback));
                break;
            case 2:
                XZDataAgent.loadCirclePosts(2, 10, needPage ? page : 1, userId, ids, createCallback(lastRequestTime, needPage, callback));
                break;
            case 3:
                XZDataAgent.loadCirclePosts(3, 10, needPage ? page : 1, userId, ids, createCallback(lastRequestTime, needPage, callback));
                break;
            case 5:
                XZDataAgent.loadCirclePostsByUser(1, 10, needPage ? page : 1, userId, ids, extraParam, createCallback(lastRequestTime, needPage, callback));
                break;
            case 6:
                XZDataAgent.loadCirclePostsByUser(2, 10, needPage ? page : 1, userId, ids, extraParam, createCallback(lastRequestTime, needPage, callback));
                break;
            case 7:
                XZDataAgent.loadCirclePostsByUser(3, 10, needPage ? page : 1, userId, ids, extraParam, createCallback(lastRequestTime, needPage, callback));
        }
    }

    public void saveSortedCircles(String circleIds, OnDataLoadCallBack callBack) {
        // The response JSON is handed to callBack unparsed.
        XZCircleDataAgent.saveSortedCircles(circleIds, new IRequestCallback.SimpleRequestCallback(callBack) {

            @Override
            public Object parseResponse(JSONObject resp) {
                return resp;
            }
        });
    }

    public void loadMyCircles(OnDataLoadCallBack callBack) {
        XZCircleDataAgent.getMyCircles(new IRequestCallback.SimpleRequestCallback(callBack) {

            @Override
            public Object parseResponse(JSONObject resp) {
                // A missing response or any code other than 200 yields null instead of a list.
                if (resp == null || resp.optInt("code") != 200) {
                    return null;
                }
                return CircleSortCard.parseList(resp.optJSONArray("data"));
            }
        });
    }

    private IRequestCallback.IRequestCallbackAdapter createCallback(final long mark, final boolean needPage, final OnDataLoadedCallback<CirCircleModel> callback) {
        return new IRequestCallback.IRequestCallbackAdapter(mark) {
            @Override
            public Object parseResponse(long mark, JSONObject response) {
                // Stale responses and calls without a callback are not parsed. server_time falls
                // back to the device clock when the response lacks it.
                if (callback != null && mark == lastRequestTime) {
                    JSONArray postArray = response.optJSONArray("data");
                    long serverTime = response.optLong("server_time", System.currentTimeMillis());
                    return CircleUtil.refreshCircles(CirCircleModel.parse(postArray, serverTime));
                }
                return null;
            }

            @Override
            public void onResult(long mark, Result result) {
                if (callback != null && mark == lastRequestTime) {
                    if (needPage) {
                        // After page 2 loads, the next paged load asks for page 3; errors leave
                        // page unchanged.
                        page++;
                    }

                    try {
                        // Any exception here is routed to onError, which reports null, including
                        // one thrown by the caller's own onCircleLoaded. The page has already
                        // advanced by then.
                        List<CirCircleModel> circleModels = (List<CirCircleModel>) result.getData();
                        callback.onCircleLoaded(circleModels);
                    } catch (Exception e) {
                        onError(-1, result.getJson(), e + "");
                    }
                }
            }

            @Override
            public void onError(long mark, int errorId, JSONObject errorData, String errorMsg) {
                if (callback != null && mark == lastRequestTime) {
                    // A failure of the current request is delivered as a null list rather than an
                    // empty one.
                    callback.onCircleLoaded(null);
                }
            }
        };
    }

    public void setPage(int page) {
        this.page = page;
    }

    /**
     * Receives one loaded page, or null on failure.
     */
    public interface OnDataLoadedCallback<T> {
        public void onCircleLoaded(List<T> result);
    }
}
