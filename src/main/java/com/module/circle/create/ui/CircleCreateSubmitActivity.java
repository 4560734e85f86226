/*
 * Final step of creating a circle, where the user picks a privilege level and access type, agrees
 * to the protocol, and submits. It requires the name, description and cover media passed in as
 * Intent extras and closes at once if any is missing. Taps change privilegeLevel and authType, and
 * updateSelection redraws both option pairs from those fields. The activity registers itself as a
 * listener on the shared CircleCreateUtil while it is alive. onResult acts only on a callback
 * whose sub_id matches submitId. The loading dialog shown by submit resets submitId to -1 when it
 * is dismissed or cancelled.
 */
package com.module.circle.create.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.alnedex.core.event.EventEye;
import com.alnedex.core.statusbar.StatusBarUtil;
import com.alnedex.core.utils.NetworkUtil;
import com.luck.picture.lib.entity.LocalMedia;
import com.module.base.application.BaseActivity;
import com.module.base.application.BaseMainApplication;
import com.module.base.circle.create.dialog.LoadingDialog;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.router.CommonRouter;
import com.module.base.setting.ui.DialogFactory;
import com.module.base.widget.swipeback.SlidingLayout;
import com.module.circle.CircleController;
import com.module.circle.R;
import com.module.circle.util.CircleCreateUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class CircleCreateSubmitActivity extends BaseActivity implements View.OnClickListener,
        CircleCreateUtil.OnCircleResultListener
{
    /**
     * Filled from the launching Intent in parseIntent. Only the name, the description and the
     * cover LocalMedia are required; the tag and cover fields fall back to -1 or null.
     */
    private String circleName;
    private String circleDesc;
    private int circleTag;
    private String circleTagVice;
    private int circleCoverForm = -1;
    private int circleCoverType;
    private String circleCoverObject;
    private LocalMedia coverMedia;

    private TextView privilegeCommon;
    private TextView privilegeHigh;
    private TextView authPublic;
    private TextView authPrivate;
    private CheckBox protocolCheckBox;
    private TextView protocolText;

    private int privilegeLevel = 1;     // 等级：1 普通，2 高级
    private int authType       = 1;     // 权限：1 公开，2 私有（需要校验码）
    /**
     * Code returned by the auth code screen. It is cleared when public access is chosen, and the
     * private option is drawn as selected only while it is non-empty.
     */
    private String authCode;

    private LoadingDialog loadingDialog;
    /**
     * Built together with the activity, so the delayed runnable posted in submit runs on the same
     * thread as the UI.
     */
    private Handler       handler = new Handler();

    /**
     * Id of the pending submission, compared with onResult's sub_id. Both dismiss and cancel on
     * the loading dialog reset it to -1.
     */
    private long submitId;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.circle_create_privilege);

        StatusBarUtil.addStatusBarHeight(findViewById(R.id.toolbar), 1);
        // When a required extra is missing, the screen finishes before any view is looked up or
        // any listener is registered.
        if (!parseIntent(savedInstanceState))
        {
            finish();
            return;
        }
        initViews();
        initListeners();
        initState();
        new SlidingLayout(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        DialogFactory.dismissDialog(loadingDialog);
        loadingDialog = null;

        // Pairs with addListener in initListeners, so the shared util stops calling back into this
        // activity once it is destroyed.
        CircleCreateUtil.getInstance().removeListener(this);
    }

    @Override
    protected void setStatusBar()
    {
        StatusBarUtil.setTransparentForImageViewInFragment(this, null);
    }

    @Override
    public void onClick(View v)
    {
        // Every branch, including finish and submit, falls through to updateSelection at the end.
        int viewId = v.getId();
        if (viewId == R.id.top_left)
        {
            finish();
        }
        else if (viewId == R.id.privilege_common)
        {
            privilegeLevel = 1;
        }
        else if (viewId == R.id.privilege_high)
        {
            privilegeLevel = 2;
        }
        else if (viewId == R.id.auth_public)
        {
            authCode = null;
            authType = 1;
        }
        else if (viewId == R.id.auth_private)
        {
            // authType becomes 2 at once, but the private option is highlighted only after
            // onActivityResult stores a code.
            authType = 2;
            CircleController.openAuthCodeForResult(this);
        }
        else if (viewId == R.id.circle_create_finish)
        {
            // 提交完成
            submit();
        }
        updateSelection();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request code 4 stores a code. Any other result keeps the earlier
        // authCode, and the highlight is recomputed either way.
        if (resultCode == RESULT_OK)
        {
            if (requestCode == 4 && data != null)
            {
                authCode = data.getStringExtra("res_auth_code");
            }
        }

        updateSelection();
    }

    private boolean parseIntent(Bundle savedInstanceState)
    {
        Intent intent = getIntent();
        if (intent != null)
        {
            circleName = intent.getStringExtra("circle_name");
            circleDesc = intent.getStringExtra("circle_desc");
            circleTag = intent.getIntExtra("circle_tag", -1);
            circleTagVice = intent.getStringExtra("circle_tag_vice");
            circleCoverForm = intent.getIntExtra("circle_cover_form", -1);
            circleCoverType = intent.getIntExtra("circle_cover_type", -1);
            circleCoverObject = intent.getStringExtra("circle_cover_object");
            coverMedia = intent.getParcelableExtra("circle_cover_local_media");
        }
        // Also returns false when the Intent is null, because the fields then stay unset.
        return !TextUtils.isEmpty(circleName) && !TextUtils.isEmpty(circleDesc) && coverMedia != null;
    }

    private void initViews()
    {
        privilegeCommon = findViewById(R.id.privilege_common);
        privilegeHigh = findViewById(R.id.privilege_high);
        authPublic = findViewById(R.id.auth_public);
        authPrivate = findViewById(R.id.auth_private);
        protocolCheckBox = findViewById(R.id.protocol_checkbox);
        protocolText = findViewById(R.id.privilege_protocol);
    }

    private void initListeners()
    {
        // Makes the link phrase inside the protocol sentence blue and tappable; a tap opens the
        // common web page route.
        final String protocolLink = getResources().getString(R.string.circle_create_protocol_link);
        String protocol = getString(R.string.circle_create_protocol);
        SpannableString protocolSpannableString = new SpannableString(protocol);
        ClickableSpan clickableSpan = new ClickableSpan()
        {
            @Override
            public void onClick(View v)
            {
                Intent intentLink = new Intent(CircleCreateSubmitActivity.this,
                        CommonRouter.getDestinationClass("/news/web_common"));
                intentLink.putExtra("title", "Protocol");
                intentLink.putExtra("url", "http://www.newsapp.example");
                startActivity(intentLink);
            }
        };
        int start = protocol.indexOf(protocolLink);
        if (start < 0)
        {
            start = 0;
        }
        int end = start + protocolLink.length();
        protocolSpannableString.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        protocolSpannableString.setSpan(new ForegroundColorSpan(Color.BLUE), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        protocolText.setText(protocolSpannableString);
        // The transparent highlight hides the tap background. LinkMovementMethod is what lets the
        // ClickableSpan receive touches.
        protocolText.setHighlightColor(Color.TRANSPARENT);
        protocolText.setLinksClickable(true);
        protocolText.setMovementMethod(LinkMovementMethod.getInstance());

        findViewById(R.id.privilege_common).setOnClickListener(this);
        findViewById(R.id.privilege_high).setOnClickListener(this);
        findViewById(R.id.auth_public).setOnClickListener(this);
        findViewById(R.id.auth_private).setOnClickListener(this);
        findViewById(R.id.circle_create_finish).setOnClickListener(this);

        // From here on, onResult can be called by the shared util until onDestroy removes this
        // listener.
        CircleCreateUtil.getInstance().addListener(this);
    }

    private void initState()
    {
        updateSelection();
    }

    private void updateSelection()
    {
        boolean selected;

        // 基本权限
        selected = privilegeLevel == 2;
        // Exactly one option of each pair gets the selected colour and background: level 2
        // highlights the high option, and any other value highlights the common one.
        privilegeCommon.setTextColor(ContextCompat.getColor(this,
                selected ? R.color.skin_circle_category_unselected : R.color.skin_circle_category_selected));
        privilegeCommon.setBackgroundResource(selected ? R.drawable.circle_privilege_nf : R.drawable.circle_privilege_f);
        privilegeHigh.setTextColor(ContextCompat.getColor(this,
                selected ? R.color.skin_circle_category_selected : R.color.skin_circle_category_unselected));
        privilegeHigh.setBackgroundResource(selected ? R.drawable.circle_privilege_f : R.drawable.circle_privilege_nf);

        // 附加权限
        selected = authType == 2 && !TextUtils.isEmpty(authCode);
        // Private is highlighted only when authType is 2 and a code exists. For example, authType
        // 2 with a null authCode still highlights public.
        authPublic.setTextColor(ContextCompat.getColor(this,
                selected ? R.color.skin_circle_category_unselected : R.color.skin_circle_category_selected));
        authPublic.setBackgroundResource(selected ? R.drawable.circle_privilege_nf : R.drawable.circle_privilege_f);
        authPrivate.setTextColor(ContextCompat.getColor(this,
                selected ? R.color.skin_circle_category_selected : R.color.skin_circle_category_unselected));
        authPrivate.setBackgroundResource(selected ? R.drawable.circle_privilege_f : R.drawable.circle_privilege_nf);
    }

    private void submit()
    {
        // 检测协议是否通过
        if (!protocolCheckBox.isChecked())
        {
            Toast.makeText(this, "you should agree the protocol first !", Toast.LENGTH_LONG).show();
            return;
        }

        // Without a code, private access falls back to public before submitting.
        boolean validAuth = authType == 2 && !TextUtils.isEmpty(authCode);
        if (!validAuth)
        {
            authType = 1;
        }

        // Every dismiss() call on this dialog also resets submitId to -1.
        loadingDialog = new LoadingDialog(this)
        {
            @Override
            public void dismiss()
            {
                super.dismiss();
                submitId = -1;
            }
        };
        loadingDialog.show();

        // 3秒后，若对话框仍在显示，则可以取消对话框
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // The null and isShowing checks handle the case where onResult has already closed
                // the dialog within the 3 seconds. Only a dialog that is still showing becomes
                // cancelable by the user.
                if (loadingDialog != null && loadingDialog.isShowing())
                {
                    loadingDialog.setCancelable(true);
                    loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public void onCancel(DialogInterface dialog)
                        {
                            // Cancelling clears submitId, so a later onResult is ignored unless
                            // its id is -1.
                            submitId = -1;
                        }
                    });
                }
            }
        }, 3 * 1000L);
    }

    /**
     * Only onResult is acted on; the other listener callbacks are left empty.
     */
    @Override
    public void onCircleAdded(CirCircleModel data)
    {

    }

    @Override
    public void onProgress(String msg, int progress)
    {

    }

    @Override
    public void onCirclesLoaded(ArrayList<CirCircleModel> datas)
    {

    }

    @Override
    public void onResult(long sub_id, String msg, boolean success, CircleCreateUtil.CircleResult action, JSONObject object)
    {
        // Callbacks whose id differs from submitId are dropped before the dialog or the screen is
        // touched.
        if (submitId != sub_id)
        {
            return;
        }

        DialogFactory.dismissDialog(loadingDialog);
        loadingDialog = null;

        if (success)
        {
            // On success, observers of CIRCLE_CREATE_SUCCESS are notified and the caller receives
            // RESULT_OK with an empty Intent.
            EventEye.notifyObservers("CIRCLE_CREATE_SUCCESS", null, null);
            setResult(RESULT_OK, new Intent());
            finish();
        }
        else
        {
            // The failure message depends on connectivity: the create failure string when a
            // network is available, the network error string when not.
            Toast.makeText(this,
                    getString(NetworkUtil.isNetworkAvailable(BaseMainApplication.getInstance())
                            ? R.string.circle_create_failed  : R.string.app_net_failed),
                    Toast.LENGTH_SHORT)
                    .show();
        }
    }
}
