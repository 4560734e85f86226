/*
 * Reads the logged-in user from PiAccountManager, and each helper re-reads on every call rather
 * than keeping a copy. getCurrentUser registers under this class's tag, reads the user and
 * unregisters, so no registration outlives the call.
 */
package com.module.base.circle.util;

import com.module.base.application.BaseMainApplication;
import com.module.base.application.PiAccountManager;
import com.module.base.user.model.User;

public class CircleUserUtil {

    public static User getCurrentUser() {
        // The same tag is used for getInstance and unRegister, which pairs the two calls.
        String mTag = CircleUserUtil.class.toString();
        PiAccountManager mPiAccountManager = PiAccountManager.getInstance(BaseMainApplication.getInstance(), mTag);
        User user = mPiAccountManager.getUser();
        mPiAccountManager.unRegister(mTag);
        return user;
    }

    public static String getUserId() {
        User user = getCurrentUser();
        // Returns "" rather than null when logged out.
        if(user == null) return "";
        return user.userId;
    }

    public static String getUserAccount() {
        User user = getCurrentUser();
        // Returns null when logged out, unlike getUserId, which returns an empty string.
        if(user == null) return null;
        return user.userName;
    }

    public static String getUserAvatar() {
        User user = getCurrentUser();
        if(user == null) return null;
        return user.headPic;
    }

    /**
     * Logged in means only that a user object is present.
     */
    public static boolean isLoggedIn() {
        User user = getCurrentUser();
        return user != null;
    }
}
