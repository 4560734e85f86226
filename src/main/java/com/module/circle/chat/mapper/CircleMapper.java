/*
 * Converts circle data and media picked through the picture selector into IM objects: a circle
 * model becomes an IMSession, a LocalMedia becomes a Resource, and a Resource becomes an image or
 * video payload. toMessage chains these steps to build a self-sent MessageEntity from one picked
 * file. Every converter except toMessage throws IllegalArgumentException on null input.
 */
package com.module.circle.chat.mapper;

import com.alnedex.datasdk.model.im.IMSession;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.message.im.model.MessageEntity;
import com.module.circle.post.bean.Resource;

public class CircleMapper {
    /**
     * 转换IMSession对象
     *
     * @param cirCircleModel 圈子模型
     * @return ImSession[UnSafe]
     */
    public static IMSession toIMSession(CirCircleModel cirCircleModel) {
        if (cirCircleModel == null) {
            throw new IllegalArgumentException("cirCircleModel not be null!");
        }

        IMSession imSession = new IMSession();
        // Chat type 1 is the value the group-setting controller treats as a circle chat.
        imSession.chatType = 1;

        imSession.userName = cirCircleModel.getTitle();
        imSession.avatarUrl = cirCircleModel.getAvaterTeam();
        imSession.id = cirCircleModel.getCircleId();
        imSession.personNum = cirCircleModel.getUserSum();
        imSession.roleId = cirCircleModel.getRoleId();
        return imSession;
    }


    /**
     * 转换IMSession对象
     *
     * @param cirCircleModel 圈子模型
     * @return ImSession
     */
    public static IMSession toCompletedIMSession(CirCircleModel cirCircleModel) {
        // Builds the same session as toIMSession, including its null check, then chains
        // completeTime() and returns whatever that call returns.
        return toIMSession(cirCircleModel).completeTime();
    }

    /**
     * 转换Resource对象
     *
     * @param media 选择的图片or视频
     * @return Resource
     */
    public static Resource toResource(LocalMedia media) {
        if (media == null) {
            throw new IllegalArgumentException("media not be null!");
        }
        Resource resource = new Resource();
        // Which accessor group is read depends on the compressed and cut files, checked in that
        // order; if neither is there, the original file supplies every field.
        if (media.hasCompressedFile()) {
            resource.url = media.getCompressPath();
            resource.height = media.getCompressHeight();
            resource.width = media.getCompressWidth();
            resource.size = media.getCompressSize();
            resource.videoTime = media.getCompressDuration();
        } else if (media.hasCutFile()) {
            resource.url = media.getCutPath();
            resource.height = media.getCutHeight();
            resource.width = media.getCutWidth();
            resource.size = media.getCutSize();
            resource.videoTime = media.getCutDuration();
        } else {
            resource.url = media.getPath();
            resource.height = media.getHeight();
            resource.width = media.getWidth();
            resource.size = media.getSize();
            resource.videoTime = media.getDuration();
        }
        return resource;
    }

    /**
     * 转换ImageModel对象
     *
     * @return ImageModel
     */
    public static MessageEntity.ImageModel toImageModel(Resource resource) {
        if (resource == null) {
            throw new IllegalArgumentException("resource not be null!");
        }
        MessageEntity.ImageModel imageModel = new MessageEntity.ImageModel();
        // The size is cast to int here; if Resource stores size as a long, values beyond the int
        // range lose their high bits.
        imageModel.setFileSize((int) resource.size);
        imageModel.setUrl(resource.url);
        imageModel.setHeight(resource.height);
        imageModel.setWidth(resource.width);
        return imageModel;
    }

    /**
     * 转换VideoModel对象
     *
     * @return VideoModel
     */
    public static MessageEntity.VideoModel toVideoModel(Resource resource) {
        if (resource == null) {
            throw new IllegalArgumentException("resource not be null!");
        }
        MessageEntity.VideoModel videoModel = new MessageEntity.VideoModel();
        // The video payload takes duration, url and size, with the same int cast on size as
        // toImageModel; height and width are not copied.
        videoModel.setDuration(resource.videoTime);
        videoModel.setUrl(resource.url);
        videoModel.setFileSize((int) resource.size);
        // The cover image comes from MessageEntity.ImageModel.extractImage applied to the same
        // url.
        videoModel.setImage(MessageEntity.ImageModel.extractImage(resource.url));
        return videoModel;
    }

    /**
     * 转换消息为MessageEntity对象
     *
     * @return MessageEntity
     */
    public static MessageEntity toMessage(LocalMedia media,String headIcon) {
        // The builder marks the message as self-sent, with state 3 and the given icon. media must
        // be non-null, because its picture type is read before toResource does its null check.
        MessageEntity.Builder entity = new MessageEntity.Builder()
                .setIsSelf(1)
                .setState(3)
                .setIcon(headIcon);

        int fileType = PictureMimeType.isPictureType(media.getPictureType());
        Resource resource = toResource(media);
        // 1 为图片，2 为视频
        if (fileType == 1) {
            // Example: a picture (fileType 1) gives message type 2 with an image payload, and a
            // video (fileType 2) gives type 3 with a video payload. Any other file type builds a
            // message with neither a type nor a payload set.
            entity.setType(2)
                    .setImage(toImageModel(resource));
        }
        if (fileType == 2) {
            entity.setType(3)
                    .setVideo(toVideoModel(resource));
        }
        return entity.build();
    }
}
