/*
 * Login screen with two third-party login options, each handled by a ThirdLoginManager keyed by
 * this class name. The screen finishes itself on any LOGIN_STATE_CHANGE notification. Activity
 * results are forwarded to the manager, and onDestroy unregisters both the manager and the
 * observer.
 */
package com.module.news.guides;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;

import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.event.NotificationMgr;
import com.module.base.application.BaseTitleActivity;
import com.module.base.config.ConfigGuideTraffic;
import com.module.base.user.third.ThirdLoginManager;
import com.module.base.widget.swipeback.SlidingLayout;
import com.module.news.R;

import java.util.Observable;
import java.util.Observer;

@Route(path = "/news/third_login")
public class UserThirdLoginActivity extends BaseTitleActivity {
	private ThirdLoginManager loginManager;
	private Observer loginObserver;

	/**
	 * Puts requestFrom in the request_from extra. FLAG_ACTIVITY_NEW_TASK is added when the context
	 * is not an Activity, because Android requires it to start an activity from such a context.
	 */
	public static void startWithRequestFrom(Context context, int requestFrom) {
		Intent intent = new Intent(context, UserThirdLoginActivity.class);
		intent.putExtra("request_from", requestFrom);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * Passes the guide item as the attach_obj extra.
	 */
	public static void startWithAttachObj(Activity activity, ConfigGuideTraffic.GuideTrafficItem item) {
		Intent intent = new Intent(activity, UserThirdLoginActivity.class);
		intent.putExtra("attach_obj", item);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_third_login_layout);
		// The same class-name key is used to unregister in onDestroy.
		loginManager = ThirdLoginManager.getInstance(this,
				UserThirdLoginActivity.class.getName());
		initViews();
	}

	private void initViews() {
		// 设置标题公用部分
		setTitle(getResources().getString(R.string.login));
		setLeftDrawable(R.drawable.header_back_selector);
		
		findViewById(R.id.user_third_qq_rl).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Logs an analytics event, then starts login type 1. The other button does
						// the same with type 2.
						AnalysisProxy.onEvent(UserThirdLoginActivity.this,"login_pop_f");
						loginManager.login(UserThirdLoginActivity.this,
								1);
					}

				});

		findViewById(R.id.user_third_wb_rl).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AnalysisProxy.onEvent(UserThirdLoginActivity.this,"login_pop_g");
						loginManager.login(UserThirdLoginActivity.this,
								2);
					}

				});
		
		// Any notification on this channel closes the screen, whatever its data.
		loginObserver = new Observer() {
			@Override
			public void update(Observable observable, Object data) {
				UserThirdLoginActivity.this.finish();
			}
		};
		NotificationMgr.addObserver("LOGIN_STATE_CHANGE",
				loginObserver);
		new SlidingLayout(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded so the manager can finish a login flow it started.
		loginManager.handleActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		loginManager.unRegister(UserThirdLoginActivity.class.getName());
		NotificationMgr.removeObserver("LOGIN_STATE_CHANGE",
				loginObserver);
	}
}
