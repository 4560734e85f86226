/*
 * A PopupWindow whose constructors all pass through init, which inflates the copy-board layout as
 * the content view and sizes it to wrap its content. The popup is touchable from outside and has
 * an empty bitmap background, and the copy option view is kept in a field.
 */
package com.module.circle.chat.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.module.circle.R;

public class CopySeriesBoard extends PopupWindow {
	
	private TextView mCopyOpt;

	public CopySeriesBoard(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public CopySeriesBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public CopySeriesBoard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    public CopySeriesBoard(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }
    
    /**
     * The attribute and style arguments are accepted but not used when building the content.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    	LayoutInflater inflater = LayoutInflater.from(context);
    	View rootView = inflater.inflate(R.layout.circle_widget_copy_series_board, null);
    	
    	mCopyOpt = (TextView) rootView.findViewById(R.id.tv_widget_copy);
    	
    	setOutsideTouchable(true);
    	setBackgroundDrawable(new BitmapDrawable());
    	setContentView(rootView);
    	setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
    	setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
    }

}
