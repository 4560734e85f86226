// Stand-in for com.luck.picture.lib.camera.lisenter.ReturnLisenter (picture picker camera, not served): the return button.
package com.luck.picture.lib.camera.lisenter;

public interface ReturnLisenter {
    void onReturn();
}
