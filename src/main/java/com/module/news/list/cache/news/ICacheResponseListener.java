/*
 * Callback that receives a loaded news list with its request token and pull type.
 */
package com.module.news.list.cache.news;

import com.alnedex.datasdk.model.entity.news.FlowNewsinfo;

import java.util.ArrayList;

public interface ICacheResponseListener {
    public void onListLoaded(long requestToken, int pullType, ArrayList<FlowNewsinfo> nList);
}
