/*
 * A screen for entering an authorization code and returning it to the activity that started it.
 * The confirm button accepts only text of exactly six characters and sends it back as the
 * res_auth_code extra with RESULT_OK. The back button simply finishes.
 */
package com.module.circle.create.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alnedex.core.statusbar.StatusBarUtil;
import com.module.base.application.BaseActivity;
import com.module.base.widget.swipeback.SlidingLayout;
import com.module.circle.R;

/**
 * @ClassName CircleAuthCodeActivity
 * @Description 输入6位验证码
 */
public class CircleAuthCodeActivity extends BaseActivity implements View.OnClickListener {

    private TextView codeEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_create_auth_code);
        StatusBarUtil.addStatusBarHeight(findViewById(R.id.toolbar),1);
        initData(savedInstanceState);
        // Views must be looked up before the listeners are set, since onClick reads codeEditText.
        findViews();
        setClickListeners();
        initExtra();
        new SlidingLayout(this);
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setTransparentForImageViewInFragment(this, null);
    }

    private void initData(Bundle savedInstanceState) {

    }

    private void findViews() {
        codeEditText = (TextView) findViewById(R.id.circle_auto_code_edit);
    }

    private void setClickListeners() {
        findViewById(R.id.top_left).setOnClickListener(this);
        findViewById(R.id.top_confirm).setOnClickListener(this);
    }

    private void initExtra() {

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
       if (id == R.id.top_left) {
            // Finishing without setResult returns the default cancelled result to the caller.
            finish();
        } else if (id == R.id.top_confirm) {
            String code = codeEditText.getText().toString();
            // A length check alone also rejects empty text; the content is not checked to be
            // digits.
            if(TextUtils.isEmpty(code) || code.length() != 6) {
                Toast.makeText(this, "input error ", Toast.LENGTH_LONG).show();
                return;
            }

            Intent intent = new Intent();
            // The caller reads the code back from this extra key in its result handling.
            intent.putExtra("res_auth_code", code);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }
}
