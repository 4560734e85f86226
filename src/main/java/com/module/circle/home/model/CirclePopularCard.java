package com.module.circle.home.model;

import android.text.TextUtils;

import com.module.base.circle.model.CirCircleModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A followed circle in the card strip at the top of the circle lists, with its unread post count and the
 * user's role in it.
 */
public class CirclePopularCard implements Serializable {
    public String circleId;
    public String title;
    public String description;
    public String cover;
    public int unreadCount;
    public int roleId;

    /**
     * Entries without a circleId are dropped; a null array gives null.
     */
    public static List<CirclePopularCard> parse(JSONArray array) {
        if (array == null) {
            return null;
        }
        List<CirclePopularCard> cards = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json == null) {
                continue;
            }
            CirclePopularCard card = new CirclePopularCard();
            card.circleId = json.optString("circleId");
            card.title = json.optString("title");
            card.description = json.optString("description");
            JSONObject cover = json.optJSONObject("cover");
            card.cover = cover == null ? null : CirCircleModel.Cover.parse(cover, json.optInt("coverType")).getCoverUrl();
            card.unreadCount = json.optInt("unreadCount");
            card.roleId = json.optInt("roleId");
            if (TextUtils.isEmpty(card.circleId)) {
                continue;
            }
            cards.add(card);
        }
        return cards;
    }
}
