/*
 * Shows a feedback conversation screen. On start and on each new intent it fetches the feedback
 * history from the data agent, stores it in historyList and renders it through ReplyAdapter, which
 * picks one of two row layouts for each entry. Sending cuts the typed text to MAXCONTENTLENGTH and
 * posts it. On a "200" reply it appends the message locally, plus one auto-reply entry the first
 * time a message is sent while the screen is active. A layout-change listener on the feedback view
 * scrolls to the newest entry when the layout shrinks by more than a third of the screen, and
 * touches outside a focused EditText hide the soft keyboard. The data callbacks, the adapter and
 * the send handler all share historyList, and each callback returns early once the activity is
 * finishing so it doesn't touch views of a closing screen.
 */
package com.module.news.setting;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Contacts;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.DatesUtils;
import com.alnedex.core.utils.NetworkUtil;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.core.utils.ToastUtils;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.CommonParams;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.network.IRequestCallback;
import com.alnedex.se.config.MustParam;
import com.module.base.application.BaseActivity;
import com.module.base.application.BaseMainApplication;
import com.module.base.application.PiAccountManager;
import com.module.base.common.RandomImage;
import com.module.base.models.UserFeedbackInterface;
import com.module.base.router.CommonRouter;
import com.module.base.setting.SoftKeyboardFixerForFullscreen;
import com.module.base.setting.model.FkHistoryBean;
import com.module.base.setting.ui.DialogFactory;
import com.module.base.user.model.User;
import com.module.base.widget.swipeback.SlidingLayout;
import com.module.news.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

@Route(path = "/news/user_feedback_new")
public class UserFeedbackNewActivity extends BaseActivity implements View.OnLayoutChangeListener {

    private TextView sendButton;
    private EditText contentEdit;
    private ListView listView;
    private SwipeRefreshLayout refreshLayout;
    private ReplyAdapter replyAdapter;
    private SlidingLayout slidingLayout;
    /**
     * Holds the activity itself, used by the adapter, toasts and the send handler wherever a
     * Context is needed.
     */
    private Context context;
    private SoftKeyboardFixerForFullscreen keyboardFixer;
    private ProgressBar progressBar;
    private final int typeAutoReply = 2, typeUser = 0, typeDev = 1;//反馈类型，2为APP自动回复，0为用户数据，1为开发人员回复
    /**
     * Read from the intent extra in loadHistory, overwritten on each new intent, and checked in
     * onDestroy to decide whether to open the home screen.
     */
    private boolean isPush;
    private boolean firstLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center_new_feedback);
        context = this;
        initViews();
        replyAdapter = new ReplyAdapter();
        listView.setAdapter(replyAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        // Must be assigned before onResume, which registers this activity as its layout-change
        // listener.
        feedbackView = findViewById(R.id.user_feedback);
        // record screen height
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        // calc soft keyboard threshold, if the layout shrinks by more than 1/3 screen, the soft keyboard appeared
        keyboardThreshold = screenHeight / 3;

        // Runs after initViews and the adapter are set up, because the request callback shows
        // progressBar and notifies replyAdapter.
        loadHistory(getIntent());

        // Paired with release() in onDestroy.
        keyboardFixer = SoftKeyboardFixerForFullscreen.create(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A new intent reloads the whole history and replaces isPush with the new intent's flag.
        loadHistory(intent);
        super.onNewIntent(intent);
    }

    /**
     * Shows the spinner, then requests the list. On success the fetched list replaces historyList
     * instead of merging with it, so entries appended locally since the last load are replaced by
     * what the response holds.
     */
    public void loadHistory(Intent intent) {
        isPush = intent.getBooleanExtra("isPush", false);

        progressBar.setVisibility(View.VISIBLE);
        XZDataAgent.loadFeedbackList(1, new IRequestCallback() {
            @Override
            public Object parseResponse(JSONObject jsonObject) {
                return jsonObject;
            }

            @Override
            public void onResult(Result result) {
                if (UserFeedbackNewActivity.this.isFinishing()) {
                    return;
                }
                JSONObject jsonObject;
                jsonObject = (JSONObject) result.getData();
                LogFactory.createLog("fk").i(jsonObject.toString());

                progressBar.setVisibility(View.GONE);
                String code;
                code = jsonObject.optString("code");
                // An empty code leaves the list untouched, and a non-"200" code likewise does
                // nothing further, though the spinner has already been hidden.
                if (StringUtils.isEmpty(code)) {
                    return;
                }
                if ("200".equals(code)) {
                    // The null checks here and in the adapter cover a null parse result.
                    historyList = FkHistoryBean.parseList(jsonObject.optJSONArray("data"));// 得到反馈历史
                    // Only the first entry gets highlight 1, which makes getView run
                    // linkPhoneNumber on it; every other entry is shown as plain text.
                    if (historyList != null && historyList.size() > 0) {
                        historyList.get(0).highlight = 1;
                    }
                    replyAdapter.notifyDataSetChanged();
                    LogFactory.createLog("xc").i("1  " + Thread.currentThread().getName());
                    // Jumps without animation to the last row only when there are at least two
                    // rows, e.g. 5 rows gives setSelection(4), while 0 or 1 rows leave the list
                    // where it is.
                    if (replyAdapter.getCount() - 1 > 0) {
                        listView.setSelection(replyAdapter.getCount() - 1);
                    }
                }
            }

            @Override
            public void onError(int errorCode, JSONObject jsonObject, String detail) {
                if (UserFeedbackNewActivity.this.isFinishing()) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onLayoutChange then reacts each time the feedback view is laid out with a new size.
        feedbackView.addOnLayoutChangeListener(this);
    }

    private View feedbackView;

    /**
     * Initialize the UI controls
     */
    private void initViews() {
        ImageView imageView = (ImageView) findViewById(R.id.title_left_btn);
        imageView.setImageResource(R.drawable.header_back_selector);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.pb);
        TextView titleBtn = (TextView) findViewById(R.id.title_tv);
        titleBtn.setText(getResources().getString(R.string.feedback));
        listView = (ListView) findViewById(R.id.fb_reply_list);
        sendButton = (TextView) findViewById(R.id.fb_send_btn);
        contentEdit = (EditText) findViewById(R.id.fb_send_content);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.fb_reply_refresh);
        // Pull-to-refresh is switched off, so the refresh and touch listeners below do no work
        // beyond logging.
        refreshLayout.setEnabled(false);
        sendButton.setOnClickListener(new View.OnClickListener() {//点击发送
            @Override
            public void onClick(View v) {
                // The untrimmed text is read here. The network check runs before the emptiness
                // check, so the timeout toast appears even for an empty field when offline.
                String content = contentEdit.getText().toString();
                if (!NetworkUtil.isNetworkAvailable(context)) {
                    ToastUtils.showLong(context, R.string.timeout);
                    return;
                }
                //判断输入框内的数据是否合法
                if (!TextUtils.isEmpty(content)) {
                    // Longer text is cut to its first 1000 characters, e.g. a 1500-character
                    // message is sent as characters 0 to 999.
                    if (content.length() > MAXCONTENTLENGTH)
                        content = content.substring(0, MAXCONTENTLENGTH);

                    //显示转圈
                    progressBar.setVisibility(View.VISIBLE);
                    // Kept in a final local so the callback appends exactly the text that was
                    // sent, possibly cut, since the field is cleared before the reply arrives.
                    final String message = content;
                    // The first argument is 1 only while the screen is active and no auto reply
                    // has been added yet, and 0 otherwise; the same condition decides below
                    // whether an auto-reply entry is appended.
                    XZDataAgent.sendUserFeedback(active && !autoReplySent ? 1 : 0, "", content, new IRequestCallback() {
                        @Override
                        public Object parseResponse(JSONObject jsonObject) {
                            return jsonObject;
                        }

                        @Override
                        public void onResult(final Result result) {
                            if (UserFeedbackNewActivity.this.isFinishing()) {
                                return;
                            }
                            JSONObject jsonObject;
                            jsonObject = (JSONObject) result.getData();
                            // 反馈结果为成功，更新数据，然后刷新数据
                            LogFactory.createLog("@@").i("postFeedBack 成功 服务器返回的数据" + jsonObject.toString());
                            String code = jsonObject.optString("code");
                            if ("200".equals(code)) {
                                FkHistoryBean newFkHistoryBean = new FkHistoryBean();

                                // Times are stored in seconds, the value getView later passes to
                                // DatesUtils as a string.
                                newFkHistoryBean.setSendTime(System.currentTimeMillis() / 1000);
                                newFkHistoryBean.setMessage(message);

                                // historyList can be null after a load whose parse gave nothing,
                                // so a fresh list is created before appending.
                                if (historyList == null) {
                                    historyList = new ArrayList<FkHistoryBean>();
                                }
                                historyList.add(newFkHistoryBean);

                                // autoReplySent is set before appending, so at most one auto-reply
                                // entry is added per activity instance; it carries the response's
                                // autoresp_msg and typeAutoReply, which the adapter maps to view
                                // type 0.
                                if (active && !autoReplySent) {
                                    autoReplySent = true;
                                    FkHistoryBean autoReplyBean = new FkHistoryBean();
                                    autoReplyBean.setMessage(jsonObject.optString("autoresp_msg"));
                                    autoReplyBean.setSendTime(System.currentTimeMillis() / 1000);
                                    autoReplyBean.setType(typeAutoReply);
                                    historyList.add(autoReplyBean);
                                }

                                replyAdapter.notifyDataSetChanged();
                                scrollToBottom();
                                progressBar.setVisibility(View.GONE);
                                LogFactory.createLog("xc").i("2  " + Thread.currentThread().getName());
                            } else {
                                // A non-"200" code goes through onError, so the user sees the same
                                // failure toast, the spinner is hidden and nothing is appended.
                                onError(-6, null, "ddd");
                            }
                        }

                        @Override
                        public void onError(int errorCode, JSONObject jsonObject, String detail) {
                            if (UserFeedbackNewActivity.this.isFinishing()) {
                                return;
                            }
                            LogFactory.createLog("@@").i("postFeedBack 失败 服务器返回的数据" + detail);
                            ToastUtils.showLong(context, R.string.fb_user_fk_fail);
                            progressBar.setVisibility(View.GONE);
                        }
                    });

                    // Cleared right after the request starts, whatever its outcome; the text
                    // watcher then disables the send button.
                    contentEdit.getEditableText().clear();
                }
            }
        });

        contentEdit.addTextChangedListener(new TextWatcher() {//输入框输入变化时候，控制发送按钮
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button is enabled only when the text has a non-whitespace character, e.g. "
                // " keeps it disabled.
                if (contentEdit.getText().toString().trim().length() > 0) {
                    sendButton.setEnabled(true);
                } else {
                    sendButton.setEnabled(false);
                }
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
            }
        });
        refreshLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                log.i("mSwipeRefreshLayout");
                // Returning false leaves the touch unconsumed, so the layout still handles it as
                // usual.
                return false;
            }
        });
        slidingLayout = new SlidingLayout(this);
    }

    /**
     * Looks only for the first run of 10 to 14 consecutive digits, e.g. "call 0123456789 or
     * 0987654321" links just the first number. The matched digits are stored as the view's tag so
     * the span's click handler can read them back from the clicked view.
     */
    private void linkPhoneNumber(String content, TextView textContent) {
        SpannableString ss;
        Pattern pattern = Pattern.compile("\\d{10,14}");// regex for phone number
        Matcher matcher = pattern.matcher(content);
        if (matcher.find()) {// phone number was found
            ss = new SpannableString(content);
            ss.setSpan(new WhatAppTextClick(this), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textContent.setText(ss);
            textContent.setMovementMethod(LinkMovementMethod.getInstance());
            textContent.setHighlightColor(Color.TRANSPARENT);
            // store recognized phone number to tag
            textContent.setTag(R.id.user_feedback_firsttip_tag, content.substring(matcher.start(), matcher.end()));
        } else {
            textContent.setText(content);
            return;
        }
    }

    /**
     * Click span over a detected number; it depends on the tag that linkPhoneNumber set on the
     * same TextView.
     */
    class WhatAppTextClick extends ClickableSpan {
        private Context context;

        public WhatAppTextClick(Context context) {
            this.context = context;
        }

        @Override
        public void onClick(final View view) {
            // 显示号码点击对话框
            DialogFactory.createUserFeedbackDialog(context, new UserFeedbackInterface() {
                @Override
                public void onFeedbackSubmit() {
                    // Failures to start the contacts screen are caught and printed, so they don't
                    // end the activity.
                    try {
                        // open the new contact screen
                        Intent intent = new Intent(Intent.ACTION_INSERT, Contacts.People.CONTENT_URI);
                        intent.putExtra(Contacts.Intents.Insert.PHONE, (String) view.getTag(R.id.user_feedback_firsttip_tag));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFeedbackDismiss() {
                    // 复制号码
                    ClipboardManager cb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    // Copies the tagged number with the clipboard's plain-text setter.
                    cb.setText((String) view.getTag(R.id.user_feedback_firsttip_tag));
                }

                @Override
                public void onFeedbackCancel() {
                }
            });
        }

        @Override
        public void updateDrawState(TextPaint ds) {// 重写父类点击样式
            super.updateDrawState(ds);
            ds.setColor(Color.BLUE);
            ds.setUnderlineText(true);// 设置下划线
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a screen opened from a push while the app is not in the foreground opens the home
        // screen when it is destroyed.
        if (!((BaseMainApplication) getApplication()).isForeground() && isPush) {//意思是如果推送过来时程序不在前台，此时应该跳转到主页面
            log.d("主页面未启动，跳转到主页面");
            CommonRouter.openHome(this);
        }
        keyboardFixer.release();
        // Clearing active removes this instance from the auto-reply condition used when sending.
        active = false;
    }

    class ReplyAdapter extends BaseAdapter {
        /**
         * Read once when the adapter is built, so a login or avatar change made while this screen
         * is open is not picked up by these rows.
         */
        private User currentUser = null;

        class ViewHolder {
            TextView timeText;
            TextView textContent;
            ProgressBar progressBar;
            ImageView portraitImage;
            ImageView failedIcon;
            TextView dateText;
        }

        public ReplyAdapter() {
            currentUser = PiAccountManager.getInstance(context.getApplicationContext(), UserFeedbackNewActivity.class.getName()).getUser();
        }

        @Override
        public int getCount() {
            return historyList == null ? 0 : historyList.size();
        }

        @Override
        public Object getItem(int position) {
            // With a null list it returns the Integer 0 rather than a bean.
            return historyList == null ? 0 : historyList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types whenever a list exists, even an empty one, matching the 0 or 1 that
            // getItemViewType returns.
            return historyList == null ? 1 : 2;
        }

        @Override
        public int getItemViewType(int position) {
            // The view type comes from the type set via setType(); items of type typeAutoReply get
            // the typeUser layout, every other type gets the developer layout. Returns stay within
            // 0..1 as required by getViewTypeCount().
            return historyList == null ? 1 : historyList.get(position).getType() == typeAutoReply ? typeUser : typeDev;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            View v = convertView;
            // Taken before inflating, since a recycled convertView passed in always comes from a
            // row of the same view type.
            int type = getItemViewType(position);
            FkHistoryBean bean = historyList.get(position);
            String content = bean.getMessage();
            // Avatars are set only when a row is first inflated. A recycled row keeps the avatar
            // it got then, which is the one any row of that type would get, since its inputs don't
            // depend on position.
            if (v == null) {
                holder = new ViewHolder();
                if (type == typeUser) {
                    v = LayoutInflater.from(context).inflate(R.layout.custom_fb_user_reply, null);
                    holder.portraitImage = (ImageView) v.findViewById(R.id.user_portrait);
                    holder.portraitImage.setImageResource(R.drawable.ic_launcher);
                } else {
                    v = LayoutInflater.from(context).inflate(R.layout.custom_fb_dev_reply, null);
                    holder.portraitImage = (ImageView) v.findViewById(R.id.user_portrait);
                    // A logged-in user without headPic keeps whatever image the layout defines for
                    // the portrait.
                    if (currentUser != null) {//如果是登录用户
                        if (!StringUtils.isEmpty(currentUser.headPic)) {//有登录头像
                            GlideImageLoader.getInstance().loadImage(context, holder.portraitImage, currentUser.headPic, -1, null);
                        }
                    } else {//未登录用户设置随机头像
                        String seed = CommonParams.getInstance().getAvatarSeed();
                        if (StringUtils.isEmpty(seed)) {
                            holder.portraitImage.setImageResource(R.drawable.user_center_head_default);
                        } else {//动态随机头像
                            // The seed's hashCode picks the image, so a given seed always yields
                            // the same avatar.
                            holder.portraitImage.setImageResource(RandomImage.avatarAt(seed != null ? seed.hashCode() : 0));
                        }
                    }
                }
                holder.timeText = (TextView) v.findViewById(R.id.time_fk);
                holder.textContent = (TextView) v.findViewById(R.id.fb_reply_content);
                holder.progressBar = (ProgressBar) v.findViewById(R.id.fb_reply_progressBar);
                holder.failedIcon = (ImageView) v.findViewById(R.id.fb_reply_state_failed);
                holder.dateText = (TextView) v.findViewById(R.id.fb_reply_date);
                v.setTag(holder);
            } else {
                // Both branches read the same holder that was stored with setTag at inflation.
                if (type == typeUser) {
                    holder = (ViewHolder) v.getTag();
                } else {
                    holder = (ViewHolder) v.getTag();
                }
            }
            // Only the bean flagged in loadHistory goes through phone-number linking.
            if (bean.highlight == 1) {//如果是首次显示，则把号码填入
                linkPhoneNumber(content, holder.textContent);
            } else {
                holder.textContent.setText(content);
            }
            // A layout without time_fk skips the time. Otherwise the stored seconds are turned
            // into a string and formatted for the app's current language.
            if (holder.timeText != null) {
                holder.timeText.setText(DatesUtils.getTimeSytle(context, MustParam.getInstance(context).getLan(), String.valueOf(historyList.get(position).getSendTime())));
            }
            return v;
        }

    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Bottom shrinking by more than keyboardThreshold is taken as the keyboard opening. For
        // example, a 1920 screen height gives a threshold of 640, so bottom moving from 1800 to
        // 1000 (800 less) scrolls to the end, while 1800 to 1500 does not. Zero bottoms, as on a
        // first layout, are ignored.
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyboardThreshold)) {
            scrollToBottom();
        } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyboardThreshold)) {
            int dis = bottom - oldBottom;
        }
    }

    private void scrollToBottom() {
        // Targets position getCount(), one past the last index, to reach the end of the list.
        listView.smoothScrollToPosition(listView.getAdapter().getCount());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On ACTION_DOWN the keyboard is hidden when the focused view is an EditText and the touch
        // falls outside it; the event is still dispatched normally afterwards, so the tapped view
        // also receives it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutsideEditText(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // 隐藏软键盘
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // Any other action goes to the window first and falls back to onTouchEvent only if the
        // window doesn't consume it.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Returns false when nothing or a non-EditText has focus, so the keyboard is then left alone.
     * The bounds are strict, so a touch exactly on an edge counts as outside; e.g. a 1080x120
     * field at left 0, top 1700 treats y 1750 as inside and y 1690 as outside.
     */
    public boolean isTouchOutsideEditText(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Cap applied by the send handler before posting.
     */
    private static final int MAXCONTENTLENGTH = 1000;

    // these two variables use for soft keyboard appears control.
    private int screenHeight = 0, keyboardThreshold = 0;

    /**
     * Starts empty, may be replaced by the parsed list (or null) in loadHistory, and is appended
     * to by the send handler; the adapter reads it directly, so each change is followed by
     * notifyDataSetChanged.
     */
    private ArrayList<FkHistoryBean> historyList = new ArrayList<FkHistoryBean>();
    // time and boolean variable to control the auto reply note.
    private boolean active = true, autoReplySent = false;
}
