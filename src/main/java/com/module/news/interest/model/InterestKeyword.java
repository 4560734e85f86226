/*
 * Immutable interest keyword built from a JSON object with "id", "name" and "seq". parseKeywords
 * turns an array into a list and skips any entry that is not an object or lacks one of those keys.
 */
package com.module.news.interest.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InterestKeyword {

    public final int id;
    public final String name;
    public final int seq;

    private InterestKeyword(int id, String name, int seq) {
        this.id = id;
        this.name = name;
        this.seq = seq;
    }

    @Nullable
    public static InterestKeyword parseKeyword(JSONObject jsonObject) {
        // All three keys must exist. Values that cannot be read as numbers become 0 through
        // optInt, so "id":"x" yields id 0.
        if (jsonObject == null || jsonObject.length() == 0 ||
                !jsonObject.has("id")|| !jsonObject.has("name") || !jsonObject.has("seq")) {
            return null;
        }
        int id = jsonObject.optInt("id");
        String name = jsonObject.optString("name");
        int seq = jsonObject.optInt("seq");
        return new InterestKeyword(id, name, seq);
    }

    @NonNull
    public static List<InterestKeyword> parseKeywords(JSONArray jsonArray) {
        List<InterestKeyword> keywordList = new ArrayList<>();
        // Never returns null: a null or empty array gives a new empty list.
        if (jsonArray == null || jsonArray.length() == 0) {
            return keywordList;
        }
        // The list keeps the array's order; seq is stored but not used to sort.
        for (int index = 0, size = jsonArray.length();index<size;index++) {
            // optJSONObject gives null for non-object entries, and parseKeyword rejects them. For
            // example, [{"id":1,"name":"a","seq":2}, 5] yields one keyword.
            InterestKeyword keyword = parseKeyword(jsonArray.optJSONObject(index));
            if (keyword == null) {
                continue;
            }
            keywordList.add(keyword);
        }

        return keywordList;
    }

    @Override
    public String toString() {
        return "InterestKeyword{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", seq=" + seq +
                '}';
    }
}
