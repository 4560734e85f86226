// Stand-in for com.luck.picture.lib.config.PictureSelectionConfig (picture picker, not served): the shared picker settings.
package com.luck.picture.lib.config;

import java.io.Serializable;

public final class PictureSelectionConfig implements Serializable {

    public int mimeType;
    public int themeStyleId;
    public int selectionMode;
    public int maxSelectNum;
    public int minSelectNum;
    public int imageSpanCount;
    public int videoQuality;
    public int videoMaxSecond;
    public int recordVideoSecond;
    public int compressGrade;
    public int compressMaxKB;
    public int compressWidth;
    public int compressHeight;
    public int cropWidth;
    public int cropHeight;
    public int aspect_ratio_x;
    public int aspect_ratio_y;
    public int overrideWidth;
    public int overrideHeight;
    public int preview_action_non;
    public String outputCameraPath;
    public boolean enablePreview;
    public boolean enPreviewVideo;
    public boolean enablePreviewAudio;
    public boolean isCamera;
    public boolean enableCrop;
    public boolean isCompress;
    public boolean zoomAnim;
    public boolean isGif;
    public boolean openClickSound;
    public boolean previewEggs;

    private static PictureSelectionConfig instance;

    public static PictureSelectionConfig getInstance() {
        if (instance == null) {
            instance = new PictureSelectionConfig();
            instance.reset();
        }
        return instance;
    }

    public static PictureSelectionConfig getCleanInstance() {
        PictureSelectionConfig config = getInstance();
        config.reset();
        return config;
    }

    private void reset() {
        mimeType = PictureMimeType.ofImage();
        themeStyleId = 0;
        selectionMode = 2;
        maxSelectNum = 9;
        minSelectNum = 0;
        imageSpanCount = 4;
        videoQuality = 1;
        videoMaxSecond = 0;
        recordVideoSecond = 60;
        compressGrade = 0;
        compressMaxKB = 0;
        compressWidth = 0;
        compressHeight = 0;
        cropWidth = 0;
        cropHeight = 0;
        aspect_ratio_x = 0;
        aspect_ratio_y = 0;
        overrideWidth = 0;
        overrideHeight = 0;
        preview_action_non = 0;
        outputCameraPath = "";
        enablePreview = true;
        enPreviewVideo = true;
        enablePreviewAudio = false;
        isCamera = true;
        enableCrop = false;
        isCompress = false;
        zoomAnim = true;
        isGif = false;
        openClickSound = false;
        previewEggs = false;
    }
}
