/*
 * Wraps a FlowNewsinfo as a detail item of type 1, set only by the FlowNewsinfo constructor;
 * otherwise the type stays 0. Parcelling writes the base fields and then the news as a nested
 * Parcelable, which is read back with FlowNewsinfo's class loader.
 */
package com.alnedex.datasdk.model.entity.news;

import android.os.Parcel;
import android.os.Parcelable;

public class DetailTitle extends BaseObj {

    public DetailTitle() {
    }

    public DetailTitle(FlowNewsinfo flowNewsinfo) {
        this.item_type = 1;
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

    protected DetailTitle(Parcel in) {
        super(in);
        this.mFlowNewsinfo = in.readParcelable(FlowNewsinfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<DetailTitle> CREATOR = new Parcelable.Creator<DetailTitle>() {
        @Override
        public DetailTitle createFromParcel(Parcel source) {
            return new DetailTitle(source);
        }

        @Override
        public DetailTitle[] newArray(int size) {
            return new DetailTitle[size];
        }
    };
}
