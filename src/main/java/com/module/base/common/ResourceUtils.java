package com.module.base.common;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import com.alnedex.common.LanguageSetting;

import java.util.Locale;

/**
 * Notifications are built in the system language; around them the resources are switched to it
 * and then back to the app's language.
 */
public class ResourceUtils {

    public static void applySystemLanguage(Context context) {
        Locale system = Resources.getSystem().getConfiguration().locale;
        applyLocale(context, system);
    }

    public static void applyAppLanguage(Context context) {
        String code = LanguageSetting.getLanguageCode(context);
        if (TextUtils.isEmpty(code)) {
            return;
        }
        applyLocale(context, new Locale(code, Locale.getDefault().getCountry()));
    }

    private static void applyLocale(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.locale = locale;
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
