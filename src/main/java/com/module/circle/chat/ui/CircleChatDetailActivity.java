/*
 * Shows one chat screen: it reads the chat's parameters from the launch intent or from saved
 * state, sets up the title bar and hosts a CircleChatFragment in chat_list_fragment_fl. When
 * chatType is 3 and no sessionId was passed, the session is first looked up through the IM service
 * by userId, then the personal chat id is requested as a fallback, and the fragment appears only
 * once an id is known. Each time the fragment is shown, the chat notice is fetched and shown as a
 * popup if it is newer than the stored announcement time. EventEye observers, registered in
 * onCreate and removed in onDestroy, keep the title and member count in step with changes
 * broadcast elsewhere.
 */
package com.module.circle.chat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.statusbar.StatusBarUtil;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.model.im.ChatNotice;
import com.alnedex.datasdk.model.im.IMSession;
import com.module.arouter.DispatcherUtils;
import com.module.base.application.BaseMainApplication;
import com.module.base.circle.CircleCoreFragmentActivity;
import com.module.base.circle.chat.util.ActivityManagerImpl;
import com.module.base.circle.util.CircleUtil;
import com.module.base.common.NotificationUtil;
import com.module.base.controller.MessageController;
import com.module.base.message.data.IMDataSourceCache;
import com.module.base.message.data.IMSessionMapper;
import com.module.base.message.data.IMSessionModel;
import com.module.base.util.CircleCoreUtil;
import com.module.base.widget.swipeback.SlidingLayout;
import com.module.circle.CircleController;
import com.module.circle.R;
import com.module.circle.chat.setting.CircleChatGroupSettingController;
import com.module.circle.chat.setting.CircleChatPersonalSettingController;

import org.json.JSONObject;

/**
 * ARouter path other modules use to open this screen; the extras it expects are the keys read in
 * parseIntent.
 */
@Route(path = "/circle/chat_detail")
public class CircleChatDetailActivity extends CircleCoreFragmentActivity implements View.OnClickListener {

    /**
     * May stay null for chat type 3 until loadSessionByUserId or loadPersonalChatId fills it;
     * getSessionId exposes whatever value it holds at that moment.
     */
    private String sessionId; // 当前的会话id
    private CircleChatFragment chatFragment;
    private TextView titleView;
    private TextView personNumView;
    private ImageView topRightView;
    /**
     * Defaults to -1 when the "personNum" extra is missing; the observer replaces it when a
     * member-count event arrives.
     */
    private int personNum;
    private String chatName;

    /**
     * Defaults to 1 when the "from" extra is missing; only the group settings screen receives it.
     */
    private int from; // 聊天的来源

    private int roleId;
    private IMDataSourceCache dataSourceCache;
    /**
     * Defaults to -1 when missing; the value 3 selects the userId-based path for session lookup,
     * notification cancel, hidden member count and personal settings.
     */
    private int chatType;                      // 聊天的类型

    /**
     * Holds the result of the lookup by userId, null included, so loadPersonalChatId can write the
     * resolved id into it and cache it again.
     */
    private IMSession session = null;

    private String userId;                       // 用户id
    private SlidingLayout slidingLayout;   // 侧滑动

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.circle_activity_circle_chatroom_detail);
        // Paired with removeActivity in onDestroy.
        ActivityManagerImpl.addActivity(this);

        StatusBarUtil.addStatusBarHeight(this.findViewById(R.id.toolbar), 1);

        // 解析intent数据
        if (!parseIntent(savedInstanceState)) {
            finish();
        }

        initView();
        // Runs after initView, so titleView and personNumView are already looked up when an
        // observer event updates them.
        registerObservers();
        slidingLayout = new SlidingLayout(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Passing null makes parseIntent read getIntent(), which returns the new intent once
        // setIntent has been called here.
        setIntent(intent);
        if (!parseIntent(null)) {
            finish();
        }
        // The old fragment is removed before initView; otherwise showChatFragment would find it by
        // tag and reuse it with the previous session id.
        removeChatFragment();
        initView();
    }

    /**
     * Saved state takes precedence over the intent; missing extras fall back to the defaults given
     * in getIntExtra. Both branches return true.
     */
    private boolean parseIntent(final Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            if (getIntent() != null) {
                sessionId = getIntent().getStringExtra("sessionId");
                roleId = getIntent().getIntExtra("role_id", -1);
                chatType = getIntent().getIntExtra("chat_type", -1);
                personNum = getIntent().getIntExtra("personNum", -1);
                chatName = getIntent().getStringExtra("chat_name");
                userId = getIntent().getStringExtra("user_id");
                from = getIntent().getIntExtra("from", 1);
            }
        } else {
            // Restores the values written under "key_bundle" by onSaveInstanceState, including
            // chatName and personNum as last changed by the observer.
            final ISaveState iSaveState = savedInstanceState.getParcelable("key_bundle");
            sessionId = iSaveState.sessionId;
            roleId = iSaveState.roleId;
            chatType = iSaveState.chatType;
            personNum = iSaveState.personNum;
            chatName = iSaveState.chatName;
            userId = iSaveState.userId;
            from = iSaveState.from;
        }
        // Set here so it is ready before loadSessionByUserId caches a session.
        dataSourceCache = IMDataSourceCache.getInstance();
        return true;
    }

    /**
     * Parcelable copy of the seven launch values; writeToParcel and the Parcel constructor use the
     * same order (sessionId, roleId, chatType, personNum, userId, from, chatName), which differs
     * from the field order, and changing one without the other shifts every later value.
     */
    private static final class ISaveState implements Parcelable {

        private String sessionId; // 当前的会话id
        private int roleId;
        private int chatType;                      // 聊天的类型
        private int personNum;
        private String chatName;
        private String userId;
        private int from; // 聊天的来源

        /**
         * Used by onSaveInstanceState, which assigns the fields directly.
         */
        public ISaveState() {

        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(sessionId);
            dest.writeInt(roleId);
            dest.writeInt(chatType);
            dest.writeInt(personNum);
            dest.writeString(userId);
            dest.writeInt(from);
            dest.writeString(chatName);
        }

        public static final Parcelable.Creator<ISaveState> CREATOR = new Parcelable.Creator<ISaveState>() {
            @Override
            public ISaveState createFromParcel(Parcel source) {
                return new ISaveState(source);
            }

            @Override
            public ISaveState[] newArray(int size) {
                return new ISaveState[size];
            }
        };

        protected ISaveState(Parcel in) {
            sessionId = in.readString();
            roleId = in.readInt();
            chatType = in.readInt();
            personNum = in.readInt();
            userId = in.readString();
            from = in.readInt();
            chatName = in.readString();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        final ISaveState iSaveState = new ISaveState();
        iSaveState.chatType = chatType;
        iSaveState.from = from;
        iSaveState.personNum = personNum;
        iSaveState.roleId = roleId;
        iSaveState.sessionId = sessionId;
        iSaveState.userId = userId;
        iSaveState.chatName = chatName;

        // The key must match the one read in parseIntent.
        outState.putParcelable("key_bundle", iSaveState);
        super.onSaveInstanceState(outState);

    }

    /**
     * Each command overwrites the stored field as well as the view, so a later onSaveInstanceState
     * keeps the new value; both name commands write chatName, so the title shows whichever arrived
     * last.
     */
    private EventEye.IObserver observer = new EventEye.IObserver() {
        @Override
        public void onUpdate(String cmd, EventEye.CustomObservable observable, Bundle bundle) {
            if ("ACTION_UPDATE_CHAT".equals(cmd)) { // 修改圈子名字
                chatName = bundle.getString("KEY_REQ_CHAT_NAME");
                titleView.setText(chatName);
            } else if ("ACTION_UPDATE_NICKNAME".equals(cmd)) { // 修改群昵称
                chatName = bundle.getString("KEY_REQ_NICKNAME");
                titleView.setText(chatName);
            } else if ("ACTION_UPDATE_CHAT_MEMBERS_NUM".equals(cmd)) { // 修改群成员数量
                personNum = bundle.getInt("KEY_REQ_MEMBERS_NUM");
                personNumView.setText("(" + personNum + ")");
            }
        }
    };

    /**
     * The command names and the "CircleChatDetailActivity" tag must match the unRegisterObserver
     * calls in onDestroy exactly.
     */
    private void registerObservers() {
        EventEye.registerObserver("ACTION_UPDATE_CHAT", "CircleChatDetailActivity", observer);
        EventEye.registerObserver("ACTION_UPDATE_NICKNAME", "CircleChatDetailActivity", observer);
        EventEye.registerObserver("ACTION_UPDATE_CHAT_MEMBERS_NUM", "CircleChatDetailActivity", observer);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventEye.unRegisterObserver("ACTION_UPDATE_CHAT", "CircleChatDetailActivity", observer);
        EventEye.unRegisterObserver("ACTION_UPDATE_NICKNAME", "CircleChatDetailActivity", observer);
        EventEye.unRegisterObserver("ACTION_UPDATE_CHAT_MEMBERS_NUM", "CircleChatDetailActivity", observer);
        ActivityManagerImpl.removeActivity(this);
    }

    /**
     * Runs from onCreate and onNewIntent. For chat type 3 the notification keyed by
     * computeKeyHash(510, userId) is cancelled first; the fragment is shown at once unless type 3
     * has no sessionId, in which case it appears after the asynchronous lookup.
     */
    private void initView() {
        if (chatType == 3) {
            NotificationUtil.cancelNotification(BaseMainApplication.getInstance(), MessageController.computeKeyHash(510, userId));
        }

        if (chatType == 3 && sessionId == null) {
            loadSessionByUserId();
        } else {
            showChatFragment();
        }

        topRightView = this.findViewById(R.id.top_right);
        topRightView.setOnClickListener(this);
        titleView = this.findViewById(R.id.top_title);
        personNumView = this.findViewById(R.id.top_person_num);
        // 设置名字
        titleView.setText(chatName);

        // The member count is shown for every chat type other than 3.
        if (chatType != 3) {
            setPersonNumVisible(true);
        } else {
            setPersonNumVisible(false);
        }

        this.findViewById(R.id.top_left).setOnClickListener(this);

    }

    /**
     * Two chained asynchronous calls: a notice with empty content ends here; otherwise the stored
     * announcement creation time is fetched and compared. The isFinishing checks keep callbacks
     * from touching a closing screen.
     */
    private void loadChatNotice() {
        DispatcherUtils.callImService("IMSessionsUseCase_getChatNotice_String_callback",
                sessionId, new OnDataLoadCallBack<ChatNotice>() {


                    @Override
                    public void onSuccess(final ChatNotice chatNotice) {
                        if (isFinishing()) {
                            return;
                        }
                        if (!TextUtils.isEmpty(chatNotice.content)) {

                            DispatcherUtils.callImService("IMSessionsUseCase_queryAnnouncementCreateTime_String_callback",
                                    sessionId, new OnDataLoadCallBack<Long>() {

                                        @Override
                                        public void onSuccess(Long data) {
                                            if (isFinishing()) {
                                                return;
                                            }
                                            // Stored 1000 and notice 1500: popup shown and 1500
                                            // stored. On the next visit 1500 < 1500 is false, so
                                            // the same notice is not shown again.
                                            if (data < chatNotice.createTime) {
                                                showAnnouncement(chatNotice);
                                                DispatcherUtils.callImService("IMSessionsUseCase_updateSessionAnnouncementCreate_String_Long",
                                                        sessionId, chatNotice.createTime);
                                            }
                                        }

                                        @Override
                                        public void onError(int code, JSONObject error, String msg) {
                                            if (isFinishing()) {
                                                return;
                                            }
                                            // Only a failure of the second query shows a toast; a
                                            // failure of the first is ignored.
                                            CircleUtil.showToast(CircleChatDetailActivity.this, "操作失败");
                                        }
                                    });
                        }
                    }

                    @Override
                    public void onError(int code, JSONObject error, String msg) {
                        if (isFinishing()) {
                            return;
                        }
                    }
                });
    }

    /**
     * Resolves the session for a personal chat by userId; a result with a non-empty id is cached
     * and marked visible before the fragment is shown.
     */
    private void loadSessionByUserId() {
        DispatcherUtils.callImService("IMSessionsUseCase_querySessionByUserId_String_callback",
                userId, new OnDataLoadCallBack<IMSession>() {

                    @Override
                    public void onSuccess(IMSession session) {
                        if (isFinishing()) {
                            return;
                        }
                        // Stored even when null, which loadPersonalChatId checks before writing
                        // the id into it.
                        CircleChatDetailActivity.this.session = session;
                        if (session != null && !TextUtils.isEmpty(session.id)) {
                            sessionId = session.id;
                            // The session is cached before showChatFragment, so onClick can later
                            // find its model for the settings screen.
                            dataSourceCache.cacheSession(IMSessionMapper.toSessionModel(session));
                            DispatcherUtils.callImService("IMSessionsUseCase_updateSessionVisible_String", sessionId);
                            showChatFragment();
                        } else {
                            loadPersonalChatId();
                        }
                    }

                    // A failed lookup is treated like no stored session (so a previous chat's
                    // session is not given the new id): the chat id is asked for once instead of
                    // querying again.
                    @Override
                    public void onError(int code, JSONObject error, String msg) {

                        CircleChatDetailActivity.this.session = null;
                        loadPersonalChatId();
                    }
                });
    }

    /**
     * Fallback when no stored session has an id or the lookup fails: asks the IM service for the
     * personal chat id of userId. An empty result or an error leaves the screen without a chat
     * fragment.
     */
    private void loadPersonalChatId() {
        DispatcherUtils.callImService("IMSessionsUseCase_getPersonalChatId_String_callback",
                userId, new OnDataLoadCallBack<String>() {

                    @Override
                    public void onSuccess(String data) {
                        if (isFinishing()) {
                            return;
                        }

                        if (!TextUtils.isEmpty(data)) {
                            sessionId = data;
                            if (session != null) {
                                session.id = sessionId;
                                dataSourceCache.cacheSession(IMSessionMapper.toSessionModel(session));
                            }
                            DispatcherUtils.callImService("IMSessionsUseCase_updateSessionVisible_String", sessionId);
                            showChatFragment();
                        }
                    }

                    @Override
                    public void onError(int code, JSONObject error, String msg) {

                    }
                });
    }

    /**
     * The popup is anchored on the window's decor view.
     */
    private void showAnnouncement(final ChatNotice notice) {
        final PopupWindow conentView = CircleChatPopupWindows.createAnnouncementPopup(this);
        CircleChatPopupWindows.showNoticePopup(conentView, this.getWindow().getDecorView(), notice, this);
    }

    /**
     * Resets the session's push count to 0, then adds the fragment under the tag
     * "CircleChatDetailActivity", or shows the one already there, for example after recreation,
     * instead of adding a duplicate. roleId is applied in both cases.
     */
    private void showChatFragment() {
        DispatcherUtils.callImService("IMSessionsUseCase_updateSessionPushNum_String_int", sessionId, 0);
        final FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        chatFragment = (CircleChatFragment) getSupportFragmentManager().findFragmentByTag("CircleChatDetailActivity");
        if (chatFragment == null) {
            chatFragment = CircleChatFragment.newInstance(sessionId,
                    chatType,
                    "0x0822ff",
                    false);
            beginTransaction.add(R.id.chat_list_fragment_fl, chatFragment, "CircleChatDetailActivity");
        } else {
            beginTransaction.show(chatFragment);
        }
        chatFragment.setChatMode(this.roleId);
        // Allows state loss because this also runs from asynchronous callbacks that may arrive
        // after the state has been saved, where a plain commit would throw.
        beginTransaction.commitAllowingStateLoss();
        // Needs sessionId set, as it is on every call path that reaches here.
        loadChatNotice();
    }

    /**
     * The removal is committed and executed at once, so the following initView no longer finds the
     * fragment by its tag.
     */
    private void removeChatFragment() {

        final FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();

        if (chatFragment != null) {
            beginTransaction.remove(chatFragment);
        }

        beginTransaction.commit();
        // Without this the removal would still be pending when showChatFragment looks up the tag.
        getSupportFragmentManager().executePendingTransactions();
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setTransparentForImageViewInFragment(this, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes each result on to the hosted chat fragment when one exists, after the activity's
        // own handling.
        if (chatFragment != null) {
            chatFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Does nothing until topRightView has been looked up in initView; a visible count is shown as
     * "(n)", for example "(12)".
     */
    private void setPersonNumVisible(boolean visible) {
        if (topRightView != null) {
            if (visible) {
                personNumView.setVisibility(View.VISIBLE);
                personNumView.setText("(" + personNum + ")");
            } else {
                personNumView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns null for chat type 3 until the lookup has resolved an id.
     */
    @Override
    public String getSessionId() {
        return sessionId;
    }

    /**
     * top_left closes the screen. For top_right, chat type 3 needs a cached session model for the
     * avatar, and the click does nothing if none is cached; other types open the group settings
     * with personNum, roleId and from.
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.top_left) {
            finish();
        } else if (id == R.id.top_right) {
            if (chatType == 3) {
                final IMSessionModel sessionModel =
                        IMDataSourceCache.getInstance().getSession(chatType, sessionId);
                if (sessionModel != null) {
                    CircleController.openChatSetting(this, chatType,
                            CircleChatPersonalSettingController.Params.create(userId, chatName,
                                    sessionModel.getAvatarUrl(), sessionId));
                }
            } else {
                CircleController.openChatSetting(this, chatType,
                        CircleChatGroupSettingController.Params.create(personNum, sessionId, roleId, chatName, from));
            }
        }

    }
}
