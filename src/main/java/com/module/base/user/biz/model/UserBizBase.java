/*
 * Base model with a selection flag, false by default, and a numeric news id, zero until set;
 * UserFlowNews extends it.
 */
package com.module.base.user.biz.model;

public class UserBizBase {
    private boolean selected = false;
    private long newsId;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public long getNewsId() {
        return newsId;
    }

    public void setNewsId(long newsId) {
        this.newsId = newsId;
    }
}
