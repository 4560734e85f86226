/*
 * Pages a photo gallery with Glide. Each page shows a spinner and placeholder until its image
 * arrives in a zoomable PhotoView. updateLoadStatus turns the last page into a loading or error
 * page and, on the first loading call, appends an empty Imgs to imgs as that page's slot.
 * viewCache records pages now on screen, and getImgUrl, getImg and isLoaded answer only for those
 * positions. Taps are passed on to ClickPageListener as onLastPage or onRetry.
 */
package com.module.news.detail.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.utils.DeviceConfig;
import com.alnedex.core.utils.ImageUtils;
import com.alnedex.datasdk.model.entity.news.Imgs;
import com.module.news.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoPagerAdapter extends PagerAdapter implements PhotoViewAttacher.OnPhotoTapListener {

	private Activity activity;

	private ArrayList<Imgs> imgs = new ArrayList<>();

	/**
	 * Copy of imgs.size(), brought up to date on each getCount call.
	 */
	private int count = 0;

	private LayoutInflater inflater;

	/**
	 * Views of normal pages keyed by position, from instantiateItem until destroyItem.
	 */
	private HashMap<Integer, View> viewCache = new HashMap<>();

	/**
	 * URLs whose load succeeded, checked by isLoaded.
	 */
	private Set<String> loadedUrls = new HashSet<>();

	// 0: idle, 1: loading more (last page shows progress), 2: loading failed (last page shows error)
	private int loadStatus;

	@Retention(RetentionPolicy.SOURCE)
	private @interface LoadStatus {

	}

	private ClickPageListener pageListener = null;

	/**
	 * True asks for an image resized to the device width; false loads the original URL.
	 */
	private boolean useScaledImage = true;

	/**
	 * Set once the trailing empty Imgs has been appended for the loading page.
	 */
	private boolean hasPlaceholder = false;

	public PhotoPagerAdapter(Activity activity, ArrayList<Imgs> imgs, ClickPageListener pageListener,
			boolean useScaledImage) {
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
		this.pageListener = pageListener;
		this.imgs = imgs;
		// imgs must be non-null here, because its size is read at once.
		this.count = imgs.size();
		this.useScaledImage = useScaledImage;
	}

	public void setImgs(ArrayList<Imgs> newImgs) {
		imgs = newImgs;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (imgs != null) {
			// imgs can grow by outside edits or by updateLoadStatus, so the count is refreshed
			// from it each time.
			if (count != imgs.size()) {
				count = imgs.size();
			}
		}
		return count;
	}

	@Override
	public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
		return view == object;
	}

	private int positionMode;

	@Override
	public int getItemPosition(@NonNull Object object) {
		// In mode 1 every page is dropped and rebuilt on notifyDataSetChanged; otherwise the
		// PagerAdapter default keeps existing pages.
		if (positionMode == 1) {
			return PagerAdapter.POSITION_NONE;
		}
		return super.getItemPosition(object);
	}

	@NonNull
	@Override
	public Object instantiateItem(@NonNull ViewGroup container, int position) {
		final View view = inflater.inflate(R.layout.photos_image_show, container, false);
		final ProgressBar progressBar = view.findViewById(R.id.downLoadProgress);
		final ImageView placeholder = view.findViewById(R.id.image_default);
		final PhotoView photoView = view.findViewById(R.id.image);
		photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// The last page in loading state shows only the spinner and placeholder, requests no image
		// and is not added to viewCache.
		if (loadStatus == 1 && position == getCount() - 1) {
		    progressBar.setVisibility(View.VISIBLE);
		    placeholder.setVisibility(View.VISIBLE);
		    photoView.setVisibility(View.INVISIBLE);
		} else if (loadStatus == 2 && position == getCount() - 1) {
			progressBar.setVisibility(View.GONE);
			placeholder.setVisibility(View.GONE);
			photoView.setImageResource(R.drawable.photo_load_fail);
			photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			// On the error page, taps on both the photo and the container call onRetry.
			photoView.setOnPhotoTapListener((v, x, y) -> onRetryClick(v));
			view.setOnClickListener(this::onRetryClick);
			photoView.setVisibility(View.VISIBLE);
		} else {
			progressBar.setVisibility(View.VISIBLE);
			placeholder.setVisibility(View.VISIBLE);
			// On a normal page, a container tap and a photo tap (through onPhotoTap) both report
			// onLastPage.
			view.setOnClickListener(this::onLastPageClick);
			photoView.setOnPhotoTapListener(this);
			photoView.setVisibility(View.INVISIBLE);
			if (imgs != null && imgs.size() > 0) {
				final Imgs img = imgs.get(position);
				if (img != null) {
				    final String imgUrl = img.img_url;

				    // Both callbacks return false, so Glide still puts the result or error
				    // drawable into photoView.
				    RequestListener<Drawable> requestListener = new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            loadedUrls.add(imgUrl);
                            progressBar.setVisibility(View.GONE);
                            placeholder.setVisibility(View.GONE);
                            photoView.setVisibility(View.VISIBLE);
                            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            placeholder.setVisibility(View.GONE);
                            photoView.setVisibility(View.VISIBLE);
                            photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            return false;
                        }
                    };

				    if (useScaledImage) {
						if (imgUrl != null && !imgUrl.equalsIgnoreCase("")) {
						    int h = img.height;
                            int w = img.width;

                            // Both dimensions must be non-zero, or no request is made. Example:
                            // h=600, w=800 and a device width of 1080 give targetHeight =
                            // 600*1080/800 = 810.
                            if (h != 0 && w != 0) {
                                int targetWidth = DeviceConfig.getDeviceWidth();
                                int targetHeight = (int) ((float) (h * targetWidth) / w);
                                String newUrl = ImageUtils.composeImgUrl(imgUrl,
                                        targetWidth, targetHeight);
                                RequestOptions requestOptions = new RequestOptions().fitCenter()
                                        .error(R.drawable.photo_load_fail)
                                        .override(targetWidth, targetHeight);
                                Glide.with(activity)
                                        .load(newUrl)
                                        .apply(requestOptions)
                                        .listener(requestListener)
                                        .transition(new DrawableTransitionOptions().crossFade())
                                        .into(photoView);

                            }
						}
					} else {
						// Without scaling, the original URL is loaded by the shared loader with
						// the same fail drawable and listener.
						GlideImageLoader.loadOriginImage(activity, photoView, imgUrl, 0,
								R.drawable.photo_load_fail, true, requestListener);
					}
				}
			}
			viewCache.put(position, view);
		}
		container.addView(view, 0);
		return view;
	}

	private void onRetryClick(View v) {
		if (pageListener != null) {
			pageListener.onRetry();
			return ;
		}
	}

	private void onLastPageClick(View v) {
		if (pageListener != null) {
			pageListener.onLastPage();
			return;
		}
	}

	@Override
	public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
		container.removeView((View) object);
	    // While the last page is loading or failed, its cache entry is left in place when that
	    // page is destroyed.
	    if (!((loadStatus == 1 ||
					loadStatus == 2) && position == getCount() - 1)) {
		    viewCache.remove(position);
		}
	}

	public String getImgUrl(int position) {
		View view = viewCache.get(position);
		// A position with no cached view gives null, which isLoaded then looks up.
		if (view == null) {
			return null;
		}
		return imgs.get(position).img_url;
	}

	public Imgs getImg(int position) {
		View view = viewCache.get(position);
		if (view == null) {
			return null;
		}
		return imgs.get(position);
	}

	public boolean isLoaded(int position) {
		String imgUrl = getImgUrl(position);
		return loadedUrls.contains(imgUrl);
	}

	/**
	 * Status 1 appends the placeholder on first use, and later refreshes only when the last page
	 * is given. Status 0 always refreshes and leaves the placeholder in imgs. Status 2 refreshes
	 * only when a placeholder exists and the position is at or past the last page.
	 */
	public void updateLoadStatus(int newLoadStatus, int position) {
		loadStatus = newLoadStatus;
		if (newLoadStatus == 1) {
			if (!hasPlaceholder) {
				hasPlaceholder = true;
				imgs.add(new Imgs());
				notifyDataSetChanged();
			} else if (position == getCount() - 1) {
			    notifyDataSetChanged();
			}
		} else if (newLoadStatus == 0) {
			notifyDataSetChanged();
		} else if (newLoadStatus == 2) {
		    if (hasPlaceholder && position >= getCount() - 1) {
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Lets the caller reset the flag so that the next status 1 appends another empty Imgs.
	 */
	public void setHasPlaceholder(boolean hasPlaceholder) {
		this.hasPlaceholder = hasPlaceholder;
	}

	public void setPositionMode(int mode) {
		positionMode = mode;
	}

	@Override
	public void onPhotoTap(View view, float x, float y) {
		if (pageListener != null) {
			pageListener.onLastPage();
		}
	}

	public void onOutsidePhotoTap() {

	}

	public interface ClickPageListener {
		void onLastPage();

		void onRetry();
	}
}
