/*
 * Contract for a circle source: `loadCircles` fetches by channel and reports the outcome to the
 * callback, `getCircles` returns the last loaded result, and `clear` drops it.
 */
package com.module.base.circle.repository.datasource;

import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.module.base.circle.model.CirCircleModel;

import java.util.List;

public interface CircleDataSource {
    /**
     * 加载圈子数据
     */
    void loadCircles(int channelId, OnDataLoadCallBack callBack);

    /**
     * 获取加载过的圈子数据
     */
    List<CirCircleModel> getCircles();

    void clear();
}
