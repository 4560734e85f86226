package com.module.circle.home.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One of the user's circles in the order the user sorted them; keeps the circle's JSON so that
 * the full circle can be built from it.
 */
public class CircleSortCard {
    public String circleId;
    public String title;
    public int sort;
    public JSONObject circleJson;

    /**
     * Entries without a circleId are dropped; a null array gives null.
     */
    public static List<CircleSortCard> parseList(JSONArray array) {
        if (array == null) {
            return null;
        }
        List<CircleSortCard> cards = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json == null || TextUtils.isEmpty(json.optString("circleId"))) {
                continue;
            }
            CircleSortCard card = new CircleSortCard();
            card.circleId = json.optString("circleId");
            card.title = json.optString("title");
            card.sort = json.optInt("sort", i);
            card.circleJson = json;
            cards.add(card);
        }
        return cards;
    }
}
