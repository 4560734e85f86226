/*
 * Declares a circle-module subclass of CircleReportAgent that adds nothing to it.
 */
package com.module.circle.home.report;

import com.module.base.circle.util.CircleReportAgent;

public class CirclePlusReportAgent extends CircleReportAgent {
}
