/*
 * Shows a circle's settings screen: a grid of member cells, first filled with placeholders and
 * then replaced by a remote member query, plus setting rows that open the title, description,
 * cover and member screens, leave the circle, or clear its posts after a confirmation. The circle
 * comes from saved state or from the launching intent, where the circle cache can replace it, and
 * parseArguments must succeed first because every later step reads circleModel and memberAdapter.
 * The circle, member list and load flag are saved across recreation, so a restored screen can skip
 * the member request. A registered observer swaps in the cached circle on circle-info updates, and
 * the single confirm dialog reference is dismissed before it is replaced or nulled.
 */
package com.module.circle.setting.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.statusbar.StatusBarUtil;
import com.alnedex.core.utils.ToastUtils;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.module.arouter.ServiceDispatcher;
import com.module.base.application.BaseActivity;
import com.module.base.application.BaseMainApplication;
import com.module.base.circle.home.controller.CircleItemClickHandler;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.circle.model.CircleMemberModel;
import com.module.base.circle.setting.dialog.ConfirmDialog;
import com.module.base.circle.util.CircleShareUtil;
import com.module.base.circle.util.CircleUtil;
import com.module.base.message2.db.CommentMessageAsynHandler;
import com.module.base.setting.ui.DialogFactory;
import com.module.base.widget.swipeback.SlidingLayout;
import com.module.circle.CircleController;
import com.module.circle.R;
import com.module.circle.setting.adapter.GridCircleUserAdapter;
import com.module.circle.widget.CircleNavigationBar;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 社区设置界面.
 */
@Route(path = "/circle/setting")
public class CircleSettingActivity extends BaseActivity implements View.OnClickListener, EventEye.IObserver,
		ConfirmDialog.IConfirmDialogClickListener, GridCircleUserAdapter.OnUserMemberItemClickListener {
	/** 当前社区 */
	private CirCircleModel circleModel;

	/** 社区成员 */
	private ArrayList<CircleMemberModel> memberList;

	/** 社区成员适配器 */
	private GridCircleUserAdapter memberAdapter;

	/** 人员列表 */
	private RecyclerView memberRecyclerView;

	/** 是否成功获取了成员列表 */
	private boolean memberListLoaded = false;

	/** 确认对话框 */
	private ConfirmDialog confirmDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.circle_setting);

		// 1.解析数据
		if (!parseArguments(savedInstanceState)) {
			// Without a circle no adapter exists and initMemberList would need one, so the screen
			// closes before views or listeners are set up.
			finish();
			return;
		}

		// 2.初始化View
		initViews();

		// 3.绑定事件
		bindListeners();

		// 4.添加item信息
		initMemberList();

		// 添加滑动返回
		new SlidingLayout(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Dismisses a clear-posts dialog that may still be showing and drops the reference, so the
		// dialog does not outlive the window.
		DialogFactory.dismissDialog(confirmDialog);
		confirmDialog = null;
		// Uses the same action and tag as the registration in bindListeners, so onUpdate stops
		// firing for a destroyed screen.
		EventEye.unRegisterObserver("CIRCLE_UPDATE_CIRCLE_INFO", "CircleSettingActivity", this);
	}

	@Override
	protected void setStatusBar() {
		StatusBarUtil.setTransparentForImageViewInFragment(this, null);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// parseArguments reads these keys back. With memberListLoaded true, a restored screen
		// skips the member request; with false it asks again and keeps the saved placeholders
		// until a reply arrives.
		outState.putParcelable("circleModel", circleModel);
		outState.putParcelableArrayList("memberList", memberList);
		outState.putBoolean("isGetMemberSuccess", memberListLoaded);
	}

	// ******************************************************************************
	// Init Views
	// ******************************************************************************

	/**
	 * 1.根据上个页面传过来的社区信息，初始化马上要用到的数据
	 */
	private boolean parseArguments(Bundle savedInstanceState) {
		// Saved state takes priority over the intent, so recreating the screen does not mark the
		// message read again or re-read the cache.
		if (savedInstanceState != null) {
			circleModel = savedInstanceState.getParcelable("circleModel");
			memberList = savedInstanceState.getParcelableArrayList("memberList");
			memberListLoaded = savedInstanceState.getBoolean("isGetMemberSuccess");

			if (circleModel == null) {
				return false;
			}
		} else {
			// 解析数据
			Intent intent = getIntent();
			if (intent != null) {
				circleModel = intent.getParcelableExtra("circle");

				// Any non-empty "from" extra marks the message whose id is in "_id" as read; a
				// missing id is passed on as -1.
				if (!TextUtils.isEmpty(intent.getStringExtra("from"))) {
					long msgId = intent.getLongExtra("_id", -1);
					CommentMessageAsynHandler.getInstance().markCircleReadById(msgId);
				}
			}

			if (circleModel == null) {
				return false;
			}

			// 从缓存刷新社区数据
			CirCircleModel cachedCircle = CircleUtil.getCachedCircle(circleModel.getCircleId());
			// When the cache holds this circle, its copy replaces the intent's circle, so the
			// intent copy is only a fallback.
			if (cachedCircle != null) {
				circleModel = cachedCircle;
			}

			// 社区成员占位
			memberList = new ArrayList<>(14);
			// Adds at most 14 blank-named placeholders so the grid shows cells before real data
			// arrives. For example, 5 users give 5 cells and 40 users give 14, while a zero or
			// negative count gives none.
			int minSize = Math.min(14, circleModel.getUserSum());
			for (int i = 0; i < minSize; i++) {
				CircleMemberModel item = new CircleMemberModel();
				item.setUserName(" ");
				memberList.add(item);
			}
		}

		// Created here so both the restored path and the fresh path end with an adapter bound to
		// the current circle and member list.
		memberAdapter = new GridCircleUserAdapter(this, circleModel, memberList, this);

		return true;
	}

	/**
	 * 2.初始化View
	 */
	private void initViews() {
		memberRecyclerView = findViewById(R.id.circle_users);
	}

	/**
	 * 3.绑定事件
	 */
	private void bindListeners() {
		CircleNavigationBar navigationBar = findViewById(R.id.circle_navigation_bar);
		navigationBar.setLeftOnClickListener(this);

		// Subscribes to circle-info updates, for example the one the cover screen posts after a
		// new cover is saved, so onUpdate can reload the circle.
		EventEye.registerObserver("CIRCLE_UPDATE_CIRCLE_INFO", "CircleSettingActivity", this);
	}

	/**
	 * 4.添加社区成员信息
	 */
	private void initMemberList() {
		memberRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		memberRecyclerView.setAdapter(memberAdapter);

		if (memberListLoaded == false) {
			// Asks the dispatched data service for members, passing the same 14 that caps the
			// placeholders. The request runs only when no earlier load succeeded.
			ServiceDispatcher.dispatch("/circle/XZCircleDataAgent", "getCircleUserList", circleModel.getCircleId(), 14, 1,
					new OnDataLoadCallBack<ArrayList<CircleMemberModel>>() {

						@Override
						public void onSuccess(ArrayList<CircleMemberModel> modelList) {
							// A reply can arrive after the user has left, so a finishing activity
							// ignores it.
							if (isFinishing())
								return;

							// A null or empty reply keeps the placeholders and leaves
							// memberListLoaded false, so a recreated screen tries again.
							boolean isLoadSuccess = modelList != null && modelList.size() > 0;
							if (isLoadSuccess) {
								memberListLoaded = true;
								// Replaces the placeholders rather than appending to them, then
								// redraws the whole grid.
								memberList.clear();
								memberList.addAll(modelList);
								memberAdapter.notifyDataSetChanged();
							}
						}

						@Override
						public void onError(int errorCode, JSONObject response, String msg) {
							if (isFinishing())
								return;
						}
					});
		}
	}

	// ******************************************************************************
	// UI Event
	// ******************************************************************************

	@Override
	public void onClick(View v) {
		// Finishes only when the clicked view is the navigation bar's left icon.
		if (v.getId() == R.id.navigation_left_item_iv) {
			finish();
		}
	}

	@Override
	public void onConfirm(ConfirmDialog dialog) {
		// Runs when the user accepts the clear-posts dialog opened from onItemClick. The dialog
		// closes first, then the circle's posts are deleted remotely.
		AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "Circle_clear_dialog_confirm");

		// 关闭确认框后开始清空
		DialogFactory.dismissDialog(confirmDialog);
		confirmDialog = null;

		XZDataAgent.deleteCirclePosts(circleModel.getCircleId(), new OnDataLoadCallBack<Boolean>() {

			@Override
			public void onSuccess(Boolean circleId) {
				if (isFinishing())
					return;

				// 成功后通知观察者
				EventEye.notifyObservers("CIRCLE_REMOVE_ALL_POST_SUCCESS", null, null);

				// Observers are notified with no target and no bundle before the success toast
				// appears. The Boolean passed to onSuccess is not checked.
				ToastUtils.show(CircleSettingActivity.this, R.string.circle_common_success_toast, Toast.LENGTH_SHORT);
			}

			@Override
			public void onError(int statusCode, JSONObject errorString, String errorCode) {
				if (isFinishing())
					return;

				CircleUtil.showFailedToast(CircleSettingActivity.this);
			}
		});
	}

	@Override
	public void onCancel(ConfirmDialog dialog) {
		// Cancelling only logs the event and closes the dialog; nothing is deleted.
		AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "Circle_clear_dialog_concel");

		DialogFactory.dismissDialog(confirmDialog);
		confirmDialog = null;
	}

	@Override
	public void onItemClick(int viewType, View view) {
		int[] sections = new int[2];
		// unpackPosition fills sections from viewType. Index 0 is compared with the member row
		// count and the setting rows, and index 1 with member indices.
		memberAdapter.unpackPosition(sections, viewType);

		// Rows below getMemberRowCount form the member grid. A cell index at or past
		// memberList.size() is the cell after the members, which opens sharing: with 5 members,
		// index 5 shares and indices 0 to 4 do nothing.
		if (sections[0] < memberAdapter.getMemberRowCount()) {
			// 成员区域
			if (sections[1] >= memberList.size()) {
				// 进入邀请分享
				AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "Manage_circle_share_button");
				// Shares the cached copy looked up by circle id, not circleModel itself.
				CircleShareUtil.shareCircle(this, CircleUtil.getCachedCircle(circleModel.getCircleId()), "0x0819ff", "circle_setting_share");
			}
		} else {
			// 成员区域之外的设置项
			if (memberAdapter.isAllUserPosition(sections[0])) {
				// 进入全部用户
				AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "Manage_circle_more_click");
				CircleController.openCircleMembers(this, circleModel);
			} else if (memberAdapter.isTitlePosition(sections[0])) {
				// 进入Title
				AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "Manage_circle_view_title");
				CircleController.openCircleNoticeForTitle(this, circleModel);
			} else if (memberAdapter.isDescPosition(sections[0])) {
				// 进入Description
				AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "Manage_circle_view_introduction");
				CircleController.openCircleNoticeForDesc(this, circleModel);
			} else if (memberAdapter.isCoverPosition(sections[0])) {
				// 进入封面
				AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "Manage_circle_view_cover");
				CircleController.openCoverUpdate((Context) this, circleModel);
			} else if (memberAdapter.isExitPosition(sections[0])) {
				AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "Manage_circle_clear_click");
				// 退出社区
				DialogFactory.dismissDialog(confirmDialog);
				confirmDialog = null;
				// Leaving goes through the shared join toggle. A status change closes this screen,
				// and a failed toggle leaves it open.
				CircleItemClickHandler.toggleCircleJoin("0x0819ff", this, circleModel,
						new CircleItemClickHandler.OnCircleStatusChangedCallback() {
					@Override
					public void onStatusChanged(CirCircleModel circle, boolean isJoin) {
						if (isFinishing())
							return;

						finish();
					}

					@Override
					public void onJoinFailed(CirCircleModel circle) {
						if (isFinishing())
							return;
					}
				});
			} else if (memberAdapter.isClearPosition(sections[0])) {
				AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "Manage_circle_clear_click");
				// 清空社区
				DialogFactory.dismissDialog(confirmDialog);
				confirmDialog = null;

				// The previous dialog is dismissed just above, so only one confirm dialog exists
				// at a time, and this activity receives its onConfirm or onCancel.
				confirmDialog = new ConfirmDialog(this);
				confirmDialog.setClickListener(this);
				confirmDialog.show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK with data changes the circle. Request code 6 sets the title from
		// "circle_title", 7 sets the description from "circle_desc", and the adapter then redraws;
		// other codes are ignored.
		if (resultCode == RESULT_CANCELED) {
			return;
		} else if (resultCode == RESULT_OK) {
			if (data == null)
				return;

			if (requestCode == 6) {
				String title = data.getStringExtra("circle_title");
				circleModel.setTitle(title);
				memberAdapter.notifyDataSetChanged();
			} else if (requestCode == 7) {
				String desc = data.getStringExtra("circle_desc");
				circleModel.setDescription(desc);
				memberAdapter.notifyDataSetChanged();
			}

		}
	}

	// ******************************************************************************
	// Data Callback
	// ******************************************************************************

	@Override
	public void onUpdate(String action, EventEye.CustomObservable target, Bundle arg) {
		// 从缓存刷新社区信息
		CirCircleModel cachedModel = CircleUtil.getCachedCircle(circleModel.getCircleId());
		// The action and bundle are ignored: any notification re-reads the cache by circle id, and
		// a cache miss leaves the current circle and adapter unchanged.
		if (cachedModel != null) {
			circleModel = cachedModel;
			memberAdapter.setCircle(circleModel);
		}
	}
}
