/*
 * Reads a user account JSON object into string fields. The money value is capped for display:
 * amounts above 1000 become "999+", and any value that cannot be read as a number is kept as it
 * was.
 */
package com.alnedex.datasdk.model;

import java.math.BigDecimal;

import org.json.JSONObject;

public class UserAccount {
    public String  money;//现金
    public String  gold;//金币
    public String  invitationCode;//邀请码
    public String  jumpUrl;
    public String  recommendUrl;

    public UserAccount() {
    }


    @Override
    public String toString() {
        return "UserAccount{" +
                "money='" + money + '\'' +
                ", gold='" + gold + '\'' +
                ", invitation_code='" + invitationCode + '\'' +
                ", jump_url='" + jumpUrl + '\'' +
                '}';
    }

    public static class Parser {

        /**
         * Returns null for null input; every field is read with optString, so missing keys become
         * empty strings.
         */
        public static UserAccount parse(JSONObject jsonObject) {
            UserAccount userAccount = null;
            if (jsonObject != null) {
                userAccount = new UserAccount();
                String moneyStr = jsonObject.optString("money");
                try {
                    // 大于1000时显示为999+
                    BigDecimal moneyDecimal = new BigDecimal(Double.valueOf(moneyStr));
                    BigDecimal threshold = new BigDecimal(1000.0);
                    // compareTo returns 1 only when strictly larger, so "1000" stays "1000" while
                    // "1500" becomes "999+".
                    if (moneyDecimal.compareTo(threshold) >= 1) {
                        moneyStr = "999+";
                    }
                } catch (Exception e){
                    // An empty or non-numeric value throws in Double.valueOf and is stored
                    // unchanged. A missing "money" key gives an empty string and ends up here.
                    e.printStackTrace();
                }
                userAccount.money = moneyStr;
                userAccount.gold = jsonObject.optString("gold");
                userAccount.invitationCode = jsonObject.optString("invitation_code");
                userAccount.jumpUrl = jsonObject.optString("jump_url");
                userAccount.recommendUrl = jsonObject.optString("recommend_url");
            }
            return userAccount;
        }

    }
}
