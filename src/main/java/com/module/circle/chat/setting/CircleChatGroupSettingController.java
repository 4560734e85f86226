/*
 * Backs the settings screen of a circle or group chat: it builds the adapter's rows, loads the
 * member list, and turns row clicks into navigation or leave requests. The host must call
 * setParams first, because row building, member loading and leaving all read params or the session
 * it looks up. getAdapter must then run before loadMembers or any event arrives, since both
 * refresh the adapter directly. Chat type 1 takes the circle paths and type 2 the group paths. Two
 * EventEye observers, registered in the constructor and removed in onDestroy, keep the chat name
 * and member list current.
 */
package com.module.circle.chat.setting;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.event.EventEye;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.arouter.DispatcherUtils;
import com.module.base.application.BaseMainApplication;
import com.module.base.circle.chat.data.CircleChatMembersCache;
import com.module.base.circle.chat.data.GroupUser;
import com.module.base.circle.chat.data.GroupUserInfo;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.circle.model.CircleListItemModel;
import com.module.base.circle.model.CircleMemberModel;
import com.module.base.circle.model.CircleMemberModelInfo;
import com.module.base.circle.util.CircleDataAgent;
import com.module.base.circle.util.CircleUserUtil;
import com.module.base.circle.util.CircleUtil;
import com.module.base.message.data.IMDataSourceCache;
import com.module.base.message.data.IMSessionModel;
import com.module.base.router.CommonRouter;
import com.module.base.router.IMRouter;
import com.module.circle.CircleController;
import com.module.circle.R;
import com.module.circle.XZCircleDataAgent;
import com.module.circle.chat.adapter.CircleChatSettingAdapter;
import com.module.circle.chat.adapter.CircleChatSettingAdapter.ItemViewDTO;
import com.module.circle.chat.contract.ChatContracts;
import com.module.circle.chat.controller.CircleChatEvent;
import com.module.circle.chat.controller.CircleChatSettingController;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 群聊设置Controller
 */
public class CircleChatGroupSettingController implements CircleChatSettingAdapter.OnUserMemberItemClickListener,
        CircleChatSettingController {

    /**
     * Set by setView; most callbacks use it directly, so it must be set before requests complete
     * or rows are clicked.
     */
    private ChatContracts.SettingView settingView;

    private CircleChatSettingAdapter adapter;

    /**
     * Supplied by setParams; its chatName and roleId are overwritten by events and member loads,
     * so it holds live state rather than the launch arguments as they were.
     */
    private Params params;
    /**
     * Replaced on each getAdapter call; used for strings, toasts and navigation.
     */
    private Context context;

    private ArrayList<CircleListItemModel> listItems;
    /**
     * The same list instance serves as the member row's data, so loaders clear and refill it in
     * place and the adapter sees the change.
     */
    private ArrayList<CircleMemberModel> memberModels;

    private int chatType;
    /**
     * Set only after a successful, non-empty load, so loadMembers tries again after a failure or
     * an empty reply.
     */
    private boolean membersLoaded = false;

    /**
     * Looked up in setParams from chatType and circleId; loadMembers branches on its chat type.
     */
    private IMSessionModel sessionModel;

    /**
     * Handles both registered keys. A rename stores the new name in params and rewrites the name
     * row. A member change reloads group users whatever membersLoaded says.
     */
    private EventEye.IObserver observer = new EventEye.IObserver() {
        @Override
        public void onUpdate(String key, EventEye.CustomObservable observable, Bundle args) {
            if ("ACTION_UPDATE_CHAT".equals(key)) {
                params.chatName = args.getString("KEY_REQ_CHAT_NAME");
                updateChatName(params.chatName);
            } else if ("ACTION_UPDATE_CHAT_MEMBERS".equals(key)) {
                loadGroupUsers();
            }
        }
    };

    public CircleChatGroupSettingController(Context context, int chatType) {
        this.context = context;
        this.chatType = chatType;
        // Both keys are registered under this class's tag; onDestroy must be called to remove them
        // with the same tag and observer.
        EventEye.registerObserver("ACTION_UPDATE_CHAT", "CircleChatGroupSettingController", observer);
        EventEye.registerObserver("ACTION_UPDATE_CHAT_MEMBERS", "CircleChatGroupSettingController", observer);
    }

    @Override
    public void onDestroy() {
        EventEye.unRegisterObserver("ACTION_UPDATE_CHAT", "CircleChatGroupSettingController", observer);
        EventEye.unRegisterObserver("ACTION_UPDATE_CHAT_MEMBERS", "CircleChatGroupSettingController", observer);
    }

    @Override
    public void setView(ChatContracts.SettingView view) {
        settingView = view;
    }

    @Override
    public RecyclerView.Adapter getAdapter(Context context) {
        // The adapter is built only once, so later calls only refresh the stored context, and the
        // row text keeps the strings of the first context.
        this.context = context;
        if (adapter == null) {
            adapter = new CircleChatSettingAdapter(context, buildListItems(context));
            adapter.setUserMemberItemClickListener(this);

        }
        return adapter;
    }

    @Override
    public void setParams(BasePa params) {
        // Any argument that is not a Params is ignored, which leaves the earlier params and
        // session in place.
        if (params instanceof Params) {
            this.params = (Params) params;
            sessionModel = IMDataSourceCache.getInstance().getSession(chatType, this.params.circleId);
        }
    }

    @Override
    public void deleteContacts() {
        // Type 2 leaves the chat room and type 1 quits the circle; other types do nothing.
        if (chatType == 2) {
            exitChatRoom();
        } else if (chatType == 1) {
            quitCircle();
        }
    }

    private void quitCircle() {
        // On success the cached circle, if present, loses its attention flag, the session is
        // removed and the screen navigates away, and then CIRCLE_JOINED_CIRCLE is broadcast for
        // this circle with join state 0.
        XZDataAgent.updateCircleStatus("0x0822ff", params.circleId, null, "0", new IRequestCallback() {
            @Override
            public void onResult(Result result) {
                CircleUtil.showSuccessToast(context);
                if (CircleUtil.getCachedCircle(params.circleId) != null) {
                    CircleUtil.getCachedCircle(params.circleId).setIsAttention(false);
                }
                deleteSessionAndExit();
                Bundle args = new Bundle();
                args.putString("CIRCLE_ID", params.circleId);
                args.putInt("CIRCLE_JOIN_STATE", 0);
                EventEye.notifyObservers("CIRCLE_JOINED_CIRCLE", null, args);
            }

            @Override
            public void onError(int status, JSONObject body, String failReason) {
                // Example: a body with code "321" sets resCode to 1 and shows the join-failed
                // toast with that code; a null body or any other code shows the generic failure
                // toast.
                int resCode = 0;
                String code = null;
                if (body != null) {
                    code = body.optString("code");
                    if ("321".equals(code)) {
                        resCode = 1;
                    }
                }
                if (resCode != 0) {
                    CircleUtil.showJoinFailedToast(context, code);
                } else {
                    CircleUtil.showFailedToast(context);
                }

            }

            @Override
            public Object parseResponse(JSONObject json) {
                return json;
            }
        });
    }

    private void deleteSessionAndExit() {
        // Deletes the session through the IM service and from the local cache, both keyed by
        // circleId.
        DispatcherUtils.callImService("IMSessionsUseCase_deleteSessionById_String", params.circleId);
        IMDataSourceCache.getInstance().removeSession(chatType, params.circleId);
        // Navigation runs only while the view exists and isn't finishing: source 3 opens the group
        // chat route, and any other source opens home.
        if (settingView != null && !settingView.isFinishing()) {
            if (params.source == 3) {
                IMRouter.openGroupChat(context);
            } else {
                CommonRouter.openHome(context);

            }
        }
    }


    private void exitChatRoom() {
        DispatcherUtils.callImService("IMSessionsUseCase_exitChatRoom_String_callback", params.circleId, new OnDataLoadCallBack<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                // A false result stops here, with no toast and no navigation.
                if (aBoolean) {
                    deleteSessionAndExit();
                }
            }

            @Override
            public void onError(int status, JSONObject body, String failReason) {
                CircleUtil.showFailedToast(context);
            }
        });
    }

    @Override
    public void initView() {
        settingView.setTitle(context.getResources().getString(R.string.circle_setting_top_title_2));
    }

    /**
     * Row order is fixed: member grid (5), members entry (6), type 8, type 7 rows tagged 1 to 3,
     * type 8, then the type 9 row. Tag 1 appears only for chat type 1, and the type 9 row only
     * when roleId isn't 1. Example: chatType 1 with roleId 3 gives 8 rows, while chatType 2 with
     * roleId 1 gives 6. performAction and updateChatName match on these tags.
     */
    public List<CircleListItemModel> buildListItems(Context context) {
        listItems = new ArrayList<>();
        listItems.add(new CircleListItemModel(5, createPlaceholderMembers()));
        listItems.add(new CircleListItemModel(6, null));
        listItems.add(new CircleListItemModel(8, null));
        if (chatType == 1) {
            listItems.add(new CircleListItemModel(7, new ItemViewDTO(context.getString(R.string.circle_chatroom_visite_group), "", 1)));
        }
        listItems.add(new CircleListItemModel(7, new ItemViewDTO(context.getString(R.string.circle_chatroom_name), params.chatName, 2)));
        listItems.add(new CircleListItemModel(7, new ItemViewDTO(context.getString(R.string.circle_chatroom_publish), "", 3)));
        listItems.add(new CircleListItemModel(8, null));
        if (params.roleId != 1) {
            listItems.add(new CircleListItemModel(9, context.getString(R.string.circle_chatroom_logout)));
        }
        return listItems;
    }

    /**
     * Rewrites the content of every tag 2 row, then refreshes. getAdapter must have run first,
     * since adapter is used without a check.
     */
    private void updateChatName(String newName) {
        if (listItems != null) {
            for (CircleListItemModel model : listItems) {
                if (model.data instanceof ItemViewDTO) {
                    if (((ItemViewDTO) model.data).tag == 2) {
                        ((ItemViewDTO) model.data).content = newName;
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    private List<CircleMemberModel> createPlaceholderMembers() {
        // This list becomes both memberModels and the member row's data, created with a capacity
        // of 14.
        memberModels = new ArrayList<>(14);
        for (int i = 0, len = Math.min(14, 0); i < len; i++) {
            CircleMemberModel model = new CircleMemberModel();
            model.setUserName(" ");
            memberModels.add(model);
        }
        return memberModels;
    }

    public void loadMembers() {
        if (!membersLoaded) {
            // Branches on the session's chat type rather than the chatType field. setParams must
            // have found a session, and types other than 1 and 2 load nothing.
            if (sessionModel.getChatType() == 1) {
                loadCircleMembers();
            } else if (sessionModel.getChatType() == 2) {
                loadGroupUsers();
            }
        }
    }

    private void loadCircleMembers() {
        // Replies that arrive after the view starts finishing are dropped. A reply counts only
        // when its member list is non-empty. Then the role and member count go to the IM session,
        // the count is broadcast, params.roleId is refreshed for later clicks, and the shared list
        // is replaced before the adapter refreshes. Rows already built, such as the type 9 row,
        // are not rebuilt for the new role.
        XZCircleDataAgent.getCircleMemberInfo(params.circleId, 14, 1, new OnDataLoadCallBack<CircleMemberModelInfo>() {
            @Override
            public void onSuccess(CircleMemberModelInfo circleMemberModelInfo) {
                if (settingView.isFinishing()) {
                    return;
                }
                boolean valid = false;
                if (circleMemberModelInfo != null && circleMemberModelInfo.getCircleMemberModels() != null && circleMemberModelInfo.getCircleMemberModels().size() > 0) {
                    valid = true;
                }
                if (valid) {
                    membersLoaded = true;
                    int userSum = circleMemberModelInfo.getUserCount();
                    DispatcherUtils.callImService("IMSessionsUseCase_updateSessionRoleId_String_int", params.circleId, circleMemberModelInfo.getRoleId());
                    DispatcherUtils.callImService("IMSessionsUseCase_updateSessionPersonNum_String_int", params.circleId, userSum);
                    EventEye.notifyObservers("ACTION_UPDATE_CHAT_MEMBERS_NUM", null, CircleChatEvent.createMembersNumArgs(userSum));
                    params.roleId = circleMemberModelInfo.getRoleId();
                    memberModels.clear();
                    memberModels.addAll(circleMemberModelInfo.getCircleMemberModels());
                    adapter.notifyDataSetChanged();

                }
            }

            @Override
            public void onError(int i, JSONObject jsonObject, String s) {
                if (settingView.isFinishing()) {
                    return;
                }
            }
        });
    }

    private void loadGroupUsers() {
        // Follows the same steps as loadCircleMembers but with group data. It also returns when
        // settingView is null, and it maps each GroupUser through Mapper before filling the shared
        // list.
        CircleDataAgent.loadGroupUserInfo(params.circleId, new OnDataLoadCallBack<GroupUserInfo>() {
            @Override
            public void onSuccess(GroupUserInfo groupUserInfo) {
                if (settingView == null || settingView.isFinishing()) {
                    return;
                }
                boolean valid = false;
                if (groupUserInfo != null && groupUserInfo.data != null && groupUserInfo.data.size() > 0) {
                    valid = true;
                }
                if (valid) {
                    List<GroupUser> list = groupUserInfo.data;
                    membersLoaded = true;
                    DispatcherUtils.callImService("IMSessionsUseCase_updateSessionRoleId_String_int", params.circleId, groupUserInfo.roleId);
                    DispatcherUtils.callImService("IMSessionsUseCase_updateSessionPersonNum_String_int", params.circleId, groupUserInfo.userCount);
                    EventEye.notifyObservers("ACTION_UPDATE_CHAT_MEMBERS_NUM", null, CircleChatEvent.createMembersNumArgs(groupUserInfo.userCount));

                    params.roleId = groupUserInfo.roleId;
                    memberModels.clear();
                    memberModels.addAll(Mapper.mapUsers(list));
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(int i, JSONObject jsonObject, String s) {
                if (settingView.isFinishing()) {
                    return;
                }
            }
        });
    }

    @Override
    public void onItemClick(int type, int position, View view) {
        // Rows of types that are not listed, such as type 8, do nothing.
        switch (type) {
            case 5:
                // Caches the current members under circleId before the group-create screen opens.
                CircleChatMembersCache.getInstance().putMembers(params.circleId, memberModels);
                IMRouter.openGroupCreate(context, params.circleId, params.chatName, chatType, params.type);
                break;
            case 6:
                // Both branches pass a CirCircleModel built from circleId and the latest roleId;
                // only the circle branch logs an analytics event.
                if (chatType == 1) {
                    AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "Manage_circle_more_click");
                    CircleController.openCircleMembers(context, CirCircleModel.forSetting(params.circleId, params.roleId));
                } else if (chatType == 2) {
                    CircleController.openGroupMembers(context, CirCircleModel.forSetting(params.circleId, params.roleId));
                }
                break;
            case 7:
                // For type 7 rows the position argument is passed on and matched against the row
                // tags.
                performAction(position);
                break;
            case 9:
                // The type 9 row only shows a toast here.
                settingView.showToast(context.getString(R.string.message_session_setting_exit_group));
                break;
        }
    }

    private void performAction(int tag) {
        // Tags 2 and 3 cast context to Activity, so getAdapter must have been given an Activity.
        // Tag 4 clears the session, finishes the view and opens home.
        if (tag == 1) {
            CircleController.openCircleDetail(context, params.circleId, params.roleId);
        } else if (tag == 2) {
            // The chat type picks the name editor: type 2 opens the chat-name screen and type 1
            // the circle title screen; other types do nothing.
            if (chatType == 2) {
                CircleController.openChatNameNotice((Activity) context, params.circleId, params.chatName, params.roleId);
            } else if (chatType == 1) {
                CircleController.openCircleNoticeForTitle((Activity) context, params.circleId, params.chatName, params.roleId);
            }
        } else if (tag == 3) {
            CircleController.openCircleNotice((Activity) context, params.circleId, params.roleId);
        } else if (tag == 4) {
            DispatcherUtils.callImService("IMSessionsUseCase_clearSession_String", params.circleId);
            settingView.finish();
            CommonRouter.openHome(context);
        }
    }

    public static class Mapper {
        /**
         * The users list must be non-null. Null entries are skipped, so the result can be shorter
         * than the input.
         */
        public static ArrayList<CircleMemberModel> mapUsers(List<GroupUser> users) {
            ArrayList<CircleMemberModel> memberModels = new ArrayList<>();
            for (GroupUser user : users) {
                CircleMemberModel memberModel = mapUser(user);
                if (memberModel != null) {
                    memberModels.add(memberModel);
                }
            }
            return memberModels;
        }

        public static CircleMemberModel mapUser(GroupUser groupUser) {
            if (groupUser == null) {
                return null;
            }
            CircleMemberModel memberModel = new CircleMemberModel();
            // The group id is stored as the member's circle id.
            memberModel.setCircleId(groupUser.groupId);
            memberModel.setIcon(groupUser.icon);
            memberModel.setUserId(groupUser.userId);
            memberModel.setRoleId(groupUser.roleId);
            memberModel.setUserName(groupUser.userName);
            // isSelf is 1 only when the user id equals CircleUserUtil.getUserId(); any other
            // id gives 0.
            if (CircleUserUtil.getUserId().equals(groupUser.userId)) {
                memberModel.setIsSelf(1);
            } else {
                memberModel.setIsSelf(0);
            }
            return memberModel;
        }
    }

    /**
     * Parcelable launch arguments; the controller also changes chatName and roleId at runtime.
     */
    public static class Params extends CircleChatSettingController.BasePa implements Parcelable {

        public static final Creator<Params> CREATOR = new Creator<Params>() {
            @Override
            public Params createFromParcel(Parcel in) {
                return new Params(in);
            }

            @Override
            public Params[] newArray(int size) {
                return new Params[size];
            }
        };

        private String circleId;
        private int type;
        private int roleId;
        private String chatName;
        /**
         * A value of 3 makes deleteSessionAndExit open the group chat route instead of home.
         */
        private int source;

        /**
         * Reads fields in the order writeToParcel writes them: type, circleId, roleId, chatName,
         * source. Changing one order without the other shifts every later field.
         */
        protected Params(Parcel in) {
            type = in.readInt();
            circleId = in.readString();
            roleId = in.readInt();
            chatName = in.readString();
            source = in.readInt();
        }

        public static Params create(int type, String circleId, int roleId, String chatName, int source) {
            return new Params(type, circleId, roleId, chatName, source);
        }

        private Params(int type, String circleId, int roleId, String chatName, int source) {
            this.circleId = circleId;
            this.type = type;
            this.roleId = roleId;
            this.chatName = chatName;
            this.source = source;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(type);
            dest.writeString(circleId);
            dest.writeInt(roleId);
            dest.writeString(chatName);
            dest.writeInt(source);
        }

        @Override
        public int describeContents() {
            return 0;
        }

    }
}
