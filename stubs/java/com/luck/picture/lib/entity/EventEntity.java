// Stand-in for com.luck.picture.lib.entity.EventEntity (picture picker, not served): a message on the picker's RxBus.
package com.luck.picture.lib.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EventEntity implements Serializable {
    public int what;
    public int position;
    public List<LocalMedia> medias = new ArrayList<>();

    public EventEntity() {
    }

    public EventEntity(int what) {
        this.what = what;
    }

    public EventEntity(int what, List<LocalMedia> medias) {
        this.what = what;
        this.medias = medias;
    }

    public EventEntity(int what, List<LocalMedia> medias, int position) {
        this.what = what;
        this.medias = medias;
        this.position = position;
    }
}
