/*
 * Wraps one news entry with the lock screen's source card and a display type code, so the list can
 * carry both. The presenter builds these, sets sourceCard and dataType, and hands them to the
 * view. They are also written to a file cache through Serializable, and can travel in Android
 * Parcels or be shallow-copied.
 */
package com.module.news.lock.biz;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.module.base.config.ConfigLockScreenSourceCard;

import java.io.Serializable;

public class LockFlowNewsInfo implements Parcelable, Serializable, Cloneable {

    /**
     * Fixes the serialized form so lists saved by the presenter's file cache can still be read
     * after the class is recompiled.
     */
    private static final long serialVersionUID = 2759578515702348873L;
    public FlowNewsinfo flowNewsinfo;
    public ConfigLockScreenSourceCard.SourceCard sourceCard;
    /**
     * Set by the presenter from the source card style or the news display value, for example 4, 5,
     * 3 or 11.
     */
    public int dataType;

    public LockFlowNewsInfo(FlowNewsinfo flowNewsinfo) {
        this.flowNewsinfo = flowNewsinfo;
    }

    public LockFlowNewsInfo(FlowNewsinfo flowNewsinfo, int dataType) {
        this.flowNewsinfo = flowNewsinfo;
        this.dataType = dataType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order (news, card, type) must match the read order in the Parcel constructor, or
     * fields will be read from the wrong slots.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(flowNewsinfo, flags);
        dest.writeParcelable(this.sourceCard, flags);
        dest.writeInt(this.dataType);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them, using each class's own loader
     * for the nested Parcelables.
     */
    protected LockFlowNewsInfo(Parcel in) {
        flowNewsinfo = in.readParcelable(FlowNewsinfo.class.getClassLoader());
        this.sourceCard = in.readParcelable(ConfigLockScreenSourceCard.SourceCard.class.getClassLoader());
        this.dataType = in.readInt();
    }

    /**
     * createFromParcel and newArray simply forward to the parseParcel and newArrayOf helpers.
     */
    public static final Creator<LockFlowNewsInfo> CREATOR = new Creator<LockFlowNewsInfo>() {
        public LockFlowNewsInfo parseParcel(Parcel source) {
            return new LockFlowNewsInfo(source);
        }

        public LockFlowNewsInfo[] newArrayOf(int size) {
            return new LockFlowNewsInfo[size];
        }

        @Override
        public LockFlowNewsInfo createFromParcel(Parcel source) {
            return parseParcel(source);
        }

        @Override
        public LockFlowNewsInfo[] newArray(int size) {
            return newArrayOf(size);
        }
    };

    /**
     * Object.clone makes a shallow copy, so the copy shares the same flowNewsinfo and sourceCard
     * objects. If cloning fails, the error is logged and null is returned.
     */
    public LockFlowNewsInfo copy() {
        LockFlowNewsInfo o = null;
        try {
            o = (LockFlowNewsInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            CommonLog log = LogFactory.createLog();
            log.e("CloneNotSupportedException e: " + e.toString());
        }
        return o;
    }

    /**
     * Forwards to copy, so a failure yields null rather than a thrown exception.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    @Override
    public String toString() {
        return "LockFlowNewsInfo{" +
                "flowNewsinfo=" + flowNewsinfo +
                ", sourceCard=" + sourceCard +
                ", dataType=" + dataType +
                '}';
    }
}
