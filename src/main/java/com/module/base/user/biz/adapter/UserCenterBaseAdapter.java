/*
 * Base list adapter for user-center rows: it holds the list of UserBizBase items, answers count,
 * item and id lookups with bounds checks, and keeps a select-mode flag that subclasses apply to
 * each row through initSelectBtn. getView here hands back the recycled view unchanged, so
 * subclasses supply the real row layout.
 */
package com.module.base.user.biz.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.module.base.R;
import com.module.base.skin.SkinHelper;
import com.module.base.user.biz.callback.UserCenterBaseAdapterCallback;
import com.module.base.user.biz.model.UserBizBase;

import java.util.ArrayList;

public class UserCenterBaseAdapter extends BaseAdapter {

    protected CommonLog log = LogFactory.createLog();
    // UI Data
    protected ArrayList<UserBizBase> baseModerList = null;
    // 上下文
    public Context context;
    // 切换背景，主要是控制“选择”按钮的显示
    private boolean isSelectBtnVisible = false;
    // 主要用于回调“选择”操作
    private UserCenterBaseAdapterCallback userCenterBaseAdapterCallback = null;

    public UserCenterBaseAdapter(ArrayList<UserBizBase> baseModerList, UserCenterBaseAdapterCallback userCenterBaseAdapterCallback) {
        this.baseModerList = baseModerList;
        this.userCenterBaseAdapterCallback = userCenterBaseAdapterCallback;
    }

    /**
     * 切换操作背景
     *
     * @param isSelectBtnVisible
     */
    public void setSelectBtnVisible(boolean isSelectBtnVisible) {
        // Leaving select mode clears every item's selected flag so that entering it again starts
        // with nothing checked; notifyDataSetChanged then redraws the buttons.
        this.isSelectBtnVisible = isSelectBtnVisible;
        if (!isSelectBtnVisible) {
            for (UserBizBase baseModer : baseModerList) {
                if (baseModer.isSelected()) {
                    baseModer.setSelected(false);
                }
            }
        }
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        if (baseModerList == null) return 0;
        return baseModerList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null instead of throwing for a null list or an out-of-range position, which
        // subclasses check before drawing a row.
        if ((baseModerList != null) && (position >= 0) && (position < baseModerList.size())) {
            return baseModerList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not stay with an item when the list changes;
        // out-of-range positions give 0.
        if ((baseModerList != null) && (position >= 0) && (position < baseModerList.size())) {
            return position;
        }
        return 0;
    }

    /**
     * 初始化“操作”按钮
     * @param v
     * @param baseModer
     */
    protected void initSelectBtn(ImageView v, UserBizBase baseModer) {

        if (isSelectBtnVisible) {
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.GONE);
        }
        if (baseModer.isSelected()) {
            v.setImageResource(R.drawable.user_center_select_h);
        } else {
            v.setImageResource(R.drawable.user_center_select_n);
        }

        // Alpha is adjusted only when this class's context field has been assigned: 0.5 in night
        // mode, 1 otherwise.
        if (context != null) {
            if (SkinHelper.isNightMode()) {
                v.setAlpha(0.5f);
            } else {
                v.setAlpha(1f);
            }
        }
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        return view;
    }
}
