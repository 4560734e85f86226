/*
 * Shows a circle's member list with paged loading and lets a creator or admin change a member's
 * role or remove them from the circle. The activity is the view: CircleMemberPresenter turns its
 * pull gestures and popup clicks into calls on CircleMemberDataSource, and results come back
 * through the Contracts.IView methods. Pull-down runs loadMoreMembers, which loads page 1, and
 * pull-up runs release, which loads the next page. List results are wrapped in
 * PullResponseRunnable objects handed to the list, which replace or append to the members list the
 * activity shares with CircleMembersAdapter. A successful role or status change patches the row,
 * then reloads page 1, and onDestroy calls the presenter's loadMembers, which drops its view and
 * data source so late callbacks do nothing.
 */
package com.module.circle.setting.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.statusbar.StatusBarUtil;
import com.alnedex.core.utils.DensityUtils;
import com.alnedex.core.utils.ToastUtils;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.base.application.BaseMainApplication;
import com.module.base.circle.create.dialog.LoadingDialog;
import com.module.base.circle.model.CircleMemberModel;
import com.module.base.setting.ui.DialogFactory;
import com.module.base.widget.listview.IPullCallBacks;
import com.module.base.widget.recyclerview.BaseRecyclerAdapter;
import com.module.base.widget.recyclerview.IRecyclerView;
import com.module.base.widget.swipeback.SlidingLayout;
import com.module.circle.R;
import com.module.circle.XZCircleDataAgent;
import com.module.circle.account.AccountController;
import com.module.circle.chat.ui.CircleBaseFragmentActivity;
import com.module.circle.setting.contracts.Contracts;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CircleMembersActivity extends CircleBaseFragmentActivity implements View.OnClickListener,
		IPullCallBacks.IPullCallBackListener, Contracts.IView<Contracts.IPresenter> {
	private IRecyclerView recyclerView;
	private TextView removeButton, beAdminButton, titleView;
	private PopupWindow popupWindow;
	private CircleMembersAdapter adapter;
	private boolean initialLoad = true;
	private Contracts.IPresenter presenter;
	/**
	 * Viewer's own role in this circle, from the "role_id" extra with a default of 3. It is also
	 * the adapter's mode, and it decides the popup buttons: 1 shows both buttons, any other value
	 * shows only removal.
	 */
	private int roleId;
	/**
	 * Single list instance shared with the adapter, which only mutates it in place, so positions
	 * here and in the adapter refer to the same rows.
	 */
	private ArrayList<CircleMemberModel> members = new ArrayList<>();
	/**
	 * Row the role popup acts on; onRoleClick sets it before the popup shows, and the popup button
	 * clicks read it.
	 */
	private int selectedPosition = -1;
	/**
	 * Reusable runnables: refreshTask for page 1, loadMoreTask for later pages and failTask for
	 * errors; each is refilled before it is handed to the list.
	 */
	private PullResponseRunnable refreshTask = new PullResponseRunnable();
	private PullResponseRunnable loadMoreTask = new PullResponseRunnable();
	private PullResponseRunnable failTask = new PullResponseRunnable();
	private LoadingDialog loadingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.circle_members);
		StatusBarUtil.addStatusBarHeight(findViewById(R.id.toolbar), 1);
		// initFromIntent sets roleId and the presenter, which the adapter and pull listener need,
		// so it must run before setup; without an intent the activity finishes.
		if (initFromIntent(savedInstanceState)) {
			findViews();
			setupRecyclerView();
			bindListeners();
			// The first page is loaded as a pull-down would load it.
			recyclerView.startRefresh();

			new SlidingLayout(this);
		} else {
			finish();
		}
	}

	@Override
	protected void setStatusBar() {
		StatusBarUtil.setTransparentForImageViewInFragment(this,null);
	}

	private void setupRecyclerView() {
		recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
		// The adapter gets the members list itself, not a copy, with roleId as its mode.
		adapter = new CircleMembersAdapter(recyclerView.getContext(), members, roleId);
		recyclerView.setAdapter(adapter);
		recyclerView.setPullUpEnabled(true);
		adapter.setRoleListener(new CircleMembersAdapter.onClickRoleListener() {
			@Override
			public void onRoleClick(View v, int position) {
				// Guards a stale position: a tap on row 5 after the list shrank to 5 items fails
				// the check and is ignored.
				if (!isValidPosition(position))
					return;
				selectedPosition = position;
				showRolePopup();
			}
		});
	}

	private void bindListeners() {
		recyclerView.setPullCallBackListener(this);
		findViewById(R.id.top_left).setOnClickListener(this);
	}
	
	private void findViews() {
		recyclerView = (IRecyclerView)findViewById(R.id.circle_users);
		titleView = (TextView)findViewById(R.id.top_title);
		loadingDialog = new LoadingDialog(this);
	}
	
	private boolean initFromIntent(Bundle savedInstanceState) {
		Intent intent = getIntent();
		if (intent == null) {
			return false;
		}
		// A missing extra gives 3, and with that mode the adapter shows the more button on no
		// rows.
		roleId = intent.getIntExtra("role_id", 3);
		// The presenter's constructor reads circle_id from this same intent, so it is created only
		// after the intent is known to be non-null.
		setPresenter(new CircleMemberPresenter(this));
		return true;
	}

	/**
	 * getRolePopup fills in the buttons for selectedPosition before the popup is anchored to the
	 * bottom of the root layout.
	 */
	public void showRolePopup() {
		PopupWindow popup = getRolePopup();
		View theRootView = findViewById(R.id.rl_circle_setting_members);
		popup.showAtLocation(theRootView, Gravity.BOTTOM, 0, 0);
	}


	@Override
	public void showCount(int position, int code) {
		// Code 0 comes from a successful removal; the row leaves members, which is also the
		// adapter's list.
		if (code == 0 && isValidPosition(position)) {
			members.remove(position);
			adapter.removeItem(recyclerView, position);
		}
		// Code 2 or 3 is the new role after a role change. For example, demoting an admin at
		// position 4 arrives as showCount(4, 3) and sets that row's role to 3.
		if ((code == 2 || code == 3) && isValidPosition(position)) {
			members.get(position).setRoleId(code);
			adapter.refreshItem(recyclerView, position);
		}
		// Whatever the code, page 1 is then reloaded so the rows and the title count come from the
		// server again.
		presenter.loadMoreMembers();
	}

	private boolean isValidPosition(int position) {
		// True when position is at most the last index: with 3 members, positions 0 to 2 pass and
		// 3 fails.
		return members.size() - 1 >= position;
	}

	@Override
	public void showError(int resId) {
		ToastUtils.showShort(this, resId);
	}

	private PopupWindow getRolePopup() {
		// The popup view is built once and reused; later calls only adjust the buttons.
		if (popupWindow == null) {
			View popupWindowLayout = LayoutInflater.from(this).inflate(R.layout.circle_setting_pop_role, null);
			// -1 for both sizes is MATCH_PARENT, so the popup fills the screen, and a tap on its
			// fl_circle_setting_pop backdrop dismisses it.
			popupWindow = new PopupWindow(popupWindowLayout, -1,-1);
			beAdminButton = (TextView) popupWindowLayout.findViewById(R.id.tv_circle_setting_be_admin);
			removeButton = (TextView) popupWindowLayout.findViewById(R.id.tv_circle_setting_removed);
			beAdminButton.setOnClickListener(this);
			removeButton.setOnClickListener(this);
			popupWindowLayout.findViewById(R.id.fl_circle_setting_pop).setOnClickListener(this);
			popupWindow.setOutsideTouchable(false);
			popupWindowLayout.setFocusable(true);
		}

		CircleMemberModel model = adapter.getItem(selectedPosition);
		int roleId = this.roleId;

		// Only the creator (roleId 1) can toggle admin. The label reads remove-admin for an admin
		// target and be-admin otherwise; other viewers get only the remove button.
		if (roleId == 1) {
			int userRoleId = model.getRoleId();
			beAdminButton.setVisibility(View.VISIBLE);
			removeButton.setVisibility(View.VISIBLE);

			if (userRoleId == 2) {
				beAdminButton.setText(R.string.circle_setting_remove_admin);
			} else {
				beAdminButton.setText(R.string.circle_setting_be_admin);
			}

		} else {
			beAdminButton.setVisibility(View.GONE);
			removeButton.setVisibility(View.VISIBLE);
		}

		return popupWindow;
	}
	
	public void setPresenter(Contracts.IPresenter presenter) {
		this.presenter = presenter;
	}
	
	@Override
	public void appendMembers(List<CircleMemberModel> members, int userCount) {
		// A null list leaves refreshTask's fields as its previous use set them, and the title
		// count changes only when a list arrives.
		if(members!=null){
			titleView.setText(getString(R.string.circle_setting_total, ""+userCount));
			refreshTask.action = 1;
			refreshTask.pageMembers = (ArrayList<CircleMemberModel>)members;
			refreshTask.result = 1;
		}
		// Handed over with 1 for a page-1 result; its run replaces the adapter's rows.
		recyclerView.postPullResult(1, refreshTask);
		
		// Closes the loading dialog shown by a popup action, since a successful role or status
		// change ends in this page-1 reload.
		DialogFactory.dismissDialog(loadingDialog);
	}

	@Override
	public void showMembers(List<CircleMemberModel> members) {
		// Next-page result; run appends these rows to the shared list.
		loadMoreTask.action = 2;
		loadMoreTask.pageMembers = (ArrayList<CircleMemberModel>) members;
		loadMoreTask.result = 1;
		recyclerView.postPullResult(2, loadMoreTask);
	}

	@Override
	public void showToast(String msg) {
		// Reports a failure: result 2 makes run stop the pull and show the empty state if no rows
		// exist. The message argument itself is not displayed.
		failTask.result = 2;
		failTask.pageMembers = null;
		recyclerView.postPullResult(1, failTask);

		DialogFactory.dismissDialog(loadingDialog);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// loadMembers detaches the presenter by nulling its view and data source, so requests
		// still in flight return early instead of touching this destroyed activity.
		if (presenter != null) {
			presenter.loadMembers();
		}
		if (loadingDialog != null){
			DialogFactory.dismissDialog(loadingDialog);
			loadingDialog = null;
		}
	}
	
	/**
	 * Layout errors from onLayoutChildren are logged under the tag "probe" and not rethrown.
	 */
	public class WrapContentLinearLayoutManager extends LinearLayoutManager {

		public WrapContentLinearLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            //try/catch 避免布局时抛出 IndexOutOfBoundsException
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                Log.e("probe", "meet a IOOBE in RecyclerView");
            }
        }
    }

	@Override
	public void onPullDown() {
		presenter.loadMoreMembers();
	}

	@Override
	public void onPullUp() {
		presenter.release();

	}

	/**
	 * Carries one pull result to the list: action 1 replaces rows and action 2 appends them;
	 * result 1 is success and result 2 is failure.
	 */
	private class PullResponseRunnable implements Runnable {
		int action;
		ArrayList<CircleMemberModel> pageMembers = null;
		int result;

		@Override
		public void run() {
			// Skips touching the views of an activity that is finishing.
			if (CircleMembersActivity.this.isFinishing()) {
				return;
			}

			if (this.result == 1) { //Successful result code.
				// A null or empty page counts as 0, which turns off pull-up and shows the
				// no-more-data footer; a page with 12 members keeps pull-up on.
				int members = this.pageMembers != null ? this.pageMembers.size() : 0;
				if (this.action == 1 && this.pageMembers != null) {
					adapter.replaceItems(this.pageMembers);
				}

				if (this.action == 2 && this.pageMembers != null) {
					adapter.addItems(this.pageMembers);
				}

				adapter.refreshAll(recyclerView);
				if(members==0){
					recyclerView.setPullUpEnabled(false);
					recyclerView.setAutoPullUpEnabled(false);
					recyclerView.showNoMoreData();
				}else{
					recyclerView.setPulldownEnabled(true);
					recyclerView.setPullUpEnabled(true);
					recyclerView.setAutoPullUpEnabled(true);
					recyclerView.showHasMoreData();
				}

			}

			if (this.result == 2) {
				if (adapter != null && adapter.getItemCount() == 0) {
					showNoData(recyclerView);
				}

				recyclerView.stopPull();
			}
			// Sent after every result, success or failure.
			recyclerView.sendMessage(3, 3001, "");
			// Drops the page reference so the reused runnable does not hold the list until its
			// next use.
			pageMembers = null;
		}
	}

	/**
	 * Row adapter over a list the caller owns. It never reassigns the list, only mutates it, so
	 * the activity's members stays in step.
	 */
	public static class CircleMembersAdapter extends BaseRecyclerAdapter implements View.OnClickListener {
		private Context context;
		private List<CircleMemberModel> members;
		private LayoutInflater inflater;
		/**
		 * Viewer's role; rows show the more button only in mode 1 or 2.
		 */
		private int mode;
		private onClickRoleListener roleListener;

		public CircleMembersAdapter(Context ctx, List<CircleMemberModel> members, int mode) {
			this.context = ctx;
			this.inflater = LayoutInflater.from(this.context);
			this.members = members;
			this.mode = mode;
		}

		public void setRoleListener(onClickRoleListener listener) {
			this.roleListener = listener;
		}

		@NonNull
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			return new MemberViewHolder(this.inflater.inflate(R.layout.circle_members_item, null));
		}

		@Override
		public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
			if (viewHolder instanceof MemberViewHolder) {
				// Row views carry the model under circle_item_tag for the profile click, and the
				// more button carries its row position.
				CircleMemberModel model = this.members.get(i);
				(viewHolder).itemView.setOnClickListener(this);
				(viewHolder).itemView.setTag(R.id.circle_item_tag, model);
				String iconUrl = model.getIcon();
				String userName = model.getUserName();
				model.getUserId();
				int roleId = model.getRoleId();
				boolean isSelf = model.getIsSelf();

				// More-button visibility, checked in order: shown in modes 1 and 2, hidden in mode
				// 2 on creator or admin rows, and hidden on the viewer's own row in any mode. An
				// admin viewer (mode 2) sees it on role-3 rows except their own.
				if (this.mode == 1 || this.mode == 2) {
					((MemberViewHolder) viewHolder).moreView.setVisibility(View.VISIBLE);
				} else {
					((MemberViewHolder) viewHolder).moreView.setVisibility(View.GONE);
				}

				if (this.mode == 2 && (roleId == 2 || roleId == 1)) {
					((MemberViewHolder) viewHolder).moreView.setVisibility(View.GONE);
				}

				if (isSelf == true) {
					((MemberViewHolder) viewHolder).moreView.setVisibility(View.GONE);
				}

				((MemberViewHolder) viewHolder).moreView.setOnClickListener(this);
				((MemberViewHolder) viewHolder).moreView.setTag(Integer.valueOf(i));
				int placeholder = GlideImageLoader.getNormalPlaceholder(0);
				GlideImageLoader.getInstance().loadImage(context, (((MemberViewHolder) viewHolder)).avatarView, iconUrl, placeholder, null);
				(((MemberViewHolder) viewHolder)).avatarView.setTag(R.id.circle_item_tag, model);
				(((MemberViewHolder) viewHolder)).avatarView.setOnClickListener(this);
				(((MemberViewHolder) viewHolder)).nicknameView.setText(userName);
				(((MemberViewHolder) viewHolder)).roleView.setText(this.getRoleText(roleId));
				// Roles 1 and 2 get white text on a badge background with 3dp side padding; any
				// other role gets the skin text color, no background and no padding.
				int color = ContextCompat.getColor(context, roleId != 1 && roleId != 2 ? R.color.skin_circle_name_text_color : R.color.white);
				(((MemberViewHolder) viewHolder)).roleView.setTextColor(color);

				if (roleId == 1) {
					(((MemberViewHolder) viewHolder)).roleView.setBackgroundResource(R.drawable.circle_role_bg_creator);
				} else if (roleId == 2) {
					(((MemberViewHolder) viewHolder)).roleView.setBackgroundResource(R.drawable.circle_role_bg_admin);
				} else {
					(((MemberViewHolder) viewHolder)).roleView.setBackground(null);
				}

				int padding = roleId != 1 && roleId != 2 ? 0 : DensityUtils.dp2px(context, 3.0F);
				(((MemberViewHolder) viewHolder)).roleView.setPadding(padding, 0, padding, 0);
			}
		}

		@Override
		public int getItemCount() {
			return this.members.size();
		}

		/**
		 * Maps 1, 2 and 3 to the creator, admin and common-user strings; any other value yields an
		 * empty label.
		 */
		private String getRoleText(int roleId) {
			if (roleId == 2) {
				return this.context.getString(R.string.circle_setting_role_admin);
			} else if (roleId == 3) {
				return this.context.getString(R.string.circle_setting_role_common_user);
			} else {
				if (roleId == 1) {
					return this.context.getString(R.string.circle_setting_role_creator);
				}

				return "";
			}

		}
		public interface onClickRoleListener {
			void onRoleClick(View v, int position);
		}
		@Override
		public void onClick(View v) {
			// The more button reports its row position to the role listener; any other view opens
			// that member's account page with id, name and icon.
			if (v.getId() == R.id.iv_chat_member_more) {
				if (this.roleListener != null) {
					Object tag = v.getTag();
					int position = (Integer) tag;
					roleListener.onRoleClick(v, position);
				}
			} else {
				// Views without a CircleMemberModel tag are ignored.
				if (!(v.getTag(R.id.circle_item_tag) instanceof CircleMemberModel)) {
					return;
				}

				CircleMemberModel model = (CircleMemberModel)v.getTag(R.id.circle_item_tag);
				String userId = model.getUserId()+"";
				String userName = model.getUserName();
				String picUrl = model.getIcon();
				AccountController.start(context,userId,userName, picUrl);
			}
		}

		public CircleMemberModel getItem(int position) {
			return this.members.get(position);
		}

		/**
		 * Clears and refills in place rather than reassigning, so the list shared with the
		 * activity stays the same object.
		 */
		public void replaceItems(List<CircleMemberModel> items) {
			this.members.clear();
			this.members.addAll(items);
		}

		public void addItems(List<CircleMemberModel> items) {
			this.members.addAll(items);
		}
		@Override
		public long getItemId(int position) {
			return position;

		}
		class MemberViewHolder extends RecyclerView.ViewHolder {
			private ImageView avatarView, moreView;
			private TextView nicknameView;
			private TextView roleView;

			public MemberViewHolder(View itemView) {
				super(itemView);
				this.avatarView = (ImageView) itemView.findViewById(R.id.civ_chat_member_avater);
				this.nicknameView = (TextView) itemView.findViewById(R.id.tv_chat_member_nickname);
				this.roleView = (TextView) itemView.findViewById(R.id.tv_chat_member_role);
				this.moreView = (ImageView) itemView.findViewById(R.id.iv_chat_member_more);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.tv_circle_setting_be_admin) {
			// Toggles admin: a role-2 target requests role 3, a role-3 target requests role 2, and
			// a role-1 target sends no request. The popup closes and the loading dialog shows in
			// every case; the page-1 reload or a failure callback closes it.
			CircleMemberModel member = adapter.getItem(this.selectedPosition);
			int roleId = member.getRoleId();

			if (roleId == 2) {
				this.presenter.queryMembers(member.getUserId()+"", 3, this.selectedPosition);
			}

			if (roleId == 3) {
				this.presenter.queryMembers(member.getUserId()+"", 2, this.selectedPosition);
			}

			if (this.popupWindow != null) {
				this.popupWindow.dismiss();
			}
			loadingDialog.show();

			AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "Set_administrator_button");
		} else if (id == R.id.tv_circle_setting_removed) {
			// Removal sends status 2 for the selected member; success comes back as
			// showCount(position, 0).
			CircleMemberModel member = adapter.getItem(this.selectedPosition);
			this.presenter.queryMoreMembers(member.getUserId()+"",
					2,
					this.selectedPosition);
			if (this.popupWindow != null) {
				this.popupWindow.dismiss();
			}
			loadingDialog.show();

			AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "Kick_out_circle_button");
		} else if (id == R.id.fl_circle_setting_pop) {
			if (this.popupWindow != null) {
				this.popupWindow.dismiss();
			}
		} else if (id == R.id.top_left) {
			finish();
		}


	}

	/**
	 * Wraps the network calls for the member list and member changes; each call turns the response
	 * JSON into the object passed to the callback.
	 */
	public static class CircleMemberDataSource implements Contracts.IModel {
		/**
		 * Set by each successful page parse and read by the presenter when a page-1 load succeeds.
		 */
		private int userCount = 0;

		public void loadMembers(String circleId, int page, OnDataLoadCallBack callback) {
			// Pages hold 30 members, and page numbers start at 1.
			XZDataAgent.loadCircleMembers(circleId,30, page, new IRequestCallback.SimpleRequestCallback<ArrayList<CircleMemberModel>>(callback) {

				@Override
				public Object parseResponse(JSONObject json) {
					return parseMembers(json);
				}

				public ArrayList<CircleMemberModel> parseMembers(JSONObject json) {
					ArrayList<CircleMemberModel> list = null;
					// Only a code of 200 yields a list. A null response or any other code gives
					// null and leaves userCount unchanged.
					if (json != null && json.optInt("code") == 200) {
						list = new Gson().fromJson(json.optString("data"), new TypeToken<List<CircleMemberModel>>(){}.getType());
						userCount = json.optInt("userCount");
					}
					return list;
				}
			});
		}


		public void updateMemberRole(String circleId, String userId, int roleId, OnDataLoadCallBack callBack) {
			XZCircleDataAgent.updateMemberRole(circleId, userId,roleId, new IRequestCallback.SimpleRequestCallback<JSONObject>(callBack) {

				@Override
				public Object parseResponse(JSONObject json) {
					return parseJson(json);
				}

				public JSONObject parseJson(JSONObject json) {
					return json;
				}
			});
		}

		public void updateMemberStatus(String circleId, String userId, int status, OnDataLoadCallBack callBack) {
			XZDataAgent.updateCircleStatus("0x081834",circleId,userId, status+"", new IRequestCallback.SimpleRequestCallback<JSONObject>(callBack) {

				@Override
				public Object parseResponse(JSONObject json) {
					return parseJson(json);
				}

				public JSONObject parseJson(JSONObject json) {
					return json;
				}
			});
		}
	}

	public static class CircleMemberPresenter implements Contracts.IPresenter {
		public Contracts.IView view;
		public CircleMemberDataSource dataSource = new CircleMemberDataSource();
		/**
		 * Last page requested; loadMoreMembers resets it to 1 and release advances it.
		 */
		private int page = 1;
		private String circleId;

		public CircleMemberPresenter(Contracts.IView view) {
			this.view = view;
			// The view must be an Activity, since circle_id comes from its intent.
			this.circleId = ((Activity)view).getIntent().getStringExtra("circle_id");
		}

		@Override
		public void loadMembers() {
			if(this.view != null){
				view = null;
			}

			if(this.dataSource  != null){
				dataSource = null;
			}
		}

		@Override
		public void loadMoreMembers() {
			// The page resets even when the presenter is detached.
			page = 1;
			if (dataSource == null) {
				return;
			}

			this.dataSource.loadMembers( this.circleId, page,new OnDataLoadCallBack<List<CircleMemberModel>>() {

				@Override
				public void onSuccess(List<CircleMemberModel> circles) {

					if (view == null) {
						return;
					}

					// userCount is read after the parse that filled it, which gives the title its
					// total.
					view.appendMembers( circles,dataSource.userCount);
				}

				@Override
				public void onError(int i, JSONObject jsonObject, String s) {

					if (view == null) {
						return;
					}

					view.showToast(s);
				}
			});
		}

		@Override
		public void release() {

			if (dataSource == null) {
				return;
			}
			// The page advances first and is undone on error. A failed page 3 leaves page at 2, so
			// the next pull-up retries page 3.
			page++;
			this.dataSource.loadMembers( this.circleId,page,new OnDataLoadCallBack<List<CircleMemberModel>>() {

				@Override
				public void onSuccess(List<CircleMemberModel> circles) {

					if (view == null) {
						return;
					}
					view.showMembers( circles);
				}

				@Override
				public void onError(int i, JSONObject jsonObject, String s) {
					if (view == null) {
						return;
					}
					view.showToast(s);
					page--;
				}
			});
		}

		@Override
		public void queryMembers(String userId, int roleId, int position) {
			if (this.dataSource == null) {
				return;
			}
			this.dataSource.updateMemberRole(this.circleId,userId, roleId, new OnDataLoadCallBack<JSONObject>() {
				@Override
				public void onSuccess(JSONObject data) {
					LogFactory.createLog().d("### manageCircleUserRole#data--"+data);
					if (data == null || view == null) {
						return;
					}

					int code = data.optInt("code");
					// Only code 200 updates the row; any other code in a successful response
					// changes nothing on screen.
					if (code == 200) {
						LogFactory.createLog().d("### manageCircleUserRole--change user role"+roleId);
						view.showCount(position, roleId);
					}

				}

				@Override
				public void onError(int i, JSONObject data, String s) {
					if (view == null) {
						return;
					}
					// Code 101 adds the admin-limit message. showToast runs in both cases to end
					// the pull and close the loading dialog.
					if (data != null && data.optInt("code") == 101)
						view.showError(R.string.circle_setting_admin_total);
					view.showToast(s);
				}
			});
		}

		@Override
		public void queryMoreMembers(String userId, int status, int position) {
			if (this.dataSource == null) {
				return;
			}
			this.dataSource.updateMemberStatus(this.circleId,userId, status, new OnDataLoadCallBack<JSONObject>() {
				@Override
				public void onSuccess(JSONObject data) {
					LogFactory.createLog("success"+data);
					if (data == null || view == null) {
						return;
					}

					int code = data.optInt("code");
					if (code == 200) {
						LogFactory.createLog().d("### manageCircleUserStatus--make user status "+status);
						// The row is removed by passing 0 as the code.
						view.showCount(position, 0);
					}
				}

				@Override
				public void onError(int i, JSONObject data, String s) {

					LogFactory.createLog().d("manageCircleUserStatus#faild");

					if (view == null) {
						return;
					}
					view.showToast(s);
				}
			});
		}
	}
}
