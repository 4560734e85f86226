/*
 * Pairs a post push with its report, storing both references exactly as passed.
 */
package com.module.base.push.gcm.model;

public class PushCirclePostData {
    public PushPost post;
    public PushReport report;


    public PushCirclePostData(PushPost post, PushReport report) {
        this.post = post;
        this.report = report;
    }
}
