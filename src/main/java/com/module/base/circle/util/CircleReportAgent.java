/*
 * Sends share, visit and read-progress reports for circles and posts through XZReportAgent.
 * reportShare and reportVisit accept list-item wrappers or bare models, unwrap the wrapper and
 * dispatch to the circle or post variant. The read reports come in pairs: a start call with a
 * content type, then an end call that adds the cpack value.
 */
package com.module.base.circle.util;

import androidx.annotation.NonNull;

import com.alnedex.datasdk.module.report.XZReportAgent;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.circle.model.CirPostModel;
import com.module.base.circle.model.CircleListItemModel;
import com.module.base.circle.post.bean.CirclePostDetailListItemModel;

public class CircleReportAgent {

    /**
     * 圈子和帖子分享上报
     */
    public static void reportShare(String requestId, Object data) {
        // Unwrapping comes first so the type checks below see the inner model; a wrapper holding
        // neither model type, or any other object including null, sends nothing.
        if (data instanceof CircleListItemModel) {
            data = ((CircleListItemModel) data).data;
        } else if (data instanceof CirclePostDetailListItemModel) {
            data = ((CirclePostDetailListItemModel) data).post;
        }
        if (data instanceof CirCircleModel) {
            reportCircleShare((CirCircleModel) data, requestId);
        } else if (data instanceof CirPostModel) {
            reportPostShare((CirPostModel) data, requestId);
        }
    }

    /**
     * 圈子分享上报
     */
    public static void reportCircleShare(@NonNull CirCircleModel data, String requestId) {
        String id = data.getCircleId();
        String cpk = data.getCpack();
        long serverTime = data.getServerTime();
        // Shares pass the model's server time in the fourth argument, while visits pass the fixed
        // value 2 there.
        XZReportAgent.reportListShow(requestId, id, cpk, serverTime, null, null,null);
    }

    /**
     * 帖子分享上报
     */
    public static void reportPostShare(@NonNull CirPostModel data, String requestId) {
        String postId = data.getPostId();
        String cpk = data.getCpack();
        long serverTime = data.getServerTime();
        XZReportAgent.reportListShow(requestId, postId, cpk, serverTime, null, null,null);
    }

    /**
     * 圈子和帖子访问上报
     */
    public static void reportVisit(String requestId, Object data) {
        // Same unwrap-then-dispatch order as reportShare, so it accepts the same inputs.
        if (data instanceof CircleListItemModel) {
            data = ((CircleListItemModel) data).data;
        } else if (data instanceof CirclePostDetailListItemModel) {
            data = ((CirclePostDetailListItemModel) data).post;
        }
        if (data instanceof CirCircleModel) {
            reportCircleVisit((CirCircleModel) data,requestId);
        } else if (data instanceof CirPostModel) {
            reportPostVisit((CirPostModel) data, requestId);
        }
    }

    /**
     * 圈子访问上报
     */
    public static void reportCircleVisit(@NonNull CirCircleModel data, String requestId) {
        String id = data.getCircleId();
        String cpk = data.getCpack();
        // Visits use the same call as shares, but with the fixed value 2 where shares pass the
        // server time.
        XZReportAgent.reportListShow(requestId, id, cpk, 2, null, null,null);
    }

    /**
     * 帖子访问上报
     */
    public static void reportPostVisit(@NonNull CirPostModel data, String requestId) {
        String postId = data.getPostId();
        String cpk = data.getCpack();
        XZReportAgent.reportListShow(requestId, postId, cpk, 2, null, null,null);
    }

    /**
     * 帖子发送开始阅读上报
     */
    public static void reportPostStatus(@NonNull CirPostModel data, String requestId,int contentType) {
        String postId = data.getPostId();
        // The start report carries only the post id and the caller's content type; the cpack value
        // is sent only by the matching end report.
        XZReportAgent.startContentRead(requestId, postId,contentType,null);
    }

    /**
     * 帖子发送结束阅读上报
     */
    public static void reportPostDetail(@NonNull CirPostModel data, String requestId) {
        String postId = data.getPostId();
        String cpk = data.getCpack();
        // Ends the read started by reportPostStatus and adds the post's cpack value.
        XZReportAgent.endContentRead(requestId, postId,cpk,null,null);
    }




    /**
     * 圈子发送开始阅读上报
     */
    public static void reportCircleStatus(@NonNull CirCircleModel data, String requestId,int contentType) {
        // Same as reportPostStatus, but the circle id fills the content-id slot.
        String postId = data.getCircleId();
        XZReportAgent.startContentRead(requestId, postId,contentType,null);
    }

    /**
     * 圈子发送结束阅读上报
     */
    public static void reportCircleDetail(@NonNull CirCircleModel data, String requestId) {
        String postId = data.getCircleId();
        String cpk = data.getCpack();
        // Ends the read started by reportCircleStatus, with the circle's cpack value.
        XZReportAgent.endContentRead(requestId, postId,cpk,null,null);
    }





}
