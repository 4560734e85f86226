/*
 * Pairs a circle push with its report, storing both references exactly as passed.
 */
package com.module.base.push.gcm.model;

public class PushCircleData {
    public PushCircle circle;
    public PushReport report;


    public PushCircleData(PushCircle circle, PushReport report) {
        this.circle = circle;
        this.report = report;
    }
}
