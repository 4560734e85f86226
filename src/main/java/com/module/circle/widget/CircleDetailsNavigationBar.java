/*
 * Inflates a circle-details header into this RelativeLayout, caches its child views, and fills
 * them from a CirCircleModel through load. Constructors that get attributes also read the title,
 * right icon and status-bar flag from the CircleNavigationBar styleable. onAttachedToWindow then
 * uses that flag to pad the top row by the status bar height. Callers attach clicks with the
 * listener setters and switch the join button and right icon with showEmptyView and hideEmptyView.
 * initViews must run before initAttrs, because initAttrs writes into the title and right icon
 * views it looks up.
 */
package com.module.circle.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnedex.core.imagedownload.BlurTransformation;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.statusbar.StatusBarUtil;
import com.alnedex.core.utils.DensityUtils;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.circle.util.CircleUserUtil;
import com.module.base.circle.util.CircleUtil;
import com.module.base.widget.SelectorTextView;
import com.module.base.widget.SequenceSuperposeImage;
import com.module.circle.R;

/**
 * 圈子导航条
 */

public class CircleDetailsNavigationBar extends RelativeLayout {

    private TextView titleView;
    private ImageView leftItemIv;
    private ImageView rightItemIv;
    private SelectorTextView selectorTextView;
    /**
     * Read from autoAddStatusBarHeight and defaults to true, so a bar built in code without
     * attributes is still padded when attached.
     */
    private Boolean isFill = true;
    private ImageView iv_circle_cover;
    private ImageView iv_circle_info_avatar;
    private TextView tv_circle_info_posts_name;
    private TextView tv_circle_info_posts_num;
    private TextView tv_circle_info_person_num;
    private SequenceSuperposeImage ss_circle_info_icon_group;
    /**
     * Context from construction, used by load and loadCover for image loading and for formatting
     * the count strings.
     */
    private Context mContext;
    /**
     * Top row that receives the status bar padding; the rest of the header is left unpadded.
     */
    private RelativeLayout rl_circle_navigation_bar_top;

    /**
     * Code-only constructor: no attributes are read, so the title and right icon stay as the
     * layout defines them and isFill stays true.
     */
    public CircleDetailsNavigationBar(Context context) {
        super(context);
        initViews(context);
    }

    public CircleDetailsNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
        initAttrs(context, attrs, 0);
    }

    public CircleDetailsNavigationBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
        initAttrs(context, attrs, defStyleAttr);
    }

    /**
     * Inflates into this view itself, so findViewById finds the inflated children; an id missing
     * from the layout leaves its field null, which load checks before each use.
     */
    private void initViews(Context context) {
        inflate(context, R.layout.circle_details_navigation_bar, this);
        mContext = context;
        titleView = (TextView) findViewById(R.id.navigation_title_tv);
        leftItemIv = (ImageView) findViewById(R.id.navigation_left_item_iv);
        rightItemIv = (ImageView) findViewById(R.id.navigation_right_item_iv);
        selectorTextView = (SelectorTextView) findViewById(R.id.circle_list_join_tv);
        iv_circle_cover = (ImageView) findViewById(R.id.circle_detail_navigation_cover);
        tv_circle_info_posts_name = (TextView) findViewById(R.id.circle_info_posts_name_tv);
        iv_circle_info_avatar = (ImageView) findViewById(R.id.circle_info_avatar_iv);
        tv_circle_info_posts_num = (TextView) findViewById(R.id.circle_info_posts_num_tv);
        tv_circle_info_person_num = (TextView) findViewById(R.id.circle_info_person_num_tv);
        ss_circle_info_icon_group = (SequenceSuperposeImage) findViewById(R.id.circle_info_icon_group_ll);
        rl_circle_navigation_bar_top = (RelativeLayout) findViewById(R.id.circle_navigation_bar_top_rl);
    }

    /**
     * Skipped when there are no attributes. obtainStyledAttributes on the theme also applies
     * defStyleAttr, and a missing rightButtonSrc resolves to 0. recycle returns the TypedArray to
     * the framework, so it must come after the last read.
     */
    private void initAttrs(Context context, AttributeSet attrs, int defStyleAttr) {
        if (attrs != null && attrs.getAttributeCount() > 0) {
            TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircleNavigationBar, defStyleAttr, 0);
            String title = typedArray.getString(R.styleable.CircleNavigationBar_title);
            titleView.setText(title);
            ;
            int rightButtonSrc = typedArray.getResourceId(R.styleable.CircleNavigationBar_rightButtonSrc, 0);
            rightItemIv.setImageResource(rightButtonSrc);
            isFill = typedArray.getBoolean(R.styleable.CircleNavigationBar_autoAddStatusBarHeight, true);
            typedArray.recycle();
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
        ;
    }

    public void setLeftOnClickListener(OnClickListener listener) {
        leftItemIv.setOnClickListener(listener);
    }

    public void setRightOnClickListener(OnClickListener listener) {
        rightItemIv.setOnClickListener(listener);
    }

    /**
     * One listener serves the icon group, avatar, name and join button; it can tell them apart
     * through the clicked view's id.
     */
    public void setItemOnClickListener(OnClickListener listener) {
        ss_circle_info_icon_group.setOnClickListener(listener);
        iv_circle_info_avatar.setOnClickListener(listener);
        tv_circle_info_posts_name.setOnClickListener(listener);
        selectorTextView.setOnClickListener(listener);
    }

    /**
     * Exposes the right icon so callers can change its image or visibility directly.
     */
    public ImageView getRightItemIv() {
        return rightItemIv;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // isFill is fixed at construction; this check runs on every attach to a window.
        if (isFill) {
            StatusBarUtil.addStatusBarHeight(rl_circle_navigation_bar_top, 1);
        }
    }

    /**
     * Loads the cover URL through the Glide loader with a blur whose first argument scales with
     * screen density: on a density 3.0 screen it is (int)(2.5*3.0) = 7.
     */
    public void loadCover(String cover) {
        GlideImageLoader.getInstance().loadImage(mContext, iv_circle_cover,
                cover, 0,
                0, true, true, true, false,
                new BlurTransformation((int) (2.5 * DensityUtils.getDensity(mContext)), 4), null);
    }

    /**
     * Does nothing for a null model or one reporting isNotComplete, leaving earlier content on
     * screen. Otherwise it fills the avatar, name, post and fan counts (through format strings),
     * icon group, cover, join button and title.
     */
    public void load(CirCircleModel circleModel) {
        if (circleModel != null && !(circleModel.isNotComplete())) {
            CircleUtil.loadImage(mContext, iv_circle_info_avatar, circleModel.getIcon());
            if (tv_circle_info_posts_name != null) {
                tv_circle_info_posts_name.setText(circleModel.getUserName());
            }
            if (tv_circle_info_posts_num != null) {
                tv_circle_info_posts_num.setText(
                        mContext.getString(R.string.circle_post_number,
                                circleModel.getPostCount()));
            }

            if (tv_circle_info_person_num != null) {
                tv_circle_info_person_num.setText(
                        mContext.getString(R.string.circle_person_number,
                                circleModel.getFansCount()));
            }

            if (ss_circle_info_icon_group != null) {
                ss_circle_info_icon_group.setUrlList(circleModel.getIconList());
            }

            if (iv_circle_cover != null) {
                // Draws translucent black over the cover in SRC_OVER mode; the filter is set
                // before the blurred image loads, so it applies once the image arrives.
                iv_circle_cover.setColorFilter(0x36000000, PorterDuff.Mode.SRC_OVER);
                loadCover(circleModel.getCover().getCoverUrl());
            }

            if (selectorTextView != null) {
                // The join button is hidden when the owner id matches
                // CircleUserUtil.getUserId(); otherwise it is shown only while the user does
                // not follow the circle.
                if(circleModel.getOwnerUserId().equals(CircleUserUtil.getUserId())){
                    selectorTextView.setVisibility(View.GONE);
                }else{
                    selectorTextView.setVisibility(circleModel.isAttention()? GONE: VISIBLE);
                }
            }

            if (titleView != null) {
                titleView.setText(circleModel.getTitle());
            }
        }
    }

    /**
     * Hides the join button and right icon for an empty state.
     */
    public void showEmptyView(){
        if (selectorTextView != null) {
            selectorTextView.setVisibility(View.GONE);
        }
        if (rightItemIv != null){
            rightItemIv.setVisibility(View.GONE);
        }
    }

    /**
     * Shows both views unconditionally, which overrides the join-button visibility that load chose
     * from ownership and follow state.
     */
    public void hideEmptyView(){
        if (selectorTextView != null) {
            selectorTextView.setVisibility(View.VISIBLE);
        }
        if (rightItemIv != null){
            rightItemIv.setVisibility(View.VISIBLE);
        }
    }

}
