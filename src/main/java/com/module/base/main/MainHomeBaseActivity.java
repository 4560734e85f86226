/*
 * Activity base that toggles the me_new_prompt badge: updateUserBgExcludeMsg shows it only while
 * UpdateCommon reports a pending update message, and does nothing while the view is null.
 */
package com.module.base.main;

import android.view.View;

import com.module.base.application.BaseActivity;
import com.module.base.update.UpdateCommon;

public class MainHomeBaseActivity extends BaseActivity {
    private View me_new_prompt;

    public void updateUserBgExcludeMsg() {
        if (this.me_new_prompt != null) {
            this.me_new_prompt.setVisibility(UpdateCommon.hasPendingUpdateMessage(getApplicationContext()) ? View.VISIBLE : View.GONE);
        }
    }
}
