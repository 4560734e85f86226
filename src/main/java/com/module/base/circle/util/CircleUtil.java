/*
 * Shared helpers for the circle screens: image loading with placeholders or generated avatars,
 * comment-time formatting, toasts, and caching of circles, posts and comments through
 * LoginUserSource. The cache helpers keep one shared instance per id: when an id is already
 * cached, new data is copied into the cached object and that object is returned, so every holder
 * sees the update. sortMessagesByKey rebuilds a chat message map in ascending key order.
 */
package com.module.base.circle.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.utils.FileUtil;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.core.utils.ToastUtils;
import com.alnedex.se.config.MustParam;
import com.module.base.R;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.circle.model.CirPostModel;
import com.module.base.common.RandomImage;
import com.module.base.common.db.LoginUserSource;
import com.module.base.message.im.model.MessageEntity;
import com.module.base.models.NewsDetailComment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

public class CircleUtil {

    public static void loadImage(Context context, ImageView imageView, String url) {
        loadImageWithPlaceholder(context, imageView, url, false);
    }

    public static void loadImageWithPlaceholder(Context context, ImageView imageView, String url, boolean bigPlace) {
        // The placeholder is chosen from the URL, in a big or normal size.
        int placeHolder = bigPlace ? GlideImageLoader.getBigPlaceholder(url) : GlideImageLoader.getNormalPlaceholder(url);
        GlideImageLoader.getInstance().loadImage(context, imageView, url, placeHolder, 0, true, true, true, null);
    }

    public static void loadImageOrDefault(Context context, ImageView imageView, String url, String seed) {
        // With no URL, a local avatar is picked from the seed; if the seed is also empty, the
        // empty URL itself is the input, so such images all get the same avatar. For example, url
        // "" with seed "u1" shows avatarForString("u1").
        if (TextUtils.isEmpty(url)) {
            String defaultImgId;
            if (TextUtils.isEmpty(seed)) {
                defaultImgId = url;
            } else {
                defaultImgId = seed;
            }
            imageView.setImageResource(RandomImage.avatarForString(defaultImgId));
        } else {
            loadImage(context, imageView, url);
        }
    }

    public static String formatTimeSeconds(Context context, long seconds) {
        // Converts seconds to milliseconds before formatting, so 90 becomes 90000.
        return formatTimeMillis(context, seconds*1000L);
    }

    public static String formatTimeMillis(Context context, long ms) {
        // The text is formatted for the app language held by MustParam.
        return StringUtils.formatCommentTime(context, MustParam.getInstance(context).getLan(), ms);
    }

    public static void showFailedToast(Context context) {
        ToastUtils.show(context, R.string.circle_common_failed_toast, Toast.LENGTH_SHORT);
    }

    public static void showSuccessToast(Context context) {
        ToastUtils.show(context, R.string.circle_common_success_toast, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String content) {
        ToastUtils.showShort(context, content);
    }

    /**
     * 发布视频时提示视频大小过大
     */
    public static void showVideoSizeReminder(Context context, long size) {
        // The byte size is formatted by FileUtil and placed into the reminder string.
        ToastUtils.show(context, context.getString(R.string.circle_video_file_size_reminder,
                FileUtil.FormetFileSize(size)), Toast.LENGTH_LONG);
    }

    /**
     * 圈子申请加入失败，如删除，不存在
     */
    public static void showJoinFailedToast(Context context, String code) {
        // code must not be null, since a switch on a null String throws NullPointerException; only
        // "321" has a message, and any other code shows no toast.
        int res = 0;
        switch (code) {
            case "321":
                res = R.string.circle_join_failed_be_deleted;
                break;
        }
        if(res>0) {
            ToastUtils.show(context, res, Toast.LENGTH_LONG);
        }
    }

    public static CirCircleModel getCachedCircle(String circleId) {
        return LoginUserSource.getInstance().getCircleModel(circleId);
    }

    /**
     * 更新圈子
     * @param newModel 新模型
     * @return 缓存的已存在 or newModel；
     */
    public static CirCircleModel refreshCircle(CirCircleModel newModel) {
        // A null model is returned as is without touching the cache.
        if(newModel != null) {
            return LoginUserSource.getInstance().cacheCircleModel(newModel);
        }
        return newModel;
    }

    /**
     * 更新圈子
     * @return 缓存的已存在 or newModel；
     */
    public static List<CirCircleModel> refreshCircles(List<CirCircleModel> newModels) {
        // A null list passes through without touching the cache.
        if(newModels != null) {
            return LoginUserSource.getInstance().cacheCircleModels(newModels);
        }
        return newModels;
    }

    public static void removeCircle(String circleId) {
        LoginUserSource.getInstance().removeCircleModel(circleId);
    }
    public static CirPostModel getCachedPost(String postId) {
        return LoginUserSource.getInstance().getCached(postId,CirPostModel.class);
    }

    /**
     * 仅更新postModel的内容部分
     */
    private static void updateCachedPost(@Nonnull CirPostModel data) {
        // Content is copied into the cached instance in place; a post that is not cached is not
        // added.
        CirPostModel oldPost =  getCachedPost(data.getPostId());
        if(oldPost != null) {
            oldPost.updateModel(data);
        }
    }

    public static void updateCachedPosts(List<? extends CirPostModel> posts) {
        if(posts == null) {
            return;
        }

        // Every element must be non-null, because updateCachedPost reads each element's post id.
        for(CirPostModel p : posts) {
            updateCachedPost(p);
        }
    }

    /**
     * 更新帖子信息
     * @param postModel 新的PostModel
     * @return 缓存对象，缓存不存在则返回newModel
     */
    public static CirPostModel cachePost(@Nonnull CirPostModel postModel){
        // cacheObject gives back the instance already stored under the post id, or the new one
        // when there was none; if an older instance exists, the new content is copied into it so
        // callers share that one object.
        CirPostModel exist = LoginUserSource.getInstance().cacheObject(postModel.getPostId(), postModel);
        if(exist != postModel) {

            updateCachedPost(postModel);
        }
        return exist;

    }

    public static void removePost(String postId) {
        LoginUserSource.getInstance().removeCached(postId,CirPostModel.class) ;
    }

    public static NewsDetailComment cacheComment(@Nonnull NewsDetailComment comment){
        // Cached by comment id, so a later comment with the same id maps to the instance already
        // stored.
        return LoginUserSource.getInstance().cacheObject(comment.commId,comment);
    }

    /**
     * 缓存关注区域圈子卡片
     */
    public static List<CirCircleModel> cacheFocusCards(List<CirCircleModel> circleCards) {
        if(circleCards != null) {
            // Each circle is first merged into the circle cache, and the merged list is then
            // stored under one fixed key.
            return LoginUserSource.getInstance().cacheObject("CACHE_KEY_FOUCS_CARD", refreshCircles(circleCards));
        }
        return circleCards;
    }

    /**
     * 聊天消息按key排序
     */
    public static LinkedHashMap<Integer, MessageEntity> sortMessagesByKey(LinkedHashMap<Integer, MessageEntity> oldMap) {
        // A null map gives null; the input map itself is never changed.
        if(oldMap == null) {
            return null;
        }
        //转换成list进行排序
        List<Map.Entry<Integer, MessageEntity>> list = new ArrayList<Map.Entry<Integer, MessageEntity>> (oldMap.entrySet());
        //通过比较器实现比较排序
        Collections.sort(list, new Comparator<Map.Entry<Integer,MessageEntity>>() {
            public int compare(Map.Entry<Integer, MessageEntity> o1, Map.Entry<Integer, MessageEntity> o2) {
                // Keys are unboxed, so a null key would throw NullPointerException.
                int key1 = o1.getKey();
                int key2 = o2.getKey();

                // Sorting is ascending by key: for keys 5 and 3, key1 - key2 is 2, so the entry
                // with 5 goes after 3.
                if (key1 - key2 == 0)
                    return 0;
                else if (key1 - key2 > 0)
                    return 1;
                else
                    return -1;
            }
        });

        //将排序后的结果存入
        LinkedHashMap<Integer, MessageEntity> newMap = new LinkedHashMap<Integer, MessageEntity>();
        // A LinkedHashMap keeps insertion order, so the new map iterates in the sorted key order.
        for (Map.Entry<Integer, MessageEntity> kv : list) {
            newMap.put(kv.getKey(), kv.getValue());
        }
        return newMap;
    }
}
