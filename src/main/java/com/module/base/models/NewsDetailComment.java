/*
 * Holds one comment record that can be passed between Android components as a Parcelable, together
 * with its nested replies, an optional recommendation-flow news entry and a single reply child
 * used in notification entries. NewsDetailCommentTools fills these objects from JSON: parseComment
 * sets the comment fields and subCommentList, while parseFlowComment sets flowNewsinfo,
 * childComment, uid, cpack and upack. isComplete reports whether the flow entry, the comment and
 * its child all carry their required values. writeToParcel and the Parcel constructor must write
 * and read the fields in exactly the same order.
 */
package com.module.base.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alnedex.datasdk.model.entity.news.BaseObj;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;

import java.util.List;

public class NewsDetailComment extends BaseObj
{

    public String commContent;
    // 点踩计数
    public int    commDislike;
    // 评论ID
    public String commId;
    // 点赞计数
    public int    commLike;
    // 评论状态
    public int    commStatus;
    public long   commInsertTime;                               // 评论创建时间
    public long   commUpdTime;                                  // 评论更新时间
    public String contentId;                                    // 内容ID
    public String contentType;                                  // 内容类型
    /**
     * Filled recursively by parseComment and stays null when the JSON array is missing or empty;
     * it is parceled as a typed list read back through CREATOR.
     */
    public List<NewsDetailComment> subCommentList;              // 子评论列表
    public String                  parentCommentId;             // 父评论ID
    public String                  userId;                      // 用户ID
    /**
     * Although deprecated, it is still required to be non-empty by isComplete and is still written
     * to the parcel.
     */
    @Deprecated
    public String                  userName;                    // 用户名
    public String                  userSimpleName;              // 简单的用户名
    public String                  userAddress;                 // 用户地址
    public String                  userPhoto;                   // 用户头像
    public boolean                 isUserPointLikeComment;      // 是否点赞该评论
    /**
     * Required by isComplete but only read in parseFlowComment, so a comment built by parseComment
     * keeps it null.
     */
    public String                  uid;                         // 用户唯一id

    /**
     * Set from the report object by parseFlowComment, which stores empty strings when that object
     * is absent, so flow entries never leave these null.
     */
    public String cpack, upack;

    public FlowNewsinfo     flowNewsinfo;
    /**
     * The single reply shown with a flow or notification entry, separate from subCommentList;
     * parceled recursively through writeValue.
     */
    public NewsDetailComment childComment;

    public String   readStatus; // 阅读状态

    /**
     * Returns true only when all three checks pass. For example, a comment from parseComment has
     * flowNewsinfo null and uid null, so it always returns false; a flow entry whose content had
     * link_type 0 or lacked a replyComment also returns false. Each check treats null and empty
     * strings alike through TextUtils.isEmpty, and a non-positive insert time counts as missing.
     */
    public boolean isComplete()
    {
        boolean isCompileNewsDetailComment = true;
        boolean isCompileFlowNewsinfo = true;
        boolean isCompileChild = true;

        /*
         * 推荐流的 news info
         */
        if (flowNewsinfo == null
            || TextUtils.isEmpty(flowNewsinfo.content_id)
            || TextUtils.isEmpty(flowNewsinfo.displayStr)
            || TextUtils.isEmpty(flowNewsinfo.title)
            || flowNewsinfo.link_type <= 0)
        {
            isCompileFlowNewsinfo = false;
        }

        /*
         * 评论的数据结构
         */
        if (TextUtils.isEmpty(commId)
            || TextUtils.isEmpty(commContent)
            || TextUtils.isEmpty(userName)
            || TextUtils.isEmpty(uid)
            || commInsertTime <= 0)
        {
            isCompileNewsDetailComment = false;
        }

        /*
         * 消息通知中的单条评论的数据结构
         */
        if (childComment == null
            || TextUtils.isEmpty(childComment.commId)
            || TextUtils.isEmpty(childComment.commContent)
            || TextUtils.isEmpty(childComment.userName)
            || TextUtils.isEmpty(childComment.uid)
            || childComment.commInsertTime <= 0)
        {
            isCompileChild = false;
        }

        return isCompileFlowNewsinfo && isCompileNewsDetailComment && isCompileChild;
    }

    /**
     * parseComment sets this only when the key is present; otherwise it stays 0.
     */
    public int childCommentCount;
    public boolean isMyComment = false;

    /**
     * Not written to the parcel, so an unparceled copy gets this initializer again and always
     * starts at -1.
     */
    public int originalPraiseType = -1;

    /**
     * Also used by the Parcel constructor to rebuild every element of subCommentList.
     */
    public static final Creator<NewsDetailComment> CREATOR = new Creator<NewsDetailComment>() {

        @Override
        public NewsDetailComment createFromParcel(Parcel in) {
            return new NewsDetailComment(in);
        }

        @Override
        public NewsDetailComment[] newArray(int size)
        {
            return new NewsDetailComment[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(commContent);
        dest.writeInt(commDislike);
        dest.writeString(commId);
        dest.writeString(parentCommentId);
        dest.writeInt(commLike);
        dest.writeInt(commStatus);
        dest.writeLong(commInsertTime);
        dest.writeLong(commUpdTime);
        dest.writeString(contentId);
        dest.writeString(contentType);
        dest.writeTypedList(subCommentList);
        dest.writeString(userId);
        dest.writeString(userName);
        dest.writeString(userSimpleName);
        dest.writeString(userAddress);
        dest.writeString(userPhoto);
        dest.writeByte((byte) (isUserPointLikeComment ? 1 : 0));
        dest.writeString(uid);
        dest.writeValue(flowNewsinfo);
        dest.writeValue(childComment);
        dest.writeValue(cpack);
        dest.writeValue(upack);
        dest.writeValue(readStatus);
        dest.writeByte((byte) (isMyComment ? 1 : 0));
        dest.writeInt(childCommentCount);
    }

    /**
     * Used by the parsers, which then assign the public fields directly.
     */
    public NewsDetailComment()
    {}

    /**
     * Reads fields in the same order writeToParcel wrote them; originalPraiseType is not read and
     * keeps its -1 default.
     */
    protected NewsDetailComment(Parcel in)
    {
        commContent = in.readString();
        commDislike = in.readInt();
        commId = in.readString();
        parentCommentId = in.readString();
        commLike = in.readInt();
        commStatus = in.readInt();
        commInsertTime = in.readLong();
        commUpdTime = in.readLong();
        contentId = in.readString();
        contentType = in.readString();
        subCommentList = in.createTypedArrayList(CREATOR);
        userId = in.readString();
        userName = in.readString();
        userSimpleName = in.readString();
        userAddress = in.readString();
        userPhoto = in.readString();
        isUserPointLikeComment = in.readByte() == 1;
        uid = in.readString();
        // The class loader lets readValue resolve the Parcelable classes it finds in the stream.
        flowNewsinfo = (FlowNewsinfo) in.readValue(FlowNewsinfo.class.getClassLoader());
        childComment = (NewsDetailComment) in.readValue(NewsDetailComment.class.getClassLoader());
        // 与 writeToParcel 中的 writeValue 对应
        cpack = (String)in.readValue(null);
        upack = (String)in.readValue(null);
        readStatus = (String)in.readValue(null);
        // Any byte other than 1 reads as false.
        isMyComment = in.readByte() == 1 ? true : false;
        childCommentCount = in.readInt();
    }

    @Override
    public String toString()
    {
        // Prints most fields for logging; parentCommentId is not included, while
        // originalPraiseType is printed even though it is not parceled.
        return "NewsDetailComment{"
               + "commContent='"
               + commContent
               + '\''
               + ", commDislike="
               + commDislike
               + ", commId='"
               + commId
               + '\''
               + ", commLike="
               + commLike
               + ", commStatus="
               + commStatus
               + ", commInsertTime="
               + commInsertTime
               + ", commUpdTime="
               + commUpdTime
               + ", contentId='"
               + contentId
               + '\''
               + ", contentType='"
               + contentType
               + '\''
               + ", subCommentList="
               + subCommentList
               + ", userId='"
               + userId
               + '\''
               + ", userName='"
               + userName
               + '\''
               + ", userSimpleName='"
               + userSimpleName
               + '\''
               + ", userAddress='"
               + userAddress
               + '\''
               + ", userPhoto='"
               + userPhoto
               + '\''
               + ", isUserPointLikeComment="
               + isUserPointLikeComment
               + ", uid='"
               + uid
               + '\''
               + ", flowNewsinfo="
               + flowNewsinfo
               + ", childComment="
               + childComment
               + ", cpack='"
               + cpack
               + '\''
               + ", upack='"
               + upack
               + '\''
               + ", originalPraiseType="
               + originalPraiseType
               +", isMyComment=" + isMyComment
               + ", childCommentCount=" + childCommentCount
               + ", readStatus=" + readStatus
               + '}';
    }
}
