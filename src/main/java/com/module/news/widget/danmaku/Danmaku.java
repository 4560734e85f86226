/*
 * Parcelable wrapper around one NewsDetailComment that exposes its photo, text, like count and
 * ownership flag.
 */
package com.module.news.widget.danmaku;

import android.os.Parcel;
import android.os.Parcelable;

import com.module.base.models.NewsDetailComment;

public class Danmaku implements Parcelable{

    public NewsDetailComment comment;

    public Danmaku(){

    }

    /**
     * Reads back the single value written by writeToParcel, using the comment class's loader so
     * readValue can rebuild it.
     */
    protected Danmaku(Parcel in) {
        this.comment = (NewsDetailComment) in.readValue(NewsDetailComment.class.getClassLoader());
    }

    public NewsDetailComment getComment(){
       return comment;
    }
    /**
     * These getters dereference comment directly, so it must be set before any of them is called.
     */
    public String getUserPhoto() {
        return getComment().userPhoto;
    }

    public String getCommContent(){
        return getComment().commContent;
    }

    public boolean isMine(){
       return  getComment().isMyComment;
    }

    public int getCommLike() {
        return getComment().commLike;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel.writeValue accepts the comment only if it is a type Parcel supports, such as
        // Parcelable or Serializable.
        dest.writeValue(comment);
    }

    @SuppressWarnings("unused")
    public static final Creator<Danmaku> CREATOR = new Creator<Danmaku>() {
        @Override
        public Danmaku createFromParcel(Parcel in) {
            return new Danmaku(in);
        }

        @Override
        public Danmaku[] newArray(int size) {
            return new Danmaku[size];
        }
    };
}
