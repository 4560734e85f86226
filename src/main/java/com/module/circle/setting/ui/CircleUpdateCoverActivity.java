/*
 * Lets a circle manager replace the circle's cover with a camera shot, a gallery item or a preset
 * system cover, shows a preview, and submits the choice through the shared CircleUpdateCoverUtil
 * singleton. Each pick result sets resourceType, coverType, selectedMedia and coverJson, and
 * submitCover passes them to startUpdate tagged with a timestamp. onResult acts only on a reply
 * carrying that same timestamp, so replies that arrive after the loading dialog is dismissed or
 * cancelled are dropped. On success it rebuilds the cover from the local media or the preset JSON,
 * writes it into the cached circle, broadcasts a circle-info update and finishes with RESULT_OK.
 */
package com.module.circle.setting.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.alnedex.analysis.AnalysisProxy;
import com.alnedex.core.event.EventEye;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.statusbar.StatusBarUtil;
import com.alnedex.core.utils.NetworkUtil;
import com.luck.picture.lib.CameraPermissionUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.module.base.application.BaseActivity;
import com.module.base.application.BaseMainApplication;
import com.module.base.circle.create.dialog.LoadingDialog;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.circle.model.CirImg;
import com.module.base.circle.model.CirVideo;
import com.module.base.circle.util.CircleUtil;
import com.module.base.config.ConfigCircle;
import com.module.base.setting.ui.DialogFactory;
import com.module.base.widget.swipeback.SlidingLayout;
import com.module.circle.CircleController;
import com.module.circle.R;
import com.module.circle.create.dialog.ReSourceSelectorDialog;
import com.module.circle.util.CircleUpdateCoverUtil;
import com.open.widget.IRatioImageView;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.List;

/**
 * 修改封面.
 */
public class CircleUpdateCoverActivity extends BaseActivity
		implements View.OnClickListener, ReSourceSelectorDialog.IDialogItemClickListener, CircleUpdateCoverUtil.OnCircleResultListener {
	/* 权限请求 */
	private RxPermissions permissions;

	/**
	 * Runs the delayed step that makes the loading dialog cancellable; onDestroy clears its
	 * pending callbacks.
	 */
	private Handler handler = new Handler();

	/**
	 * Comes from the intent or from saved state; parseArguments returns false when it is absent.
	 */
	private CirCircleModel circleModel;

	/** 旧的封面链接 */
	private String oldCoverUrl;

	/** 资源类型 */
	private int resourceType;

	/** 封面类型 */
	private int coverType;

	/** 图片或视频JSON */
	private String coverJson;

	/** 选中的本地资源 */
	private LocalMedia selectedMedia;

	/** 本次请求的时间 */
	private long requestTime;

	/** 更换封面 Dialog */
	private ReSourceSelectorDialog selectorDialog;

	/** “+”图 */
	private View coverAddView;

	/** 封面 */
	private IRatioImageView coverImage;

	/** 加载框 */
	private LoadingDialog loadingDialog;

	/** 确定 */
	private View topConfirmView;

	// ******************************************************************************
	// Init Views
	// ******************************************************************************

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.circle_setting_update_cover);

		// 1.解析数据
		if (!parseArguments(savedInstanceState)) {
			// Without a circle there is nothing to show, so the screen closes before any view is
			// looked up.
			finish();
			return;
		}

		// 2.初始化View
		initViews();

		// 3.绑定事件
		bindListeners();

		// 4.初始化数据
		loadCurrentCover();

		StatusBarUtil.addStatusBarHeight(findViewById(R.id.toolbar), 1);
		// 添加滑动返回
		new SlidingLayout(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		DialogFactory.dismissDialog(selectorDialog);
		selectorDialog = null;

		// Drops the pending 3000 ms step so it cannot touch the loading dialog after the activity
		// is gone.
		handler.removeCallbacksAndMessages(null);
		// Unregisters from the singleton so its results no longer reach this destroyed screen.
		CircleUpdateCoverUtil.getInstance().removeListener(this);
	}

	@Override
	protected void setStatusBar() {
		StatusBarUtil.setTransparentForImageViewInFragment(this, null);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Only the circle and the old cover URL survive recreation. The picked cover, its type and
		// requestTime are not saved, so a reply for a request sent before recreation no longer
		// matches requestTime.
		outState.putParcelable("circleModel", circleModel);
		outState.putString("oldCoverUrl", oldCoverUrl);
	}

	/**
	 * 1.解析数据
	 *
	 * @return 解析成功则返回true
	 */
	private boolean parseArguments(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			circleModel = savedInstanceState.getParcelable("circleModel");
			oldCoverUrl = savedInstanceState.getString("oldCoverUrl");

			if (circleModel == null) {
				return false;
			}
		} else {
			Intent intent = getIntent();
			if (intent != null) {
				circleModel = intent.getParcelableExtra("circle");
				if (circleModel == null)
					return false;

				// Prefers the video's poster image URL and falls back to the plain image URL; with
				// neither, oldCoverUrl stays null.
				if (circleModel.getCover() != null) {
					if (circleModel.getCover().video != null && circleModel.getCover().video.getImage() != null) {
						oldCoverUrl = circleModel.getCover().video.getImage().getUrl();
					} else if (circleModel.getCover().image != null) {
						oldCoverUrl = circleModel.getCover().image.getUrl();
					}
				}
			}
		}

		// Created on both paths because onItemClick needs it to ask for camera permission.
		permissions = new RxPermissions(this);
		return true;
	}

	/**
	 * 2.初始化View
	 */
	private void initViews() {
		topConfirmView = findViewById(R.id.top_confirm);
		coverImage = findViewById(R.id.circle_cover);
		coverAddView = findViewById(R.id.circle_cover_add);
	}

	/**
	 * 3.绑定事件
	 */
	private void bindListeners() {
		findViewById(R.id.top_left).setOnClickListener(this);

		// Only managers get click handling on the confirm button and the cover area, so other
		// viewers cannot start a change here.
		if (circleModel.isCircleManager()) {
			topConfirmView.setOnClickListener(this);
			findViewById(R.id.circle_cover_container).setOnClickListener(this);
		}

		// Registered for every viewer and removed in onDestroy; onResult receives the upload
		// outcome through it.
		CircleUpdateCoverUtil.getInstance().addListener(this);
	}

	/**
	 * 4.加载社区封面
	 */
	private void loadCurrentCover() {
		// Non-managers see neither the confirm button nor the add hint.
		if (!circleModel.isCircleManager()) {
			topConfirmView.setVisibility(View.GONE);
			coverAddView.setVisibility(View.GONE);
			coverAddView.setOnClickListener(this);
		}

		int placeholder = GlideImageLoader.getBigPlaceholder(0);
		// Shows the current cover from oldCoverUrl, with the large placeholder.
		GlideImageLoader.getInstance().loadImage(this, coverImage, oldCoverUrl, placeholder, 0, false, true, true, null);
	}

	// ******************************************************************************
	// UI Event
	// ******************************************************************************

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.top_left) {
			finish();
		} else if (id == R.id.circle_cover_container) {
			// A new selector is made on each tap, and the choice comes back through onItemClick.
			selectorDialog = new ReSourceSelectorDialog(this);
			selectorDialog.setOnItemClickListener(this);
			selectorDialog.show();
		} else if (id == R.id.top_confirm) {
			AnalysisProxy.onEvent(BaseMainApplication.getInstance(), "Change_cover_confirm_button");
			submitCover();
		}
	}

	@Override
	public void onItemClick(int which) {
		// Closes the selector first. Choice 1 opens the camera only after permission is granted, 2
		// opens the picture selector and 3 opens the preset covers; each answers in
		// onActivityResult.
		DialogFactory.dismissDialog(selectorDialog);
		selectorDialog = null;

		if (which == 1) {
			CameraPermissionUtil.requestCameraPermissions(permissions, this, new CameraPermissionUtil.IPermissionListener() {
				@Override
				public void onPermissionResult(boolean permission) {
					if (permission) {
						CircleController.openCamera(CircleUpdateCoverActivity.this);
					}
				}
			});
		} else if (which == 2) {
			CircleController.openPictureSelector(this);
		} else if (which == 3) {
			CircleController.openSystemCoverForResult(this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK is handled, so a cancelled pick leaves the earlier selection and confirm
		// state unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == 909) {
				// 去拍照
				List<LocalMedia> medias = PictureSelector.obtainMultipleResult(data);
				// Uses only the first item. Its mime type decides coverType, and coverJson is
				// cleared so onResult builds the cover from the local file.
				if (medias != null && medias.size() > 0) {
					resourceType = 1;
					selectedMedia = medias.get(0);
					coverType = PictureMimeType.isPictureType(selectedMedia.getPictureType());
					coverJson = null;

					LocalMedia media = medias.get(0);
					String imagePath;
					// Picks the preview path in priority order: the cover, then the compressed path,
					// then the cut path, falling back to the original path. Each is used only when
					// its flag is set and the path is non-empty.
					if (media.hasCover() && !TextUtils.isEmpty(media.getCoverPath())) {
						imagePath = media.getCoverPath();
					} else if (media.isCompressed() && !TextUtils.isEmpty(media.getCompressPath())) {
						imagePath = media.getCompressPath();
					} else if (media.isCut() && !TextUtils.isEmpty(media.getCutPath())) {
						imagePath = media.getCutPath();
					} else {
						imagePath = media.getPath();
					}

					GlideImageLoader.getInstance().loadImage(this, coverImage, imagePath, 0, 0, false, true, true,
							new GlideImageLoader.IGlideLoadListener() {
						@Override
						public void onLoadFinish(GlideImageLoader.GlideImg glideImg) {
							// The add hint shows again whenever the preview produces no bitmap.
							coverAddView.setVisibility(glideImg == null || glideImg.bitmap == null ? View.VISIBLE : View.GONE);
						}
					});
					// Confirm becomes enabled right away, without waiting for the preview to
					// finish loading.
					topConfirmView.setEnabled(true);
				}
			} else if (requestCode == 188) {
				// 选择本地相册资源
				List<LocalMedia> medias = PictureSelector.obtainMultipleResult(data);
				// Handles the gallery pick the same way as the camera result: first item only,
				// mime-based coverType, cleared coverJson, then preview and enabled confirm.
				if (medias != null && medias.size() > 0) {
					resourceType = 1;
					selectedMedia = medias.get(0);
					coverType = PictureMimeType.isPictureType(selectedMedia.getPictureType());
					coverJson = null;

					LocalMedia media = medias.get(0);
					String imagePath;
					if (media.hasCover() && !TextUtils.isEmpty(media.getCoverPath())) {
						imagePath = media.getCoverPath();
					} else if (media.isCompressed() && !TextUtils.isEmpty(media.getCompressPath())) {
						imagePath = media.getCompressPath();
					} else if (media.isCut() && !TextUtils.isEmpty(media.getCutPath())) {
						imagePath = media.getCutPath();
					} else {
						imagePath = media.getPath();
					}

					GlideImageLoader.getInstance().loadImage(this, coverImage, imagePath, 0, 0, false, true, true,
							new GlideImageLoader.IGlideLoadListener() {
						@Override
						public void onLoadFinish(GlideImageLoader.GlideImg glideImg) {
							coverAddView.setVisibility(glideImg == null || glideImg.bitmap == null ? View.VISIBLE : View.GONE);
						}
					});
					topConfirmView.setEnabled(true);
				}
			} else if (requestCode == 2) {
				if (data == null)
					return;

				// A preset is not a local file, so resourceType 3 with a null selectedMedia makes
				// onResult rebuild the cover from coverJson.
				resourceType = 3;
				selectedMedia = null;

				ConfigCircle.Cover cover = data.getParcelableExtra("res_system_cover");

				// Stays empty when the cover or its image is missing, in which case the preview
				// gets an empty path.
				String imagePath = "";
				if (cover != null) {
					coverType = cover.coverType;
					// coverType 2 is a video preset: its poster URL is previewed and the whole
					// video object is stored as JSON. Any other type stores the image object.
					if (cover.coverType == 2) {
						if (cover.video != null && cover.video.image != null) {
							imagePath = cover.video.image.url;
							coverJson = new Gson().toJson(cover.video);
						}
					} else {
						if (cover.image != null) {
							imagePath = cover.image.url;
							coverJson = new Gson().toJson(cover.image);
						}
					}
				}

				GlideImageLoader.getInstance().loadImage(this, coverImage, imagePath, 0, 0, false, true, true,
						new GlideImageLoader.IGlideLoadListener() {
					@Override
					public void onLoadFinish(GlideImageLoader.GlideImg glideImg) {
						coverAddView.setVisibility(glideImg == null || glideImg.bitmap == null ? View.VISIBLE : View.GONE);
					}
				});
				topConfirmView.setEnabled(true);
			}
		}
	}

	/**
	 * 提交修改封面请求
	 */
	private void submitCover() {
		// Any dismissal of this dialog sets requestTime to -1, so a reply that arrives after the
		// dialog is gone fails the check in onResult.
		loadingDialog = new LoadingDialog(this) {
			@Override
			public void dismiss() {
				super.dismiss();
				requestTime = -1;
			}
		};
		loadingDialog.show();

		// After 3000 ms, if the dialog is still showing, it becomes cancellable, and cancelling
		// sets requestTime to -1 so the pending reply is ignored.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (loadingDialog == null || !loadingDialog.isShowing())
					return;

				loadingDialog.setCancelable(true);
				loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						requestTime = -1;
					}
				});
			}
		}, 3000);

		// The timestamp is the request id that startUpdate echoes back to onResult.
		requestTime = System.currentTimeMillis();
		CircleUpdateCoverUtil.getInstance().startUpdate(circleModel.getCircleId(), coverType, coverJson, selectedMedia, requestTime);
	}

	@Override
	public void onResult(long requestCode, boolean success) {
		// Drops every reply whose id differs from the current request. That covers an earlier
		// submit's timestamp and any reply after cancel or dismiss set -1.
		if (requestTime != requestCode) return;

		DialogFactory.dismissDialog(loadingDialog);
		loadingDialog = null;

		if (success) {
			String url = null;
			String videoUrl = "";
			int width = 0;
			int height = 0;
			int videoWidth = 0;
			int videoHeight = 0;
			long size = 0;
			long videoSize = 0;
			int duration = 0;

			// 设置新的封面地址
			LocalMedia media = selectedMedia;
			// Local media (resourceType 1 or 2) uses the compressed file, else the cut file, else
			// the original, each with that variant's size, dimensions and duration.
			if (resourceType == 1 || resourceType == 2) {
				if (media.isCompressed() && !TextUtils.isEmpty(media.getCompressPath())) {
					url = media.getCompressPath();
					width = media.getCompressWidth();
					height = media.getCompressHeight();
					duration = media.getCompressDuration();
					size = media.getCompressSize();
				} else {
					if (media.isCut() && !TextUtils.isEmpty(media.getCutPath())) {
						url = media.getCutPath();
						width = media.getCutWidth();
						height = media.getCutHeight();
						duration = media.getCutDuration();
						size = media.getCutSize();
					} else {
						url = media.getPath();
						width = media.getWidth();
						height = media.getHeight();
						duration = media.getDuration();
						size = media.getSize();
					}
				}

				// When the media has a separate cover frame, that frame supplies the poster URL,
				// size and dimensions.
				if (media.hasCover() && !TextUtils.isEmpty(media.getCoverPath())) {
					videoUrl = media.getCoverPath();
					videoWidth = media.getCoverWidth();
					videoHeight = media.getCoverHeight();
					videoSize = media.getCoverSize();
				} else {
					// Without a separate cover image, the poster fields reuse the main file's URL,
					// size and dimensions.
					videoUrl = url;
					videoWidth = width;
					videoHeight = height;
					videoSize = size;
				}

			} else {
				// Preset covers are decoded from coverJson. A video fills url, duration and size
				// plus poster fields from its image, and leaves width and height at 0; an image
				// fills url, size and dimensions.
				if (coverType == 2) {
					ConfigCircle.Video video = new Gson().fromJson(coverJson, ConfigCircle.Video.class);
					if (video != null && video.image != null) {
						url = video.url;
						duration = video.duration;
						size = video.fileSize;

						videoUrl = video.image.url;
						videoWidth = video.image.width;
						videoHeight = video.image.height;
						videoSize = video.image.fileSize;
					}
				} else {
					ConfigCircle.Image resourceImage = new Gson().fromJson(coverJson, ConfigCircle.Image.class);
					if (resourceImage != null) {
						url = resourceImage.url;
						width = resourceImage.width;
						height = resourceImage.height;
						size = resourceImage.fileSize;
					}
				}
			}

			// 封面修改成功更新本地缓存
			String circleId = circleModel == null ? null : circleModel.getCircleId();
			// The cache is updated only when it holds this circle; otherwise nothing is broadcast,
			// though the screen still finishes with RESULT_OK.
			CirCircleModel circle = CircleUtil.getCachedCircle(circleId);
			if (circle != null) {
				circle.setCoverType(coverType);

				CirCircleModel.Cover cover = new CirCircleModel.Cover();
				// coverType 1 builds an image cover and 2 builds a video cover with its poster.
				// Any other type leaves the cover empty, so nothing is stored or broadcast.
				if (coverType == 1) {
					cover.setImage(new CirImg(url, width, height, size));
				} else if (coverType == 2) {
					CirImg videoImage = new CirImg(videoUrl, videoWidth, videoHeight, videoSize);
					cover.setVideo(new CirVideo(url, duration, size, videoImage));
				}
				if (cover.getImage() != null || cover.getVideo() != null) {
					circle.setcover(cover);
					// 通知外层更新社区封面
					Bundle bundle = new Bundle();
					bundle.putString("CIRCLE_ID", circleId);
					bundle.putParcelable("CIRCLE_COVER", cover);
					// The circle settings screen listens for this action and re-reads the cache;
					// the bundle also carries the id and the new cover.
					EventEye.notifyObservers("CIRCLE_UPDATE_CIRCLE_INFO", null, bundle);
				}
			}

			setResult(RESULT_OK, new Intent());
			finish();
		} else {
			Context context = BaseMainApplication.getInstance();
			// The failure toast tells an offline device apart from a failed request.
			String toastMsg = NetworkUtil.isNetworkAvailable(context) ? getString(R.string.circle_create_failed)
					: getString(R.string.app_net_failed);
			Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Upload progress is not shown.
	 */
	@Override
	public void onProgress(int progress) {}
}
