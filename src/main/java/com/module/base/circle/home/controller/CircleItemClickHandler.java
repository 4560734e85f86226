/*
 * Static helpers that turn list clicks into actions: opening details, toggling circle membership,
 * liking, sharing, playing video, previewing images and changing post state. Most of them branch
 * on whether item.data is a CirCircleModel or a CirPostModel and ignore any other type. Joining
 * and liking first send a user who is not logged in to the login route. Liking updates the model
 * and broadcasts the change before its request goes out. Membership changes the model only after
 * the server succeeds, and leaving first asks for confirmation.
 */
package com.module.base.circle.home.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.utils.NetworkUtil;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.arouter.ServiceDispatcher;
import com.module.base.R;
import com.module.base.application.BaseMainApplication;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.circle.model.CirImg;
import com.module.base.circle.model.CirPostModel;
import com.module.base.circle.model.CirVideo;
import com.module.base.circle.model.CircleListItemModel;
import com.module.base.circle.setting.dialog.ConfirmDialog;
import com.module.base.circle.util.CircleShareUtil;
import com.module.base.circle.util.CircleUserUtil;
import com.module.base.circle.util.CircleUtil;
import com.module.base.router.CircleRouter;
import com.module.base.util.CircleCoreUtil;

import java.util.List;

import org.json.JSONObject;

public class CircleItemClickHandler {

    /**
     * Lets a caller of toggleCircleJoin react to the result: onStatusChanged after success with
     * the new state, onJoinFailed on any error.
     */
    public interface OnCircleStatusChangedCallback {
        void onStatusChanged(CirCircleModel circle, boolean isJoined);
        void onJoinFailed(CirCircleModel circle);
    }

    /**
     * 打开圈子/贴子详情
     * @param v 点击的View
     * @param item 对应的model
     */
    public static void openItemDetail(View v, CircleListItemModel item) {
        // Circles open with their role id and posts open by circle id and post id; any other data
        // type does nothing.
        if (item.data instanceof CirCircleModel) {
            CirCircleModel circle = (CirCircleModel)item.data;
            CircleRouter.openCircleDetailsWithRole(v.getContext(), circle.getCircleId(), circle.getRoleId());
        } else if (item.data instanceof CirPostModel) {
            CirPostModel post = (CirPostModel)item.data;
            CircleRouter.openPostDetails(v.getContext(), post.getCircleId(), post.getPostId());
        }
    }

    /**
     * 打开贴子详情
     * @param v 点击的View
     * @param post 对应的model
     */
    public static void openPostDetail(View v, CirPostModel post) {
        CircleRouter.openPostDetails(v.getContext(), post.getCircleId(), post.getPostId());
    }

    /**
     * 圈子 加入/退出 按钮点击，退出圈子需要确认
     * @param circle CirCircleModel
     */
    public static void toggleCircleJoin(String fromPage, Context context, CirCircleModel circle, OnCircleStatusChangedCallback callback) {// 加入
        // Without a login the user is routed to the login page, and no request is sent and no
        // state changes.
        if (!CircleUserUtil.isLoggedIn()) {
            ARouter.getInstance()
                    .build("/news/third_login")
                    .navigation(context);
            return;
        }

        // 是否关注
        final boolean toJoin = !circle.isAttention();
        // 圈子加入状态
        final int circleJoinStateArg = toJoin ? 1 : 0;

        // One callback serves both joining and leaving. On success it sets the model, the optional
        // callback, the toast, any cached copy and an event in that order. For example, joining
        // sends and broadcasts state 1 under "CIRCLE_JOINED_CIRCLE", while leaving sends 0 under
        // "CIRCLE_EXIT_CIRCLE".
        IRequestCallback updateCircleStatusReq = new IRequestCallback() {
            @Override
            public void onResult(Result result) {
                // isAttention changes only here, so a failed request leaves the model in its
                // earlier state.
                circle.setIsAttention(toJoin);
                if (callback != null) {
                    callback.onStatusChanged(circle, toJoin);
                }
                CircleUtil.showSuccessToast(context);
                // 同步缓存中的状态
                CirCircleModel cached = CircleUtil.getCachedCircle(circle.getCircleId());
                if (cached != null) {
                    // Keeps any cached copy of the circle in line with the model, so readers of
                    // the cache see the new membership.
                    cached.setIsAttention(toJoin);
                }
                // 通知圈子加入状态改变
                Bundle circleInfo = new Bundle();
                circleInfo.putString("CIRCLE_ID", circle.getCircleId());
                circleInfo.putInt("CIRCLE_JOIN_STATE", circleJoinStateArg);
                String event = toJoin ? "CIRCLE_JOINED_CIRCLE" : "CIRCLE_EXIT_CIRCLE";
                EventEye.notifyObservers(event, null, circleInfo);
            }
            @Override
            public void onError(int code, JSONObject resultObj, String errMsg) {
                if (callback != null) {
                    callback.onJoinFailed(circle);
                }
                String errCode = null;
                boolean isMaxCircleError = false;
                // 服务器返回错误
                if (resultObj != null) {
                    errCode = resultObj.optString("code");
                    // When the server sends no body, resultObj is null, the flag stays false, and
                    // the generic failure toast is shown.
                    isMaxCircleError = "321".equals(errCode);
                }
                // 判断是否为最大圈子数量提示错误码
                if (isMaxCircleError) {
                    CircleUtil.showJoinFailedToast(context, errCode);
                } else {
                    CircleUtil.showFailedToast(context);
                }
            }
            @Override
            public Object parseResponse(JSONObject resultObj) {
                return resultObj;
            }
        };
        // Joining sends the request at once. Leaving goes through a dialog, and the exit analytics
        // event is logged whether or not the user confirms.
        if (toJoin) {
            AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "Join_circle_button");
            XZDataAgent.updateCircleStatus(fromPage, circle.getCircleId(), null, String.valueOf(circleJoinStateArg), updateCircleStatusReq);
        }
        // 退出
        else {
            // The request runs only from the dialog's confirm button; cancelling sends nothing and
            // the state stays as it was.
            showLeaveConfirm(context, R.string.circle_not_join_dialog, new Runnable() {
                @Override
                public void run() {
                    requestCircleJoinState(fromPage, circle, circleJoinStateArg, updateCircleStatusReq);
                }
            });
            AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "Out_circle_button");
        }
    }

    private static void requestCircleJoinState(String fromPage, CirCircleModel circle, int joinState, IRequestCallback callback) {
        XZDataAgent.updateCircleStatus(fromPage, circle.getCircleId(), null, String.valueOf(joinState), callback);
    }

    /**
     * 播放视频
     */
    public static void playItemVideo(Activity activity, CircleListItemModel item) {
        // A circle plays the video of its cover and only when a cover exists; a post plays its own
        // video, which may be null.
        if (item.data instanceof CirCircleModel) {
            CirCircleModel circle = (CirCircleModel)item.data;
            if (circle.getCover() != null) {
                playVideo(activity, circle.getCover().video, null);
            }
        } else if (item.data instanceof CirPostModel) {
            CirPostModel post = (CirPostModel)item.data;
            playVideo(activity, post.getVideo(), null);
        }
    }

    public static void playVideo(Activity activity, CirVideo video, Intent intent) {
        // Starts playback from position 0.
        playVideoAtPosition(activity, video, 0L, intent);
    }

    /**
     * Every value starts empty or zero, so a null video, or a video without a URL, opens nothing.
     * The width and height of the preview image fill both size argument pairs of openExoPlayer.
     */
    public static void playVideoAtPosition(Activity activity, CirVideo video, long currentPosition, Intent intent) {
        long fileSize = 0;
        String imgUrl = "";
        int oWidth = 0;
        int oHeight = 0;
        String videoUrl = "";
        if (video != null) {
            videoUrl = video.getUrl();
            fileSize = video.getFileSize();
            if (video.getImage() != null) {
                imgUrl = video.getImage().getUrl();
                oWidth = video.getImage().getWidth();
                oHeight = video.getImage().getHeight();
            }
        }
        if (!TextUtils.isEmpty(videoUrl)) {
            CircleRouter.openExoPlayer(activity, videoUrl, oWidth, oHeight, imgUrl, oWidth, oHeight, currentPosition, intent);
            int netType = NetworkUtil.getNetworkType(activity);
            // 播放在线视频，网络类型不是 0、1 时提示视频大小
            if (fileSize > 0 && videoUrl.startsWith("http") && netType != 0 && netType != 1) {
                CircleUtil.showVideoSizeReminder(activity, fileSize);
            }
        }
    }

    /**
     * 打开图片查看器
     */
    public static void openImagePreview(Activity activity, String circleId, String postId, List<CirImg> images, int current) {
        CircleRouter.openImageGallery(activity, images, current, null);
    }

    /**
     * 圈子/贴子 点赞按钮点击
     */
    public static void toggleItemLike(String fromPage, View v, CircleListItemModel item) {
        if (!CircleUserUtil.isLoggedIn()) {
            ARouter.getInstance()
                    .build("/news/third_login")
                    .navigation(v.getContext());
            return;
        }

        TextView tvLike = null;
        // The count text is rewritten only when the clicked view is a TextView; the selected state
        // is always set.
        if (v instanceof TextView) {
            tvLike = (TextView)v;
        }
        // 圈子的点赞
        if (item.data instanceof CirCircleModel) {
            CirCircleModel circle = (CirCircleModel)item.data;
            // Items with an empty id, or still being created, cannot be liked.
            if (TextUtils.isEmpty(circle.getCircleId()) || CircleCoreUtil.CircleCreate.isCreating(circle)) {
                return;
            }
            // The toggle happens locally before the request. For example, an unliked circle with 5
            // likes becomes liked with 6, the view is selected, the event carries 6, and the
            // request uses corpType 1 with action 2.
            circle.setIsLike(!circle.isLike());
            if (circle.isLike()) {
                circle.setLikeCount(circle.getLikeCount() + 1);
            } else {
                circle.setLikeCount(circle.getLikeCount() - 1);
            }
            v.setSelected(circle.isLike());
            if (tvLike != null) {
                tvLike.setText(String.valueOf(circle.getLikeCount()));
            }
            // 发出事件通知点赞数改变
            Bundle params = new Bundle();
            params.putString("CIRCLE_ID", circle.getCircleId());
            params.putInt("IS_LIKE", circle.getIsLike());
            params.putInt("LIKE_COUNT", circle.getLikeCount());
            // The request has a null callback, so its result never changes the local state or the
            // broadcast count.
            EventEye.notifyObservers("CIRCLE_UPDATE_CIRCLE_INFO", null, params);
            // 发请求
            updateLikeState(fromPage, circle.getCircleId(), 1, circle.isLike());
        }
        // 贴子的点赞
        else if (item.data instanceof CirPostModel) {
            CirPostModel post = (CirPostModel)item.data;
            if (TextUtils.isEmpty(post.getPostId()) || CircleCoreUtil.PostCreate.isCreating(post)) {
                return;
            }
            post.setIsLike(!post.isLike());
            if (post.isLike()) {
                post.setLikeCount(post.getLikeCount() + 1);
            } else {
                post.setLikeCount(post.getLikeCount() - 1);
            }
            v.setSelected(post.isLike());
            if (tvLike != null) {
                tvLike.setText(String.valueOf(post.getLikeCount()));
            }
            // 发出事件通知点赞数改变
            Bundle params = new Bundle();
            params.putString("CIRCLE_ID", post.getCircleId());
            params.putString("POST_ID", post.getPostId());
            params.putInt("IS_LIKE", post.getIsLike());
            params.putInt("LIKE_COUNT", post.getLikeCount());
            // Post events carry both the circle id and the post id so that observers can find the
            // post.
            EventEye.notifyObservers("CIRCLE_UPDATE_POST_INFO", null, params);
            // 发请求
            updateLikeState(fromPage, post.getPostId(), 2, post.isLike());
        }
    }

    /**
     * 分享按钮点击
     */
    public static void shareItem(Activity activity, CircleListItemModel item, String reportKey, String shareName) {
        // Returns quietly for a null item or an activity that is null or finishing, so no share UI
        // is attached to a dying window.
        if (item == null || activity == null || activity.isFinishing()) {
            return;
        }
        // 圈子的分享
        if (item.data instanceof CirCircleModel) {
            CirCircleModel circle = (CirCircleModel)item.data;
            // Circles and posts that are still being created, or that have no id, cannot be
            // shared.
            if (TextUtils.isEmpty(circle.getCircleId()) || CircleCoreUtil.CircleCreate.isCreating(circle)) {
                return;
            }
            CircleShareUtil.shareCircle(activity, circle, reportKey, shareName);
        }
        // 贴子的分享
        else if (item.data instanceof CirPostModel) {
            CirPostModel post = (CirPostModel)item.data;
            if (TextUtils.isEmpty(post.getPostId()) || CircleCoreUtil.PostCreate.isCreating(post)) {
                return;
            }
            CircleShareUtil.sharePost(activity, post, reportKey, shareName);
        }
    }

    /**
     * 删除帖子 置顶 精华
     */
    public static void setPostState(CirPostModel post, int operate, String fromPage) {
        // A null post is ignored. The arguments are passed positionally in the order circle id,
        // post id, operation, fromPage, callback. The callers use 1 and 2 for top, 3 and 4 for
        // fine, and 5 for delete.
        if (post == null) {
            return;
        }
        ServiceDispatcher.dispatch("/circle/XZCircleDataAgent", "setPostState", new Object[]{post.getCircleId(), post.getPostId(), operate, fromPage, new IRequestCallback() {
            @Override
            public void onResult(Result result) {
            }
            @Override
            public void onError(int code, JSONObject resultObj, String errMsg) {
            }
            @Override
            public Object parseResponse(JSONObject resultObj) {
                return resultObj;
            }
        }});
    }

    /**
     * 更新圈子和贴子点赞状态
     */
    public static void updateLikeState(String fromPage, String corpId, int corpType, boolean isLike) {
        // A like maps to action 2 and an unlike to 3; callers pass corpType 1 for circles and 2
        // for posts.
        XZDataAgent.reportCorp(fromPage, corpId, corpType, isLike ? 2 : 3, (OnDataLoadCallBack) null);
    }

    /**
     * 离开圈子确认
     * @param confirmRunnable 确认后要执行的 Runnable
     */
    private static void showLeaveConfirm(Context context, @StringRes int titleRes, final Runnable confirmRunnable) {
        // Both buttons log analytics and dismiss. Confirm runs the runnable before dismissing, so
        // the leave request is sent while the dialog is still showing.
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setTitleRes(titleRes);
        dialog.setClickListener(new ConfirmDialog.IConfirmDialogClickListener() {
            @Override
            public void onConfirm(ConfirmDialog d) {
                AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "Out_circle_dialog_confirm");
                if (confirmRunnable != null) {
                    confirmRunnable.run();
                }
                d.dismiss();
            }
            @Override
            public void onCancel(ConfirmDialog d) {
                AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "Out_circle_dialog_cancel");
                d.dismiss();
            }
        });
        dialog.show();
    }
}
