/*
 * Shows two tabs in a ViewPager: browsing history and pushed-notification history. Each tab's
 * records load asynchronously from HistoryNewsSource and are grouped by age, with a HistoryTime
 * header before each group, in a UserHistoryListAdapter. The right header button toggles
 * itemEditing and calls NotificationHelper.notifyHistoryEditState. editeObserver applies the edit
 * state it receives: it sets select mode on the adapter, slides the bottom toolbar and locks
 * paging. Selection changes arrive through selectHistoryNewsObserver into selectHistoryNews, which
 * the delete and clear actions use against the tab given by selectedIndex. All three observers are
 * registered in initData and removed in onDestroy.
 */
package com.module.news.history;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alnedex.core.event.NotificationMgr;
import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.DensityUtils;
import com.module.base.application.BaseActivity;
import com.module.base.application.BaseMainApplication;
import com.module.base.common.NotificationHelper;
import com.module.base.main.ui.OriginPagerSlidingTabStrip;
import com.module.base.router.CommonRouter;
import com.module.base.setting.adapter.MessageAdapter;
import com.module.base.setting.ui.DialogFactory;
import com.module.base.skin.SkinHelper;
import com.module.base.user.biz.model.HistoryNews;
import com.module.base.user.biz.model.HistoryTime;
import com.module.base.widget.HistoryViewPager;
import com.module.base.widget.LoadingAnimationView;
import com.module.base.widget.swipeback.SlidingLayout;
import com.module.news.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

/**
 * 浏览历史记录
 */
@SuppressLint({"HandlerLeak"})
public class UserHistoryActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, SlidingLayout.OnFinishListener {
    // Used in onDestroy to log the jump to the home screen.
    protected CommonLog log = LogFactory.createLog();

    // 右侧按钮
    protected TextView rightBtn = null;
    // 标题
    protected TextView titleTxt = null;


    // 删除按钮
    protected TextView deleteNumTxt = null;
    // 删除的内容id
    protected ArrayList<Long> deleteItems = null;

    // Back arrow in the header; it routes through onFinish, so while editing it leaves edit mode
    // instead of closing the screen.
    private ImageButton leftBtn = null;

    // Bottom delete toolbar. Its current visibility, not itemEditing, decides whether
    // setBottomVisibleAinimation shows or hides it.
    private RelativeLayout bottonMenuLin = null;

    // Both lists are inflated from the same layout, so they share a view id but live in separate
    // view trees.
    private RecyclerView historyListView = null;

    private RecyclerView notificationListView = null;

    private OriginPagerSlidingTabStrip msgTab;

    private HistoryViewPager viewPager;

    private LinearLayoutManager mLayoutManager;

    // These two parent views become ViewPager pages 0 and 1, in that order, which is why
    // selectedIndex 0 means history and 1 means notifications everywhere below.
    private View history_listView_parent;
    private View notification_listView_parent;

    //展示浏览历史的适配器
    private UserHistoryListAdapter historyAdapter;
    // Built with the flag true, matching queryHistory(true) and removeNews/clearHistory(true),
    // which all address the pushed-notification records.
    private UserHistoryListAdapter noticationAdapter;

    // Created in initView. Its sliding view is enabled only on tab 0 and only outside edit mode
    // (see setPageEnable and setBottomVisibleAinimation).
    private SlidingLayout slidingLayout;

    //第一次加载数据
    private boolean firstLoad = true;
    // Index of the visible tab: 0 is history, 1 is notifications. Every edit, delete, clear and
    // collect action picks its list, adapter and store flag from it.
    private int selectedIndex = 0;

    // Raw lists because, after manageListData, they hold a mix of HistoryTime headers and
    // HistoryNews items. Both are replaced wholesale when the queries return.
    private ArrayList historyNewsList = new ArrayList();
    private ArrayList pushNewsList = new ArrayList();
    private LoadingAnimationView historyLoadingView;
    private LoadingAnimationView notificationLoadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_activity_user_center_history);
        mLayoutManager = new LinearLayoutManager(this);
        // initView must run first: initData uses viewPager, msgTab, slidingLayout and the inflated
        // page views that initView creates.
        initView();
        initData();
    }

    private void initView() {
        // Must come before the lines below, because it looks up titleTxt and rightBtn.
        initViewAddListen();
        titleTxt.setText(R.string.user_center_historietas);
        // initViewAddListen sets rightBtn to GONE; this call shows it again, so the two calls must
        // stay in this order.
        rightBtn.setVisibility(View.VISIBLE);
        viewPager = (HistoryViewPager) findViewById(R.id.viewpager);
        msgTab = (OriginPagerSlidingTabStrip) findViewById(R.id.pager_tab_strip);
        // Inflated without a parent because MessageAdapter, not this layout, places the view as a
        // page.
        history_listView_parent = LayoutInflater.from(this).inflate(R.layout.history_listview_parent, null);
        historyListView = (RecyclerView)history_listView_parent.findViewById(R.id.history_listView);
        historyLoadingView = (LoadingAnimationView)history_listView_parent.findViewById(R.id.user_center_history_loading_view);
        // The loading animation stays until the query callback either hides it or replaces it with
        // the empty-list message.
        historyLoadingView.showAnimation(0);
        historyLoadingView.setClickable(false);
        notification_listView_parent = LayoutInflater.from(this).inflate(R.layout.history_listview_parent, null);
        notificationListView = (RecyclerView) notification_listView_parent.findViewById(R.id.history_listView);
        notificationLoadingView = (LoadingAnimationView)notification_listView_parent.findViewById(R.id.user_center_history_loading_view);
        notificationLoadingView.showAnimation(0);
        notificationLoadingView.setClickable(false);
        // Must exist before initData, because setPageEnable reaches
        // slidingLayout.getSlidingView().
        slidingLayout = new SlidingLayout(this);
    }

    private void initData() {
        // titles and views are parallel arrays; the tab strip shows titles[i] over views[i].
        String[] titles = {getResources().getString(R.string.user_center_historietas),
                getResources().getString(R.string.user_history_notification)};
        View[] views = {history_listView_parent, notification_listView_parent};

        MessageAdapter adapter = new MessageAdapter(titles, views);
        viewPager.setAdapter(adapter);
        msgTab.setViewPager(viewPager);

        // Installs the page-change listener and enables paging and swiping. It relies on
        // selectHistoryNews already being initialised by its field initializer.
        setPageEnable(true);

        // The adapters start on the empty field lists; loadingListDataFromDB later hands them the
        // grouped lists through setList.
        historyAdapter = new UserHistoryListAdapter(this, historyNewsList,false);
        historyListView.setLayoutManager(new LinearLayoutManager(this));
        historyListView.setAdapter(historyAdapter);
        historyLoadingView.showAnimation(0);

        noticationAdapter = new UserHistoryListAdapter(this, pushNewsList,true);
        notificationListView.setLayoutManager(new LinearLayoutManager(this));
        notificationListView.setAdapter(noticationAdapter);
        notificationLoadingView.showAnimation(0);

        // The action names must match those used in onDestroy, or the observers outlive the
        // activity.
        NotificationMgr.addObserver("ACTION_ON_HISTORY_ITEM_EDIT_STATE", editeObserver);
        NotificationMgr.addObserver("ACTION_ON_HISTORY_ITEM_SELECT", selectHistoryNewsObserver);
        NotificationMgr.addObserver("ACTION_COLLECT", collectObserver);

    }

    //按天分组，每组前插入时间标题
    private ArrayList manageListData(ArrayList<HistoryNews> historyListData) {
        // Buckets items by age, oldest first. Pass startIndex (8 down to 0) takes every remaining
        // item with addTime at or before now minus startIndex days. Pass 0 ignores the cutoff and
        // takes all that is left, so the loop ends after pass 0 at the latest. Each group is
        // prepended, so the newest group ends up first. The input list is emptied. Example: items
        // 10, 3.5 and 0.1 days old. Pass 8 takes the 10-day item, pass 3 takes the 3.5-day item
        // and pass 0 takes the last one, giving [h0, 0.1d, h3, 3.5d, h8, 10d].
        ArrayList historyNewsList = new ArrayList();
        int startIndex = 8;
        while(historyListData.size() > 0) {
            ArrayList tempList = new ArrayList();
            long timeOfDelayDay = getTimeOfDelayDay(startIndex);
            HistoryTime historyTime = null;
            for (int i = 0; i < historyListData.size(); i++ ) {
                HistoryNews news = historyListData.get(i);
                // Items newer than the cutoff wait for a later, smaller startIndex. At startIndex
                // 0 nothing is skipped.
                if (news.addTime > timeOfDelayDay && startIndex != 0) {
                    continue;
                }
                // One header per non-empty group. Its startIndex records the day bucket and
                // endIndex counts the items under it.
                if (historyTime == null) {
                    historyTime = new HistoryTime();
                    historyTime.startIndex = startIndex;
                    tempList.add(historyTime);
                }
                historyTime.endIndex++;
                tempList.add(news);
            }
            if (tempList.size() > 0) {
                historyNewsList.addAll(0,tempList);
                // tempList also holds the header, which is not in historyListData, so only the
                // collected news items are removed.
                historyListData.removeAll(tempList);
            }
            startIndex--;
        }
        return historyNewsList;
    }



    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 切回浏览历史tab
        selectedIndex = 0;
        // selectedIndex is also set directly, so tab 0 is assumed even before any page-change
        // callback runs.
        viewPager.setCurrentItem(selectedIndex, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The database is queried only on the first resume. Later changes are applied to the
        // in-memory lists by the delete, clear and collect code.
        if(firstLoad) {
            firstLoad = false;
            loadingListDataFromDB();
        }
    }

    // Runs two independent queries, false for browsing history and true for pushed news. Each
    // callback groups its list, then posts the UI update with runOnUiThread so the views and
    // adapters are touched on the main thread.
    private void loadingListDataFromDB() {
        // 从数据库读取浏览历史
        HistoryNewsSource.getInstance().queryHistory(false, new IAsyncHandlerCallback() {
            @Override
            public void onHistoryLoaded(ArrayList<HistoryNews> list) {
                historyNewsList = manageListData(list);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (historyNewsList != null && historyNewsList.size() > 0) {
                            historyAdapter.setList(historyNewsList);
                            historyAdapter.notifyDataSetChanged();
                            historyLoadingView.hideAnimation();
                        } else {
                            historyLoadingView.showHistroyNoData(getResources().getString(R.string.user_history_content_here));
                            // Only the history result disables the edit button, because tab 0 is
                            // the one shown at start. onPageSelected re-evaluates the button when
                            // the tab changes.
                            rightBtn.setEnabled(false);
                        }
                    }
                });
            }
        });
        HistoryNewsSource.getInstance().queryHistory(true, new IAsyncHandlerCallback() {
            @Override
            public void onHistoryLoaded(ArrayList<HistoryNews> list) {
                pushNewsList = manageListData(list);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (pushNewsList != null && pushNewsList.size() > 0) {
                            noticationAdapter.setList(pushNewsList);
                            noticationAdapter.notifyDataSetChanged();
                            notificationLoadingView.hideAnimation();
                        } else {
                            notificationLoadingView.showHistroyNoData(getResources().getString(R.string.user_history_no_messages));
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    protected void onDestroy() {
        // Removes the same three observers registered in initData, so no notification reaches this
        // destroyed activity.
        super.onDestroy();
        NotificationMgr.removeObserver("ACTION_ON_HISTORY_ITEM_EDIT_STATE", editeObserver);
        NotificationMgr.removeObserver("ACTION_ON_HISTORY_ITEM_SELECT", selectHistoryNewsObserver);
        NotificationMgr.removeObserver("ACTION_COLLECT", collectObserver);
        //主页面未启动时，跳转到主页面
        if (!((BaseMainApplication) getApplication()).isForeground()) {
            log.d("主页面未启动，跳转到主页面");
            CommonRouter.openHome(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through onFinish: the first press leaves edit mode, and only a press outside
        // edit mode finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            onFinish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //获取几天前的时间
    private long getTimeOfDelayDay(int delayDay) {

        Date currentTime = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentTime);
        int delayDate = calendar.get(Calendar.DATE) - delayDay;
        calendar.set(Calendar.DATE, delayDate);
        return calendar.getTimeInMillis();
    }

    // Looks up the header, toolbar and delete views and wires their clicks. It also sets rightBtn
    // to GONE, which initView then reverses.
    private void initViewAddListen() {
        leftBtn = (ImageButton) this.findViewById(R.id.left_btn);
        rightBtn = (TextView) this.findViewById(R.id.right_btn);
        titleTxt = (TextView) this.findViewById(R.id.title);

        bottonMenuLin = (RelativeLayout) this.findViewById(R.id.user_center_botton_menu);
        deleteNumTxt = (TextView) this.findViewById(R.id.user_center_delete_all);
        deleteNumTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Confirms clearing the current tab. The first listener does nothing and the
                // second runs cleanCurrectListHistory.
                DialogFactory.createDualButtonDialog(UserHistoryActivity.this, "",
                        getResources().getString(R.string.user_history_clean_history),
                        getResources().getString(R.string.channel_no),
                        getResources().getString(R.string.channel_yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //清除本地存储的历史
                                cleanCurrectListHistory();
                            }
                        }
                );
            }
        });

        deleteBtn = (TextView) this.findViewById(R.id.user_center_delete_btn);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected the delete button does nothing: no store calls and no
                // edit-state change.
                if (selectHistoryNews == null || selectHistoryNews.size() == 0) {
                    return;
                }
                deleteSelectHistory();
            }
        });

        rightBtn.setVisibility(View.GONE);

        // deleteItems is created once here and only ever cleared, in setBottomVisibleAinimation.
        if (deleteItems == null) {
            deleteItems = new ArrayList<Long>();
        }

        leftBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onFinish();
            }
        });

        // 右侧头部可点击
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //无缓存数据的时候,不编辑
                if (!canEditing()){
                    return;
                }
                itemEditing = !itemEditing;
                NotificationHelper.notifyHistoryEditState(itemEditing);
                setPageEnable(!itemEditing);
            }
        });
    }

    // Returns true whenever already editing, so cancel always works. Otherwise it requires the
    // current tab's list to be non-empty. Example: on tab 1 with pushNewsList empty and not
    // editing, it returns false and the edit button click is ignored.
    private boolean canEditing() {
        if(!itemEditing){
           if(selectedIndex == 0){
               return null != historyNewsList && historyNewsList.size() > 0;
           }
            return null != pushNewsList && pushNewsList.size() > 0;
        }
        return true;
    }

    //编辑状态
    private boolean itemEditing = false;
    // Applies the edit state carried in the bundle's "isEdit". The current tab's adapter gets
    // setSelectMode(itemEditing); the other adapter is forced out of select mode with
    // updateSelectMode(false). The toolbar is then toggled and paging locked or unlocked. Because
    // the toolbar flips on every call, it stays in step with itemEditing only if each notification
    // alternates the state.
    private Observer editeObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            if (data == null) {
                return;
            }
            Bundle bundle = (Bundle)data;
            itemEditing = bundle.getBoolean("isEdit");
            if (selectedIndex == 0) {
                if (historyAdapter != null) {
                    historyAdapter.setSelectMode(itemEditing);
                    // An empty list shows the placeholder text instead of the list, whatever the
                    // edit state.
                    if(null != historyNewsList && historyNewsList.size()> 0){
                        historyAdapter.notifyDataSetChanged();
                        historyLoadingView.hideAnimation();
                    }else {
                        historyLoadingView.showHistroyNoData(
                                getResources().getString(R.string.user_history_content_here));
                    }
                }
                if (noticationAdapter != null) {
                    noticationAdapter.updateSelectMode(false);
                }
            } else {
                if (noticationAdapter != null) {
                    noticationAdapter.setSelectMode(itemEditing);
                    if(null != pushNewsList && pushNewsList.size()> 0){
                        noticationAdapter.notifyDataSetChanged();
                        notificationLoadingView.hideAnimation();
                    }else {
                        notificationLoadingView.showHistroyNoData(
                                getResources().getString(R.string.user_history_no_messages));
                    }
                }

                if (historyAdapter != null) {
                    historyAdapter.updateSelectMode(false);
                }
            }
            setBottomVisibleAinimation();
            setPageEnable(!itemEditing);
        }
    };

    /**
     * 设置底部工具条是否显示
     */
    private void setBottomVisibleAinimation() {
        // Showing the toolbar pads the pager by 44dp so the last rows are not covered, and turns
        // off the swipe-back gesture. Hiding removes the padding, re-enables the gesture, clears
        // deleteItems and resets the delete label to its zero-count form.
        if (View.GONE == bottonMenuLin.getVisibility()) {
            bottonMenuLin.setVisibility(View.VISIBLE);
            bottonMenuLin.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottom_up));
            rightBtn.setText(R.string.cancel);

            viewPager.setPadding(0, 0, 0, DensityUtils.dp2px(this, 44));
            viewPager.requestLayout();
            slidingLayout.getSlidingView().setEnable(false);

        } else {
            bottonMenuLin.setVisibility(View.GONE);
            bottonMenuLin.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottom_down));
            rightBtn.setText(R.string.edit);
            deleteItems.clear();

            viewPager.setPadding(0, 0, 0, 0);
            viewPager.requestLayout();
            slidingLayout.getSlidingView().setEnable(true);
            updataBottomToolbarSelectNum(0);
        }
    }

    /**
     * 头部取消按钮 执行取消动作
     */
    @Override
    public void onFinish() {
        // Shared by the back key, the left button and SlidingLayout's finish callback. In edit
        // mode it flips itemEditing to false, broadcasts that and unlocks paging instead of
        // finishing.
        if (itemEditing) {
            itemEditing = !itemEditing;
            NotificationHelper.notifyHistoryEditState(itemEditing);
            setPageEnable(!itemEditing);

        } else {
            finish();
        }
    }

    //是否能刷选当前tab
    private void setPageEnable(boolean enable) {
        // When enabling, swipe-back is allowed only on tab 0. When disabling (entering edit mode),
        // swipe-back is turned off and any stale selection is cleared. The page listener is set
        // again on each call, replacing the previous one.
        if (enable) {
            slidingLayout.getSlidingView().setEnable(selectedIndex == 0);
        } else {
            slidingLayout.getSlidingView().setEnable(false);
            selectHistoryNews.clear();
        }
        msgTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The page listener keeps selectedIndex current, enables the edit button only if
                // the new tab has records, and leaves edit mode on a tab switch.
                selectedIndex = position;
                slidingLayout.getSlidingView().setEnable(selectedIndex == 0);
                //切换之后，没有历史记录不能点击右上角编辑
                if(selectedIndex == 0){

                    if (null != historyNewsList && historyNewsList.size() > 0) {
                        rightBtn.setEnabled(true);
                    }else {
                        rightBtn.setEnabled(false);
                    }
                }else {
                    if (null != pushNewsList && pushNewsList.size() > 0) {
                        rightBtn.setEnabled(true);
                    }else {
                        rightBtn.setEnabled(false);
                    }
                }

                // 切换时退出编辑状态
                if (itemEditing) {
                    itemEditing = !itemEditing;
                    NotificationHelper.notifyHistoryEditState(itemEditing);
                    // itemEditing is now false, so this calls setPageEnable(true), which
                    // re-enables paging and does not clear the selection.
                    setPageEnable(!itemEditing);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Paging and tab switching are locked together with the swipe gesture, so the tab cannot
        // change while items are selected.
        viewPager.setPagingEnabled(enable);
        msgTab.setPageCanChange(enable);
    }

    //按钮删除数量变化
    private Observer selectHistoryNewsObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            // Bundle key "history" carries the item whose isSelect flag was toggled. Null data or
            // a null item is ignored.
            if (data == null) {
                return;
            }
            Bundle bundle = (Bundle) data;
            HistoryNews news = bundle.getParcelable("history");
            if (news == null) {
                return;
            }

            boolean isSelected = news.isSelect;
            // Membership is checked by contentId (case-insensitive), so the same item is never
            // added twice.
            boolean hadinList = selectHistoryNewsListHadThisNews(news);
            if (isSelected) {
                if (!hadinList) {
                    selectHistoryNews.add(news);
                }
            } else {
                if (hadinList) {
                    selectHistoryNews.remove(news);
                }
            }

            // The toolbar count always reflects selectHistoryNews after the change.
            updataBottomToolbarSelectNum(selectHistoryNews.size());
        }
    };

    // Builds the delete label from a count. With 3 selected, it shows the label followed by "(3)"
    // in the theme colour. With 0, it shows the bare label in the assist text colour. Each colour
    // has a night-mode variant chosen through SkinHelper.
    private void updataBottomToolbarSelectNum(int selectSize) {
        String strIndex = getResources().getString(R.string.user_center_select_delete);
        if (selectSize != 0) {
            strIndex = strIndex + "(" + String.valueOf(selectSize) + ")";
            deleteBtn.setTextColor(ContextCompat.getColor(this,
                    (!SkinHelper.isNightMode() ? R.color.skin_base_theme_color : R.color.skin_base_theme_color_night)));
        } else {
            deleteBtn.setTextColor(ContextCompat.getColor(this,
                    !SkinHelper.isNightMode() ? R.color.skin_theme_assist_text_color : R.color.theme_assist_text_night_color));
        }
        deleteBtn.setText(strIndex);
    }

    private TextView deleteBtn;
    private ArrayList<HistoryNews> selectHistoryNews = new ArrayList<HistoryNews>();

    //是否已选中该新闻
    private boolean selectHistoryNewsListHadThisNews(HistoryNews news) {
        // Linear scan comparing contentId ignoring case. It returns false when nothing is
        // selected.
        if (selectHistoryNews != null && selectHistoryNews.size() > 0) {
            for (HistoryNews selectNews : selectHistoryNews) {
                if(selectNews.contentId.equalsIgnoreCase(news.contentId)){
                    return true;
                }
            }
            return false;
        }
        return false;

    }

    // Deletes each selected item from the store by contentId. The flag is true on the notification
    // tab.
    private void deleteSelectHistory() {
        //从数据库删除
        for (HistoryNews days : selectHistoryNews) {
            HistoryNewsSource.getInstance().removeNews(days.contentId, selectedIndex == 0 ? false : true);
        }
        // The flag is flipped before the list is updated, because
        // removeSelectHistroyNewsAndTimeTitile calls setPageEnable(!itemEditing) and the adapter's
        // select mode must read the new value.
        itemEditing = !itemEditing;
        if (selectedIndex == 0) {
            removeSelectHistroyNewsAndTimeTitile(historyNewsList);
            historyAdapter.setSelectMode(itemEditing);
            //刷新适配
            historyAdapter.notifyDataSetChanged();
            // If the last item was deleted, the tab shows its empty message and editing is
            // disabled.
            if (historyNewsList != null && historyNewsList.size() == 0) {
                historyLoadingView.showHistroyNoData(
                        getResources().getString(R.string.user_history_content_here));
                rightBtn.setEnabled(false);
            }
        } else {
            removeSelectHistroyNewsAndTimeTitile(pushNewsList);
            noticationAdapter.setSelectMode(itemEditing);
            noticationAdapter.notifyDataSetChanged();
            if (pushNewsList != null && pushNewsList.size() == 0) {
                notificationLoadingView.showHistroyNoData(
                        getResources().getString(R.string.user_history_no_messages));
                rightBtn.setEnabled(false);
            }
        }

        // The selection is cleared last, because the removal above still walks it.
        // setPageEnable(true) does not clear it.
        selectHistoryNews.clear();
    }

    //选中的Item被删除
    private void removeSelectHistroyNewsAndTimeTitile(ArrayList historyNewses) {
        // For each selected item, walks back from its index to the nearest HistoryTime header and
        // decrements its endIndex. It removes the header once endIndex reaches 0, then removes the
        // item by equality. Example: [h(2), a, b], deleting a gives [h(1), b]; deleting b as well
        // removes the header, giving []. The toolbar and paging are updated only when both lists
        // were non-empty.
        if (null != historyNewses && historyNewses.size() > 0 && selectHistoryNews != null && selectHistoryNews.size() > 0) {
            for (HistoryNews select : selectHistoryNews) {
                int newsIndex = historyNewses.indexOf(select);
                while (newsIndex >= 0 ){
                    // The header is removed before the item. The item is then removed by object
                    // rather than index, so the index shift does not matter.
                    if (historyNewses.get(newsIndex) instanceof HistoryTime ){
                        HistoryTime historyTime = (HistoryTime) historyNewses.get(newsIndex);
                        historyTime.endIndex--;
                        if (historyTime.endIndex == 0){
                            historyNewses.remove(newsIndex);
                        }
                        break;
                    }else {
                        newsIndex--;
                    }
                }
                historyNewses.remove(select);
            }
            setBottomVisibleAinimation();
            setPageEnable(!itemEditing);
        }

    }

    //清空当前页历史浏览
    private void cleanCurrectListHistory() {
        // Empties the current tab in the store and in memory, then leaves edit mode. The edit
        // button is disabled because the tab is now empty.
        selectHistoryNews.clear();
        itemEditing = !itemEditing;
        if (selectedIndex == 0) {
            HistoryNewsSource.getInstance().clearHistory(false);
            // Cleared in place rather than replaced, so the list object already given to the
            // adapter is the one emptied.
            historyNewsList.clear();
            historyAdapter.setSelectMode(itemEditing);
            historyAdapter.notifyDataSetChanged();
            historyLoadingView.showHistroyNoData(
                    getResources().getString(R.string.user_history_content_here));
        } else {
            HistoryNewsSource.getInstance().clearHistory(true);
            pushNewsList.clear();
            noticationAdapter.setSelectMode(itemEditing);
            noticationAdapter.notifyDataSetChanged();
            notificationLoadingView.showHistroyNoData(
                    getResources().getString(R.string.user_history_no_messages));
        }
        rightBtn.setEnabled(false);
        setBottomVisibleAinimation();
        setPageEnable(!itemEditing);
    }

    //按钮收藏变化
    private Observer collectObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            // Bundle carries "id" and "isCollect". Only the current tab's list is searched, and a
            // null id is ignored.
            Bundle bundle = (Bundle)data;
            String id = bundle.getString("id");
            boolean isColected = bundle.getBoolean("isCollect");
            if(id != null){
                if(selectedIndex == 0){
                    updateHistroyNewsCollectData(historyNewsList,id,isColected);
                }else {
                    updateHistroyNewsCollectData(pushNewsList,id,isColected);
                }
            }
        }
    };

    //收藏状态的更新
    private void updateHistroyNewsCollectData(ArrayList list, String Iid, boolean isCollected) {

        // Skips HistoryTime headers and sets the collected flag on the first HistoryNews whose
        // contentId matches ignoring case, then stops. An empty or null list leaves everything
        // unchanged.
        if(list != null && list.size()>0){
            for(int i = 0; i < list.size();i++ ){
                if(!(list.get(i) instanceof HistoryNews)){
                    continue;
                }else {
                    HistoryNews news = (HistoryNews) list.get(i);
                    if(news != null && Iid.equalsIgnoreCase(news.contentId)){
                        news.flowNewsinfo.setCollected(isCollected);
                        return;
                    }
                }
            }
        }
    }
}
