/*
 * Holds one image entry of an ad as strings, built from the imgs JSON array; it is Serializable
 * but not Parcelable, so Ads writes it with writeList.
 */
package com.misadex.malacca.Ad.model;

import com.alnedex.core.log.LogFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * description: Ad的imgs数组 bean
 */

public class Imgs implements Serializable {
    private static final long serialVersionUID = 6515211178196771624L;

    public String height;
    public String width;
    public String url;

    /**
     * Returns null for a missing or empty array. An element that is not an object is logged and
     * still added as an Imgs with null fields, so the list length equals the array length.
     */
    public static List<Imgs> fromJsonArray(JSONArray jsonArray) {
        if (jsonArray != null && jsonArray.length() > 0) {
            List<Imgs> imgsList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i ++) {
                Imgs imgs = new Imgs();
                try {
                    imgs.height = jsonArray.getJSONObject(i).optString("height");
                    imgs.width = jsonArray.getJSONObject(i).optString("width");
                    imgs.url = jsonArray.getJSONObject(i).optString("url");
                } catch (JSONException e) {
                    LogFactory.createLog().e(e.toString());
                }
                imgsList.add(imgs);
            }
            return imgsList;
        }
        return null;
    }
}
