/*
 * Base class that counts named registrations and calls the subclass's release when none remain or
 * when all are cleared at once.
 */
package com.alnedex.core;

import com.alnedex.core.log.CommonLog;
import com.alnedex.core.log.LogFactory;

import java.util.HashMap;

public abstract class Manager {

    protected CommonLog log   = LogFactory.createLog();

    protected HashMap<String, Integer> mMap = null;

    /**
     * The map is created here, so register must run before unRegister or clearAllRegister.
     * Registering the same name again raises its count, e.g. "a" twice stores a→2.
     */
    protected void register(String name) {
        if (mMap == null) {
            mMap = new HashMap<String, Integer>();
        }

        Integer cnt = mMap.get(name);
        cnt = cnt == null ? 1 : cnt + 1;
        mMap.put(name, cnt);

        LogFactory.createLog().i(name + " 1mMap.size(): " + mMap.size());
    }



    /**
     * Removes the registration and releases resources once none remain.
     *
     * @param name
     */
    public void unRegister(String name) {
        // The whole entry is dropped whatever its count, so "a" registered twice is gone after one
        // call.
        mMap.remove(name);

        log.i("unRegister: " + name +", mMap.size(): " + mMap.size());

        if (mMap.size() <= 0) {
            release();
            log.i("mMap.size() is null , release "+name);
        }
    }

    /**
     * 注销所有
     */
    public void clearAllRegister(){
        mMap.clear();
        release();
    }

    protected abstract void release();
}
