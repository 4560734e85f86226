/*
 * Shows a pager whose pages are either plain Views or Fragments, picked per position by
 * getItemViewType (0 gives a View, 1 gives a Fragment, anything else gives null). Views are
 * tracked in two maps so getItemPosition can keep them in place. Fragments are tagged by container
 * id and item id, detached rather than removed, and re-attached when they come back. All fragment
 * changes in one ViewPager update go into a single shared transaction, which finishUpdate commits.
 * SimpleNAPagerAdapter fills the pages from a Gallery list: photos become PhotoView layouts loaded
 * through Glide, and videos become ExoVideoPlayerFragment instances.
 */
package com.module.base.circle.chat.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.exoplayer.ExoController;
import com.alnedex.exoplayer.player.fragment.ExoVideoPlayerFragment;
import com.module.base.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import uk.co.senab.photoview.PhotoView;

public abstract class NAViewPagerAdapter extends PagerAdapter {
    private CommonLog log = LogFactory.createLog("NAViewPagerAdapter");
    /**
     * Filled by destroyItem with views taken off the container. instantiateView removes the head
     * of the queue each time it runs, but it never reads that view.
     */
    public Queue<View> recycledViews = new LinkedList<>();
    /**
     * Maps each live page View to its position, for getItemPosition. Fragments are never put in
     * here.
     */
    public HashMap<Object, Integer> itemPositions = new HashMap<>();
    /**
     * Reverse of itemPositions, keyed by position. Both maps are added to in instantiateView and
     * cleared in destroyItem, so they stay in step.
     */
    public SparseArray<Object> itemsByPosition = new SparseArray<>();

    private final FragmentManager fragmentManager;
    /**
     * Pending transaction shared by instantiateFragment and detachFragment. Whichever runs first
     * creates it, and finishUpdate commits it and sets it back to null. All fragment changes
     * between startUpdate and finishUpdate therefore go out as one batch.
     */
    private FragmentTransaction currentTransaction = null;
    /**
     * Last object passed to setPrimaryItem, View or Fragment. instantiateFragment compares new
     * fragments against it.
     */
    private Object primaryItem = null;

    public NAViewPagerAdapter(FragmentManager fm) {
        super();
        fragmentManager = fm;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // A subclass that returns a type other than 0 or 1 gets null as the page object.
        int type = getItemViewType(position);
        if (type == 1) {
            return instantiateFragment(container, position);
        } else if (type == 0) {
            return instantiateView(container, position);
        } else {
            return null;
        }
    }

    public Object instantiateView(@NonNull ViewGroup container, int position) {
        long start = System.currentTimeMillis();
        // A recycled view is dropped; a new item is always created
        if (recycledViews.size() > 0) {
            recycledViews.poll();
        }
        Object object = createItem(position, null);
        log.i("instantiateItem object %s, parent %s position:%s", object.hashCode(), ((View)object).getParent(), position);

        // The view is registered before it is added, so getItemPosition already knows it during
        // the same update.
        itemPositions.put(object, position);
        itemsByPosition.put(position, object);

        // Add if it does not have a parent yet
        if (((View)object).getParent() == null) {
            // ViewGroup.addView throws if the view already has a parent, so a view that is already
            // attached is left where it is.
            container.addView((View) object);
        }
        log.i("instantiateItem spent : " + (System.currentTimeMillis() - start));
        return object;
    }

    public Object instantiateFragment(ViewGroup container, int position) {
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }

        // Do we already have this fragment?
        Object object;
        long itemId = getItemId(position);
        // Example: container id 7, position 3, default getItemId gives the tag
        // "android:switcher:7:3". The same tag is rebuilt for the add below, so a later lookup
        // finds this fragment.
        String name = makeFragmentTag(container.getId(), itemId);
        Fragment fragment = fragmentManager.findFragmentByTag(name);
        // A fragment detached earlier by detachFragment is still in the FragmentManager. Attaching
        // it again keeps its state instead of building a new one.
        if (fragment != null) {
            currentTransaction.attach(fragment);
            object = fragment;
        } else {
            // On this branch fragment is null, so createItem always gets null and must build a new
            // fragment.
            object = createItem(position, fragment);
            currentTransaction.add(container.getId(), (Fragment)object, makeFragmentTag(container.getId(), itemId));
        }
        // Every fragment except the current primary starts hidden, with no menu and user-visible
        // hint false. setPrimaryItem turns the primary one on later.
        if (object != primaryItem) {
            fragment = (Fragment)object;
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return object;
    }

    /**
     * Must return a View for type 0 and a Fragment for type 1 at this position. Both callers here
     * pass null as the second argument.
     */
    public abstract Object createItem(int position, Object object);

    private static String makeFragmentTag(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }

    @Override
    @SuppressWarnings ("ReferenceEquality")
    public void startUpdate(ViewGroup container) {
        // Fragment tags are built from the container id. Without an id, every pager would produce
        // the same tags.
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Remove the object view from container
        if(object instanceof Fragment) {
            // Fragments are detached, not removed, so findFragmentByTag can still find them in
            // instantiateFragment.
            detachFragment(container, position, object);
            return;
        }

        View view = (View) object;
        container.removeView(view);
        // Add to recycled views
        recycledViews.add(view);
        // Once unregistered, a later getItemPosition call on this view returns POSITION_NONE.
        itemPositions.remove(object);
        itemsByPosition.remove(position);
    }
    public void detachFragment(ViewGroup container, int position, Object object) {
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        // Joins the pending batch and only takes effect when finishUpdate commits it.
        currentTransaction.detach((Fragment)object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        if (object instanceof  Fragment) {
            Fragment fragment = (Fragment)object;
            // Menu visibility and the user-visible hint change only when the primary fragment
            // actually changes: the old one is hidden and the new one shown.
            if (fragment != primaryItem) {
                if (primaryItem != null && primaryItem instanceof Fragment) {
                    ((Fragment)primaryItem).setMenuVisibility(false);
                    ((Fragment)primaryItem).setUserVisibleHint(false);
                }
                if (fragment != null) {
                    fragment.setMenuVisibility(true);
                    fragment.setUserVisibleHint(true);
                }
            }
        }

        // Moving to a View page also hides a fragment that was primary before.
        if (object instanceof View && primaryItem != null && primaryItem instanceof Fragment) {
            ((Fragment)primaryItem).setMenuVisibility(false);
            ((Fragment)primaryItem).setUserVisibleHint(false);
        }
        primaryItem = object;
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (currentTransaction != null) {
            // commitNowAllowingStateLoss applies the batch at once and does not throw if the host
            // state was already saved. Clearing the field makes the next update start a new
            // transaction.
            currentTransaction.commitNowAllowingStateLoss();
            currentTransaction = null;
        }
    }

    @Override
    @SuppressWarnings ("ReferenceEquality")
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        if (object instanceof Fragment) {
            // A fragment owns the page view that is its root view.
            return ((Fragment)object).getView() == view;
        } else {
            return view == object;
        }
    }

    @Override
    public final int getItemPosition(Object object) {
        // A registered View returns its stored position, so notifyDataSetChanged keeps it.
        // Fragments and unknown objects get POSITION_NONE, so the ViewPager destroys and rebuilds
        // them.
        if (itemPositions.containsKey(object)) {
            return itemPositions.get(object);
        }
        return POSITION_NONE;
    }

    public long getItemId(int position) {
        // The id is the position, so fragment tags follow the slot and not the data shown in it.
        return position;

    }

    public int getItemViewType(int position) {
        // Default: every page is a View.
        return 0;
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            // A holder without a view is rejected at construction.
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }
    }

    public static class SimpleNAPagerAdapter extends NAViewPagerAdapter{
        private final Context context;
        private LayoutInflater inflater;
        private List<Gallery> galleries;
        /**
         * Stays true until the first video fragment is created at primaryPosition. After that,
         * every video fragment is made without autoplay.
         */
        private boolean autoPlayPending = true;
        private ProgressBar progressBar;

        /**
         * Starts as the page given to the constructor and is changed with setPrimaryPosition. It
         * decides which page autoplays and which page's loading state drives the progress bar.
         */
        private int primaryPosition;

        public SimpleNAPagerAdapter(Context ctx, List<Gallery> list, FragmentManager fm, int pos) {
            super(fm);
            this.context = ctx;
            this.inflater = LayoutInflater.from(this.context);
            this.galleries = list;
            this.primaryPosition = pos;
        }

        @Override
        public int getCount() {
            // A null list gives an empty pager.
            return galleries != null ? galleries.size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            // gType 0 maps to a View page and gType 1 to a Fragment page. Any other value maps to
            // -1, so instantiateItem returns null for it.
            int galleryType = getGalleryType(position);
            if (galleryType == 0) {
                return 0;
            } else if (galleryType == 1) {
                return 1;
            }
            return -1;
        }

        public final int getGalleryType(int position){
            return galleries.get(position).gType;
        }

        public View createPhotoView(int position, View convertView){
            Gallery g = this.galleries.get(position);
            ViewHolder holder;
            if (convertView == null) {
                holder = null;
                if (g.gType == 0) {
                    convertView = inflater.inflate(R.layout.item_gallery_photo, null);
                    holder = new PhotoViewHolder(convertView);
                }
                // The holder is kept in the view's tag so the reuse branch below can get it back
                // without looking up child views again.
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if(holder instanceof PhotoViewHolder){
                PhotoViewHolder pHolder = (PhotoViewHolder)holder;
                // The spinner is shown before the load starts and hidden in the Glide callback.
                // setLoadingVisible ignores both calls unless position is the primary page.
                setLoadingVisible(true, position);
                GlideImageLoader.getInstance().loadImage(this.context, pHolder.photoView, g.url, 0, 0, false, false, true, new GlideImageLoader.IGlideLoadListener() {
                    @Override
                    public void onLoadFinish(GlideImageLoader.GlideImg img) {
                        setLoadingVisible(false, position);
                    }
                });
            }
            return convertView;
        }

        public Fragment createVideoFragment(int position, Fragment fragment){
            if(fragment == null){
                Gallery g = this.galleries.get(position);
                Intent intent = ExoController.createIntent(g.videoUrl, g.videoWidth, g.videoHeight,
                        g.thumbnailUrl, g.thumbnailWidth, g.thumbnailHeight,0L);
                // Only the first creation of the primary page autoplays. Returning to that page
                // later builds a fragment that does not autoplay.
                if(autoPlayPending && position == primaryPosition){
                    fragment = ExoVideoPlayerFragment.newInstance(intent, true);
                    autoPlayPending = false;
                }else{
                    fragment = ExoVideoPlayerFragment.newInstance(intent, false);
                }
            }
            return fragment;
        }

        @Override
        public Object createItem(int position, Object oldView) {
            // Type 0 gets a View and type 1 gets a Fragment. Other types get null.
            if(getItemViewType(position) == 0){
                return createPhotoView(position, (View) oldView);
            }else if(getItemViewType(position) == 1){
                return createVideoFragment(position, (Fragment)oldView);
            }
            return null;
        }

        public void setLoadingVisible(boolean loading, int position) {
            // Without a ProgressBar, loading changes do nothing.
            if (progressBar == null) return;
            if (position == primaryPosition) {
                progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
            }
        }

        public void setProgressBar(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        public void setPrimaryPosition(int position){
            this.primaryPosition = position;
        }

    }

    public static class VideoViewHolder extends ViewHolder{
        protected VideoViewHolder() {
            super(null);
        }
    }

    public static class PhotoViewHolder extends ViewHolder {
        private PhotoView photoView;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            findViews(itemView);
        }

        private void findViews(View view) {
            photoView = view.findViewById(R.id.pv_gallery);
        }
    }

    /**
     * gType picks a photo page (0, uses url) or a video page (1, uses the video and thumbnail
     * fields). The class is Serializable so a whole list can be passed in an Intent or Bundle.
     */
    public static class Gallery implements Serializable {
        public String thumbnailUrl;            // 缩略图
        public String url;                     // 正常的url
        public int gType;
        public long fileSize;
        public int thumbnailWidth;
        public int thumbnailHeight;

        public String videoUrl;
        public int videoWidth;
        public int videoHeight;
    }
}
