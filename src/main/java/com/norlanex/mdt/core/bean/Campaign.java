package com.norlanex.mdt.core.bean;

/**
 * One ad campaign of the ad SDK config, as JsonHelper fills it.
 */
public class Campaign {
    private String oriData;
    private String campaignId;
    private String adId;
    private String apkUrl;
    private String title;
    private String description;
    private String adUrl;
    private boolean cacheVideo;
    private String iconUrl;
    private String cid;
    private int sc;
    private String videoUrl;
    private String playUrl;
    private String packageName;
    private boolean webview;
    private String mainimgUrl;
    private String resourceMd5;
    private String googlePlayId;
    private double rating;
    private String adType;
    private int action;
    private long expireAt;
    private int vpc;
    private java.util.ArrayList<String> imptrackers;
    private java.util.ArrayList<String> clktrackers;
    private java.util.ArrayList<String> resources;

    public void setOriData(String oriData) {
        this.oriData = oriData;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }

    public void setCacheVideo(boolean cacheVideo) {
        this.cacheVideo = cacheVideo;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setSc(int sc) {
        this.sc = sc;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setWebview(boolean webview) {
        this.webview = webview;
    }

    public void setMainimgUrl(String mainimgUrl) {
        this.mainimgUrl = mainimgUrl;
    }

    public void setResourceMd5(String resourceMd5) {
        this.resourceMd5 = resourceMd5;
    }

    public void setGooglePlayId(String googlePlayId) {
        this.googlePlayId = googlePlayId;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setExpireAt(long expireAt) {
        this.expireAt = expireAt;
    }

    public void setVpc(int vpc) {
        this.vpc = vpc;
    }

    public void setImptrackers(java.util.ArrayList<String> imptrackers) {
        this.imptrackers = imptrackers;
    }

    public void setClktrackers(java.util.ArrayList<String> clktrackers) {
        this.clktrackers = clktrackers;
    }

    public void setResources(java.util.ArrayList<String> resources) {
        this.resources = resources;
    }


}
