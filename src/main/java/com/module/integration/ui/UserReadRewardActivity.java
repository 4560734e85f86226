/*
 * Screen showing read-reward information, with a detail button and three underlined strategy
 * links. onCreate inflates the layout and sets the title and back icon, then bindViews attaches
 * the listeners. The detail button sends the user to the home tab and closes the screen. Each
 * strategy link opens a web page built from a fixed id for that link and the user id read once at
 * bind time.
 */
package com.module.integration.ui;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.datasdk.module.uid.UidManger;
import com.module.base.application.BaseTitleActivity;
import com.module.base.controller.CommonWebViewController;
import com.module.base.controller.LoginController;
import com.module.integration.R;

/**
 * 用户阅读领金币入口
 */
@Route(path = "/integration/readreward")
public class UserReadRewardActivity extends BaseTitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.integration_activity_user_read_reward);
        setTitle(R.string.read_reward_dialog_title);
        setLeftDrawable(R.drawable.header_back_selector);

        bindViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void bindViews() {
        View detailBtn = findViewById(R.id.read_reward_activity_eran_point_tv);
        if (detailBtn != null) {
            // The detail button is null-checked, but the three strategy views below are cast and
            // used directly, so the layout must contain them.
            detailBtn.setOnClickListener(v -> onDetailButtonClick(v));
        }

        // Read once here, so a uid that changes while the screen is open is not picked up by the
        // strategy links.
        final String userId = UidManger.getInstance(this).getUid();
        View.OnClickListener onClickListener = v -> onStrategyClick(userId, v);

        TextView strategy1 = (TextView) findViewById(R.id.read_reward_strategy1_tv);
        strategy1.setOnClickListener(onClickListener);
        strategy1.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        TextView strategy2 = (TextView) findViewById(R.id.read_reward_strategy2_tv);
        strategy2.setOnClickListener(onClickListener);
        strategy2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        TextView strategy3 = (TextView) findViewById(R.id.read_reward_strategy3_tv);
        strategy3.setOnClickListener(onClickListener);
        strategy3.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    private void onDetailButtonClick(View v) {
        // Clicks that arrive while the activity is finishing are ignored, so it is not finished
        // twice or asked to open a page.
        if (isFinishing()) {
            return;
        }
        AnalysisProxy.onEvent(this, "read_reward_detail_btn_click");
        LoginController.openHomeTab(this);
        finish();
    }

    private void onStrategyClick(String userId, View v) {
        if (isFinishing()) {
            return;
        }
        String strategyIndex = null;
        final int id = v.getId();
        if (id == R.id.read_reward_strategy1_tv) {
            strategyIndex = "1106884148";
        } else if (id == R.id.read_reward_strategy2_tv) {
            strategyIndex = "1106884489";
        } else if (id == R.id.read_reward_strategy3_tv) {
            strategyIndex = "1106884005";
        }
        // A view other than the three links leaves strategyIndex null and nothing opens; an empty
        // user id is replaced by a fixed fallback value in the uid parameter.
        if (!TextUtils.isEmpty(strategyIndex)) {
            String url = "http://xz.portal.example/share/h5/detail/?id=" + strategyIndex + "&uid=" + (TextUtils.isEmpty(userId) ? "00000000000000000000000000000000" : userId) + "&app=noticias&lang=Spanish";
            CommonWebViewController.openWebPage(this, url, "", false);
        }
    }

}
