/*
 * Shows the user's IM sessions in a list: IMMainController loads and changes sessions and reports
 * back through the IMView methods, which hand the list to IMMainAdapter. The root view is inflated
 * once and reused on later view creations, while the EventEye session-update observer is
 * registered on each view creation and removed in onDestroyView. A session-update event or
 * becoming visible asks the controller to refresh, but only while the user is logged in. Tapping a
 * chat-type-4 session clears its notification, marks it read and asks through a ConfirmDialog
 * whether to follow; other sessions open the chat.
 */
package com.module.im.message.im;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnedex.core.event.EventEye;
import com.module.base.application.BaseFragment;
import com.module.base.circle.setting.dialog.ConfirmDialog;
import com.module.base.circle.util.CircleUserUtil;
import com.module.base.common.NotificationUtil;
import com.module.base.controller.MessageController;
import com.module.base.message.data.IMSessionModel;
import com.module.base.router.IMRouter;
import com.module.base.widget.recyclerview.IRecyclerView;
import com.module.im.R;
import com.module.im.message.controller.IMMainController;

import java.util.List;

public class IMFragment extends BaseFragment implements ConfirmDialog.IConfirmDialogClickListener,IMView {

    /**
     * Id of the last chat-type-4 session tapped; onConfirm follows this id, so it is set before
     * the dialog is shown.
     */
    private String selectedSessionId;

    private IMMainController controller;
    private IRecyclerView recyclerView;
    private IMMainAdapter adapter;
    private View rootView;
    private ConfirmDialog confirmDialog;

    /**
     * Refreshes on each ACTION_UPDATE_SESSION event while logged in; it is registered in
     * onCreateView and unregistered in onDestroyView under the same event name and key.
     */
    private EventEye.IObserver observer = new EventEye.IObserver() {
        @Override
        public void onUpdate(String id, EventEye.CustomObservable observable, Bundle extras) {
            if (CircleUserUtil.isLoggedIn() && controller != null)
                controller.refresh();
        }

    };

    /**
     * Left empty: reloading goes through controller.refresh(), not through this IMView method.
     */
    @Override
    public void refresh() {

    }

    public IMFragment() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

            // The root view is kept across view recreation, so controller, list and adapter are
            // set up only on the first inflate; the observer is registered on every view creation.
            if(null==rootView) {
                rootView = inflater.inflate(R.layout.im_tab_message_contact, container, false);
                initController();
                // Must run before initAdapter, which sets the adapter on recyclerView.
                initRecyclerView(rootView);
                registerObserver();
                initAdapter();
            } else {
                registerObserver();
            }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the controller's cache is cleared; the controller and rootView are kept, so a later
        // onCreateView reuses them and registers the observer again.
        controller.clearCache();
        EventEye.unRegisterObserver("ACTION_UPDATE_SESSION", "IMFragment", observer);
    }

    @Override
    protected void onUserVisibleChanged(boolean isVisibleToUser) {
        super.onUserVisibleChanged(isVisibleToUser);
        // The controller is null until the first onCreateView, so a visibility change before then
        // does nothing.
        if (isVisibleToUser && CircleUserUtil.isLoggedIn() && controller != null)
            controller.refresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    private void initController() {
        // Passing this fragment as the controller's IMView lets the controller call back
        // showSessions and removeSession.
        controller = IMMainController.create(getActivity());
        controller.setView(this);
    }

    private void initRecyclerView(View root) {
        recyclerView = root.findViewById(R.id.search_list);
        recyclerView.setBackground(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        // Change animations take zero time, so items updated in place do not animate.
        animator.setChangeDuration(0);
    }

    private void registerObserver() {
        EventEye.registerObserver("ACTION_UPDATE_SESSION", "IMFragment", observer);
    }

    @Override
    protected void onSaveState(Bundle outState) {
        super.onSaveState(outState);

    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);

    }

    private void initAdapter() {
        adapter = new IMMainAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        adapter.setAdapterClickListener(new IMMainAdapter.OnAdapterClickListener() {
            @Override
            public void onAdapterClick(View v, String sessionId, int chatType) {
                // The adapter's own click removes the session through the controller, with the
                // session id and chat type.
                controller.removeSession(sessionId, chatType);
            }
        });
        adapter.setSessionItemClickListener(new IMMainAdapter.OnSessionItemClickListener() {
            @Override
            public void onItemClick(View v, IMSessionModel item) {
                if (item == null) {
                    return;
                }

                // Chat type 4 gets the follow dialog instead of a chat; the notification cancelled
                // is the one keyed by computeKeyHash(511, sessionId).
                if (item.getChatType() == 4) {
                    selectedSessionId = item.getId();
                    NotificationUtil.cancelNotification(getActivity(), MessageController.computeKeyHash(511, selectedSessionId));
                    controller.markSessionRead(selectedSessionId, 0);
                    showInviteDialog();
                } else {
                    IMRouter.openChat(getActivity(), item);
                }
            }
        });
    }

    @Override
    public void showSessions(List<IMSessionModel> sessions) {
        if (adapter != null) {
            adapter.setSessions(sessions);
            adapter.notifyDataSetChanged();
        }
        // Null and empty lists both show the no-result message; the adapter is still handed the
        // list first. Any session hides it again.
        if ((sessions != null ? sessions.size() : 0) == 0) {
            recyclerView.sendMessage(2, 4002, R.string.message_no_result, R.drawable.message_no_result);
        } else {
            recyclerView.sendMessage(2, 4003);
        }
        // Stops the list's pull state after every result, empty or not.
        recyclerView.stopPull();
    }

    @Override
    public void removeSession(IMSessionModel sessionEntity) {
        adapter.removeSession(sessionEntity);
    }

    @Override
    public boolean isHostFinishing() {
        // A detached fragment has no activity, so it counts as finishing and this returns true.
        if (getActivity() == null) return true;
        return getActivity().isFinishing();
    }
    
    /**
     * 显示弹框
     */
    private void showInviteDialog() {
        // When this returns early, the tapped session is still marked read and its notification
        // already cleared.
        if (isActivityFinish()) {
            return;
        }
        // A new dialog replaces the stored reference on each call; this fragment receives both
        // button callbacks.
        confirmDialog = new ConfirmDialog(getActivity());
        confirmDialog.setTitleRes(R.string.message_push_invite_friend_dialog);
        confirmDialog.setClickListener(this);
        confirmDialog.show();
    }

    @Override
    public void onConfirm(ConfirmDialog dialog) {
        if (confirmDialog != null)
            confirmDialog.dismiss();
        // Follows the id saved at the tap that opened this dialog, after dismissing it.
        controller.followCircle(selectedSessionId);
    }

    @Override
    public void onCancel(ConfirmDialog dialog) {
        // Cancel only dismisses; selectedSessionId keeps its value until the next chat-type-4 tap.
        if (confirmDialog != null)
            confirmDialog.dismiss();
    }


}
