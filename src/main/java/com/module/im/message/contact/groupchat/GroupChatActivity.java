package com.module.im.message.contact.groupchat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alnedex.core.event.EventEye;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.module.base.application.BaseActivity;
import com.module.base.circle.util.CircleUtil;
import com.module.base.router.IMRouter;
import com.module.base.widget.GridImageView;
import com.module.base.widget.swipeback.SlidingLayout;
import com.module.im.R;
import com.module.im.message.contact.bean.Group;
import com.module.im.message.contact.data.local.MyGroupDBSource;
import com.module.im.message.contact.data.remote.MyGroupServerSource;
import com.module.im.message.im.util.IMUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The user's group chats: the stored groups first, then the server's; a tap opens the group chat,
 * a long press offers to leave the group.
 */
@Route(path = "/im/group_chat")
public class GroupChatActivity extends BaseActivity implements EventEye.IObserver {

    private GroupAdapter adapter;
    private View emptyView;

    public static void start(Context context) {
        Intent intent = new Intent(context, GroupChatActivity.class);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_group_chat);
        findViewById(R.id.search_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        emptyView = findViewById(R.id.group_chat_empty);
        RecyclerView list = findViewById(R.id.group_chat_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new GroupAdapter();
        list.setAdapter(adapter);
        EventEye.registerObserver("ACTION_GROUP_ADD_REMOVED", "GroupChatActivity", this);
        new SlidingLayout(this);
        loadGroups();
        // The server answer arrives through ACTION_GROUP_ADD_REMOVED.
        new MyGroupServerSource(this).fetchGroups(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventEye.unRegisterObserver("ACTION_GROUP_ADD_REMOVED", "GroupChatActivity", this);
    }

    @Override
    public void onUpdate(String action, EventEye.CustomObservable observable, Bundle bundle) {
        if ("ACTION_GROUP_ADD_REMOVED".equals(action)) {
            loadGroups();
        }
    }

    private void loadGroups() {
        new MyGroupDBSource(this).loadGroups(new OnDataLoadCallBack<ArrayList<Group>>() {
            @Override
            public void onSuccess(ArrayList<Group> groups) {
                if (isFinishing()) {
                    return;
                }
                showGroups(groups);
            }

            @Override
            public void onError(int code, JSONObject json, String msg) {
            }
        });
    }

    private void showGroups(List<Group> groups) {
        adapter.groups.clear();
        if (groups != null) {
            adapter.groups.addAll(groups);
            Collections.sort(adapter.groups);
        }
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(adapter.groups.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void leaveGroup(final Group group) {
        new MyGroupServerSource(this).deleteGroup(group.groupId, new OnDataLoadCallBack<Boolean>() {
            @Override
            public void onSuccess(Boolean deleted) {
                if (isFinishing()) {
                    return;
                }
                if (deleted) {
                    adapter.groups.remove(group);
                    showGroups(new ArrayList<>(adapter.groups));
                } else {
                    CircleUtil.showFailedToast(GroupChatActivity.this);
                }
            }

            @Override
            public void onError(int code, JSONObject json, String msg) {
                if (isFinishing()) {
                    return;
                }
                CircleUtil.showFailedToast(GroupChatActivity.this);
            }
        });
    }

    private class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.GroupHolder> {

        private final List<Group> groups = new ArrayList<>();

        class GroupHolder extends RecyclerView.ViewHolder {
            GridImageView avatar;
            TextView name;

            GroupHolder(View itemView) {
                super(itemView);
                avatar = itemView.findViewById(R.id.group_chat_avatar);
                name = itemView.findViewById(R.id.group_chat_name);
            }
        }

        @NonNull
        @Override
        public GroupHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new GroupHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.im_group_chat_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull GroupHolder holder, int position) {
            final Group group = groups.get(position);
            holder.name.setText(group.groupName);
            holder.avatar.setAvatarUrlList(group.iconList);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Source 3: leaving the group from its settings comes back to this list.
                    IMRouter.openGroupChatSession(GroupChatActivity.this, group.groupId, group.groupName,
                            group.iconList != null && !group.iconList.isEmpty() ? group.iconList.get(0) : null,
                            group.roleId, group.userCount, 3, true);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int[] location = new int[2];
                    v.getLocationOnScreen(location);
                    IMUtils.showDeleteMenuWithTitle(GroupChatActivity.this, v, location[0], location[1], new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            leaveGroup(group);
                        }
                    }, getString(R.string.message_delete_group));
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            return groups.size();
        }
    }
}
