/*
 * Parses the JSON result of a new-gold check into a flag, two amounts and a message.
 */
package com.alnedex.datasdk.model.entity.Integration;

import org.json.JSONObject;

public class IntegrationCheckNewGold {
    private int isGetNewGold;

    /**
     * gold and money have no getters and show up only in toString.
     */
    private double gold;

    private double money;

    private String message;

    public String getMessage() {
        return message;
    }

    /**
     * parse defaults a missing flag to 1, so an absent isGetNewGold reads as not granted; only 0
     * counts as granted.
     */
    public boolean isNewGoldGranted() {
        return isGetNewGold == 0;
    }

    @Override
    public String toString() {
        return "IntegrationCheckNewGold{" +
                "isGetNewGold=" + isGetNewGold +
                ", gold=" + gold +
                ", money=" + money +
                ", message='" + message + '\'' +
                '}';
    }

    /**
     * Returns null for null input; missing gold and money default to 0.0 and message to an empty
     * string.
     */
    public static IntegrationCheckNewGold parse(JSONObject jsonObject) {
        if (jsonObject == null)
            return null;
        IntegrationCheckNewGold bean = new IntegrationCheckNewGold();
        bean.isGetNewGold = jsonObject.optInt("isGetNewGold", 1);
        bean.gold = jsonObject.optDouble("gold", 0.0);
        bean.money = jsonObject.optDouble("money", 0.0);
        bean.message = jsonObject.optString("message", "");

        return bean;
    }
}
