/*
 * A themed dialog offering three picture sources: camera, album and system default. Clicking one
 * reports a numeric type to the optional listener. The layout can be swapped before the dialog is
 * created, and onCreate wires the same click handler to each source view it finds.
 */
package com.module.circle.create.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.module.base.skin.SkinHelper;
import com.module.circle.R;

public final class ReSourceSelectorDialog extends Dialog {
    /**
     * Only read in onCreate, so setLayoutId must be called before the dialog is first shown to
     * take effect.
     */
    private int layoutId = R.layout.circle_dialog_resource_selector;
    public IDialogItemClickListener onItemClickListener;

    public ReSourceSelectorDialog(@NonNull Context context) {
        // The night or day dialog style is picked once, when the dialog is constructed.
        this(context, SkinHelper.isNightMode() ? R.style.DialogDefaultNight : R.style.DialogDefault);
    }

    public ReSourceSelectorDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();

                // The mapping is camera to 1, album to 2, system default to 3. Any other id also
                // falls back to 1, though only these three views get this handler.
                int itemType;
                if(id == R.id.circle_camera) {
                    itemType = 1;
                } else if(id == R.id.circle_album) {
                    itemType = 2;
                } else if(id == R.id.circle_system_default) {
                    itemType = 3;
                } else {
                    itemType = 1;
                }

                // The dialog does not dismiss itself on a click; dismissing is left to the
                // listener.
                if(onItemClickListener != null) {
                    onItemClickListener.onItemClick(itemType);
                }
            }
        };


        // 摄像头
        View cameraSelector =  findViewById(R.id.circle_camera);
        // Each view is optional, so a replacement layout may leave out any of the three sources
        // without crashing.
        if(cameraSelector != null) {
            cameraSelector.setOnClickListener(onClickListener);
        }
        // 相册
        View albumSelector =  findViewById(R.id.circle_album);
        if(albumSelector != null) {
            albumSelector.setOnClickListener(onClickListener);
        }
        // 系统默认
        View systemDefaultSelector =  findViewById(R.id.circle_system_default);
        if(systemDefaultSelector != null) {
            systemDefaultSelector.setOnClickListener(onClickListener);
        }
    }

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    public void setOnItemClickListener(IDialogItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface IDialogItemClickListener {
        void onItemClick(int itemType);
    }
}
