// Stand-in for com.luck.picture.lib.observable.ImagesObservable (picture picker, not served): hands the full media list to the preview screen.
package com.luck.picture.lib.observable;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public class ImagesObservable {

    private static ImagesObservable sObserver;
    private List<LocalMedia> previewMedias = new ArrayList<>();

    public static ImagesObservable getInstance() {
        if (sObserver == null) {
            synchronized (ImagesObservable.class) {
                if (sObserver == null) {
                    sObserver = new ImagesObservable();
                }
            }
        }
        return sObserver;
    }

    public void saveLocalMedia(List<LocalMedia> list) {
        previewMedias = list == null ? new ArrayList<LocalMedia>() : list;
    }

    public List<LocalMedia> readLocalMedias() {
        return previewMedias == null ? new ArrayList<LocalMedia>() : previewMedias;
    }
}
