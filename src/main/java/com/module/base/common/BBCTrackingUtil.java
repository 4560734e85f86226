/*
 * Builds a tracking request URL from a fixed endpoint and a set of parameters. The parameters are
 * fixed values plus the app alias, the given page URL and the current time. buildTrackingUrl gets
 * the map from buildTrackingParams, URL-encodes each key and value into the query, and logs the
 * result.
 */
package com.module.base.common;

import com.alnedex.core.log.LogFactory;
import com.alnedex.datasdk.model.entity.common.CommonParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BBCTrackingUtil {

    /**
     * ns__t holds the current time in milliseconds as text, so every call yields a different map.
     * HashMap keeps no insertion order.
     */
    public static Map buildTrackingParams(String url) {
        Map getParam = new HashMap();
        getParam.put("ns_site", "bbc");
        getParam.put("c1", "2");
        getParam.put("c2", "YOUR_COMSCORE_CLIENT_ID");
        getParam.put("b_code_ver", "non-js");
        getParam.put("b_site_channel", "partners");
        getParam.put("b_vs_un", "ws");
        getParam.put("ns_c","UTF-8");
        getParam.put("ns_alias", CommonParams.getInstance().getAlias());
        getParam.put("name",url);
        getParam.put("ns__t", System.currentTimeMillis()+"");
        getParam.put("c7","https://xz.news-partner.example/");
        LogFactory.createLog().i("reportBBCTrackingCode ns_alias : " + getParam.get("ns_alias"));
        LogFactory.createLog().i("reportBBCTrackingCode name : " + getParam.get("name"));
        LogFactory.createLog().i("reportBBCTrackingCode ns__t : " + getParam.get("ns__t"));
        LogFactory.createLog().i("reportBBCTrackingCode c7 : " + getParam.get("c7"));
        return getParam;
    }

    public static String buildTrackingUrl(String url) {
        String bccUrl = "https://ssc.api.bbc.com/?";
        StringBuilder sb = new StringBuilder(bccUrl);
        Map getParam = buildTrackingParams(url);
        try {
            Iterator it = getParam.entrySet().iterator();
            // Pairs follow HashMap iteration order. Each pair gets a trailing '&', so the URL ends
            // with '&', for example "...?c1=2&...&".
            while ( it.hasNext()) {
                Map.Entry item = ( Map.Entry) it.next();
                // Form encoding turns spaces into '+' and escapes ':', '/', '?' and '&', so the
                // page URL in name cannot split the query.
                sb.append( URLEncoder.encode(( String) item.getKey(), "UTF-8"));
                sb.append( '=');
                sb.append( URLEncoder.encode(( String) item.getValue(), "UTF-8"));
                sb.append( '&');
            }
        } catch ( UnsupportedEncodingException uee) {
            LogFactory.createLog().e("UnsupportedEncodingException uee: " + uee.toString());
            throw new RuntimeException( "Encoding not supported: UTF-8", uee);
        }
        LogFactory.createLog().i("Robin BBC URL : " + sb.toString());
        return sb.toString();
    }



}
