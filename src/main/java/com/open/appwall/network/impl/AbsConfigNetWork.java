/*
 * Base class for config fetchers. The constructor picks the version to send, and subclasses
 * implement request using the shared listener. On success, saveConfig stores the JSON in
 * SingletonConfig and then refreshes the unpacked web bundle on disk. It does this either by
 * checking and re-downloading the configured zip or by unpacking the zip packaged in assets. On
 * failure, onFallback saves the chosen version.
 */
package com.open.appwall.network.impl;

import android.content.Context;
import android.text.TextUtils;

import com.open.appwall.network.INetWork;
import com.open.appwall.network.INetWorkListener;
import com.open.appwall.util.FileUtil;
import com.open.appwall.util.MD5Util;
import com.open.appwall.webview.AwConfig;
import com.open.appwall.webview.SingletonConfig;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

/**
 * AppFamily抽象获取联网服务器ConfigNetWork
 */
public abstract class AbsConfigNetWork implements INetWork {

    private Context context;

    protected String version;

    public AbsConfigNetWork(Context context, boolean ignorePersistentVersion,
                            String appCode, String appSecret, String appKey, String appName) {
        this.context = context;
        // Uses "0" when the caller asks to ignore the stored version or no version is stored; for
        // example, a first run with nothing saved sends "0".
        this.version = ignorePersistentVersion || TextUtils.isEmpty(SingletonConfig.getInstance(context).getVersion())
                ? "0" : SingletonConfig.getInstance(context).getVersion();
        this.appCode = appCode;
        this.appSecret = appSecret;
        this.appKey = appKey;
        this.appName = appName;
    }

    protected String appCode;

    protected String appSecret;

    protected String appKey;

    protected String appName;

    /**
     * Public so AwMain.loadConfig can pass it to request; it captures this instance's context and
     * version.
     */
    public INetWorkListener listener = new INetWorkListener() {
        @Override
        public int saveConfig(JSONObject data) {
            int result = SingletonConfig.getInstance(context).updateConfig(context, data);
            // Runs after updateConfig so that updateLocalFiles reads the newly stored zipModule;
            // the returned value comes only from updateConfig, whatever happens to the files.
            updateLocalFiles();
            return result;
        }

        @Override
        public void onFallback() {
            // Writes back the version chosen in the constructor, so with ignorePersistentVersion
            // set this saves "0".
            SingletonConfig.getInstance(context).saveVersion(context, version);
        }

        private void updateLocalFiles() {
            try {
                AwConfig config = SingletonConfig.getInstance(context).getConfig();
                AwConfig.AppWallModule zipModule = config != null ? config.zipModule : null;
                String familyDir = AwConfig.getAppWallDir(context);
                if (zipModule != null) {
                    File zipFile = new File(familyDir + zipModule.fileName);
                    // Stops without touching the disk when the configured name resolves outside
                    // familyDir, for example a name with ../ segments.
                    if (!isInsideDir(zipFile, familyDir)) {
                        return;
                    }
                    if (zipFile.exists()) {
                        // 文件是否被串改
                        if (!MD5Util.md5File(zipFile).equals(zipModule.md5)) {
                            FileUtil.deleteRecursive(new File(familyDir));
                            if (FileUtil.downloadFile(zipModule.url, familyDir, zipModule.fileName)) {
                                if (!FileUtil.unzip(familyDir + zipModule.fileName, familyDir)) {
                                    FileUtil.deleteRecursive(new File(familyDir));
                                }
                            }
                        } else {
                            // When the checksum matches, the existing file is unzipped, and only
                            // if that fails is a single clean download tried.
                            if (!FileUtil.unzip(familyDir + zipModule.fileName, familyDir)) {
                                FileUtil.deleteRecursive(new File(familyDir));
                                if (FileUtil.downloadFile(zipModule.url, familyDir, zipModule.fileName)) {
                                    if (!FileUtil.unzip(familyDir + zipModule.fileName, familyDir)) {
                                        FileUtil.deleteRecursive(new File(familyDir));
                                    }
                                }
                            }
                        }
                    } else {
                        FileUtil.deleteRecursive(new File(familyDir));
                        if (FileUtil.downloadFile(zipModule.url, familyDir, zipModule.fileName)) {
                            if (!FileUtil.unzip(familyDir + zipModule.fileName, familyDir)) {
                                FileUtil.deleteRecursive(new File(familyDir));
                            }
                        }
                    }
                } else {
                    // With no configured module, falls back to the zip packaged in assets and
                    // copies it only when it is not already in the directory.
                    if (!FileUtil.fileExists(familyDir + "appFamily.zip")) {
                        FileUtil.copyAssets(context, "appFamily.zip", familyDir + "appFamily.zip");
                        if (!FileUtil.unzip(familyDir + "appFamily.zip", familyDir)) {
                            FileUtil.deleteRecursive(new File(familyDir));
                        }
                    } else {
                        if (!FileUtil.unzip(familyDir + "appFamily.zip", familyDir)) {
                            FileUtil.deleteRecursive(new File(familyDir));
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure, including the canonical-path lookup in isInsideDir, is only logged,
                // so saveConfig still returns its result.
                e.printStackTrace();
            }
        }

        // Compares canonical paths with a trailing separator added, so a sibling such as
        // /data/wall2 does not count as inside /data/wall.
        private boolean isInsideDir(File file, String dir) throws IOException {
            String base = new File(dir).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        }
    };

}
