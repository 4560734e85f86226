package com.module.im.message.contact.groupchat;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alnedex.core.event.EventEye;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.module.base.application.BaseActivity;
import com.module.base.circle.chat.data.CircleChatMembersCache;
import com.module.base.circle.model.CircleMemberModel;
import com.module.base.circle.util.CircleUtil;
import com.module.base.router.IMRouter;
import com.module.base.widget.swipeback.SlidingLayout;
import com.module.im.R;
import com.module.im.message.contact.bean.Friend;
import com.module.im.message.contact.data.local.MyFriendDBSource;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Picks friends to add to a chat: to the circle (type 1) or group (type 2) given by groupId, or to
 * a new group when there is no groupId. Friends who are already members are not offered.
 */
@Route(path = "/im/group_create")
public class GroupCreateActivity extends BaseActivity {

    private String groupId;
    private String groupName;
    private int type;

    private FriendPickAdapter adapter;
    private View confirmView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_group_create);
        groupId = getIntent().getStringExtra("groupId");
        groupName = getIntent().getStringExtra("groupName");
        type = getIntent().getIntExtra("type", 2);

        findViewById(R.id.search_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        confirmView = findViewById(R.id.top_confirm);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        RecyclerView list = findViewById(R.id.group_create_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FriendPickAdapter();
        list.setAdapter(adapter);
        new SlidingLayout(this);
        loadFriends();
    }

    private void loadFriends() {
        final Set<String> memberIds = new HashSet<>();
        List<CircleMemberModel> members = TextUtils.isEmpty(groupId) ? null : CircleChatMembersCache.getInstance().getMembers(groupId);
        if (members != null) {
            for (CircleMemberModel member : members) {
                memberIds.add(String.valueOf(member.getUserId()));
            }
        }
        new MyFriendDBSource(this).loadFriends(new OnDataLoadCallBack<ArrayList<Friend>>() {
            @Override
            public void onSuccess(ArrayList<Friend> friends) {
                if (isFinishing() || friends == null) {
                    return;
                }
                for (Friend friend : friends) {
                    if (!memberIds.contains(friend.userId)) {
                        adapter.friends.add(friend);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int code, JSONObject json, String msg) {
            }
        });
    }

    private void submit() {
        final ArrayList<String> userIds = new ArrayList<>(adapter.selected);
        if (userIds.isEmpty()) {
            return;
        }
        confirmView.setEnabled(false);
        if (type == 1) {
            XZDataAgent.addCircleMembers(groupId, userIds, new OnDataLoadCallBack<Boolean>() {
                @Override
                public void onSuccess(Boolean added) {
                    onMembersAdded(Boolean.TRUE.equals(added) ? groupId : null, userIds.size());
                }

                @Override
                public void onError(int code, JSONObject json, String msg) {
                    onMembersAdded(null, 0);
                }
            });
        } else {
            XZDataAgent.createGroup(groupId, userIds, groupName, new OnDataLoadCallBack<String>() {
                @Override
                public void onSuccess(String newGroupId) {
                    onMembersAdded(newGroupId, userIds.size());
                }

                @Override
                public void onError(int code, JSONObject json, String msg) {
                    onMembersAdded(null, 0);
                }
            });
        }
    }

    /**
     * A new group is opened at once; for an existing chat the members count goes to its screens.
     */
    private void onMembersAdded(String resultId, int addedCount) {
        if (isFinishing()) {
            return;
        }
        confirmView.setEnabled(true);
        if (TextUtils.isEmpty(resultId)) {
            CircleUtil.showFailedToast(this);
            return;
        }
        CircleUtil.showSuccessToast(this);
        if (TextUtils.isEmpty(groupId)) {
            EventEye.notifyObservers("ACTION_GROUP_CREATE", null, null);
            IMRouter.openGroupChatSession(this, resultId, groupName, null, 0, addedCount + 1, 3, true);
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("KEY_REQ_MEMBERS_NUM", getIntent().getIntExtra("personNum", 0) + addedCount);
            EventEye.notifyObservers("ACTION_UPDATE_CHAT_MEMBERS_NUM", null, bundle);
        }
        finish();
    }

    private class FriendPickAdapter extends RecyclerView.Adapter<FriendPickAdapter.FriendHolder> {

        private final List<Friend> friends = new ArrayList<>();
        private final Set<String> selected = new HashSet<>();

        class FriendHolder extends RecyclerView.ViewHolder {
            ImageView avatar;
            TextView name;
            CheckBox check;

            FriendHolder(View itemView) {
                super(itemView);
                avatar = itemView.findViewById(R.id.friend_avatar);
                name = itemView.findViewById(R.id.friend_name);
                check = itemView.findViewById(R.id.friend_check);
            }
        }

        @NonNull
        @Override
        public FriendHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new FriendHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.im_group_create_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull final FriendHolder holder, int position) {
            final Friend friend = friends.get(position);
            holder.name.setText(friend.userName);
            CircleUtil.loadImage(GroupCreateActivity.this, holder.avatar, friend.icon);
            holder.check.setChecked(selected.contains(friend.userId));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!selected.remove(friend.userId)) {
                        selected.add(friend.userId);
                    }
                    holder.check.setChecked(selected.contains(friend.userId));
                }
            });
        }

        @Override
        public int getItemCount() {
            return friends.size();
        }
    }
}
