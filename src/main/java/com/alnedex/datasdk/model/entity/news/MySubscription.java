/*
 * Wraps a list of Subscription objects in a BaseObj so the whole list can travel through an
 * Android Parcel. The base fields are written first and the list after, and the Parcel constructor
 * reads them back in that same order.
 */
package com.alnedex.datasdk.model.entity.news;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class MySubscription extends BaseObj {

    public ArrayList<Subscription> subscriptionArrayList;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.subscriptionArrayList);
    }

    public MySubscription() {
        // Every instance carries the fixed item type 117, whether it is built directly or restored
        // from a Parcel.
        item_type = 117;
    }

    protected MySubscription(Parcel in) {
        super(in);
        item_type = 117;
        this.subscriptionArrayList = in.createTypedArrayList(Subscription.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<MySubscription> CREATOR = new Parcelable.Creator<MySubscription>() {
        @Override
        public MySubscription createFromParcel(Parcel source) {
            return new MySubscription(source);
        }

        @Override
        public MySubscription[] newArray(int size) {
            return new MySubscription[size];
        }
    };
}
