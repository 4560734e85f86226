/*
 * Reports analytics for a news item played as an animation. reset() sends a read-start event
 * tagged page_mode 1, and each progress callback with positive progress and duration sends the
 * play percentage followed by a read-end event. A disabled flag, which only the two-argument
 * constructor can set, suppresses both.
 */
package com.module.news.list.adapter.report;

import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.log.LogFactory;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.exoplayer.view.PlayReportMng;

import java.util.HashMap;

public class GifReport  implements PlayReportMng<FlowNewsinfo> {
    private FlowNewsinfo newsInfo;
    private long  elapsedTime = 0 ;
    private boolean  reportDisabled = false ;

    public GifReport(FlowNewsinfo newsInfo) {
           super();
        this.newsInfo = newsInfo;
        reportDisabled = false ;
    }

    public GifReport(FlowNewsinfo newsInfo , boolean disabled) {
        super();
        this.newsInfo = newsInfo;
        reportDisabled = disabled ;
    }

    @Override
    public void reset() {
        if(this.newsInfo != null && !reportDisabled) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("page_mode", String.valueOf(1));
            AnalysisProxy.onReadStart(this.newsInfo, 0, map);
        }
    }

    @Override
    public void reportProgress(int progress, int duration) {
        reportProgress2(progress,duration);
    }

    private void reportProgress2(int progress ,int duration) {
        if(progress > 0 && duration > 0&& !reportDisabled) {
            // The percentage is an integer and is truncated: progress 2999 of duration 12000 gives
            // 299900 / 12000 = 24.
            AnalysisProxy.onVideoPlayRate(this.newsInfo, progress * 100 / duration);
            // Each qualifying progress update also sends a read-end event, so one item can produce
            // several of them.
            AnalysisProxy.onReadEnd(this.newsInfo, null, null);
            LogFactory.createLog().i("*********duration: " + duration + " ***********************progress: " + progress
                    + ", (progress * 100 / duration): " + progress * 100 / duration);
        }
    }
}
