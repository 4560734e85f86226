/*
 * Builds a child-comment query result from a JSON response. It reads the total from "totalCnt",
 * the parent comment and the content from their nested objects, and the comment list through
 * NewsDetailCommentTools; a null response gives null rather than an empty model.
 */
package com.module.circle.post.bean;

import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.module.base.models.NewsDetailComment;
import com.module.base.models.NewsDetailCommentTools;

import java.util.List;

import org.json.JSONObject;

public class QueryChildCommentModel {

    private int totalCount;
    private FlowNewsinfo content;
    private NewsDetailComment parentComment;
    private List<NewsDetailComment> comments;

    public static QueryChildCommentModel fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        QueryChildCommentModel model = new QueryChildCommentModel();

        model.totalCount = json.optInt("totalCnt");
        model.parentComment = NewsDetailCommentTools.parseComment(json.optJSONObject("parentComment"));
        // The list is parsed from the top-level object, not from a nested key.
        model.comments = NewsDetailCommentTools.parseCommentList(json);
        model.content = NewsDetailCommentTools.parseFlowNewsinfo(json.optJSONObject("content"));

        return model;
    }

    public List<NewsDetailComment> getComments() {
        return comments;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
