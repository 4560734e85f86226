/*
 * Routes named actions to observers within the process. A static map ties each action string to a
 * CustomObservable, and each CustomObservable keeps one weakly held IObserver per tag.
 * registerObserver and unRegisterObserver edit that map. notifyObservers looks up the action and
 * hands the Bundle to every live observer whose tag matches, or to all of them when no tag is
 * given, either posted to the main thread or called at once. destroy empties everything and sets
 * the map to null; registerObserver rebuilds it on next use, while notifyObservers and
 * unRegisterObserver return early until then.
 */
package com.alnedex.core.event;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EventEye {
    public static final String KEY_CMD = "cmd";
    public static final String KEY_DATA = "data";
    public static final String KEY_DATA_2 = "data2";
    public static final String KEY_DATA_3 = "data3";
    public static final int CMD_ADD = 1;
    public static final int CMD_DEL = 2;
    public static final int CMD_QUY = 3;
    public static final int CMD_UPD = 4;

    /**
     * Keyed by action string; an entry is removed once its last observer is unregistered, and
     * destroy sets the whole map to null.
     */
    private static HashMap<String, CustomObservable> observables = new HashMap<String, CustomObservable>();

    public static void registerObserver(String action, String tag, IObserver observer) {
        if (observer == null) {
            return;
        }
        // Rebuilds the map after destroy has set it to null, so registration works again without a
        // separate setup call.
        if (observables == null) {
            observables = new HashMap<String, CustomObservable>();
        }
        CustomObservable customObservable = observables.get(action);
        if (customObservable == null) {
            customObservable = new CustomObservable();
            observables.put(action, customObservable);
        }
        // addObserver ignores an empty or null tag, yet the CustomObservable just created stays in
        // the map with no observers.
        customObservable.addObserver(tag, observer);
    }

    public static void unRegisterObserver(String action, String tag, IObserver observer) {
        if (observer == null || observables == null || observables.size() <= 0) {
            return;
        }
        CustomObservable customObservable = observables.get(action);
        if (customObservable != null) {
            customObservable.deleteObserver(tag, observer);
            // Drops the action's observable once no entries remain; entries whose observer was
            // collected but not yet pruned still count, so the action can stay mapped until they
            // are removed.
            if (customObservable.getObserverSize() == 0) {
                observables.remove(action);
            }
        }
    }

    public static void notifyObservers(String action, String tag, Bundle arg) {
        notifyObservers(action, tag, arg, false);
    }

    /**
     * When changeSync is false, each callback is posted to the main thread and this returns before
     * any of them runs; when true, matching observers are called on the caller's thread before
     * this returns.
     */
    public static void notifyObservers(String action, String tag, Bundle arg, boolean changeSync) {
        if (observables == null) {
            return;
        }
        CustomObservable customObservable = observables.get(action);
        if (customObservable != null) {
            customObservable.notifyObservers(action, tag, arg, changeSync);
        }
    }

    /**
     * Pending main-thread callbacks of each observable are cancelled first, so nothing queued by
     * an earlier notify runs after destroy.
     */
    public static void destroy() {
        if (observables != null) {
            for (Map.Entry<String, CustomObservable> item : observables.entrySet()) {
                CustomObservable customObservable = item.getValue();
                if (customObservable != null) {
                    customObservable.clear();
                }
            }
            observables.clear();
            observables = null;
        }
    }

    /**
     * 自定义被观察者
     */
    public static final class CustomObservable {
        /**
         * Bound to the main looper, so posted callbacks run on the UI thread whichever thread
         * notified.
         */
        private Handler mHandler = new Handler(Looper.getMainLooper());
        /**
         * One entry per tag, held weakly, so an observer can be garbage-collected without
         * unregistering; its dead entry is dropped during the next notify, or the next delete for
         * that tag.
         */
        private HashMap<String, WeakReference<IObserver>> observers = new HashMap<String, WeakReference<IObserver>>();

        /**
         * @param tag      观察者tag
         * @param observer 观察者实体
         */
        public void addObserver(String tag, IObserver observer) {
            if (TextUtils.isEmpty(tag) || observer == null) {
                return;
            }
            //防止没成功注销出现多个observer
            WeakReference<IObserver> wR = observers.get(tag);
            if (wR != null && wR.get() != null) {
                wR.clear();
            }
            // Replaces any earlier observer under the same tag; for example, registering two
            // observers with tag "home" leaves only the second, and the first is no longer
            // notified.
            observers.put(tag, new WeakReference<IObserver>(observer));
        }

        /**
         * @param tag      观察者tag
         * @param observer 观察者实体
         */
        public void deleteObserver(String tag, IObserver observer) {
            // The entry is removed only when the stored observer is the same instance as the one
            // passed. A different observer under the same tag stays registered, while a missing or
            // already collected entry is simply removed.
            WeakReference<IObserver> wR = observers.get(tag);
            if (wR == null || wR.get() == null) {
                observers.remove(tag);
                return;
            }
            if (wR.get() == observer) {
                wR.clear();
                observers.remove(tag);
            }
        }

        /**
         * 清除所有观察者
         */
        public void clear() {
            // A null token removes every Runnable this handler has posted, so queued notifications
            // are dropped.
            mHandler.removeCallbacksAndMessages(null);
            observers.clear();
        }

        /**
         * 通知所有观察者
         *
         * @param action 动作
         * @param tag    标记
         * @param arg    内容数据
         */
        public void notifyObservers(String action, String tag, Bundle arg) {
            notifyObservers(action, tag, arg, false);
        }

        /**
         * 通知所有观察者
         *
         * @param action 动作
         * @param tag    标记
         * @param arg    内容数据
         */
        public void notifyObservers(String action, String tag, Bundle arg, boolean changeSync) {
            // An empty or null tag broadcasts to every observer; otherwise only the entry whose
            // key equals the tag is called.
            boolean isEmpty = TextUtils.isEmpty(tag);
            List<IObserver> syncRefs = new ArrayList<IObserver>();
            // An explicit Iterator is used so dead entries can be removed during the loop without
            // a ConcurrentModificationException.
            Iterator<Map.Entry<String, WeakReference<IObserver>>> eIterator = observers.entrySet().iterator();
            while (eIterator.hasNext()) {
                Map.Entry<String, WeakReference<IObserver>> entry = eIterator.next();
                WeakReference<IObserver> wR = entry.getValue();
                if (wR == null) {
                    eIterator.remove();
                    continue;
                }
                IObserver ref = wR.get();
                if (ref == null) {
                    eIterator.remove();
                    continue;
                }
                // A finishing Activity is unregistered here instead of being called.
                if (ref instanceof Activity && ((Activity) ref).isFinishing()) {
                    wR.clear();
                    eIterator.remove();
                    continue;
                }
                if (isEmpty || tag.equals(entry.getKey())) {
                    if (!changeSync) {
                        // The Runnable holds ref strongly, so the observer stays reachable until
                        // the posted callback has run; every posted callback receives the same
                        // Bundle instance.
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                ref.onUpdate(action, CustomObservable.this, arg);
                            }
                        });
                    } else {
                        // Synchronous observers are only collected here and called after the loop,
                        // so an observer that unregisters inside onUpdate changes the map after
                        // iteration has finished.
                        syncRefs.add(ref);
                    }
                }
            }
            for (IObserver syncRef : syncRefs) {
                syncRef.onUpdate(action, CustomObservable.this, arg);
            }
        }

        /**
         * Counts map entries, including those whose observer was collected but not yet pruned.
         */
        public int getObserverSize() {
            return observers.size();
        }
    }

    /**
     * 自定义观察者
     */
    public interface IObserver {
        /**
         * observable is the CustomObservable that delivered the call, for the action named in
         * action.
         */
        public void onUpdate(String action, CustomObservable observable, Bundle arg);
    }
}
