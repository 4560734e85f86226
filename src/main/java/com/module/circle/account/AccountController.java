package com.module.circle.account;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.module.base.account.AccountInfo;
import com.module.base.application.BaseActivity;
import com.module.base.circle.model.CirPostListModel;
import com.module.base.circle.model.CirPostModel;
import com.module.base.circle.util.CircleUtil;
import com.module.base.router.AccountRouter;
import com.module.base.router.CircleRouter;
import com.module.base.user.model.Account;
import com.module.base.widget.swipeback.SlidingLayout;
import com.module.circle.R;
import com.module.circle.account.mapper.AccountMapper;
import com.module.circle.repository.AccountDataRepository;
import com.module.circle.widget.CircleNavigationBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The circle user page ("/circle/account"): the user's avatar, name, post and fan counts, and the
 * user's posts ten at a time. Opened with the user_id, user_name and user_icon extras.
 */
@Route(path = "/circle/account")
public class AccountController extends BaseActivity implements View.OnClickListener {

    private final AccountDataRepository repository = new AccountDataRepository();
    private final AccountMapper mapper = new AccountMapper();
    private final List<CirPostModel> posts = new ArrayList<>();
    private String userId;
    private ImageView avatarView;
    private TextView nameView;
    private TextView postCountView;
    private TextView fansCountView;
    private PostAdapter adapter;
    private boolean loading;
    private boolean hasMore = true;
    private SlidingLayout slidingLayout;

    /**
     * Opens the user page of userId; name and icon are shown until the server's profile arrives.
     */
    public static void start(Context context, String userId, String userName, String userIcon) {
        AccountRouter.navigateToAccount(context, userId, userName, userIcon);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_account_activity);
        userId = getIntent().getStringExtra("user_id");
        if (TextUtils.isEmpty(userId)) {
            finish();
            return;
        }
        CircleNavigationBar navigationBar = findViewById(R.id.circle_navigation_bar);
        navigationBar.setLeftOnClickListener(this);
        avatarView = findViewById(R.id.account_avatar);
        nameView = findViewById(R.id.account_name);
        postCountView = findViewById(R.id.account_post_count);
        fansCountView = findViewById(R.id.account_fans_count);
        RecyclerView recyclerView = findViewById(R.id.account_posts);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PostAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                if (!view.canScrollVertically(1)) {
                    loadPosts(true);
                }
            }
        });

        String userName = getIntent().getStringExtra("user_name");
        String userIcon = getIntent().getStringExtra("user_icon");
        nameView.setText(userName == null ? "" : userName);
        CircleUtil.loadImage(this, avatarView, userIcon);

        loadProfile();
        loadPosts(false);
        slidingLayout = new SlidingLayout(this);
    }

    private void loadProfile() {
        repository.fetchAccount(userId, new OnDataLoadCallBack<Account>() {
            @Override
            public void onSuccess(Account account) {
                if (isFinishing() || account == null) {
                    return;
                }
                AccountInfo info = mapper.toAccountInfo(account);
                if (!TextUtils.isEmpty(info.userName)) {
                    nameView.setText(info.userName);
                }
                if (!TextUtils.isEmpty(info.avatarUrl)) {
                    CircleUtil.loadImage(AccountController.this, avatarView, info.avatarUrl);
                }
                postCountView.setText(getString(R.string.circle_post_number, account.postCount));
                fansCountView.setText(getString(R.string.circle_person_number, account.fansCount));
            }

            @Override
            public void onError(int httpStatus, JSONObject jsonObject, String errorMessage) {
            }
        });
    }

    /**
     * The first page comes from fetchPosts, the next ones from fetchMorePosts, which
     * continues after the last post shown.
     */
    private void loadPosts(final boolean more) {
        if (loading || (more && !hasMore)) {
            return;
        }
        loading = true;
        OnDataLoadCallBack<CirPostListModel> callback = new OnDataLoadCallBack<CirPostListModel>() {
            @Override
            public void onSuccess(CirPostListModel list) {
                loading = false;
                if (isFinishing()) {
                    return;
                }
                List<CirPostModel> page = list == null ? null : list.getData();
                if (!more) {
                    posts.clear();
                }
                hasMore = page != null && !page.isEmpty();
                if (page != null) {
                    posts.addAll(page);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int httpStatus, JSONObject jsonObject, String errorMessage) {
                loading = false;
            }
        };
        if (more) {
            repository.fetchMorePosts(userId, callback);
        } else {
            repository.fetchPosts(userId, callback);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.navigation_left_item_iv) {
            finish();
        }
    }

    private class PostAdapter extends RecyclerView.Adapter<PostHolder> {

        @NonNull
        @Override
        public PostHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PostHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.circle_account_post_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull PostHolder holder, int position) {
            final CirPostModel post = posts.get(position);
            holder.textView.setText(post.getText());
            holder.timeView.setText(CircleUtil.formatTimeSeconds(AccountController.this, post.getPostTime()));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CircleRouter.openPostDetails(AccountController.this, post.getCircleId(), post.getPostId());
                }
            });
        }

        @Override
        public int getItemCount() {
            return posts.size();
        }
    }

    private static class PostHolder extends RecyclerView.ViewHolder {
        final TextView textView;
        final TextView timeView;

        PostHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.account_post_text);
            timeView = itemView.findViewById(R.id.account_post_time);
        }
    }
}
