/*
 * Mutable record of one chat session. IMSessionMapper fills it, and IMDataSourceCache stores it in
 * a per-chat-type cache keyed by its id. It is Parcelable, so the Parcel constructor and
 * writeToParcel must keep their shared field order, and update copies every field from another
 * model.
 */
package com.module.base.message.data;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings({"unused", "WeakerAccess"})
public class IMSessionModel implements Parcelable {
    private String userName;
    private String userId;
    // Stored as a long and copied straight to and from IMSession by the mapper.
    private long pushDataTime;
    private String message;
    private String avatarUrl;
    private int msgCount;
    // Selects which IMDataSourceCache category holds the session. The cache only builds categories
    // for types 1 to 4.
    private int chatType;
    // Used as the key inside the session's category cache.
    private String id;
    private int personNum;
    private int roleId;

    public IMSessionModel() {
        super();
    }

    // Reads the fields in exactly the order writeToParcel writes them. Any new field must go at
    // the same position in both methods.
    protected IMSessionModel(Parcel in) {
        userName = in.readString();
        userId = in.readString();
        pushDataTime = in.readLong();
        message = in.readString();
        avatarUrl = in.readString();
        msgCount = in.readInt();
        chatType = in.readInt();
        id = in.readString();
        personNum = in.readInt();
        roleId = in.readInt();
    }

    public static final Creator<IMSessionModel> CREATOR = new Creator<IMSessionModel>() {
        @Override
        public IMSessionModel createFromParcel(Parcel in) {
            return new IMSessionModel(in);
        }

        @Override
        public IMSessionModel[] newArray(int size) {
            return new IMSessionModel[size];
        }
    };

    // Copies all ten fields, including id and chatType, and returns this. When the object sits
    // inside IMDataSourceCache, changing the id or chat type does not move it to a new key or
    // category. A null newSession throws NullPointerException.
    public IMSessionModel update(IMSessionModel newSession) {
        setMsgCount(newSession.getMsgCount());
        setUserId(newSession.getUserId());
        setUserName(newSession.getUserName());
        setPushDataTime(newSession.getPushDataTime());
        setAvatarUrl(newSession.getAvatarUrl());
        setId(newSession.getId());
        setMessage(newSession.message);
        setChatType(newSession.chatType);
        setPersonNum(newSession.personNum);
        setRoleId(newSession.roleId);
        return this;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getPushDataTime() {
        return pushDataTime;
    }

    public void setPushDataTime(long pushDataTime) {
        this.pushDataTime = pushDataTime;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public int getMsgCount() {
        return msgCount;
    }

    public void setMsgCount(int msgCount) {
        this.msgCount = msgCount;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getChatType() {
        return chatType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public int getPersonNum() {
        return personNum;
    }

    public void setPersonNum(int personNum) {
        this.personNum = personNum;
    }

    public int getRoleId() {
        return roleId;
    }

    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // The write order must match the Parcel constructor: userName, userId, pushDataTime, message,
    // avatarUrl, msgCount, chatType, id, personNum, roleId.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userName);
        dest.writeString(userId);
        dest.writeLong(pushDataTime);
        dest.writeString(message);
        dest.writeString(avatarUrl);
        dest.writeInt(msgCount);
        dest.writeInt(chatType);
        dest.writeString(id);
        dest.writeInt(personNum);
        dest.writeInt(roleId);
    }
}
