/*
 * Hosts the chat settings screen. It reads the chat type and params from the launching intent,
 * asks the factory for a matching controller, registers itself as that controller's view, and
 * shows the controller's adapter in a vertical list. parseIntent must succeed before initViews and
 * initAdapter run, since both use the controller it creates. The activity also listens to the
 * confirm dialog and forwards a confirmation to the controller's deleteContacts.
 */
package com.module.circle.chat.setting;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnedex.core.statusbar.StatusBarUtil;
import com.module.base.circle.setting.dialog.ConfirmDialog;
import com.module.base.widget.swipeback.SlidingLayout;
import com.module.circle.R;
import com.module.circle.chat.contract.ChatContracts;
import com.module.circle.chat.controller.CircleChatSettingController;
import com.module.circle.chat.message.Factories;
import com.module.circle.chat.ui.CircleBaseFragmentActivity;
import com.module.circle.widget.CircleNavigationBar;

public class CircleChatSettingActivity extends CircleBaseFragmentActivity implements View.OnClickListener, ConfirmDialog.IConfirmDialogClickListener, ChatContracts.SettingView {
    CircleNavigationBar navigationBar;
    private RecyclerView usersList;
    private CircleChatSettingController controller;
    private ConfirmDialog confirmDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_setting);
        // A recreated activity (non-null saved state), a missing intent or missing params all
        // close the screen instead of building it.
        if (!parseIntent(savedInstanceState)) {
            finish();
            return;
        }
        initViews();
        initListeners();
        initAdapter();
        new SlidingLayout(this);
    }

    private void initAdapter() {
        usersList.setAdapter(controller.getAdapter(this));

        // Only the group controller loads members, and it does so after its adapter is attached to
        // the list.
        if (controller instanceof CircleChatGroupSettingController) {
            ((CircleChatGroupSettingController) controller).loadMembers();
        }
    }

    private void initListeners() {
        navigationBar.setLeftOnClickListener(this);
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setTransparentForImageViewInFragment(this, null);
    }

    private void initViews() {
        navigationBar = (CircleNavigationBar) findViewById(R.id.circle_navigation_bar);
        usersList = (RecyclerView) findViewById(R.id.circle_users);
        usersList.setLayoutManager(new LinearLayoutManager(this));
        controller.initView();
    }

    private boolean parseIntent(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            return false;
        }
        if (getIntent() == null) {
            return false;
        }

        // Defaults to 3, the type the factory maps to the personal controller.
        int type = getIntent().getIntExtra("chat_type", 3);
        CircleChatSettingController.BasePa params = (CircleChatSettingController.BasePa) getIntent().getParcelableExtra("chat_params");
        if (params == null) {
            return false;
        }

        // setView runs before setParams, matching the order the personal controller's handlers
        // expect.
        controller = Factories.getChatSettingFactory().createController(type, this);

        controller.setView(this);
        controller.setParams(params);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the controller unregister its observers. The null check covers the case where
        // onCreate finished early, before a controller was made.
        if (controller != null) {
            controller.onDestroy();
            controller = null;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.navigation_left_item_iv) {
            finish();
        }
    }

    @Override
    public void showToast(String desc) {
        // Skips the dialog when the activity is closing, so none is shown on a finishing window.
        if (isActivityFinishing()) {
            return;
        }
        confirmDialog = new ConfirmDialog(this);

        confirmDialog.setTitleText(desc);
        confirmDialog.setClickListener(this);
        confirmDialog.show();

    }

    @Override
    public void setTitle(String title) {
        navigationBar.setTitle(title);
    }

    @Override
    public void onConfirm(ConfirmDialog dialog) {
        // Confirming the dialog opened by the personal controller's type 9 row starts the contact
        // deletion chain.
        controller.deleteContacts();
    }

    @Override
    public void onCancel(ConfirmDialog dialog) {
        if(confirmDialog!=null){
            confirmDialog.dismiss();
        }
    }


}
