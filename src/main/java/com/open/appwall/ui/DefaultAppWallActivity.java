/*
 * Displays the app wall as a local HTML page in an IWebView, with a JavaScript bridge that serves
 * the stored config data, opens store links and copies text; most other bridge getters return
 * null. On create it chooses one of three paths: an error view when there is no config data, the
 * home page if it is already unpacked, or unpacking the packaged zip on a background thread and
 * posting the page load back through a Handler. Lifecycle callbacks pass pause and resume to the
 * view and tear it down on destroy. The analytics hook is read from AwMain's static state.
 */
package com.open.appwall.ui;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.open.appwall.AwMain;
import com.open.appwall.R;
import com.open.appwall.util.FileUtil;
import com.open.appwall.util.GooglePlayUtil;
import com.open.appwall.util.StatusBarUtil;
import com.open.appwall.util.SystemBugFixUtil;
import com.open.appwall.webview.AwConfig;
import com.open.appwall.webview.IEventAnalysis;
import com.open.appwall.webview.IJavaScript;
import com.open.appwall.webview.IWebView;
import com.open.appwall.webview.SingletonConfig;

import java.io.File;

public class DefaultAppWallActivity extends Activity {

    /**
     * Matches the asset name that AbsConfigNetWork also uses for its packaged fallback bundle.
     */
    private final String zipFileName = "appFamily.zip";
    /**
     * Relative to the app-wall directory; the page counts as unpacked only if this file exists.
     */
    private final String homePath = "build/home.html";
    private final String tag = "DefaultAppWallActivity";
    private IWebView webView;
    private View errorView;
    private ViewStub errorViewStub;
    /**
     * Created as the activity is constructed on the main thread, so posts from the unzip thread
     * run there; onDestroy clears its queue.
     */
    private IHandler handler = new IHandler();

    /**
     * An empty subclass; because it is static it holds no reference to the activity.
     */
    private static class IHandler extends Handler {
    }

    /**
     * Exposed to page script through setJavaScriptInterface; methods that return null or do
     * nothing give the page no value.
     */
    private IJavaScript javascriptBridge = new IJavaScript() {
        @Override
        public void openUrl(String url) {
            // A null or empty URL is ignored before GooglePlayUtil is called.
            if (TextUtils.isEmpty(url)) {
                return;
            }
            GooglePlayUtil.openGooglePlay(getApplicationContext(), url);
        }

        @Override
        public String getAppWallData() {
            // Returns the config's data string, or "" when there is no config; the load-success
            // event is recorded only when the data is non-empty and AwMain holds a hook.
            AwConfig config = SingletonConfig.getInstance(getApplicationContext()).getConfig();
            String data = config != null ? config.data : "";
            if (!TextUtils.isEmpty(data)) {
                IEventAnalysis analysis = getEventAnalysis();
                if (analysis != null) {
                    analysis.recordEvent(getApplicationContext(), "appfamily_loading_success");
                }
            }
            return data;
        }

        @Override
        public void subscription() {
        }

        @Override
        public String getAid() {
            return null;
        }

        @Override
        public String getUid() {
            return null;
        }

        @Override
        public String getFuid() {
            return null;
        }

        @Override
        public String getLtk() {
            return null;
        }

        @Override
        public String getIdfa() {
            return null;
        }

        @Override
        public String getNightMode() {
            return null;
        }

        @Override
        public String getLatitude() {
            return null;
        }

        @Override
        public String getLongitude() {
            return null;
        }

        @Override
        public String getMnc() {
            return null;
        }

        @Override
        public String getMcc() {
            return null;
        }

        @Override
        public String getCellId() {
            return null;
        }

        @Override
        public String getLac() {
            return null;
        }

        @Override
        public String getNmnc() {
            return null;
        }

        @Override
        public String getNmcc() {
            return null;
        }

        @Override
        public String getImei() {
            return null;
        }

        @Override
        public String getMac() {
            return null;
        }

        @Override
        public String getModel() {
            return null;
        }

        @Override
        public String getBrand() {
            return null;
        }

        @Override
        public String getOsv() {
            return null;
        }

        @Override
        public String getPlatform() {
            return null;
        }

        @Override
        public String getNetwork() {
            return null;
        }

        @Override
        public String getAppVer() {
            return null;
        }

        @Override
        public String getApiVer() {
            return null;
        }

        @Override
        public String getSdkVer() {
            return null;
        }

        @Override
        public String getAppLan() {
            return null;
        }

        @Override
        public String getPromotion() {
            return null;
        }

        @Override
        public String getProductId() {
            return null;
        }

        @Override
        public String getLanguage() {
            return null;
        }

        @Override
        public void startOtherDetail(String productId) {

        }

        @Override
        public void copy(String text) {
            if (TextUtils.isEmpty(text)) {
                return;
            }
            // Above API level 11 (HONEYCOMB) the content ClipboardManager is used; at 11 and
            // below, the older text ClipboardManager.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                ClipboardManager cm = (ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(text);
            } else {
                android.text.ClipboardManager cm = (android.text.ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(text);
            }
        }

        @Override
        public void shareDialog(String title, String content, String url, String from, String shareType) {

        }

        @Override
        public void goSubMediaPage() {

        }

        @Override
        public String getSubInfo() {
            return null;
        }
    };

    /**
     * Called by AwMain.openAppWall; no extras are passed, because all content comes from
     * SingletonConfig.
     */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, DefaultAppWallActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SystemBugFixUtil.fix(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appwall);
        // The layout's root_view must implement IWebView, since the result of findViewById is
        // assigned to it directly.
        webView = findViewById(R.id.root_view);
        errorViewStub = findViewById(R.id.net_err_view_viewstub);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The bridge is set before init(this) and loadContent, so it is in place before any page
        // loads.
        webView.setJavaScriptInterface(getJavascriptBridge());
        webView.init(this);
        loadContent();
        applyStatusBar();
    }

    private void applyStatusBar() {
        StatusBarUtil.setStatusBarColor(this, Color.parseColor("#ffffff"), 112);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        // Drops any pending page-load post from the unzip thread; the posted runnable also checks
        // webView for null in case it runs late.
        handler.removeCallbacksAndMessages(null);
        if (webView != null) {
            webView.setVisibility(View.GONE);
            // Loads a blank page and detaches both clients before destroy, then sets the field to
            // null so later posts and lifecycle calls skip it.
            webView.loadUrl("about:blank");
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.clearCache(true);
            if (webView.getParent() != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Removes every view from the window's decor before finishing, which also detaches the web
        // view before onDestroy.
        ViewGroup view = (ViewGroup) getWindow().getDecorView();
        view.removeAllViews();
        super.finish();
    }

    private void loadContent() {
        // Empty config data shows the error view; data with home.html present loads that page at
        // once; data without home.html unpacks the zip first.
        AwConfig config = SingletonConfig.getInstance(this).getConfig();
        String data = config != null ? config.data : "";
        if (TextUtils.isEmpty(data)) {
            if (errorView == null) {
                // A ViewStub can inflate only once, so the inflated view is kept and reused on
                // later calls.
                errorView = errorViewStub.inflate();
            }
            errorView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        } else {
            // Built by plain concatenation, so getAppWallDir's result must end with a separator
            // for homePath to land inside it.
            String homeUrl = AwConfig.getAppWallDir(this) + homePath;
            if (FileUtil.fileExists(homeUrl)) {
                if (errorView != null) {
                    errorView.setVisibility(View.GONE);
                }
                webView.setVisibility(View.VISIBLE);
                webView.loadLocalHtml(homeUrl);
            } else {
                // Extract the bundled page off the main thread, then load it
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String appFamilyDir = AwConfig.getAppWallDir(DefaultAppWallActivity.this);
                        boolean unZipResult;
                        // Copies the asset zip only if it is absent, then unzips it; on failure
                        // the whole directory is deleted so the next attempt starts from a fresh
                        // copy.
                        if (!FileUtil.fileExists(appFamilyDir + zipFileName)) {
                            FileUtil.copyAssets(DefaultAppWallActivity.this, zipFileName, appFamilyDir + zipFileName);
                            unZipResult = FileUtil.unzip(appFamilyDir + zipFileName, appFamilyDir);
                            if (!unZipResult) {
                                FileUtil.deleteRecursive(new File(appFamilyDir));
                            }
                        } else {
                            unZipResult = FileUtil.unzip(appFamilyDir + zipFileName, appFamilyDir);
                            if (!unZipResult) {
                                FileUtil.deleteRecursive(new File(appFamilyDir));
                            }
                        }
                        // Only a successful unzip posts the load to the main thread, where the
                        // view and the file are checked again because the activity may have been
                        // destroyed in the meantime.
                        if (unZipResult) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    String homeUrl = AwConfig.getAppWallDir(DefaultAppWallActivity.this) + homePath;
                                    if (webView != null && FileUtil.fileExists(homeUrl)) {
                                        webView.loadLocalHtml(homeUrl);
                                    }
                                }
                            });
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Subclasses can override this method and getEventAnalysis to supply their own bridge or hook;
     * getEventAnalysis reads AwMain.eventAnalysis at call time, so setup or reset affects later
     * events.
     */
    protected IJavaScript getJavascriptBridge() {
        return javascriptBridge;
    }

    protected IEventAnalysis getEventAnalysis() {
        return AwMain.eventAnalysis;
    }

}
