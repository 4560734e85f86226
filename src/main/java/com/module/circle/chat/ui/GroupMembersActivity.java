/*
 * Shows a group's member list and lets the current user change a member's role or remove them from
 * the group. The activity reads the caller's role from the intent and builds a
 * CircleMemberPresenter, which reads the group id and talks to CircleMemberDataSource. Pulling the
 * IRecyclerView down asks the presenter for page 1. Results come back through appendMembers,
 * showMembers or showToast, and reused PullResponseRunnable objects apply them to the list.
 * Tapping a row's more button records the row position and opens a popup, whose actions send a
 * role or removal request; a successful reply reaches showCount, which edits the row and reloads
 * the list. The activity and CircleMembersAdapter hold the same ArrayList, and onDestroy detaches
 * the presenter so that late replies are dropped.
 */
package com.module.circle.chat.ui;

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
import com.alnedex.core.event.EventEye;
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
import com.module.circle.setting.contracts.Contracts;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GroupMembersActivity extends CircleBaseFragmentActivity implements View.OnClickListener,
        IPullCallBacks.IPullCallBackListener, Contracts.IView<Contracts.IPresenter> {
    //textView
    private TextView beAdminButton;
    private TextView removeButton;
    private TextView titleView;

    //IRecyclerviews
    private IRecyclerView recyclerView;

    //PopupWindow
    private PopupWindow rolePopup;

    //CircleMemberLoadingDialog
    private LoadingDialog loadingDialog;
    /**
     * The caller's own role from the "role_id" extra, defaulting to 3. It decides the popup's
     * buttons and, through the adapter, which rows show a more button.
     */
    private int roleId;
    private Contracts.IPresenter presenter;
    private CircleMembersAdapter membersAdapter;
    private boolean isFirstLoad = true;

    /**
     * This exact list instance is handed to the adapter, so removals here and the adapter's
     * replace and append calls act on the same data, and isValidPosition effectively checks the
     * adapter's contents.
     */
    private ArrayList<CircleMemberModel> members = new ArrayList<>();

    /**
     * Row whose more button was tapped last; stays -1 until the first tap, and the popup and its
     * click handlers read it.
     */
    private int selectedPosition = -1;

    /**
     * Each of the three runnables is reused for every result of its kind; its fields are
     * overwritten before each post, and run clears pageData afterwards.
     */
    private PullResponseRunnable refreshResponse = new PullResponseRunnable();

    private GroupMembersActivity.PullResponseRunnable loadMoreResponse = new GroupMembersActivity.PullResponseRunnable();

    private GroupMembersActivity.PullResponseRunnable errorResponse = new GroupMembersActivity.PullResponseRunnable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_group_members);
        StatusBarUtil.addStatusBarHeight(findViewById(R.id.toolbar), 1);

        // parseIntent also creates the presenter, so returning early here leaves nothing set up
        // and nothing to release beyond what onDestroy checks for null.
        if (!parseIntent(savedInstanceState)) {
            finish();
            return;
        }

        initViews();
        initRecyclerView();
        initListeners();

        new SlidingLayout(this);
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setTransparentForImageViewInFragment(GroupMembersActivity.this, null);
    }

    /**
     * 本地集合信息的适配器
     */
    private void initRecyclerView() {
        // The wrapping manager swallows IndexOutOfBoundsException during layout, which can arise
        // while the shared list changes between notifications.
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        membersAdapter = new CircleMembersAdapter(recyclerView.getContext(), members, roleId);
        recyclerView.setAdapter(membersAdapter);
        // Pull-up stays off until a refresh returns a non-empty page; PullResponseRunnable turns
        // it back on.
        recyclerView.setPullUpEnabled(false);
        recyclerView.setAutoPullUpEnabled(false);
        recyclerView.startRefresh(2L);
        membersAdapter.setOnClickRoleListener(new CircleMembersAdapter.onClickRoleListener() {
            @Override
            public void onRoleClick(View view, int position) {
                // The check is made against the shared list before the position is stored, so the
                // popup never opens for a row already removed.
                if (!isValidPosition(position)) {
                    return;
                }
                selectedPosition = position;
                showRolePopup();
            }
        });

    }

    /**
     * 界面监听
     */
    private void initListeners() {
        recyclerView.setPullCallBackListener(this);
        findViewById(R.id.top_left).setOnClickListener(this);
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        recyclerView = (IRecyclerView) findViewById(R.id.circle_users);
        titleView = (TextView) findViewById(R.id.top_title);
        loadingDialog = new LoadingDialog(this);
    }

    private boolean parseIntent(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        // Role 3 is assumed when the extra is missing. The presenter is created here because its
        // constructor reads "circle_id" from this same intent and must exist before the list
        // starts refreshing.
        roleId = intent.getIntExtra("role_id", 3);
        setPresenter(new CircleMemberPresenter(this));

        return true;
    }

    /**
     * 展示设置权限PopupWindow
     */
    public void showRolePopup() {
        View parent = findViewById(R.id.rl_circle_setting_members);
        createRolePopup().showAtLocation(
                parent, Gravity.BOTTOM, 0, 0);

    }

    /**
     * Status 0 removes the row from the shared list and from the adapter's display; the role
     * branch sets the row's role to the status value. In both cases page 1 is reloaded afterwards,
     * so the list ends up matching the server.
     */
    @Override
    public void showCount(int position, int status) {
        //移除踢出的人员
        if (status == 0 && isValidPosition(position)) {
            members.remove(position);
            membersAdapter.removeItem(recyclerView, position);
        }

        //改变角色，更改圈主和圈管理员
        if (status == 2 || status == 3 && isValidPosition(position)) {
            members.get(position).setRoleId(status);
            membersAdapter.refreshItem(recyclerView, position);
        }

        //refresh
        presenter.loadMoreMembers();
    }

    private boolean isValidPosition(int position) {
        // Only the upper bound is checked: with 4 members, positions up to 3 pass.
        return members.size() - 1 >= position;
    }

    @Override
    public void showError(int resId) {
        ToastUtils.showShort(this, resId);
    }

    /**
     * The popup view is inflated once and reused; only the button texts and visibility are
     * recomputed for the selected member on each call.
     */
    private PopupWindow createRolePopup() {
        if (rolePopup == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.circle_setting_pop_role, null);
            rolePopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            beAdminButton = (TextView) view.findViewById(R.id.tv_circle_setting_be_admin);
            removeButton = (TextView) view.findViewById(R.id.tv_circle_setting_removed);
            beAdminButton.setOnClickListener(this);
            removeButton.setOnClickListener(this);
            view.findViewById(R.id.fl_circle_setting_pop).setOnClickListener(this);
            rolePopup.setOutsideTouchable(false);
            view.setFocusable(true);
        }
        //根据角色动态设置 menu内容
        CircleMemberModel member = membersAdapter.getMember(selectedPosition);
        // Role 1 is the only caller role for which the admin toggle gets a text: "remove admin"
        // when the member has role 2, "make admin" otherwise. The visibility set just below
        // overrides this branch's visibility.
        if (roleId == 1) {
            int curRoleId = member.getRoleId();
            beAdminButton.setVisibility(View.VISIBLE);
            removeButton.setVisibility(View.VISIBLE);
            if (curRoleId == 2) {
                beAdminButton.setText(R.string.circle_setting_remove_admin);
            } else {
                beAdminButton.setText(R.string.circle_setting_be_admin);
            }
        } else {
            beAdminButton.setVisibility(View.GONE);
            removeButton.setVisibility(View.VISIBLE);
        }
        //设置管理员按钮始终隐藏
        beAdminButton.setVisibility(View.GONE);
        return rolePopup;
    }

    public void setPresenter(Contracts.IPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void appendMembers(List<CircleMemberModel> list, int count) {
        if (list != null) {
            // The title shows the total member count from the reply's "userCount", not the size of
            // the returned page.
            titleView.setText(getString(R.string.circle_setting_total, count + ""));
            refreshResponse.action = 1;
            // Gson builds ArrayList instances for List types, so this cast holds for lists
            // produced by the data source.
            refreshResponse.pageData = (ArrayList<CircleMemberModel>) list;
            refreshResponse.status = 1;
        }
        // Result type 1 is posted even when list is null, and the loading dialog shown by a popup
        // action is closed here once the reload finishes.
        recyclerView.postPullResult(1, refreshResponse);
        DialogFactory.dismissDialog(loadingDialog);
    }

    @Override
    public void showMembers(List<CircleMemberModel> list) {
        loadMoreResponse.action = 2;
        loadMoreResponse.pageData = (ArrayList<CircleMemberModel>) list;
        loadMoreResponse.status = 1;

        // Result type 2 is an appended page; the runnable adds it to the end of the shared list
        // instead of replacing it.
        recyclerView.postPullResult(2, loadMoreResponse);
    }

    @Override
    public void showToast(String message) {
        // Any failed request ends here: status 2 makes the runnable stop the pull and show the
        // empty view if no rows exist. The message text itself is not displayed by this method.
        errorResponse.status = 2;
        errorResponse.pageData = null;
        recyclerView.postPullResult(1, errorResponse);
        DialogFactory.dismissDialog(loadingDialog);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // On this presenter, loadMembers clears its view and data source, so callbacks
            // arriving after destruction see a null view and return without touching the finished
            // activity.
            presenter.loadMembers();
        }
        if (loadingDialog != null) {
            DialogFactory.dismissDialog(loadingDialog);
            loadingDialog = null;
        }

    }

    @Override
    public void onPullDown() {
        //初将首次页码设置为1
        presenter.loadMoreMembers();
    }

    @Override
    public void onPullUp() {

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Role 2 (admin) is requested to become 3, and role 3 to become 2. For any other role no
        // request is sent, although the popup still closes and the loading dialog still opens.
        if (id == R.id.tv_circle_setting_be_admin) {
            //圈主设置或取消管理员
            CircleMemberModel member = membersAdapter.getMember(selectedPosition);
            int curRoleId = member.getRoleId();

            //取消管理员
            if (curRoleId == 2){
                presenter.queryMembers(member.getUserId() + "", 3, selectedPosition);
            }
            //提升普通用户为管理员
            if (curRoleId == 3 ){
                presenter.queryMembers(member.getUserId() + "", 2, selectedPosition);
            }

            if (rolePopup != null) {
                rolePopup.dismiss();
            }

            // The dialog stays open until appendMembers or showToast dismisses it, after the
            // request's reply and the reload that follows.
            loadingDialog.show();
            AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "Set_administrator_button");

        } else if (id == R.id.tv_circle_setting_removed) {
            CircleMemberModel member = membersAdapter.getMember(selectedPosition);
            // The member's id goes to the group's remove-member request. A successful reply
            // removes the row.
            presenter.queryMoreMembers(member.getUserId() + "", 2, selectedPosition);
            if (rolePopup != null) {
                rolePopup.dismiss();
            }
            loadingDialog.show();
            AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "Kick_out_circle_button");

        } else if (id == R.id.fl_circle_setting_pop) {
            if (rolePopup != null) {
                rolePopup.dismiss();
            }
        } else if (id == R.id.top_left) {
            finish();
        }

    }

    /**
     * Applies one posted pull result on the list. Status 1 means success, with action 1 replacing
     * and action 2 appending the rows; status 2 means failure. Returning early when the activity
     * is finishing avoids touching views that are being torn down.
     */
    private class PullResponseRunnable implements Runnable {

        int action;
        int status;
        ArrayList<CircleMemberModel> pageData = null;

        @Override
        public void run() {
            if (isFinishing()) {
                return;
            }

            if (status == 1) {
                int dataSize = pageData != null ? pageData.size() : 0;
                if ((action == 1) && (pageData != null)) {
                    membersAdapter.replaceMembers(pageData);
                }

                if ((action == 2) && (pageData != null)) {
                    membersAdapter.appendMembers(pageData);
                }
                membersAdapter.refreshAll(recyclerView);
                // An empty or missing page disables pull-up and marks the list as having no more
                // data. A page with rows re-enables pull-down, pull-up and auto pull-up.
                if (dataSize == 0) {
                    //list is empty
                    recyclerView.setPullUpEnabled(false);
                    recyclerView.setAutoPullUpEnabled(false);
                    recyclerView.showNoMoreData();
                } else {
                    recyclerView.setPulldownEnabled(true);
                    recyclerView.setPullUpEnabled(true);
                    recyclerView.setAutoPullUpEnabled(true);
                    recyclerView.showHasMoreData();
                }
            }

            if (status == 2) {
                if (membersAdapter != null && membersAdapter.getItemCount() == 0) {
                    showNoData(recyclerView);
                }
                recyclerView.stopPull();
            }

            recyclerView.sendMessage(3, 3001, "");
            // Clearing the page drops the reference to the delivered list, so a reused runnable
            // never re-applies old rows.
            pageData = null;
        }
    }

    public class WrapContentLinearLayoutManager extends LinearLayoutManager {
        public WrapContentLinearLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                Log.e("probe", "meet a IOOBE in RecyclerView");
            }
        }
    }


    /**
     * Wraps the network calls for one group. loadMembers turns a reply into a member list, and
     * updateRole and updateStatus return the raw reply so that the presenter can inspect its
     * "code".
     */
    public static class CircleMemberDataSource implements Contracts.GroupIModel {
        /**
         * Written by each successful parse from the reply's "userCount" and read by the presenter
         * right after success. A parse that returns early leaves the previous value.
         */
        private int memberCount = 0;


        public void loadMembers(String chatGroupId, int last, OnDataLoadCallBack listener) {
            XZDataAgent.loadGroupMembers(chatGroupId, new IRequestCallback.SimpleRequestCallback<ArrayList<CircleMemberModel>>(listener) {
                @Override
                public ArrayList<CircleMemberModel> parseResponse(JSONObject jsonObject) {
                    ArrayList<CircleMemberModel> beans = null;
                    // A null reply or any "code" other than 200 yields null instead of a list; the
                    // presenter then passes that null on to the view.
                    if (jsonObject == null || jsonObject.optInt("code") != 200) {
                        return null;
                    }
                    beans = new Gson().fromJson(jsonObject.optString("data"),
                            new TypeToken<List<CircleMemberModel>>() {
                            }.getType());
                    memberCount = jsonObject.optInt("userCount");
                    return beans;
                }
            });
        }

        public void updateRole(String chatGroupId, String curMemberId, int roleId, OnDataLoadCallBack listener) {
            XZCircleDataAgent.updateMemberRole(chatGroupId, curMemberId, roleId, new IRequestCallback.SimpleRequestCallback<JSONObject>(listener) {
                @Override
                public JSONObject parseResponse(JSONObject jsonObject) {
                    return jsonObject;
                }
            });
        }

        /**
         * The roleId argument is not sent: only the group and member ids reach the remove request.
         */
        public void updateStatus(String chatGroupId, String curMemberId, int roleId, OnDataLoadCallBack listener) {
            XZCircleDataAgent.removeGroupMember(chatGroupId, curMemberId, new IRequestCallback.SimpleRequestCallback<JSONObject>(listener) {
                @Override
                public JSONObject parseResponse(JSONObject jsonObject) {
                    return jsonObject;
                }
            });
        }

    }

    /**
     * Links the activity to CircleMemberDataSource. pageNumber starts each refresh at 1 and is
     * stepped by release, and every callback checks for a null view so that nothing reaches a
     * detached activity.
     */
    public static class CircleMemberPresenter implements Contracts.IPresenter {
        public Contracts.IView view;
        public CircleMemberDataSource dataSource = new CircleMemberDataSource();
        private int pageNumber = 1;
        private String circleId;

        public CircleMemberPresenter(Contracts.IView view) {
            this.view = view;
            // The view must be an Activity, because the group id is taken from its launch intent;
            // any other IView implementation fails the cast.
            circleId = ((Activity) view).getIntent().getStringExtra("circle_id");
        }

        @Override
        public void loadMembers() {
            // Used as a detach step: once view and dataSource are null, every other method returns
            // early and pending callbacks stop at their view check.
            if (view != null) {
                view = null;
            }

            if (dataSource != null) {
                dataSource = null;
            }

        }

        @Override
        public void loadMoreMembers() {
            // The counter is reset before the null check, so even a detached presenter starts its
            // next page count from 1.
            pageNumber = 1;
            if (dataSource == null) {
                return;
            }
            dataSource.loadMembers(circleId, pageNumber, new OnDataLoadCallBack<List<CircleMemberModel>>() {
                @Override
                public void onSuccess(List<CircleMemberModel> circleMemberModels) {
                    if (view == null) {
                        return;
                    }
                    view.appendMembers(circleMemberModels, dataSource.memberCount);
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
            // The page is advanced before the request and stepped back on error. From page 1 a
            // call requests page 2, and a failure returns the counter to 1, so retrying asks for
            // page 2 again.
            pageNumber++;
            dataSource.loadMembers(circleId, pageNumber, new OnDataLoadCallBack<List<CircleMemberModel>>() {
                @Override
                public void onSuccess(List<CircleMemberModel> circleMemberModels) {
                    if (view == null) {
                        return;
                    }
                    view.showMembers(circleMemberModels);
                }

                @Override
                public void onError(int i, JSONObject jsonObject, String s) {
                    if (view == null) {
                        return;
                    }
                    view.showToast(s);
                    pageNumber--;

                }
            });
        }

        @Override
        public void queryMembers(String curMemberId, final int roleId, final int position) {
            if (dataSource == null) {
                return;
            }
            dataSource.updateRole(circleId, curMemberId, roleId, new OnDataLoadCallBack<JSONObject>() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    LogFactory.createLog().d("### manageCircleUserRole#data--" + jsonObject);
                    if (jsonObject == null || view == null) {
                        return;
                    }
                    // Only code 200 counts as success, and showCount is called with status 0,
                    // which takes the activity's row-removal branch rather than its role branch.
                    if (jsonObject.optInt("code") == 200) {
                        LogFactory.createLog().d("### manageCircleUserRole--change user role" + roleId);
                        view.showCount(position, 0);
                    }
                }

                @Override
                public void onError(int i, JSONObject jsonObject, String s) {
                    if (view == null) {
                        return;
                    }
                    // Code 101 adds a specific error toast, and showToast(s) still follows so that
                    // the pull stops and the loading dialog closes.
                    if (jsonObject != null && jsonObject.optInt("code") == 101) {
                        view.showError(R.string.circle_setting_admin_total);
                    }
                    view.showToast(s);
                }
            });

        }

        @Override
        public void queryMoreMembers(String curMemberId, final int roleId, final int position) {
            if (dataSource == null) {
                return;
            }
            dataSource.updateStatus(circleId, curMemberId, roleId, new OnDataLoadCallBack<JSONObject>() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    LogFactory.createLog("success" + jsonObject);
                    if (jsonObject == null || view == null) {
                        return;
                    }
                    if (jsonObject.optInt("code") == 200) {
                        LogFactory.createLog().d("### manageCircleUserStatus--make user status " + roleId);
                        // On success the row is removed locally, and other screens are told
                        // through EventEye that the chat's member list changed.
                        view.showCount(position, 0);
                        EventEye.notifyObservers("ACTION_UPDATE_CHAT_MEMBERS", null, null);
                    }
                }

                @Override
                public void onError(int i, JSONObject jsonObject, String s) {
                    LogFactory.createLog().d("manageCircleUserStatus#faild");
                    if (view == null) {
                        return;
                    }
                    view.showToast(s);
                }
            });

        }
    }


    /**
     * Binds member rows from the list it receives. A row's more button reports its position to
     * roleListener, while taps on the row or avatar open that member's account page from the
     * member stored in the view's tag.
     */
    public static class CircleMembersAdapter extends BaseRecyclerAdapter implements View.OnClickListener {
        private List<CircleMemberModel> members;
        private Context context;
        private LayoutInflater inflater;
        /**
         * Role of the user viewing the list; it is fixed when the adapter is built and decides
         * which rows get a more button.
         */
        private int currentUserRole;
        private onClickRoleListener roleListener;

        public void setOnClickRoleListener(onClickRoleListener roleListener) {
            this.roleListener = roleListener;
        }

        public interface onClickRoleListener {
            void onRoleClick(View v, int position);
        }


        public CircleMembersAdapter(Context context, List<CircleMemberModel> members, int curUserRole) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
            this.members = members;
            this.currentUserRole = curUserRole;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            return new MemberViewHolder(inflater.inflate(R.layout.circle_members_item, null));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof MemberViewHolder) {
                CircleMemberModel curMember = members.get(position);
                holder.itemView.setOnClickListener(this);
                holder.itemView.setTag(R.id.circle_item_tag, curMember);

                String memberAvatar = curMember.getIcon();
                String memberNickname = curMember.getUserName();
                curMember.getUserId();
                int memberRoleId = curMember.getRoleId();
                boolean isSelf = curMember.getIsSelf();
                //根据Creator权限，创建的是管理员,自己隐藏不可点击的按钮
                if (currentUserRole == 1 || currentUserRole == 2) {
                    ((MemberViewHolder) holder).moreButton.setVisibility(View.VISIBLE);
                } else {
                    ((MemberViewHolder) holder).moreButton.setVisibility(View.GONE);
                }

                //自己是管理员对圈主和管理员隐藏
                if (currentUserRole == 2) {
                    if (memberRoleId == 2
                            || memberRoleId == 1) {
                        ((MemberViewHolder) holder).moreButton.setVisibility(View.GONE);
                    }
                }
                //自己的权限不可修改
                if (isSelf) {
                    ((MemberViewHolder) holder).moreButton.setVisibility(View.GONE);
                }

                ((MemberViewHolder) holder).moreButton.setOnClickListener(this);
                ((MemberViewHolder) holder).moreButton.setTag(position);
                int errorResId = GlideImageLoader.getNormalPlaceholder(0);
                GlideImageLoader.getInstance().loadImage(context, ((MemberViewHolder) holder).avatarView, memberAvatar, errorResId, null);
                ((MemberViewHolder) holder).avatarView.setTag(R.id.circle_item_tag, curMember);
                ((MemberViewHolder) holder).avatarView.setOnClickListener(this);
                ((MemberViewHolder) holder).nicknameView.setText(memberNickname);
                ((MemberViewHolder) holder).roleView.setText(getRoleText(memberRoleId));

                // Roles 1 and 2 get white text on a badge background, 3dp side padding and the
                // creator or admin drawable. Other roles get the normal name colour with no
                // background and no padding, because recycled views may still carry a badge.
                int textColor = ContextCompat.getColor(context, (memberRoleId == 1
                        || memberRoleId == 2) ? R.color.white : R.color.skin_circle_name_text_color);
                ((MemberViewHolder) holder).roleView.setTextColor(textColor);
                if (memberRoleId == 1
                        || memberRoleId == 2) {
                    ((MemberViewHolder) holder).roleView.setBackgroundResource(
                            memberRoleId == 1
                                    ? R.drawable.circle_role_bg_creator : R.drawable.circle_role_bg_admin);
                } else {
                    ((MemberViewHolder) holder).roleView.setBackground(null);
                }

                int padding = (memberRoleId == 1
                        || memberRoleId == 2) ? DensityUtils.dp2px(context, 3f) : 0;
                ((MemberViewHolder) holder).roleView.setPadding(padding, 0, padding, 0);
            }


        }

        @Override
        public int getItemCount() {
            return members.size();
        }

        @Override
        public long getItemId(int position) {
            // Ids are the row positions, so they change whenever a row above is removed.
            return position;
        }

        private String getRoleText(int roleId) {
            if (roleId == 2) {
                return context.getString(R.string.circle_setting_role_admin);
            }
            if (roleId == 3) {
                return context.getString(R.string.circle_setting_role_common_user);
            }
            if (roleId == 1) {
                return context.getString(R.string.circle_setting_role_creator);
            }
            // Roles other than 1, 2 and 3 show an empty label.
            return "";
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.iv_chat_member_more) {
                if (roleListener != null) {
                    roleListener.onRoleClick(v, (Integer) v.getTag());
                }
            } else {
                // Only views tagged with a member open the account page; any other click without
                // that tag is ignored.
                if (!(v.getTag(R.id.circle_item_tag) instanceof CircleMemberModel)) {
                    return;
                }
                //启动展示详情
                CircleMemberModel curMember = (CircleMemberModel) v.getTag(R.id.circle_item_tag);
                AccountController.start(context, curMember.getUserId() + "", curMember.getUserName(), curMember.getIcon());
            }
        }

        class MemberViewHolder extends RecyclerView.ViewHolder {

            private ImageView avatarView;
            private TextView nicknameView;
            private TextView roleView;
            private ImageView moreButton;


            public MemberViewHolder(View itemView) {
                super(itemView);
                avatarView = (ImageView) itemView.findViewById(R.id.civ_chat_member_avater);
                nicknameView = (TextView) itemView.findViewById(R.id.tv_chat_member_nickname);
                roleView = (TextView) itemView.findViewById(R.id.tv_chat_member_role);
                moreButton = (ImageView) itemView.findViewById(R.id.iv_chat_member_more);
            }
        }

        public CircleMemberModel getMember(int position) {
            return members.get(position);
        }

        /**
         * Clearing and refilling keeps the same list object, so the activity's members field still
         * points at the current data.
         */
        public void replaceMembers(List<CircleMemberModel> list) {
            members.clear();
            members.addAll(list);
        }

        public void appendMembers(List<CircleMemberModel> list) {
            members.addAll(list);
        }


    }


}
