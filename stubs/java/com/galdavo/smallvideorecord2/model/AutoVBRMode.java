// Stand-in for com.galdavo.smallvideorecord2.model.AutoVBRMode (video compressor): variable bitrate with a CRF value.
package com.galdavo.smallvideorecord2.model;

public class AutoVBRMode extends BaseMediaBitrateConfig {

    public AutoVBRMode(int crfSize) {
        this.crfSize = crfSize;
    }
}
