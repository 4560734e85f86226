/*
 * Issues the two network requests, loading a page of replies under one comment and posting a new
 * reply, and hands each one a callback from the base class so the results reach the Listener.
 */
package com.module.circle.reply.controller;

import com.alnedex.datasdk.XZDataAgent;
import com.module.circle.XZCircleDataAgent;

public class ReplySource extends BaseReplySource{
    private String scenario;
    private String scenarioName;

    public ReplySource(String scenario, String scenarioName, Listener listener) {
        super(listener);
        this.scenario = scenario;
        this.scenarioName = scenarioName;
    }

    public void loadReplies(String commId) {
        // Each successful non-empty load advances currentPage, so repeated calls walk forward page
        // by page.
        XZDataAgent.loadCommentPage(scenarioName, commId, currentPage, pageSize, createChildCommentCallback());
    }

    public void submitReply(String circleId, String postId, int contentType, String content, String commentId, String replyTo) {
        XZCircleDataAgent.commitCircleComment(scenario, circleId, postId, contentType, content, commentId, replyTo, createReplyCallback(content));
    }
}
