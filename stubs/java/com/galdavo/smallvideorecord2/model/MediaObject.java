// Stand-in for com.galdavo.smallvideorecord2.model.MediaObject (video compressor): a recording made of parts.
package com.galdavo.smallvideorecord2.model;

import java.io.Serializable;
import java.util.LinkedList;

public class MediaObject implements Serializable {

    private final LinkedList<MediaPart> mediaList = new LinkedList<>();

    public LinkedList<MediaPart> getMedaParts() {
        return mediaList;
    }

    public static class MediaPart implements Serializable {
        public int index;
        public String mediaPath;
        public int duration;
    }
}
