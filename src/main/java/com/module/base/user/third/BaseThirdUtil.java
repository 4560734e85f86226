/*
 * Shared base for third-party login helpers, defining the callback each one reports to: success
 * with provider type, id, name, photo URL and extra JSON, or failure with an optional cause.
 */
package com.module.base.user.third;

import android.app.Activity;

import org.json.JSONObject;

public abstract class BaseThirdUtil {

    /**
     * 第三方登录接口
     */
    public interface IThirdLoginListener {

        /**
         * 登录成功
         */
        void onLoginSuccess(Activity activity, final int thirdLoginType, String uniID, String thirdNickName, String photoUrl, JSONObject finalData);

        /**
         * 登录失败
         */
        void onLoginFailed(Activity activity, Throwable e);
    }
}
