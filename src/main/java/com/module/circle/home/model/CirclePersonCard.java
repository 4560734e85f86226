package com.module.circle.home.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A recommended person: id, name, avatar and how many posts and fans they have.
 */
public class CirclePersonCard implements Serializable {
    public long uid;
    public String userId;
    public String nickname;
    public String avatar;
    public String avatarUrl;
    public int postCount;
    public int fansCount;
    public int cursor;

    public static CirclePersonCard parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        CirclePersonCard card = new CirclePersonCard();
        card.userId = json.optString("userId", json.optString("uid"));
        card.uid = json.optLong("uid", json.optLong("userId"));
        card.nickname = json.optString("nickname", json.optString("userName"));
        card.avatar = json.optString("avatar", json.optString("avatarUrl", json.optString("icon")));
        card.avatarUrl = json.optString("avatarUrl", card.avatar);
        card.postCount = json.optInt("postCount");
        card.fansCount = json.optInt("fansCount");
        card.cursor = json.optInt("cursor");
        return card;
    }

    /**
     * A null array gives null; entries that are not objects are skipped.
     */
    public static List<CirclePersonCard> parse(JSONArray array) {
        if (array == null) {
            return null;
        }
        List<CirclePersonCard> cards = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            CirclePersonCard card = parse(array.optJSONObject(i));
            if (card != null) {
                cards.add(card);
            }
        }
        return cards;
    }
}
