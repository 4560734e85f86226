package com.module.news.detail.subject;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.module.base.application.BaseTitleActivity;
import com.module.news.R;

/**
 * Debug page for H5 subject pages: loads the typed address in a web view.
 */
public class SubjectActivity extends BaseTitleActivity {

    private EditText urlEdit;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_subject_activity);
        setTitle(R.string.subject_title);
        setLeftDrawable(R.drawable.header_back_selector);

        urlEdit = (EditText) findViewById(R.id.subject_url);
        webView = (WebView) findViewById(R.id.subject_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        findViewById(R.id.subject_go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = urlEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(url)) {
                    webView.loadUrl(url);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
