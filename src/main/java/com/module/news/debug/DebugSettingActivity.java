/*
 * Debug screen that shows and toggles the static flags in Debug through switches and offers test
 * tools: opening a news or video detail from a typed content id and link type, opening the subject
 * screen, copying the uid, deleting cached channel files and then exiting the process, and turning
 * on crash logging. onCreate binds every view and seeds each switch from Debug before attaching
 * the shared SwitchListener. SwitchListener flips the matching Debug field on each change instead
 * of copying isChecked, so a flag and its switch agree only while each real state change fires the
 * listener exactly once.
 */
package com.module.news.debug;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.alnedex.core.utils.ObjectSaveUtils;
import com.alnedex.core.utils.StringUtils;
import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.alnedex.se.config.MustParam;
import com.memetix.mst.translate.Translate;
import com.module.base.application.BaseMainApplication;
import com.module.base.application.BaseTitleActivity;
import com.module.base.application.CrashHandler;
import com.module.news.R;
import com.module.news.detail.controller.NewsDetailController;
import com.module.news.detail.subject.SubjectActivity;

import java.io.File;

public class DebugSettingActivity extends BaseTitleActivity {
    SwitchCompat debugSwitch = null;
    SwitchCompat newIdSwitch = null;
    SwitchCompat cpackSwitch = null;
    SwitchCompat detailIdSwitch = null;
    SwitchCompat detailCpackSwitch = null;
    SwitchCompat detailFeedbackSwitch = null;
    SwitchCompat translatorSwitch = null;
    Button detailButton = null;
    Button videoButton = null;
    Button h5Button = null;
    Button newsCacheButton = null;
    Button uidButton = null;
    Button cacheButton = null;
    /**
     * True only if the five flags other than translator and nlp were all on when the screen
     * opened; the master switch uses it to decide whether to turn its children off or on.
     */
    Boolean allSwitchesOn = false;
    /**
     * Created with the activity on the main thread, so runnables posted from the cleanup task run
     * there and may show toasts.
     */
    Handler handler = new Handler();
    /**
     * Spinner labels. mapLinkTypeValue matches these exact strings, so a label added or renamed
     * here needs a matching case there.
     */
    String[] linkTypeNames = {"native 0x0002", "webview 0x0001", "double 0x0004", "brower 0x0008", "pure webview 0x0010", "no action", "under detail'read source' 0x0100",
            "play in list 0x0040", "play in detail", "Smartview 0x1000", "H5 native 0x2000"};

    private SwitchCompat nlpSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.debug_setting);
        initHeader();

        // Sets the translation client's credentials as static client state, before any translation
        // is requested through Debug.
        Translate.setClientId("YOUR_CLIENT_ID");
        Translate.setClientSecret("YOUR_CLIENT_SECRET");

        SwitchListener switchListener = new SwitchListener();
        debugSwitch = (SwitchCompat) findViewById(R.id.debugSwitch);
        newIdSwitch = (SwitchCompat) findViewById(R.id.newIdSwitch);
        detailIdSwitch = (SwitchCompat) findViewById(R.id.detailIdSwitch);
        cpackSwitch = (SwitchCompat) findViewById(R.id.cpackSwitch);
        detailCpackSwitch = (SwitchCompat) findViewById(R.id.detailCpackSwitch);
        detailFeedbackSwitch = (SwitchCompat) findViewById(R.id.detailFeedbackSwitch);
        nlpSwitch = (SwitchCompat) findViewById(R.id.nlpSwitch);
        translatorSwitch = (SwitchCompat) findViewById(R.id.translatorSwitch);

        allSwitchesOn = Debug.newIdEnabled &&
                Debug.cpackEnabled &&
                Debug.detailIdEnabled &&
                Debug.detailCpackEnabled &&
                Debug.detailFeedbackEnabled;

        // States are set before the listeners are attached below, so these calls do not reach
        // SwitchListener and do not flip any Debug field.
        debugSwitch.setChecked(allSwitchesOn);
        newIdSwitch.setChecked(Debug.newIdEnabled);
        detailIdSwitch.setChecked(Debug.detailIdEnabled);
        cpackSwitch.setChecked(Debug.cpackEnabled);
        detailCpackSwitch.setChecked(Debug.detailCpackEnabled);
        detailFeedbackSwitch.setChecked(Debug.detailFeedbackEnabled);
        translatorSwitch.setChecked(Debug.translatorEnabled);
        nlpSwitch.setChecked(Debug.nlpEnabled);


        debugSwitch.setOnCheckedChangeListener(switchListener);
        newIdSwitch.setOnCheckedChangeListener(switchListener);
        cpackSwitch.setOnCheckedChangeListener(switchListener);
        detailIdSwitch.setOnCheckedChangeListener(switchListener);
        detailCpackSwitch.setOnCheckedChangeListener(switchListener);
        detailFeedbackSwitch.setOnCheckedChangeListener(switchListener);
        translatorSwitch.setOnCheckedChangeListener(switchListener);

        // nlp shares the listener but is not driven by the master switch.
        nlpSwitch.setOnCheckedChangeListener(switchListener);

        detailButton = (Button) findViewById(R.id.detailButton);
        videoButton = (Button) findViewById(R.id.videoButton);


        h5Button = (Button) findViewById(R.id.h5_button);

        newsCacheButton = (Button) findViewById(R.id.news_cache_button);


        h5Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DebugSettingActivity.this, SubjectActivity.class);
                startActivity(intent);
            }
        });

        newsCacheButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        // Both buttons open the same dialog. The title text itself selects the mode, because
        // showContentIdDialog compares it with the video title to hide the spinner and force link
        // type 64.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showContentIdDialog("输入资讯id、选择link_type");
            }
        };
        detailButton.setOnClickListener(clickListener);

        View.OnClickListener videoClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showContentIdDialog("输入视频id");
            }
        };

        videoButton.setOnClickListener(videoClickListener);


        // Read once here and captured, so the copy button always copies the uid shown on its
        // label.
        final String uid = MustParam.getInstance(DebugSettingActivity.this).getUid();
        uidButton = (Button) findViewById(R.id.uidButton);
        uidButton.setText("UID:" + uid + "\n(点击拷贝)");
        uidButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText("label", uid));
                Toast.makeText(getApplication(), "已经复制", Toast.LENGTH_SHORT).show();
            }
        });

        cacheButton = (Button) findViewById(R.id.cacheButton);
        cacheButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(DebugSettingActivity.this, "开始清理", Toast.LENGTH_SHORT).show();
                // The scan and deletes are handed to ObjectSaveUtils.asyncTask, and UI work comes
                // back through handler.
                ObjectSaveUtils.asyncTask(new Runnable() {
                    @Override
                    public void run() {
                        File fileDir = BaseMainApplication.getInstance().getFilesDir();
                        if (fileDir != null) {
                            // Deletes by name every file in the app files directory whose name
                            // contains "channel"; a file named channel_list would match.
                            for (File file : fileDir.listFiles()) {
                                if (file.getName().contains("channel")) {
                                    ObjectSaveUtils.deleteFileCache(BaseMainApplication.getInstance(), file.getName());
                                }
                            }
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(DebugSettingActivity.this, "清理完毕，请勿操作，稍后重启", Toast.LENGTH_SHORT).show();
                                log.i("测试同学请注意,这不是崩溃!清理完表数据后。主动杀掉了app进程,app重启。我知道这个现象很像崩溃,但确实不是。");
                            }
                        });
                        // Ends the process three seconds after cleanup so the app restarts without
                        // the deleted cache. If this post is already queued when onDestroy clears
                        // the handler, leaving the screen cancels the exit.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                System.exit(0);
                            }
                        }, 3000);
                    }
                }, null);

            }
        });

        Button crashlogButton = (Button) findViewById(R.id.crashLogbtn);

        crashlogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(DebugSettingActivity.this, "崩溃信息Log已开启，若有崩溃请到SD卡查看，退出app自动关闭", Toast.LENGTH_LONG).show();
                ((Button) v).setText("Crash log（已经开启）");
                // Crash logging starts only when clicked, and every click calls init again.
                CrashHandler.getInstance().init(DebugSettingActivity.this);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending cleanup toasts and the delayed exit so they do not run against a destroyed
        // activity.
        handler.removeCallbacksAndMessages(null);
    }

    private void initHeader() {
        setTitle("Debug Setting");
        setLeftDrawable(R.drawable.header_back_selector);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Each branch toggles its flag rather than reading isChecked, which keeps flags right only if
     * every change reaches here once.
     */
    class SwitchListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int id = buttonView.getId();
            if (id == R.id.debugSwitch) {

                // Children are set through setChecked, which fires this listener only for switches
                // whose state really changes. For example, turning the master on with newId on and
                // cpack off flips only cpackEnabled. The translator switch is cascaded too, though
                // it is not counted in allSwitchesOn.
                if (allSwitchesOn) {
                    newIdSwitch.setChecked(false);
                    detailIdSwitch.setChecked(false);
                    cpackSwitch.setChecked(false);
                    detailCpackSwitch.setChecked(false);
                    detailFeedbackSwitch.setChecked(false);
                    translatorSwitch.setChecked(false);
                } else {
                    newIdSwitch.setChecked(true);
                    detailIdSwitch.setChecked(true);
                    cpackSwitch.setChecked(true);
                    detailCpackSwitch.setChecked(true);
                    detailFeedbackSwitch.setChecked(true);
                    translatorSwitch.setChecked(true);
                }
                // Flipped independently of isChecked, so the next master change goes the other
                // way.
                allSwitchesOn = !allSwitchesOn;
            } else if (id == R.id.newIdSwitch) {
                Debug.newIdEnabled = !Debug.newIdEnabled;
            } else if (id == R.id.detailIdSwitch) {
                Debug.detailIdEnabled = !Debug.detailIdEnabled;
            } else if (id == R.id.cpackSwitch) {
                Debug.cpackEnabled = !Debug.cpackEnabled;
            } else if (id == R.id.detailCpackSwitch) {
                Debug.detailCpackEnabled = !Debug.detailCpackEnabled;
            } else if (id == R.id.detailFeedbackSwitch) {
                Debug.detailFeedbackEnabled = !Debug.detailFeedbackEnabled;
            } else if (id == R.id.translatorSwitch) {
                Debug.translatorEnabled = !Debug.translatorEnabled;
            } else if (id == R.id.nlpSwitch){
                Debug.nlpEnabled = !Debug.nlpEnabled;
            }
        }
    }

    /**
     * Returns the hex part of a spinner label. "no action", "play in detail" and any unknown name
     * give an empty string, which the dialog turns into link type 2.
     */
    private String mapLinkTypeValue(String name) {
        String result = "";
        switch (name) {
            case "native 0x0002":
                result = "0x0002";
                break;
            case "webview 0x0001":
                result = "0x0001";
                break;
            case "double 0x0004":
                result = "0x0004";
                break;
            case "brower 0x0008":
                result = "0x0008";
                break;
            case "pure webview 0x0010":
                result = "0x0010";
                break;
            case "no action":
                result = "";
                break;
            case "under detail'read source' 0x0100":
                result = "0x0100";
                break;
            case "play in list 0x0040":
                result = "0x0040";
                break;
            case "play in detail":
                result = "";
                break;
            case "Smartview 0x1000":
                result = "0x1000";
                break;
            case "H5 native 0x2000":
                result = "0x2000";
                break;
        }
        return result;
    }

    protected void showContentIdDialog(final String title) {
        LayoutInflater inflater = LayoutInflater.from(BaseMainApplication.getInstance().getApplicationContext());
        final View view = inflater.inflate(R.layout.dialog_contentid_linktype, null);
        final EditText contentIdInput = (EditText) view.findViewById(R.id.debug_content_id);
        final EditText pureWebUrlInput = (EditText) view.findViewById(R.id.debug_pure_web_url);
        final Spinner linkTypeSpinner = (Spinner) view.findViewById(R.id.debug_link_type);

        // In video mode the spinner is hidden and never gets an adapter, and the confirm handler
        // never reads its selection.
        if (title.equals("输入视频id")) {
            linkTypeSpinner.setVisibility(View.GONE);
        } else {
            linkTypeSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, linkTypeNames));
        }

        linkTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Pure webview fills a placeholder id so the non-empty check on confirm passes,
                // then moves focus to the URL field. Any other choice clears the id field.
                if ("pure webview 0x0010".equals(linkTypeNames[position])) {
                    contentIdInput.setText("contentid");
                    pureWebUrlInput.requestFocus();
                } else {
                    contentIdInput.setText("");
                    contentIdInput.requestFocus();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(title);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setView(view);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The id is used as typed, without trimming, while the URL is trimmed.
                String contentId = contentIdInput.getText().toString();
                String pureWebUrl = pureWebUrlInput.getText().toString().trim();
                // An empty id opens nothing, but the dialog is still dismissed.
                if (!contentId.equals("")) {
                    FlowNewsinfo newsinfo = new FlowNewsinfo();
                    newsinfo.content_id = contentId;
                    if (title.equals("输入视频id")) {
                        // 64 is 0x0040, the same value as the "play in list" label.
                        newsinfo.link_type = 64;
                    } else {
                        String linkTypeStr = linkTypeSpinner.getSelectedItem().toString();
                        String linkType = mapLinkTypeValue(linkTypeStr);
                        // An empty mapping falls back to 2, the "native 0x0002" value. For
                        // example, "no action" maps to "" and becomes 2, while "Smartview 0x1000"
                        // passes "0x1000" to parseHexInt.
                        if (StringUtils.isEmpty(linkType)) {
                            newsinfo.link_type = 2;
                        } else {
                            newsinfo.link_type = FlowNewsinfo.Parser.parseHexInt(linkType);
                        }
                    }
                    // scenario 根据调测需要传对应的scenario值
                    newsinfo.scenario = "0x010722";

                    // Set even when empty; only a pure webview entry is expected to fill it.
                    newsinfo.url = pureWebUrl;
                    NewsDetailController.openNewsDetailPlain(DebugSettingActivity.this, newsinfo);
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", null);
        builder.create().show();

    }
}
