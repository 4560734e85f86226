/*
 * Overlay that shows either a frame-animated loading image or an empty-state icon with text, and
 * turns a tap into either opening system network settings or a refresh callback. initViews
 * inflates the layout into this view and takes the animation from the loading image's background.
 * The show and hide methods then toggle which children are visible and start or stop that
 * animation. What a tap does depends on the listener from setClickListener and on the public
 * mCanOpenSetting field.
 */
package com.module.base.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.NetworkUtil;
import com.module.base.R;
import com.module.base.application.BaseMainApplication;

public class LoadingAnimationView extends RelativeLayout {

	private ImageView mLoadingImage;
	private TextView  mEmptyTV;
	private ImageView mEmptyIV;
	private RefreshListener mListener;
	/**
	 * Read each time showNetworkError runs, so assigning a string resource before that call
	 * changes the message.
	 */
	public int mNetworkErrorStringRes = R.string.network_exception;
	/**
	 * When false, taps never open settings and go straight to the refresh listener if one is set.
	 */
	public boolean mCanOpenSetting = true;
	private CommonLog log = LogFactory.createLog();
	private AnimationDrawable animationDrawable = null;
	private Context context;

	public LoadingAnimationView(Context context) {
		super(context);
		this.context = context;
		initViews(context);
	}

	public LoadingAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews(context);
	}

	public void initViews(final Context context) {
		View view = inflate(context, R.layout.loading_layout, this);
		mLoadingImage = (ImageView) findViewById(R.id.load_image);
		mLoadingImage.setBackgroundResource(R.drawable.data_loading);
		// The cast needs data_loading to inflate as an animation drawable; any other type throws
		// here when the view is built.
		animationDrawable = (AnimationDrawable) mLoadingImage.getBackground();
		mEmptyTV   = (TextView) view.findViewById(R.id.empty_tv);
		mEmptyIV = (ImageView) view.findViewById(R.id.empty_iv);
		

		// Inflating with this as root returns this layout, so the listener covers the whole view.
		// With no network, a device with a SIM is sent to the data roaming settings and one
		// without a SIM to Wi-Fi settings; if either step throws, the general settings screen is
		// tried instead. Otherwise the tap calls refresh on the listener, or does nothing if none
		// is set.
		view.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if (mCanOpenSetting
				        && !NetworkUtil.isNetworkAvailable(context.getApplicationContext())) {
			            try {
			                if (NetworkUtil.isSimAvailable(BaseMainApplication.getInstance())) {
			                	dataSetting();
			                } else {
			                	wifiSetting();
			                }
			            } catch (Exception e) {
			            	e.printStackTrace();
			                setting();
			            }
			        } else	if (null != mListener) {
					mListener.refresh();
					log.i("refresh");
				}
			}
		});
	}

	private void dataSetting() {
		Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
		// The new-task flag lets the launch work when the stored context is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);

	}

	private void wifiSetting() {
		Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	private void wirelessSetting() {
		try {
			Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setting() {
		try {
			Intent intent = new Intent(Settings.ACTION_SETTINGS);

			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示加载失败页面，点击回调刷新页面
	 */
	public void showLoadDataFailStatus() {

		log.i("showLoadDataFailStatus");
		this.setVisibility(VISIBLE);
		mLoadingImage.setVisibility(View.GONE);
		mEmptyIV.setVisibility(VISIBLE);
		mEmptyTV.setVisibility(VISIBLE);
		animationDrawable.stop();
	}
	public void showNewsOverdue() {
		
		log.i("showNewsOverdue");
		this.setVisibility(VISIBLE);
		animationDrawable.stop();
		mLoadingImage.setVisibility(View.GONE);
		// Only the text and icon change here; the empty views keep whatever visibility they
		// already had, so they appear only if an earlier call made them visible.
		mEmptyTV.setText(getResources().getString(R.string.news_detail_overdue));
		mEmptyIV.setImageResource(R.drawable.lib_listview_article_deleted);
	}
	/**
	 * 网络异常提示
	 */
	public void showNetworkError() {

		log.i("showNetworkError");
		this.setVisibility(VISIBLE);
		mLoadingImage.setVisibility(View.GONE);
		mEmptyTV.setText(getResources().getString(mNetworkErrorStringRes));
		mEmptyIV.setImageResource(R.drawable.lib_listview_network_error);
		mEmptyTV.setVisibility(VISIBLE);
		mEmptyIV.setVisibility(VISIBLE);
	}
	public void showHistroyNoData(String str) {

		log.i("showNetworkError");
		this.setVisibility(VISIBLE);
		mLoadingImage.setVisibility(View.GONE);
		mEmptyTV.setText(str);
		mEmptyIV.setImageResource(R.drawable.lib_listview_emptyer_nodata);
		mEmptyTV.setVisibility(VISIBLE);
		mEmptyIV.setVisibility(VISIBLE);
	}
	/**
	 * 显示加载提示动画
	 */
	public void showAnimation(int progressType) {
		
		log.i("showAnimation");
		this.setVisibility(VISIBLE);
		animationDrawable.start();
		mLoadingImage.setVisibility(VISIBLE);
		mEmptyTV.setVisibility(GONE);
		mEmptyIV.setVisibility(GONE);
	}

	/**
	 * 隐藏加载提示动画
	 */
	public void hideAnimation() {
		
		log.i("hideAnimation");
		this.setVisibility(GONE);
		animationDrawable.stop();
		mLoadingImage.setVisibility(GONE);
		mEmptyTV.setVisibility(GONE);
		mEmptyIV.setVisibility(GONE);
	}

	public void setClickListener(RefreshListener l) {
		mListener = l;
	}
	
	public interface RefreshListener {
		public void refresh();
	}
}
