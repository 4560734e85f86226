/*
 * Composes a new circle post from text plus either one video or a set of images, keeping the
 * chosen media in selectedMedia and the target circle in circleId. initData fills both from saved
 * state or the launching intent, and builds the image grid adapter from the same list. The album
 * and camera pickers report back through onActivityResult, and the grid and dialog callbacks add,
 * preview or delete items. After every change, updateViewState decides whether the picker row, the
 * video frame or the image grid is visible, and whether the confirm button is enabled. submitPost
 * passes the text and media to PostUtil and closes the screen, and any exit that has content goes
 * through ConfirmDialog first.
 */
package com.module.circle.post.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.statusbar.StatusBarUtil;
import com.luck.picture.lib.CameraPermissionUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.module.base.application.BaseActivity;
import com.module.base.application.BaseMainApplication;
import com.module.base.circle.create.dialog.LoadingDialog;
import com.module.base.circle.setting.dialog.ConfirmDialog;
import com.module.base.circle.util.CircleUserUtil;
import com.module.base.setting.ui.DialogFactory;
import com.module.base.widget.swipeback.SlidingLayout;
import com.module.circle.CircleController;
import com.module.circle.R;
import com.module.circle.account.AccountController;
import com.module.circle.create.dialog.ReSourceSelectorDialog;
import com.module.circle.post.adapter.GridImageAdapter;
import com.module.circle.util.PostUtil;
import com.open.widget.IRatioImageView;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态发布界面
 */
public class CirclePostActivity extends BaseActivity implements
        View.OnClickListener,
        ConfirmDialog.IConfirmDialogClickListener,
        ReSourceSelectorDialog.IDialogItemClickListener,
        GridImageAdapter.OnGridItemClickListener {
    /** 用以区分客户端发动态是不是要构造出 头像tag */
    private boolean								goTag							= false;

    /** 返回键 */
    private ImageButton							topLeftButton;
    /** 提交 */
    private TextView							confirmText;
    /** 输入框 */
    private EditText					        contentEdit;
    /** 选择框 */
    private RelativeLayout						selectorLayout;
    /** 相册 */
    private View						        albumView;
    /** 照相 */
    private View                                cameraView;
    /** 视频框 */
    private RelativeLayout						videoLayout;
    /** 视频缩略图 */
    private IRatioImageView                     videoThumbnail;
    /** 取消 */
    private ImageView						    videoCancel;
    /** 图片列表 */
    private RecyclerView					    imageList;

    /** 选择的资源 */
    private ArrayList<LocalMedia>				selectedMedia;

    /** 圈子ID */
    private String								circleId;

    /** 动态权限请求对象 */
    private RxPermissions						permissions;
    /** 图片适配器 */
    private GridImageAdapter					imageAdapter;
    /** 图片选择Dialog */
    private ReSourceSelectorDialog				sourceDialog;
    /** 提示框 */
    private LoadingDialog 						loadingDialog;
    /** 退出时的提示 */
    private ConfirmDialog 						confirmDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_post);
        // initData must come first because it creates selectedMedia and imageAdapter, which
        // setupRecycler uses. bindViews must run before bindListeners and setupRecycler because
        // both of those touch the views.
        initData(savedInstanceState);
        bindViews();
        bindListeners();
        setupRecycler();

        // Offsets the toolbar by the status bar height, which pairs with the transparent status
        // bar that setStatusBar requests.
        StatusBarUtil.addStatusBarHeight(findViewById(R.id.toolbar), 1);
        new SlidingLayout(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any of the three dialogs may never have been opened, or may already have been closed by
        // its own callback. Each reference is cleared after dismissing so the destroyed activity
        // is not held.
        DialogFactory.dismissDialog(sourceDialog);
        sourceDialog = null;
        DialogFactory.dismissDialog(loadingDialog);
        loadingDialog = null;
        DialogFactory.dismissDialog(confirmDialog);
        confirmDialog = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back press is consumed only when there is text or media, so the screen stays open
        // until onConfirm finishes it. With nothing entered, default handling closes the screen
        // directly.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if(hasContent()) {
                confirmDialog = new ConfirmDialog(this);
                confirmDialog.setTitleRes(R.string.circle_post_exit);
                confirmDialog.setClickListener(this);
                confirmDialog.show();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void setStatusBar() {
        StatusBarUtil.setTransparentForImageViewInFragment(this, null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Both values are stored under the same keys that initData reads back, so a recreated
        // screen keeps its circle and its picked media.
        super.onSaveInstanceState(outState);
        // 圈子Id
        outState.putString("circle_id", circleId);
        // 图片的List中的数据，也需要保存下来
        outState.putParcelableArrayList("selectResourceList", selectedMedia);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picker results are ignored, which leaves the current selection untouched.
        if(resultCode == RESULT_OK) {
            // Both request codes read the result the same way, and only the first returned item's
            // type picks the video or image branch.
            if (requestCode == 909) {
                // 立即拍摄
                List<LocalMedia> reses = PictureSelector.obtainMultipleResult(data);
                if(reses != null && reses.size() > 0) {
                    // Type 2 is handled as video, which the inline comment also marks. A video
                    // replaces the whole selection, so while a video is chosen the list holds just
                    // that one item.
                    if(PictureMimeType.isPictureType(reses.get(0).getPictureType()) == 2) {
                        // 视频
                        LocalMedia llocalMedia = reses.get(0);
                        selectedMedia.clear();
                        selectedMedia.add(llocalMedia);
                        String path;
                        // Thumbnail source order: a non-empty cover, then a compressed file, then
                        // a cropped file, and otherwise the original path.
                        if (llocalMedia.hasCover() && !TextUtils.isEmpty(llocalMedia.getCoverPath())) {
                            path = llocalMedia.getCoverPath();
                        } else if (llocalMedia.isCompressed() && !TextUtils.isEmpty(llocalMedia.getCompressPath())) {
                            path = llocalMedia.getCompressPath();
                        } else if (llocalMedia.isCut() && !TextUtils.isEmpty(llocalMedia.getCutPath())) {
                            path = llocalMedia.getCutPath();
                        } else {
                            path = llocalMedia.getPath();
                        }
                        int placeholder = GlideImageLoader.getNormalPlaceholder(0);
                        GlideImageLoader.getInstance().loadImage(this,
                                videoThumbnail,
                                path,
                                placeholder,
                                0,
                                false,
                                true,
                                true,
                                null);
                        updateViewState();
                    } else {
                        // 图片
                        LocalMedia focusMedia = reses.get(0);
                        // Only the first returned item is appended, and any earlier images stay in
                        // the list.
                        selectedMedia.add(focusMedia);
                        // Only selectedMedia was changed, so the adapter is told to redraw
                        // everything.
                        imageAdapter.notifyDataSetChanged();
                        updateViewState();
                    }
                }
            } else if (requestCode == 188) {
                // 选择从相册
                List<LocalMedia> reses = PictureSelector.obtainMultipleResult(data);
                if(reses != null && reses.size() > 0) {
                    // Same video test as the camera branch, with the same replace-all behaviour
                    // for a video.
                    if(PictureMimeType.isPictureType(reses.get(0).getPictureType()) == 2) {
                        // 视频
                        LocalMedia llocalMedia = reses.get(0);
                        selectedMedia.clear();
                        selectedMedia.add(llocalMedia);
                        String path;
                        if (llocalMedia.hasCover() && !TextUtils.isEmpty(llocalMedia.getCoverPath())) {
                            path = llocalMedia.getCoverPath();
                        } else if (llocalMedia.isCompressed() && !TextUtils.isEmpty(llocalMedia.getCompressPath())) {
                            path = llocalMedia.getCompressPath();
                        } else if (llocalMedia.isCut() && !TextUtils.isEmpty(llocalMedia.getCutPath())) {
                            path = llocalMedia.getCutPath();
                        } else {
                            path = llocalMedia.getPath();
                        }
                        int placeholder = GlideImageLoader.getNormalPlaceholder(0);
                        GlideImageLoader.getInstance().loadImage(this,
                                videoThumbnail,
                                path,
                                placeholder,
                                0,
                                false,
                                true,
                                true,
                                null);
                        updateViewState();
                    } else {
                        // 非视频集合
                        for(int j = 0; j < reses.size(); j ++) {
                        }
                        // No count check happens here. The appended items rely on whatever limit
                        // the selector was opened with.
                        selectedMedia.addAll(reses);
                        imageAdapter.notifyDataSetChanged();
                        updateViewState();
                    }
                }
            }
        }
    }

    private void initData(Bundle savedInstanceState) {
        // A restored bundle takes priority over the intent, so extras passed at launch are read
        // only on the first creation.
        if(savedInstanceState != null) {
            // 看是否可以获取圈子ID
            circleId = savedInstanceState.getString("circle_id");
            selectedMedia = savedInstanceState.getParcelableArrayList("selectResourceList");
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                circleId = intent.getStringExtra("circle_id");
                selectedMedia = intent.getParcelableArrayListExtra("selectResourceList");
                // goTag is read only from the launching intent. It decides in submitPost whether
                // the account screen opens afterwards.
                goTag = intent.getBooleanExtra("go_tag", false);
            }
            // Starts an empty list when the caller passed no media, so later code can call size()
            // without a null check.
            if(selectedMedia == null) {
                selectedMedia = new ArrayList<>(9);
            }
        }
        permissions = new RxPermissions(this);
        // 9 is the same number that onItemClick(int) subtracts from when it limits the album
        // selector.
        imageAdapter = new GridImageAdapter(this, 9, selectedMedia, this);
    }

    private void bindViews() {
        topLeftButton = (ImageButton) findViewById(R.id.top_left);
        confirmText = (TextView) findViewById(R.id.top_confirm);
        contentEdit = (EditText) findViewById(R.id.circle_post_edit);
        selectorLayout = (RelativeLayout) findViewById(R.id.circle_post_selector);
        albumView = findViewById(R.id.circle_post_from_album);
        cameraView = findViewById(R.id.circle_post_from_camera);
        videoLayout = (RelativeLayout) findViewById(R.id.circle_post_video);
        videoThumbnail = (IRatioImageView) findViewById(R.id.circle_post_video_thumbnail);
        videoCancel = (ImageView) findViewById(R.id.circle_post_video_cancel);
        imageList = (RecyclerView) findViewById(R.id.circle_post_image);
    }

    private void bindListeners() {
        // 返回
        topLeftButton.setOnClickListener(this);
        // 提交
        confirmText.setOnClickListener(this);
        // 从相册
        albumView.setOnClickListener(this);
        // 从相机
        cameraView.setOnClickListener(this);
        // 视频 点击播放
        videoLayout.setOnClickListener(this);
        // 视频取消
        videoCancel.setOnClickListener(this);
        // 输入框
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit re-evaluates the confirm button, so typing the first character enables
                // it.
                updateViewState();
            }
        });
    }

    private void setupRecycler() {
        // 无论如何都显示为GridLayout
        imageList.setLayoutManager(new GridLayoutManager(this, 3));
        imageList.setAdapter(imageAdapter);

        // Sets visibility before the thumbnail loads, so a restored or passed-in selection opens
        // in the right mode.
        updateViewState();

        // A video selection that arrives through state or the intent needs its thumbnail loaded
        // again, because the image view starts empty.
        if(selectedMedia.size() > 0) {
            if(PictureMimeType.isPictureType(selectedMedia.get(0).getPictureType()) == 2) {
                LocalMedia focusMedia = selectedMedia.get(0);
                String path;
                if (focusMedia.hasCover()) {
                    path = focusMedia.getCoverPath();
                } else if (focusMedia.isCompressed() && !TextUtils.isEmpty(focusMedia.getCompressPath())) {
                    path = focusMedia.getCompressPath();
                } else if (focusMedia.isCut() && !TextUtils.isEmpty(focusMedia.getCutPath())) {
                    path = focusMedia.getCutPath();
                } else {
                    path = focusMedia.getPath();
                }
                int placeholder = GlideImageLoader.getNormalPlaceholder(0);
                GlideImageLoader.getInstance().loadImage(this,
                        videoThumbnail,
                        path,
                        placeholder,
                        0,
                        false,
                        true,
                        true,
                        null);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Uses the same exit guard as the back key: content triggers the confirm dialog, and no
        // content finishes at once.
        if(id == R.id.top_left) {
            // 返回
            if(hasContent()) {
                confirmDialog = new ConfirmDialog(this);
                confirmDialog.setTitleRes(R.string.circle_create_exit);
                confirmDialog.setClickListener(this);
                confirmDialog.show();
            } else {
                finish();
            }
        } else if (id == R.id.top_confirm) {
            // 提交
            submitPost();
        } else if(id == R.id.circle_post_from_album) {
            // 从相册
            AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "Create_post_album_click");
            // Opens the selector with its default settings, logging the tap first.
            CircleController.openImageSelector(this);
        } else if (id == R.id.circle_post_from_camera) {
            // 从相机
            AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "Create_post_shot_click");
            // The camera opens only once permission is granted, and a denial does nothing.
            CameraPermissionUtil.requestCameraPermissions(permissions, this, new CameraPermissionUtil.IPermissionListener() {
                @Override
                public void onPermissionResult(boolean hasPermission) {
                    if(hasPermission) {
                        CircleController.openCamera(CirclePostActivity.this);
                    }
                }
            });
        } else if (id == R.id.circle_post_video) {
            // Tapping the video frame does nothing when the list is empty.
            if(selectedMedia.size() > 0) {
                // 直接播放视频
                LocalMedia focusMedia = selectedMedia.get(0);
                String videoPath = null;
                String thumbPath = null;
                int width = 0;
                int height = 0;
                int thumbWidth = 0;
                int thumbHeight = 0;

                // The playback file is chosen as compressed, then cut, then original, each with
                // its own width and height. The cover is passed only when present and non-empty,
                // otherwise thumbPath stays null and its sizes stay 0.
                if (focusMedia.isCompressed() && !TextUtils.isEmpty(focusMedia.getCompressPath())) {
                    videoPath = focusMedia.getCompressPath();
                    width = focusMedia.getCompressWidth();
                    height = focusMedia.getCompressHeight();
                } else if (focusMedia.isCut() && !TextUtils.isEmpty(focusMedia.getCutPath())) {
                    videoPath = focusMedia.getCutPath();
                    width = focusMedia.getCutWidth();
                    height = focusMedia.getCutHeight();
                } else {
                    videoPath = focusMedia.getPath();
                    width = focusMedia.getWidth();
                    height = focusMedia.getHeight();
                }
                if (focusMedia.hasCover() && !TextUtils.isEmpty(focusMedia.getCoverPath())) {
                    thumbPath = focusMedia.getCoverPath();
                    thumbWidth = focusMedia.getCoverWidth();
                    thumbHeight = focusMedia.getCoverHeight();
                }
                // 发起视频播放请求
                CircleController.startExoPlayer(this,
                        videoPath,
                        width,
                        height,
                        thumbPath,
                        thumbWidth,
                        thumbHeight);
            }
        } else if (id == R.id.circle_post_video_cancel) {
            // 清除视频资源
            selectedMedia.clear();
            // Clearing the list drops the video, and updateViewState then hides the frame and
            // shows the picker row again.
            videoThumbnail.setBackground(null);
            updateViewState();
        }
    }

    /**
     * 刷新UI显示，视图的状态
     */
    public void updateViewState() {
        // Guards against a missing list, since a restored bundle can supply the value directly.
        if(selectedMedia == null) {
            return;
        }
        int size = selectedMedia.size();
        // With media present, the first item alone picks the mode: a video shows the video frame
        // and hides the grid, and anything else shows the grid. The picker row is hidden in both
        // cases.
        if(size > 0) {
            // 有资源 ， 视频或者图片
            selectorLayout.setVisibility(View.GONE);

            // 判断是否为视频
            videoLayout.setVisibility(PictureMimeType.isPictureType(selectedMedia.get(0).getPictureType()) == 2 ? View.VISIBLE : View.GONE);
            imageList.setVisibility(PictureMimeType.isPictureType(selectedMedia.get(0).getPictureType()) == 2 ? View.GONE : View.VISIBLE);
        } else {
            // 无资源
            selectorLayout.setVisibility(View.VISIBLE);
            videoLayout.setVisibility(View.GONE);
            imageList.setVisibility(View.GONE);
        }
        // Unlike hasContent, text is not trimmed here. For example, a single space enables confirm
        // but would not trigger the exit prompt.
        confirmText.setEnabled((selectedMedia.size() > 0) || (contentEdit.getText().toString().length() > 0));
    }

    /**
     * 监听到点击资源
     */
    @Override
    public void onItemClick(int position, View v) {
        // The preview gets an empty selection list and a copy of the current media, so the
        // position indexes into that snapshot.
        ArrayList<LocalMedia> previewSelectList = new ArrayList<>(0);

        ArrayList<LocalMedia> selected = new ArrayList<>(selectedMedia.size());
        for(int j = 0; j < selectedMedia.size(); j ++) {
            selected.add(selectedMedia.get(j));
        }
        CircleController.openPicturePreview(CirclePostActivity.this, selected, previewSelectList, position, PictureMimeType.ofImage());
        // 预览集合，应是当前选中的资源，位置，是指预览图集合的位置
    }

    /**
     * 添加资源，此时需要弹出一个Dialog用以选择资源
     */
    @Override
    public void onAddClick(int position, View v) {
        // A new dialog is built on each tap, and onItemClick(int) dismisses and clears it.
        sourceDialog = new ReSourceSelectorDialog(this);
        sourceDialog.setLayoutId(R.layout.circle_post_resource_selector_dialog);
        sourceDialog.setOnItemClickListener(this);
        sourceDialog.show();
    }

    @Override
    public void onDeleteClick(int position, View v) {
        // Out-of-range positions skip the removal but still refresh the view state. The range is
        // counted before removal: with getItemCount() of 4 and position 1, items 1 to 3 are
        // rebound.
        if (position < selectedMedia.size() && position >= 0) {
            int range = imageAdapter.getItemCount() - position;
            selectedMedia.remove(position);
            imageAdapter.notifyItemRemoved(position);
            imageAdapter.notifyItemRangeChanged(position, range);
        }
        // Deleting the last image empties the list, which brings back the picker row and may
        // disable confirm.
        updateViewState();
    }

    /**
     * 资源选择框的点击：1 相机，2 相册
     */
    @Override
    public void onItemClick(int position) {
        // The dialog closes before either action, whichever item was tapped.
        DialogFactory.dismissDialog(sourceDialog);
        sourceDialog = null;
        if(position == 1) {
            // 相机拍照 或 录制视频
            CameraPermissionUtil.requestCameraPermissions(permissions, this, new CameraPermissionUtil.IPermissionListener() {
                @Override
                public void onPermissionResult(boolean hasPermission) {
                    if(hasPermission) {
                        int type = selectedMedia.size() > 0 && (1 == PictureMimeType.isPictureType(selectedMedia.get(0).getPictureType())) ? 1 : 0;
                        CircleController.openCamera(CirclePostActivity.this);
                    }
                }
            });
        } else if(position == 2) {
            // 相册
            int maxSelected = 9;
            int size = selectedMedia.size();

            // When images are already chosen (type 1), the selector is limited to images and to
            // the remaining slots. For example, 4 chosen allows 9 - 4 = 5 more. With nothing
            // chosen, or with a video chosen, the default selector opens.
            if(size > 0 && (1 == PictureMimeType.isPictureType(selectedMedia.get(0).getPictureType()))) {
                CircleController.openImageSelector(CirclePostActivity.this, PictureMimeType.ofImage(), maxSelected - size);
            } else {
                CircleController.openImageSelector(this);
            }
        }
    }

    private void submitPost() {
        // The loading dialog is shown only briefly, because finish() follows and onDestroy
        // dismisses it.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();

        // publish gets the untrimmed text and the whole media list, and the screen closes without
        // waiting for any result here.
        PostUtil.getInstance().publish(circleId, contentEdit.getText().toString(), selectedMedia);
        // When the launch asked for it, the account screen opens with the current user's id,
        // account and avatar before this screen closes.
        if(goTag) {
            AccountController.start(this,
                    CircleUserUtil.getUserId(),
                    CircleUserUtil.getUserAccount(),
                    CircleUserUtil.getUserAvatar());
        }
        finish();

    }

    /**
     * 点击确认
     * @param dialog
     */
    @Override
    public void onConfirm(ConfirmDialog dialog) {
        // Confirming exit logs the event, drops the dialog and closes the screen without saving
        // anything.
        AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "Out_post_dialog_confirm");
        DialogFactory.dismissDialog(confirmDialog);
        confirmDialog = null;
        finish();
    }

    /**
     * 点击取消
     * @param dialog
     */
    @Override
    public void onCancel(ConfirmDialog dialog) {
        // Cancelling only logs the event and closes the dialog, so the draft stays on screen.
        AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "Out_post_dialog_cancel");
        DialogFactory.dismissDialog(confirmDialog);
        confirmDialog = null;
    }

    private boolean hasContent() {
        // Whitespace-only text does not count as content, while any selected media does.
        return !TextUtils.isEmpty(contentEdit.getText().toString().trim()) || (selectedMedia.size() > 0);
    }
}
