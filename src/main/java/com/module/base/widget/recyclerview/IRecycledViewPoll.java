/*
 * A RecyclerView view pool whose constructor caps two view types at zero pooled holders, with a
 * static release that clears and drops the shared instance if one is set.
 */
package com.module.base.widget.recyclerview;

import androidx.recyclerview.widget.RecyclerView;

public class IRecycledViewPoll extends RecyclerView.RecycledViewPool {
    private static IRecycledViewPoll instance;

    public IRecycledViewPoll(){
        // A cap of zero means holders of these types are discarded instead of kept for reuse.
        setMaxRecycledViews(0x186a0, 0);
        setMaxRecycledViews(0x30d40, 0);
    }

    public static void release(){
        if(instance != null) {
            instance.clear();
            instance = null;
        }
    }

    @Override
    public RecyclerView.ViewHolder getRecycledView(int viewType) {
        return super.getRecycledView(viewType);
    }

    @Override
    public void putRecycledView(RecyclerView.ViewHolder scrap) {
        super.putRecycledView(scrap);
    }

}
