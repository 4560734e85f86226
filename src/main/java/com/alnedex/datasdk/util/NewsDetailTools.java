/*
 * Turns a news detail JSON response into a NewsDetailInfo, including its paragraph list, and
 * builds the detail HTML from it. parseNewsDetail checks the response code and delegates to
 * parseNewsDetailBody. That method copies each present key onto the object and calls
 * parseParagraph for every paragraph entry. JSON errors are logged rather than thrown, so callers
 * get either null or a possibly partly filled object.
 */
package com.alnedex.datasdk.util;

import android.content.Context;

import com.alnedex.core.log.LogFactory;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.model.entity.news.Imgs;
import com.alnedex.datasdk.model.entity.news.NewsDetailInfo;
import com.alnedex.datasdk.model.entity.news.NewsDetailParagraph;
import com.alnedex.datasdk.model.entity.news.SubscriptionStatus;
import com.alnedex.datasdk.model.entity.news.VideoInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailTools {

    public static NewsDetailInfo parseNewsDetail(Context context, JSONObject responseObject) {
        NewsDetailInfo mNewsDetailInfo = null;
        try {
            // Only a response with code 200 is parsed; a missing code, another value or a null
            // response yields null. A non-numeric code throws into the catch below and also yields
            // null.
            if (responseObject != null && responseObject.has("code") && responseObject.getInt("code") == 200) {
                mNewsDetailInfo = parseNewsDetailBody(context, responseObject);
            }
        } catch (JSONException e) {
            LogFactory.createLog().e("ParseNewsDetailInfo : " + e.toString());
        }
        return mNewsDetailInfo;
    }

    public static NewsDetailInfo parseNewsDetailBody(Context context, JSONObject response) {
        NewsDetailInfo mNewsDetailInfo = null;
        try {
            // The object is created before any field is read, so it is returned even when a getter
            // throws midway; fields after the failing key keep their defaults.
            mNewsDetailInfo = new NewsDetailInfo();
            if (response.has("error_msg")) {
                LogFactory.createLog().i("ParseNewsDetailInfo : " + response.getString("error_msg"));
            }
            if (response.has("server_time")) {
                mNewsDetailInfo.server_time = response.getString("server_time");
            }
            if (response.has("upack")) {
                mNewsDetailInfo.upack = response.getString("upack");
            }
            if (response.has("cpack")) {
                mNewsDetailInfo.cpack = response.getString("cpack");
            }
            if (response.has("publish_time")) {
                mNewsDetailInfo.publish_time = response.getString("publish_time");
            }
            if (response.has("share_url")) {
                mNewsDetailInfo.share_url = response.getString("share_url");
            }
            if (response.has("favorite")) {
                mNewsDetailInfo.favorite = response.getInt("favorite");
            }
            if (response.has("url")) {
                mNewsDetailInfo.url = response.getString("url");
            }
            // Unlike the fields above, which are left untouched when absent, allow_comment is set
            // to 0.
            if (response.has("allow_comment")) {
                mNewsDetailInfo.allow_comment = response.getInt("allow_comment");
            } else {
                mNewsDetailInfo.allow_comment = 0;
            }
            if (response.has("comment_count")) {
                mNewsDetailInfo.comment_count = response.getString("comment_count");
            }
            if (response.has("headimage")) {
                mNewsDetailInfo.headimage = response.getString("headimage");
            }
            if (response.has("title")) {
                mNewsDetailInfo.title = response.getString("title");
            }
            if (response.has("source")) {
                mNewsDetailInfo.source = response.getString("source");
            }
            if (response.has("t_source")) {
                mNewsDetailInfo.t_source = response.getString("t_source");
            }
            if (response.has("source_type")) {
                mNewsDetailInfo.source_type = response.getString("source_type");
            }
            if (response.has("t_source")) {
                mNewsDetailInfo.t_source = response.getString("t_source");
            }
            if (response.has("logourl")) {
                mNewsDetailInfo.logourl = response.getString("logourl");
            }
            if (response.has("link_type")) {
                mNewsDetailInfo.link_type = FlowNewsinfo.Parser.parseHexInt(response.getString("link_type"));
            }

            if (response.has("paragraphs")) {
                JSONArray paragraphsArray = response.getJSONArray("paragraphs");
                // The list is created only for a non-empty array, so an empty array leaves
                // paragraphs unchanged. An element that is not an object throws and stops parsing
                // of every later key.
                if (paragraphsArray.length() > 0) {
                    mNewsDetailInfo.paragraphs = new ArrayList<>();
                    for (int i = 0; i < paragraphsArray.length(); i++) {
                        JSONObject paragraphObj = paragraphsArray.getJSONObject(i);
                        NewsDetailParagraph paragraph = parseParagraph(paragraphObj);
                        if (paragraph != null) {
                            mNewsDetailInfo.paragraphs.add(paragraph);
                        }
                    }
                }
            }

            //解析订阅状态
            if(response.has("subscription_info")){
                // optJSONObject gives null when the value is not an object, and that null is
                // passed to fromJson as-is.
                mNewsDetailInfo.subscriptionStatus = SubscriptionStatus.fromJson(response.optJSONObject("subscription_info"));
            }


            // optInt yields 1 when is_display_ad is missing or not a number.
            mNewsDetailInfo.displayDetailAd = response.optInt("is_display_ad", 1);

            if (response.has("html_paragraphs")) {
                // Kept last because buildDetailHtml reads title, source and publish_time, which
                // must already be set above.
                mNewsDetailInfo.html_paragraphs = HtmlFormatUtil.buildDetailHtml(mNewsDetailInfo, response.getString("html_paragraphs"));
            }
        } catch (JSONException e) {
            LogFactory.createLog().e("ParseNewsDetailInfo : " + e.toString());
        }
        return mNewsDetailInfo;
    }

    public static NewsDetailParagraph parseParagraph(JSONObject paragraphObj) {
        // Only a null object yields null; any other input returns a paragraph, possibly partly
        // filled if a getter throws.
        if (paragraphObj == null)
            return null;
        NewsDetailParagraph paragraph = new NewsDetailParagraph();
        try {
            if (paragraphObj.has("paragraph")) {
                paragraph.paragraph = paragraphObj.getString("paragraph");
            }
            if (paragraphObj.has("has_ad_tag")) {
                // optInt gives 0 when has_ad_tag is present but not numeric.
                paragraph.has_ad_tag = paragraphObj.optInt("has_ad_tag");
            }
            if (paragraphObj.has("paragraph_image")) {
                // getJSONObject throws if paragraph_image is not an object, which leaves
                // paragraph_video unread.
                paragraph.paragraph_image = Imgs.Parser.parse(paragraphObj.getJSONObject("paragraph_image"));
            }
            if (paragraphObj.has("paragraph_video")) {
                paragraph.paragraph_video = VideoInfo.Parser.fromJson(paragraphObj.getJSONObject("paragraph_video"));
            }
        } catch (JSONException e) {
            LogFactory.createLog().e("Parse Paragraphs : " + e.toString());
        }
        return paragraph;
    }


}
