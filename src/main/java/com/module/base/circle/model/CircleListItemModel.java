/*
 * Describes one row of a circle list: a key that identifies the row, an untyped data payload and
 * an item type. Equality depends only on the key, compared ignoring case, so two rows with the
 * same key count as the same item whatever their data. The factories and constructors differ only
 * in how they pick that key.
 */
package com.module.base.circle.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CircleListItemModel {
    //资源key
    public String key;
    //数据
    public Object data;
    //数据类型
    public int itemType;
    //在adapter中的位置索引
    private int position;

    @Retention(RetentionPolicy.SOURCE)
    public @interface ItemType {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SettingType {
    }

    /**
     * itemType stays 0 here, since only the key and data are set.
     */
    public static CircleListItemModel create(String key, Object data) {
        CircleListItemModel model = new CircleListItemModel();
        model.key = key;
        model.data = data;
        return model;
    }

    /**
     * The key is taken from this new instance's hash code, for example a hash of 12345 gives
     * "resKey_12345".
     */
    public static CircleListItemModel createFromType(int itemType) {
        CircleListItemModel model = new CircleListItemModel();
        model.itemType = itemType;
        model.key = formatResKey(model.hashCode());
        return model;
    }

    public CircleListItemModel() {
    }

    /**
     * The key is the current time in milliseconds, so two rows built within the same millisecond
     * get the same key and compare equal.
     */
    public CircleListItemModel(int itemType, Object data) {
        this.data = data;
        this.itemType = itemType;
        this.key = String.valueOf(System.currentTimeMillis());
    }

    public static String formatResKey(int hashCode){
        return String.format("resKey_%d", hashCode);
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj instanceof  CircleListItemModel){
            String itemKey = ((CircleListItemModel) obj).key;
            if(key == null) return itemKey == null;
            return key.equalsIgnoreCase(itemKey);
        }
        return false;
    }
}
