package com.alnedex.datasdk.model.wallet;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserIncomeDetail {
    public List<UserIncomeListItem> moneyList = new ArrayList<>();
    public List<UserIncomeListItem> goldList = new ArrayList<>();

    /**
     * Returns null unless the response carries code 200; a missing or non-numeric code reads as 0
     * and also yields null.
     */
    public static UserIncomeDetail fromJson(JSONObject jsonObject) {
        if (jsonObject != null && jsonObject.optInt("code") == 200) {
            UserIncomeDetail detail = new UserIncomeDetail();
            // Any element that is not a JSON object makes getJSONObject throw, and then the whole
            // result is null rather than a partial list.
            try{
                // A missing or non-array list is skipped, leaving that list empty but still
                // returning the detail.
                JSONArray mList = jsonObject.optJSONArray("moneyList");
                if (mList != null) {
                    for (int i = 0; i < mList.length(); i++) {
                        UserIncomeListItem item = UserIncomeListItem.fromJson(mList.getJSONObject(i), true);
                        if (item != null) {
                            detail.moneyList.add(item);
                        }
                    }
                }
                JSONArray gList = jsonObject.optJSONArray("goldList");
                if (gList != null) {
                    for (int i = 0; i < gList.length(); i++) {
                        UserIncomeListItem item = UserIncomeListItem.fromJson(gList.getJSONObject(i), false);
                        if (item != null) {
                            detail.goldList.add(item);
                        }
                    }
                }
                return detail;
            }catch (Exception e){
                return null;
            }

        }
        return null;
    }

    @Override
    public String toString() {
        return "UserIncomeDetail" + "{moneyList size=" + moneyList.size() + ", goldList size=" + goldList.size() + "}";
    }
}
