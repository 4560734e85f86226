/*
 * Wraps a circle model as a feed item of the BaseObj type built with type code 129, tagged with a
 * scenario string and an index. It is parcelled by writing the BaseObj state first and then its
 * own fields, and the Parcel constructor reads them back in that order.
 */
package com.module.base.circle.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnedex.datasdk.model.entity.news.BaseObj;

public class CircleCard extends BaseObj {
    public String scenario;
    public int index;
    public CirCircleModel circleModel;

    /**
     * circleModel is left null here and must be set by the caller before the card is used or
     * parcelled with content.
     */
    public CircleCard(String scenario,int index) {
        super(129, index);
        this.scenario = scenario;
        this.index = index;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(scenario);
        dest.writeInt(index);
        dest.writeParcelable(circleModel,flags);
    }


    public static final Parcelable.Creator<CircleCard> CREATOR = new Parcelable.Creator<CircleCard>() {
        @Override
        public CircleCard createFromParcel(Parcel source) {
            return new CircleCard(source);
        }

        @Override
        public CircleCard[] newArray(int size) {
            return new CircleCard[size];
        }
    };

    /**
     * super(in) has to run first because writeToParcel writes the superclass state before
     * scenario, index and circleModel.
     */
    protected CircleCard(Parcel in) {
        super(in);
        scenario = in.readString();
        index = in.readInt();
        circleModel = in.readParcelable( CirCircleModel.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
