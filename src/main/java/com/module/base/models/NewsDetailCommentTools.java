/*
 * Turns server JSON into NewsDetailComment objects. parseCommentList walks the commentList array
 * and hands each element to parseComment, which fills the comment fields and recurses into
 * subCommentList. parseFlowComment builds a recommendation-flow entry instead: the content object
 * goes through parseFlowNewsinfo, the comment and its optional replyComment become the comment and
 * its childComment, and the report object supplies cpack and upack. All JSON key names come from
 * the public static fields of this class.
 */
package com.module.base.models;

import android.text.TextUtils;

import com.alnedex.core.log.LogFactory;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailCommentTools
{

    /**
     * These keys are public static and not final, so an assignment anywhere changes the key every
     * later parse reads.
     */
    public static String  reportKey                 = "report";
    public static String  cpackKey                  = "cpack";
    public static String  upackKey                  = "upack";

    public static String  commContentKey            = "commContent";
    public static String  commDislikeKey            = "commDislike";
    public static String  commIdKey                 = "commId";
    public static String  commLikeKey               = "commLike";
    public static String  commStatusKey             = "commStatus";
    public static String  commInsertTimeKey         = "commInsertTime";
    public static String  commUpdTimeKey            = "commUpdTime";
    public static String  contentIdKey              = "contentId";
    public static String  contentTypeKey            = "contentType";
    public static String  userIdKey                 = "userId";
    public static String  userNameKey               = "userName";
    public static String  userSimpleNameKey         = "userSimpleName";
    public static String  userAddressKey            = "userAddress";
    public static String  userPhotoKey              = "userPhoto";
    public static String  subCommentListKey         = "subCommentList";
    public static String  commentListKey            = "commentList";
    public static String  isUserPointLikeCommentKey = "isUserPointLikeComment";
    public static String  totalCntKey               = "totalCnt";

    // news info
    public static String   displayKey = "display";
    public static String   linkKey    = "link";
    public static String   linkTypeKey    = "link_type";
    public static String   titleKey   = "title";

    public static String   childCommentCountKey     = "childCommentCount";
    public static String   uidKey                   = "uid";

    public static String   contentKey               = "content";
    public static String   replyCommentKey          = "replyComment";


    /**
     * Returns an empty list when commentList is missing or empty. If an element is not a JSON
     * object, getJSONObject throws, the loop stops, and the comments parsed so far are returned. A
     * null jsonObject throws NullPointerException, which this catch does not handle.
     */
    public static ArrayList<NewsDetailComment> parseCommentList(JSONObject jsonObject)
    {
        ArrayList<NewsDetailComment> results = null;
        try
        {
            results = new ArrayList<NewsDetailComment>();

            JSONArray commentArray = jsonObject.optJSONArray(commentListKey);
            if (commentArray != null && commentArray.length() > 0)
            {
                int size = commentArray.length();
                for (int i = 0; i < size; i++)
                {
                    NewsDetailComment comment = parseComment(commentArray.getJSONObject(i));
                    if (comment != null)
                    {
                        // 详情页评论条目类型
                        comment.item_type = 6;
                        results.add(comment);
                    }
                }

            }

        } catch (JSONException e)
        {
            LogFactory.createLog().e("ParseNewsDetailInfo : " + e.toString());
        }

        return results;
    }


    /**
     * 解析单条评论及其子评论
     */
    public static NewsDetailComment parseComment(JSONObject object)
    {
        // The comment is created before any call that can throw, so on a JSONException the method
        // returns a partly filled object rather than null.
        NewsDetailComment comment = null;
        try
        {
            comment = new NewsDetailComment();

            // The opt getters return defaults for missing keys: an empty string, 0 or false. uid
            // and parentCommentId are not read here and stay null.
            comment.commContent = object.optString(commContentKey);
            comment.commDislike = object.optInt(commDislikeKey);
            comment.commId = object.optString(commIdKey);
            comment.commLike = object.optInt(commLikeKey);
            comment.commStatus = object.optInt(commStatusKey);
            comment.commInsertTime = object.optLong(commInsertTimeKey);
            comment.commUpdTime = object.optLong(commUpdTimeKey);
            comment.contentId = object.optString(contentIdKey);
            comment.contentType = object.optString(contentTypeKey);
            comment.userId = object.optString(userIdKey);
            comment.userName = object.optString(userNameKey);
            comment.userSimpleName = object.optString(userSimpleNameKey);
            comment.userAddress = object.optString(userAddressKey);
            comment.userPhoto = object.optString(userPhotoKey);
            comment.isUserPointLikeComment = object.optBoolean(isUserPointLikeCommentKey);

            if (object.has(childCommentCountKey))
            {
                comment.childCommentCount = object.optInt(childCommentCountKey);
            }

            if (object.has(subCommentListKey)){
                // getJSONArray throws when the value is not an array; the catch then returns the
                // comment with subCommentList still null.
                JSONArray subCommentArray = object.getJSONArray(subCommentListKey);
                if (subCommentArray != null && subCommentArray.length() > 0)
                {
                    int size = subCommentArray.length();

                    // The list is created only for a non-empty array, so an empty array leaves
                    // subCommentList null. If a later element fails, the replies already added are
                    // kept.
                    comment.subCommentList = new ArrayList<NewsDetailComment>();
                    for (int i = 0; i < size; i++)
                    {
                        NewsDetailComment subcomment = parseComment(subCommentArray.getJSONObject(i));
                        if (subcomment != null)
                        {
                            comment.subCommentList.add(subcomment);
                        }
                    }
                }
            }

        } catch (JSONException e)
        {
            LogFactory.createLog().e("ParseNewsDetailInfo : " + e.toString());
        }

        return comment;
    }


    // 解析  推荐流数据
    public static NewsDetailComment parseFlowComment(JSONObject obj)
    {
        if (obj == null)
            return null;
        NewsDetailComment comment = new NewsDetailComment();

        comment.flowNewsinfo = parseFlowNewsinfo(obj.optJSONObject(contentKey));

        // Without a comment object the entry keeps only flowNewsinfo and the report values, so
        // isComplete returns false for it.
        JSONObject commentJson = obj.optJSONObject("comment");

        if (commentJson != null) {
            comment.commId = commentJson.optString(commIdKey);
            comment.commContent = commentJson.optString(commContentKey);
            comment.userName = commentJson.optString(userNameKey);
            comment.userPhoto = commentJson.optString(userPhotoKey);
            comment.uid = commentJson.optString(uidKey);
            comment.userId = commentJson.optString(userIdKey);
            comment.commInsertTime = commentJson.optLong(commInsertTimeKey);

            // reply comment
            JSONObject replyCommentJson = commentJson.optJSONObject(replyCommentKey);

            // Without a replyComment object childComment stays null, which also makes isComplete
            // false.
            if (replyCommentJson != null) {

                NewsDetailComment childComment = new NewsDetailComment();

                childComment.commId = replyCommentJson.optString(commIdKey);
                childComment.commContent = replyCommentJson.optString(commContentKey);
                childComment.userName = replyCommentJson.optString(userNameKey);
                childComment.userPhoto = replyCommentJson.optString(userPhotoKey);
                childComment.uid = replyCommentJson.optString(uidKey);
                childComment.userId = replyCommentJson.optString(userIdKey);
                childComment.commInsertTime = replyCommentJson.optLong(commInsertTimeKey);

                comment.childComment = childComment;
            }
        }

        // optString gives an empty string for a missing key, so cpack and upack end up non-null on
        // both branches.
        JSONObject reportJson = obj.optJSONObject(reportKey);
        if (reportJson != null) {
            comment.cpack =  reportJson.optString(cpackKey);
            comment.upack = reportJson.optString(upackKey);

        }else{
            comment.cpack =  "";
            comment.upack = "";
        }

        return comment;
    }



    // 解析  最外层
    public static FlowNewsinfo parseFlowNewsinfo(JSONObject object)
    {
        FlowNewsinfo    result = new FlowNewsinfo();
        try
        {
            result.content_id = object.getString(contentIdKey);

            result.displayStr = object.getString(displayKey);
            result.link = object.getString(linkKey);
            result.linkType = object.getString(linkTypeKey);
            // link_type is converted only for a non-empty linkType. If
            // FlowNewsinfo.Parser.parseHexInt throws, the broad catch leaves title unset as well.
            if (! TextUtils.isEmpty(result.linkType))
              result.link_type = FlowNewsinfo.Parser.parseHexInt(result.linkType);
            result.title = object.getString(titleKey);

        } catch (Exception e)
        {
            LogFactory.createLog().w("评论 push 解析失败： "+e);
        }
        return result;
    }

}
