package com.module.circle.home.model;

import android.text.TextUtils;

import com.module.base.circle.model.CirPostModel;
import com.module.circle.post.bean.Resource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A feed post together with the circle it was posted in (name, avatar, counts and some members'
 * avatars) for the card shown above it.
 */
public class CirPostCircleModel extends CirPostModel implements Serializable {

    private String circleName;
    private Resource circleAvatar;
    private int circlePostCount;
    private int circleFansCount;
    private ArrayList<String> memberAvatarUrls;
    private boolean showCircleInfo;

    /**
     * Reads the post fields, then the circle from a "circle" object when the post carries one;
     * without it no circle card is shown.
     */
    public static CirPostCircleModel parse(JSONObject json, long serverTime) {
        CirPostCircleModel model = new CirPostCircleModel();
        model.create(json, serverTime);
        JSONObject circle = json.optJSONObject("circle");
        if (circle != null) {
            model.showCircleInfo = true;
            model.circleName = circle.optString("title");
            String icon = circle.optString("icon");
            if (!TextUtils.isEmpty(icon)) {
                model.circleAvatar = new Resource();
                model.circleAvatar.url = icon;
            }
            model.circlePostCount = circle.optInt("postCount");
            model.circleFansCount = circle.optInt("fansCount");
            JSONArray icons = circle.optJSONArray("iconList");
            if (icons != null) {
                model.memberAvatarUrls = new ArrayList<>(icons.length());
                for (int i = 0; i < icons.length(); i++) {
                    model.memberAvatarUrls.add(icons.optString(i));
                }
            }
        }
        return model;
    }

    /**
     * Posts with an empty postId are dropped; a null array gives null.
     */
    public static List<CirPostCircleModel> parseList(JSONArray array, long serverTime) {
        if (array == null) {
            return null;
        }
        List<CirPostCircleModel> list = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json == null) {
                continue;
            }
            CirPostCircleModel model = parse(json, serverTime);
            if (TextUtils.isEmpty(model.getPostId())) {
                continue;
            }
            list.add(model);
        }
        return list;
    }

    public static List<CirPostCircleModel> parseList(JSONArray array) {
        return parseList(array, System.currentTimeMillis());
    }

    public String getCircleName() {
        return circleName;
    }

    public Resource getCircleAvatar() {
        return circleAvatar;
    }

    public int getCirclePostCount() {
        return circlePostCount;
    }

    public int getCircleFansCount() {
        return circleFansCount;
    }

    public List<String> getMemberAvatarUrls() {
        return memberAvatarUrls;
    }

    public boolean isShowCircleInfo() {
        return showCircleInfo;
    }
}
