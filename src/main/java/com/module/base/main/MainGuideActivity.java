/*
 * Screen that offers an English or Hindi choice. onCreate shows the guide layout over a
 * loading-page window background, initialises UidManger and routes both buttons to onClick. Each
 * button logs its own analytics event, stores its language, then calls navigateToHome. That method
 * saves the version code, opens /app/home with an isFromGuide flag and any incoming deep link, and
 * finishes this activity.
 */
package com.module.base.main;

import android.os.Bundle;
import android.view.View;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.common.LanguageSetting;
import com.alnedex.core.utils.AppUtils;
import com.alnedex.datasdk.module.uid.UidManger;
import com.module.base.R;
import com.module.base.application.BaseActivity;
import com.module.base.deeplink.DeepLinkInfo;

public class MainGuideActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.drawable.loading_page);
        setContentView(R.layout.main_guide_activity);
        // Called only for its side effect of creating the singleton with the application context;
        // the result is discarded.
        UidManger.getInstance(getApplicationContext());
        findViewById(R.id.btn_select_english).setOnClickListener(this);
        findViewById(R.id.btn_select_hindi).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_select_english) {
            AnalysisProxy.onEvent(this, "guide_english");
            LanguageSetting.setEnglishLanguage(getApplicationContext());
            navigateToHome();
        } else if (id == R.id.btn_select_hindi) {
            AnalysisProxy.onEvent(this, "guide_hindi");
            LanguageSetting.setHindiLanguage(getApplicationContext());
            navigateToHome();
        }
    }

    private void navigateToHome() {
        AppUtils.saveVersionCode(getApplicationContext());
        Postcard postcard = ARouter.getInstance().build("/app/home");
        // A deep link passed to this screen is forwarded under the same extra key so the home
        // route still receives it; with no link, the extra is simply left off.
        DeepLinkInfo linkInfo = getIntent().getParcelableExtra("extra_external_link_info");
        if (linkInfo != null) {
            postcard.withParcelable("extra_external_link_info", linkInfo);
        }
        postcard.withBoolean("isFromGuide", true);
        postcard.navigation(this);
        // Finishing after navigation removes this screen from the back stack, so back from home
        // does not return here.
        finish();
    }

    /**
     * Empty override, so none of BaseActivity's status-bar handling runs for this screen.
     */
    @Override
    protected void setStatusBar() {
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
