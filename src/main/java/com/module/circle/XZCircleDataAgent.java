/*
 * Builds request parameter maps for the circle feature (circles, posts, comments, members,
 * messages) and sends each one through XZDataAgent. Each call uses either a callback from the
 * caller or an inline IRequestCallback that parses the JSON into models. Plain request methods
 * start from the common parameters in CommonParams, add their own fields with putParam, and post
 * to a URL taken from the shared HttpUrlConstants instance. The load wrappers reuse those
 * requests, parse the reply in parseResponse, and store any non-empty upack value back into
 * CommonParams. They then forward the result or error to an ICircleResponseCallback or
 * OnDataLoadCallBack, and skip delivery when that callback is null. The class is also an ARouter
 * provider, and its call method dispatches a few operations by name.
 */
package com.module.circle;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alnedex.core.utils.ListUtils;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.CommonParams;
import com.alnedex.datasdk.model.entity.common.HttpUrlConstants;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.arouter.BaseProvider;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.circle.model.CirPostListModel;
import com.module.base.circle.model.CirPostModel;
import com.module.base.circle.model.CircleMemberModel;
import com.module.base.circle.model.CircleMemberModelInfo;
import com.module.base.circle.model.ICircleResponseCallback;
import com.module.circle.home.mapper.CirclePostMapper;
import com.module.circle.home.model.CirPostCircleModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Registers the class with ARouter under this path, so other modules can get it as a BaseProvider
 * and reach some methods through call.
 */
@Route(path = "/circle/XZCircleDataAgent")
public class XZCircleDataAgent implements BaseProvider {

    /**
     * A shared URL table read once when the class loads; every request method takes its endpoint
     * from it.
     */
    private static HttpUrlConstants urls = HttpUrlConstants.getInstance();

    /**
     * Sends chatId with both message-id bounds and a fixed scenario code; all three caller strings
     * go through putParam with the flag set to true.
     */
    public static void getPersonMessage(String chatId, String maxMsgId, String minMsgId, IRequestCallback callback) {
        Map<String, String> params = CommonParams.getInstance().newCommonParams();
        CommonParams.putParam(params, "chatId", chatId, true);
        CommonParams.putParam(params, "maxMsgId", maxMsgId, true);
        CommonParams.putParam(params, "minMsgId", minMsgId, true);
        CommonParams.putParam(params, "scenario", "0x0820ff", true);
        XZDataAgent.postSigned(urls.personMessageUrl, params, callback);
    }

    /**
     * Posts only the common parameters, and the reply is left entirely to callback.
     */
    public static void getRecommendCircles(IRequestCallback callback) {
        Map<String, String> params = CommonParams.getInstance().newCommonParams();

        XZDataAgent.postSigned(urls.recommendCirclesUrl, params, callback);
    }

    public static void getMyCircles(IRequestCallback callback) {
        Map<String, String> params = CommonParams.getInstance().newCommonParams();

        XZDataAgent.postSigned(urls.myCirclesUrl, params, callback);
    }

    /**
     * 保存排序好的圈子
     *
     * @param circleIds 圈子ID
     */
    public static void saveSortedCircles(String circleIds, IRequestCallback callback) {
        Map<String, String> params = CommonParams.getInstance().newCommonParams();
        // Put straight into the map rather than through putParam, so a null circleIds value goes into
        // the map as is.
        params.put("circleIds", circleIds);

        XZDataAgent.postSigned(urls.saveSortedCirclesUrl, params, callback);
    }

    /**
     * 查询推荐帖子列表
     *
     * @param scenario 场景ID
     * @param count    帖子数量
     */
    public static void loadRecommendPosts(final String scenario, final int count, final OnDataLoadCallBack<List<CirPostCircleModel>> back) {
        // Wraps getRecommendPosts so the caller gets a parsed list instead of raw JSON.
        getRecommendPosts(scenario, count, new IRequestCallback() {
            @Override
            public Object parseResponse(JSONObject dataJson) {
                // The post list is read from the data array, and upack is stored only when that
                // list is non-null, so a failed parse leaves the stored upack untouched.
                List<CirPostCircleModel> list = CirPostCircleModel.parseList(dataJson.optJSONArray("data"));
                if (list != null) {
                    String upack = dataJson.optString("upack");
                    if (!TextUtils.isEmpty(upack)) {
                        CommonParams.getInstance().setUpack(upack);
                    }
                }
                return list;
            }

            @Override
            public void onResult(Result result) {
                if (back == null) {
                    return;
                }
                // The unchecked cast assumes result.getData() holds the list returned by
                // parseResponse above; a null list is passed on as is.
                back.onSuccess((List<CirPostCircleModel>) result.getData());
            }

            @Override
            public void onError(int code, JSONObject json, String desc) {
                if (back == null) {
                    return;
                }
                // Errors are forwarded unchanged: code, JSON and description alike.
                back.onError(code, json, desc);
            }
        });
    }

    public static void getRecommendPosts(String scenario, int count, IRequestCallback callback) {
        Map<String, String> params = CommonParams.getInstance().newCommonParams();
        // Numbers become strings by concatenation, so a count of 20 is sent as "20".
        CommonParams.putParam(params, "count", "" + count, true);
        CommonParams.putParam(params, "scenario", scenario, true);

        XZDataAgent.postSigned(urls.recommendPostsUrl, params, callback);
    }

    /**
     * 查询推荐好友列表
     *
     * @param count    人数
     * @param lastTime 请求访问时间
     */
    public static void getRecommendUsers(int count, int lastTime, IRequestCallback callback) {
        Map<String, String> params = CommonParams.getInstance().newCommonParams();
        // Both ints are sent in decimal form; for example, a lastTime of 0 becomes "0".
        CommonParams.putParam(params, "count", "" + count, true);
        CommonParams.putParam(params, "lastTime", "" + lastTime, true);

        XZDataAgent.postSigned(urls.recommendUsersUrl, params, callback);
    }

    /**
     * 根据userId和circleId更新成员圈子权限
     */
    public static void updateMemberRole(String circleId, String userId, int roleId, IRequestCallback callback) {
        // Sends the role as a decimal string together with a fixed scenario code, unlike
        // setPostState, where the scenario comes from the caller.
        Map<String, String> params = CommonParams.getInstance().newCommonParams();
        CommonParams.putParam(params, "circleId", circleId, true);
        CommonParams.putParam(params, "userId", userId, true);
        CommonParams.putParam(params, "roleId", "" + roleId, true);
        CommonParams.putParam(params, "scenario", "0x081834", true);

        XZDataAgent.postSigned(urls.updateMemberRoleUrl, params, callback);
    }

    /**
     * 删除群人员
     *
     * @param groupId 群ID
     * @param userId  用户ID
     */
    public static void removeGroupMember(String groupId, String userId, IRequestCallback callback) {
        Map<String, String> params = CommonParams.getInstance().newCommonParams();
        CommonParams.putParam(params, "groupId", groupId, true);
        CommonParams.putParam(params, "userId", userId, true);

        XZDataAgent.postSigned(urls.removeGroupMemberUrl, params, callback);
    }

    /**
     * 获取圈子动态
     *
     * @param scenario 场景
     * @param circleId 圈子id
     * @param timeline 时间线
     * @param count    请求数量
     * @param currPage 当前页码
     */
    public static void getCirclePostTimeline(String scenario, String circleId, int timeline, int count, int currPage, IRequestCallback callback) {
        // All three integer arguments are sent as decimal strings, and the caller picks the
        // scenario.
        Map<String, String> params = CommonParams.getInstance().newCommonParams();
        CommonParams.putParam(params, "scenario", scenario, true);
        CommonParams.putParam(params, "circleId", circleId, true);
        CommonParams.putParam(params, "timeline", "" + timeline, true);
        CommonParams.putParam(params, "count", "" + count, true);
        CommonParams.putParam(params, "currPage", "" + currPage, true);

        XZDataAgent.postSigned(urls.circlePostTimelineUrl, params, callback);

    }

    /**
     * 贴子评论列表
     *
     * @param circleId  圈子ID
     * @param postId    贴子ID
     * @param type      内容类型
     * @param scenario  场景ID
     * @param page      页码(currPage)
     * @param limit     一页资讯数(sizePerPage)
     */
    public static void getPostComments(final String circleId, final String postId, int type, String scenario, int page, final int limit, IRequestCallback callback) {
        // Builds a fresh HashMap and fills it with the common parameters instead of calling
        // newCommonParams; contentId is passed as an empty string.
        HashMap<String, String> commonParams = new HashMap<>();
        CommonParams.getInstance().fillCommonParams(commonParams);
        CommonParams.putParam(commonParams, "contentId", "", false);
        // circleId and postId go in with the flag false, while the type, paging and scenario
        // fields use true.
        CommonParams.putParam(commonParams, "circleId", circleId, false);
        CommonParams.putParam(commonParams, "postId", postId, false);
        // A type of 1 is sent as "1"; page and limit are sent under the keys currPage and
        // sizePerPage.
        CommonParams.putParam(commonParams, "contentType", String.valueOf(type), true);
        CommonParams.putParam(commonParams, "currPage", page + "", true);
        CommonParams.putParam(commonParams, "sizePerPage", limit + "", true);
        // childCommentSwitch is fixed at "2" for both comment lists and hot comments.
        CommonParams.putParam(commonParams, "childCommentSwitch", "2", true);
        CommonParams.putParam(commonParams, "scenario", scenario, true);

        XZDataAgent.postSigned(urls.postCommentsUrl, commonParams, callback);
    }

    /**
     * 贴子热门评论列表
     *
     * @param circleId 圈子ID
     * @param postId   贴子ID
     * @param type     内容类型
     * @param scenario 场景ID
     */
    public static void getHotComments(final String circleId, final String postId, int type, String scenario, IRequestCallback callback) {
        // Uses the same parameters as getPostComments without the paging pair, and posts to the
        // hot-comments URL.
        HashMap<String, String> commonParams = new HashMap<>();
        CommonParams.getInstance().fillCommonParams(commonParams);
        CommonParams.putParam(commonParams, "contentId", "", false);
        CommonParams.putParam(commonParams, "circleId", circleId, false);
        CommonParams.putParam(commonParams, "postId", postId, false);
        CommonParams.putParam(commonParams, "contentType", String.valueOf(type), true);
        CommonParams.putParam(commonParams, "childCommentSwitch", "2", true);
        CommonParams.putParam(commonParams, "scenario", scenario, true);

        XZDataAgent.postSigned(urls.postHotCommentsUrl, commonParams, callback);
    }

    /**
     * 贴子详情
     *
     * @param scenario 场景ID
     * @param postId   贴子ID
     */
    public static void getPostDetail(String scenario, String postId, IRequestCallback callback) {
        // Only scenario and postId are added to the common parameters; loadPostDetail reuses this
        // request.
        HashMap<String, String> commonParams = new HashMap<>();
        CommonParams.getInstance().fillCommonParams(commonParams);
        CommonParams.putParam(commonParams, "scenario", scenario, true);
        CommonParams.putParam(commonParams, "postId", postId, true);

        XZDataAgent.postSigned(urls.postDetailUrl, commonParams, callback);
    }

    /**
     * 提交评论内容
     *
     * @param scenario      场景
     * @param circleId      圈子id
     * @param postId        贴子id
     * @param contentType   评论的文章类型
     * @param commContent   评论内容
     * @param commParentId  父评论id
     * @param commReplyId   回复评论id
     * @param callback      回调
     */
    public static void commitCircleComment(String scenario, String circleId, String postId, int contentType, String commContent, String commParentId, String commReplyId, IRequestCallback callback) {
        // Order matters for commParentId: it is first put as an empty string with the flag true,
        // and later put from the argument with the flag false.
        HashMap<String, String> commonParams = new HashMap<>();
        CommonParams.getInstance().fillCommonParams(commonParams);
        CommonParams.putParam(commonParams, "contentId", "", true);
        CommonParams.putParam(commonParams, "contentType", String.valueOf(contentType), true);
        CommonParams.putParam(commonParams, "contentId", "", true);
        CommonParams.putParam(commonParams, "commParentId", "", true);
        CommonParams.putParam(commonParams, "circleId", circleId, false);
        CommonParams.putParam(commonParams, "postId", postId, false);
        CommonParams.putParam(commonParams, "scenario", scenario, false);
        // commContent is the only caller string put with the flag true; the ids and scenario use
        // false.
        CommonParams.putParam(commonParams, "commContent", commContent, true);
        CommonParams.putParam(commonParams, "commParentId", commParentId, false);
        CommonParams.putParam(commonParams, "commReplyId", commReplyId, false);

        XZDataAgent.postSigned(urls.commitCommentUrl, commonParams, callback);
    }

    /**
     * 贴子状态
     */
    public static void setPostState(String circleId, String postId, int operate, String scenario, IRequestCallback callback) {
        // operate is sent as a decimal string next to the ids and the caller's scenario; call
        // routes the name "setPostState" here.
        Map<String, String> params = CommonParams.getInstance().newCommonParams();
        CommonParams.putParam(params, "circleId", circleId, true);
        CommonParams.putParam(params, "postId", postId, true);
        CommonParams.putParam(params, "operate", "" + operate, true);
        CommonParams.putParam(params, "scenario", scenario, true);

        XZDataAgent.postSigned(urls.postStateUrl, params, callback);
    }

    /**
     * 获取用户个人信息
     *
     * @param userId 用户id
     */
    public static void getUserInfo(String userId, IRequestCallback callback) {
        Map<String, String> params = CommonParams.getInstance().newCommonParams();
        CommonParams.putParam(params, "userId", userId, true);

        XZDataAgent.postSigned(urls.userInfoUrl, params, callback);
    }

    /**
     * 发布帖子
     */
    public static void publishPost(String circleId, String text, String video, String imgs, String scenario, IRequestCallback.IRequestCallbackAdapter callback) {
        // circleId and scenario are put with the flag true, while text, video and imgs use false;
        // callback must be the adapter type, not any IRequestCallback.
        Map<String, String> params = CommonParams.getInstance().newCommonParams();
        CommonParams.putParam(params, "circleId", circleId, true);
        CommonParams.putParam(params, "text", text, false);
        CommonParams.putParam(params, "video", video, false);
        CommonParams.putParam(params, "imgs", imgs, false);
        CommonParams.putParam(params, "scenario", scenario, true);

        XZDataAgent.postSigned(urls.publishPostUrl, params, callback);
    }

    /**
     * 获取圈子顶部红点
     */
    public static void getCircleTopRedDot(OnDataLoadCallBack<JSONObject> back) {
        Map<String, String> params = CommonParams.getInstance().newCommonParams();

        // back is handed to the SimpleRequestCallback constructor, and parseResponse returns the
        // whole response object, which matches back's JSONObject type.
        XZDataAgent.postSigned(urls.topRedDotUrl, params, new IRequestCallback.SimpleRequestCallback<JSONObject>(back) {
            @Override
            public Object parseResponse(JSONObject json) {
                return json;
            }
        });
    }

    /***
     * 加载帖子详情
     */
    public static void loadPostDetail(String scenario, String postId, final ICircleResponseCallback<CirPostModel> callback) {
        // Wraps getPostDetail and turns the reply into either a CirPostModel or a failure message.
        getPostDetail(scenario, postId, new IRequestCallback() {
            @Override
            public Object parseResponse(JSONObject dataJson) {
                JSONObject post = dataJson.optJSONObject("data");
                // When server_time is absent it falls back to the current time in milliseconds;
                // CirPostModel.parse receives the data object and that time.
                long serverTime = dataJson.optLong("server_time", System.currentTimeMillis());

                // upack is stored whenever it is non-empty, even if the post then fails to parse.
                String upack = dataJson.optString("upack");
                if (!TextUtils.isEmpty(upack)) {
                    CommonParams.getInstance().setUpack(upack);
                }

                return CirPostModel.parse(post, serverTime);
            }

            @Override
            public void onResult(Result result) {
                if (callback != null) {
                    CirPostModel postModel = (CirPostModel) result.getData();
                    // A null model goes to onFailure with the same text used for error code -3, so
                    // the caller sees one message for both cases.
                    if (postModel == null) {
                        callback.onFailure("Parse failed");
                    } else {
                        callback.onSuccess(postModel);
                    }
                }
            }

            @Override
            public void onError(int errorCode, JSONObject errJson, String errDesciption) {
                if (callback != null) {
                    // Code -3 maps to the fixed text "Parse failed"; any other code passes its
                    // description through.
                    if (errorCode == -3) {
                        callback.onFailure("Parse failed");
                    } else {
                        callback.onFailure(errDesciption);
                    }
                }
            }
        });
    }

    /***
     * 通过timeline加载圈子帖子列表
     */
    public static void loadCirclePostTimeline(String scenario, final String circleId, int timeline, int count, int currPage, final ICircleResponseCallback<CirPostListModel> callback) {
        // Wraps getCirclePostTimeline and delivers a CirPostListModel.
        getCirclePostTimeline(scenario, circleId, timeline, count, currPage, new IRequestCallback() {
            @Override
            public Object parseResponse(JSONObject dataJson) {
                CirPostListModel postList = CirPostListModel.parse(dataJson);

                if (postList != null) {
                    if (!TextUtils.isEmpty(postList.getUpack())) {
                        CommonParams.getInstance().setUpack(postList.getUpack());
                    }
                    // Each post in the page gets the requested circleId set on it; for example,
                    // every post in a page loaded for circle "c1" carries "c1".
                    if (postList.getData() != null) {
                        List<CirPostModel> postModels = postList.getData();
                        for (CirPostModel postModel : postModels) {
                            postModel.setCircleId(circleId);
                        }
                    }
                }

                return postList;
            }

            @Override
            public void onResult(Result result) {
                if (callback == null) return;

                // Unlike loadPostDetail, a null list is passed to onSuccess rather than reported
                // as a failure.
                CirPostListModel postList = (CirPostListModel) result.getData();
                callback.onSuccess(postList);
            }

            @Override
            public void onError(int errorCode, JSONObject errJson, String errDesciption) {
                if (callback == null) return;

                // Only the description reaches the caller; the error code and error JSON are
                // dropped.
                callback.onFailure(errDesciption);
            }
        });
    }

    /***
     * 通过ID获取圈子信息
     */
    public static void getCircleById(String circleId, OnDataLoadCallBack<CirCircleModel> back) {
        // Fetches circle info through XZDataAgent.loadCircleInfo and builds a CirCircleModel, or
        // null, for back.
        XZDataAgent.loadCircleInfo(circleId, new IRequestCallback.SimpleRequestCallback<CirCircleModel>(back) {
            @Override
            public Object parseResponse(@NonNull JSONObject json) {
                return parseCircle(json);
            }

            public CirCircleModel parseCircle(@NonNull JSONObject json) {
                CirCircleModel circleModel = null;

                // Returns null when code is not 200, when data is missing, or when data holds no
                // circle object.
                if (json == null || json.optInt("code") != 200) {
                    return circleModel;
                }

                JSONObject dataJson = json.optJSONObject("data");
                if (dataJson == null) {
                    return circleModel;
                }

                JSONObject circle = dataJson.optJSONObject("circle");
                if (circle != null) {
                    // Here server_time falls back to the current time in seconds, not in
                    // milliseconds as in loadPostDetail.
                    circleModel = CirCircleModel.parse(circle, json.optLong("server_time", System.currentTimeMillis() / 1000));

                    // iconList arrives as a JSON-array string inside data; Gson parses it into a
                    // list of strings, and ListUtils.join combines them with ";" as the separator.
                    String iconListStr = dataJson.optString("iconList");
                    List<String> iconList = new Gson().fromJson(iconListStr, new TypeToken<List<String>>() {
                    }.getType());
                    // The null check covers the case where Gson produces no list, and then the
                    // avatar string is not set.
                    if (iconList != null) {
                        circleModel.setAvaterTeam(ListUtils.join(iconList, ";"));
                    }

                    // userSum and shareUrl are read from data, next to the circle object, not from
                    // inside it.
                    circleModel.setUserSum(dataJson.optInt("userSum"));//成员个数
                    circleModel.setShareUrl(dataJson.optString("shareUrl"));//分享Url
                }

                return circleModel;
            }
        });
    }

    /**
     * 获取圈子成员列表
     */
    public static void getCircleUserList(String circleId, int count, int currPage, OnDataLoadCallBack<ArrayList<CircleMemberModel>> back) {
        // Fetches one page of members through loadCircleMembers and passes on only the list.
        XZDataAgent.loadCircleMembers(circleId, count, currPage, new IRequestCallback.SimpleRequestCallback<ArrayList<CircleMemberModel>>(back) {
            @Override
            public Object parseResponse(@NonNull JSONObject json) {
                return parseMembers(json);
            }

            public ArrayList<CircleMemberModel> parseMembers(@NonNull JSONObject json) {
                ArrayList<CircleMemberModel> listData = null;

                if (json == null || json.optInt("code") != 200) {
                    return listData;
                }

                // data is read as a string and parsed by Gson into member models; Gson builds an
                // ArrayList for a List type, which the ArrayList assignment relies on.
                String dataJson = json.optString("data");

                listData = new Gson().fromJson(dataJson, new TypeToken<List<CircleMemberModel>>() {
                }.getType());
                return listData;
            }
        });
    }

    /**
     * 获取圈子成员列表，以及用户权限，圈子用户总数
     */
    public static void getCircleMemberInfo(String circleId, int count, int currPage, OnDataLoadCallBack<CircleMemberModelInfo> back) {
        // Makes the same request as getCircleUserList, but also reports the caller's role and the
        // total user count.
        XZDataAgent.loadCircleMembers(circleId, count, currPage, new IRequestCallback.SimpleRequestCallback<CircleMemberModelInfo>(back) {
            @Override
            public Object parseResponse(@NonNull JSONObject json) {
                return parseMemberInfo(json);
            }

            public CircleMemberModelInfo parseMemberInfo(@NonNull JSONObject json) {
                CircleMemberModelInfo listData = null;

                if (json == null || json.optInt("code") != 200) {
                    return listData;
                }

                String dataJson = json.optString("data");

                listData = new CircleMemberModelInfo();
                listData.setCircleMemberModels(new Gson().fromJson(dataJson, new TypeToken<List<CircleMemberModel>>() {
                }.getType()));
                // roleId and userCount are read from the top level of the reply, not from data;
                // optInt gives 0 when either one is missing.
                listData.setRoleId(json.optInt("roleId"));
                listData.setUserCount(json.optInt("userCount"));
                return listData;
            }

        });
    }

    /**
     * 获取动态列表
     */
    public static void loadFeedPosts(int type, int page, String scenario, List<String> tags, String timeline, ICircleResponseCallback<CirPostListModel> callback) {
        // The page size is fixed at 10; page, scenario, tags and timeline go to
        // XZDataAgent.loadCircleTimeline as given.
        XZDataAgent.loadCircleTimeline(10, page, scenario, tags, timeline, new IRequestCallback() {
            @Override
            public Object parseResponse(JSONObject json) {
                return parseFeed(json);
            }

            public CirPostListModel parseFeed(JSONObject json) {
                // CirclePostMapper converts the reply, and upack is stored only when the result is
                // non-null and carries a non-empty upack.
                CirPostListModel<CirPostCircleModel> pList = CirclePostMapper.toPostList(json);

                if (pList != null && !TextUtils.isEmpty(pList.getUpack())) {
                    CommonParams.getInstance().setUpack(pList.getUpack());
                }

                return pList;
            }

            @Override
            public void onResult(Result result) {
                if (callback == null) return;

                CirPostListModel pList = (CirPostListModel) result.getData();
                // As in loadCirclePostTimeline, a null list still goes to onSuccess.
                callback.onSuccess(pList);
            }

            @Override
            public void onError(int errorCode, JSONObject errJson, String errDesciption) {
                if (callback == null) return;

                callback.onFailure(errDesciption);
            }
        });
    }


    /**
     * There is nothing to set up here, because the request methods are static and use no Context.
     */
    @Override
    public void init(Context context) {

    }

    /**
     * Dispatches by name to five static methods, taking arguments by position and casting each
     * one; method must not be null. A wrong type throws ClassCastException, a short array throws
     * ArrayIndexOutOfBoundsException, and an unknown name does nothing. The return value is null
     * in every case, so results arrive only through the callbacks in args.
     */
    @Override
    public Object call(String method, Object... args) {
        if (method.equals("setPostState")) {
            // Integer arguments must be boxed Integer objects, which are unboxed with intValue; a
            // null there throws NullPointerException.
            setPostState((String) args[0], (String) args[1], ((Integer) args[2]).intValue(), (String) args[3], (IRequestCallback) args[4]);
        } else if (method.equals("getCircleById")) {
            getCircleById((String) args[0],
                    (OnDataLoadCallBack<CirCircleModel>) args[1]);
        } else if (method.equals("commitCircleComment")) {
            //{scenario,circleId,postId,contentType,commContent,commParentId,commReplyId,requestCallback}
            commitCircleComment((String) args[0], (String) args[1], (String) args[2],
                    ((Integer) args[3]).intValue(), (String) args[4], (String) args[5], (String) args[6], (IRequestCallback) args[7]);
        }
        else if (method.equals("getPersonMessage")) {
            // Expects exactly chatId, maxMsgId, minMsgId and the callback, in that order.
            getPersonMessage((String) args[0], (String) args[1],  (String) args[2], (IRequestCallback) args[3]);
        } else if (method.equals("getCircleUserList")) {
            getCircleUserList((String) args[0], ((Integer) args[1]).intValue(), ((Integer) args[2]).intValue(),
                    (OnDataLoadCallBack<ArrayList<CircleMemberModel>>) args[3]);
        }
        return null;
    }
}
