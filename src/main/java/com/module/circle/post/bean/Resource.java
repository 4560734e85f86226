package com.module.circle.post.bean;

import java.io.Serializable;

/**
 * One uploaded or shown media file: its address, size in pixels, file size and, for a video, its
 * length.
 */
public class Resource implements Serializable {
    public String url;
    public int width;
    public int height;
    public long size;
    public int videoTime;

    public Resource() {
    }
}
