/*
 * Turns a push payload JSON into a flat PushMessage, reading top-level fields and lifting
 * priority, layout and bgColor out of the nested notification_style object. parse fills fields
 * inside a try, then fillDefaults replaces any String field left null with an empty string, so no
 * String field is null after parse even if reading stopped partway. parseString is the entry point
 * for raw text. parseDataList separately returns each object of a "data" array as its JSON text.
 */
package com.module.base.push.gcm.model;

import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.model.entity.news.Imgs;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushMessage {
    /**
     * content_id : <string>
     * scenario : <string>
     * link_type : <string>
     * content_type : <string>
     * cpack : <string>
     * upack : <string>
     * server_time : <long>,
     * push_title : <string>
     * push_desc : <string>
     * title : <string>
     * publisher : <string>
     * link : <string>
     * offline_time : <long>
     * push_time : <long>,
     * loading_list_page : <int>,
     * is_folded : 0 or 1,	//是否被折叠
     * image : {
     * <image_obj>
     * },
     * notification_style : {
     * <notification_style_obj>
     * },
     * scenario_target: <string>
     */

    public String contentId;
    public String scenario;
    public int linkType;
    public String linkTypeName;
    public int contentType;
    public String cpack;
    public String upack;
    public long serverTime;
    public String pushTitle;
    public String pushDesc;
    public String title;
    public String publisher;
    public String link;
    public long offlineTime;
    public long pushTime;
    public int loadingListPage;
    public int isFolded;
    public Imgs image;
    /**
     * priority, layout and bgColor come from notification_style; without it they stay 0, 0 and "".
     */
    public int priority;
    public int layout;
    public String bgColor;
    public String scenarioTarget;

    public static final class Parser {
        /**
         * Returns null for null or non-JSON text after printing the stack trace; otherwise
         * delegates to parse.
         */
        public static PushMessage parseString(String json) {
            if (json != null) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    return parse(jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        public static PushMessage parse(JSONObject jsonObject) {
            if (jsonObject == null) {
                return null;
            }

            PushMessage pushObj = new PushMessage();
            try {
                pushObj.contentId = jsonObject.optString("content_id", "");
                pushObj.scenario = jsonObject.optString("scenario", "");
                // link_type is read twice: once converted by parseHexInt into linkType, and once
                // kept as text in linkTypeName.
                pushObj.linkType = FlowNewsinfo.Parser.parseHexInt(jsonObject.optString("link_type", ""));
                pushObj.linkTypeName = jsonObject.optString("link_type", "");
                pushObj.contentType = FlowNewsinfo.Parser.parseHexInt(jsonObject.optString("content_type", ""));
                pushObj.upack = jsonObject.optString("upack", "");
                pushObj.cpack = jsonObject.optString("cpack", "");
                // Missing numeric keys give 0 through optLong and optInt.
                pushObj.serverTime = jsonObject.optLong("server_time");
                pushObj.pushTitle = jsonObject.optString("push_title", "");
                pushObj.pushDesc = jsonObject.optString("push_desc", "");
                pushObj.title = jsonObject.optString("title", "");
                pushObj.publisher = jsonObject.optString("publisher", "");
                pushObj.link = jsonObject.optString("link", "");
                pushObj.offlineTime = jsonObject.optLong("offline_time");
                pushObj.pushTime = jsonObject.optLong("push_time");
                pushObj.loadingListPage = jsonObject.optInt("loading_list_page");
                pushObj.isFolded = jsonObject.optInt("is_folded", 0);
                pushObj.image = Imgs.Parser.parse(jsonObject.optJSONObject("image"));
                JSONObject notiObj = jsonObject.optJSONObject("notification_style");
                // Without notification_style, priority and layout stay 0, and bgColor stays null
                // until fillDefaults sets it to "".
                if (notiObj != null) {
                    pushObj.priority = notiObj.optInt("priority");
                    pushObj.layout = notiObj.optInt("layout");
                    pushObj.bgColor = notiObj.optString("bg_color", "");
                }

                pushObj.scenarioTarget = jsonObject.optString("scenario_target", "");

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs outside the try, so it also repairs an object left half-filled when parsing
            // threw: string fields not yet reached become "" instead of null.
            fillDefaults(pushObj);

            return pushObj;
        }


        /**
         * Returns null, not an empty list, when the input is null or "data" is missing or empty.
         * Otherwise returns one JSON string per array element, in order.
         */
        public static ArrayList<String> parseDataList(JSONObject jsonObject) {
            if(jsonObject == null) return null;
            ArrayList<String> dataList = null;
            try {
                JSONArray tagJsonArray = jsonObject.optJSONArray("data");
                if (tagJsonArray != null && tagJsonArray.length() > 0) {
                    dataList = new ArrayList<>(tagJsonArray.length());
                    JSONObject dataObj;
                    String temp;
                    int count = tagJsonArray.length();
                    for (int i = 0; i < count; i++) {
                        // A non-object element makes optJSONObject return null, so toString()
                        // throws. The catch then leaves the list with only the entries collected
                        // before that element.
                        dataObj = tagJsonArray.optJSONObject(i);
                        temp = dataObj.toString();
                        if (temp != null) {
                            dataList.add(temp);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return dataList;
        }


        /**
         * Does nothing for null. Otherwise replaces each of the twelve String fields that is null
         * with "", leaving the numbers and image untouched.
         */
        public static void fillDefaults(PushMessage pObj) {
            if (pObj == null) {
                return;
            }
            if (pObj.contentId == null) {
                pObj.contentId = "";
            }
            if (pObj.scenario == null) {
                pObj.scenario = "";
            }
            if (pObj.upack == null) {
                pObj.upack = "";
            }
            if (pObj.cpack == null) {
                pObj.cpack = "";
            }
            if (pObj.pushTitle == null) {
                pObj.pushTitle = "";
            }
            if (pObj.pushDesc == null) {
                pObj.pushDesc = "";
            }
            if (pObj.title == null) {
                pObj.title = "";
            }
            if (pObj.publisher == null) {
                pObj.publisher = "";
            }
            if (pObj.link == null) {
                pObj.link = "";
            }
            if (pObj.linkTypeName == null) {
                pObj.linkTypeName = "";
            }
            if (pObj.bgColor == null) {
                pObj.bgColor = "";
            }
            if (pObj.scenarioTarget == null) {
                pObj.scenarioTarget = "";
            }
        }
    }
}
