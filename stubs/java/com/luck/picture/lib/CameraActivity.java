// Stand-in for com.luck.picture.lib.CameraActivity (picture picker, not served): takes a picture or video with the device's camera app and returns it as LocalMedia.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.BitmapUtil;
import com.luck.picture.lib.tools.Constant;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.luck.picture.lib.tools.PictureUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CameraActivity extends Activity {

    private static final int REQUEST_CAPTURE = 1;

    public static void startCamera(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, CameraActivity.class), requestCode);
    }

    public static void startCamera(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.getActivity(), CameraActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        boolean video = PictureSelectionConfig.getInstance().mimeType == PictureMimeType.ofVideo();
        Intent capture = new Intent(video ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE);
        if (capture.resolveActivity(getPackageManager()) == null) {
            // No camera app on this device.
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        startActivityForResult(capture, REQUEST_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LocalMedia media = null;
        if (requestCode == REQUEST_CAPTURE && resultCode == RESULT_OK && data != null) {
            media = toMedia(data);
        }
        if (media == null) {
            setResult(RESULT_CANCELED);
        } else {
            List<LocalMedia> list = new ArrayList<>(1);
            list.add(media);
            setResult(RESULT_OK, PictureSelector.putIntentResult(list));
        }
        finish();
    }

    private LocalMedia toMedia(Intent data) {
        Object thumbnail = data.getExtras() == null ? null : data.getExtras().get("data");
        if (thumbnail instanceof Bitmap) {
            String dir = Constant.outputCameraPath;
            if (dir == null || dir.isEmpty()) {
                dir = PictureFileUtils.getDiskCacheDir(this);
            }
            String path = PictureUtils.saveBitmapFile((Bitmap) thumbnail, dir, "IMG_" + System.currentTimeMillis() + ".jpg");
            if (path == null) {
                return null;
            }
            int[] size = BitmapUtil.getImageSize(path);
            LocalMedia media = new LocalMedia(path, 0, PictureMimeType.ofImage(), "image/jpeg", size[0], size[1]);
            media.setSize(new File(path).length());
            return media;
        }
        Uri uri = data.getData();
        if (uri == null) {
            return null;
        }
        String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE, "duration",
                MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT, MediaStore.MediaColumns.SIZE};
        try (Cursor cursor = getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String type = cursor.getString(1);
                LocalMedia media = new LocalMedia(cursor.getString(0), cursor.getLong(2), PictureMimeType.isPictureType(type),
                        type, cursor.getInt(3), cursor.getInt(4));
                media.setSize(cursor.getLong(5));
                return media;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
