// Stand-in for com.luck.picture.lib.camera.lisenter.TypeLisenter (picture picker camera, not served): confirm or cancel of a capture.
package com.luck.picture.lib.camera.lisenter;

public interface TypeLisenter {
    void cancel();
    void confirm();
}
