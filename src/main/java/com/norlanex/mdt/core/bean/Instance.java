package com.norlanex.mdt.core.bean;

/**
 * One mediation instance of a placement in the ad SDK config.
 */
public class Instance {
    private String id;
    private int mId;
    private String placementId;
    private int placementType;
    private String frequencryId;
    private String mPlacementId;
    private int frequencryCap;
    private int frequencryUnit;
    private int frequencryInterval;
    private int index;
    private int groupIndex;
    private boolean first;
    private String indexKey;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getmId() {
        return mId;
    }

    public void setmId(int mId) {
        this.mId = mId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setPlacementType(int placementType) {
        this.placementType = placementType;
    }

    public void setFrequencryId(String frequencryId) {
        this.frequencryId = frequencryId;
    }

    public String getmPlacementId() {
        return mPlacementId;
    }

    public void setmPlacementId(String mPlacementId) {
        this.mPlacementId = mPlacementId;
    }

    public void setFrequencryCap(int frequencryCap) {
        this.frequencryCap = frequencryCap;
    }

    public void setFrequencryUnit(int frequencryUnit) {
        this.frequencryUnit = frequencryUnit;
    }

    public void setFrequencryInterval(int frequencryInterval) {
        this.frequencryInterval = frequencryInterval;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    public void setIndexKey(String indexKey) {
        this.indexKey = indexKey;
    }


}
