/*
 * Lays out a row of mood poll items, at most four, each with a count label and an icon driven by
 * its own FrameAnimManager, and reports taps to an OnPollViewClickListener. showPollWithPollModels
 * sizes the item views and frame animators to min(data size, 4), restarts each animator on its
 * icon, then binds the counts; viewList, animManagers and both drawable arrays share one index per
 * item. A tap bounces the icon, then either toggles that item's frame animation or plays it and
 * stops the others, depending on isModifySelect, and shows a praise popup for 400 ms. attach
 * subscribes the view to lifecycle events, so resume rebuilds the row and replays the selection,
 * while pause and stop release every animator.
 */
package com.module.news.detail.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.android.exoplayer2.util.Util;
import com.alnedex.core.utils.DensityUtils;
import com.alnedex.core.utils.StringUtils;
import com.module.news.R;
import com.module.news.detail.model.NewsDetailPollModel;

import java.util.ArrayList;
import java.util.List;

public class NewsDetailPollView extends LinearLayout implements View.OnClickListener, LifecycleObserver {

    /**
     * Index i of both arrays belongs to item i; the length of the animation array, 4, caps how
     * many items are shown.
     */
    private static final int[] POLL_ICON_ARR = {R.drawable.news_mode_poll_like_selector, R.drawable.news_mode_poll_angry_selector, R.drawable.news_mode_poll_sad_selector,R.drawable.news_mode_poll_bored_selector};
    private static final int[] POLL_ANIM_ARR = {R.drawable.news_mood_poll_like_anmi, R.drawable.news_mood_poll_angry_anmi, R.drawable.news_mood_poll_sad_anmi,R.drawable.news_mood_poll_boring_anmi};
    /**
     * -1 means nothing is selected; the setters store the caller's moodId here and it is then used
     * directly as a viewList and animManagers index.
     */
    private int mSelectedItemIndex = -1;
    private static final int MAX_POLL_BAR_HEIGHT_DP = 52;
    private ArrayList<NewsDetailPollModel> mDataList;
    private OnPollViewClickListener mListener;
    private ArrayList<View> viewList;
    private Context mContext;

    private ArrayList<FrameAnimManager> animManagers = null;
    private int indexMood = -1;
    private PopupWindow mPopWindow = null;

    /**
     * With the default true, a tap plays the tapped item's animation and stops the rest; with
     * false, a tap only toggles the tapped one.
     */
    private boolean isModifySelect = true; //true:可以修改选中状态；  false:不可修改选择状态

    public NewsDetailPollView(Context context) {
        this(context,null);
    }

    /**
     * Main-looper handler for the popup's delayed dismiss and the deferred stop on pause;
     * onDestroy clears every callback on it. Being a field initializer, it is set before either
     * constructor body runs.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public NewsDetailPollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int dp2px = DensityUtils.dp2px(context, 15);
        setPadding(dp2px, 0, dp2px, 0);
        this.mContext = context;
        // Created up front so stop and resume can iterate it before any data arrives.
        animManagers = new ArrayList<>(POLL_ANIM_ARR.length);
    }

    public void showPollWithPollModels(ArrayList<NewsDetailPollModel> dataList) {

        // A null list leaves the current items untouched; resume depends on this when no data has
        // been set yet.
        if (dataList == null) return;

        this.mDataList = dataList;
        // For example, six models give showSize 4 and two models give 2; any models past the
        // fourth are ignored.
        int showSize = Math.min(mDataList.size(),POLL_ANIM_ARR.length );
        preparePollItemViewList(showSize);
        for (int i = 0; i < showSize; i++) {
            NewsDetailPollModel model = mDataList.get(i);
            View itemView = viewList.get(i);
            showPollItem(itemView, model, i);
        }
    }

    /**
     * Grows or trims viewList and animManagers to size, creating and attaching new item views when
     * needed, then restarts each animator on the icon of the item with the same index.
     */
    private void preparePollItemViewList(int size) {

        if (viewList == null) {
            viewList = new ArrayList<>(size);
        }
        int currentSize = viewList.size();
        if (currentSize > size) {
            // subList takes (fromIndex, toIndex). With currentSize 4 and size 2 this is subList(2,
            // 4), the two trailing views.
            List<View> removeList = viewList.subList(size, currentSize);
            viewList.removeAll(removeList);
        } else if (currentSize < size) {
            int addNum = size - currentSize;
            for (int i = 0; i < addNum; i++) {
                View view = createPollItem();
                view.setOnClickListener(this);
                viewList.add(view);
            }
        }

        if (animManagers == null){
            animManagers = new ArrayList<>(size);
        }
        int moodsize = animManagers.size();
        //停止原来的所有动画帧
        for (int i = 0;i<moodsize;i++){
            animManagers.get(i).release();
        }
        //调整动画帧数组的大小
        if (moodsize>size){
                // The trailing managers beyond size, bounded by moodsize.
                List<FrameAnimManager> animList = animManagers.subList(size, moodsize);
                animManagers.removeAll(animList);
        }else if (moodsize < size){
            int addNum = size - moodsize;
            for (int i = 0;i<addNum;i++){
                FrameAnimManager frameAnimManager = new FrameAnimManager();
                animManagers.add(frameAnimManager);
            }
        }

        // This runs on every call, including each resume, and starts every slot's animation from
        // its drawable; the release loop above has already stopped the previous runs.
        for (int i = 0;i<size;i++){
            animManagers.get(i).start(POLL_ANIM_ARR[i], (ImageView) viewList.get(i).findViewById(R.id.iv_poll_icon));
        }

    }

    /**
     * The item is inflated with no parent, so its layout params are built here: weight 1 gives
     * each item an equal share of the row and bottom gravity aligns items of different heights.
     * The view is added to this layout at once.
     */
    private View createPollItem() {

        View view = inflate(mContext, R.layout.news_detail_poll_item, null);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.weight = 1;
        lp.gravity = Gravity.BOTTOM;
        addView(view, lp);
        return view;
    }

    /**
     * The ViewHolder is created on the first bind and cached in the tag, so later binds skip the
     * id lookups.
     */
    private void showPollItem(View itemView, NewsDetailPollModel model, int postion) {

        if (itemView.getTag() == null) {
            ViewHolder viewHolder = new ViewHolder(itemView);
            itemView.setTag(viewHolder);
        }

        ViewHolder viewHolder = (ViewHolder) itemView.getTag();
        TextView countTv = viewHolder.countText;
        ImageView iconIv = viewHolder.iconView;
        countTv.setText(StringUtils.getNum(model.count));
    }

    private void showSelectedItem(View selectedItem) {
        setCountBarColor(selectedItem, true);
    }

    /**
     * Only the count text changes colour: the selected colour marks the chosen mood, and the
     * normal colour restores the others.
     */
    private void setCountBarColor(View itemView, boolean isSelected) {
        TextView tvPollCount= (TextView) itemView.findViewById(R.id.tv_poll_count);

        if (isSelected) {
            tvPollCount.setTextColor(getResources().getColor(R.color.detail_poll_bar_selected));
        } else {
            tvPollCount.setTextColor(getResources().getColor(R.color.detail_poll_bar));
        }
    }

    private void startItemAnimation(View itemView) {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.news_detail_poll);
        Interpolator interpolator = new DecelerateInterpolator(2);
        animation.setInterpolator(interpolator);
        itemView.startAnimation(animation);
    }

    /**
     * Bounce-zooms the tapped icon, and when the zoom ends updates the frame animations for that
     * index; the bounds check keeps an index from a row that has since shrunk away from
     * animManagers.
     */
    private void startIconAnimation(View iconView,final int index) {
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.news_detail_poll_zoom);
        Interpolator interpolator = new BounceInterpolator();
        animation.setInterpolator(interpolator);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // With selection locked, the tap only toggles that item's frame animation;
                // otherwise the tapped one plays and all the others stop, so only one mood
                // animates.
                if (!isModifySelect) {
                    if ( animManagers !=null && index >-1 && index< animManagers.size()){
                        animManagers.get(index).toggle();
                    }
                }else {
                    if (animManagers!=null && index >-1 && index<animManagers.size()){
                        animManagers.get(index).play();
                        for (int j = 0;j< animManagers.size();j++) {
                            if (j!=index){
                                animManagers.get(j).stop();
                            }
                        }
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        iconView.startAnimation(animation);
    }

    public void setOnPollViewClickListener(OnPollViewClickListener listener) {
        mListener = listener;
    }

    /**
     * Highlights the item at moodId, then resets the count colour of the previously selected item
     * at index. Only the upper bound of each index is checked against viewList.
     */
    public void setSelectedItemIndex(int moodId,int index) {
        mSelectedItemIndex = moodId;
        if (viewList != null && mSelectedItemIndex < viewList.size()) {
            View selectedItem = viewList.get(mSelectedItemIndex);
            showSelectedItem(selectedItem);
        }

        //对上次选中状态进行恢复
        if (viewList != null && index < viewList.size()) {
            View preItem = viewList.get(index);
            setCountBarColor(preItem, false);
        }
    }

    /**
     * Returns false whenever nothing is selected, even when modId is -1.
     */
    public boolean isSelectedItem(int modId) {
        if (mSelectedItemIndex == -1) {
            return false;
        }
        return (mSelectedItemIndex == modId);
    }

    public int getSelectedItemIndex() {
        return mSelectedItemIndex;
    }

    /**
     * Same as the two-argument form, but no earlier highlight is cleared.
     */
    public void setSelectedItemIndex(int moodId) {
        this.mSelectedItemIndex = moodId;
        if (viewList != null && mSelectedItemIndex < viewList.size()) {
            View selectedItem = viewList.get(mSelectedItemIndex);
            showSelectedItem(selectedItem);
        }
    }

    @Override
    public void onClick(View view) {
        // The whole tap is ignored when no listener is set or the view is not one of the current
        // items. The listener is told after the icon animation starts, and the popup is anchored
        // on the tapped item's count text.
        if (mListener != null && viewList.contains(view)) {
            View iconView = view.findViewById(R.id.iv_poll_icon);
            int index = viewList.indexOf(view);
            indexMood = index;
            if(iconView != null){
                startIconAnimation(iconView,index);
            }
            mListener.onPollItemClick(view, index);
            TextView tvPop = (TextView) view.findViewById(R.id.tv_poll_count);
            showPrasiePopwindow(tvPop);

        }
    }

    public void setIsModifySelect(boolean isModifySelect) {
        this.isModifySelect = isModifySelect;
    }

    public boolean isModifySelect() {
        return isModifySelect;
    }

    /**
     * The popup is inflated once and reused. showAsDropDown measures from the anchor's
     * bottom-left, so the offsets move it 12 dp right and raise it by the anchor's height plus 18
     * dp, placing it above the count. A post on the main handler dismisses it 400 ms later.
     */
    private void showPrasiePopwindow(View anchor) {
        if (mPopWindow==null){
            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.news_comment_praise_pop, null);
            mPopWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mPopWindow.setFocusable(true);
            mPopWindow.setAnimationStyle(com.module.news.R.style.praise_popwindow);
        }
        //偏移到指定地方
        mPopWindow.showAsDropDown(anchor, DensityUtils.dp2px(mContext, 12), -(anchor.getHeight()+DensityUtils.dp2px(mContext,18)));
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mPopWindow != null) {
                    mPopWindow.dismiss();
                }
            }
        },400);


    }

    /**
     * Caches the count and icon views of one item so showPollItem can reach them through the
     * item's tag.
     */
    static class ViewHolder {

        public TextView countText;
        public ImageView iconView;

        public ViewHolder(View view) {
            countText = (TextView) view.findViewById(R.id.tv_poll_count);
            iconView = (ImageView) view.findViewById(R.id.iv_poll_icon);
        }
    }

    /**
     * index is the tapped item's position in the current row, from 0 to 3.
     */
    public interface OnPollViewClickListener {

        void onPollItemClick(View v, int index);
    }
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        resume();
    }

    /**
     * Up to SDK 23 the animators are released at once on pause; on newer versions the release is
     * posted 50 ms later, and onStop also releases them.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        if (Util.SDK_INT <= 23) {
            stop();
        } else {
            mHandler.postDelayed(delayReleasePlayerRunnable, 50);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        mHandler.removeCallbacksAndMessages(delayReleasePlayerRunnable);
        if (Util.SDK_INT > 23) {
            stop();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        // A null token removes every pending callback on the handler, including the popup dismiss
        // and the delayed stop.
        mHandler.removeCallbacksAndMessages(null);
    }

    private Runnable delayReleasePlayerRunnable = new Runnable() {
        @Override
        public void run() {
            stop();
        }
    };

    /**
     * Rebuilds the items from the last data, which restarts every animator, then plays only the
     * selected one if a mood is selected; with no selection all restarted animations keep running.
     * Without data the rebuild is skipped and only the play/stop pass runs over the existing
     * animators.
     */
    public void resume() {
        showPollWithPollModels(mDataList);
        if (mSelectedItemIndex != -1){
            for (int i = 0;i<animManagers.size();i++){
                if (i !=mSelectedItemIndex){
                    animManagers.get(i).stop();
                }else {
                    animManagers.get(i).play();
                }
            }
        }
    }

    /**
     * Releases every animator but keeps it in the list, so a later resume can start it again.
     */
    public void stop() {
        int size = animManagers.size();
        for (int i = 0;i<size;i++){
            animManagers.get(i).release();
        }
    }

    /**
     * Subscribes this view to the activity's lifecycle so the annotated methods above are called;
     * a null activity is ignored, and nothing here removes the observer.
     */
    public void attach(FragmentActivity fragmentActivity) {
        if (fragmentActivity == null) {
            return;
        }
        fragmentActivity.getLifecycle().addObserver(this);
    }
}
