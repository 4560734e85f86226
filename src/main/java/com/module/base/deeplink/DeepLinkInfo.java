package com.module.base.deeplink;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A link the app was opened with (scheme link, app link or install referrer), handed from the
 * loading page to the home screen and on to the detail page.
 */
public class DeepLinkInfo implements Parcelable {
    public String page;
    /**
     * 1 for a content link, 2 for a circle or post link.
     */
    public int type;
    public String contentId;
    public int linkType;
    public int contentType;
    public String circleId;
    public String postId;
    /**
     * Uid of the user who shared the link.
     */
    public String uid;
    public String ltk;
    public boolean deferred;

    public DeepLinkInfo() {
    }

    protected DeepLinkInfo(Parcel in) {
        page = in.readString();
        type = in.readInt();
        contentId = in.readString();
        linkType = in.readInt();
        contentType = in.readInt();
        circleId = in.readString();
        postId = in.readString();
        uid = in.readString();
        ltk = in.readString();
        deferred = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(page);
        dest.writeInt(type);
        dest.writeString(contentId);
        dest.writeInt(linkType);
        dest.writeInt(contentType);
        dest.writeString(circleId);
        dest.writeString(postId);
        dest.writeString(uid);
        dest.writeString(ltk);
        dest.writeByte((byte) (deferred ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DeepLinkInfo> CREATOR = new Creator<DeepLinkInfo>() {
        @Override
        public DeepLinkInfo createFromParcel(Parcel in) {
            return new DeepLinkInfo(in);
        }

        @Override
        public DeepLinkInfo[] newArray(int size) {
            return new DeepLinkInfo[size];
        }
    };
}
