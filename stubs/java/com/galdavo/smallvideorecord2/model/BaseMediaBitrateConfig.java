// Stand-in for com.galdavo.smallvideorecord2.model.BaseMediaBitrateConfig (video compressor): bitrate settings.
package com.galdavo.smallvideorecord2.model;

public class BaseMediaBitrateConfig {
    protected int mode;
    protected int crfSize;

    public int getMode() {
        return mode;
    }

    public int getCrfSize() {
        return crfSize;
    }
}
