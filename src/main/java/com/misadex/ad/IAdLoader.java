/*
 * Loads ads of a numeric type and reports them to an AlnedexAdCallback.
 */
package com.misadex.ad;

import android.content.Context;

/**
 * 广告加载基本接口
 *
 */
public interface IAdLoader {

    void start();

    void load(Context mContext,int type, AlnedexAdCallback callback);

}
