/*
 * Drives the settings screen for a one-to-one chat. It holds the user and session identifiers
 * passed in through Params, builds the rows for the list adapter, and turns row clicks and switch
 * toggles into navigation or IM service calls through DispatcherUtils. The view and params must be
 * set before initView, getAdapter or any click handler runs, since all of them read mSettingView
 * and mParams. A nickname observer registered in the constructor keeps mParams.nickname current
 * until onDestroy unregisters it. Deleting a contact runs as a chain: delete the friend on the
 * server, then delete the session, then drop it from the cache and return home.
 */
package com.module.circle.chat.setting;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.alnedex.core.event.EventEye;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.module.arouter.DispatcherUtils;
import com.module.base.circle.model.CircleListItemModel;
import com.module.base.circle.util.CircleUtil;
import com.module.base.message.data.IMDataSourceCache;
import com.module.base.router.CommonRouter;
import com.module.circle.CircleController;
import com.module.circle.R;
import com.module.circle.account.AccountController;
import com.module.circle.chat.adapter.CircleChatSettingAdapter;
import com.module.circle.chat.contract.ChatContracts;
import com.module.circle.chat.controller.CircleChatSettingController;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CircleChatPersonalSettingController implements CompoundButton.OnCheckedChangeListener, CircleChatSettingAdapter.OnUserMemberItemClickListener, CircleChatSettingController {
    private static final String TAG = "CircleChatPersonalSettingController";
    private static final int MAX_USER_COUNT = 14;

    private Params mParams;
    private Context mContext;
    private CircleChatSettingAdapter mAdapter;
    private IMDataSourceCache mDataSourceCache;
    private ChatContracts.SettingView mSettingView;
    private boolean isDisplay;


    public CircleChatPersonalSettingController(Context context) {
        this.mContext = context;
        mDataSourceCache = IMDataSourceCache.getInstance();
        // The same action, tag and observer instance are passed to unRegisterObserver in
        // onDestroy, so the two calls must stay matched.
        EventEye.registerObserver("ACTION_UPDATE_NICKNAME", TAG, mListenChatInfoUpdate);
    }

    @Override
    public void onDestroy() {
        EventEye.unRegisterObserver("ACTION_UPDATE_NICKNAME", TAG, mListenChatInfoUpdate);
    }

    /**
     * Copies the renamed nickname into the current params, so the delete dialog and later
     * navigation show the new name.
     */
    private EventEye.IObserver mListenChatInfoUpdate = new EventEye.IObserver() {
        @Override
        public void onUpdate(String action, EventEye.CustomObservable observable, Bundle bundle) {
            if ("ACTION_UPDATE_NICKNAME".equals(action)) {
                mParams.nickname = bundle.getString("KEY_REQ_NICKNAME");
            }
        }
    };

    @Override
    public void setView(ChatContracts.SettingView view) {
        mSettingView = view;
    }

    @Override
    public RecyclerView.Adapter getAdapter(Context ctx) {
        // The context is replaced on every call, so later navigation and toasts use whichever
        // context was passed most recently.
        mContext=ctx;
        // The adapter and its rows are built once. isDisplay must be read before
        // initializeItemModels, because the switch row takes its value when it is created.
        if (mAdapter == null) {
            isDisplay = (Boolean) DispatcherUtils.callImService("MyFriendDBSource_getPushStatus_String", mParams.userId);
            mAdapter = new CircleChatSettingAdapter(ctx, initializeItemModels(ctx));
            mAdapter.setUserMemberItemClickListener(this);
            mAdapter.setOnSwitchCheckChangeListener(this);
        }
        return mAdapter;
    }

    @Override
    public void setParams(CircleChatSettingController.BasePa params) {
        // Params of any other BasePa subtype are ignored and leave mParams as it was.
        if (params instanceof Params) {
            this.mParams = (Params) params;
        }
    }

    @Override
    public void deleteContacts() {
        // Nothing happens unless the cache holds a type 3 session for this id. The friend id sent
        // to the server comes from that cached session, not from mParams.userId.
        if (mDataSourceCache.containsSession(3, mParams.sessionId)) {
            DispatcherUtils.callImService("MyFriendServerSource_deleteFriend_String_callback", mDataSourceCache.getSession(3, mParams.sessionId).getUserId(), new OnDataLoadCallBack<Boolean>() {
                @Override
                public void onSuccess(Boolean success) {
                    // A false result ends the chain with no session deletion and no toast.
                    if (success) {
                        DispatcherUtils.callImService("IMSessionsUseCase_deleteSessionById_String_callback", mParams.sessionId, new OnDataLoadCallBack<Boolean>() {
                            @Override
                            public void onSuccess(Boolean success) {
                                // The session leaves the cache only after both server calls
                                // succeed. Home opens only if the settings view is still alive.
                                mDataSourceCache.removeSession(3, mParams.sessionId);
                                if(mSettingView!=null && !mSettingView.isFinishing()){
                                    CommonRouter.openHome(mContext);
                                }
                            }

                            @Override
                            public void onError(int code, JSONObject obj, String msg) {
                                // Unlike the outer error handler, this toast is shown without
                                // checking whether the view is finishing.
                                CircleUtil.showFailedToast(mContext);
                            }
                        });
                    }
                }

                @Override
                public void onError(int code, JSONObject obj, String msg) {
                    if(mSettingView!=null && !mSettingView.isFinishing()){
                        CircleUtil.showFailedToast(mContext);
                    }
                }
            });
        }
    }

    @Override
    public void initView() {
        mSettingView.setTitle(mContext.getResources().getString(R.string.circle_setting_top_title_2));
    }

    /**
     * Rows in display order: three navigation rows of type 7 tagged 5, 1 and 2, a switch row of
     * type 10 seeded from isDisplay, a type 8 row with no data, and a type 9 row labelled with the
     * logout text. The tags are what checkoutItemViewClick switches on.
     */
    public  List<CircleListItemModel> initializeItemModels(Context context) {
        List<CircleListItemModel> itemModelList = new ArrayList<>();
        itemModelList.add(new CircleListItemModel(7, new CircleChatSettingAdapter.ItemViewDTO(context.getString(R.string.circle_chatroom_visite_person_info), "", 5)));
        itemModelList.add(new CircleListItemModel(7, new CircleChatSettingAdapter.ItemViewDTO(context.getString(R.string.circle_chatroom_visite_person_group), "", 1)));
        itemModelList.add(new CircleListItemModel(7, new CircleChatSettingAdapter.ItemViewDTO(context.getString(R.string.circle_chatroom_visite_person_nickname), "", 2)));
        itemModelList.add(new CircleListItemModel(10, isDisplay));
        itemModelList.add(new CircleListItemModel(8, null));
        itemModelList.add(new CircleListItemModel(9, context.getString(R.string.circle_chatroom_logout)));

        return itemModelList;
    }

    @Override
    public void onItemClick(int type, int itemViewTag, View itemView) {
        // The type 9 row deletes nothing itself. It opens a confirm dialog naming the friend, and
        // the activity's onConfirm then calls deleteContacts.
        switch (type) {
            case 7:
                checkoutItemViewClick(itemViewTag);
                break;
            case 9:
                mSettingView.showToast(mContext.getString(R.string.message_session_setting_delete_friend, mParams.nickname));
                break;
        }
    }

    /**
     * Tag 5 opens the account page, tag 1 the user's circles and tag 2 the notice page. Tag 2
     * casts mContext to Activity, so the last context given to getAdapter must be an Activity.
     */
    private void checkoutItemViewClick(int itemTag) {
        switch (itemTag) {
            case 5:
                AccountController.start(mContext, mParams.userId, mParams.nickname, mParams.source);

                break;
            case 1:
                CircleController.openMyCircleForUser(mContext, mParams.userId, mParams.nickname);
                break;
            case 2:
                CircleController.openUserNotice((Activity) mContext, mParams.userId, mParams.nickname,mParams.sessionId);
                break;
            case 4:
                clearSessionData();
                break;
        }
    }

    /**
     * The session is cleared first, then this screen finishes, then home opens.
     */
    private void clearSessionData() {
        DispatcherUtils.callImService("IMSessionsUseCase_clearSession_String", mParams.sessionId);
        mSettingView.finish();
        CommonRouter.openHome(mContext);
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
        // The push status is stored as 1 when the switch is on and 2 when it is off.
        DispatcherUtils.callImService("MyFriendDBSource_updatePushStatus_String_int", mParams.userId, isChecked ? 1 : 2);
    }

    /**
     * Parcelable bundle of the user id, nickname, source and session id, which the activity reads
     * from the intent extra "chat_params".
     */
    public static class Params extends CircleChatSettingController.BasePa implements Parcelable {
        private String userId;
        private String nickname;
        private String source;
        private String sessionId;

        /**
         * Private, so outside code builds instances through create.
         */
        private Params(String userId, String nickname, String source, String sessionId) {
            this.userId = userId;
            this.nickname = nickname;
            this.source = source;
            this.sessionId = sessionId;
        }

        public static Params create(String userId, String nickname, String source, String sessionId) {
            return new Params(userId, nickname, source, sessionId);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Fields are written in the order userId, nickname, source, sessionId. The Parcel
            // constructor reads them back in the same order, and changing one side alone would
            // swap values.
            dest.writeString(this.userId);
            dest.writeString(this.nickname);
            dest.writeString(this.source);
            dest.writeString(this.sessionId);
        }

        protected Params(Parcel in) {
            this.userId = in.readString();
            this.nickname = in.readString();
            this.source = in.readString();
            this.sessionId = in.readString();
        }

        /**
         * Android uses this creator to rebuild Params when the intent extra is read back from a
         * Parcel.
         */
        public static final Parcelable.Creator<Params> CREATOR = new Parcelable.Creator<Params>() {
            @Override
            public Params createFromParcel(Parcel source) {
                return new Params(source);
            }

            @Override
            public Params[] newArray(int size) {
                return new Params[size];
            }
        };
    }
}
