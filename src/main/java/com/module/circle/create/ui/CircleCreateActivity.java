/*
 * Runs a form for creating a circle. The user enters a name and a description, picks one tag from
 * a flow layout, and chooses a cover from the camera, the gallery or a preset list; publishing
 * passes these values to CircleCreateUtil and closes the screen. onCreate calls initFromState,
 * initViews, initListeners and bindSavedState in that order, so saved state is read before the
 * views are looked up, and the adapter and cover preview are bound only after the views exist.
 * selectedTagIndex, coverFrom, coverType, coverObject and localMedia are the shared form state:
 * tag clicks, activity results and the text watchers change them, updateNextButton and
 * hasUnsavedContent read them, and onSaveInstanceState keeps them across recreation.
 */
package com.module.circle.create.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.statusbar.StatusBarUtil;
import com.luck.picture.lib.CameraPermissionUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.module.base.application.BaseActivity;
import com.module.base.application.BaseMainApplication;
import com.module.base.circle.setting.dialog.ConfirmDialog;
import com.module.base.config.ConfigCircle;
import com.module.base.config.ConfigMgr;
import com.module.base.setting.ui.DialogFactory;
import com.module.base.widget.swipeback.SlidingLayout;
import com.module.circle.CircleController;
import com.module.circle.R;
import com.module.circle.create.dialog.ReSourceSelectorDialog;
import com.module.circle.create.widget.FlowLayout;
import com.module.circle.create.widget.TagAdapter;
import com.module.circle.create.widget.TagFlowLayout;
import com.module.circle.detail.adapter.CircleListPlusAdapter;
import com.module.circle.util.CircleCreateUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the three listener interfaces so that view clicks, confirm-dialog buttons and
 * cover-source picks all arrive at this one object, which holds the form state they change.
 */
public class CircleCreateActivity extends BaseActivity implements
        View.OnClickListener, ConfirmDialog.IConfirmDialogClickListener, ReSourceSelectorDialog.IDialogItemClickListener {

    private ScrollView scrollView;
    private EditText nameEdit;
    private EditText descEdit;
    private TagFlowLayout tagLayout;
    private EditText categoryEdit;
    private ImageView coverView;
    private View coverAddView;
    private View nextStepView;

    private LayoutInflater inflater;
    private ArrayList<ConfigCircle.Tag> tags;
    private TagAdapter<ConfigCircle.Tag> tagAdapter;
    private ConfirmDialog confirmDialog;
    private ReSourceSelectorDialog resourceDialog;
    private RxPermissions rxPermissions;

    /**
     * Upper bound on name length, enforced twice: by a LengthFilter and by a watcher that puts
     * back the last text that was within the bound.
     */
    private final int maxNameLength = 5000;
    private final int maxDescLength = 5000;

    /**
     * -1 means no tag is chosen. Any other value is an index into tags, and readers check that it
     * lies in [0, tags.size()) before using it.
     */
    private int selectedTagIndex = -1;
    /**
     * Holds the value from PictureMimeType for picked media, or the preset's own coverType; a
     * value of 2 makes coverObject be read as a video.
     */
    private int coverType;
    /**
     * -1 means no cover yet. Camera and gallery results both set 1, and preset results set 3;
     * updateNextButton also accepts 2.
     */
    private int coverFrom = -1;
    /**
     * Gson JSON of the preset's image or video object. It is set to null when a local picture is
     * picked, so a stale preset no longer counts as the cover.
     */
    private String coverObject;
    /**
     * The picked local file; it is set to null when a preset cover is chosen.
     */
    private LocalMedia localMedia;
    private long createTime;
    /**
     * True only when onCreate received saved state; it tells bindSavedState to redraw the tag
     * selection and the cover.
     */
    private boolean restored = false;

    /**
     * onDestroy removes every pending callback and message on this handler.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_create);
        // Pads the toolbar by the status bar height, because setStatusBar makes the bar
        // transparent and content would otherwise sit under it.
        StatusBarUtil.addStatusBarHeight(findViewById(R.id.toolbar),1);

        initFromState(savedInstanceState);
        initViews();
        initListeners();
        // Must run after initViews, because it uses tagLayout, coverView, coverAddView and
        // scrollView.
        bindSavedState();

        // Swipe-back layout built around this activity; the instance is not stored in a field.
        new SlidingLayout(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismisses both dialogs and drops their references so neither outlives the window, then
        // clears the handler so no posted work runs after destroy.
        DialogFactory.dismissDialog(resourceDialog);
        resourceDialog = null;
        DialogFactory.dismissDialog(confirmDialog);
        confirmDialog = null;
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the ACTION_DOWN of the back key is intercepted. Returning true consumes it so the
        // screen stays open under the dialog; with no content the super call closes the screen as
        // usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (hasUnsavedContent()) {
                // A new dialog is built on each press, and the field is overwritten.
                confirmDialog = new ConfirmDialog(this);
                confirmDialog.setTitleRes(R.string.circle_create_exit);
                confirmDialog.setClickListener(this);
                confirmDialog.show();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Keys must match those read in initFromState. The tag list itself is saved so that the
        // restored index refers to the same order, even if the config tags differ next time.
        outState.putParcelableArrayList("mTagList", tags);
        outState.putInt("selectedIndex",selectedTagIndex);
        outState.putInt("circle_cover_from", coverFrom);
        outState.putInt("circle_cover_type", coverType);
        outState.putString("circle_cover_object",coverObject);
        outState.putParcelable("mLocalMedia",localMedia);
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setTransparentForImageViewInFragment(this, null);
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; ids other than the three registered in
        // initListeners do nothing.
        int id = v.getId();
        if (id == R.id.top_left) {
            AnalysisProxy.onEvent(BaseMainApplication.getInstance(),"Create_circle_return_click");
            if (hasUnsavedContent()) {
                confirmDialog = new ConfirmDialog(this);
                confirmDialog.setTitleRes(R.string.circle_create_exit);
                confirmDialog.setClickListener(this);
                confirmDialog.show();
            } else {
                finish();
            }
        } else if (id == R.id.circle_cover_container) {
            AnalysisProxy.onEvent(BaseMainApplication.getInstance(),"Create_circle_cover_click");
            resourceDialog = new ReSourceSelectorDialog(this);
            resourceDialog.setOnItemClickListener(this);
            resourceDialog.show();
        } else if (id == R.id.circle_create_next_step) {
            AnalysisProxy.onEvent(BaseMainApplication.getInstance(),"Circle_publish_button_click");
            // publishCircle calls finish, which only schedules the close, so the counter and event
            // below still run on every click.
            publishCircle();
            //圈子数加1
            CircleListPlusAdapter.joinedCircleCount++;
            EventEye.notifyObservers("CIRCLE_UPDATE_POST_INFO", null, null);
        }
    }

    @Override
    public void onConfirm(ConfirmDialog v) {
        AnalysisProxy.onEvent(BaseMainApplication.getInstance(),"Create_circle_dialog_confirm");
        // Confirm means the user accepts losing the entered data, so the dialog is closed and the
        // screen finished.
        DialogFactory.dismissDialog(confirmDialog);
        confirmDialog = null;

        finish();
    }

    @Override
    public void onCancel(ConfirmDialog v) {
        AnalysisProxy.onEvent(BaseMainApplication.getInstance(),"Create_circle_dialog_cancel");
        DialogFactory.dismissDialog(confirmDialog);
        confirmDialog = null;
    }

    /**
     * 封面来源（1 拍摄，2 相册，3 系统预设）
     */
    @Override
    public void onItemClick(int position) {
        // Closes the selector before launching the chosen source. Positions other than 1, 2 and 3
        // only close it.
        DialogFactory.dismissDialog(resourceDialog);
        resourceDialog = null;
        //拍摄
        if (position == 1) {
            // The camera opens only inside the permission callback when access is granted; if it
            // is denied nothing opens and the cover is unchanged. The analytics event below is
            // sent right away, whatever the outcome.
            CameraPermissionUtil.requestCameraPermissions(rxPermissions, CircleCreateActivity.this,
                    new CameraPermissionUtil.IPermissionListener() {
                        @Override
                        public void onPermissionResult(boolean granted) {
                            if (granted) {
                                CircleController.openCamera(CircleCreateActivity.this);
                            }
                        }
                    });
            AnalysisProxy.onEvent(BaseMainApplication.getInstance(),"Cover_dialog_shot_click");
        } else if (position == 2) {
            //相册
            CircleController.openPictureSelector(CircleCreateActivity.this);
            AnalysisProxy.onEvent(BaseMainApplication.getInstance(),"Cover_dialog_album_click");
        } else if (position == 3) {
            // 系统预设
            CircleController.openSystemCoverForResult(CircleCreateActivity.this);
            AnalysisProxy.onEvent(BaseMainApplication.getInstance(),"Cover_dialog_system_click");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled picker leaves the previous cover state as it
        // was; updateNextButton still runs at the end.
        if (resultCode == Activity.RESULT_OK) {

            // 拍摄图片返回
            if (requestCode == 909) {
                // Only the first returned item becomes the cover; an empty or null list changes
                // nothing.
                List<LocalMedia> previewSelectList = PictureSelector.obtainMultipleResult(data);
                if (previewSelectList != null && previewSelectList.size() > 0) {
                    coverFrom = 1;
                    localMedia = previewSelectList.get(0);
                    // 按优先级选取图片路径
                    String path;
                    // Path priority is custom cover, then compressed, then cropped, then original;
                    // for example, media that is cut but not compressed yields the cut path.
                    if (localMedia.hasCover() && !TextUtils.isEmpty(localMedia.getCoverPath())) {
                        path = localMedia.getCoverPath();
                    } else if (localMedia.isCompressed() && !TextUtils.isEmpty(localMedia.getCompressPath())) {
                        path = localMedia.getCompressPath();
                    } else if (localMedia.isCut() && !TextUtils.isEmpty(localMedia.getCutPath())) {
                        path = localMedia.getCutPath();
                    } else {
                        path = localMedia.getPath();
                    }
                    //设置圈子封面
                    coverType = PictureMimeType.isPictureType(localMedia.getPictureType());
                    // Clearing coverObject stops an earlier preset from being sent alongside the
                    // local file.
                    coverObject = null;
                    //加载封面图片
                    GlideImageLoader.getInstance().loadImage(CircleCreateActivity.this, coverView, path, 0, 0, false, true, true, new GlideImageLoader.IGlideLoadListener() {
                        @Override
                        public void onLoadFinish(GlideImageLoader.GlideImg resource) {
                            // The add placeholder is hidden only when a bitmap was decoded; a
                            // failed load shows it again. Scrolling to the bottom brings the cover
                            // into view.
                            coverAddView.setVisibility(resource != null && resource.bitmap != null ? View.GONE : View.VISIBLE);

                            scrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                }
            // 相册返回
            } else if (requestCode == 188) {
                List<LocalMedia> previewSelectList = PictureSelector.obtainMultipleResult(data);
                if (previewSelectList != null && previewSelectList.size() > 0) {
                    // The gallery result is also recorded as source 1, the same as the camera.
                    coverFrom = 1;
                    localMedia = previewSelectList.get(0);
                    // 按优先级选取图片路径
                    String path;
                    if (localMedia.hasCover() && !TextUtils.isEmpty(localMedia.getCoverPath())) {
                        path = localMedia.getCoverPath();
                    } else if (localMedia.isCompressed() && !TextUtils.isEmpty(localMedia.getCompressPath())) {
                        path = localMedia.getCompressPath();
                    } else if (localMedia.isCut() && !TextUtils.isEmpty(localMedia.getCutPath())) {
                        path = localMedia.getCutPath();
                    } else {
                        path = localMedia.getPath();
                    }

                    coverType = PictureMimeType.isPictureType(localMedia.getPictureType());
                    coverObject = null;
                    //加载封面图片
                    GlideImageLoader.getInstance().loadImage(CircleCreateActivity.this, coverView, path, 0, 0, false, true, true, new GlideImageLoader.IGlideLoadListener() {
                        @Override
                        public void onLoadFinish(GlideImageLoader.GlideImg resource) {
                            coverAddView.setVisibility(resource != null && resource.bitmap != null ? View.GONE : View.VISIBLE);
                            scrollView.fullScroll(View.FOCUS_DOWN);

                        }
                    });

                }
            // 系统预设返回
            } else if (requestCode == 2) {
                // A null intent leaves every cover field unchanged.
                if (data != null) {
                    coverFrom = 3;
                    localMedia = null;
                    // If the preset lacks the expected image or video, sysPath stays empty and
                    // coverObject is not reassigned, so it keeps whatever it held before.
                    String sysPath = "";
                    ConfigCircle.Cover systemCover = data.getParcelableExtra("res_system_cover");
                    if (systemCover != null) {
                        coverType = systemCover.coverType;
                        // For type 2 the preview comes from the video's image URL and the whole
                        // video object is stored as JSON; any other type stores the image object.
                        if(systemCover.coverType == 2){
                            if (systemCover.video != null && systemCover.video.image != null) {
                                sysPath = systemCover.video.image.url;
                                coverObject = new Gson().toJson(systemCover.video);
                            }
                        }else {
                            if(systemCover.image != null){
                                sysPath = systemCover.image.url;
                                coverObject = new Gson().toJson(systemCover.image);
                            }
                        }
                    }
                    //加载封面图片
                    GlideImageLoader.getInstance().loadImage(CircleCreateActivity.this, coverView, sysPath, 0, 0, false, true, true, new GlideImageLoader.IGlideLoadListener() {
                        @Override
                        public void onLoadFinish(GlideImageLoader.GlideImg resource) {
                            coverAddView.setVisibility(resource != null && resource.bitmap != null ? View.GONE : View.VISIBLE);
                            scrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                }
            // 请求码 3：返回成功结果并关闭
            } else if (requestCode == 3) {
                // Reports success to the caller with an empty intent and closes this screen.
                setResult(Activity.RESULT_OK, new Intent());
                finish();
            }
        }

        // Re-evaluated after every result, including cancelled ones.
        updateNextButton();
    }

    /**
     * 初始化数据
     */
    private void initFromState(Bundle state) {

        // Used by the tag adapter's getView to build each tag view.
        inflater = LayoutInflater.from(this);

        if (state != null) {
            // On restore the saved tag list is used instead of config, so selectedTagIndex keeps
            // pointing at the same tag.
            tags = state.getParcelableArrayList("mTagList");
            selectedTagIndex = state.getInt("selectedIndex");

            coverFrom = state.getInt("circle_cover_from");
            coverType = state.getInt("circle_cover_type");
            coverObject = state.getString("circle_cover_object");
            localMedia = state.getParcelable("mLocalMedia");

            restored = true;
        } else {
            tags = new ArrayList<>();
            // Fresh start: config tags are copied into a new list. A null or empty config leaves
            // tags empty, so no tag can be chosen and the publish button stays disabled.
            ArrayList<ConfigCircle.Tag> tagList = ConfigMgr.getInstance(this).getCircleTags();
            if (tagList != null && tagList.size() > 0) {
                tags.addAll(tagList);
            }
        }

        // Each tag becomes a TextView inflated without attaching it, leaving the flow layout to
        // add it; "" + tag.tag turns a null tag into the text "null".
        tagAdapter = new TagAdapter<ConfigCircle.Tag>(tags) {
            @Override
            public View getView(FlowLayout parent, int position, ConfigCircle.Tag tag) {
                TextView tagText = (TextView) inflater.inflate(R.layout.circle_tag_item, tagLayout, false);
                tagText.setText("" + tag.tag);
                return tagText;
            }
        };

        // Created here during onCreate and later passed to the camera permission request.
        rxPermissions = new RxPermissions(this);
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        scrollView = findViewById(R.id.middle_container);
        nameEdit = findViewById(R.id.circle_name);
        descEdit = findViewById(R.id.circle_desc);
        tagLayout = findViewById(R.id.circle_tags);
        categoryEdit = findViewById(R.id.circle_category_user_defined);
        coverView = findViewById(R.id.circle_cover);
        coverAddView = findViewById(R.id.circle_cover_add);
        nextStepView = findViewById(R.id.circle_create_next_step);
    }

    /**
     * 初始化点击事件
     */
    private void initListeners() {
        findViewById(R.id.top_left).setOnClickListener(this);
        findViewById(R.id.circle_cover_container).setOnClickListener(this);
        findViewById(R.id.circle_create_next_step).setOnClickListener(this);

        tagLayout.setOnTagClickListener((view, position, parent) -> onTagClick(view, position, parent));

        // The filter already truncates input; the watcher below is a second guard on the same
        // limit.
        nameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxNameLength)});
        nameEdit.addTextChangedListener(new TextWatcher() {

            // Last text seen within the limit, kept separately by each watcher.
            String lastText = "";

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                // Takes a snapshot of the text before the change is applied, but only while it is
                // within the limit.
                String text = nameEdit.getText().toString();
                if (text.length() <= maxNameLength) {
                    lastText = text;
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // An over-limit change, such as a paste reaching 5003 characters, is reverted to
                // the snapshot and the cursor is placed at its end. The setText call runs this
                // watcher again with text that is within the limit.
                if (charSequence.length() > maxNameLength) {
                    nameEdit.setText(lastText);
                    nameEdit.setSelection(Math.min(lastText.length(), maxNameLength));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit re-checks whether publishing is allowed.
                updateNextButton();
            }
        });
        // Lets the name field scroll its text sideways inside the ScrollView.
        nameEdit.setOnTouchListener((view, motionEvent) -> onNameTouch(view, motionEvent));

        descEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxDescLength)});
        descEdit.addTextChangedListener(new TextWatcher() {

            String lastText = "";

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                String text = descEdit.getText().toString();
                if (text.length() <= maxDescLength) {
                    lastText = text;
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (charSequence.length() > maxDescLength) {
                    descEdit.setText(lastText);
                    descEdit.setSelection(Math.min(lastText.length(), maxDescLength));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateNextButton();
            }
        });
        descEdit.setOnTouchListener((view, motionEvent) -> onDescTouch(view, motionEvent));

    }

    /**
     * 标签点击事件,判断是否选中标签
     */
    private boolean onTagClick(View view, int position, FlowLayout parent) {
        // Toggle: tapping the selected tag clears it, and tapping any other tag selects it. For
        // example, with 2 selected, tapping 2 gives -1 and tapping 4 gives 4. Returning true marks
        // the click as handled.
        if (selectedTagIndex != position) {

            selectedTagIndex = position;
        } else {

            selectedTagIndex = -1;
        }
        updateNextButton();
        return true;
    }

    /**
     * 名字触摸事件
     */
    private boolean onNameTouch(View view, MotionEvent event) {
        // While the text can scroll, the parent is told not to intercept, so a drag moves the text
        // and not the page; ACTION_UP hands control back. Returning false lets the EditText still
        // handle the touch for focus and cursor placement.
        if (nameEdit.canScrollHorizontally(-1) || nameEdit.canScrollHorizontally(1)) {
            view.getParent().requestDisallowInterceptTouchEvent(true);
            if (event.getAction() == MotionEvent.ACTION_UP) {
                view.getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
        return false;
    }

    /**
     * 描述触摸事件
     */
    private boolean onDescTouch(View view, MotionEvent event) {
        // Same as onNameTouch, but for vertical scrolling of the multi-line description.
        if (descEdit.canScrollVertically(-1) || descEdit.canScrollVertically(1)) {
            view.getParent().requestDisallowInterceptTouchEvent(true);
            if (event.getAction() == MotionEvent.ACTION_UP) {
                view.getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
        return false;
    }

    private void bindSavedState() {

        // The adapter is set on both fresh and restored starts; only a restore adds selection and
        // cover.
        tagLayout.setAdapter(tagAdapter);

        if (restored) {

            // A restored index outside the list is ignored, which leaves no tag marked.
            if (selectedTagIndex >= 0 && selectedTagIndex < tags.size()) {
                tagAdapter.setSelectedList(new int[]{selectedTagIndex});
            }

            // coverObject holds the inner image or video JSON; it is wrapped back into a Cover by the
            // restored coverType and then rewritten to the inner JSON in the same form as before.
            if (!TextUtils.isEmpty(coverObject)) {
                // Example: with coverType 2 and coverObject {"image":{"url":"u"}}, the parsed text
                // is {"video":{"image":{"url":"u"}}}, so cover.video.image.url is "u".
                String coverKey = coverType == 2 ? "video" : "image";
                ConfigCircle.Cover cover = new Gson().fromJson("{\"" + coverKey + "\":" + coverObject + "}", ConfigCircle.Cover.class);
                String sysPath = "";
                if (cover != null) {
                    if(coverType == 2){
                        if (cover.video != null && cover.video.image != null) {
                            sysPath = cover.video.image.url;
                            coverObject = new Gson().toJson(cover.video);
                        }
                    }else{
                        if(cover.image != null){
                            sysPath = cover.image.url;
                            coverObject = new Gson().toJson(cover.image);
                        }
                    }
                }
                //加载封面图片
                GlideImageLoader.getInstance().loadImage(CircleCreateActivity.this, coverView, sysPath, 0, 0, false, true, true, new GlideImageLoader.IGlideLoadListener() {
                    @Override
                    public void onLoadFinish(GlideImageLoader.GlideImg resource) {
                        coverAddView.setVisibility(resource != null && resource.bitmap != null ? View.GONE : View.VISIBLE);
                        scrollView.fullScroll(View.FOCUS_DOWN);
                    }
                });
            }

            // The result branches clear localMedia or coverObject when the other is set, so at
            // most one of these two previews normally loads.
            if (localMedia != null) {
                LocalMedia media = localMedia;
                String path;
                if (media.hasCover() && !TextUtils.isEmpty(media.getCoverPath())) {
                    path = media.getCoverPath();
                } else if (media.isCompressed() && !TextUtils.isEmpty(media.getCompressPath())) {
                    path = media.getCompressPath();
                } else if (media.isCut() && !TextUtils.isEmpty(media.getCutPath())) {
                    path = media.getCutPath();
                } else {
                    path = media.getPath();
                }
                //加载封面图片
                GlideImageLoader.getInstance().loadImage(CircleCreateActivity.this, coverView, path, 0, 0, false, true, true, new GlideImageLoader.IGlideLoadListener() {
                    @Override
                    public void onLoadFinish(GlideImageLoader.GlideImg resource) {
                        coverAddView.setVisibility(resource != null && resource.bitmap != null ? View.GONE : View.VISIBLE);
                        scrollView.fullScroll(View.FOCUS_DOWN);
                    }
                });
            }
        }
    }


    /**
     * Enabled only when the trimmed name has at least 5 characters, the trimmed description is
     * non-empty, a valid tag is chosen, and the cover source is known with its data present. For
     * example, "abcd " trims to 4 characters and keeps the button disabled.
     */
    private void updateNextButton() {
        String name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name) || name.length() < 5) {
            nextStepView.setEnabled(false);
            return;
        }

        String desc = descEdit.getText().toString().trim();
        if (TextUtils.isEmpty(desc)) {
            nextStepView.setEnabled(false);
            return;
        }

        if (selectedTagIndex < 0 || selectedTagIndex >= tags.size()) {
            nextStepView.setEnabled(false);
            return;
        }

        // Fails while coverFrom is still -1, meaning no cover has been chosen.
        if (coverFrom != 3 && coverFrom != 1 && coverFrom != 2) {
            nextStepView.setEnabled(false);
            return;
        }

        if (coverFrom == 3 && coverObject == null) {
            nextStepView.setEnabled(false);
            return;
        }

        if ((coverFrom == 1 || coverFrom == 2) && localMedia == null) {
            nextStepView.setEnabled(false);
            return;
        }

        nextStepView.setEnabled(true);
    }

    /**
     * Any single entered item counts as unsaved. Unlike updateNextButton, a one-character name is
     * enough to trigger the exit dialog.
     */
    private boolean hasUnsavedContent() {
        //名字
        String name = nameEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(name)) {
            return true;
        }
        //描述
        String desc = descEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(desc)) {
            return true;
        }

        //标签
        if (selectedTagIndex >= 0 && selectedTagIndex < tags.size()) {

            return true;
        }

        //封面
        if (coverFrom == 3 && coverObject != null) {
            return true;
        }

        if ((coverFrom == 1 || coverFrom == 2) && localMedia != null) {
            return true;
        }

        return false;
    }

    /**
     * Expects selectedTagIndex to be valid, which updateNextButton requires before enabling
     * publish; the chosen tag is sent as a one-element list.
     */
    private void publishCircle() {
        ArrayList<ConfigCircle.Tag> curTag = new ArrayList<>();
        curTag.add(tags.get(selectedTagIndex));


        // The timestamp is kept in a field and passed along with the circle data.
        createTime = System.currentTimeMillis();
        // Name and description are sent untrimmed, although the checks used trimmed text.
        CircleCreateUtil.getInstance().createCircle(
                nameEdit.getText().toString(),
                descEdit.getText().toString(),
                coverType,
                coverObject,
                1,
                "",
                curTag,
                "",
                localMedia,
                createTime);
        //创建中的圈子状态

        EventEye.notifyObservers("CIRCLE_CREATING_CIRCLE", null, null);
        // The screen closes right after the create call and event, without waiting for any result.
        finish();
    }

}
