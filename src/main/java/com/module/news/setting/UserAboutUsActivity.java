package com.module.news.setting;

import android.os.Bundle;
import android.widget.TextView;

import com.module.base.application.BaseMainApplication;
import com.module.base.application.BaseTitleActivity;
import com.module.news.R;

/**
 * About page: the app's name and version.
 */
public class UserAboutUsActivity extends BaseTitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_about_us_activity);
        setTitle(R.string.setting_about);
        setLeftDrawable(R.drawable.header_back_selector);

        TextView nameView = (TextView) findViewById(R.id.about_app_name);
        nameView.setText(getApplicationInfo().loadLabel(getPackageManager()));
        TextView versionView = (TextView) findViewById(R.id.about_version);
        versionView.setText(getString(R.string.about_version, BaseMainApplication.getInstance().getVersionName()));
    }
}
