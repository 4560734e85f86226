/*
 * Shows a feedback popup beside a tapped view and reports the reasons the user ticks. The static
 * show methods build a ConfigFeedBack and pass it, with the anchor's screen position and size,
 * through newInstance arguments; onCreateView reads them back to pick a layout and arrows and to
 * wire the grid and submit button. onStart places the window above or below the anchor and sets
 * isBottomAnchored before super.onStart() shows the dialog, whose show listener then runs
 * animateIn. Config item 0 is the default reason named on the submit button, the grid lists the
 * rest, and checkedStates covers all of them.
 */
package com.module.base.models;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.utils.DensityUtils;
import com.alnedex.core.utils.ToastUtils;
import com.alnedex.datasdk.XZDataAgent;
import com.alnedex.datasdk.model.entity.common.Result;
import com.alnedex.datasdk.model.entity.news.BaseObj;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.datasdk.network.IRequestCallback;
import com.module.base.R;
import com.module.base.application.BaseMainApplication;
import com.module.base.application.ReSubmitRequestUtil;
import com.module.base.circle.model.CirPostModel;
import com.module.base.config.ConfigFeedBack;
import com.module.base.config.ConfigMgr;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description ：反馈弹窗
 */

public class FeedBackDialogFragment extends DialogFragment {

    /**
     * anchorLocation is the anchor's on-screen [x, y] and anchorSize its [width, height];
     * animateIn and animateOut read both unconditionally, so they must be set before either runs.
     */
    private int[] anchorLocation, anchorSize;
    private ConfigFeedBack feedBackConfig;
    private GridView reasonGrid;
    private TextView submitView;

    /**
     * Number of grid options currently ticked; it decides the submit label and whether
     * checkedStates[0] is set.
     */
    private int selectedCount = 0;
    /**
     * Parallel to feedBackConfig.items: index 0 is the default reason and is true only while no
     * grid option is ticked; grid position p maps to index p + 1.
     */
    boolean[] checkedStates;

    /**
     * Config items from index 1 on, shown in the grid; empty when the config holds a single item,
     * as showFromParcelable always builds.
     */
    private ArrayList<ConfigFeedBack.FeedBackCfgItem> optionItems;

    private View rootView;
    /**
     * Set in onStart from the window gravity; both animations use it to choose the vertical pivot.
     */
    private boolean isBottomAnchored = false;//是否底部锚定
    /**
     * Saved in onSaveInstanceState and restored in onCreateView, so the show listener plays the
     * entry animation once per fragment.
     */
    private boolean isAnimated = false;//是否已经播放过进入动画
    private boolean isAnimating = false;//动画播放中
    private boolean isSpecialDisplay = false;//是否为特殊显示
    /**
     * True only for a BaseObj for which BaseObj.isNullOrUnset returns false; it selects the layout
     * and, in onStart, whether the extra 12 dp top offset applies.
     */
    private boolean isBaseObjBinding;//是否绑定BaseObj
    //data
    private Parcelable bindObj;

    /**
     * Description 见showFromNews()
     */
    public static FeedBackDialogFragment newInstance(int[] anchorLocation, int[] anchorSize
            , ConfigFeedBack feedBack, boolean isSpecialDisplay, Parcelable bindObj) {
        FeedBackDialogFragment dlg = new FeedBackDialogFragment();

        // The keys written here are the ones onCreateView reads back, and arguments survive
        // fragment re-creation, so a restored dialog gets the same anchor and config.
        Bundle args = new Bundle();
        args.putIntArray("view_location", anchorLocation);
        args.putIntArray("view_width_height", anchorSize);
        args.putParcelable("cfg", feedBack);
        args.putBoolean("isSpecialDisplay", isSpecialDisplay);
        args.putParcelable("bindObj", bindObj);

        dlg.setArguments(args);

        return dlg;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 keeps the default dialog theme while STYLE_NO_TITLE drops the title area.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Only the animation flag is restored from state; everything else comes from the
        // arguments.
        if (savedInstanceState != null) {
            isAnimated = savedInstanceState.getBoolean("isAnimated");
        }

        anchorLocation = getArguments() != null ? getArguments().getIntArray("view_location") : null;
        anchorSize = getArguments() != null ? getArguments().getIntArray("view_width_height") : null;
        feedBackConfig = getArguments() != null ? (ConfigFeedBack) getArguments().getParcelable("cfg") : null;
        isSpecialDisplay = getArguments() != null ? getArguments().getBoolean("isSpecialDisplay", false) : false;
        bindObj = getArguments() != null ? getArguments().getParcelable("bindObj") : null;


        // Requires at least one config item, which both show methods check before creating the
        // fragment; index 0 starts true so that with nothing ticked the default reason is what
        // gets submitted.
        checkedStates = new boolean[feedBackConfig.items.size()];
        //处将第一个认为常选为true
        checkedStates[0] = true;


        // Item 0 is left out of the grid because it is offered through the submit button instead.
        optionItems = new ArrayList<>();
        if (feedBackConfig.items.size() > 1) {
            optionItems.addAll(feedBackConfig.items.subList(1, feedBackConfig.items.size()));
        }

        // A bound BaseObj gets one of two layouts by isSpecialDisplay; any other bound object,
        // including null, gets the third layout.
        isBaseObjBinding = bindObj instanceof BaseObj && !BaseObj.isNullOrUnset((BaseObj) bindObj);
        if (isBaseObjBinding) {
            //根据特殊显示标识选择不同布局
            rootView = inflater.inflate(isSpecialDisplay ? R.layout.channel_list_feedback2 : R.layout.channel_list_feedback, container, false);
        } else {
            rootView = inflater.inflate(R.layout.channel_list_feedback_3, container, false);
        }

        reasonGrid = rootView.findViewById(R.id.feedback_reasons);
        submitView = rootView.findViewById(R.id.feedback_submit);

        DisplayMetrics outMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        getDialog().getWindow().getAttributes().width = outMetrics.widthPixels;
        // Example: on a 2000 px high screen an anchor at y 600 is in the upper half, so the top
        // arrow shows and onStart uses Gravity.TOP; at y 1400 the bottom arrow shows instead. With
        // no anchorLocation this is false.
        boolean isAnchorTop = anchorLocation != null && anchorLocation[1] < (outMetrics.heightPixels / 2);
        // Picks the a/c arrow variants when a FlowNewsinfo has display 2 or 1048576, otherwise the
        // b/d variants.
        boolean isBtmTrangleDown = bindObj instanceof FlowNewsinfo && (((FlowNewsinfo) bindObj).display == 2 || ((FlowNewsinfo) bindObj).display == 1048576);

        // Each arrow holder contains two variants; exactly one holder and one variant inside each
        // holder are made visible below.
        View arrowTop = rootView.findViewById(R.id.feedback_arrow_top);
        View arrowTopA = arrowTop.findViewById(R.id.feedback_arrow_a);
        View arrowTopB = arrowTop.findViewById(R.id.feedback_arrow_b);
        View arrowBtm = rootView.findViewById(R.id.feedback_arrow_bottom);
        View arrowBtmC = arrowBtm.findViewById(R.id.feedback_arrow_c);
        View arrowBtmD = arrowBtm.findViewById(R.id.feedback_arrow_d);


        if (arrowTop != null) {
            arrowTop.setVisibility(isAnchorTop ? View.VISIBLE : View.GONE);
        }

        if (arrowBtm != null) {
            arrowBtm.setVisibility(isAnchorTop ? View.GONE : View.VISIBLE);
        }

        if (arrowTopA != null) {
            arrowTopA.setVisibility(isBtmTrangleDown ? View.VISIBLE : View.GONE);
        }

        if (arrowTopB != null) {
            arrowTopB.setVisibility(isBtmTrangleDown ? View.GONE : View.VISIBLE);
        }

        if (arrowBtmC != null) {
            arrowBtmC.setVisibility(isBtmTrangleDown ? View.VISIBLE : View.GONE);
        }

        if (arrowBtmD != null) {
            arrowBtmD.setVisibility(isBtmTrangleDown ? View.GONE : View.VISIBLE);
        }

        // Tapping either arrow plays the exit animation, which dismisses the dialog when it ends.
        View.OnClickListener hideListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateOut();
            }
        };

        arrowTop.setOnClickListener(hideListener);
        arrowBtm.setOnClickListener(hideListener);

        if (reasonGrid != null) {
            reasonGrid.setAdapter(new FeedBackAdapter(optionItems));
            reasonGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Example: tapping grid position 1 toggles checkedStates[2] and moves
                    // selectedCount by one in the matching direction.
                    int index = i + 1;
                    checkedStates[index] = !checkedStates[index];
                    if (checkedStates[index]) {
                        selectedCount++;
                    } else {
                        selectedCount--;
                    }

                    //有选中时按钮显示词条改为negative_feedback_remove
                    submitView.setText(selectedCount > 0 ? BaseMainApplication.getInstance().getString(R.string.negative_feedback_remove) : feedBackConfig.items.get(0).name);

                    ((CheckedTextView) view).setChecked(checkedStates[index]);
                    // Re-selects the default reason exactly when the count falls back to 0, e.g.
                    // ticking and then unticking one option leaves count 0 and checkedStates[0]
                    // true again.
                    checkedStates[0] = !(selectedCount != 0);
                }
            });
        }


        // Starting label is the default item's name; the grid listener swaps it while any option
        // is ticked.
        submitView.setText(feedBackConfig.items.get(0).name);
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // FlowNewsinfo is tested before BaseObj, so a FlowNewsinfo always takes this
                // branch whatever else it extends.
                if (bindObj instanceof FlowNewsinfo) {
                    FlowNewsinfo info = (FlowNewsinfo) bindObj;

                    if (null != info) {
                        if ("0x010100".equals(info.scenario)) {
                            EventEye.notifyObservers("ACTION_INCREASENEGATIVEFEEDBACKCOUNT", null, null);
                        }
                    }
                    AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "index_dislike_finish");

                    //compose json str
                    final JSONArray appidjsonArray = new JSONArray();
                    // Builds one {contentId, feedbackId} object per true index, feedbackId being
                    // that item's id as a string; e.g. indices 2 and 3 ticked give a two-element
                    // array. Since index 0 is true whenever no option is ticked, at least one
                    // entry is produced. A JSONException only prints its trace and skips that
                    // entry.
                    for (int i = 0; i < checkedStates.length; i++) {
                        if (checkedStates[i]) {
                            try {
                                JSONObject appidObj = new JSONObject();
                                appidObj.put("contentId", info.content_id);
                                appidObj.put("feedbackId", "" + feedBackConfig.items.get(i).id);
                                appidjsonArray.put(appidObj);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (appidjsonArray.length() <= 0) {
                        return;
                    }

                    final String contentId = info.content_id;
                    final String strParam = appidjsonArray.toString();
                    // The request is asynchronous; onError keeps the content id and the same JSON
                    // string through ReSubmitRequestUtil, and onResult does nothing.
                    XZDataAgent.submitFeedback(strParam, new IRequestCallback() {
                        @Override
                        public Object parseResponse(JSONObject jsonObject) {
                            return jsonObject;
                        }

                        @Override
                        public void onError(int reason, JSONObject jsonObject, String s) {
                            //提交失败重试机制
                            ReSubmitRequestUtil.saveResubmitContent(contentId, strParam);
                        }

                        @Override
                        public void onResult(Result result) {

                        }
                    });

                    // The toast and the event run right after the request is started, without
                    // waiting for its outcome.
                    ToastUtils.showLong(getContext(), getResources().getString(R.string.negative_feedback_delete_toast_txt));
                    Bundle reasonBundle = new Bundle();
                    reasonBundle.putParcelable("data", bindObj);
                    // Observers receive the bound object under the key "data".
                    EventEye.notifyObservers("ACTION_ON_NEGATIVE_FEEDBACK", null, reasonBundle);
                } else if (bindObj instanceof BaseObj) {
                    //BaseObj只管删除
                    Bundle reasonBundle = new Bundle();
                    reasonBundle.putParcelable("data", bindObj);
                    EventEye.notifyObservers("ACTION_ON_NEGATIVE_FEEDBACK", null, reasonBundle);
                } else if (bindObj instanceof CirPostModel) {
                    //圈子帖子的反馈上传
                    final String contentId = ((CirPostModel) bindObj).getPostId();
                    // Same JSON shape as the news branch but keyed by the post id; this branch
                    // shows no toast and logs no analytics event.
                    JSONArray appidjsonArray = new JSONArray();
                    for (int i = 0; i < checkedStates.length; i++) {
                        if (checkedStates[i]) {
                            try {
                                JSONObject appidObj = new JSONObject();
                                appidObj.put("contentId", contentId);
                                appidObj.put("feedbackId", "" + feedBackConfig.items.get(i).id);
                                appidjsonArray.put(appidObj);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (appidjsonArray.length() <= 0) {
                        return;
                    }
                    final String strParam = appidjsonArray.toString();
                    XZDataAgent.submitFeedback(strParam, new IRequestCallback() {
                        @Override
                        public Object parseResponse(JSONObject jsonObject) {
                            return jsonObject;
                        }

                        @Override
                        public void onError(int reason, JSONObject jsonObject, String s) {
                            //提交失败重试机制
                            ReSubmitRequestUtil.saveResubmitContent(contentId, strParam);
                        }

                        @Override
                        public void onResult(Result result) {

                        }
                    });
                    Bundle reasonBundle = new Bundle();
                    reasonBundle.putParcelable("data", bindObj);
                    EventEye.notifyObservers("ACTION_ON_NEGATIVE_FEEDBACK", null, reasonBundle);
                }

                // Also reached when bindObj is none of the three types; only the empty-array
                // returns above skip it.
                dismiss();
            }
        });

        // A transparent window background leaves only the layout's own drawing visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return rootView;
    }

    /**
     * Scales and fades the root view from 0 to full over 250 ms; a call made while any animation
     * runs is ignored, and isBottomAnchored must already be set by onStart.
     */
    public void animateIn() {
        if (isAnimating) return;

        isAnimating = true;

        int itemsBottomHeight = 0;
        if (isBottomAnchored) {
            // Rows are options in pairs rounded up. Example: 5 options give 3 rows, so the height
            // is 25 + 94 + 3 * 36 + 2 * 10 = 247 dp, converted to pixels and used as pivot Y.
            int rowCount = optionItems.size() % 2 == 0 ? optionItems.size() / 2 : optionItems.size() / 2 + 1;
            //按选项行数估算弹框内容高度(dp)
            itemsBottomHeight = DensityUtils.dp2px(getContext(), 25 + 94 + rowCount * 36 + (rowCount - 1) * 10);
        }

        // Pivot X is the anchor's centre, e.g. x 900 and width 60 give 930, taken as a view
        // coordinate since the window spans the full screen width.
        rootView.setPivotX(anchorLocation[0] + anchorSize[0] / 2);
        rootView.setPivotY(isBottomAnchored ? itemsBottomHeight : 0);

        ObjectAnimator animX = ObjectAnimator.ofFloat(rootView, "scaleX", 0f, 1f);
        ObjectAnimator animY = ObjectAnimator.ofFloat(rootView, "scaleY", 0f, 1f);
        ObjectAnimator animA = ObjectAnimator.ofFloat(rootView, "alpha", 0f, 1f);

        AnimatorSet animSet = new AnimatorSet();
        animSet.play(animX).with(animY).with(animA);
        animSet.setDuration(250);
        animSet.start();

        animSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Clearing the flag at the end is what lets animateOut run afterwards.
                rootView.setVisibility(View.VISIBLE);
                isAnimating = false;
            }
        });
    }

    /**
     * Shrinks and fades from the current values to 0 over 200 ms; when bottom-anchored the pivot
     * is the measured view height rather than the estimate used on entry.
     */
    public void animateOut() {
        if (isAnimating) return;

        isAnimating = true;

        rootView.setPivotX(anchorLocation[0] + anchorSize[0] / 2);
        rootView.setPivotY(isBottomAnchored ? rootView.getHeight() : 0);

        ObjectAnimator animX = ObjectAnimator.ofFloat(rootView, "scaleX", 0f);
        ObjectAnimator animY = ObjectAnimator.ofFloat(rootView, "scaleY", 0f);
        ObjectAnimator animA = ObjectAnimator.ofFloat(rootView, "alpha", 0f);

        AnimatorSet animSet = new AnimatorSet();
        animSet.play(animX).with(animY).with(animA);
        animSet.setDuration(200);
        animSet.start();

        animSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The state-loss variant lets the dismissal go through even if the host has
                // already saved its state.
                dismissAllowingStateLoss();
                isAnimating = false;
            }
        });
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The custom dialog supplies the show listener for the entry animation and the
        // outside-touch handling.
        return new FeedBackDialog(getActivity(), getTheme());
    }

    @Override
    public void onStart() {
        // This runs before super.onStart(), which shows the dialog, so the window is positioned
        // and isBottomAnchored is set before the show listener starts animateIn.
        if (getDialog() != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

            WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
            lp.width = dm.widthPixels;

            if (anchorLocation != null) {

                // Top case: y = anchorY - anchorH / 2 from the top, e.g. 600 - 40 / 2 = 580 px,
                // plus 12 dp for non-BaseObj layouts. Bottom case: y counts from the bottom edge,
                // e.g. 2000 - 1400 - 20 = 580 px.
                if (anchorLocation[1] < dm.heightPixels / 2) {
                    lp.gravity = Gravity.TOP;
                    if (isBaseObjBinding) {
                        lp.y = anchorLocation[1] - anchorSize[1] / 2;
                    } else {
                        //非BaseObj布局额外偏移12dp
                        lp.y = anchorLocation[1] - anchorSize[1] / 2 + DensityUtils.dp2px(getContext(), 12);
                    }
                } else {
                    lp.gravity = Gravity.BOTTOM;
                    lp.y = dm.heightPixels - anchorLocation[1] - anchorSize[1] / 2;
                }
            }

            getDialog().getWindow().setAttributes(lp);
            // Without an anchor the gravity is left unchanged, so this is true only if it was
            // already BOTTOM.
            isBottomAnchored = lp.gravity == Gravity.BOTTOM;
        }

        super.onStart();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Persists the flag that onCreateView restores.
        outState.putBoolean("isAnimated", isAnimated);
    }

    /**
     * Adapter over optionItems, so its positions equal grid positions and the click listener adds
     * 1 to reach config indices; getItemId is the position itself.
     */
    private class FeedBackAdapter extends BaseAdapter {

        private ArrayList<ConfigFeedBack.FeedBackCfgItem> items;

        public FeedBackAdapter(ArrayList<ConfigFeedBack.FeedBackCfgItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int i) {
            return items == null ? null : items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            TextView tv;

            if (view == null) {
                // The option layout's root must be a TextView, as the cast requires, and the click
                // listener further casts it to CheckedTextView.
                tv = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.channel_list_feedback_option, viewGroup, false);
            } else {
                tv = (TextView) view;
            }

            tv.setText(items.get(i).name);
            return tv;
        }
    }

    /**
     * Plays the entry animation on first show and turns touches outside the window into the
     * animated exit.
     */
    public class FeedBackDialog extends Dialog {

        public FeedBackDialog(@NonNull Context context, int themeResId) {
            super(context, themeResId);

            setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    // isAnimated keeps the entry animation to one play, including after the
                    // fragment is restored.
                    if (!isAnimated) {
                        animateIn();
                        isAnimated = true;
                    }
                }
            });
        }

        /**
         * 点击弹框外部时播放退出动画
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Dialog.onTouchEvent receives touches no view in the window consumed; an outside
            // touch is consumed here and animated out instead of the default handling.
            if (isTouchOutside(getContext(), event)) {
                animateOut();
                return true;
            }

            return super.onTouchEvent(event);
        }

        private boolean isTouchOutside(Context context, MotionEvent event) {
            // Coordinates are relative to the window, so anything left of or above 0 or beyond the
            // decor view's width or height counts as outside.
            int x = (int) event.getX(), y = (int) event.getY();

            View decor = getWindow().getDecorView();
            return x < 0 || y < 0 || x > decor.getWidth() + 0 || y > decor.getHeight() + 0;
        }
    }

    //show dlg
    public static void showFromNews(Fragment context, View anchor, FlowNewsinfo newsinfo, boolean isCrmStyle) {
        // Nothing is shown for a null item or for a host fragment that is null, hidden or not
        // visible to the user.
        if (newsinfo == null) return;

        //判断fragment的状态
        if (context == null || context.isHidden() || !context.getUserVisibleHint()) {
            return;
        }
        // Falls back to the negative_feedback_options array when the stored config is missing or
        // empty; each entry is split as "id:name:req", entries with fewer than three parts are
        // skipped, and a non-numeric id or req throws NumberFormatException.
        ConfigFeedBack feedBack = ConfigMgr.getInstance(BaseMainApplication.getInstance()).getFeedBack();
        if (feedBack == null || feedBack.items == null || feedBack.items.size() <= 0) {
            feedBack = new ConfigFeedBack();
            feedBack.items = new ArrayList<>();
            String[] srcArr = BaseMainApplication.getInstance().getResources().getStringArray(R.array.negative_feedback_options);
            for (int i = 0; i < srcArr.length; i++) {
                String[] temps = srcArr[i].split(":");
                if (temps.length >= 3) {
                    ConfigFeedBack.FeedBackCfgItem temp = new ConfigFeedBack.FeedBackCfgItem();

                    temp.id = Integer.valueOf(temps[0]);
                    temp.name = temps[1];
                    temp.req = Integer.valueOf(temps[2]);

                    feedBack.items.add(temp);
                }
            }

        }
        // Only shown with at least one item, which onCreateView needs for checkedStates[0].
        if (feedBack.items != null && feedBack.items.size() > 0) {
            FragmentManager manager = context.getFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();


            final String TAG = "FeedBackDialogFragment";
            // An existing dialog with the same tag is removed and that removal committed first,
            // then a fresh transaction carries the new dialog.
            Fragment prev = manager.findFragmentByTag(TAG);
            if (prev != null) {
                transaction.remove(prev);
                transaction.commitAllowingStateLoss();
                transaction = manager.beginTransaction();//开启下一次事务
            }
            int[] location = new int[2];
            // Screen coordinates, matching the full-screen-width window that onStart positions
            // against.
            anchor.getLocationOnScreen(location);

            // Special display needs display 1024, 524288 or 4096 together with either one of the
            // four listed scenario strings or isCrmStyle; isCrmStyle alone is not enough.
            FeedBackDialogFragment fragment = FeedBackDialogFragment.newInstance(location, new int[]{anchor.getWidth(), anchor.getHeight()}, feedBack
                    , (newsinfo.display == 1024 ||
                    newsinfo.display == 524288
                    || newsinfo.display == 4096) && ("0x010125".equals(newsinfo.scenario)
                    || "0x010130".equals(newsinfo.scenario) || "0x010126".equals(newsinfo.scenario)
                    || "0x01010b".equals(newsinfo.scenario) || isCrmStyle), newsinfo
            );
            fragment.show(transaction, "FeedBackDialogFragment");
            // Executing pending transactions adds the dialog now, so a quick second call finds it
            // by tag and replaces it.
            manager.executePendingTransactions();
        }
    }

    /**
     * Same flow as showFromNews but with one default item parsed from the
     * negative_feedback_options_default string as "id:name:req"; with fewer than three parts no
     * item is added and nothing is shown. The grid is then empty, the submit sends only that item,
     * and special display is always false.
     */
    public static void showFromParcelable(Fragment context, View anchor
            , Parcelable bindObj) {
        if (context == null || context.isHidden() || !context.getUserVisibleHint()) {
            return;
        }
        ConfigFeedBack feedBack = new ConfigFeedBack();
        feedBack.items = new ArrayList<>();
        String[] srcArr = BaseMainApplication.getInstance().getString(R.string.negative_feedback_options_default).split(":");
        if (srcArr.length >= 3) {
            ConfigFeedBack.FeedBackCfgItem temp = new ConfigFeedBack.FeedBackCfgItem();

            temp.id = Integer.valueOf(srcArr[0]);
            temp.name = srcArr[1];
            temp.req = Integer.valueOf(srcArr[2]);

            feedBack.items.add(temp);
        }


        if (feedBack.items != null && feedBack.items.size() > 0) {
            FragmentManager manager = context.getFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();


            final String TAG = "FeedBackDialogFragment";
            Fragment prev = manager.findFragmentByTag(TAG);
            if (prev != null) {
                transaction.remove(prev);
                transaction.commitAllowingStateLoss();
                transaction = manager.beginTransaction();//开启下一次事务
            }
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);

            FeedBackDialogFragment fragment = FeedBackDialogFragment.newInstance(location
                    , new int[]{anchor.getWidth(), anchor.getHeight()}
                    , feedBack
                    , false
                    , bindObj
            );
            fragment.show(transaction, "FeedBackDialogFragment");
            manager.executePendingTransactions();
        }
    }

}
