// Stand-in for com.luck.picture.lib.config.PictureConfig (picture picker, not served): extra keys and request codes.
package com.luck.picture.lib.config;

public final class PictureConfig {
    public static final String EXTRA_RESULT_SELECTION = "extra_result_media";
    public static final String EXTRA_SELECT_LIST = "selectList";
    public static final String EXTRA_POSITION = "position";
    public static final String EXTRA_MEDIA = "media";
    public static final int SINGLE = 1;
    public static final int MULTIPLE = 2;
    public static final int CHOOSE_REQUEST = 188;
    public static final int REQUEST_CAMERA = 909;
    public static final int UPDATE_FLAG = 2774;
    public static final int PREVIEW_DATA_FLAG = 2771;
}
