package com.norlanex.mdt.core.bean;

/**
 * One ad placement of the ad SDK config.
 */
public class Placement {
    private String id;
    private int type;
    private int admuing;
    private int videoSkip;
    private int videoDuration;
    private int maxImpr;
    private int imprInterval;
    private int adMark;
    private String vpId;
    private String frequencryId;
    private int frequencryCap;
    private int frequencryUnit;
    private int frequencryInterval;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setAdmuing(int admuing) {
        this.admuing = admuing;
    }

    public void setVideoSkip(int videoSkip) {
        this.videoSkip = videoSkip;
    }

    public void setVideoDuration(int videoDuration) {
        this.videoDuration = videoDuration;
    }

    public void setMaxImpr(int maxImpr) {
        this.maxImpr = maxImpr;
    }

    public void setImprInterval(int imprInterval) {
        this.imprInterval = imprInterval;
    }

    public void setAdMark(int adMark) {
        this.adMark = adMark;
    }

    public String getVpId() {
        return vpId;
    }

    public void setVpId(String vpId) {
        this.vpId = vpId;
    }

    public void setFrequencryId(String frequencryId) {
        this.frequencryId = frequencryId;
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


}
