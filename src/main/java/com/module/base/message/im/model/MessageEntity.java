package com.module.base.message.im.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * One chat message, as the server sends it (parsed with Gson) and as it is kept locally.
 * msgType: 1 text, 2 image, 3 video. isSelf: 1 sent by the current user. state: 1 failed,
 * 2 sent, 3 sending. sendTime is in seconds.
 */
public class MessageEntity implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    private long msgId;
    private int msgType;
    private String text;
    private int isSelf;
    private int state;
    private String userName;
    private String userId;
    private String icon;
    private long sendTime;
    private int roleId;
    private ImageModel image;
    private VideoModel video;

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public int getMsgType() {
        return msgType;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getIsSelf() {
        return isSelf;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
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

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public int getRoleId() {
        return roleId;
    }

    public ImageModel getImage() {
        return image;
    }

    public VideoModel getVideo() {
        return video;
    }

    /**
     * Shallow copy: the copy's own fields can be changed without touching this message.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public static class Builder {
        private MessageEntity entity = new MessageEntity();

        public Builder setState(int state) {
            entity.state = state;
            return this;
        }

        public Builder setType(int type) {
            entity.msgType = type;
            return this;
        }

        public Builder setText(String text) {
            entity.text = text;
            return this;
        }

        public Builder setIsSelf(int isSelf) {
            entity.isSelf = isSelf;
            return this;
        }

        public Builder setIcon(String icon) {
            entity.icon = icon;
            return this;
        }

        public Builder setSendTime(long sendTime) {
            entity.sendTime = sendTime;
            return this;
        }

        public Builder setImage(ImageModel image) {
            entity.image = image;
            return this;
        }

        public Builder setVideo(VideoModel video) {
            entity.video = video;
            return this;
        }

        public MessageEntity build() {
            return entity;
        }
    }

    public static class ImageModel implements Serializable {

        private static final long serialVersionUID = 1L;

        private String url;
        private String surl;
        private int width;
        private int height;
        private int fileSize;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getSurl() {
            return surl;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public int getFileSize() {
            return fileSize;
        }

        public void setFileSize(int fileSize) {
            this.fileSize = fileSize;
        }

        public ImageModel copy() {
            ImageModel model = new ImageModel();
            model.url = url;
            model.surl = surl;
            model.width = width;
            model.height = height;
            model.fileSize = fileSize;
            return model;
        }

        /**
         * Image model standing for the cover of the media at url (its size is not known yet);
         * null for an empty url.
         */
        public static ImageModel extractImage(String url) {
            if (TextUtils.isEmpty(url)) {
                return null;
            }
            ImageModel model = new ImageModel();
            model.url = url;
            return model;
        }
    }

    public static class VideoModel implements Serializable {

        private static final long serialVersionUID = 1L;

        private String url;
        private int duration;
        private int fileSize;
        private ImageModel image;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public int getFileSize() {
            return fileSize;
        }

        public void setFileSize(int fileSize) {
            this.fileSize = fileSize;
        }

        public ImageModel getImage() {
            return image;
        }

        public void setImage(ImageModel image) {
            this.image = image;
        }
    }
}
