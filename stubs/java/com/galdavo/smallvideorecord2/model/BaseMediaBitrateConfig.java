// Stand-in for com.galdavo.smallvideorecord2.model.BaseMediaBitrateConfig (video compressor): bitrate settings.
package com.galdavo.smallvideorecord2.model;

public class BaseMediaBitrateConfig {
    protected int crfSize;

    public int getCrfSize() {
        return crfSize;
    }
}
