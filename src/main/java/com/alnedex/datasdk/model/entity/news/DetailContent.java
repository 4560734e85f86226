/*
 * Wraps a FlowNewsinfo as a detail item of type 2, which only the FlowNewsinfo constructor sets;
 * the no-arg constructor leaves type 0. The wrapped news is written as a nested Parcelable after
 * the base fields and is read back with FlowNewsinfo's class loader, so it must itself be
 * Parcelable.
 */
package com.alnedex.datasdk.model.entity.news;

import android.os.Parcel;
import android.os.Parcelable;

public class DetailContent extends BaseObj {

    public DetailContent() {
    }

    public DetailContent(FlowNewsinfo flowNewsinfo) {
        this.item_type = 2;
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

    protected DetailContent(Parcel in) {
        super(in);
        this.mFlowNewsinfo = in.readParcelable(FlowNewsinfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<DetailContent> CREATOR = new Parcelable.Creator<DetailContent>() {
        @Override
        public DetailContent createFromParcel(Parcel source) {
            return new DetailContent(source);
        }

        @Override
        public DetailContent[] newArray(int size) {
            return new DetailContent[size];
        }
    };
}
