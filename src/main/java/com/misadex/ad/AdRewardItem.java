package com.misadex.ad;

/**
 * The reward an SDK grants after a rewarded video: its type and amount, as the SDK reports them.
 */
public class AdRewardItem {
    private final String type;
    private final int amount;

    public AdRewardItem(String type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public String getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }
}
