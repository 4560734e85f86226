package com.alnedex.datasdk.model.wallet;

import com.alnedex.core.utils.DatesUtils;

import org.json.JSONObject;

public class UserIncomeListItem {


    public String desc;
    public String amount;
    public int gold;
    public String date; // 由timestamp字段转换的日期
    public int isOutlay;
    public boolean isMoneyList;//true是现金列表数据，false是金币列表数据

    /**
     * The list flag is passed in by the caller, not read from JSON, so the same JSON shape serves
     * both cash and gold entries.
     */
    public static UserIncomeListItem fromJson(JSONObject jsonObject, boolean isMoneyList) {
        if (jsonObject == null) return null;
        UserIncomeListItem item = new UserIncomeListItem();
        // Missing keys give empty strings or 0 rather than null; isOutlay is kept as a raw int,
        // not a boolean.
        item.desc = jsonObject.optString("desc");
        item.amount = jsonObject.optString("amount");
        item.gold = jsonObject.optInt("gold");
        item.date = DatesUtils.timeStamp2Date(jsonObject.optString("timestamp"));
        item.isOutlay = jsonObject.optInt("isOutlay");
        item.isMoneyList = isMoneyList;
        return item;
    }


}
