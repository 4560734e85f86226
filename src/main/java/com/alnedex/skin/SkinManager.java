package com.alnedex.skin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;
import com.alnedex.skin.attr.SkinAttrType;
import com.alnedex.skin.callback.ISkinChangedListener;

import java.io.File;
import java.lang.ref.SoftReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;

/**
 * The skin engine. A skin is the app's own resources (default skin) or those of a downloaded skin
 * APK (external skin), each in a mode: "" for day, "night" for night, where a resource
 * "<name>_night" stands for "<name>". Applying a skin sets the tagged attributes (see
 * SkinAttrType) of every view of the running activities, then tells the activities that are
 * ISkinChangedListeners and the registered listeners.
 */
public class SkinManager {
    private static final CommonLog log = LogFactory.createLog("SkinManager");
    private static final String TAG_PREFIX = "skin:";
    private static final SkinManager sInstance = new SkinManager();

    private final HashMap<String, SkinAttrType> mSupportAttrs = new HashMap<String, SkinAttrType>();
    private final List<SoftReference<ISkinChangedListener>> mListeners = new ArrayList<SoftReference<ISkinChangedListener>>();
    private final List<Activity> mActivities = new ArrayList<Activity>();
    private final List<Activity> mWatchedActivities = new ArrayList<Activity>();
    /** Each tagged view with the number of the skin it was given last. */
    private final WeakHashMap<View, Integer> mSkinnedViews = new WeakHashMap<View, Integer>();
    private int mSkinNumber;

    private Context mAppContext;
    private Resources mResources;
    private String mPackageName;
    private String mMode = "";
    private String mSkinName = "";
    private boolean mExternalSkin;

    private SkinManager() {
        addBuiltInAttrs();
    }

    public static SkinManager getInstance() {
        return sInstance;
    }

    public void addSupportAttr(SkinAttrType attrType) {
        mSupportAttrs.put(attrType.getAttrName(), attrType);
    }

    public boolean isExternalSkin() {
        return mExternalSkin;
    }

    /**
     * File name of the external skin in use, "" for the default skin.
     */
    public String getSkinName() {
        return mSkinName;
    }

    /**
     * Applies the app's own resources in the mode ("" or "night").
     */
    public void applyDefaultSkin(Context context, String mode) {
        init(context);
        mResources = mAppContext.getResources();
        mPackageName = mAppContext.getPackageName();
        mExternalSkin = false;
        mSkinName = "";
        mMode = mode == null ? "" : mode;
        mSkinNumber++;
        notifyChangedListeners();
    }

    /**
     * Applies the skin APK at skinPath (resources of package pkgName) in the mode; when it cannot
     * be loaded the default skin is applied.
     */
    public void loadSkin(Context context, String skinPath, String pkgName, String mode, String skinName) {
        init(context);
        Resources resources = loadSkinResources(skinPath);
        if (resources == null || TextUtils.isEmpty(pkgName)) {
            log.e("loadSkin failed: " + skinPath);
            applyDefaultSkin(context, mode);
            return;
        }
        mResources = resources;
        mPackageName = pkgName;
        mExternalSkin = true;
        mSkinName = skinName == null ? "" : skinName;
        mMode = mode == null ? "" : mode;
        mSkinNumber++;
        notifyChangedListeners();
    }

    private Resources loadSkinResources(String skinPath) {
        if (skinPath == null || !new File(skinPath).isFile()) {
            return null;
        }
        try {
            AssetManager assetManager = AssetManager.class.newInstance();
            Method addAssetPath = assetManager.getClass().getMethod("addAssetPath", String.class);
            int cookie = (Integer) addAssetPath.invoke(assetManager, skinPath);
            if (cookie == 0) {
                return null;
            }
            Resources appResources = mAppContext.getResources();
            return new Resources(assetManager, appResources.getDisplayMetrics(), appResources.getConfiguration());
        } catch (Exception e) {
            log.e(e);
            return null;
        }
    }

    public void addSkinChangedListener(SoftReference<ISkinChangedListener> listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeSkinChangedListener(SoftReference<ISkinChangedListener> listener) {
        mListeners.remove(listener);
    }

    /**
     * Keeps track of the running activities, so a skin can be applied to their views.
     */
    private void init(Context context) {
        if (mAppContext != null) {
            return;
        }
        mAppContext = context.getApplicationContext();
        if (mAppContext instanceof Application) {
            ((Application) mAppContext).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    mActivities.add(activity);
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    // The views exist now; give them the current skin, and the views added later
                    // (fragments, list rows, stubs) theirs before they are first drawn.
                    final View decorView = activity.getWindow().getDecorView();
                    applyToViews(decorView);
                    if (!mWatchedActivities.contains(activity)) {
                        mWatchedActivities.add(activity);
                        decorView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                applyToViews(decorView);
                                return true;
                            }
                        });
                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    mActivities.remove(activity);
                    mWatchedActivities.remove(activity);
                }
            });
        }
    }

    private void notifyChangedListeners() {
        for (Activity activity : new ArrayList<Activity>(mActivities)) {
            applyToViews(activity.getWindow().getDecorView());
            if (activity instanceof ISkinChangedListener) {
                ((ISkinChangedListener) activity).onSkinChanged();
            }
        }
        Iterator<SoftReference<ISkinChangedListener>> iterator = new ArrayList<SoftReference<ISkinChangedListener>>(mListeners).iterator();
        while (iterator.hasNext()) {
            SoftReference<ISkinChangedListener> reference = iterator.next();
            ISkinChangedListener listener = reference.get();
            if (listener == null) {
                mListeners.remove(reference);
            } else {
                listener.onSkinChanged();
            }
        }
    }

    /**
     * Sets the skin attributes of the view and everything in it from their "skin:" tags, where
     * they do not have the current skin yet.
     */
    private void applyToViews(View view) {
        if (view == null || mResources == null) {
            return;
        }
        Object tag = view.getTag();
        if (tag instanceof String && ((String) tag).startsWith(TAG_PREFIX)
                && !Integer.valueOf(mSkinNumber).equals(mSkinnedViews.put(view, mSkinNumber))) {
            for (String item : ((String) tag).split("\\|")) {
                String[] parts = item.split(":");
                if (parts.length == 3 && TAG_PREFIX.equals(parts[0] + ":")) {
                    applyAttr(view, parts[1], parts[2]);
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyToViews(group.getChildAt(i));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void applyAttr(View view, String resName, String attrName) {
        SkinAttrType attrType = mSupportAttrs.get(attrName);
        if (attrType == null) {
            return;
        }
        try {
            switch (attrType.getValueType()) {
                case SkinAttrType.VALUE_COLOR_STATE_LIST: {
                    ColorStateList value = getColorStateList(resName);
                    if (value != null) {
                        attrType.apply(view, value);
                    }
                    break;
                }
                case SkinAttrType.VALUE_COLOR: {
                    ColorStateList value = getColorStateList(resName);
                    if (value != null) {
                        attrType.apply(view, String.valueOf(value.getDefaultColor()));
                    }
                    break;
                }
                case SkinAttrType.VALUE_DRAWABLE: {
                    Drawable value = getDrawable(resName);
                    if (value != null) {
                        attrType.apply(view, value);
                    }
                    break;
                }
                default:
                    break;
            }
        } catch (Exception e) {
            log.e("apply " + attrName + " of " + resName + ": " + e);
        }
    }

    /**
     * Id of the skin's resource for name, preferring "<name>_<mode>"; 0 when it has none.
     */
    private int getIdentifier(String name, String type) {
        int id = 0;
        if (!TextUtils.isEmpty(mMode)) {
            id = mResources.getIdentifier(name + "_" + mMode, type, mPackageName);
        }
        if (id == 0) {
            id = mResources.getIdentifier(name, type, mPackageName);
        }
        return id;
    }

    private ColorStateList getColorStateList(String name) {
        int id = getIdentifier(name, "color");
        return id == 0 ? null : mResources.getColorStateList(id);
    }

    private Drawable getDrawable(String name) {
        int id = getIdentifier(name, "drawable");
        if (id == 0) {
            id = getIdentifier(name, "color");
        }
        return id == 0 ? null : mResources.getDrawable(id);
    }

    /**
     * The plain view attributes every skin supports.
     */
    private void addBuiltInAttrs() {
        addSupportAttr(new SkinAttrType<Drawable>() {
            @Override
            public void apply(View view, Drawable value) {
                view.setBackground(value);
            }

            @Override
            public String getAttrName() {
                return "background";
            }

            @Override
            public byte getValueType() {
                return VALUE_DRAWABLE;
            }
        });
        addSupportAttr(new SkinAttrType<ColorStateList>() {
            @Override
            public void apply(View view, ColorStateList value) {
                if (view instanceof TextView) {
                    ((TextView) view).setTextColor(value);
                }
            }

            @Override
            public String getAttrName() {
                return "textColor";
            }

            @Override
            public byte getValueType() {
                return VALUE_COLOR_STATE_LIST;
            }
        });
        addSupportAttr(new SkinAttrType<Drawable>() {
            @Override
            public void apply(View view, Drawable value) {
                if (view instanceof ImageView) {
                    ((ImageView) view).setImageDrawable(value);
                }
            }

            @Override
            public String getAttrName() {
                return "src";
            }

            @Override
            public byte getValueType() {
                return VALUE_DRAWABLE;
            }
        });
    }
}
