/*
 * Resets the contact lists' sync state by removing the stored update-time keys for friends, groups
 * and new friends from shared preferences.
 */
package com.module.im.message.contact.data;

import android.content.Context;

import com.alnedex.data.sharedpre.SharedPreferenceStorage;

public final class DataSetting {

    public static void clearUpdateTimes(Context context) {
        SharedPreferenceStorage.remove(context, "updateTime_my_friend");
        SharedPreferenceStorage.remove(context, "updateTime_my_group");
        SharedPreferenceStorage.remove(context, "updateTime_new_friend");
    }

}
