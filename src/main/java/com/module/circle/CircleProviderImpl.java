/*
 * Routed provider whose setup runs only through call("init"), which initialises the picture
 * library's Constant and the JianXiCamera recorder with the application; init(Context) does
 * nothing.
 */
package com.module.circle;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.luck.picture.lib.tools.Constant;
import com.galdavo.smallvideorecord2.JianXiCamera;
import com.module.arouter.BaseProvider;
import com.module.base.application.BaseMainApplication;

@Route(path = "/circle/CircleService")
public class CircleProviderImpl implements BaseProvider {

    public final String initAction = "init";

    @Override
    public void init(Context context) {

    }

    @Override
    public Object call(String action, Object... args) {
        // Any other action is ignored, and every call returns null.
        if (initAction.equals(action)) {
            Constant.init(BaseMainApplication.getInstance());
            JianXiCamera.initialize(BaseMainApplication.getInstance(), false, null);
        }
        return null;
    }
}
