/*
 * Keeps the ad configuration in a static field and persists its encrypted form to a file named
 * "config" in the app's files directory. refreshConfig writes the received bytes to that file,
 * then decrypts them with CryptoHelper, gunzips them with GzipHelper and parses the JSON with
 * JsonHelper.jsonToConfig. getConfig rebuilds the same pipeline from the file whenever the
 * in-memory value is null. Every lookup method goes through getConfig, so each one returns null or
 * false when neither memory nor the file yields a config. It also keeps the type, placement id and
 * instance id of the last click as static state with plain setters and getters.
 */
package com.norlanex.mdt.core.util;

import android.content.Context;
import android.text.TextUtils;

import com.norlanex.mdt.core.bean.Config;
import com.norlanex.mdt.core.bean.HostKey;
import com.norlanex.mdt.core.bean.Instance;
import com.norlanex.mdt.core.bean.Placement;
import com.norlanex.mdt.sdk.util.AdLogger;
import com.norlanex.mdt.sdk.util.ApplicationUtil;
import com.norlanex.mdt.sdk.util.Constants;
import com.norlanex.mdt.sdk.util.GzipHelper;
import com.norlanex.mdt.sdk.util.IOUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Map;

import org.json.JSONObject;

public class AdConfigHelper {

    /**
     * Last-click state starts as 0 and empty ids, and changes only through the setters below.
     */
    private static int lastClickAtType;
    private static String lastClickPlacementId = "";
    private static String lastClickInstanceId = "";
    /**
     * Null means not loaded yet, which makes getConfig read and parse the cached file on its next
     * call.
     */
    private static Config config ;


    /**
     * If decryption or parsing throws, the catch only logs, and config keeps its previous value
     * because the assignment below is never reached.
     */
    public static void refreshConfig(byte[] bytes) {
        try {
            Context context = ApplicationUtil.getApplication();
            if (context == null) return ;
            // The still-encrypted bytes are saved before any decoding, so the file holds the
            // payload even if parsing fails here; a later getConfig can retry from it while config
            // is null.
            IOUtil.writeToFile(bytes, new File(context.getFilesDir(), "config"));
            byte[] decrypt = CryptoHelper.decrypt(bytes);

            String json = null;

            if (null != decrypt) {
                byte[] inflated = GzipHelper.unCompress(decrypt);
                json = new String(inflated, Constants.UTF_8);
            }

            config = JsonHelper.jsonToConfig(new JSONObject(json));

            if (config != null) {
                AdLogger.d("refreshConfig success");
                AdLogger.d(config.toString());
            }

        } catch (Exception e) {
            AdLogger.d("refreshConfig error", e);
        }
    }

    private AdConfigHelper() {
    }

    public static void setLastClickAtType(int clickAtType) {
        lastClickAtType = clickAtType;
    }

    public static int getLastClickAtType() {
        return lastClickAtType;
    }

    public static void setLastClickPlacementId(String placementId) {
        lastClickPlacementId = placementId;
    }

    public static String getLastClickPlacementId() {
        return lastClickPlacementId;
    }

    public static void setLastClickInstanceId(String instanceId) {
        lastClickInstanceId = instanceId;
    }

    public static String getLastClickInstanceId() {
        return lastClickInstanceId;
    }
    /**
     * Scans every placement and compares vpId with TextUtils.equals, which is null-safe; the first
     * match returns true.
     */
    public static boolean isInteractiveVideoPlacement(String vpId) {
        Config config = getConfig();
        if (config == null || config.getPlacements() == null) {
            return false;
        }
        for (Placement placement : config.getPlacements().values()) {
            if (TextUtils.equals(vpId, placement.getVpId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * On any failure this returns null and leaves config null, so the next call tries the file
     * again instead of caching the failure.
     */
    public static Config getConfig() {
        if (null == config) {
            FileInputStream in = null;
            ByteArrayOutputStream outPutStream = null;

            try {
                Context context = ApplicationUtil.getApplication();
                if (context == null) return null;
                File file = new File(context.getFilesDir(), "config");
                if (!file.exists()) {
                    AdLogger.d("cache file not set yet");
                    return null;
                }
                in = new FileInputStream(file);
                outPutStream = new ByteArrayOutputStream(1024);
                IOUtil.copy(in, outPutStream);

                byte[] decrypt = CryptoHelper.decrypt(outPutStream.toByteArray());
                if (decrypt == null) {
                    AdLogger.d("d_byte error");
                    return null;
                }
                byte[] bytes = GzipHelper.unCompress(decrypt);
                // An empty decompressed payload is treated as no config rather than parsed.
                if (bytes.length == 0) {
                    AdLogger.d("");
                    return null;
                }
                String json = new String(bytes, Constants.UTF_8);
                config = JsonHelper.jsonToConfig(new JSONObject(json));
            } catch (Exception e) {
                AdLogger.d("get config error", e);
            } finally {
                IOUtil.close(outPutStream);
                IOUtil.close(in);
            }
        }

        return config;
    }

    public static Placement getPlacement(String placementId) {
        Config config = getConfig();
        if (config != null) {
            return config.getPlacement(placementId);
        }
        return null;
    }

    public static String getHost(HostKey host) {
        Config config = getConfig();
        if (config == null) return null;
        return config.getHostByHostKey(host);
    }
    public static Instance getInstance(String instanceId) {
        Config config = getConfig();
        if (config == null) return null;
        return config.getInstance(instanceId);
    }
    /**
     * Returns the first instance in the map's iteration order that has both the placement id and
     * the mId, or null if none match.
     */
    public static Instance getInstanceByPlacementIdAndMId(String placementId, int mId) {
        Config config = getConfig();
        if (config == null) return null;
        Map<String, Instance> instanceMap = config.getInstances();
        if (instanceMap == null) return null;
        for (Instance instance : instanceMap.values()) {
            if (instance != null && instance.getPlacementId().equals(placementId) && instance.getmId() == mId) {
                return instance;
            }
        }
        return null;
    }
    public static Instance getInstanceByMPlacementId(String mPlacementId) {
        Config config = getConfig();
        if (config == null) return null;
        Map<String, Instance> instanceMap = config.getInstances();
        if (instanceMap == null) return null;
        for (Instance instance : instanceMap.values()) {
            if (instance != null && instance.getmPlacementId().equals(mPlacementId)) {
                return instance;
            }
        }
        return null;
    }


    /**
     * The config value is in seconds and is returned in milliseconds; for example, 30 gives 30000.
     * The 20-second default (20000 ms) applies only when there is no config, so a config value of
     * 0 yields 0.
     */
    public static long getVideoTimeOut() {
        Config config = getConfig();
        int videoTimeout = 20;
        if (config != null) {
            videoTimeout = config.getVideoTimeout();
        }
        return  videoTimeout * 1000L;
    }
}
