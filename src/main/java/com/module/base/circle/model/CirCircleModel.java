/*
 * Holds one circle's data as a mutable bean. The bean is filled from a server JSON object by
 * parse, stored and rebuilt as strings through the *Json getters and setters, and passed between
 * Android components as a Parcelable. Numeric fields start at INVALID_VALUE so merge can tell
 * unset fields from set ones, while update overwrites most fields from a newer copy. The nested
 * Cover holds an image or a video, chosen by the coverType that parse reads. roleId drives
 * isAttention, isCircleManager and isCircleOwner, and setIsAttention writes into roleId rather
 * than into the isAttention field.
 */
package com.module.base.circle.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.alnedex.core.utils.JsonUtil;
import com.alnedex.core.utils.ListUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 圈子model<br>
 * <p>
 * a {@link #circleId} can unique identify a {@link CirCircleModel}
 */
@SuppressWarnings("WeakerAccess")
public class CirCircleModel implements Parcelable {

    /**
     * Marks an int or long field as never set, and merge fills only fields that still hold it. It
     * differs from the 0 that org.json's optInt returns for a missing key. A model built by parse
     * therefore holds 0 for absent counts, and merge keeps those zeros instead of replacing them.
     */
    private static final int INVALID_VALUE = -1;

    private String circleId;
    private String userId;
    private String ownerUserId;
    private int updateTime = INVALID_VALUE;
    private String userName;
    private String icon;
    private String title;
    private String description;
    private String avaterTeam;

    /**
     * Kept together with coverType, but Cover reports its own type from which of its fields is
     * filled, so the two can disagree when the setters are used separately.
     */
    private Cover cover; // 封面

    private int coverType = INVALID_VALUE; // 1：图片（默认），2：视频

    private int shareCount = INVALID_VALUE;
    private int likeCount = INVALID_VALUE;
    private int commentCount = INVALID_VALUE;
    private int isLike = INVALID_VALUE;
    private int createTime = INVALID_VALUE;
    /**
     * Only the Parcel constructor assigns this field; isAttention() and setIsAttention() read and
     * write roleId instead.
     */
    @Deprecated
    private int isAttention = INVALID_VALUE; // 1:是,0:否
    private int isNew = INVALID_VALUE; // 1:新建,0:否,-1:无效

    private String cpack;
    private String shareUrl;
    /**
     * Role of the current user in this circle: 1 counts as owner, 1 and 2 as manager, and 1, 2 and
     * 3 as following. INVALID_VALUE means not yet known, which isNotComplete checks.
     */
    private int roleId = INVALID_VALUE;

    /**
     * Filled only through setIconListJson or merge; transformIconList builds a separate list from
     * avaterTeam and does not touch this field.
     */
    private List<String> iconList;
    private List<String> tags;
    private List<CirPostModel> posts;

    private int userSum = INVALID_VALUE; // 用户数量
    /**
     * A long sentinel, also -1, so merge treats serverTime the same way as the int fields.
     */
    private long serverTime = INVALID_VALUE;

    private int status = INVALID_VALUE;
    private int postCount = INVALID_VALUE;
    private int fansCount = INVALID_VALUE;

    /**
     * 圈子封面类型
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CoverType {
        /**
         * 图片
         */
        int IMAGE = 1;
        /**
         * 小视频
         */
        int VIDEO = 2;
    }

    /**
     * 空构造方法
     */
    public CirCircleModel() {
    }

    /**
     * Builds a minimal model that carries only the id and role; every other field keeps its unset
     * default, so isNotComplete reports true for it because cover is null.
     */
    public CirCircleModel(String circleId, int roleId) {
        this.circleId = circleId;
        this.roleId = roleId;
    }


    /**
     * 圈子id
     *
     * @return 圈子id
     */
    public String getCircleId() {
        // Maps a null id to the empty string so callers always get a non-null value; an unset id
        // and an empty id therefore look the same.
        return circleId != null ? circleId : "";
    }

    /**
     * 圈子id
     *
     * @param circleId circleId
     */
    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }

    /**
     * 圈子更新时间
     *
     * @return 圈子更新时间
     */
    public int getUpdateTime() {
        return updateTime;
    }

    /**
     * 圈子更新时间
     *
     * @param updateTime updateTime
     */
    public void setUpdateTime(int updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * 用户名
     *
     * @return userName
     */
    public String getUserName() {
        return userName;
    }

    /**
     * 用户名
     *
     * @param userName userName
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * 圈主图标
     *
     * @return 圈主图标
     */
    public String getIcon() {
        return icon;
    }

    /**
     * 圈主图标
     *
     * @param icon icon
     */
    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * 圈子标题
     *
     * @return 圈子标题
     */
    public String getTitle() {
        return title;
    }

    /**
     * 圈子标题
     *
     * @param title title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * 圈子简介描述
     *
     * @return 圈子简介描述
     */
    public String getDescription() {
        return description;
    }

    /**
     * 圈子简介描述
     *
     * @param description description
     */
    public void setDescription(String description) {
        this.description = description;
    }


    /**
     * 获取圈子背景
     *
     * @return 圈子背景
     */
    public Cover getCover() {
        return cover;
    }

    /**
     * 设置圈子封面
     *
     * @param cover cover
     */
    public void setcover(Cover cover) {
        this.cover = cover;
    }


    /**
     * 获取圈子背景json
     *
     * @return 圈子背景json
     */
    public String getCoverJson() {
        // Serializes the Cover through JsonUtil; getCoverJson and setCoverJson form a pair for
        // keeping the cover as one string and rebuilding it.
        return JsonUtil.toJson(cover);
    }

    /**
     * 设置圈子背景json
     *
     * @param json json
     */
    public void setCoverJson(String json) {
        this.cover = JsonUtil.fromJson(json, Cover.class);
    }


    /**
     * 圈子背景的类型 1：图片（默认），2：视频
     *
     * @return coverType
     */
    @CoverType
    public int getCoverType() {
        return coverType;
    }


    /**
     * 返回封面类型是否有效
     *
     * @return true:有效，false：无效
     */
    public boolean isCoverTypeEnable() {
        // True only for 1 (image) and 2 (video). The unset -1 and the 0 that parse stores for a
        // missing coverType both count as invalid.
        return coverType >= 1 && coverType <= 2;
    }

    /**
     * 圈子背景的类型 1：图片（默认），2：视频
     *
     * @param coverType coverType
     */
    public void setCoverType(@CoverType int coverType) {
        this.coverType = coverType;
    }

    /**
     * 圈子分享次数
     *
     * @return 圈子分享次数
     */
    public int getShareCount() {
        return shareCount;
    }

    /**
     * 圈子分享次数
     *
     * @param shareCount shareCount
     */
    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    /**
     * 圈子点赞次数
     *
     * @return 圈子点赞次数
     */
    public int getLikeCount() {
        return likeCount;
    }

    /**
     * 圈子点赞次数
     *
     * @param likeCount likeCount
     */
    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    /**
     * 圈子评论次数
     *
     * @return 圈子评论次数
     */
    public int getCommentCount() {
        return commentCount;
    }

    /**
     * 圈子评论次数
     *
     * @param commentCount commentCount
     */
    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    /**
     * 用户是否喜欢数据（点过赞)
     *
     * @return 用户是否喜欢数据（点过赞)
     */
    public int getIsLike() {
        return isLike;
    }

    /**
     * 用户是否喜欢数据（点过赞)
     *
     * @return 用户是否喜欢数据（点过赞)
     */
    public boolean isLike() {
        // Only the value 1 counts as liked, so both the unset -1 and 0 read false.
        return isLike == 1;
    }

    /**
     * 用户是否喜欢数据（点过赞)
     *
     * @param isLike isLike
     */
    public void setIsLike(int isLike) {
        this.isLike = isLike;
    }

    /**
     * 用户是否喜欢数据（点过赞)
     *
     * @param isLike isLike
     */
    public void setIsLike(boolean isLike) {
        this.isLike = isLike ? 1 : 0;
    }

    /**
     * 圈子创建时间戳(currentTime)
     *
     * @return 圈子创建时间戳(currentTime)
     */
    public int getCreateTime() {
        return createTime;
    }

    /**
     * 圈子创建时间戳(currentTime)
     *
     * @param createTime createTime
     */
    public void setCreateTime(int createTime) {
        this.createTime = createTime;
    }

    /**
     * 用户是否关注此圈
     *
     * @return 用户是否关注此圈
     */
    public boolean isAttention() {
        // Derived from roleId, not from the isAttention field: roles 1, 2 and 3 count as
        // following, while 0, the unset -1 and any other value count as not following.
        switch (roleId) {
            case 1:
            case 2:
            case 3:
                return true;
            default:
                return false;
        }
    }

    /**
     * 用户是否关注此圈
     *
     * @param isAttention isAttention
     */
    public void setIsAttention(boolean isAttention) {
        // When attention is set to false, every role drops to 0. When it is set to true, role 1 or
        // 3 is kept and any other role becomes 3. Example: a role-2 model after
        // setIsAttention(true) holds 3, so isCircleManager turns false.
        this.roleId = (this.roleId == 1 || this.roleId == 3)
                ? (isAttention ? this.roleId : 0)
                : (isAttention ? 3 : 0);
    }

    /**
     * 圈子状态是新建 还是更新
     *
     * @return 1:新建,0:否,-1:无效
     */
    public int getIsNew() {
        return isNew;
    }

    /**
     * 圈子状态是新建 还是更新
     *
     * @param isNew 1:新建,0:否,-1:无效
     */
    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    /**
     * 圈子状态是否是 新建
     *
     * @return true：新建的圈子；false：更新的圈子
     */
    public boolean isNew() {
        return isNew == 1;
    }

    /**
     * 圈子状态是新建 还是更新
     *
     * @param isNew true：新建的圈子；false：更新的圈子
     */
    public void setIsNew(boolean isNew) {
        this.isNew = isNew ? 1 : 0;
    }

    /**
     * 圈子在本地状态的cpack
     *
     * @return 圈子在本地状态的cpack
     */
    public String getCpack() {
        return cpack;
    }

    /**
     * 圈子在本地状态的cpack
     *
     * @param cpack cpack
     */
    public void setCpack(String cpack) {
        this.cpack = cpack;
    }

    /**
     * 圈子的分享url
     *
     * @return 圈子的分享url
     */
    public String getShareUrl() {
        return shareUrl;
    }

    /**
     * 圈子的分享url
     *
     * @param shareUrl shareUrl
     */
    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    /**
     * 圈子内roleId
     *
     * @return 圈子内roleId
     */
    public int getRoleId() {
        return roleId;
    }

    /**
     * 圈子内roleId
     *
     * @param roleId roleId
     */
    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }

    /**
     * 圈子标签
     *
     * @return 圈子标签
     */
    public List<String> getTags() {
        return tags;
    }

    /**
     * 圈子标签
     *
     * @param tags tags
     */
    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    /**
     * 获取圈子内的帖子
     *
     * @return 获取圈子内的帖子
     */
    public List<CirPostModel> getPosts() {
        return posts;
    }

    /**
     * 设置 圈子内的帖子
     *
     * @param posts 设置 圈子内的帖子
     */
    public void setPosts(List<CirPostModel> posts) {
        this.posts = posts;
    }

    /**
     * 获取圈子用户数量
     *
     * @return 获取圈子用户数量
     */
    public int getUserSum() {
        return userSum;
    }

    /**
     * 获取圈子用户数量
     *
     * @param userSum 设置 用户数量
     */
    public void setUserSum(int userSum) {
        this.userSum = userSum;
    }

    /**
     * 获取服务器时间
     *
     * @return 获取服务器时间
     */
    public long getServerTime() {
        return serverTime;
    }

    /**
     * 设置圈子封面
     *
     * @param cover cover
     */
    public void setCover(Cover cover) {
        this.cover = cover;
    }

    /**
     * 判断圈子数据是否不完整
     *
     * @return true：不完整；false：完整
     */
    public boolean isNotComplete() {
        // Counts the model as incomplete when circleId, cover, avaterTeam or ownerUserId is
        // missing, or when roleId is still -1. parse never sets avaterTeam, so a model from parse
        // alone stays incomplete until setAvaterTeam or merge supplies that value.
        return TextUtils.isEmpty(circleId) || cover == null || TextUtils.isEmpty(getAvaterTeam())
                || TextUtils.isEmpty(getOwnerUserId()) || roleId == INVALID_VALUE;
    }

    /**
     * 设置服务器时间
     *
     * @param serverTime 服务器时间
     */
    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }


    /**
     * 圈子tags json
     *
     * @return tags展示json
     */
    public String getTagsJson() {
        return JsonUtil.toJson(tags);
    }

    /**
     * 圈子tags json
     *
     * @param json json
     */
    public void setTagsJson(String json) {
        // The anonymous TypeToken subclass keeps the generic List<String> type available at
        // runtime, so JsonUtil can build a typed list.
        this.tags = JsonUtil.fromJsons(json, new TypeToken<List<String>>() {
        }.getType());
    }

    /**
     * 获取展示用的IconListJson
     *
     * @return icon_list展示json
     */
    public String getIconListJson() {
        return JsonUtil.toJson(iconList);
    }

    /**
     * 设置展示用的IconListJson
     *
     * @param json json
     */
    public void setIconListJson(String json) {
        this.iconList = JsonUtil.fromJsons(json, new TypeToken<List<String>>() {
        }.getType());
    }

    /**
     * 获取展示用的 iconList
     *
     * @return iconList
     */
    public List<String> getIconList() {
        return this.iconList;
    }

    /**
     * 圈子内帖子
     *
     * @return json
     */
    public String getPostsJson() {
        return JsonUtil.toJson(posts);
    }

    /**
     * 圈子内帖子
     *
     * @param json json
     */
    public void setPostsJson(String json) {
        this.posts = JsonUtil.fromJsons(json, new TypeToken<List<CirPostModel>>() {

        }.getType());
        // Each parsed post is stamped with this circle's id, so circleId must already be set
        // before this call; parse assigns circleId first for that reason.
        if (posts != null && posts.size() > 0) {
            for (CirPostModel model : posts) {
                model.setCircleId(circleId);
            }
        }
    }

    /**
     * 获取圈子内帖子数量
     *
     * @return int
     */
    public int getPostSum() {
        // Counts only the posts held in memory, which can differ from the server-supplied
        // postCount.
        return posts == null ? 0 : posts.size();
    }

    /**
     * 判断当前是否是管理员身份
     *
     * @return true：管理员；false：非管理员
     */
    public boolean isCircleManager() {
        // Roles 1 and 2 qualify; role 3 follows the circle but is not a manager.
        return roleId == 1 || roleId == 2;
    }

    /**
     * 判断当前是否是创建者身份
     *
     * @return true：创建者；false：非创建者
     */
    public boolean isCircleOwner() {
        // Only role 1 is the owner, which is also a manager.
        return roleId == 1;
    }


    /**
     * 用新的一个model，更新原有数据
     *
     * @param model model
     */
    public void update(CirCircleModel model) {
        // A null model leaves everything unchanged. Otherwise most fields take the other model's
        // values even when those are null or -1, which suits a full newer copy. circleId and
        // iconList are not touched.
        if (model == null) {
            return;
        }
        this.title = model.title;
        this.cover = model.cover;
        this.coverType = model.coverType;
        this.userName = model.userName;
        this.icon = model.icon;
        this.createTime = model.createTime;
        this.updateTime = model.updateTime;
        this.description = model.description;
        this.shareCount = model.shareCount;
        this.likeCount = model.likeCount;
        this.commentCount = model.commentCount;
        this.isLike = model.isLike;
        this.cpack = model.cpack;
        this.tags = model.tags;
        this.shareUrl = model.shareUrl;
        this.roleId = model.roleId;
        this.userSum = model.userSum; //用户数量
        this.fansCount = model.fansCount;
        this.postCount = model.postCount;

        this.status = model.status;
        // isNew, posts and avaterTeam are the exceptions: each changes only when the incoming
        // value is 1, a non-empty list or a non-empty string. Example: an incoming empty posts
        // list keeps the current posts.
        this.isNew = model.isNew() ? model.isNew : this.isNew;
        this.posts = (model.posts != null && model.posts.size() > 0) ? model.posts : this.posts;
        this.serverTime = model.serverTime;

        this.userId = model.userId;
        this.ownerUserId = model.ownerUserId;
        this.avaterTeam = TextUtils.isEmpty(model.avaterTeam) ? this.avaterTeam : model.avaterTeam;

    }

    /**
     * 用新的一个model，更新原有数据
     * <p>
     * 原有数据若为空，用新的数据替代
     * 原有数据若不为空，不用新数据替代
     *
     * @param model model
     */
    public void merge(CirCircleModel model) {
        // Fills only fields that are still empty here: strings when TextUtils.isEmpty holds, lists
        // when ListUtils.isEmpty holds, and numbers when they equal INVALID_VALUE. Example:
        // this.likeCount -1 with model.likeCount 5 gives 5, but this.likeCount 0 stays 0. circleId
        // is never changed.
        if (model == null) {
            return;
        }
        this.title = (TextUtils.isEmpty(this.title)) ? model.title : this.title;

        this.ownerUserId = (TextUtils.isEmpty(this.ownerUserId)) ? model.ownerUserId : this.ownerUserId;
        this.cover = (this.cover == null) ? model.cover : this.cover;
        this.coverType = (this.coverType == INVALID_VALUE) ? model.coverType : this.coverType;
        this.userName = (TextUtils.isEmpty(this.userName)) ? model.userName : this.userName;
        this.icon = (TextUtils.isEmpty(this.icon)) ? model.icon : this.icon;
        this.createTime = (this.createTime == INVALID_VALUE) ? model.createTime : this.createTime;
        this.updateTime = (this.updateTime == INVALID_VALUE) ? model.updateTime : this.updateTime;
        this.description = (TextUtils.isEmpty(this.description)) ? model.description : this.description;
        this.shareCount = (this.shareCount == INVALID_VALUE) ? model.shareCount : this.shareCount;
        this.likeCount = (this.likeCount == INVALID_VALUE) ? model.likeCount : this.likeCount;
        this.commentCount = (this.commentCount == INVALID_VALUE) ? model.commentCount : this.commentCount;
        this.isLike = (this.isLike == INVALID_VALUE) ? model.isLike : this.isLike;
        this.cpack = (TextUtils.isEmpty(this.cpack)) ? model.cpack : this.cpack;
        this.tags = (ListUtils.isEmpty(this.tags)) ? model.tags : this.tags;
        this.shareUrl = (TextUtils.isEmpty(this.shareUrl)) ? model.shareUrl : this.shareUrl;
        this.roleId = (this.roleId == INVALID_VALUE) ? model.roleId : this.roleId;
        this.userSum = (this.userSum == INVALID_VALUE) ? model.userSum : this.userSum; //用户数量
        this.fansCount = (this.fansCount == INVALID_VALUE) ? model.fansCount : this.fansCount;
        this.postCount = (this.postCount == INVALID_VALUE) ? model.postCount : this.postCount;
        this.status = (this.status == INVALID_VALUE) ? model.status : this.status;
        // isNew does not follow the fill-if-empty rule: it takes the incoming value whenever that
        // value is 1, even over an existing 0.
        this.isNew = (model.isNew()) ? model.isNew : this.isNew;

        this.posts = (ListUtils.isEmpty(this.posts)) ? model.posts : this.posts;
        this.serverTime = (this.serverTime == INVALID_VALUE) ? model.serverTime : this.serverTime;
        this.userId = (TextUtils.isEmpty(this.userId)) ? model.userId : this.userId;
        this.avaterTeam = (TextUtils.isEmpty(this.avaterTeam)) ? model.avaterTeam : this.avaterTeam;
        this.iconList = (ListUtils.isEmpty(this.iconList)) ? model.iconList : this.iconList;


    }

    /**
     * 将avaterTeam按";"拆分为图片链接列表
     *
     * @return List<String> 包含一些图片链接的list
     */
    public List<String> transformIconList() {
        // Returns null rather than an empty list when avaterTeam is null or empty.
        if (TextUtils.isEmpty(avaterTeam)) {
            return null;
        }
        // String.split drops trailing empty pieces, so "a;b;" gives [a, b], while "a;;b" keeps an
        // empty middle entry. Arrays.asList gives a fixed-size list, so callers cannot add to it
        // or remove from it.
        String[] array = this.avaterTeam.split(";");
        return Arrays.asList(array);
    }


    @Override
    public String toString() {
        return "CirCircleModel{"
                + "circleId='" + circleId + '\''
                + ", updateTime=" + updateTime
                + ", userName='" + userName + '\''
                + ", icon='" + icon + '\''
                + ", title='" + title + '\''
                + ", description='" + description + '\''
                + ", cover='" + cover + '\''
                + ", coverType=" + coverType
                + ", shareCount=" + shareCount
                + ", likeCount=" + likeCount
                + ", commentCount=" + commentCount
                + ", isLike=" + isLike
                + ", createTime=" + createTime
                + ", tags=" + tags
                + ", posts=" + posts
                + ", cpack=" + cpack
                + ", shareUrl=" + shareUrl
                + ", roleId=" + roleId
                + ", serverTime=" + serverTime
                + '}';
    }

    /**
     * 解析json
     *
     * @param json       json
     * @param serverTime 服务器时间
     * @return list
     */
    public static ArrayList<CirCircleModel> parse(JSONArray json, long serverTime) {
        // A null or empty array yields null rather than an empty list, so callers must check for
        // null.
        final int len = json == null ? 0 : json.length();
        if (len == 0) {
            return null;
        } else {
            ArrayList<CirCircleModel> models = new ArrayList<>(len);
            for (int i = 0; i < len; i++) {
                JSONObject jo = json.optJSONObject(i);
                // Array entries that are not JSON objects are skipped, and so are circles with an
                // empty id. If every entry is skipped, the result is an empty list, not null.
                if (jo != null) {
                    CirCircleModel model = CirCircleModel.parse(jo, serverTime);
                    if (!TextUtils.isEmpty(model.getCircleId())) {
                        models.add(model);
                    }
                }
            }
            return models;
        }
    }

    /**
     * 将接口传过来的json转化为java bean
     */
    public static CirCircleModel parse(JSONObject json, long serverTime) {
        // Expects a non-null json. Missing string keys become "" and missing int keys become 0
        // through optString and optInt, so the fields read here never keep the -1 unset value.
        CirCircleModel model = new CirCircleModel();

        model.circleId = json.optString("circleId");
        model.updateTime = json.optInt("updateTime");
        model.userName = json.optString("userName");
        model.icon = json.optString("icon");
        model.title = json.optString("title");
        model.description = json.optString("description");

        //封面
        int coverType = json.optInt("coverType");
        // A coverType of 1 or 2 fills the matching Cover branch. Any other value, including the 0
        // for a missing key, yields a Cover whose image and video are both null.
        model.coverType = coverType;
        model.cover = Cover.parse(json.optJSONObject("cover"), coverType);

        model.shareCount = json.optInt("shareCount");
        model.likeCount = json.optInt("likeCount");
        model.commentCount = json.optInt("commentCount");
        model.isLike = json.optInt("isLike");
        model.createTime = json.optInt("createTime");

        model.cpack = json.optString("cpack");
        model.shareUrl = json.optString("shareUrl");
        model.roleId = json.optInt("roleId");
        // This server key is the lower-case usersum, unlike the camel-case keys around it.
        model.userSum = json.optInt("usersum");


        model.setTagsJson(json.optString("tags"));
        // Posts are parsed after circleId is assigned, so setPostsJson can copy that id onto each
        // post.
        model.setPostsJson(json.optString("posts"));

        model.setOwnerUserId(json.optString("ownerUserId"));
        model.setUserId(json.optString("userId"));
        model.setPostCount(json.optInt("postCount"));
        model.setFansCount(json.optInt("fansCount"));
        model.setStatus(json.optInt("status"));

        model.setIconListJson(json.optString("iconList"));
        // serverTime comes from the caller, not from the JSON, so every circle in one
        // parse(JSONArray) call shares the same value.
        model.serverTime = serverTime;
        return model;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getOwnerUserId() {
        return ownerUserId;
    }

    public void setOwnerUserId(String ownerUserId) {
        this.ownerUserId = ownerUserId;
    }


    /**
     * 返回圈子封面，关于人物头像
     *
     * @return 圈子封面，关于人物头像
     */
    public String getAvaterTeam() {
        return avaterTeam;
    }

    public void setAvaterTeam(String avaterTeam) {
        this.avaterTeam = avaterTeam;
    }

    public int getPostCount() {
        return postCount;
    }

    public void setPostCount(int postCount) {
        this.postCount = postCount;
    }


    /**
     * 状态
     *
     * @return status
     */
    public int getStatus() {
        return status;
    }

    /**
     * 状态
     *
     * @param status status
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public int getFansCount() {
        return fansCount;
    }

    public void setFansCount(int fansCount) {
        this.fansCount = fansCount;
    }

    /**
     * A static alias for the two-argument constructor, giving a model that holds only the id and
     * role.
     */
    public static CirCircleModel forSetting(String id, int role) {
        return new CirCircleModel(id, role);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor must read the fields in exactly this order and with matching
        // types; changing the order on only one side shifts every later value. iconList is not
        // written, so a copy rebuilt from the parcel has a null iconList.
        dest.writeString(this.circleId);
        dest.writeInt(this.updateTime);
        dest.writeString(this.userName);
        dest.writeString(this.icon);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeParcelable(this.cover, flags);
        dest.writeInt(this.coverType);
        dest.writeInt(this.shareCount);
        dest.writeInt(this.likeCount);

        dest.writeString(this.userId);
        dest.writeString(this.ownerUserId);

        dest.writeInt(this.commentCount);
        dest.writeInt(this.isLike);
        dest.writeInt(this.createTime);
        dest.writeInt(this.isAttention);
        dest.writeInt(this.isNew);
        dest.writeString(this.cpack);
        dest.writeString(this.shareUrl);
        dest.writeInt(this.roleId);
        dest.writeStringList(this.tags);
        dest.writeTypedList(this.posts);
        dest.writeInt(this.userSum);
        dest.writeLong(this.serverTime);
        dest.writeString(this.avaterTeam);
        dest.writeInt(this.status);
        dest.writeInt(this.postCount);
        dest.writeInt(this.fansCount);
    }

    protected CirCircleModel(Parcel in) {
        // Mirrors writeToParcel field for field, including the deprecated isAttention value and
        // userId and ownerUserId placed between likeCount and commentCount.
        this.circleId = in.readString();
        this.updateTime = in.readInt();
        this.userName = in.readString();
        this.icon = in.readString();
        this.title = in.readString();
        this.description = in.readString();
        // The class loader lets the Parcel find Cover's CREATOR when it rebuilds the nested cover.
        this.cover = in.readParcelable(Cover.class.getClassLoader());
        this.coverType = in.readInt();
        this.shareCount = in.readInt();
        this.likeCount = in.readInt();

        this.userId = in.readString();
        this.ownerUserId = in.readString();

        this.commentCount = in.readInt();
        this.isLike = in.readInt();
        this.createTime = in.readInt();
        this.isAttention = in.readInt();
        this.isNew = in.readInt();
        this.cpack = in.readString();
        this.shareUrl = in.readString();
        this.roleId = in.readInt();
        this.tags = in.createStringArrayList();
        // Posts are rebuilt with CirPostModel's CREATOR, matching the writeTypedList call in
        // writeToParcel.
        this.posts = in.createTypedArrayList(CirPostModel.CREATOR);
        this.userSum = in.readInt();
        this.serverTime = in.readLong();
        this.avaterTeam = in.readString();
        this.status = in.readInt();
        this.postCount = in.readInt();
        this.fansCount = in.readInt();
    }

    /**
     * Android uses this CREATOR to rebuild CirCircleModel instances and arrays from a Parcel.
     */
    public static final Creator<CirCircleModel> CREATOR = new Creator<CirCircleModel>() {
        @Override
        public CirCircleModel createFromParcel(Parcel source) {
            return new CirCircleModel(source);
        }

        @Override
        public CirCircleModel[] newArray(int size) {
            return new CirCircleModel[size];
        }
    };

    /**
     * 圈子封面，包括图片和视频两种类型
     */
    public static class Cover implements Parcelable {


        /**
         * parse sets at most one of these fields, according to the coverType it receives; the
         * setters can set both, or neither.
         */
        public CirImg image;
        public CirVideo video;

        /**
         * 将接口传过来的json转化为java bean
         */
        public static Cover parse(JSONObject json, int coverType) {
            // For an image cover, a null json leaves image null, because CirImg.parse returns null
            // for null input.
            final Cover cover = new Cover();
            switch (coverType) {
                case CoverType.VIDEO:
                    cover.video = CirVideo.parse(json);
                    break;
                case CoverType.IMAGE:
                    cover.image = CirImg.parse(json);
                    break;
            }
            return cover;
        }

        /**
         * 空构造方法
         */
        public Cover() {
        }

        public CirImg getImage() {
            return image;
        }

        public void setImage(CirImg image) {
            this.image = image;
        }

        public CirVideo getVideo() {
            return video;
        }

        public void setVideo(CirVideo video) {
            this.video = video;
        }

        @CoverType
        public int getCoverType() {
            // Derived from which field is filled rather than stored: a Cover without a video
            // reports IMAGE even when it has no image, and one with both fields set reports VIDEO.
            return video == null ? CoverType.IMAGE : CoverType.VIDEO;
        }

        @Override
        public String toString() {
            return "Cover{" +
                    "image=" + image +
                    ", video=" + video +
                    '}';
        }

        /**
         * 获取当前封面图片url
         *
         * @return 图片
         */
        public String getCoverUrl() {
            // An empty Cover reports IMAGE here and yields null, since its image is null. A
            // video cover also needs video.getImage() to be non-null.
            switch (getCoverType()) {
                case CoverType.IMAGE:
                    return image == null ? null : image.getUrl();
                case CoverType.VIDEO:
                    return video.getImage().getUrl();

            }
            return null;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes image first and then video; the Parcel constructor reads them back in that
            // same order.
            dest.writeParcelable(this.image, flags);
            dest.writeParcelable(this.video, flags);
        }

        protected Cover(Parcel in) {
            this.image = in.readParcelable(CirImg.class.getClassLoader());
            this.video = in.readParcelable(CirVideo.class.getClassLoader());
        }

        public static final Creator<Cover> CREATOR = new Creator<Cover>() {
            @Override
            public Cover createFromParcel(Parcel source) {
                return new Cover(source);
            }

            @Override
            public Cover[] newArray(int size) {
                return new Cover[size];
            }
        };
    }
}
