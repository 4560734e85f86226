/*
 * A lazily created singleton maps event names to java.util.Observable instances, so Observer
 * objects can subscribe to a name and receive a Bundle when that name is fired. The static
 * addObserver, removeObserver and notify methods forward to the instance, whose methods all
 * synchronize on it.
 */
package com.alnedex.core.event;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public class NotificationMgr {
    private static NotificationMgr INSTANCE;

    private NotificationMgr() {
    }

    private HashMap<String, CustomObservable> observables;

    {
        observables = new HashMap<String, CustomObservable>();
    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists yet.
     */
    public static NotificationMgr getInstance() {
        if (INSTANCE == null) {
            synchronized (NotificationMgr.class) {
                if (INSTANCE == null) {
                    INSTANCE = new NotificationMgr();
                }
            }
        }
        return INSTANCE;
    }

    public static void addObserver(String eventName, Observer observer) {
        getInstance().iAddObserver(eventName, observer);
    }

    public static void removeObserver(String eventName, Observer observer) {
        getInstance().iRemoveObserver(eventName, observer);
    }

    public static void notify(String eventName, Bundle value) {
        getInstance().iNotify(eventName, value);
    }

    private synchronized void iAddObserver(String eventName, Observer observer) {
        CustomObservable customObservable = observables.get(eventName);
        if (customObservable == null) {
            customObservable = new CustomObservable();
            observables.put(eventName, customObservable);
        } else {
            // Deleting before adding keeps a single registration per observer for each event name.
            customObservable.deleteObserver(observer);
        }
        customObservable.addObserver(observer);
    }

    private synchronized void iRemoveObserver(String eventName, Observer observer) {
        CustomObservable customObservable = observables.get(eventName);
        if (customObservable != null) {
            customObservable.deleteObserver(observer);
        }
    }

    public synchronized void iNotify(String eventName, Bundle value) {
        CustomObservable customObservable = observables.get(eventName);
        if (customObservable != null) {
            // Observable.notifyObservers does nothing unless the changed flag is set, and it
            // clears the flag again, so the flag is set before every notify.
            customObservable.setChanged();
            // Observers run on the calling thread while this instance's lock is held, so add and
            // remove calls from other threads wait until notification ends.
            customObservable.notifyObservers(value);
        }
    }

    public static void release() {
        // Only the reference is dropped; the next getInstance creates a new instance with an empty
        // map, so earlier subscriptions stop receiving notify calls.
        INSTANCE = null;
    }

    private class CustomObservable extends Observable {
        /**
         * Overriding here lets the outer class, which sits outside java.util, call the protected
         * setChanged.
         */
        @Override
        protected void setChanged() {
            super.setChanged();
        }
    }
}
