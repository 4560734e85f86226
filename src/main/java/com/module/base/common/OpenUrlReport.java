/*
 * Sends an analytics event whenever an article's original URL was fetched, carrying the content
 * id, the source, the URL and the link type.
 */
package com.module.base.common;

import android.content.Context;

import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;

import org.json.JSONObject;

/**
 * 原文请求结果上报
 */
public class OpenUrlReport {
    public static void reportOriginalUrl(Context context, FlowNewsinfo newsinfo, String originalUrl) {
        // A null article sends no event.
        if(null != newsinfo) {
            JSONObject param = new JSONObject();
            try {
                param.put("content_id", newsinfo.content_id);
                // link_type is sent as a hex string instead of a plain number.
                param.put("link_type", StringUtils.intToHexString(newsinfo.link_type,8));
                param.put("source", newsinfo.source);
                param.put("original_url", originalUrl);
            } catch (Exception e) {
                // A failed put is only logged; the event is still sent with whatever fields were
                // added.
                LogFactory.createLog().e(e);
            }
            AnalysisProxy.onEvent(context, "original_url_request_success", param);
        }
    }
}
