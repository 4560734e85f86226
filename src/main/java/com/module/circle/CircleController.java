/*
 * Collects the circle module's navigation entry points: static helpers build intents with the
 * extras each circle, post, notice, chat and media screen reads, then start them directly or for a
 * result under a fixed request code. Picker and camera helpers write options into the object
 * returned by PictureSelectionConfig.getInstance() before launching, so values set by one call are
 * still there for the next reader of that object. The routed instance exposes a few of these
 * helpers to other modules through call(), which matches a method name that encodes its argument
 * types and casts the arguments in order.
 */
package com.module.circle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alnedex.exoplayer.ExoController;
import com.luck.picture.lib.CameraActivity;
import com.luck.picture.lib.CameraPermissionUtil;
import com.luck.picture.lib.PicturePreviewActivity;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.observable.ImagesObservable;
import com.luck.picture.lib.tools.Constant;
import com.module.arouter.BaseController;
import com.module.base.application.PiAccountManager;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.user.model.User;
import com.module.base.util.CircleCoreUtil;
import com.module.circle.chat.controller.CircleChatSettingController;
import com.module.circle.chat.setting.CircleChatSettingActivity;
import com.module.circle.chat.ui.CircleChatPopupWindows;
import com.module.circle.chat.ui.GroupMembersActivity;
import com.module.circle.create.ui.CircleAuthCodeActivity;
import com.module.circle.create.ui.CircleCreateActivity;
import com.module.circle.create.ui.CircleSystemCoverActivity;
import com.module.circle.detail.CircleDetailActivity;
import com.module.circle.home.ui.CircleHotCircleActivity;
import com.module.circle.home.ui.CircleMyCircleActivity;
import com.module.circle.post.CirclePostDetailActivity;
import com.module.circle.post.ui.CirclePostActivity;
import com.module.circle.setting.ui.CircleMembersActivity;
import com.module.circle.setting.ui.CircleNoticeActivity;
import com.module.circle.setting.ui.CircleSettingActivity;
import com.module.circle.setting.ui.CircleUpdateCoverActivity;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;

/**
 * Exposed under this route path; other modules reach the static helpers below through call().
 */
@Route(path = "/circle/CircleController")
public class CircleController implements BaseController {

    /**
     * Nothing to set up here; every helper is static and the class keeps no state of its own.
     */
    @Override
    public void init(Context context) {

    }

    /**
     * Resolves the signed-in user through the account manager and opens that user's circle list
     * with an empty display name; when getUser() returns null the id stays empty instead of the
     * call stopping.
     */
    public static void openMyCircle(Context context) {
        PiAccountManager accountManager = PiAccountManager.getInstance(context, CircleController.class.getSimpleName());
        User myself = accountManager.getUser();
        String userId = "";
        if (myself != null) {
            userId = myself.userId;
        }

        openMyCircleForUser(context, userId, "");
    }

    public static void openHotCircle(Context context) {
        Intent intent = new Intent(context, CircleHotCircleActivity.class);
        context.startActivity(intent);
    }


    public static void openMyCircleForUser(Context context, String userId, String userName) {
        Intent intent = new Intent(context, CircleMyCircleActivity.class);
        // CLEAR_TOP together with SINGLE_TOP means that if a CircleMyCircleActivity is already in
        // the task, the activities above it are finished and the existing instance receives the
        // new user_id and user_name through onNewIntent instead of a second copy being created.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("user_id", userId);
        intent.putExtra("user_name", userName);
        context.startActivity(intent);
    }

    /**
     * Starting through the fragment means the result under request code 1 is delivered to the
     * fragment's onActivityResult.
     */
    public static void openCreateCircleForResult(Fragment context) {
        Intent intent = new Intent(context.getActivity(), CircleCreateActivity.class);
        context.startActivityForResult(intent, 1);
    }

    /**
     * 打开创建圈子的页面
     */
    public static void openCreateCircleForResult(Activity activity) {
        Intent intent = new Intent(activity, CircleCreateActivity.class);
        activity.startActivityForResult(intent, 1);
    }

    /**
     * The result comes back to the activity under request code 4.
     */
    public static void openAuthCodeForResult(Activity activity) {
        Intent intent = new Intent(activity, CircleAuthCodeActivity.class);
        activity.startActivityForResult(intent, 4);
    }

    public static void openSystemCoverForResult(Activity activity) {

        // Limits the shared picker config to exactly one item with cropping off before the system
        // cover screen opens; its result arrives under request code 2.
        PictureSelectionConfig config = PictureSelectionConfig.getInstance();
        config.maxSelectNum = 1;
        config.minSelectNum = 1;
        config.enableCrop = false;
        Intent intent = new Intent(activity, CircleSystemCoverActivity.class);
        activity.startActivityForResult(intent, 2);
    }

    /**
     * The crop config is applied first because the camera reads the shared selection config when
     * it starts; results come back under request code 909.
     */
    public static void openCameraForResult(Activity activity) {
        applyCoverCropConfig();
        CameraActivity.startCamera(activity, 909);
    }

    /**
     * Fragment variant of the camera launch, so the 909 result goes to the fragment.
     */
    public static void openCameraForResult(Fragment fragment) {
        applyCoverCropConfig();
        CameraActivity.startCamera(fragment, 909);
    }

    /**
     * 申请相机权限，获得后打开相机
     */
    public static void openCameraWithPermission(final Fragment fragment) {
        // An RxPermissions bound to the fragment asks for camera access; the camera opens only
        // when access is granted, and a denial ends with nothing reported back to the caller.
        CameraPermissionUtil.requestCameraPermissions(new RxPermissions(fragment), fragment.getActivity(), new CameraPermissionUtil.IPermissionListener() {
            @Override
            public void onPermissionResult(boolean granted) {
                if (granted) {
                    openCameraForResult(fragment);
                }
            }
        });
    }


    /**
     * Writes a 2:1 cover profile into the shared config: 960 by 480 for both the crop and the
     * compress size, with crop and compression both switched off. Every field set here stays set
     * for later readers of the same config, so openCamera, which only resets crop and compress,
     * keeps this size and ratio.
     */
    public static void applyCoverCropConfig() {
        PictureSelectionConfig config = PictureSelectionConfig.getInstance();
        config.enableCrop = false;
        config.aspect_ratio_x = 2;
        config.aspect_ratio_y = 1;
        config.isCompress = false;
        config.compressWidth = 960;
        config.compressHeight = 480;
        config.cropWidth = 960;
        config.cropHeight = 480;
    }

    public static void openPictureSelector(Activity activity) {
        // Single-item gallery pick over all media types with cropping on at 960 by 480 and a 2:1
        // ratio, the same size applyCoverCropConfig writes; compression aims at about 200 KB at
        // that size. Results use request code 188, shared with openImageSelector.
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofAll())
                .theme(R.style.picture_default_style)
                .maxSelectNum(1)
                .minSelectNum(1)
                .imageSpanCount(4)
                .selectionMode(2)
                .previewImage(true)
                .previewVideo(true)
                .enablePreviewAudio(false)
                .isCamera(false)
                .enableCrop(true)
                .cropWH(960, 480)
                .withAspectRatio(2, 1)
                .isZoomAnim(true)
                .setOutputCameraPath(Constant.outputCameraPath)
                .isGif(false)
                .videoQuality(1)
                .glideOverride(160, 160)
                .openClickSound(false)
                .previewEggs(false)
                .compressGrade(4)
                .compressMaxKB(200)
                .compressWH(960, 480)
                .videoMaxSecond(500)
                .recordVideoSecond(300)
                .forResult(188);
    }

    /**
     * 打开图片预览页面
     *
     * @param activity    Activity
     * @param images      所有图片
     * @param selectList  已选中的图片
     * @param position    当前位置
     * @param mediaType   图片类型
     */
    public static void openPicturePreview(Activity activity, ArrayList<LocalMedia> images, ArrayList<LocalMedia> selectList, int position, int mediaType) {
        // The full media list goes through ImagesObservable instead of the intent and is saved
        // before startActivity, so it is in place when the preview opens; only the selection,
        // start index and media type travel in the Bundle.
        ImagesObservable.getInstance().saveLocalMedia(images);
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectList", selectList);
        bundle.putInt("position", position);
        bundle.putInt("media", mediaType);
        Intent intent = new Intent();
        intent.setClass(activity, PicturePreviewActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
        // Uses the picture library's a5 enter animation; 0 means the current screen plays no exit
        // animation.
        activity.overridePendingTransition(com.luck.picture.lib.R.anim.a5, 0);
    }

    public static void startExoPlayer(Activity activity,
                                      String videoUrl, int circularReveal_x, int circularReveal_y, String mediaId, int screenWith, int screenHeight) {
        // Launches the player with no other intent placed beneath it.
        startExoPlayerWithIntent(activity, videoUrl, circularReveal_x, circularReveal_y, mediaId, screenWith, screenHeight, null);
    }


    public static void startExoPlayerWithIntent(Activity activity,
                                                String videoUrl, int circularReveal_x, int circularReveal_y, String mediaId, int screenWith, int screenHeight, Intent otherIntent) {
        // Without otherIntent the player starts alone with the photo open animations; with one,
        // startActivities pushes otherIntent first and the player on top, so leaving the player
        // returns to that screen, and no custom transition is applied in that branch.
        if (otherIntent == null) {
            Intent intent = buildExoPlayerIntent(activity, videoUrl, circularReveal_x, circularReveal_y, mediaId, screenWith, screenHeight);
            activity.startActivity(intent);
            activity.overridePendingTransition(com.alnedex.exoplayer.R.anim.photos_activity_open_enter_anim,
                    com.alnedex.exoplayer.R.anim.photos_activity_open_exit_anim);
        } else {
            Intent intent = buildExoPlayerIntent(activity, videoUrl, circularReveal_x, circularReveal_y, mediaId, screenWith, screenHeight);
            activity.startActivities(new Intent[]{otherIntent, intent});
        }

    }

    public static Intent buildExoPlayerIntent(Activity activity,
                                              String videoUrl, int circularReveal_x, int circularReveal_y, String mediaId, int screenWith, int screenHeight) {
        // Delegates to ExoController with a fixed trailing argument of 0L; the circular-reveal
        // coordinates and screen size pass through unchanged.
        return ExoController.createPlayerIntent(activity, videoUrl, circularReveal_x, circularReveal_y, mediaId, screenWith, screenHeight, 0L);
    }

    /**
     * 打开发帖页面
     */
    public static void openPostEditor(Fragment fragment, String circleId) {
        // The result returns to the fragment under request code 5, the code every post editor
        // helper uses.
        Intent intent = new Intent(fragment.getActivity(), CirclePostActivity.class);
        intent.putExtra("circle_id", circleId);
        fragment.startActivityForResult(intent, 5);
    }

    /**
     * 打开发帖页面
     */
    public static void openPostEditor(Fragment fragment, String circleId, boolean goTag) {
        Intent intent = new Intent(fragment.getActivity(), CirclePostActivity.class);
        intent.putExtra("circle_id", circleId);
        // go_tag is added only by this overload; the two-argument one leaves it out.
        intent.putExtra("go_tag", goTag);
        fragment.startActivityForResult(intent, 5);
    }


    public static void openPostEditorWithResources(Fragment fragment, ArrayList resourceList, boolean goTag) {
        // Starts the editor with preselected resources and no circle_id extra; the raw ArrayList
        // goes in as a serializable extra, so its elements must be serializable for the intent to
        // be delivered.
        Intent intent = new Intent(fragment.getActivity(), CirclePostActivity.class);
        intent.putExtra("go_tag", goTag);
        intent.putExtra("selectResourceList", resourceList);
        fragment.startActivityForResult(intent, 5);
    }

    public static void openCamera(Activity activity) {
        // Uses request code 909, the same code openCameraForResult uses.
        openCamera(activity, 909);
    }

    public static void openCamera(Activity activity, int requestCode) {
        // Only crop and compression are reset on the shared config; aspect ratio and sizes left by
        // earlier calls such as applyCoverCropConfig stay in place.
        PictureSelectionConfig config = PictureSelectionConfig.getInstance();
        config.enableCrop = false;
        config.isCompress = false;
        CameraActivity.startCamera(activity, requestCode);
    }

    /**
     * 打开图片选择
     */
    public static void openImageSelector(Activity activity) {
        // Defaults to all media types and at most nine items.
        openImageSelector(activity, PictureMimeType.ofAll(), 9);
    }

    /**
     * @param maxSelectNum 勾选最大图片数
     */
    public static void openImageSelector(Activity activity, int mimeType, int maxSelectNum) {
        // Same gallery setup as openPictureSelector, except that cropping is off, the upper bound
        // comes from maxSelectNum and no compress size is set; the minimum stays at 1.
        PictureSelector.create(activity)
                .openGallery(mimeType)
                .theme(R.style.picture_default_style)
                .maxSelectNum(maxSelectNum)
                .minSelectNum(1)
                .imageSpanCount(4)
                .selectionMode(2)
                .previewImage(true)
                .previewVideo(true)
                .enablePreviewAudio(false)
                .isCamera(false)
                .enableCrop(false)
                .withAspectRatio(2, 1)
                .isZoomAnim(true)
                .setOutputCameraPath(Constant.outputCameraPath)
                .isGif(false)
                .videoQuality(1)
                .glideOverride(160, 160)
                .openClickSound(false)
                .previewEggs(false)
                .compressGrade(4)
                .compressMaxKB(200)
                .videoMaxSecond(500)
                .recordVideoSecond(300)
                .forResult(188);
    }


    public static void openPicturePreviewWithoutAction(Activity activity, ArrayList<LocalMedia> images, ArrayList<LocalMedia> selectList, int position, int mediaType) {
        // Same launch sequence as openPicturePreview, preceded by writing preview_action_non = 1
        // into the shared config.
        PictureSelectionConfig selectionConfig = PictureSelectionConfig.getInstance();
        selectionConfig.preview_action_non = 1;

        ImagesObservable.getInstance().saveLocalMedia(images);
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectList", selectList);
        bundle.putInt("position", position);
        bundle.putInt("media", mediaType);
        Intent intent = new Intent();
        intent.setClass(activity, PicturePreviewActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
        activity.overridePendingTransition(com.luck.picture.lib.R.anim.a5, 0);
    }

    public static void openCircleDetail(Context context, String circleId) {
        // A roleId of 0 is sent when the caller has none.
        openCircleDetail(context, circleId, 0);
    }

    public static void openCircleDetail(Context context, String circleId, int roleId) {
        context.startActivity(buildCircleDetailIntent(context, circleId, roleId));
    }

    public static Intent buildCircleDetailIntent(Context context, String circleId) {
        return buildCircleDetailIntent(context, circleId, 0);
    }

    /**
     * Used by both openCircleDetail overloads and by call(), so the circle_id and role_id keys are
     * written in one place.
     */
    public static Intent buildCircleDetailIntent(Context context, String circleId, int roleId) {
        Intent intent = new Intent(context, CircleDetailActivity.class);
        intent.putExtra("circle_id", circleId);
        intent.putExtra("role_id", roleId);
        return intent;
    }

    public static Intent buildPostDetailIntent(Context context, String circleId, String postId) {
        // Returns null instead of an intent when CircleCoreUtil rejects the post id, so callers,
        // including those going through call(), must check before starting it; circleId is not
        // checked.
        if (CircleCoreUtil.PostCreate.isInvalidId(postId)) {
            return null;
        }
        Intent intent = new Intent(context, CirclePostDetailActivity.class);
        intent.putExtra("circle_id", circleId);
        intent.putExtra("post_id", postId);
        return intent;
    }

    /**
     * 打开圈子设置
     */
    public static void openCircleSettings(Context context, CirCircleModel circModel) {
        // Passes the whole model under the circle key; the members screens below receive only the
        // circle id and role id.
        Intent intent = new Intent(context, CircleSettingActivity.class);
        intent.putExtra("circle", circModel);
        context.startActivity(intent);
    }

    public static void openCoverUpdate(Context context, CirCircleModel circModel) {
        Intent intent = new Intent(context, CircleUpdateCoverActivity.class);
        intent.putExtra("circle", circModel);
        context.startActivity(intent);
    }

    public static void openCircleMembers(Context context, CirCircleModel circModel) {
        Intent intent = new Intent(context, CircleMembersActivity.class);
        // circModel must not be null, since its getters supply both extras.
        intent.putExtra("circle_id", circModel.getCircleId());
        intent.putExtra("role_id", circModel.getRoleId());
        context.startActivity(intent);
    }

    public static void openGroupMembers(Context context, CirCircleModel circModel) {
        Intent intent = new Intent(context, GroupMembersActivity.class);
        intent.putExtra("circle_id", circModel.getCircleId());
        intent.putExtra("role_id", circModel.getRoleId());
        context.startActivity(intent);
    }

    /**
     * CircleNoticeActivity serves several edits selected by k_display_type: 1 here with the
     * description, 2 with a circle title, 3 with a chat name, 4 in openCircleNotice and 5 for a
     * user. Only this variant returns under request code 7; the others use 6.
     */
    public static void openCircleNoticeForDesc(Activity context, CirCircleModel circModel) {
        Intent intent = new Intent(context, CircleNoticeActivity.class);
        intent.putExtra("circle_id", circModel.getCircleId());
        intent.putExtra("circle_desc", circModel.getDescription());
        intent.putExtra("k_display_type", 1);
        intent.putExtra("role_id", circModel.getRoleId());
        context.startActivityForResult(intent, 7);
    }

    public static void openCircleNoticeForTitle(Activity context, CirCircleModel circModel) {
        Intent intent = new Intent(context, CircleNoticeActivity.class);
        intent.putExtra("circle_id", circModel.getCircleId());
        intent.putExtra("circle_title", circModel.getTitle());
        intent.putExtra("k_display_type", 2);
        intent.putExtra("role_id", circModel.getRoleId());
        context.startActivityForResult(intent, 6);
    }

    /**
     * Same as the model-based overload, but the id, title and role are passed directly.
     */
    public static void openCircleNoticeForTitle(Activity context, String circleId, String name, int roleId) {
        Intent intent = new Intent(context, CircleNoticeActivity.class);
        intent.putExtra("circle_id", circleId);
        intent.putExtra("circle_title", name);
        intent.putExtra("k_display_type", 2);
        intent.putExtra("role_id", roleId);
        context.startActivityForResult(intent, 6);
    }

    public static void openChatNameNotice(Activity context, String circleId, String name, int roleId) {
        Intent intent = new Intent(context, CircleNoticeActivity.class);
        intent.putExtra("circle_id", circleId);
        intent.putExtra("chat_name", name);
        intent.putExtra("k_display_type", 3);
        intent.putExtra("role_id", roleId);
        context.startActivityForResult(intent, 6);
    }

    public static void openCircleNotice(Activity context, String icon, int roleId) {
        // The icon argument is stored under the circle_id key, and no text extra is added.
        Intent intent = new Intent(context, CircleNoticeActivity.class);
        intent.putExtra("circle_id", icon);
        intent.putExtra("k_display_type", 4);
        intent.putExtra("role_id", roleId);
        context.startActivityForResult(intent, 6);
    }

    /**
     * Sends the user id and name together with the circle id under display type 5.
     */
    public static void openUserNotice(Activity activity, String userId, String userName, String circleId) {
        Intent intent = new Intent(activity, CircleNoticeActivity.class);
        intent.putExtra("user_id", userId);
        intent.putExtra("k_display_type", 5);
        intent.putExtra("circle_id", circleId);
        intent.putExtra("user_name", userName);
        activity.startActivityForResult(intent, 6);
    }


    public static void openChatSetting(Context context, int roleId, CircleChatSettingController.BasePa pa) {
        Intent intent = new Intent(context, CircleChatSettingActivity.class);
        // The roleId argument travels under the chat_type key and the BasePa parameters under
        // chat_params.
        intent.putExtra("chat_type", roleId);
        intent.putExtra("chat_params", pa);
        context.startActivity(intent);
    }

    public static void showNotificationBar(Context context) {
        // Casts context to Activity to reach its decor view, so a non-Activity context throws
        // ClassCastException; the popup is centred on the window with no offset.
        CircleChatPopupWindows.createNotificationPopup(context).showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    @Override
    public Object call(String methodName, Object... args) {
        // Dispatches on a name that spells out the argument types;
        // openCircleDetail_Context_String_Integer, for example, expects a Context, a String and an
        // int in that order, and wrong types or too few arguments throw. Only the two intent
        // builders return a value; the actions and unknown names return null.
        if (methodName.equals("getCircleDetailIntent_Context_String")) {
            Intent intent = buildCircleDetailIntent((Context) args[0], (String) args[1]);
            return intent;
        } else if (methodName.equals("getPostDetailIntent_Context_String_String")) {
            Intent intent = buildPostDetailIntent((Context) args[0], (String) args[1], (String) args[2]);
            return intent;
        } else if (methodName.equals("openCircleDetail_Context_String")) {
            openCircleDetail((Context) args[0], (String) args[1]);
        } else if (methodName.equals("openCircleDetail_Context_String_Integer")) {
            // Casting an Object with (int) casts to Integer and then unboxes, so a null third
            // argument throws NullPointerException.
            openCircleDetail((Context) args[0], (String) args[1], (int) args[2]);
        } else if (methodName.equals("showNotificationBar_Context")) {
            showNotificationBar((Context) args[0]);
        }
        return null;
    }
}
