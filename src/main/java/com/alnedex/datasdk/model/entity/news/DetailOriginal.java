/*
 * Wraps a FlowNewsinfo as a detail item of type 3, assigned only by the FlowNewsinfo constructor;
 * the no-arg constructor leaves the type at 0. After the base fields, the news object is parcelled
 * as a nested Parcelable and restored through FlowNewsinfo's class loader.
 */
package com.alnedex.datasdk.model.entity.news;

import android.os.Parcel;
import android.os.Parcelable;

public class DetailOriginal extends BaseObj {

    public DetailOriginal() {
    }

    public DetailOriginal(FlowNewsinfo flowNewsinfo) {
        this.item_type = 3;
        this.mFlowNewsinfo = flowNewsinfo;
    }

    /**
     * Flow新闻实体
     */
    public FlowNewsinfo mFlowNewsinfo;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.mFlowNewsinfo, flags);
    }

    protected DetailOriginal(Parcel in) {
        super(in);
        this.mFlowNewsinfo = in.readParcelable(FlowNewsinfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<DetailOriginal> CREATOR = new Parcelable.Creator<DetailOriginal>() {
        @Override
        public DetailOriginal createFromParcel(Parcel source) {
            return new DetailOriginal(source);
        }

        @Override
        public DetailOriginal[] newArray(int size) {
            return new DetailOriginal[size];
        }
    };
}
