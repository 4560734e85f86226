/*
 * Parses the extra settings object of an ad config into an AdExtra with one public field per JSON
 * key. fromJson is the only way to build one, because the constructor is private, and it returns
 * null for a null object.
 */
package com.misadex;

import org.json.JSONObject;

/**
 * adConfig的附加字段
 */
public class AdExtra {

    //广告最大展示时间
    public int adAge;
    public int adAgeEnable;
    //广告加载超时时间
    public int loadingTime;
    //APP启动是否预加载
    public int appCreatePreloadSwitch;
    //app 后台到前台多久之后，可以重复不被过滤展示
    public long hotStartInterval;
    //文章开头多少行不可以出现广告
    public int beginLineCount = 0;
    //文章结尾多少行不可以出现广告
    public int endLineCount = 0;
    //文章中间多少行插一次广告
    public int normalLineCount = 0;
    //没有媒体资源时，默认图片替代的行数
    public int defImgLineCount = 0;
    // 广告不喜欢需要提示的内容
    public String dialogContent;

    private AdExtra() {}

    public static AdExtra fromJson(JSONObject extraObj) {
        if (extraObj == null) {
            return null;
        }

        AdExtra extra = new AdExtra();

        extra.adAge = extraObj.optInt("adAge");
        // Unlike the other switches, a missing adAgeEnable key defaults to 1, not 0.
        extra.adAgeEnable = extraObj.optInt("adAgeEnable", 1);
        extra.loadingTime = extraObj.optInt("loadingTime");
        extra.appCreatePreloadSwitch = extraObj.optInt("appCreatePreloadSwitch");
        //单位是秒
        extra.hotStartInterval = extraObj.optInt("hotStartInterval", Integer.MAX_VALUE) * 1000L;
        extra.beginLineCount = extraObj.optInt("beginLineCount", 0);
        extra.normalLineCount = extraObj.optInt("normalLineCount", 0);
        extra.endLineCount = extraObj.optInt("endLineCount", 0);
        extra.defImgLineCount = extraObj.optInt("defImgLineCount", 0);
        extra.dialogContent = extraObj.optString("dialogContent", "");

        return extra;
    }
}
