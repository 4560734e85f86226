// Stand-in for com.luck.picture.lib.camera.lisenter.ErrorLisenter (picture picker camera, not served): camera errors.
package com.luck.picture.lib.camera.lisenter;

public interface ErrorLisenter {
    void onError();
}
