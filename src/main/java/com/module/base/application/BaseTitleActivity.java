/*
 * Gives activities a shared title bar. Whatever content a subclass sets is placed inside a common
 * layout that also holds a title text and left and right image buttons. setContentView must run
 * before any title or button method, because it is what looks up title_tv and the buttons; calling
 * setTitle or a drawable setter earlier meets null fields. Left clicks go through onLeftClick,
 * which finishes the activity unless a subclass returns false; right clicks call the empty
 * onRightClick hook.
 */
package com.module.base.application;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.core.utils.StringUtils;
import com.module.base.R;

public class BaseTitleActivity extends BaseActivity {
    protected LinearLayout contentView;

    protected ImageButton title_left_btn;

    protected ImageButton title_right_btn;

    protected TextView title_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int viewResID) {
        // Inflating with a null parent drops the root's layout_* attributes; the View overload
        // below then adds it with MATCH_PARENT in both directions.
        setContentView(getLayoutInflater().inflate(viewResID, null));
    }
    @Override
    public void setContentView(View view) {
        super.setContentView(R.layout.activity_base_titile);
        contentView = (LinearLayout)findViewById(R.id.content_layout);
        contentView.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        title_left_btn = (ImageButton)findViewById(R.id.title_left_btn);
        if(title_left_btn != null)
            title_left_btn.setOnClickListener(new OnLeftClickListener());
        title_right_btn = (ImageButton)findViewById(R.id.title_right_btn);
        if(title_right_btn != null)
            title_right_btn.setOnClickListener(new OnRightClickListener());
        title_tv = ((TextView)findViewById(R.id.title_tv));
        // Copies the activity's current title into title_tv, since the setTitle overrides below
        // write only to that view.
        setTitle(getTitle());
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getString(titleId));
    }

    @Override
    public void setTitle(CharSequence title) {
        // A null title becomes the string "null" here, so it is not treated as empty and is passed
        // to setText unchanged.
        if(StringUtils.isEmpty(String.valueOf(title)))
            title_tv.setText("");
        else
            title_tv.setText(title);
    }
    
    public void setTitleBoldStyle(){
        title_tv.getPaint().setFakeBoldText(true);
    }
    
    public void setRightDrawable(int resId){
        setRightDrawable(getResources().getDrawable(resId));
    }
    
    public void setRightDrawable(Drawable drawable){
        // A null drawable hides the right button with GONE, so it takes no space; a non-null one
        // sets the image and shows the button.
        if(drawable != null)
        {
            title_right_btn.setImageDrawable(drawable);
            title_right_btn.setVisibility(View.VISIBLE);
        }
        else
        {
            title_right_btn.setVisibility(View.GONE);
        }
        
    }

    private class OnLeftClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (onLeftClick())
                finish();
        }
    }
    
    /**
     * Hook for subclasses: return false to keep the activity open after the left button is
     * pressed.
     */
    protected boolean onLeftClick(){
        return true;
    }
    
    private class OnRightClickListener implements View.OnClickListener{
        
        @Override
        public void onClick(View v) {
            onRightClick();
        }
    }
    
    protected void onRightClick(){
        
    }

    public void setLeftDrawable(int resId) {
        title_left_btn.setImageResource(resId);
    }
}
