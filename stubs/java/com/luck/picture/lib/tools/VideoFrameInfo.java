// Stand-in for com.luck.picture.lib.tools.VideoFrameInfo (picture picker, not served): one extracted video frame.
package com.luck.picture.lib.tools;

public class VideoFrameInfo {
    public int index;
    public String path;
    public long time;
}
