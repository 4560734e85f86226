/*
 * Lets the user send a friend request to the user whose id arrives in the "user_id" extra, with an
 * editable verification message prefilled from a string resource and the current user's id.
 * Confirming shows a loading dialog and sends the request through MyFriendServerSource. The
 * callbacks close the dialog and then either finish with a "status" result extra (1 when the
 * request was sent, 2 when the error body carries code 324) or keep the screen open with an error
 * toast. A touch listener on the input keeps horizontal drags inside the field while its text
 * overflows.
 */
package com.module.im.message.contact.apply;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.utils.NetworkUtil;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.module.base.application.BaseActivity;
import com.module.base.circle.create.dialog.LoadingDialog;
import com.module.base.circle.util.CircleUserUtil;
import com.module.base.setting.ui.DialogFactory;
import com.module.base.widget.swipeback.SlidingLayout;
import com.module.im.R;
import com.module.im.message.contact.data.remote.MyFriendServerSource;

import org.json.JSONObject;

@Route(path = "/im/add_friend")
public class AddFriendActivity extends BaseActivity implements View.OnClickListener {

    private String userId;

    private EditText inputEdit;

    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.im_tab_message_add_friend);

        // Order matters here: inputEdit must be found before the listeners are bound and the
        // default text is filled, because both use it.
        readUserIdFromIntent(savedInstanceState);

        findInputView();

        bindListeners();

        fillDefaultVerifyText();

        new SlidingLayout(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismisses a dialog that is still showing if the activity is destroyed before the request
        // returns.
        DialogFactory.dismissDialog(loadingDialog);
        loadingDialog = null;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.top_left){
            finish();
        }
        else if (id == R.id.top_confirm){
            loadingDialog = new LoadingDialog(this);
            loadingDialog.show();
            // userId is null if the extra was missing, and the typed text is sent as the
            // verification message.
            new MyFriendServerSource(this).handleFriendRequest(userId, inputEdit.getText().toString(), new OnDataLoadCallBack<Boolean>() {
                @Override
                public void onSuccess(Boolean aBoolean) {
                    // A callback can arrive after finish(), so it returns early instead of
                    // touching the dialog or showing toasts.
                    if (isFinishing()){
                        return;
                    }

                    DialogFactory.dismissDialog(loadingDialog);
                    loadingDialog = null;

                    // A false result shows the send-error toast and keeps the screen open so the
                    // user can try again.
                    if (aBoolean){
                        Toast.makeText(AddFriendActivity.this, R.string.message_add_friend_verify_txt_sent, Toast.LENGTH_SHORT).show();

                        Intent intent = new Intent();
                        // Status 1 tells the caller the request was sent, and observers of
                        // "ACTION_ADD_FRIEND" are notified before the screen closes.
                        intent.putExtra("status", 1);
                        setResult(RESULT_OK, intent);

                        EventEye.notifyObservers("ACTION_ADD_FRIEND", null, null);

                        finish();
                    }
                    else {
                        Toast.makeText(AddFriendActivity.this, R.string.message_add_friend_verify_txt_send_error, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(int i, JSONObject jsonObject, String s) {
                    if (isFinishing()){
                        return;
                    }

                    DialogFactory.dismissDialog(loadingDialog);
                    loadingDialog = null;

                    // Error code 324 in the response body is treated as an outcome rather than a
                    // failure: status 2 is returned and the screen closes without a toast.
                    boolean hasInFriendList = jsonObject != null && jsonObject.optInt("code") == 324;
                    if (hasInFriendList){
                        Intent intent = new Intent();
                        intent.putExtra("status", 2);
                        setResult(RESULT_OK, intent);

                        finish();
                    }else {
                        // Other errors pick the toast by connectivity: the network-error text when
                        // no network is available, otherwise the generic send-error text.
                        if (NetworkUtil.isNetworkAvailable(AddFriendActivity.this)) {
                            Toast.makeText(AddFriendActivity.this, R.string.message_add_friend_verify_txt_send_error, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(AddFriendActivity.this, R.string.message_add_friend_verify_txt_send_net_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }
    }

    private void readUserIdFromIntent(Bundle savedInstanceState){
        if (getIntent() != null){
            // userId stays null when the intent has no "user_id" extra.
            userId = getIntent().getStringExtra("user_id");
        }
    }

    private void findInputView(){
        inputEdit = findViewById(R.id.ask_for_friend_edit);
    }

    private void bindListeners(){
        findViewById(R.id.top_left).setOnClickListener(this);
        findViewById(R.id.top_confirm).setOnClickListener(this);
        inputEdit.setOnTouchListener((view, motionEvent) -> onInputTouch(view, motionEvent));
    }

    private boolean onInputTouch(final View view, final MotionEvent ev){
        // Only while the text overflows the field horizontally does this ask the parents not to
        // intercept, so a long message can be dragged sideways; ACTION_UP hands interception back
        // to them.
        if (inputEdit.canScrollHorizontally(-1) || inputEdit.canScrollHorizontally(1)) {
            view.getParent().requestDisallowInterceptTouchEvent(true);
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                view.getParent().requestDisallowInterceptTouchEvent(false);
            }
        }

        // Returning false lets the EditText still handle the touch itself.
        return false;
    }

    private void fillDefaultVerifyText(){

        // This local id is the current user's, not the target user held in the field it shadows.
        String userId = CircleUserUtil.getUserId();

        inputEdit.setText(String.format(getString(R.string.message_add_friend_verify_txt), userId));
        // Puts the cursor at the end of the prefilled text.
        inputEdit.setSelection(inputEdit.getText().toString().length());
    }

}
