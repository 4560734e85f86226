/*
 * Screen for viewing or editing a circle notice. Its behaviour comes from a controller picked by
 * the "k_display_type" extra through Factories.getNoticeFactory. onCreate first lets the
 * controller read the intent, then finds the editor and asks the controller to refresh the view.
 * The controller drives the screen through the Contracts.NoticeView methods here: text, length
 * limit, title, editability and result. Confirm shows a loading dialog and calls
 * controller.submit, and hideLoading clears that dialog.
 */
package com.module.circle.setting.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alnedex.core.statusbar.StatusBarUtil;
import com.alnedex.core.utils.KeyBoardUtils;
import com.module.base.application.BaseActivity;
import com.module.base.circle.create.dialog.LoadingDialog;
import com.module.base.setting.ui.DialogFactory;
import com.module.base.widget.swipeback.SlidingLayout;
import com.module.circle.R;
import com.module.circle.chat.message.Factories;
import com.module.circle.setting.contracts.Contracts;
import com.module.circle.setting.controller.CircleNoticeController;

public class CircleNoticeActivity extends BaseActivity implements View.OnClickListener, Contracts.NoticeView {
	private CircleNoticeController controller;
	private EditText contentEdit;
	private int displayType;
	private LoadingDialog loadingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.circle_activity_setting_notice);
		// Finishes at once when initFromIntent fails, which includes any recreation from saved
		// state.
		if (initFromIntent(savedInstanceState)) {
			findViews();
			bindClickListeners();
			addTextWatcher();
			StatusBarUtil.addStatusBarHeight(findViewById(R.id.toolbar), 1);
			new SlidingLayout(this);
		} else {
			finish();
		}
	}
	
	private void addTextWatcher(){
		contentEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Confirm is enabled only when the trimmed text is non-empty, so "   " disables
				// it. The watcher fires only on edits, not for the initial content.
				if(s.toString().trim().length()==0){
					findViewById(R.id.top_confirm).setEnabled(false);
				}else{
					findViewById(R.id.top_confirm).setEnabled(true);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	
	private void bindClickListeners() {
		findViewById(R.id.top_left).setOnClickListener(this);
		findViewById(R.id.top_confirm).setOnClickListener(this);
	}
	
	private void findViews() {
		contentEdit = (EditText)findViewById(R.id.et_circle_setting_content);
		// Needs the controller from initFromIntent. contentEdit is assigned just before, so the
		// view methods here can use it if refreshView calls them.
		this.controller.refreshView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// setEditable(false) makes the editor non-focusable, so a read-only notice opens no
		// keyboard.
		if (contentEdit.isFocusable()) {
			KeyBoardUtils.openKeybord(contentEdit, this);
		}
	}
	
	@Override
	protected void onPause() {
		KeyBoardUtils.closeKeybord(contentEdit, this);
		super.onPause();
	}
	
	@Override
	public void setMaxLength(int length) {
		contentEdit.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(length)});
	}

	@Override
	public String getText() {
		if (this.contentEdit != null) {
			return this.contentEdit.getText().toString();
		}
		return null;
	}

	@Override
	public void setText(String text) {
		// Empty or null text leaves the current content as it is.
		if (!TextUtils.isEmpty(text)) {
			this.contentEdit.setText(text);
		}
	}

	@Override
	public void setEditable(boolean isEditable) {
		if (isEditable) {
			this.findViewById(R.id.top_confirm).setVisibility(View.VISIBLE);
		} else {
			this.findViewById(R.id.top_confirm).setVisibility(View.GONE);
			this.contentEdit.setFocusable(false);
			this.contentEdit.setFocusableInTouchMode(false);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes any loading dialog before the normal back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			hideLoading();
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void finish() {
		// Every finish, including setResultAndFinish and the cancel button, closes the keyboard
		// first.
		KeyBoardUtils.closeKeybord(contentEdit, this);
		super.finish();
	}
	
	@Override
	public void setResultAndFinish(int resultCode, Intent data) {
		this.setResult(resultCode, data);
		this.finish();
	}

	@Override
	public void setTitle(String title) {
		((TextView)this.findViewById(R.id.top_title)).setText(title);
	}

	private boolean initFromIntent(Bundle savedInstanceState) {
		// A restored instance returns false and so finishes.
		if (savedInstanceState != null) {
			return false;
		}
		Intent intentEx = this.getIntent();
		if (intentEx == null) {
			return false;
		}
		// -1 when the extra is missing; a null controller from the factory also makes init fail.
		this.displayType = intentEx.getIntExtra("k_display_type", -1);

		this.controller = Factories.getNoticeFactory().createController(this.displayType, this);
		if (this.controller == null) {
			return false;
		}

		this.controller.setView(this);
		this.controller.readIntent(intentEx);

		return true;
	}
	
	@Override
	protected void setStatusBar() {
		StatusBarUtil.setTransparentForImageViewInFragment(this,null);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.top_left) {
			this.setResult(Activity.RESULT_CANCELED);
			this.finish();
		} else if (id == R.id.top_confirm) {
			KeyBoardUtils.closeKeybord(this.contentEdit, this);
			// A dialog is created and shown only if none is open, so repeated taps don't stack
			// dialogs; hideLoading nulls it for the next submit.
			if(loadingDialog==null){
				loadingDialog=new LoadingDialog(this);
				loadingDialog.show();
			}
			this.controller.submit();
		}
	}

	@Override
	public void hideLoading(){
		DialogFactory.dismissDialog(this.loadingDialog);
		loadingDialog=null;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		DialogFactory.dismissDialog(loadingDialog);
		loadingDialog=null;
	}
}
