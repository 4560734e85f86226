package com.alnedex.datasdk.model.wallet;

import org.json.JSONObject;

public class UserWallet {
    public String walletId;
    public String userId;

    public String money; // 现金
    public int gold; // 金币
    public String totalMoney; // 累计转换现金
    public String exchangeRate; // 转换比率
    public String invitationCode;

    /**
     * Only a code of 200 produces a wallet; any other or absent code returns null.
     */
    public static UserWallet fromJson(JSONObject jsonObject) {
        if (jsonObject != null && jsonObject.optInt("code") == 200) {
            UserWallet wallet = new UserWallet();
            wallet.userId = jsonObject.optString("userId");
            // The wallet id is read from the "id" key, not "walletId".
            wallet.walletId = jsonObject.optString("id");
            // Cash amounts and the rate stay strings as sent, so no decimal conversion or rounding
            // happens here; missing keys become empty strings.
            wallet.money = jsonObject.optString("money");
            wallet.gold = jsonObject.optInt("gold");
            wallet.totalMoney = jsonObject.optString("totalMoney");
            wallet.exchangeRate = jsonObject.optString("exchangeRate");
            wallet.invitationCode = jsonObject.optString("invitationCode");
            return wallet;
        }
        return null;
    }

    @Override
    public String toString() {
        return "UserWallet"+"{walletId='" + walletId + '\'' +
                ", userId='" + userId + '\'' +
                ", money='" + money + '\'' +
                ", gold=" + gold +
                ", totalMoney='" + totalMoney + '\'' +
                ", exchangeRate='" + exchangeRate + '\'' +
                ", invitationCode='" + invitationCode + '\'' +
                '}';
    }
}
