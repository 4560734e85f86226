// Stand-in for com.galdavo.smallvideorecord2.model.MediaObject (video compressor): a recording made of parts.
package com.galdavo.smallvideorecord2.model;

import java.io.Serializable;

public class MediaObject implements Serializable {

    public static class MediaPart implements Serializable {
    }
}
