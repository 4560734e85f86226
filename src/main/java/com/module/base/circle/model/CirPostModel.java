/*
 * Holds one circle post as parsed from server JSON, with its author, text, counters, optional
 * video and image list, and the time value the caller passed in when it was parsed. The static
 * parse methods build models through create, and the array form drops entries with no post id.
 * Besides JSON, a model travels as a Parcel, through Java serialization, or as JSON strings for
 * the video and images via JsonUtil. updateModel merges a newer copy of the same post into an
 * existing instance, so views that keep a reference see the new values.
 */
package com.module.base.circle.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alnedex.core.utils.JsonUtil;
import com.alnedex.datasdk.model.entity.news.VideoInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parcelable and Serializable both depend on CirVideo and CirImg also supporting each format,
 * which CirVideo does.
 */
public class CirPostModel implements Parcelable, Serializable {
    private String circleId;

    private String postId;
    private String userName;
    //帖子头像
    private String icon;
    //帖子内容
    private String text;
    //视频
    private CirVideo video;
    //1置顶，0不置顶
    private int isTop;
    //1加精，0不加精
    private int isFine;
    //分享数
    private int shareCount;
    //点赞数
    private int likeCount;
    //评论数
    private int commentCount;
    //帖子图片
    private List<CirImg> images;
    //帖子额外信息
    private String cpack;
    //发帖时间
    private int postTime;
    //自身是否点赞
    private int isLike;
    //分享路径
    private String shareUrl;
    private String userId;

    @Override
    public String toString() {
        return "CirPostModel{" +
                "circleId='" + circleId + "'" +
                "postId='" + postId + '\'' +
                ", userName='" + userName + '\'' +
                ", icon='" + icon + '\'' +
                ", text='" + text + '\'' +
                ", video=" + video +
                ", isTop=" + isTop +
                ", isFine=" + isFine +
                ", shareCount=" + shareCount +
                ", likeCount=" + likeCount +
                ", commentCount=" + commentCount +
                ", images=" + images +
                ", cpack='" + cpack + '\'' +
                ", postTime='" + postTime + '\'' +
                ", isLike='" + isLike + '\'' +
                ", serverTime='" + serverTime + '\'' +
                '}';
    }

    /**
     * Returns null, not an empty list, when the array is null or empty, so callers must check for
     * null. Elements that are not JSON objects are skipped. Parsed posts whose postId is missing
     * or empty are also skipped, because optString yields an empty string for a missing key. For
     * example, an array of three objects where one lacks "postId" gives a list of two.
     */
    public static ArrayList< CirPostModel> parse(JSONArray array, long time) {
        if(array == null || array.length() == 0) return null;
        int len = array.length();
         // The capacity is an upper bound, since skipped elements leave slots unused.
         ArrayList< CirPostModel> models = new  ArrayList< CirPostModel>(len);
        for (int i = 0; i < len; ++i) {
            JSONObject jsonObject = array.optJSONObject(i);
            if(jsonObject == null) continue;
             CirPostModel model =  CirPostModel.parse(jsonObject,time);
            if(TextUtils.isEmpty(model.getPostId())) continue;
            models.add(model);
        }
        return models;
    }

    /**
     * Always returns a new model; an object without a "postId" still yields a model, with an empty
     * id.
     */
    public static  CirPostModel parse(JSONObject jsonObject, long currTime) {
         CirPostModel model = new  CirPostModel();
        model.create(jsonObject,currTime);
        return model;
    }

    /**
     * Missing string keys become empty strings and missing counters and flags become 0. A missing
     * or non-object "video" leaves video null through CirVideo.parse. currTime is stored as
     * serverTime, so every post parsed from one response carries the same value.
     */
    public void create(JSONObject jsonObject,long currTime) {
        circleId = jsonObject.optString("circleId");
        postId = jsonObject.optString("postId");
        userName = jsonObject.optString("userName");
        icon = jsonObject.optString("icon");
        text = jsonObject.optString("text");
        isTop = jsonObject.optInt("isTop",0);
        isFine = jsonObject.optInt("isFine",0);
        shareCount = jsonObject.optInt("shareCount",0);
        likeCount = jsonObject.optInt("likeCount",0);
        commentCount = jsonObject.optInt("commentCount",0);
        cpack = jsonObject.optString("cpack");
        video = CirVideo.parse(jsonObject.optJSONObject("video"));
        images = CirImg.parse(jsonObject.optJSONArray("images"));
        isLike = jsonObject.optInt("isLike",0);
        postTime = jsonObject.optInt("postTime", 0);
        shareUrl = jsonObject.optString("shareUrl");
        userId = jsonObject.optString("userId");
        serverTime = currTime;
    }

    public String getCircleId() {
        return circleId;
    }

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public CirVideo getVideo() {
        return video;
    }

    public void setVideo(CirVideo video) {
        this.video = video;
    }

    /**
     * Returns null when there is no video. Otherwise it returns the JsonUtil form that
     * setVideoJson reads back.
     */
    public String getVideoJson() {
        if(video == null) return null;
        return JsonUtil.toJson(video);
    }

    /**
     * True only when a video exists and its url is non-empty; a video parsed from JSON without
     * "url" has an empty url and so counts as no video.
     */
    public boolean hasVideo(){
        if(video == null) return false;
        if(video.getUrl() == null) return false;
        return video.getUrl().length() > 0;
    }

    public void setVideoJson(String videoJson) {
        // The parsed result replaces the video field.
        this.video = JsonUtil.fromJson(videoJson, CirVideo.class);
    }

    /**
     * Only the value 1 counts as pinned, so a stored 2 reads as false here while getIsTop still
     * returns 2.
     */
    public boolean isTop() {
        return isTop == 1;
    }

    /**
     * The boolean and int setters both write the same field; the boolean form can only store 0 or
     * 1.
     */
    public void setIsTop(boolean isTop) {
        this.isTop = isTop ? 1 : 0;
    }

    public int getIsTop() {
        return isTop;
    }

    public void setIsTop(int isTop) {
        this.isTop = isTop;
    }

    public boolean isFine() {
        return isFine == 1;
    }

    public void setIsFine(boolean isFine) {
        this.isFine = isFine ? 1 : 0;
    }

    public int getIsFine() {
        return isFine;
    }

    public void setIsFine(int isFine) {
        this.isFine = isFine;
    }

    public int getShareCount() {
        return shareCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        // Negative counts are clamped, so setLikeCount(-1) stores 0. create and updateModel assign
        // the field directly and skip this clamp.
        if(likeCount < 0) likeCount = 0;
        this.likeCount = likeCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public List<CirImg> getImages() {
        return images;
    }

    public void setImages(List<CirImg> images) {
        this.images = images;
    }

    /**
     * Replaces the whole image list with the JsonUtil-parsed result; getImagesJson gives the
     * matching string form.
     */
    public void setImagesJson(String imagesJson) {
        this.images = JsonUtil.fromJsons(imagesJson, CirImg.class);
    }

    public String getImagesJson() {
        return JsonUtil.toJson(images);
    }

    public String getCpack() {
        return cpack;
    }

    public void setCpack(String cpack) {
        this.cpack = cpack;
    }

    public int getPostTime() {
        return postTime;
    }

    public void setPostTime(int postTime) {
        this.postTime = postTime;
    }

    public boolean isLike() {
        return isLike == 1;
    }

    public int getIsLike() {
        return isLike;
    }

    public void setIsLike(int isLike) {
        this.isLike = isLike;
    }

    public void setIsLike(boolean isLike) {
        this.isLike = isLike ? 1 : 0;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public long getServerTime() {
        return serverTime;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    /**
     * Does nothing unless both models have the same postId, compared ignoring case; a null postId
     * on this model never matches. postModel itself must be non-null. circleId is kept when the
     * incoming one is empty, while every other field, including nulls and zero counts, is
     * overwritten.
     */
    public void updateModel(CirPostModel postModel){
        if(postId == null || !postId.equalsIgnoreCase(postModel.postId)) return;
        if(!TextUtils.isEmpty(postModel.circleId))
            circleId = postModel.circleId;
        userName = postModel.userName;
        icon = postModel.icon;
        text = postModel.text;
        video = postModel.video;
        images = postModel.images;
        cpack = postModel.cpack;
        isLike = postModel.isLike;
        isTop = postModel.isTop;
        isFine = postModel.isFine;
        commentCount = postModel.commentCount;
        likeCount = postModel.likeCount;
        shareCount = postModel.shareCount;
        shareUrl = postModel.shareUrl;
        postTime = postModel.postTime;
       userId = postModel.userId;
        serverTime = postModel.serverTime;
    }

    /**
     * Holds the currTime passed to create, or the value copied by updateModel or the parcel; it is
     * not read from the post JSON.
     */
    private long serverTime;


    public CirPostModel() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or reordering a field in
     * one place without the other corrupts every field after it.
     */
    protected CirPostModel(Parcel in) {
        circleId = in.readString();
        postId = in.readString();
        userName = in.readString();
        icon = in.readString();
        text = in.readString();
        isTop = in.readInt();
        isFine = in.readInt();
        shareCount = in.readInt();
        likeCount = in.readInt();
        commentCount = in.readInt();
        // The class loader is passed so the nested CirVideo and its CirImg can be rebuilt; a null
        // video written by writeParcelable comes back as null.
        video = in.readParcelable(CirVideo.class.getClassLoader());
        // Pairs with writeTypedList in writeToParcel and rebuilds each image through
        // CirImg.CREATOR.
        images = in.createTypedArrayList(CirImg.CREATOR);
        cpack = in.readString();
        postTime = in.readInt();
        isLike = in.readInt();
        shareUrl = in.readString();
        serverTime = in.readLong();
        userId = in.readString();
    }

    public static final Creator<CirPostModel> CREATOR = new Creator<CirPostModel>() {
        @Override
        public CirPostModel createFromParcel(Parcel in) {
            return new CirPostModel(in);
        }

        @Override
        public CirPostModel[] newArray(int size) {
            return new CirPostModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(circleId);
        dest.writeString(postId);
        dest.writeString(userName);
        dest.writeString(icon);
        dest.writeString(text);
        dest.writeInt(isTop);
        dest.writeInt(isFine);
        dest.writeInt(shareCount);
        dest.writeInt(likeCount);
        dest.writeInt(commentCount);
        dest.writeParcelable(video, flags);
        dest.writeTypedList(images);
        dest.writeString(cpack);
        dest.writeInt(postTime);
        dest.writeInt(isLike);
        dest.writeString(shareUrl);
        dest.writeLong(serverTime);
        dest.writeString(userId);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
