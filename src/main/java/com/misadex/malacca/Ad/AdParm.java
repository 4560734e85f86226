/*
 * Holds the request parameters for one ad slot, filled in by the constructors and checked by
 * isValid before AdNative.start sends a request.
 */
package com.misadex.malacca.Ad;

import android.content.Context;
import android.text.TextUtils;

import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.ScreenUtils;

public class AdParm {
    public String scene;    //场景
    public boolean enabled;
    public String posId;      // 广告位id
    public String position;   // 广告位置
    public String channel;    //媒体渠道（分发渠道）
    public String adType;     //广告类型
    public String width;      //展示广告大小
    public String height;     //展示广告大小
    public String sizeType;    //广告尺寸类型
    public String tag;

    /**
     * size must be non-null, since a switch on a null String throws; "-1" selects a fixed 1200 by
     * 627 size, and any other value uses the screen width with a height of width*9/4 in integer
     * division, so 1080 gives 2430. enabled starts false and channel empty.
     */
    public AdParm(Context context,String posId,int position,String size){
        this.enabled = false;
        this.posId = posId;
        this.position = ""+position;
        this.channel = "";
        this.adType = "0x00000006";
        switch (size){
            default:
                this.width = "" + ScreenUtils.getScreenWidth(context);
                this.height = "" + ScreenUtils.getScreenWidth(context) * 9 / 4;
                this.sizeType = "0x00000008";
                LogFactory.createLog().i("width : " + width);
                LogFactory.createLog().i("height : " + height);
                break;
            case "-1":
                this.width = "1200";
                this.height = "627";
                this.sizeType = "0x00000008";
                break;
        }
    }

    /**
     * Delegates sizing to the other constructor, then overrides enabled and sets scene.
     */
    public AdParm(Context context,String posId,int position,boolean enabled,String scene,String size){
        this(context,posId,position,size);
        this.enabled = enabled;
        this.scene = scene;
    }

    /**
     * scene, channel, enabled and tag are not checked; the constructors always fill the other five
     * fields, so only an empty posId fails unless those public fields are changed later.
     */
    public boolean isValid() {
        return !(
                TextUtils.isEmpty(posId) ||
                TextUtils.isEmpty(width) ||
                TextUtils.isEmpty(height) ||
                TextUtils.isEmpty(position) ||
                TextUtils.isEmpty(adType) ||
                TextUtils.isEmpty(sizeType)
        );

    }
}
