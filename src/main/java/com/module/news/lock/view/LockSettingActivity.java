package com.module.news.lock.view;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import com.alnedex.data.sharedpre.SharedPreferenceStorage;
import com.module.base.application.BaseTitleActivity;
import com.module.base.router.CommonRouter;
import com.module.news.R;
import com.module.news.setting.UserSettingActivity;

/**
 * Lock-screen news setting. Turning it off stops the lock screen (the result tells
 * LockViewPageActivity to close).
 */
public class LockSettingActivity extends BaseTitleActivity implements CompoundButton.OnCheckedChangeListener {

    public static final String LOCK_SWITCH_STATE = "lock_switch_state";

    private SwitchCompat lockSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_lock_setting_activity);
        setTitle(R.string.lock_setting_title);
        setLeftDrawable(R.drawable.header_back_selector);
        lockSwitch = (SwitchCompat) findViewById(R.id.lock_setting_switch);
        lockSwitch.setChecked(SharedPreferenceStorage.getBoolean(this, UserSettingActivity.KEY_LOCK_NEWS_SWITCH));
        lockSwitch.setOnCheckedChangeListener(this);
        setSwitchResult(lockSwitch.isChecked());
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        CommonRouter.RtrKeepAliveService.setKeepAlive(this, isChecked);
        SharedPreferenceStorage.putBoolean(this, UserSettingActivity.KEY_LOCK_NEWS_SWITCH, isChecked);
        setSwitchResult(isChecked);
    }

    private void setSwitchResult(boolean enabled) {
        Intent data = new Intent();
        data.putExtra(LOCK_SWITCH_STATE, enabled);
        setResult(RESULT_OK, data);
    }
}
