/*
 * Base activity for user-center list screens that wraps each subclass layout in a shared frame
 * with a title bar, a right edit button and a bottom delete menu. Edit mode means the bottom menu
 * is visible. The right button toggles it, while the left button and the back key leave it when it
 * is active and otherwise close the screen. SelectCallback records chosen ids in selectedIds and
 * refreshes the delete button's count and color. Subclasses must call setContentView(int) first,
 * because that is the only place the shared views are bound.
 */
package com.module.news.guides;

import android.annotation.SuppressLint;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.core.utils.DensityUtils;
import com.module.base.application.BaseActivity;
import com.module.base.skin.SkinHelper;
import com.module.base.user.biz.adapter.UserCenterBaseAdapter;
import com.module.base.user.biz.callback.UserCenterBaseAdapterCallback;
import com.module.base.widget.swipeback.SlidingLayout;
import com.module.news.R;

import java.util.ArrayList;

/** 个人中心相关activity的基类
 */
public class UserCenterBaseActivity extends BaseActivity {

    protected CommonLog log = LogFactory.createLog();

    /** 滑动界面 */
    private SlidingLayout slidingLayout;

    /** 右边button */
    protected TextView rightButton = null;
    /** 页面主题 */
    protected TextView titleView = null;
    /** 删除数量 */
    protected TextView deleteNumView = null;
    /** 删除按钮 */
    protected TextView deleteButton = null;

    /**
     * Ids ticked in edit mode; the list is cleared whenever edit mode is left, so each edit
     * session starts empty.
     */
    protected ArrayList<Long> selectedIds = null;         //选中的id数组

    /**
     * Set by the subclass; toggleEditMode dereferences it, so it must be non-null before edit mode
     * is entered.
     */
    protected UserCenterBaseAdapter adapter = null;

    /** 选中｜非选中的回调 */
    protected SelectCallback selectCallback = null;

    /** content container */
    protected LinearLayout contentContainer = null;
    /** back button */
    private ImageButton leftButton = null;
    /** 底部菜单 */
    private LinearLayout bottomMenu = null;

    /** 主题色 */
    private ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xff4cb050);

    @Override
    public void setContentView(int layoutResID) {
        // The parameter is not passed to super. The shared frame becomes the content view, and the
        // subclass layout is inflated into its container. Inflating with a null parent drops that
        // layout's own root params, so it is added with MATCH_PARENT in both directions.
        super.setContentView(R.layout.user_center_base_layout);
        View root = findViewById(R.id.user_center_layout_root);
        contentContainer = (LinearLayout)root.findViewById(R.id.user_center_layout);
        contentContainer.addView(getLayoutInflater().inflate(layoutResID, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        bindViews(root);
    }

    /** 初始化控件 */
    private void bindViews(View root){
        leftButton = (ImageButton)root.findViewById(R.id.left_btn);
        rightButton = (TextView) root.findViewById(R.id.right_btn);
        titleView = (TextView) root.findViewById(R.id.title);
        bottomMenu = (LinearLayout) root.findViewById(R.id.user_center_botton_menu);
        deleteNumView = (TextView) root.findViewById(R.id.user_center_delete_num);
        deleteButton = (TextView) root.findViewById(R.id.user_center_delete_btn);
        rightButton.setVisibility(View.VISIBLE);  //创建时右边按钮显示

        // The list and the callback are created only if a subclass has not already set them, so
        // earlier values survive.
        if(selectedIds == null){
            selectedIds = new ArrayList<Long>();
        }

        UserCenterBaseClicListen listen = new UserCenterBaseClicListen();
        leftButton.setOnClickListener(listen);
        rightButton.setOnClickListener(listen);

        if(selectCallback == null){
            selectCallback = new SelectCallback();
        }

        slidingLayout = new SlidingLayout(this);
    }

    private class UserCenterBaseClicListen implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.left_btn) {
                if (bottomMenu.getVisibility() == View.VISIBLE) {            //编辑状态
                    toggleEditMode();
                } else {
                    finish();
                }
            } else if (id == R.id.right_btn) {
                // Without an adapter there are no selection buttons to show, so the toggle is
                // skipped and only logged.
                if(adapter == null) {
                    log.i("The baseAdapter is null !!!");
                    return;
                }
                toggleEditMode();
            }
        }
    }

    /** 返回键监听操作 */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is consumed only in edit mode, mirroring the left button; otherwise the default key
        // handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && bottomMenu.getVisibility() == View.VISIBLE) {
            toggleEditMode();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /** 切换编辑模式, 点击右边按钮使用 */
    protected void toggleEditMode() {
        /* 编辑状态 */
        if(View.GONE == bottomMenu.getVisibility()) {
            bottomMenu.setVisibility(View.VISIBLE);
            bottomMenu.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottom_up));
            rightButton.setText(R.string.cancel);                            //右边按钮文字"编辑->取消"
            // Shows the adapter's selection buttons, then pads the container by 44dp so its last
            // rows do not sit under the now-visible menu.
            adapter.setSelectBtnVisible(true);
            //contentContainer底部留出菜单的padding
            contentContainer.setPadding(0,0,0, DensityUtils.dp2px(this,44.0F));
            contentContainer.requestLayout();
            refreshDeleteButton();       //刷新删除按钮
            // Swipe-back is disabled while selecting and re-enabled when edit mode ends.
            slidingLayout.getSlidingView().setEnable(false);   //不可向右滑动
        }else {
            bottomMenu.setVisibility(View.GONE);
            bottomMenu.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottom_down));
            rightButton.setText(R.string.edit);        //右边按钮文字"取消->编辑"
            adapter.setSelectBtnVisible(false);
            // Clearing before refreshDeleteButton makes the label drop its count and switch to the
            // inactive color.
            selectedIds.clear();
            contentContainer.setPadding(0,0,0,0);
            contentContainer.requestLayout();
            refreshDeleteButton(); //刷新删除按钮，所有按钮变成统一的不可用颜色、文字
            slidingLayout.getSlidingView().setEnable(true);    //可向右滑动
        }
    }

    /** 刷新删除的按钮（文字和状态）, 使用场景：选中／非选中 */
    @SuppressLint("StringFormatMatches")
    private void refreshDeleteButton(){
        /* 更新"删除"文字 */
        String deleteText = getResources().getString(R.string.user_center_select_delete);
        // With three selected ids the label gains "(3)" and uses the theme color; with none, the
        // bare label uses the assist color. Each color has a night and a day variant.
        if (selectedIds.size() != 0) {
            deleteText += ("(" + String.valueOf(selectedIds.size()) + ")");

            deleteButton.setTextColor(ContextCompat.getColor(this, SkinHelper.isNightMode() ?
                    R.color.skin_base_theme_color_night : R.color.skin_base_theme_color));
        }
        else {
            deleteButton.setTextColor(ContextCompat.getColor(this, SkinHelper.isNightMode() ?
                    R.color.theme_assist_text_night_color : R.color.skin_theme_assist_text_color));
        }

        deleteButton.setText(deleteText);
    }

    /** 判断是否是编辑模式 */
    protected boolean isEditMode() {
        return bottomMenu.getVisibility() == View.VISIBLE;
    }

    protected class SelectCallback implements UserCenterBaseAdapterCallback {

        public void select(long id) {
            // No duplicate check is made, so each call adds one entry and raises the shown count
            // by one.
            selectedIds.add(Long.valueOf(id));
            refreshDeleteButton();
        }

        public void deselect(long id) {
            if(selectedIds.contains(id)){
                // Boxing to Long makes this remove(Object), which deletes the first matching id
                // rather than the element at index id.
                selectedIds.remove(Long.valueOf(id));
                refreshDeleteButton();
            }
        }
    }
}
