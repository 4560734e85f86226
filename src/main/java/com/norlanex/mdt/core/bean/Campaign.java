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

    public String getOriData() {
        return oriData;
    }

    public void setOriData(String oriData) {
        this.oriData = oriData;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }

    public boolean isCacheVideo() {
        return cacheVideo;
    }

    public void setCacheVideo(boolean cacheVideo) {
        this.cacheVideo = cacheVideo;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public int getSc() {
        return sc;
    }

    public void setSc(int sc) {
        this.sc = sc;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public boolean isWebview() {
        return webview;
    }

    public void setWebview(boolean webview) {
        this.webview = webview;
    }

    public String getMainimgUrl() {
        return mainimgUrl;
    }

    public void setMainimgUrl(String mainimgUrl) {
        this.mainimgUrl = mainimgUrl;
    }

    public String getResourceMd5() {
        return resourceMd5;
    }

    public void setResourceMd5(String resourceMd5) {
        this.resourceMd5 = resourceMd5;
    }

    public String getGooglePlayId() {
        return googlePlayId;
    }

    public void setGooglePlayId(String googlePlayId) {
        this.googlePlayId = googlePlayId;
    }

    public double getRating() {
        return rating;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public long getExpireAt() {
        return expireAt;
    }

    public void setExpireAt(long expireAt) {
        this.expireAt = expireAt;
    }

    public int getVpc() {
        return vpc;
    }

    public void setVpc(int vpc) {
        this.vpc = vpc;
    }

    public java.util.ArrayList<String> getImptrackers() {
        return imptrackers;
    }

    public void setImptrackers(java.util.ArrayList<String> imptrackers) {
        this.imptrackers = imptrackers;
    }

    public java.util.ArrayList<String> getClktrackers() {
        return clktrackers;
    }

    public void setClktrackers(java.util.ArrayList<String> clktrackers) {
        this.clktrackers = clktrackers;
    }

    public java.util.ArrayList<String> getResources() {
        return resources;
    }

    public void setResources(java.util.ArrayList<String> resources) {
        this.resources = resources;
    }


}
