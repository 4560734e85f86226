/*
 * Collects the common fields sent with server requests and writes them into a caller's map. The
 * first getInstance builds a single shared instance: it reads the manifest meta-data "PIKEY" as
 * the app name, loads the cached local token and psrc from preferences, and registers a network
 * listener. Callers set language, location, channel and product through setters. mappingParams
 * then adds the uid, which is fetched lazily from UidManger, plus device fields, a fresh timestamp
 * and an MD5 token. After release, the next getInstance re-runs this setup.
 */
package com.alnedex.se.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.alnedex.core.event.EventEye;
import com.alnedex.core.event.NetBroadReceiverUtil;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.DeviceConfig;
import com.alnedex.core.utils.GetFileMD5;
import com.alnedex.core.utils.SPUtils;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.datasdk.XZSDKManager;
import com.alnedex.datasdk.module.uid.IUidCallback;
import com.alnedex.datasdk.module.uid.UidManger;

import java.util.Map;

/**
 * 生成的server端验证所需的数据（server、时间戳、token、渠道号。
 */
public class MustParam implements IUidCallback {
    /**
     * TAG is also the registration key for the network receiver, so init and release must use the
     * same value.
     */
    private final static String TAG = "MustParam";
    public final static String CID = "cid";
    public final static String PRO = "pro";
    public final static String PRODUCT = "product_id";
    // token（必需）
    public final static String TOKEN = "tk";
    // 联网时间（格林威治时间，以毫秒为单元进行表示，与 JS 的 getTime()函数一致）（必需）
    public final static String TIME_CURRENT = "tm";
    // 本地的token令牌
    public final static String LOCAL_TOKEN = "ltk";
    // 经度
    public final static String LON = "lon";
    // 纬度
    public final static String LAT = "lat";
    // 城市
    public final static String CITY = "city";
    // 版本号（必需）
    public final static String APP_VERSION = "ver";
    // 操作系统（安卓：android，IOS：ios）（必需）
    public final static String OS = "os";
    // 操作系统版表(必需)
    public final static String OS_VERSION = "osver";
    // 手机型号（pm）（必需）
    public final static String PHONE_MODEL = "pm";
    // sdk版本
    public final static String SDK_VERSION = "sdk";
    // 操作系统使用的语言
    public final static String OS_LANGUAGE = "lan";
    // 应用使用的语言
    public final static String APP_LANGUAGE = "app_lan";
    // 用户协议对应的版本
    public final static String AGREEMENT_VERSION = "rver";
    // 应用名
    public final static String APP_NAME = "app";
    // 用户id
    public final static String UID = "uid";
    // 图片加密字符
    public final static String IMG_SCRAMBLE = "YOUR_IMG_SCRAMBLE_KEY";
    // 渠道号
    public final static String SRC = "src";
    // 渠道号
    public final static String PSRC = "psrc";
    // 当前网络类型mobile、wifi
    public final static String NET = "net";
    // 当前运营商
    public final static String OPERATORS = "op";

    /**
     * uid starts empty, and getUid treats an empty value as "not yet known". It is filled by
     * setUid, by getUid itself, or later by the getUidOk callback.
     */
    private String uid = "";

    public String getLan() {
        return lan;
    }

    public void setLan(String lan) {
        this.lan = lan;
    }

    private String lan;

    public String getApp_lan() {
        return app_lan;
    }

    public void setApp_lan(String app_lan) {
        this.app_lan = app_lan;
    }

    private String app_lan;

    public String getSrc() {
        return src;
    }

    /**
     * This only reads preferences while the field is null or empty, and caches the result. init
     * calls it so that mappingParamsForUid, which reads the psrc field directly, sees the stored
     * value.
     */
    private String getPsrc(Context context) {
        if (TextUtils.isEmpty(psrc)) {
            psrc = SharedPreferenceStorage.getString(context, PSRC);
        }
        return psrc;
    }

    private String psrc;
    private String src;

    /**
     * This writes both the field and preferences, so psrc survives release and is reloaded by the
     * next init.
     */
    public void setPsrc(Context context, String psrc) {
        this.psrc = psrc;
        SharedPreferenceStorage.putString(context, PSRC, psrc);
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    private String product;

    public static int SUBSTRING_LENGTH = 15;
    private String appName;
    private String time;
    private String token;
    private String lon;
    private String lat;
    private String city;
    private String pro;
    private String cid;
    /**
     * The context is static so that the static mNetListener and release() can use it. The
     * constructor sets it and release clears it.
     */
    private static Context context;

    private String mLocalToken;

    private static MustParam mustParam;

    private MustParam(Context context) {
        MustParam.context = context;
        init(context);
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * 判断uid是否为空，便于外部调用时处理
     */
    public boolean uidIsEmpty() {
        return TextUtils.isEmpty(uid);
    }

    @Override
    public void onFailed(String error) {

    }

    /**
     * 当uid为空时，注册模块的请求uid会异步在{@link UidManger}中返回，
     *
     * @param callbackUid 注册返回的uid
     */
    @Override
    public void getUidOk(String callbackUid) {
        LogFactory.createLog().i(TAG + " get uid ok, " + "callbackUid: " + callbackUid);
        uid = callbackUid;
    }

    /**
     * If uid is empty, this asks UidManger for it. If that is still empty, it registers this
     * object as a callback and returns the empty value for now. Callers such as mappingParams
     * therefore may send an empty uid until getUidOk arrives.
     */
    public String getUid() {
        synchronized (this) {
            /**
             * 当请求uid为空时，向{@link UidManger}注册回调以获取uid
             */
            if (TextUtils.isEmpty(uid)) {
                uid = UidManger.getInstance(XZSDKManager.appContext).getUid();
                if (TextUtils.isEmpty(uid)) {
                    LogFactory.createLog().i("uid is null, " + "register uid get callback !!!");
                    UidManger.getInstance(XZSDKManager.appContext).addCallback(this);
                } else {
                    LogFactory.createLog().i("uid: " + uid);
                }
            }
        }
        return uid;
    }


    public String getAppName() {
        return appName;
    }

    /**
     * 设置ltk
     */
    public void setLocalToken(String mLocalToken) {
        this.mLocalToken = mLocalToken;
    }

    /**
     * 获得ltk
     */
    public String getLocalToken() {
        return mLocalToken;
    }

    /**
     * This clears both copies. A later init then loads the "" default from SPUtils.
     */
    public void clearTkCache(Context context) {
        mLocalToken = null;
        SPUtils.remove(context, LOCAL_TOKEN);
    }

    public void saveTkCache(Context context, String tkToCache) {
        mLocalToken = tkToCache;
        SPUtils.put(context, LOCAL_TOKEN, tkToCache);
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getLon() {
        return lon;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLat() {
        return lat;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setPro(String pro) {
        this.pro = pro;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    /**
     * The context argument is used only when the instance is first created; later calls ignore it
     * and return the existing instance.
     */
    public synchronized static MustParam getInstance(Context context) {
        if (mustParam == null) {
            mustParam = new MustParam(context);
        }
        return mustParam;
    }

    /**
     * This unregisters the listener with the same TAG and context used in init. It then drops both
     * statics, so a later getInstance creates a new object and runs init again.
     */
    public synchronized static void release() {
        NetBroadReceiverUtil.unRegisterNetBroadReceiver(TAG, mNetListener, context);
        context = null;
        mustParam = null;
    }

    /**
     * The manifest check runs first. A missing package or an empty PIKEY throws a
     * RuntimeException, so no instance is stored and no receiver is registered. The local token
     * defaults to "" when nothing is cached.
     */
    private void init(Context context) {
        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("packAge name not find!");
        }
        appName = appInfo.metaData.getString("PIKEY");
        if (StringUtils.isEmpty(appName)) {
            throw new RuntimeException("you has not write PIKEY in manifest!");
        }
        time = String.valueOf(System.currentTimeMillis());
        mLocalToken = (String) SPUtils.get(context, LOCAL_TOKEN, "");

        getPsrc(context);
        NetBroadReceiverUtil.registerNetBroadReceiver(TAG, mNetListener, context);
    }

    /**
     * 生成所需的server端验证的数据
     */
    public void mappingParams(Map<String, Object> params) {
        // uid is resolved first, so the token built in mappingParamsForUid uses any uid that
        // getUid has just obtained.
        params.put(UID, getUid());
        mappingParamsForUid(params);
    }

    /**
     * This does not put UID itself, yet the token is still built from the current uid field. For
     * example, appName "a", uid "" and time "1000" give the MD5 of "a::1000".
     */
    public void mappingParamsForUid(Map<String, Object> params) {
        params.put(APP_NAME, appName);
        params.put(APP_VERSION, Const.VERSION);
        if (StringUtils.isNotEmpty(DeviceConfig.operator)) {
            params.put(OPERATORS, DeviceConfig.operator);
        }
        params.put(OS, "android");
        params.put(OS_VERSION, android.os.Build.VERSION.RELEASE);
        params.put(PHONE_MODEL, Build.MODEL);
        // When no language has been set, "English" is sent, so this key is always present.
        if (TextUtils.isEmpty(lan)) {
            params.put(OS_LANGUAGE, "English");
        } else {
            params.put(OS_LANGUAGE, lan);
        }
        if (StringUtils.isNotEmpty(app_lan)) {
            params.put(APP_LANGUAGE, app_lan);
        }

        // The time is refreshed on every call, so the tm value and the token built from it always
        // match within one request.
        time = String.valueOf(System.currentTimeMillis());

        params.put(TIME_CURRENT, time);
        params.put(SDK_VERSION, "4");
        params.put(AGREEMENT_VERSION, "8");

        // The optional fields are added only when non-empty. An unset value therefore leaves its
        // key out rather than sending an empty string.
        if (StringUtils.isNotEmpty(DeviceConfig.net)) {
            params.put(NET, DeviceConfig.net);
        }
        if (!StringUtils.isEmpty(lon)) {
            params.put(LON, lon);
        }
        if (!StringUtils.isEmpty(lat)) {
            params.put(LAT, lat);
        }
        if (!StringUtils.isEmpty(city)) {
            params.put(CITY, city);
        }
        if (!StringUtils.isEmpty(pro)) {
            params.put(PRO, pro);
        }
        if (!TextUtils.isEmpty(src)) {
            params.put(SRC, src);
        }
        if (!TextUtils.isEmpty(psrc)) {
            params.put(PSRC, psrc);
        }

        if (!TextUtils.isEmpty(product)) {
            params.put(PRODUCT, product);
        }
        /**
         * 原始串：appName:uid:time
         */
        token = GetFileMD5.getMD5Str(appName + ":" + uid + ":" + time);
        params.put(TOKEN, token);
        if (!StringUtils.isEmpty(mLocalToken)) {
            params.put(LOCAL_TOKEN, mLocalToken);
        }
    }

    /**
     * This adds only the local token, and only when one exists; the map is otherwise left
     * unchanged.
     */
    public void mappingParamsForLtk(Map<String, Object> params) {
        if (!StringUtils.isEmpty(mLocalToken)) {
            params.put(LOCAL_TOKEN, mLocalToken);
        }
    }

    /***
     * 监听网络变化的接口
     */
    private static EventEye.IObserver mNetListener = new EventEye.IObserver() {
        @Override
        public void onUpdate(String target, EventEye.CustomObservable observable, Bundle data) {
            if (data != null) {
                DeviceConfig.resetNetStatus(context);
            }
        }
    };
}
