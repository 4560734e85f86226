/*
 * Turns a parsed news detail into an HTML fragment: an article with title, source, formatted
 * publish time and the body HTML, whose image tags get a fallback picture. Title, source and
 * publish time come from the NewsDetailInfo fields, so they must be filled before buildDetailHtml
 * is called.
 */
package com.alnedex.datasdk.util;

import com.alnedex.core.log.LogFactory;
import com.alnedex.datasdk.model.entity.news.NewsDetailInfo;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class HtmlFormatUtil {

    public static String buildDetailHtml(NewsDetailInfo mNewsDetailInfo , String html_content){
        StringBuilder content = new StringBuilder();
        content.append("<body class=\"detail-body\" id=\"body_content\">");
        content.append("<article class=\"detail-content content\" id=\"detail-content\">");
        // 标题
        content.append("<h1 class=\"detail-art-tit title\" id=\"detail-art-tit\">");
        // Title and source are inserted as-is, without HTML escaping; a null field appears as the
        // text null.
        content.append(mNewsDetailInfo.title);
        content.append("</h1>");
        // 来源和时间
        content.append("<p class=\"detail-art-info info\">");
        content.append("<span class=\"detail-art-source\" id=\"detail-art-source\">");
        content.append(mNewsDetailInfo.source);
        content.append("</span>");
        content.append("<span class=\"detail-art-time\" id=\"detail-art-time\">");
        content.append(formatPublishTime(mNewsDetailInfo));
        content.append("</span>");
        content.append("</p>");
        content.append("<section class=\"detail-art-main contentText\" id=\"detail-art-main\">");
        content.append("<p>");
        content.append(addImageErrorFallback(html_content));
        content.append("<p>");
        content.append("</section>");
        content.append("</article>");
        LogFactory.createLog().i("Seiya h5 content: " + content.toString());
        return content.toString();
    }

    /**
     * get NewsDetail Time
     */
    public static  String formatPublishTime(NewsDetailInfo mNewsDetailInfo) {
        String publishTime = mNewsDetailInfo.publish_time;
        try {
            // All-digit values are treated as Unix seconds, so 1700000000 is multiplied by 1000L
            // to get milliseconds. Values beyond int range fail in Integer.valueOf and fall to the
            // catch.
            if (publishTime.matches("^\\d+$")) {
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy, HH:mm");
                return sdf.format(Integer.valueOf(publishTime).intValue() * 1000L);
            } else {
                LogFactory.createLog().i("NewsDetail mNewsDetailInfo publish_time : " + publishTime);
                // Other values must look like yyyy-MM-dd HH:mm:ss and are read as UTC+8 wall time,
                // then shown in the device's default time zone.
                SimpleDateFormat formatter = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                formatter.setTimeZone(TimeZone
                        .getTimeZone("GMT+8:00"));
                java.util.Date date;
                date = formatter.parse(publishTime);
                Long time = date.getTime() / 1000;
                publishTime = time == 0 ? publishTime : "" + time;
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy, HH:mm");
                return sdf.format(Long.parseLong(publishTime) * 1000L);
            }
        } catch (Exception e) {
            // A null or unparseable publish_time ends here and yields an empty time span.
            LogFactory.createLog().e("Html get Time Exception : " + e.toString());
            return "";
        }
    }


    public static String addImageErrorFallback(String html){
        // The match is literal and case-sensitive, so every lowercase <img tag gets an onerror
        // handler that swaps in the bundled default image when loading fails.
        return html.replaceAll("<img" , "<img  onerror=\"this.src='file:///android_asset/h5_default.png'\"");

    }


}
