/*
 * Shows the user's message center: a pager with a single page holding a pull-to-refresh list of
 * comment, circle and post messages, loaded from CommentMessageManager on each pull-down. Tapping
 * an item sends it to a handler by item type. Circle and post items open router screens. Comment
 * items slide a CommentInteractionFragment into an overlay container and mark the message read.
 * That overlay is closed by the back key, by a new intent, or by the fragment calling
 * onReplyPageColosed, which pops the back stack and re-enables swipe-back.
 */
package com.module.news.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.event.NotificationMgr;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.model.entity.news.BaseObj;
import com.module.arouter.ServiceDispatcher;
import com.module.base.application.BaseActivity;
import com.module.base.application.BaseMainApplication;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.circle.util.CircleUtil;
import com.module.base.controller.MessageController;
import com.module.base.message2.CommentMessageAdapter;
import com.module.base.message2.CommentMessageManager;
import com.module.base.message2.db.IAsyncCallback;
import com.module.base.message2.model.BaseMessageObj;
import com.module.base.message2.model.CommentLikeMessage;
import com.module.base.message2.model.CommentMessage;
import com.module.base.message2.model.CommentReplyMessage;
import com.module.base.models.IReplyClose;
import com.module.base.models.NewsDetailComment;
import com.module.base.push.gcm.MessageHelper;
import com.module.base.push.gcm.model.PushCircle;
import com.module.base.push.gcm.model.PushPost;
import com.module.base.router.CircleRouter;
import com.module.base.router.CommonRouter;
import com.module.base.setting.adapter.MessageAdapter;
import com.module.base.user.biz.adapter.UserCenterBaseAdapter;
import com.module.base.user.biz.model.UserBizBase;
import com.module.base.widget.listview.IListView;
import com.module.base.widget.listview.IPullCallBacks;
import com.module.base.widget.swipeback.SlidingLayout;
import com.module.news.R;
import com.module.news.comment.CommentInteractionFragment;
import com.module.news.detail.fragment.ReplyFragment;
import com.module.news.push.PushNewsDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

@Route(path = "/news/user_message")
public class UserMessageActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        IReplyClose {

    /**
     * Bundle key under which openCommentFrament passes the NewsDetailComment to the interaction
     * fragment.
     */
    public static final String EXTRA_COMMENT_ID = "news_comment"; //评论参数 NewsDetailComment
    private ImageButton title_left_btn;
    private TextView title_tv;

    private FrameLayout commentInteractionContainer;
    private View comment_listView_parent;
    private IListView commentListView = null;

    private CommentMessageAdapter commentMessageAdapter;
    /**
     * Final and only ever cleared and refilled, so the same list object stays bound to
     * commentMessageAdapter for the activity's life.
     */
    private final List<BaseObj> commentMessageList = new ArrayList<>();
    /**
     * Set when an unread comment message is opened, so closing the reply page knows the list needs
     * a redraw to show the new read state.
     */
    private boolean commentMessageChanged;
    private int notificationPageNum = 1;

    private CommentInteractionFragment mCommentInteractionFragment;

    private ArrayList<UserBizBase> newsInfoList = null;
    private UserCenterBaseAdapter baseAdapter = null;

    private ViewPager viewPager;
    private int selectedIndex = 0;

    private SlidingLayout slidingLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center_message);


        Intent extras = getIntent();
        // Runs on every creation, not only push launches; any message_type other than
        // comment_reply, including a missing one, is reported as a like open.
        reportCommentPushOpened(extras.getStringExtra("message_type"),
                extras.getStringExtra("comment_id"));

        initView();
        initData();
    }

    private void initView() {
        title_tv = (TextView) findViewById(R.id.title_tv);

        title_tv.setText(R.string.app_message_center);

        title_left_btn = (ImageButton) findViewById(R.id.title_left_btn);
        title_left_btn.setImageResource(R.drawable.header_back_selector);
        if (title_left_btn != null) {
            title_left_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        viewPager = (ViewPager) findViewById(R.id.viewpager);

        // Inflated with no parent because the view is handed to the pager adapter as a page rather
        // than attached to the layout here.
        comment_listView_parent = LayoutInflater.from(UserMessageActivity.this).inflate(R.layout.news_comment_listview_parent, null);

        commentListView = (IListView) comment_listView_parent.findViewById(R.id.comment_listView);
        commentListView.sendMessage(2, 4001, R.string.user_message_empty_text);

        commentInteractionContainer = (FrameLayout) findViewById(R.id.com_interaction_container);

        // Kept so the comment overlay can switch swipe-back off while it is open and on again when
        // it closes.
        slidingLayout = new SlidingLayout(this);

    }

    private void initData() {

        String[] textArr = {getResources().getString(R.string.myself_comments)};
        View[] viewArr = {comment_listView_parent};
        // One title and one view, so the pager has exactly one page: the comment list.
        MessageAdapter pagerAdapter = new MessageAdapter(textArr, viewArr);
        viewPager.setAdapter(pagerAdapter);

        //清理过期推送新闻
        PushNewsDao pushNewsDao = new PushNewsDao(this);
        pushNewsDao.clearExpired();

        commentMessageAdapter = new CommentMessageAdapter(this);
        commentMessageAdapter.setCommentMessages(commentMessageList);
        commentListView.setAdapter(commentMessageAdapter);
        commentListView.setOnItemClickListener(this);
        // Pull-down reloads from storage; pull-up does nothing, as the list is not paged.
        commentListView.setPullCallBackListener(new IPullCallBacks.IPullCallBackListener() {
            @Override
            public void onPullDown() {
                onMessageListChanged();
                // Called right after the asynchronous load is started, so the loading indicator
                // stops before the results arrive.
                commentListView.stopPullLoading(1, null);
            }

            @Override
            public void onPullUp() {

            }
        });
        // Starting a pull-down on launch triggers onPullDown, which performs the first load.
        commentListView.startPullDownLoading();
    }


    private void onMessageListChanged() {
        CommentMessageManager.loadAllMessages(getApplicationContext(), new IAsyncCallback<BaseMessageObj>() {
            @Override
            public void onResult(ArrayList<BaseMessageObj> messages) {
                // An empty result leaves the previous entries on screen rather than clearing them.
                // A non-empty result replaces the whole list, sorted by the messages' natural
                // order.
                if (messages.size() > 0) {
                    commentMessageList.clear();
                    Collections.sort(messages);
                    commentMessageList.addAll(messages);
                    commentMessageAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            final int position, long id) {
        if (parent == commentListView) {
            if (commentMessageList.size() == 0) {
                return;
            }
            // Item positions include list headers. For example, with one header, a tap at position
            // 1 maps to message index 0.
            int index = position - commentListView.getHeaderViewsCount();
            if (index < 0 || index >= commentMessageList.size()) {
                return;
            }
            BaseObj base = commentMessageList.get(index);
            int itemType = base.item_type;
            // 203 is a circle push, 201 a comment message and 205 a circle post push; any other
            // type is ignored.
            if (itemType == 203) {
                handleCircleMessageItemClick((PushCircle) base);
            } else if (itemType == 201) {
                handleCommentMessageItemClick((CommentMessage) base);
            } else if (itemType == 205) {
                handleCirPostMessageItemClick((PushPost) base);
            }
        }
    }

    /**
     * 处理圈子推送消息点击
     */
    private void handleCircleMessageItemClick(PushCircle message) {
        if (message == null) {
            return;
        }
        // Code 505 opens the circle's settings page; every other code opens the circle details.
        if (message.cCode == 505) {
            CirCircleModel myCircle = CircleUtil.getCachedCircle(message.circleId);
            if (myCircle == null) {
                // On a cache miss the circle is fetched through the dispatcher. Fetch errors are
                // dropped without feedback.
                ServiceDispatcher.dispatch("/circle/XZCircleDataAgent", "getCircleById", message.circleId,
                        new OnDataLoadCallBack<CirCircleModel>() {
                            @Override
                            public void onError(int errorCode, JSONObject response, String errorMsg) {
                            }

                            @Override
                            public void onSuccess(CirCircleModel result) {
                                // The callback may arrive after the user has left, so the settings
                                // screen opens only while the activity is still alive.
                                if (result != null && !isFinishing()) {
                                    // The fetched circle is stored in the cache so later taps take
                                    // the cached branch.
                                    CircleUtil.refreshCircle(result);
                                    CircleRouter.openCircleSetting(UserMessageActivity.this, result);
                                }
                            }
                        }
                );
            } else {
                CircleRouter.openCircleSetting(this, myCircle);
            }

        } else {
            CircleRouter.openCircleDetails(this, message.circleId);
        }
    }

    /**
     * 处理圈子帖子推送消息点击
     */
    private void handleCirPostMessageItemClick(PushPost message) {
        if (message == null) {
            return;
        }

        CircleRouter.openPostDetails(this, null, message.postId);

    }

    /**
     * 打开评论消息
     */
    private void handleCommentMessageItemClick(CommentMessage message) {
        if (message == null) {
            return;
        }

        // Checked before markRead below, so the flag reflects whether this tap changed the read
        // state.
        if (!message.isRead()) {
            commentMessageChanged = true;
        }

        if (message instanceof CommentLikeMessage) {
            // A like on a top-level comment opens that comment directly. A like on a reply opens
            // the parent thread instead: a comment carrying the parent's id with the liked reply's
            // text.
            if (TextUtils.isEmpty(message.getNewsComment().parentCommentId)) {
                openCommentFrament(message.getNewsComment());
            } else {
                NewsDetailComment news = new NewsDetailComment();
                news.commId = message.getNewsComment().parentCommentId;
                news.commContent = message.getNewsComment().commContent;
                openCommentFrament(news);
            }
        } else {
            openCommentFrament(message.getNewsComment());
        }

        message.markRead();
        // Reply and like messages are marked read in storage once opened; they stay in the list.
        if (message instanceof CommentReplyMessage) {
            // Reply messages are marked read by the child comment's id, while like messages below
            // use the top-level commId.
            CommentMessageManager.markCommentReplyRead(this, message.getNewsComment().childComment.commId);
            AnalysisProxy.onEvent(this, "message_comment_reply_click", message.getNewsComment().commId);
        } else {
            if (message instanceof CommentLikeMessage) {
                CommentLikeMessage temp = (CommentLikeMessage) message;
                CommentMessageManager.markLikeRead(this, message.getNewsComment().commId);
                AnalysisProxy.onEvent(this, "message_comment_like_click", message.getNewsComment().commId);
            }
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new launch resets the screen: any open comment overlay is closed, the event is
        // reported, the list is reloaded, and the pager returns to its only page.
        if (mCommentInteractionFragment != null && mCommentInteractionFragment.isVisible()) {
            mCommentInteractionFragment.closePage();
        }
        reportCommentPushOpened(intent.getStringExtra("message_type"),
                intent.getStringExtra("comment_id"));

        onMessageListChanged();
        selectedIndex = 0;
        viewPager.setCurrentItem(selectedIndex, true);
    }

    private void reportCommentPushOpened(String messageType, String commentId) {
        if ("comment_reply".equals(messageType)) {
            AnalysisProxy.onEvent(this, "push_open_reply", commentId);
        } else {
            AnalysisProxy.onEvent(this, "push_open_like", commentId);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to the foreground clears the unread-message state held by MessageHelper.
        MessageHelper.clearUnreadMessages(getApplicationContext());
    }

    private void showListFooterAllLoadDelayed(final IListView listView) {
        // Handler.postDelayed takes milliseconds, so the footer text is posted about 6 ms later on
        // the creating thread's looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.sendMessage(3, 3001, BaseMainApplication.getInstance().getString(R.string.xlistview_footer_hint_all_no_click));
            }
        }, 6);
    }

    private void setListPullUpEnable(IListView listView, boolean enable) {
        // Both manual and automatic pull-up are switched together so the list cannot start loading
        // more by either route.
        listView.setPullUpEnabled(enable);

        listView.setAutoPullUpEnabled(enable);
    }

    @Override
    protected void onDestroy() {

        // Only launches tagged with path pathFromUF clear the stored update message and broadcast
        // NEW_MESSAGE_CLEAR when the screen closes.
        if (getIntent().hasExtra("path") && "pathFromUF".equals(getIntent().getStringExtra("path"))) {
            MessageController.clearUpdateMessage(getApplicationContext());

            NotificationMgr.notify("NEW_MESSAGE_CLEAR", null);
        }

        super.onDestroy();
        // If the app is not in the foreground when this screen closes, the home screen is opened.
        if (!(((BaseMainApplication) getApplication()).isForeground())) {
            log.d("主页面未启动，跳转到主页面");
            CommonRouter.openHome(this);
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here. It closes the comment overlay when one is visible and
        // otherwise finishes the activity, so it never falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (mCommentInteractionFragment != null && mCommentInteractionFragment.isVisible()) {
                mCommentInteractionFragment.closePage();
                return true;
            }

            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    private void openCommentFrament(NewsDetailComment newsDetailComment) {
        commentInteractionContainer.setVisibility(View.VISIBLE);
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        // The back-stack entry is what hideReplyPage's popBackStack later removes.
        transaction.addToBackStack(null);//加入回退栈，按后退键可以返回此fragment
        // 设置动画
        int enter = R.anim.activity_bottom_up;
        int exit = R.anim.activity_bottom_down;
        // The four-argument form also applies the slide animations when the transaction is popped.
        transaction.setCustomAnimations(enter, exit, enter, exit);

        mCommentInteractionFragment = (CommentInteractionFragment) supportFragmentManager.findFragmentByTag(CommentInteractionFragment.class.getName());

        if (mCommentInteractionFragment == null) {

            // 将评论参数传递给回帖fragment
            Bundle arg = new Bundle();

            arg.putParcelable(EXTRA_COMMENT_ID, newsDetailComment);
            mCommentInteractionFragment = CommentInteractionFragment.newInstance(arg);

            transaction.add(R.id.com_interaction_container, mCommentInteractionFragment, ReplyFragment.class.getName());
        } else {
            transaction.show(mCommentInteractionFragment);
        }

        // Allowing state loss lets the overlay open even after the activity state has been saved.
        // executePendingTransactions then runs the transaction at once, so the fragment is
        // attached before the method returns.
        transaction.commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();

        // 评论页打开时禁用滑动返回
        if (slidingLayout != null) {
            slidingLayout.getSlidingView().setEnable(false);
        }
    }

    private void hideReplyPage() {
        FragmentManager supportFragmentManager = getSupportFragmentManager();

        // Pops the transaction added in openCommentFrament, which removes the interaction fragment
        // with its exit animation.
        supportFragmentManager.popBackStack();
        // 评论页关闭后恢复滑动返回
        if (slidingLayout != null) {
            slidingLayout.getSlidingView().setEnable(true);
        }
    }

    @Override
    public void onReplyPageColosed(NewsDetailComment comment) {
        hideReplyPage();
        // Only redraws when a previously unread message was opened, so its new read state shows in
        // the list.
        if (commentMessageChanged) {
            commentMessageAdapter.notifyDataSetChanged();
        }
    }

}
