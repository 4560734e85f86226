/*
 * Groups app-wide flag checks and app-store launch helpers. Each flavor or build-type check
 * compares a fixed local string with a constant, so its result never varies: only isNoticias
 * returns true. Process checks ask the application instance whether a named feature is enabled.
 * The store helpers take a package id, try the store app first and then the store web page, and
 * start only an intent that some activity can handle.
 */
package com.module.base.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.alnedex.core.log.CommonLog;
import com.module.base.application.BaseMainApplication;
import com.module.base.update.VersionData;

import java.util.List;

public class CommonUtil {

    public static boolean isMata() {
        String flavorName = "noticias";
        return "mata".equals(flavorName);
    }

    public static boolean isNoticias() {
        String flavorName = "noticias";
        return "noticias".equals(flavorName);
    }

    public static boolean isNoticiasPro() {
        String flavorName = "noticias";
        return "noticiaspro".equals(flavorName);
    }

    public static boolean isNoticiasBoom() {
        String flavorName = "noticias";
        return "noticiasboom".equals(flavorName);
    }

    public static boolean isNoticiasBoomChile() {
        String flavorName = "noticias";
        return "noticiasboomchile".equals(flavorName);
    }

    public static boolean isNoticiasBoomColombia() {
        String flavorName = "noticias";
        return "noticiasboomcolombia".equals(flavorName);
    }

    public static boolean isNoticiasUsa() {
        String flavorName = "noticias";
        return "noticiasusa".equals(flavorName);
    }

    public static boolean isGlobal() {
        String flavorName = "noticias";
        return "global".equals(flavorName);
    }

    /**
     * "gp" matches neither Huawei value, so both Huawei checks return false.
     */
    public static boolean isHuaweiPreinstall() {
        String buildType = "gp";
        return "huawei_preinstall".equals(buildType);
    }

    public static boolean isHuaweiStore() {
        String buildType = "gp";
        return "huawei_store".equals(buildType);
    }

    public static boolean isHotoday(){
        String buildType = "noticias";
        return "hotoday".equals(buildType);
    }

    /**
     * A release build is one without the app's debug switch.
     */
    public static boolean isRelease() {
        return !CommonLog.isDebug;
    }

    /**
     * Each process check passes a process-name suffix to BaseMainApplication.shouldEnableFeature.
     */
    public static boolean isCircleProcess() {
        return BaseMainApplication.getInstance()
                .shouldEnableFeature(":app_circle");
    }

    public static boolean isIntegrationProcess() {
        return BaseMainApplication.getInstance()
                .shouldEnableFeature(":app_integration");
    }

    public static boolean isImProcess() {
        return BaseMainApplication.getInstance()
                .shouldEnableFeature(":app_im");
    }

    /**
     * Opens the store page of this app's own package.
     */
    public static void openMarket(Context context) {
        if(null==context){
            return;
        }
        openAppStore(context, context.getPackageName());
    }

    /**
     * The first intent is pinned to the store app's package. If nothing resolves it, the fallback
     * web URL has no package, so any handler of http links may open it. NEW_TASK lets a
     * non-Activity context start it. Any exception is printed and swallowed.
     */
    public static void openAppStore(Context context, String pkgName) {
        if(null==context || TextUtils.isEmpty(pkgName)){
            return;
        }
        try {

            Uri uri = Uri.parse("market://details?id=" + pkgName);
            Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
            goMarket.setPackage("com.android.vending");
            goMarket.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK);

            boolean canGoMarket = CommonUtil.canResolveIntent(context, goMarket);

            if (!canGoMarket) {
                goMarket = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + pkgName));

                goMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                canGoMarket = CommonUtil.canResolveIntent(context, goMarket);
            }

            if (canGoMarket) {
                context.startActivity(goMarket);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when at least one activity matches the intent.
     */
    public static boolean canResolveIntent(Context context, Intent intent) {
        List<ResolveInfo> resolveInfo =
                context.getPackageManager().queryIntentActivities(intent, 0);
        if (resolveInfo.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * A null version or empty url returns without opening anything. openStoreFromUrl instead falls
     * back to this app's own page.
     */
    public static void openStoreFromVersion(Context context, VersionData version) {
        if(null==context){
            return;
        }
        String url = null==version? null : version.url;
        if(TextUtils.isEmpty(url)){
            return;
        }
        String pkg = "";
        int idx = url.indexOf("id=");
        if(idx>=0 && url.length()>idx+3){
            pkg = url.substring(idx+3);
        }
        if(TextUtils.isEmpty(pkg)){
            openMarket(context);
        }else{
            openAppStore(context, pkg);
        }
    }
    /**
     * An empty url opens this app's own page; the null-context check happens inside openMarket.
     */
    public static void openStoreFromUrl(Context context, String url) {
        if(TextUtils.isEmpty(url)){
            openMarket(context);
            return;
        }
        String pkg = "";
        int idx = url.indexOf("id=");
        if(idx>=0 && url.length()>idx+3){
            pkg = url.substring(idx+3);
        }
        if(TextUtils.isEmpty(pkg)){
            openMarket(context);
        }else{
            openAppStore(context, pkg);
        }
    }

}
