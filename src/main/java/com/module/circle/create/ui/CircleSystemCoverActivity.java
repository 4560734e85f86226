/*
 * Lists the preset circle covers from ConfigMgr in a three-column grid and returns the cover the
 * user picks under "res_system_cover". selectedIndex is shared by the click handler, the adapter's
 * binding and the RxBus handler; -1 means nothing is selected. Tapping a cover either plays its
 * video directly or opens a picture preview built from every cover as LocalMedia. The preview
 * answers through RxBus events: 2771 returns the matching cover and closes the screen, and 2774
 * moves the selection. Each list lookup matches a returned media path against the cover's image
 * URL, or against its poster image URL for video covers. The bus is registered in initListeners
 * and unregistered in onDestroy.
 */
package com.module.circle.create.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.statusbar.StatusBarUtil;
import com.alnedex.core.utils.DensityUtils;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.EventEntity;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.rxbus2.RxBus;
import com.luck.picture.lib.rxbus2.Subscribe;
import com.luck.picture.lib.rxbus2.ThreadMode;
import com.module.base.application.BaseActivity;
import com.module.base.circle.home.controller.CircleItemClickHandler;
import com.module.base.circle.model.CirImg;
import com.module.base.circle.model.CirVideo;
import com.module.base.config.ConfigCircle;
import com.module.base.config.ConfigMgr;
import com.module.base.widget.recyclerview.BaseRecyclerAdapter;
import com.module.base.widget.recyclerview.IRecyclerView;
import com.module.base.widget.swipeback.SlidingLayout;
import com.module.circle.CircleController;
import com.module.circle.R;

import java.util.ArrayList;
import java.util.List;

public class CircleSystemCoverActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Filled by loadCovers and shared by reference with the adapter, so adapter positions, view
     * tags and preview indexes all index this same list.
     */
    private ArrayList<ConfigCircle.Cover> covers;

    private IRecyclerView       channelList;
    private IAdapter            adapter;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.ItemDecoration  itemDecoration;

    /**
     * Index into covers of the chosen cover, or -1 when nothing is chosen.
     */
    private int selectedIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.circle_system_cover);

        StatusBarUtil.addStatusBarHeight(findViewById(R.id.toolbar), 1);

        loadCovers(savedInstanceState);
        initViews();
        initListeners();
        initRecycler();

        new SlidingLayout(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        unregisterBus();
    }

    @Override
    protected void setStatusBar()
    {
        StatusBarUtil.setTransparentForImageViewInFragment(this, null);
    }

    @Override
    public void onClick(View v)
    {
        int viewId = v.getId();
        if (viewId == R.id.top_left)
        {
            finish();
        }
        else if (viewId == R.id.top_confirm)
        {
            Intent intent = new Intent();
            // Confirming with no valid selection finishes with RESULT_CANCELED and an empty
            // Intent.
            if (selectedIndex >= 0 && selectedIndex < covers.size())
            {
                intent.putExtra("res_system_cover", covers.get(selectedIndex));
                setResult(RESULT_OK, intent);
            }
            else
            {
                setResult(RESULT_CANCELED, intent);
            }
            finish();
        }
        else if (viewId == R.id.circle_cover_item)
        {
            // Tags are set to the adapter position in onBindViewHolder.
            int clickIndex = (int) v.getTag();
            // A video cover that has video data is played directly rather than previewed, and the
            // handler returns here.
            if (covers.get(clickIndex).coverType == 2
                    && null != covers.get(clickIndex).video)
            {
                // Copies the config video into the CirVideo model that playVideo takes; the poster
                // image is copied only when it exists.
                ConfigCircle.Video oldVideo = covers.get(clickIndex).video;
                CirVideo video = new CirVideo();
                video.setUrl(oldVideo.url);
                video.setFileSize(oldVideo.fileSize);
                video.setDuration(oldVideo.duration);

                if (oldVideo.image != null)
                {
                    CirImg image = new CirImg();
                    image.setFileSize(oldVideo.image.fileSize);
                    image.setUrl(oldVideo.image.url);
                    image.setWidth(oldVideo.image.width);
                    image.setHeight(oldVideo.image.height);
                    video.setImage(image);
                }
                CircleItemClickHandler.playVideo(this, video, null);
                return;
            }

            // Assigned in every branch before it is read.
            int mediaType ;
            ArrayList<LocalMedia> preMedias = new ArrayList<LocalMedia>(1);
            // The preselected list gets an entry only when the current selection is an image
            // cover. A selected video cover leaves the list empty.
            if (-1 != selectedIndex)
            {
                String url = "";

                if (covers.get(selectedIndex).coverType == 2)
                {
                    if (covers.get(selectedIndex).video != null)
                    {
                        if (covers.get(selectedIndex).video.image != null)
                        {
                            url = covers.get(selectedIndex).video.image.url;
                        }
                    }
                    // 视频封面不加入预选列表
                    mediaType = PictureMimeType.ofVideo();
                }
                else
                {
                    if (covers.get(selectedIndex).image != null)
                    {
                        url = covers.get(selectedIndex).image.url;
                    }
                    mediaType = PictureMimeType.ofImage();
                    // Built with the same arguments as the preview entries below, so its path
                    // compares equal to the matching cover's entry.
                    LocalMedia media = new LocalMedia(url, 0, mediaType, "image/jpeg", 996, 498);
                    preMedias.add(media);
                }
            }

            // One LocalMedia for each cover, in list order, so the clicked position also indexes
            // this list. A cover without an image gets an empty path.
            ArrayList<LocalMedia> medias = new ArrayList<LocalMedia>(covers.size());
            for (int i = 0 ; i < covers.size(); i++)
            {
                String url = "";
                String type;

                if (covers.get(i).coverType == 2)
                {
                    if (covers.get(i).video != null)
                    {
                        if (covers.get(i).video.image != null)
                        {
                            url = covers.get(i).video.image.url;
                        }
                    }
                    mediaType = PictureMimeType.ofVideo();
                    type = "video/mp4";
                }
                else
                {
                    if (covers.get(i).image != null)
                    {
                        url = covers.get(i).image.url;
                    }
                    mediaType = PictureMimeType.ofImage();
                    type = "image/jpeg";
                }

                LocalMedia media = new LocalMedia(url, 0, mediaType, type, 996, 498);
                medias.add(media);
            }

            // Video covers that have video data returned earlier, so here ofVideo is chosen only
            // for a type 2 cover whose video is null.
            int curMediaType;
            if (covers.get(clickIndex).coverType == 2)
            {
                curMediaType =  PictureMimeType.ofVideo();
            }
            else
            {
                curMediaType = PictureMimeType.ofImage();
            }

            CircleController.openPicturePreview(this,
                    medias, preMedias, (int) v.getTag(), curMediaType);
        }
        else if (viewId == R.id.circle_cover_selected
                || viewId == R.id.circle_cover_unselected)
        {
            // 选中状态需要切换
            int oldSelected = selectedIndex;
            int newSelected = (int) v.getTag();
            // Toggles the selection. For example, with 2 selected, tapping 2 gives -1 and tapping
            // 4 gives 4. Only the old row and the new row are then rebound.
            selectedIndex = (selectedIndex == newSelected) ? -1 : newSelected;

            if (oldSelected >= 0)
            {
                adapter.refreshItem(channelList, oldSelected);
            }
            if (selectedIndex >= 0)
            {
                adapter.refreshItem(channelList, selectedIndex);
            }
        }
    }

    private void loadCovers(Bundle savedInstanceState)
    {
        // Always a fresh, non-null list, so covers.size() is safe even when the config has no
        // covers.
        covers = new ArrayList<ConfigCircle.Cover>();
        ArrayList<ConfigCircle.Cover> datas = ConfigMgr.getInstance(this).getCircleCovers();
        if (null != datas && datas.size() > 0)
        {
            covers.addAll(datas);
        }
    }

    private void initViews()
    {
        channelList = findViewById(R.id.channel_listView);
    }

    private void initListeners()
    {
        findViewById(R.id.top_left).setOnClickListener(this);
        findViewById(R.id.top_confirm).setOnClickListener(this);

        registerBus();
    }

    private void initRecycler()
    {
        if (itemDecoration != null)
        {
            channelList.removeItemDecoration(itemDecoration);
        }
        // With no item animator, refreshed rows rebind without the default change animation.
        channelList.setItemAnimator(null);

        // Three columns, which matches the extra top margin given to positions 0 to 2 in
        // onBindViewHolder.
        layoutManager = new GridLayoutManager(getApplicationContext(), 3);
        adapter = new CircleSystemCoverActivity.IAdapter(getApplicationContext(), covers);

        channelList.setLayoutManager(layoutManager);
        channelList.setAdapter(adapter);
    }

    /**
     * Inner, non-static class, so binding reads the activity's current selectedIndex and routes
     * clicks to the activity's onClick.
     */
    public class IAdapter extends BaseRecyclerAdapter
    {
        private LayoutInflater inflater;
        private ArrayList<ConfigCircle.Cover> covers;
        private Context context;

        public IAdapter(Context context, ArrayList<ConfigCircle.Cover> covers)
        {
            this.context = context;
            // Keeps the reference passed in, which is the activity's covers list.
            this.covers = covers;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return new CircleSystemCoverActivity.SystemCoverHolder(
                    inflater.inflate(R.layout.circle_system_cover_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            CircleSystemCoverActivity.SystemCoverHolder coverHolder = (CircleSystemCoverActivity.SystemCoverHolder) holder;

            int normalPlaceholder = GlideImageLoader.getNormalPlaceholder(0);
            String cover = "";
            // Type 2 is treated as video and type 1 as image. Any other type, or a cover missing
            // its image, passes an empty URL to the loader.
            boolean video = covers.get(position).coverType == 2;
            if (video)
            {
                if (covers.get(position).video != null)
                {
                    if (covers.get(position).video.image != null)
                    {
                        cover = covers.get(position).video.image.url;
                    }
                }
            }
            else if (covers.get(position).coverType == 1)
            {
                if (covers.get(position).image != null)
                {
                    cover = covers.get(position).image.url;
                }
            }

            GlideImageLoader.getInstance().loadImage(context, coverHolder.coverImage, cover, normalPlaceholder, 0, true, true, true, null);

            coverHolder.playIcon.setVisibility(video ? View.VISIBLE : View.GONE);
            coverHolder.selectedView.setVisibility(selectedIndex == position ? View.VISIBLE: View.GONE);
            // Exactly one of the selected and unselected views is visible for each row.
            coverHolder.unselectedView.setVisibility(selectedIndex == position ? View.GONE : View.VISIBLE);

            ((ViewGroup.MarginLayoutParams)holder.itemView.getLayoutParams()).topMargin = DensityUtils.dp2px(context, position < 3 ? 5f : 0f);
            // Tags and listeners are set on every bind because recycled holders move between
            // positions. Only the first row also gets a 5dp top margin.
            coverHolder.selectedView.setTag(position);
            coverHolder.unselectedView.setTag(position);
            coverHolder.itemView.setTag(position);

            // All three views call the activity's onClick, which tells them apart by view id.
            coverHolder.selectedView.setOnClickListener(CircleSystemCoverActivity.this::onClick);
            coverHolder.unselectedView.setOnClickListener(CircleSystemCoverActivity.this::onClick);
            coverHolder.itemView.setOnClickListener(CircleSystemCoverActivity.this::onClick);
        }

        @Override
        public int getItemCount()
        {
            return covers.size();
        }
    }

    /**
     * Caches the cover image, play icon and the two selection state views for one grid cell.
     */
    public static class SystemCoverHolder extends RecyclerView.ViewHolder
    {
        public ImageView coverImage;
        public View playIcon;
        public View selectedView;
        public View unselectedView;

        SystemCoverHolder(View itemView)
        {
            super(itemView);

            coverImage = itemView.findViewById(R.id.circle_cover);
            selectedView = itemView.findViewById(R.id.circle_cover_selected);
            unselectedView = itemView.findViewById(R.id.circle_cover_unselected);
            playIcon = itemView.findViewById(R.id.circle_video_play_icon);
        }
    }


    private void registerBus()
    {
        // The isRegistered check keeps a second call from registering twice; unregisterBus uses
        // the same check in reverse.
        if(!RxBus.getDefault().isRegistered(this))
        {
            RxBus.getDefault().register(this);
        }
    }

    private void unregisterBus()
    {
        if(RxBus.getDefault().isRegistered(this))
        {
            RxBus.getDefault().unregister(this);
        }
    }

    /**
     * RxBus通讯
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBus(EventEntity event)
    {
        // Only the first returned media path is used. The first cover whose image URL, or poster
        // URL for a video cover, equals it is returned and the screen finishes. With no match, the
        // screen stays open.
        if (event.what == 2771)
        {
            // 图片选择之后的返回
            List<LocalMedia> medias = event.medias;
            if (medias != null && medias.size() > 0)
            {
                String url = medias.get(0).getPath();
                if (TextUtils.isEmpty(url))
                {
                    return;
                }

                int index = 0;
                for (; index < covers.size(); index++)
                {
                    boolean found = false;
                    if (covers.get(index).coverType == 2)
                    {
                        if (covers.get(index).video != null
                                && covers.get(index).video.image != null
                                && url.equals(covers.get(index).video.image.url))
                        {
                            found = true;
                        }
                    }
                    else
                    {
                        if (covers.get(index).image != null && url.equals(covers.get(index).image.url))
                        {
                            found = true;
                        }
                    }

                    if (found)
                    {
                        // 选中即返回
                        Intent intent = new Intent();
                        intent.putExtra("res_system_cover", covers.get(index));
                        setResult(RESULT_OK, intent);
                        finish();

                        // Stops the loop after the result is set, so when two covers share a URL
                        // the first one wins.
                        break;
                    }
                }
            }
        }

        // 在该页面选中/再次选择的情况
        if (event.what == 2774)
        {
            // Uses the same matching as 2771 but only moves the selection. An empty or null media
            // list clears the selection and rebinds every row, and a path with no match leaves the
            // selection as it was.
            List<LocalMedia> medias = event.medias;
            if (medias != null && medias.size() > 0)
            {
                String url = medias.get(0).getPath();
                if (TextUtils.isEmpty(url))
                {
                    return;
                }

                int index = 0;
                for (; index < covers.size(); index++)
                {
                    boolean found = false;
                    if (covers.get(index).coverType == 2)
                    {
                        if (covers.get(index).video != null
                                && covers.get(index).video.image != null
                                && url.equals(covers.get(index).video.image.url))
                        {
                            found = true;
                        }
                    }
                    else
                    {
                        if (covers.get(index).image != null && url.equals(covers.get(index).image.url))
                        {
                            found = true;
                        }
                    }

                    if (found)
                    {
                        // 选中即刷新
                        int oldSelected = selectedIndex;
                        // For example, moving from 1 to 5 rebinds rows 1 and 5. When there was no
                        // previous selection, only the new row is rebound.
                        selectedIndex = index;

                        if (oldSelected >= 0)
                        {
                            adapter.refreshItem(channelList, oldSelected);
                        }
                        if (selectedIndex >= 0)
                        {
                            adapter.refreshItem(channelList, selectedIndex);
                        }

                        break;
                    }
                }
            }
            else
            {
                selectedIndex = -1;
                adapter.notifyDataSetChanged();
            }
        }
    }
}
