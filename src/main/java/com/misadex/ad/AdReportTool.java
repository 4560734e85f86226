/*
 * Builds Base64-encoded JSON report strings and fills in missing ad IDs with a timestamped value.
 */
package com.misadex.ad;

import android.text.TextUtils;
import android.util.Base64;

import com.alnedex.core.log.LogFactory;

public class AdReportTool {

    /**
     * Uses scene "11" and position "0x00000800" with the given strategy.
     */
    public static String buildDefaultReport(String strategy) {
        return buildReport("11", "0x00000800", strategy);
    }

    /**
     * Argument names and keys differ: scene goes under "strategy", pos under "content_type" and
     * strategy under "ad_source". NO_WRAP keeps the Base64 output on one line.
     */
    public static String buildReport(String scene, String pos, String strategy) {
        StringBuilder baseString = new StringBuilder();
        baseString.append("{")
                .append("\"strategy\":\"" + scene + "\",")
                .append("\"content_type\":\"" + pos + "\",")
                .append("\"ad_source\":\"" + strategy + "\"")
                .append("}");
        String cpackStr = baseString.toString();
        byte[] cpackBytes;
        cpackBytes = Base64.encode(cpackStr.getBytes(), Base64.NO_WRAP);
        String cpack = new String(cpackBytes);
        LogFactory.createLog().d("Ad report：inputString = " + cpackStr + "  cpack:" + cpack);
        return cpack;
    }

    /**
     * Null, empty, "-1" and "0" are replaced by the prefix, an underscore and the current time in
     * milliseconds; for example, resolveAdId("0", "p") gives "p_" followed by the millis. Any
     * other ID is returned unchanged.
     */
    public static String resolveAdId(String originId, String fillPrefix) {
        String adId = originId;
        if (TextUtils.isEmpty(originId) || originId.equals("-1") || originId.equals("0")) {
            adId = fillPrefix + "_" + System.currentTimeMillis();
        }
        return adId;
    }
}
