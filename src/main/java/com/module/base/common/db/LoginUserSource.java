/*
 * Keeps per-user data for the signed-in account: a weak-reference object cache bucketed by class
 * simple name and then key, a strong cache of circle models keyed by circle id, and a DAO for
 * latest message ids. The singleton must be bound with switchUser before the DAO exists. Each
 * login-state notification releases the current instance and binds a fresh one. A background task
 * prunes collected weak references every three minutes.
 */
package com.module.base.common.db;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alnedex.core.event.EventEye;
import com.alnedex.core.event.NotificationMgr;
import com.module.arouter.DispatcherUtils;
import com.module.base.application.BaseMainApplication;
import com.module.base.application.PiAccountManager;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.circle.repository.dao.LoginUserDao;
import com.module.base.circle.util.CircleUserUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class LoginUserSource {

    /**
     * Cleared by release, so the next getInstance builds a new object with its own executor,
     * handler and observer.
     */
    private static LoginUserSource instance = null;

    private Context context = null;

    private Handler handler = null;

    /**
     * Single-thread scheduler. The constructor gives it purgeClearedRefs with a fixed delay, so
     * runs never overlap.
     */
    private ScheduledExecutorService executor = null;

    private Observer loginObserver = null;

    /**
     * Compared in switchUser so that a repeat call for the same user keeps the existing caches.
     */
    private String userId = null;

    /**
     * Created only by initUserDao. While it is null, the message-id methods return false or "".
     */
    private LoginUserDao userDao = null;

    // 弱引用缓存
    private Map<String, Map<String, WeakReference<Object>>> weakCache = null;

    // 强引用缓存, 目前仅缓存圈子数据
    private Map<String, CirCircleModel> circleCache = null;

    private LoginUserSource() {
        executor = Executors.newSingleThreadScheduledExecutor();
        executor.scheduleWithFixedDelay(this::purgeClearedRefs, 3, 3, TimeUnit.MINUTES);

        handler = new Handler(Looper.getMainLooper());

        weakCache = new HashMap<>();
        loginObserver = createLoginObserver();
        // Registered here as well as in switchUser, so the instance hears login changes even
        // before it is bound to a user.
        NotificationMgr.addObserver("LOGIN_STATE_CHANGE", loginObserver);
    }

    public static LoginUserSource getInstance() {

        // Double-checked: the outer test skips locking once built, and the inner test stops two
        // threads that both saw null from building two instances.
        if (instance == null) {
            synchronized (LoginUserSource.class) {
                if (instance == null) {
                    instance = new LoginUserSource();
                }
            }
        }

        return instance;
    }

    public void release() {

        // The static field is nulled first, so later getInstance calls get a new object while this
        // one is emptied below.
        instance = null;

        if (loginObserver != null) {
            NotificationMgr.removeObserver("LOGIN_STATE_CHANGE", loginObserver);
            loginObserver = null;
        }

        if (userDao != null) {
            userDao.release();
            userDao = null;
        }

        circleCache = null;
        weakCache = null;


        userId = null;

        handler = null;
        executor = null;

    }

    /**
     * 必须在登录时调用
     *
     * @param userId 用户id
     */
    public void switchUser(Context context, String userId) {

        // A different id, including the first call when the current id is null, resets both caches
        // to empty maps.
        if (this.userId != null && this.userId.equals(userId)) {
            return;
        }

        // Only the application context is kept, so the long-lived singleton holds no activity.
        this.context = context.getApplicationContext();
        this.userId = userId;

        weakCache = new HashMap<>();
        circleCache = new HashMap<>();

        // Re-registers only when release removed the observer, so it is never added twice.
        if (loginObserver == null) {
            loginObserver = createLoginObserver();
            NotificationMgr.addObserver("LOGIN_STATE_CHANGE", loginObserver);
        }

        initUserDao();
    }

    private void initUserDao() {
        if (userDao == null) {
            // A null or empty id is stored as "", so the signed-out state still gets a DAO.
            userDao = new LoginUserDao(context, TextUtils.isEmpty(userId) ? "" : userId);
        }
    }

    /**
     * Returns the object the cache settles on. If a live User is already cached under "7" in the
     * "User" bucket, caching another User under "7" returns the earlier object. Otherwise obj is
     * stored and returned.
     */
    public <T> T cacheObject(String key, T obj) {
        String clsName = obj.getClass().getSimpleName();
        Map<String, WeakReference<Object>> map = weakCache.get(clsName);
        if (map == null) {
            Map<String, WeakReference<Object>> newMap = new HashMap<>();
            newMap.put(key, new WeakReference<Object>(obj));
            weakCache.put(clsName, newMap);
        } else {
            WeakReference<Object> ref = map.get(key);
            if (ref == null || ref.get() == null) {
                map.put(key, new WeakReference<Object>(obj));
            } else {
                try {
                    obj = (T) ref.get();
                } catch (Exception e) {
                    map.put(key, new WeakReference<Object>(obj));
                }
            }
        }

        return obj;
    }

    /**
     * Only the entry is removed; an emptied bucket map stays in weakCache.
     */
    public void removeCached(String key, Class cls) {

        if (weakCache == null || key == null || cls == null) {
            return;
        }

        String clsName = cls.getSimpleName();
        Map<String, WeakReference<Object>> map = weakCache.get(clsName);

        if (map != null && map.size() != 0) {
            map.remove(key);
        }

    }

    /**
     * Returns null for a missing bucket, a missing key or a collected referent.
     */
    public <T> T getCached(String key, Class<T> cls) {
        if (weakCache == null) {
            // weakCache is null only after release. Recreating it here lets later cacheObject
            // calls succeed.
            weakCache = new HashMap<>();
            return null;
        }

        String clsName = cls.getSimpleName();
        Map<String, WeakReference<Object>> map = weakCache.get(clsName);

        if (map == null || map.size() == 0) {
            return null;
        }

        WeakReference<Object> ref = map.get(key);
        if (ref == null || ref.get() == null) {
            return null;
        }

        try {
            return (T) ref.get();
        } catch (Exception e) {
            return null;
        }
    }

    //周期性地清除已经被GC回收的引用
    public void purgeClearedRefs() {
        if (weakCache == null || weakCache.size() == 0) {
            return;
        }

        // Copies of the buckets and their key sets are iterated, so removing entries does not
        // disturb the loops.
        Collection<Map<String, WeakReference<Object>>> maps = new HashSet<>(weakCache.values());
        for (Map<String, WeakReference<Object>> map : maps) {
            if (map == null) {
                continue;
            }
            Set<String> keys = new HashSet<>(map.keySet());
            for (String key : keys) {
                WeakReference<Object> ref = map.get(key);
                if (ref == null || ref.get() == null) {
                    map.remove(key);
                }
            }
        }
    }

    public CirCircleModel getCircleModel(String circleId) {

        // The map is recreated when null so that cacheCircleModel can put into it right after this
        // returns.
        if (circleCache == null) {
            circleCache = new HashMap<>();
            return null;
        }

        return circleCache.get(circleId);
    }

    public CirCircleModel cacheCircleModel(CirCircleModel model) {
        // This lookup also creates circleCache when it is null, before the put below.
        CirCircleModel circle = getCircleModel(model.getCircleId());
        if (circle == null) {
            circleCache.put(model.getCircleId(), model);
            return model;
        } else {
            // The cached instance is updated in place, so holders of it see the new data, and that
            // instance is returned instead of model.
            circle.update(model);
            return circle;
        }
    }

    public List<CirCircleModel> cacheCircleModels(List<CirCircleModel> circleModelsList) {

        if (circleModelsList == null) {
            return null;
        }

        if (circleCache == null) {
            circleCache = new HashMap<>();
        }

        int size = circleModelsList.size();
        List<CirCircleModel> resultList = new ArrayList<>(size);
        // The result keeps the input order, but each element is the cached instance for its circle
        // id.
        for (int i = 0; i < size; i++) {
            CirCircleModel model = circleModelsList.get(i);
            resultList.add(cacheCircleModel(model));
        }

        return resultList;
    }

    public void removeCircleModel(String circleId) {
        if (circleId == null || circleCache == null) {
            return;
        }
        circleCache.remove(circleId);
    }

    public boolean saveLatestMessageId(String key, String value) {
        if (userDao != null) {
            return userDao.saveLatestMessageId(key, value);
        }
        return false;
    }

    public String getLatestMessageId(String key) {

        if (userDao != null) {
            return userDao.getLatestMessageId(key);
        } else {
            return "";
        }

    }

    /**
     * Both accessors go through getInstance, so calling them after release builds a new instance.
     */
    public static ScheduledExecutorService getExecutor() {
        return getInstance().executor;
    }

    public static Handler getHandler() {
        return getInstance().handler;
    }


    private Observer createLoginObserver() {
        return this::onLoginStateChanged;
    }


    /**
     * Drops all state, then binds a new singleton to "" if no user is signed in, or else to the
     * current user id. After that, the IM data is cleared, the after-login event is sent, and new
     * friends are queried, in that order.
     */
    private void onLoginStateChanged(Observable o, Object arg) {
        release();

        if (PiAccountManager.getInstance(BaseMainApplication.getInstance(), LoginUserSource.class.getSimpleName()).getUser() == null) {//登出
            getInstance().switchUser(BaseMainApplication.getInstance(), "");
        } else {//登录
            getInstance().switchUser(BaseMainApplication.getInstance(), CircleUserUtil.getUserId());
        }

        //清除数据
        DispatcherUtils.callImService("DataSetting_clear");
        EventEye.notifyObservers("ACTION_AFTER_LOGIN", null, null);
        DispatcherUtils.callImService("NewFriendServerSource_query");
    }

}
