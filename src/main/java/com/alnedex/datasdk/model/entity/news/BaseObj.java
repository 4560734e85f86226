/*
 * Base record for each list item. item_type decides how an item is classified, displayCount counts
 * showings, and token is a long carried with it. The static predicates test item_type on a
 * possibly null object and return false for null. The exception is isNullOrUnset, which returns
 * true for null. The subclasses shown here call super.writeToParcel and super(in) first, so the
 * base fields lead each parcel in the order item_type, displayCount, token.
 */
package com.alnedex.datasdk.model.entity.news;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class BaseObj implements Parcelable, Serializable {
    /**
     * item类型
     */
    public int item_type;

    /**
     * 显示次数
     */
    public int displayCount;

    public long token;

    /**
     * 判断类型是否为103类型，包括12，14 类型
     */
    public static boolean isItemType103Group(BaseObj baseObj) {
        // True for 103, 12 or 14. A null argument short-circuits to false before item_type is
        // read.
        return (baseObj != null) && (baseObj.item_type == 103 || 12 == baseObj.item_type || 14 == baseObj.item_type);
    }

    /**
     * 判断类型是否为101类型
     *
     * @param baseObj 实际对象
     * @return true为对应类型
     */
    public static boolean isItemType101(BaseObj baseObj) {
        return (baseObj != null && baseObj.item_type == 101);
    }

    /**
     * 判断类型是否为107类型
     *
     * @param baseObj 实际对象
     * @return true为对应类型
     */
    public static boolean isItemType107(BaseObj baseObj) {
        return (baseObj != null && baseObj.item_type == 107);
    }

    /**
     * 判断类型是否为113类型
     *
     * @param baseObj 实际对象
     * @return true为对应类型
     */
    public static boolean isItemType113(BaseObj baseObj) {
        return (baseObj != null && baseObj.item_type == 113);
    }

    /**
     * 判断类型是否为115类型
     *
     * @param baseObj 对象
     * @return true为对应类型
     */
    public static boolean isItemType115(BaseObj baseObj) {
        return (baseObj != null && baseObj.item_type == 115);
    }

    /**
     * 判断类型是否为117类型
     *
     * @param baseObj 实际对象
     * @return true为对应类型
     */
    public static boolean isItemType117(BaseObj baseObj) {
        return (baseObj != null && baseObj.item_type == 117);
    }

    /**
     * 判断类型是否为125类型
     */
    public static boolean isItemType125(BaseObj baseObj) {
        return (baseObj != null && baseObj.item_type == 125);
    }

    /**
     * 判断类型是否为127类型
     */
    public static boolean isItemType127(BaseObj baseObj) {
        return (baseObj != null && baseObj.item_type == 127);
    }

    /**
     * 判断类型是否为129类型
     */
    public static boolean isItemType129(BaseObj baseObj) {
        return (baseObj != null && baseObj.item_type == 129);
    }

    /**
     * 判断类型是否为131类型
     */
    public static boolean isItemType131(BaseObj baseObj) {
        return (baseObj != null && baseObj.item_type == 131);
    }

    /**
     * 判断类型是否为133类型
     */
    public static boolean isItemType133(BaseObj baseObj) {
        return (baseObj != null && baseObj.item_type == 133);
    }

    /**
     * 判断对象为空或类型未设置
     */
    public static boolean isNullOrUnset(BaseObj baseObj) {
        // Type 0 is the int default. An object built with the no-arg constructor and never given a
        // type therefore counts as unset, as does null.
        return baseObj == null || baseObj.item_type == 0;
    }

    /**
     * 判断是否是特殊item（30至34类型）
     */
    public static boolean isSpecialType(BaseObj baseObj) {
        // Matches exactly 30 through 34 inclusive, so 29 and 35 return false.
        return baseObj != null && (baseObj.item_type == 30 || baseObj.item_type == 31 || baseObj.item_type == 32 || baseObj.item_type == 33 || baseObj.item_type == 34);
    }

    /**
     * 图文卡片类型
     */
    public static boolean isFeedCardType(BaseObj baseObj) {
        // Six types qualify: 107, 113, 121, 123, 129 and 131. Any other value, or null, returns
        // false.
        return (baseObj != null && (baseObj.item_type == 113 || baseObj.item_type == 121 || baseObj.item_type == 123 || baseObj.item_type == 107 || baseObj.item_type == 131 || baseObj.item_type == 129));
    }

    @Override
    public String toString() {
        // Leaves out token, so two objects that differ only in token print the same text.
        return "BaseObj{" +
                "item_type=" + item_type +
                ", displayCount=" + displayCount +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the read order in BaseObj(Parcel). Subclasses append their
        // own fields after these three.
        dest.writeInt(this.item_type);
        dest.writeInt(this.displayCount);
        dest.writeLong(this.token);
    }

    public BaseObj() {
    }

    /**
     * Sets type and token only and leaves displayCount at 0.
     */
    public BaseObj(int item_type, long token) {
        this.item_type = item_type;
        this.token = token;
    }

    protected BaseObj(Parcel in) {
        this.item_type = in.readInt();
        this.displayCount = in.readInt();
        this.token = in.readLong();
    }

    public static final Parcelable.Creator<BaseObj> CREATOR = new Parcelable.Creator<BaseObj>() {
        @Override
        public BaseObj createFromParcel(Parcel source) {
            return new BaseObj(source);
        }

        @Override
        public BaseObj[] newArray(int size) {
            return new BaseObj[size];
        }
    };
}
