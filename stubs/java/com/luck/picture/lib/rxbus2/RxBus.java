// Stand-in for com.luck.picture.lib.rxbus2.RxBus (picture picker, not served): delivers posted events to @Subscribe methods.
package com.luck.picture.lib.rxbus2;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RxBus {

    private static volatile RxBus defaultInstance;
    private final Map<Object, List<Method>> subscribers = new LinkedHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static RxBus getDefault() {
        if (defaultInstance == null) {
            synchronized (RxBus.class) {
                if (defaultInstance == null) {
                    defaultInstance = new RxBus();
                }
            }
        }
        return defaultInstance;
    }

    public synchronized boolean isRegistered(Object subscriber) {
        return subscribers.containsKey(subscriber);
    }

    public synchronized void register(Object subscriber) {
        List<Method> methods = new ArrayList<>();
        for (Method method : subscriber.getClass().getDeclaredMethods()) {
            if (method.isAnnotationPresent(Subscribe.class) && method.getParameterTypes().length == 1) {
                method.setAccessible(true);
                methods.add(method);
            }
        }
        subscribers.put(subscriber, methods);
    }

    public synchronized void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    /**
     * Calls every registered method whose parameter accepts the event, on the thread its
     * annotation names.
     */
    public void post(final Object event) {
        List<Map.Entry<Object, List<Method>>> targets;
        synchronized (this) {
            targets = new ArrayList<>(subscribers.entrySet());
        }
        for (Map.Entry<Object, List<Method>> entry : targets) {
            final Object subscriber = entry.getKey();
            for (final Method method : entry.getValue()) {
                if (!method.getParameterTypes()[0].isInstance(event)) {
                    continue;
                }
                ThreadMode mode = method.getAnnotation(Subscribe.class).threadMode();
                Runnable call = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            method.invoke(subscriber, event);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                if (mode == ThreadMode.MAIN && Looper.myLooper() != Looper.getMainLooper()) {
                    mainHandler.post(call);
                } else if (mode == ThreadMode.NEW_THREAD) {
                    new Thread(call).start();
                } else {
                    call.run();
                }
            }
        }
    }
}
