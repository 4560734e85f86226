/*
 * A feed card that carries a list of hot words for one data scenario; it is built directly or
 * restored from a Parcel, and nothing here parses JSON. writeToParcel writes BaseObj's part, then
 * scenario, hotWordId, cpack, index and the word list, and the Parcel constructor must read them
 * back in that same order.
 */
package com.alnedex.datasdk.model.entity.news;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class HotWordCard extends BaseObj {
    /** 数据场景，同FlowNews.scenario */
    public String scenario;
    /** 热词id */
    public String hotWordId;
    /** 数据场景的cpack */
    public String cpack;
    /** 当前item在列表中的序列号 */
    public int index;
    /** 热词列表 */
    public ArrayList<String> arrayList;
    
    /**
     * Leaves every field null or 0; BaseObj gets no type or index from this constructor.
     */
    public HotWordCard(){}
    
    public HotWordCard(String scenario, int index) {
        // The same index goes both to BaseObj and to this class's own index field.
        super(131, index);
        this.scenario = scenario;
        this.index = index;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.scenario);
        dest.writeString(this.hotWordId);
        dest.writeString(this.cpack);
        dest.writeInt(this.index);
        // Paired with createStringArrayList in the Parcel constructor; a null list reads back as
        // null.
        dest.writeStringList(this.arrayList);
    }

    public static final Parcelable.Creator<HotWordCard> CREATOR = new Parcelable.Creator<HotWordCard>() {
        public HotWordCard createFromParcel(Parcel in) {
            return new HotWordCard(in);
        }

        public HotWordCard[] newArray(int size) {
            return new HotWordCard[size];
        }
    };

    protected HotWordCard(Parcel in) {
        super(in);

        this.scenario = in.readString();
        this.hotWordId = in.readString();
        this.cpack = in.readString();
        this.index = in.readInt();
        this.arrayList = in.createStringArrayList();
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
