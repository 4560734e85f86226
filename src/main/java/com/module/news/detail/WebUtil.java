/*
 * Assembles the HTML strings shown in the news detail web view, plus a few helpers around them.
 * buildPageHtml and buildYoutubeHtml write a fixed head, a font size taken from user settings and
 * screen width, stylesheet links and a body, then append script tags. Stylesheets and scripts come
 * from downloaded files under the app's files directory when the configured list matches them by
 * count and MD5; otherwise they come from bundled assets chosen by day or night skin. Every build
 * calls getJsScripts, which can also fire a tracking request, and all helpers expect a non-null
 * FlowNewsinfo.
 */
package com.module.news.detail;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.DatesUtils;
import com.alnedex.core.utils.MD5Util;
import com.alnedex.core.utils.ScreenUtils;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.network.XZNetRequest;
import com.alnedex.datasdk.util.HtmlFormatUtil;
import com.alnedex.se.config.MustParam;
import com.module.base.application.BaseMainApplication;
import com.module.base.application.SettingManager;
import com.module.base.common.BBCTrackingUtil;
import com.module.base.config.ConfigH5NativeStyle;
import com.module.base.config.ConfigMgr;
import com.module.base.skin.SkinHelper;
import com.module.news.debug.Debug;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class WebUtil {

    /**
     * Precondition: mFlowNewsinfo is non-null. Its newsDetailInfo must also be non-null whenever
     * urlContent lacks the body marker, because HtmlFormatUtil is then handed that field.
     */
    public static String buildPageHtml(String urlContent, FlowNewsinfo mFlowNewsinfo) {
        StringBuilder rlt = new StringBuilder();
        rlt.append("<!DOCTYPE html>");
        // The computed font-size is set on the root html element, which is the base for any rem
        // sizes in the stylesheets.
        rlt.append("<html dir=\"ltr\" lang=\"zh\" " + getFontSizeStyle() + ">");
        rlt.append("<head>");
        rlt.append("<meta name=\"viewport\" content=\"width=100%; initial-scale=1.0; maximum-scale=1.0; user-scalable=0;\" />");
        rlt.append("<meta charset=\"UTF-8\">");
        rlt.append("<meta name=\"layoutmode\" content=\"standard\">");
        rlt.append("<meta name=\"format-detection\" content=\"telephone=no, email=no\">");
        rlt.append("<meta name=\"msapplication-tap-highlight\" content=\"no\">");
        rlt.append("<meta http-equiv=\"windows-Target\" contect=\"_top\">");
        rlt.append("<meta name=\"screen-orientation\" content=\"portrait\">");
        rlt.append("<meta name=\"x5-orientation\" content=\"portrait\">");

        rlt.append("\n" +
                "\t\t<meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge,chrome=1\">\n" +
                "\t\t<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">\n" +
                "\t\t<meta name=\"viewport\"\n" +
                "\t\tcontent=\"width=device-width, initial-scale=1, user-scalable=no, minimal-ui\" />");
        rlt.append(getCssLinks());
        rlt.append("</head>");
        // Content that already contains this exact body tag is treated as a finished body and
        // appended unchanged. Anything else, including null or empty, is wrapped by
        // HtmlFormatUtil. The tag must match character for character, so a different attribute
        // order takes the second branch.
        if (!TextUtils.isEmpty(urlContent) && urlContent.contains("<body class=\"detail-body\" id=\"body_content\">")) {
            rlt.append(urlContent);
        } else {
            rlt.append(HtmlFormatUtil.buildDetailHtml(mFlowNewsinfo.newsDetailInfo, urlContent));
        }

        // Scripts go inside the body, before it is closed; this call may also send the tracking
        // request.
        rlt.append(getJsScripts(mFlowNewsinfo));

        rlt.append("</body>");
        rlt.append("</html>");

        // Logs the whole assembled page at info level on every build.
        LogFactory.createLog().i("Mirel html: " + rlt.toString());

        return rlt.toString();
    }

    /**
     * Builds a page around an embedded player for videoId. It uses the same head metas but only
     * the skin stylesheet (never the downloaded ones), and the same body tag that buildPageHtml
     * looks for.
     */
    public static String buildYoutubeHtml(String videoId, FlowNewsinfo mFlowNewsinfo) {
        StringBuilder rlt = new StringBuilder();
        String head = "<html dir=\"ltr\" lang=\"zh\" " + getFontSizeStyle() + ">";
        String cssStr = getSkinStyleLink();
        // A null id becomes empty, and Uri.encode percent-escapes the id, so quotes or slashes in
        // it neither end the src attribute nor add path segments.
        String iframe = "<iframe src=\"https://www.youtube.com/embed/" + Uri.encode(videoId == null ? "" : videoId) + "\" frameborder=\"0\" allowfullscreen></iframe>";

        rlt.append("<!DOCTYPE html>").append(head).append("<head>");
        rlt.append("<meta name=\"viewport\" content=\"initial-scale=1, maximum-scale=1, minimum-scale=1, user-scalable=no\" />");
        rlt.append("<meta charset=\"UTF-8\">");
        rlt.append("<meta name=\"layoutmode\" content=\"standard\">");
        rlt.append("<meta name=\"format-detection\" content=\"telephone=no, email=no\">");
        rlt.append("<meta name=\"msapplication-tap-highlight\" content=\"no\">");
        rlt.append("<meta http-equiv=\"windows-Target\" contect=\"_top\">");
        rlt.append("<meta name=\"screen-orientation\" content=\"portrait\">");
        rlt.append("<meta name=\"x5-orientation\" content=\"portrait\">");
		rlt.append("\n" +
				"\t\t<meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge,chrome=1\">\n" +
				"\t\t<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">\n" +
				"\t\t<meta name=\"viewport\"\n" +
				"\t\tcontent=\"width=device-width, initial-scale=1, user-scalable=no, minimal-ui\" />");
        rlt.append(cssStr + "</head>");
        rlt.append("<body class=\"detail-body\" id=\"body_content\">");
        rlt.append("<article class=\"detail-content content\" id=\"detail-content\">");
        rlt.append("<section class=\"detail-art-main youtube\" id=\"detail-art-main\">");
        rlt.append("<div class=\"iframe\"> \n");
        rlt.append(iframe);
        rlt.append("</div> \n");
        rlt.append("<p>");
        rlt.append("</section>");
        // getTitle already HTML-encodes its result; source and time are encoded here because their
        // helpers return raw text.
        rlt.append("<h1 class=\"detail-art-tit title\" id=\"detail-art-tit\">" + getTitle(mFlowNewsinfo) + "</h1>");
        rlt.append("<p class=\"detail-art-info info\">" +
                "<span class=\"detail-art-source\" id=\"detail-art-source\">" + TextUtils.htmlEncode(getSource(mFlowNewsinfo)) + "</span>" +
                "<span class=\"detail-art-time\" id=\"detail-art-time\">" + TextUtils.htmlEncode(String.valueOf(getPublishTime(mFlowNewsinfo))) + "</span>" +
                "</p>");
        rlt.append("</article>");
        rlt.append(getJsScripts(mFlowNewsinfo));
        rlt.append("</body>");
        rlt.append("</html>");
        return rlt.toString();
    }

    /**
     * Uses the item's own publish_time when it is longer than five characters, else the detail
     * info's, else empty; newsDetailInfo must be non-null when the first check fails. A
     * digits-only value goes straight to DatesUtils. Any other value is parsed as a date-time in
     * GMT+8 and turned into epoch seconds, so a parse giving 1500000000000 ms becomes
     * "1500000000". Text that cannot be parsed, including an empty string, is handed to DatesUtils
     * as it is.
     */
    public static String getPublishTime(FlowNewsinfo mFlowNewsinfo) {
        String publish_time = "";
        if (!TextUtils.isEmpty(mFlowNewsinfo.publish_time) && mFlowNewsinfo.publish_time.length() > 5) {
            publish_time = mFlowNewsinfo.publish_time;
        } else if (!TextUtils.isEmpty(mFlowNewsinfo.newsDetailInfo.publish_time) && mFlowNewsinfo.newsDetailInfo.publish_time.length() > 5) {
            publish_time = mFlowNewsinfo.newsDetailInfo.publish_time;
        }
        if (publish_time.matches("^\\d+$")) {
            return DatesUtils.getTimeSytle(BaseMainApplication.getInstance(),
                    MustParam.getInstance(BaseMainApplication.getInstance()).getLan(), publish_time);
        }

        try {
            LogFactory.createLog().i("NewsDetail mNewsDetailInfo publish_time : " + publish_time);
            // 按 yyyy-MM-dd HH:mm:ss 格式解析发布时间
            SimpleDateFormat datesFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String timezones = "GMT+8:00";// 东八时区
            datesFormat.setTimeZone(TimeZone.getTimeZone(timezones));
            Date publishDate = datesFormat.parse(publish_time);
            //转换为时间戳
            Long newdate = publishDate.getTime() / 1000;
            String newpublish_time = "";
            // A parse that yields exactly epoch zero keeps the original text instead of passing
            // "0".
            if (newdate == 0) {
                newpublish_time = publish_time;
            } else {
                newpublish_time = newpublish_time + newdate;
            }
            return DatesUtils.getTimeSytle(BaseMainApplication.getInstance(),
                    MustParam.getInstance(BaseMainApplication.getInstance()).getLan(), newpublish_time);
        } catch (ParseException e) {
            LogFactory.createLog().e("ParseException : " + e.toString());
            return DatesUtils.getTimeSytle(BaseMainApplication.getInstance(),
                    MustParam.getInstance(BaseMainApplication.getInstance()).getLan(), publish_time);
        }
    }

    /**
     * Returns HTML-safe text: the item's title, else the detail info's, else empty. When any debug
     * flag is on, a non-empty title gets prefixes: the raw content_id in red, the Base64-decoded
     * cpack in blue, then the translated title, each encoded except content_id. An empty title
     * skips all the prefixes.
     */
    private static String getTitle(FlowNewsinfo mFlowNewsinfo) {
        String title = "";
        if (!TextUtils.isEmpty(mFlowNewsinfo.title)) {
            title = mFlowNewsinfo.title;
        } else if (!TextUtils.isEmpty(mFlowNewsinfo.newsDetailInfo.title)) {
            title = mFlowNewsinfo.newsDetailInfo.title;
        }
        if (!TextUtils.isEmpty(title)) {
            if (Debug.detailIdEnabled || Debug.detailCpackEnabled || Debug.nlpEnabled || Debug.translatorEnabled) {
                StringBuilder builder = new StringBuilder(128);
                if (Debug.detailIdEnabled) {
                    builder.append("<font color='red'>").append(mFlowNewsinfo.content_id).append("</font> ");
                }
                if (Debug.detailCpackEnabled) {
                    // Base64.decode throws IllegalArgumentException on malformed input, and
                    // nothing here catches it.
                    builder.append("<font color='blue'>").append(
                            TextUtils.htmlEncode(new String(Base64.decode(mFlowNewsinfo.cpack, Base64.NO_WRAP))))
                            .append("</font> ");
                }

                if (Debug.translatorEnabled && mFlowNewsinfo.translationTitle != null && mFlowNewsinfo.translationTitle.length() != 0) {
                    builder.append(TextUtils.htmlEncode(mFlowNewsinfo.translationTitle));
                }

                builder.append(TextUtils.htmlEncode(title));
                return builder.toString();
            }
        } else {
            title = "";
        }
        return TextUtils.htmlEncode(title);
    }

    /**
     * Returns raw, unencoded text; callers must encode it before inserting it into HTML, as
     * buildYoutubeHtml does.
     */
    private static String getSource(FlowNewsinfo mFlowNewsinfo) {
        String source = "";
        if (!TextUtils.isEmpty(mFlowNewsinfo.source)) {
            source = mFlowNewsinfo.source;
        } else if (!TextUtils.isEmpty(mFlowNewsinfo.newsDetailInfo.source)) {
            source = mFlowNewsinfo.newsDetailInfo.source;
        }


        return source;
    }

    //获取css样式
    public static String getCssLinks() {
        // With no configured styles, the day or night asset stylesheet is used. Otherwise, files
        // under files/css are linked only if their number equals the count of entries whose style
        // is "css". Each file then gets a link for every entry whose fileName occurs in its path
        // and whose md5 matches. For example, two css entries but three files on disk links
        // nothing and falls back to the skin stylesheet.
        String skinStyleLink = getSkinStyleLink();
        String cssPath = BaseMainApplication.getInstance().getFilesDir() + File.separator + "css";
        StringBuilder linksBuilder = new StringBuilder();

        List<ConfigH5NativeStyle> h5NativeStyleList = null;
        h5NativeStyleList = ConfigMgr.getInstance(BaseMainApplication.getInstance()).getH5NativeStyles();
        if (h5NativeStyleList == null || h5NativeStyleList.size() == 0) {
            linksBuilder.append(skinStyleLink);
            return linksBuilder.toString();
        } else {
            File cssFilePath = new File(cssPath);
            LogFactory.createLog().i("getCssStyle cssFile is : " + cssFilePath.toString());
            if (cssFilePath.exists()) {
                File[] cssFileArr = cssFilePath.listFiles();
                // Because of the count check, one stray or missing file disables all downloaded
                // stylesheets.
                if (cssFileArr != null && cssFileArr.length == countStylesByType(h5NativeStyleList, "css")) {
                    if (cssFileArr != null && cssFileArr.length > 0) {
                        for (File cssFile : cssFileArr) {
                            for (ConfigH5NativeStyle configH5NativeStyle : h5NativeStyleList) {
                                // fileName is matched as a substring of the full path, so one file
                                // can match several entries and be linked more than once.
                                if (configH5NativeStyle != null && cssFile.toString().contains(configH5NativeStyle.fileName)) {
                                    if (isFileMd5Match(cssFile, configH5NativeStyle.md5)) {
                                        linksBuilder.append("<link rel=\"stylesheet\" type=\"text/css\" media=\"screen\" ");
                                        linksBuilder.append("href='file:///");
                                        linksBuilder.append(cssFile.toString());
                                        linksBuilder.append("'/>");

                                        LogFactory.createLog().i("getCssStyle:" + linksBuilder.toString());
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Falls back when the directory is missing, the counts differ, or no file passed the
            // MD5 check.
            if (linksBuilder.length() == 0) {
                linksBuilder.append(skinStyleLink);
            }

            LogFactory.createLog().i("getCssStyle all : " + linksBuilder.toString());
            return linksBuilder.toString();
        }
    }

    //css主题样式
    public static String getSkinStyleLink() {
        // Reads the shared night-mode flag at call time, so pages built after a skin switch get
        // the other bundled stylesheet.
        if (SkinHelper.nightMode) {
            return "<link rel=\"stylesheet\" href='file:///android_asset/style_night.css' type=\"text/css\" media=\"screen\" />";
        } else {
            return "<link rel=\"stylesheet\" href='file:///android_asset/style_day.css' type=\"text/css\" media=\"screen\" />";
        }
    }


    /**
     * Returns script tags for the body. When there are no configured styles, or no downloaded js
     * file passes the same count and MD5 checks as getCssLinks, the three bundled asset scripts
     * are used, the first loading synchronously and the other two async.
     */
    public static String getJsScripts(FlowNewsinfo mFlowNewsinfo) {
        StringBuilder jsScriptsBuilder = new StringBuilder();
        //bbc上报
        if (!TextUtils.isEmpty(mFlowNewsinfo.source) && mFlowNewsinfo.source.contains("BBC")) {
            XZNetRequest.get(BBCTrackingUtil.buildTrackingUrl(mFlowNewsinfo.title), null, null);
        }
        //js资源下发
        String jsPath = BaseMainApplication.getInstance().getFilesDir() + File.separator + "js";
        List<ConfigH5NativeStyle> h5NativeStyleList = null;
        h5NativeStyleList = ConfigMgr.getInstance(BaseMainApplication.getInstance()).getH5NativeStyles();
        if (h5NativeStyleList == null || h5NativeStyleList.size() == 0) {
            LogFactory.createLog().i("getJsStyle all 1 : " + jsScriptsBuilder.toString());
            jsScriptsBuilder.append("<script type=\"text/javascript\" src=\"file:///android_asset/news_detail_js.js\"></script>" +
                    "<script type=\"text/javascript\" async src=\"file:///android_asset/zepto.min.js\"></script>" +
                    "<script type=\"text/javascript\" async src=\"file:///android_asset/twitter.js\"></script>");
            return jsScriptsBuilder.toString();
        }
        File jsFilePath = new File(jsPath);
        if (jsFilePath.exists()) {
            File[] jsFileArr = jsFilePath.listFiles();
            // Compares entries of style "js" with the files in files/js; a mismatch skips every
            // downloaded script.
            if (jsFileArr != null && jsFileArr.length == countStylesByType(h5NativeStyleList, "js")) {
                if (jsFileArr != null && jsFileArr.length > 0) {
                    for (File jsFile : jsFileArr) {
                        for (ConfigH5NativeStyle configH5NativeStyle : h5NativeStyleList) {
                            if (configH5NativeStyle != null && jsFile.toString().contains(configH5NativeStyle.fileName)) {
                                if (isFileMd5Match(jsFile, configH5NativeStyle.md5)) {
                                    jsScriptsBuilder.append("<script type=\"text/javascript\"");
                                    jsScriptsBuilder.append("src=\"file://");
                                    jsScriptsBuilder.append(jsFile.toString());
                                    jsScriptsBuilder.append("\"></script>");

                                    LogFactory.createLog().i("getJsStyle:" + jsScriptsBuilder.toString());
                                }
                            }
                        }
                    }
                }
            }
        }
        if (jsScriptsBuilder.length() == 0) {
            jsScriptsBuilder.append("<script type=\"text/javascript\" src=\"file:///android_asset/news_detail_js.js\"></script>" +
                    "<script type=\"text/javascript\" async src=\"file:///android_asset/zepto.min.js\"></script>" +
                    "<script type=\"text/javascript\" async src=\"file:///android_asset/twitter.js\"></script>");
        }

        LogFactory.createLog().i("getJsStyle all 2 : " + jsScriptsBuilder.toString());
        return jsScriptsBuilder.toString();
    }

    /**
     * True only when the file's MD5 is non-empty and equal to md5, so a null expected value never
     * matches. The comparison is case-sensitive, so the configured hash must use the same letter
     * case that MD5Util produces.
     */
    private static boolean isFileMd5Match(File file, String md5) {
        String fileMd5 = null;
        boolean flag = false;
        fileMd5 = MD5Util.getMD5(file);
        if (!TextUtils.isEmpty(fileMd5) && fileMd5.equals(md5))
            flag = true;
        return flag;
    }

    /**
     * Counts entries whose style equals type exactly. fileName and md5 are ignored, so the count
     * can include entries that match no file. A null list gives 0.
     */
    private static int countStylesByType(List<ConfigH5NativeStyle> configH5NativeStyleList, String type) {
        int count = 0;
        if (configH5NativeStyleList != null) {
            for (ConfigH5NativeStyle style : configH5NativeStyleList) {
                if (!TextUtils.isEmpty(type) && type.equals(style.style)) {
                    ++count;
                }
            }
        }
        LogFactory.createLog().i("count: " + count);
        return count;
    }

    /**
     * Compares only the last path segment of the two URLs: a/x/story.html and b/story.html both
     * end in story.html, giving true. split drops trailing empty pieces, so a trailing slash is
     * ignored and a/x/ ends in x. A query stays part of the segment, so story.html?a=1 differs
     * from story.html.
     */
    public static boolean isRedirectUrl(String url, String redirectUrl) {
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(redirectUrl)) {
            String[] lastUrlArr = url.split("\\/");
            String lastUrlStr = lastUrlArr[lastUrlArr.length - 1];
            LogFactory.createLog().i("isRedirectUrl lastUrlStr: " + lastUrlStr);
            String[] lastRedirectUrlArr = redirectUrl.split("\\/");
            String lastRedirectUrlStr = lastRedirectUrlArr[lastRedirectUrlArr.length - 1];
            LogFactory.createLog().i("isRedirectUrl lastRedirectUrlStr: " + lastRedirectUrlStr);
            if (!TextUtils.isEmpty(lastUrlStr) && lastUrlStr.equals(lastRedirectUrlStr)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the html style attribute from a base of screen width in dp times 102/1080, plus 4 px
     * per setting step above 2. For example, a 360dp screen gives a base of 34, and setting 3 adds
     * (3 - 2) * 4 = 4, giving font-size:38px; setting 0 subtracts 8.
     */
    private static String getFontSizeStyle() {
        // 用户字号设置对应的偏移量
        int fontSizeType = SettingManager.getFontSizeType(BaseMainApplication.getInstance());
        float fontSize = (fontSizeType - 2) * 4;
        // 按屏幕宽度(dp)缩放基准字号
        int px = ScreenUtils.getScreenWidth(BaseMainApplication.getInstance());
        float dp = ScreenUtils.px2Dp(BaseMainApplication.getInstance(), px);
        float dpFontSize = dp * 102.0F / 1080.0F;

        // The cast truncates toward zero, so 37.9 becomes 37.
        int finalFontSize = (int) (dpFontSize + fontSize);

        return "style=\"font-size:" + finalFontSize + "px;\"";
    }

    /**
     * Uses the item's videoId first, then list_video.video_id when list_video exists, else an
     * empty string; the result is never null.
     */
    public static String getVideoId(FlowNewsinfo mFlowNewsinfo) {
        String videoId = "";
        if (!TextUtils.isEmpty(mFlowNewsinfo.videoId)) {
            videoId = mFlowNewsinfo.videoId;
        } else if (mFlowNewsinfo.list_video != null && !TextUtils.isEmpty(mFlowNewsinfo.list_video.video_id)) {
            videoId = mFlowNewsinfo.list_video.video_id;
        }
        return videoId;
    }

}
