package com.module.circle.home.mapper;

import com.module.base.circle.model.CirPostListModel;
import com.module.base.circle.model.CirPostModel;
import com.module.circle.home.model.CirPostCircleModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Turns feed answers into post lists and feed posts into plain posts.
 */
public class CirclePostMapper {

    /**
     * @return the feed page, or null for a null answer
     */
    public static CirPostListModel<CirPostCircleModel> toPostList(JSONObject json) {
        if (json == null) {
            return null;
        }
        CirPostListModel<CirPostCircleModel> model = new CirPostListModel<>();
        model.setRoleId(json.optInt("roleId", 0));
        model.setUpack(json.optString("upack"));
        model.setTimeline(json.optInt("timeline"));
        model.setUserCount(json.optInt("userCount"));
        long serverTime = json.optLong("server_time", System.currentTimeMillis());
        model.setData(CirPostCircleModel.parseList(json.optJSONArray("data"), serverTime));
        return model;
    }

    public static CirPostModel toPostModel(CirPostCircleModel model) {
        return model;
    }

    public static List<CirPostModel> toPostModels(List<CirPostCircleModel> models) {
        if (models == null) {
            return null;
        }
        return new ArrayList<CirPostModel>(models);
    }
}
