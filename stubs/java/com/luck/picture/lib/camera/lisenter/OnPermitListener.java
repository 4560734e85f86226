// Stand-in for com.luck.picture.lib.camera.lisenter.OnPermitListener (picture picker camera, not served): asked before a capture starts.
package com.luck.picture.lib.camera.lisenter;

public interface OnPermitListener {
    boolean isPermitted();
}
