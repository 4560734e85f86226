/*
 * Turns a settings JSON response into lists of banner and list entries, each built by
 * SettingListItemInfo.Parser, and keeps the source object so it can be written back out. Entries
 * are read only when the response carries code 200; for any other code both lists stay null.
 */
package com.alnedex.datasdk.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingInfo {

    public List<SettingListItemInfo> banners;

    public List<SettingListItemInfo> listItems;

    /**
     * Set before any field is read, so it holds the input even when the later parsing throws.
     */
    public JSONObject rawJson;

    /**
     * Returns an empty string only when rawJson was never set; parse sets it for every non-null
     * input.
     */
    public String toJsonString(){
        if(rawJson !=null){
            return rawJson.toString();
        }
        return "";
    }

    public static class Parser{

        public static SettingInfo parse(JSONObject json){
            if(json ==null){
                return null;
            }

            SettingInfo settingInfo=new SettingInfo();
            settingInfo.rawJson =json;

            if(json ==null) return settingInfo;

            try {

                // A missing "banner" leaves banners null and "list" is still read. Banners
                // already added stay in place.
                if(json.has("code") && json.getInt("code")==200) {


                  //======处理banner begin=====//
                    JSONArray jsonArray=json.optJSONArray("banner");
                    if(jsonArray!=null){
                        int length=jsonArray.length();
                        // An empty array leaves banners null rather than holding an empty list.
                        if(length>0){
                            settingInfo.banners=new ArrayList<>(length);
                            for(int i=0;i<length;i++){
                                settingInfo.banners.add(SettingListItemInfo.Parser.parse(jsonArray.getJSONObject(i)));
                            }
                        }
                    }
                  //======处理banner end=====//


                  //======处理list begin=====//
                    jsonArray = json.getJSONArray("list");
                    // getJSONArray throws when "list" is absent or not an array, so this check
                    // never sees null; the throw jumps to the catch and listItems stays null.
                    if(jsonArray!=null){
                        int length=jsonArray.length();
                        if(length>0){
                            settingInfo.listItems=new ArrayList<>(length);
                            for(int i=0;i<length;i++){
                                // An element that is not an object throws here, keeping the items
                                // before it and dropping the rest.
                                settingInfo.listItems.add(SettingListItemInfo.Parser.parse(jsonArray.getJSONObject(i)));
                            }
                        }
                    }
                  //======处理list end=====//

                }
            } catch (JSONException e) {
                // Errors are only printed, and the caller still receives the partly filled object.
                e.printStackTrace();
            }

            return settingInfo;


        }


    }


}
