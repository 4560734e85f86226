// Stand-in for com.luck.picture.lib.PicturePreviewActivity (picture picker, not served): pages through the media handed over by ImagesObservable.
package com.luck.picture.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.EventEntity;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.observable.ImagesObservable;
import com.luck.picture.lib.rxbus2.RxBus;

import java.util.ArrayList;
import java.util.List;

public class PicturePreviewActivity extends Activity {

    private List<LocalMedia> images;
    private TextView title;
    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        images = ImagesObservable.getInstance().readLocalMedias();
        int position = getIntent().getIntExtra("position", 0);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        title = new TextView(this);
        root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        pager = new ViewPager(this);
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        // The confirm button hands the shown media back over RxBus, unless the caller asked for a
        // preview without actions.
        if (PictureSelectionConfig.getInstance().preview_action_non != 1) {
            Button confirm = new Button(this);
            confirm.setText(android.R.string.ok);
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onConfirm();
                }
            });
            root.addView(confirm, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        setContentView(root);

        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView imageView = new ImageView(container.getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                LocalMedia media = images.get(position);
                String path = media.hasCompressedFile() ? media.getCompressPath() : media.hasCutFile() ? media.getCutPath() : media.getPath();
                Glide.with(PicturePreviewActivity.this).load(path).into(imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTitle(position);
            }
        });
        if (position >= 0 && position < images.size()) {
            pager.setCurrentItem(position);
        }
        showTitle(position);
    }

    private void onConfirm() {
        int position = pager.getCurrentItem();
        if (position >= 0 && position < images.size()) {
            List<LocalMedia> selected = new ArrayList<>(1);
            selected.add(images.get(position));
            RxBus.getDefault().post(new EventEntity(PictureConfig.PREVIEW_DATA_FLAG, selected));
        }
        finish();
    }

    private void showTitle(int position) {
        title.setText((position + 1) + "/" + images.size());
    }
}
