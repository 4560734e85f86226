/*
 * Resolves a route path to its provider through ARouter, casts it to BaseProvider and forwards the
 * method name and arguments to its call method.
 */
package com.module.arouter;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;

public final class ServiceDispatcher {

    public static final Object dispatch(String router, String method, Object... params) {
        try {
            Postcard postcards = ARouter.getInstance().build(router);
            if (postcards != null) {
                // If navigation returns null or a target that is not a BaseProvider, this line
                // throws, and the result ends up as null.
                return ((BaseProvider) postcards.navigation()).call(method, params);
            }
        } catch (Exception e) {
            // any routing or provider failure yields null
        }
        return null;
    }
}
