/*
 * Picks, applies and saves the app's UI language. A language code comes either from a product
 * override or from a saved preference. applyLanguage then pushes that code into the resource
 * Configuration, the TimeFormats strings, the SDK's CommonParams and MustParam. The code is kept
 * in two forms: the "language" preference holds a code, while MustParam's lan holds either a
 * display name such as "English" or a raw code. restoreLanguage accepts both forms. Each
 * set*Language method applies the language first and then saves it, so restoreLanguage can later
 * rebuild the same choice.
 */
package com.alnedex.common;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import com.alnedex.core.TimeFormats;
import com.alnedex.core.log.LogFactory;
import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.alnedex.datasdk.model.entity.common.CommonParams;
import com.alnedex.se.config.MustParam;
import com.alnedex.smartengine.R;

import java.util.Locale;

public class LanguageSetting {


    /**
     * A null or empty code falls back to "en". The country comes from the default locale, so "es"
     * on a device whose default country is US becomes es_US.
     */
    private static void applyLanguage(Context context, String languageCode) {
        String lan = languageCode;
        if(TextUtils.isEmpty(lan)){
            lan = "en";
        }
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.locale = new Locale(lan, Locale.getDefault().getCountry());
        resources.updateConfiguration(config, resources.getDisplayMetrics());

        // These labels are read after updateConfiguration so that the relative-time texts and week
        // names come from the newly applied locale's resources. Reading them earlier would keep
        // the previous language's text.
        TimeFormats.getInstance().setJustNow(context.getString(R.string
                .just));
        TimeFormats.getInstance().setMinutesAgo(context.getString(R.string
                .minutes_ago));
        TimeFormats.getInstance().setHoursAgo(context.getString(R.string
                .hours_ago));
        TimeFormats.getInstance().setHourAgo(context.getString(R.string
                .hour_ago));
        TimeFormats.getInstance().setWeeks(context
                .getResources().getStringArray(R.array.week));
        // The SDK gets the applied code; MustParam gets the name of the raw code, so an empty
        // code is sent as "Unknown".
        LogFactory.createLog().i("language: " + languageCode);
        String languageName = toLanguageName(languageCode);
        CommonParams.getInstance().setLanguage(lan);
        MustParam.getInstance(context).setApp_lan(languageName);
    }

    /**
     * Some products force a language whatever the user chose: "mata" gives "in", and "global" and
     * every listed noticias product give "es". Other products return the code saved under the
     * "language" key. Callers in this class treat a null or empty result as "no choice".
     */
    public static String getLanguageCode(Context context) {
        if("mata".equals(MustParam.getInstance(context).getProduct())){
            return "in";
        }else if("global".equals(MustParam.getInstance(context).getProduct())){
            return "es";
        }
        else if("noticias".equals(MustParam.getInstance(context).getProduct())){
            return "es";
        }
        else if("noticiaspro".equals(MustParam.getInstance(context).getProduct())){
            return "es";
        }
        else if("noticiasboom".equals(MustParam.getInstance(context).getProduct())){
            return "es";
        }
        else if("noticiasboomchile".equals(MustParam.getInstance(context).getProduct())){
            return "es";
        }
        else if("noticiasboomcolombia".equals(MustParam.getInstance(context).getProduct())){
            return "es";
        }
        else if("noticiasusa".equals(MustParam.getInstance(context).getProduct())){
            return "es";
        }
        return SharedPreferenceStorage.getString(context, "language");
    }

    public static String getLanguageName(Context context) {
        String code = getLanguageCode(context);
        return toLanguageName(code);
    }

    /**
     * Only en, hi, in and es have names; any other value, including "zh" and null, gives
     * "Unknown".
     */
    private static String toLanguageName(String code) {
        String language = "Unknown";
        if ("en".equals(code)) {
            language = "English";
        } else if ("hi".equals(code)) {
            language = "Hindi";
        } else if ("in".equals(code)){
            language = "Indonesian";
        } else if ("es".equals(code)){
            language = "Spanish";
        }
        return language;
    }

    /**
     * MustParam's lan is checked first. If it is empty, the code from getLanguageCode is used, and
     * for the four named codes the matching display name is written back to MustParam. If it is
     * set, a display name is mapped to its code. Any other value, such as the raw "zh" or "in"
     * saved by setChineseLanguage or setIndonesianLanguage, passes through unchanged and is
     * applied as a code. An empty result still reaches applyLanguage, which falls back to "en".
     */
    public static void restoreLanguage(Context context) {

        String lan = MustParam.getInstance(context).getLan();
        if (TextUtils.isEmpty(lan)) {
            lan = getLanguageCode(context);
            if (!TextUtils.isEmpty(lan)) {
                if ("en".equals(lan)) {
                    MustParam.getInstance(context).setLan("English");
                } else if ("hi".equals(lan)) {
                    MustParam.getInstance(context).setLan("Hindi");
                }else if ("in".equals(lan)){
                    MustParam.getInstance(context).setLan("Indonesian");
                }else if ("es".equals(lan)){
                    MustParam.getInstance(context).setLan("Spanish");
                }
            }
        } else {
            if ("English".equals(lan)) {
                lan = "en";
            } else if ("Hindi".equals(lan)) {
                lan = "hi";
            } else if ("Indonesian".equals(lan)) {
                lan = "in";
            }else if ("Spanish".equals(lan)){
                lan = "es";
            }
        }

        applyLanguage(context, lan);
    }

    /**
     * English
     *
     * @param context
     */
    public static void setEnglishLanguage(Context context) {
        applyLanguage(context, "en");
        SharedPreferenceStorage.putString(context, "language", "en");
        MustParam.getInstance(context).setLan("English");
    }

    /**
     * Hindi
     *
     * @param context
     */
    public static void setHindiLanguage(Context context) {
        applyLanguage(context, "hi");
        SharedPreferenceStorage.putString(context, "language", "hi");
        MustParam.getInstance(context).setLan("Hindi");
    }

    /**
     * Chinese
     *
     * @param context
     */
    public static void setChineseLanguage(Context context) {
        applyLanguage(context, "zh");
        SharedPreferenceStorage.putString(context, "language", "zh");
        // MustParam receives the raw code here rather than a display name as it does for English
        // and Hindi. restoreLanguage passes such unmatched values straight through as codes.
        MustParam.getInstance(context).setLan("zh");
    }

    /**
     * Indonesian
     *
     * @param context
     */
    public static void setIndonesianLanguage(Context context) {
        applyLanguage(context, "in");
        SharedPreferenceStorage.putString(context, "language", "in");
        MustParam.getInstance(context).setLan("in");
    }

    /**
     * Spanish
     *
     * @param context
     */
    public static void setSpanishLanguage(Context context) {
        applyLanguage(context, "es");
        SharedPreferenceStorage.putString(context, "language", "es");
        MustParam.getInstance(context).setLan("es");
    }

    /**
     * Index of the current language: en 0, hi 1, zh 2, in 3, es 4, otherwise -1
     *
     * @param context
     * @return
     */
    public static int getLanguageIndex(Context context) {
        // Product overrides from getLanguageCode apply here too, so product "mata" yields "in" and
        // index 3 whatever was saved.
        String languageCode = getLanguageCode(context);
        // A null stored language gives -1 here, unlike getLanguageOrDefault.
        return "en".equals(languageCode)?0:("hi".equals(languageCode)?1
                :("zh".equals(languageCode)?2:("in".equals(languageCode)?3:("es".equals(languageCode)?4:-1))));
    }

    /**
     * if no language is set ,English for default
     * @param context
     * @return    language code
     */
    public static String getLanguageOrDefault(Context context) {
        // Uses the same fallback as applyLanguage: a product with no saved choice gets null or ""
        // here and returns "en".
        String languageCode = getLanguageCode(context);
        return languageCode == null || languageCode.length() == 0 ? "en" :
                languageCode;
    }
}
