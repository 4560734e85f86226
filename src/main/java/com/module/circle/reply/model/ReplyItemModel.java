/*
 * A list row pairing an int type code with an untyped payload; the fragments create rows with
 * codes 1, 2 and 3.
 */
package com.module.circle.reply.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ReplyItemModel {
    @Retention(RetentionPolicy.SOURCE)
    public @interface ItemType {
    }

    public int itemType = 0;
    public Object data = null;
    public ReplyItemModel(int itemType, Object data) {
        this.itemType = itemType;
        this.data = data;
    }
}
