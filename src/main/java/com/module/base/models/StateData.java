/*
 * Two mutable flags: a page load is running, and no further pages remain.
 */
package com.module.base.models;

public class StateData {
    public boolean loading, noMore;

    public StateData(boolean loading, boolean noMore) {
        this.loading = loading;
        this.noMore = noMore;
    }
}
