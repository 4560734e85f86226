/*
 * Defines shared string constants used as names for JSON fields and stored values. Result reads
 * CODE, MSG_KEY and ID_KEY from server responses. Several constants here, and some in MustParam,
 * hold the same literal, so either name reads or writes the same key.
 */
package com.alnedex.se.config;

public class KeyString {

    public static final String ACTION_KEY = "action";
    public static final String HEAD_KEY = "headpic";
    public static final String ISUSER = "isUserRequest";
    public static final String LINK_KEY = "link";
    public static final String COUNT_KEY = "count";
    public static final String DATA = "data";
    /**
     * Result reads this key with getInt, so the value must be an integer for the code to be
     * parsed.
     */
    public static final String CODE = "code";
    public static final String MD5 = "md5";
    public static final String URL_KEY = "url";
    /**
     * Result reads this key as a long; COMMENT_ID holds the same literal.
     */
    public static final String ID_KEY = "id";
    public static final String SERVER_KEY = "server";
    public static final String HASH_KEY = "hash";
    public static final String OPEN_ID_KEY = "openid";
    public static final String PHONE_KEY = "phone";
    public static final String NICK_NAME_KEY = "username";
    public static final String OPW_KEY = "opw";
    public static final String LTK_KEY = "ltk";
    public static final String TIME_KEY = "tm";
    public static final String FORMATS_KEY = "format";
    public static final String CLICK_KEY = "click";
    public static final String TYPE_KEY = "type";
    /**
     * This has the same literal as TIME_KEY and MustParam.TIME_CURRENT, so all three name one key.
     */
    public static final String SERVER_TIME = "tm";

    public static final String IMGE_KEY = "img";
    public static final String IMGES_KEY = "imgs";
    public static final String GIF = "gif";
    public static final String WIDTH_KEY = "wd";
    public static final String HEIGHT_KEY = "hg";
    /**
     * This has the same literal as ACTION_KEY, so both constants address one key.
     */
    public static final String FORCE = "action";
    /**
     * Result reads this key with getString.
     */
    public static final String MSG_KEY = "msg";
    public static final String STORE = "thru_store";
    public static final String USER_ID = "userid";
    public static final String XZYJ_URL = "xzyjurl";

    /**
     * The value is the constant's own name in upper case, unlike the lower-case field keys around
     * it.
     */
    public static final String APP_NAME = "APP_NAME";

    public static final String VERSION_NAME = "VERSION_NAME";
    public static final String TITLE = "title";
    public static final String DESC = "desc";
    public static final String SIZE = "size";

    public static final String onSuccess = "onSuccess";
    public static final String H5_LONGITUDE = "longitude";
    public static final String H5_LATITUDE = "latitude";
    public static final String H5_PLATFORM = "platform";
    public static final String H5_BRAND = "brand";
    public static final String H5_MODEL = "model";
    public static final String H5_OSV = "osv";
    public static final String H5_APIVER = "apiVer";
    public static final String H5_SDKVER = "sdkVer";
    /**
     * JSON keys are case-sensitive, so this differs from MustParam.APP_LANGUAGE ("app_lan") and
     * the two cannot stand in for each other.
     */
    public static final String H5_APPLAN = "app_Lan";
    public static final String H5_DEVICELAN = "deviceLan";
    public static final String H5_APPVER = "appVer";
    /**
     * This has the same literal as MustParam.UID, which is the key MustParam.mappingParams writes.
     */
    public static final String H5_UID = "uid";
    /**
     * This has the same literal as KEY_ANDROID_ID.
     */
    public static final String H5_AID = "aid";
    public static final String H5_FUID = "fuid";
    public static final String H5_IMEI = "imei";
    public static final String H5_MAC = "mac";
    /**
     * This has the same literal as LTK_KEY and MustParam.LOCAL_TOKEN, which is the key under which
     * MustParam stores and sends its local token.
     */
    public static final String H5_LTK = "ltk";
    /**
     * This has the same literal as MustParam.TOKEN, which is the key MustParam writes for its MD5
     * token.
     */
    public static final String H5_TK = "tk";

    public static final String H5_LAC = "lac";
    public static final String H5_CELL_ID = "cell_id";
    public static final String H5_MCC = "mcc";
    public static final String H5_MNC = "mnc";
    public static final String H5_NETWORK = "network";
    public static final String H5_NMCC = "nmcc";
    public static final String H5_NMNC = "nmnc";
    public static final String H5_REQUEST_TIME = "request_time";

    //用户反馈
    public static final String INTEREST_SUBMITTED = "isSubmit";
    public static final String INTEREST_NAME = "name";
    /**
     * This has the same literal as MustParam.APP_VERSION.
     */
    public static final String INTEREST_VER = "ver";
    public static final String INTEREST_SEQ = "seq";
    public static final String INTEREST_FEEDBACK_NAME = "feedbackName";
    public static final String INTEREST_FEEDBACK_ID = "feedbackId";

    //update
    public static final String UPDATE_URL = "url";
    public static final String UPDATE_TITLE = "title";
    /**
     * UPV and VCODE hold the same literals as UPDATE_TARGET_VERSION_NAME and
     * UPDATE_TARGET_VERSION_CODE, so either pair reads the same fields.
     */
    public static final String UPV = "target_version";
    public static final String VCODE = "target_vercode";
    public static final String UPDATE_DESC = "desc";
    public static final String UPDATE_PACKAGE_NAME = "package_name";
    public static final String UPDATE_TARGET_VERSION_NAME = "target_version";
    public static final String UPDATE_TARGET_VERSION_CODE = "target_vercode";
    public static final String UPDATE_TARGET_PROMOTION = "target_promotion";

    //news content
    public static final String AB_ID = "abId";
    public static final String AB_CODE = "abCode";
    public static final String AB_PRODUCT_ID = "abProductId";
    public static final String AB_NAME = "abName";
    public static final String AB_DESCRIPTION = "abDescription";
    public static final String AB_ICON = "abIcon";
    public static final String AB_LANGUAGE = "abLanguage";
    public static final String ABS_COUNT = "absCount";
    public static final String COMMENT_USERID = "user_id";
    public static final String BALLOTS = "ballots";
    //评轮详情返回的字段
    public static final String COMMENT_ID = "id";
    public static final String COMMENT_LIKE = "like";
    public static final String COMMENT_CONTENT = "content";
    public static final String COMMENT_IUP = "iup";
    public static final String COMMENT_UHURL = "uhurl";

    public static final String H5_PROMOTION = "promotion";
    public static final String H5_PRODUCTID = "productId";

    //PushMessage
    public static final String PUSH_LAYOUT = "layout";
    public static final String PUSH_NOTIFICATION_STYLE = "notification_style";
    public static final String PUSH_PRIORITY = "priority";
    public static final String PUSH_BG_COLOR = "bg_color";

    //    签名字段
    public static final String KEY_DATA="data";
    public static final String KEY_SIGN="sign";
    public static final String POST_ENCRYPTION_KEY="YOUR_POST_ENCRYPTION_KEY";

    public static final String NEWS_CONTENT_ID = "content_id";
    public static final String NEWS_PUBLISHER = "publisher";

    //模式
    public static final String KEY_VIEW_MODE = "view_mode";

    public static final String KEY_ANDROID_ID = "aid";
    public static final String KEY_THIRDLOGINTYPE="thirdLoginType";

    public static final String FROM_OPEN_ORIGINAL = "from_open_original";
}
