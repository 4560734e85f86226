/*
 * Holds an in-memory list of news items that grows by appending or inserting batches. Every method
 * is synchronized on the instance, so readers and writers never interleave, and an empty state is
 * always reported as null.
 */
package com.module.news.list.cache.news;

import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;
import com.module.news.list.cache.ICache;

import java.util.ArrayList;

class NewsMemoryCache implements ICache<ArrayList> {

    private final String key;
    private ArrayList<FlowNewsinfo> items;

    public NewsMemoryCache(String key) {
        this.key = key;
    }

    synchronized public ArrayList getItems() {
        // Returns the live list rather than a copy, so any change the caller makes shows up in the
        // cache.
        return items != null && items.size() > 0 ? items : null;
    }

    synchronized public void addItems(ArrayList items) {
        if (items == null || items.size() <= 0) {
            return;
        }
        if (this.items == null) {
            // The first non-empty batch becomes the stored list itself, so later appends also
            // change the caller's list.
            this.items = items;
        } else {
            this.items.addAll(items);
        }
    }

    synchronized public void insertItems(int index, ArrayList items) {
        if (items == null || items.size() <= 0) {
            return;
        }
        if (this.items == null) {
            this.items = items;
        } else {
            // index must lie between 0 and the current size, otherwise addAll throws
            // IndexOutOfBoundsException; when nothing is stored yet, the index is ignored.
            this.items.addAll(index, items);
        }
    }

    synchronized public void clear() {
        items = null;
    }

    synchronized public boolean hasItems() {
        return items != null && items.size() > 0;
    }
}
