/*
 * Process-wide entry point for circle data. It is created lazily as a singleton and forwards
 * loading, reading and clearing to a single data source obtained from `CircleDataStoreFactory` at
 * construction time.
 */
package com.module.base.circle.repository;

import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.repository.CircleRepository;
import com.module.base.circle.model.CirCircleModel;
import com.module.base.circle.repository.datasource.CircleDataSource;
import com.module.base.circle.repository.datasource.CircleDataStoreFactory;

import java.util.List;

public class CircleDataRepository implements CircleRepository{

    private static CircleDataRepository instance;

    private final CircleDataStoreFactory storeFactory;

    private CircleDataSource dataSource;

    private CircleDataRepository() {
        storeFactory = CircleDataStoreFactory.getInstance();
        // The data source is created once, so the circles cached by one `loadCircles` call are the
        // ones that `getCircles` returns later.
        dataSource = storeFactory.createDataSource();
    }

    /**
     * Double-checked locking: the lock is taken only while `instance` is still null, and the inner
     * check stops two threads from both constructing it.
     */
    public static CircleDataRepository getInstance() {
        if (instance == null) {
            synchronized (CircleDataRepository.class){
                if (instance == null){
                    instance = new CircleDataRepository();
                }
            }
        }
        return instance;
    }

    public void loadCircles(final int channelId, final OnDataLoadCallBack callBack){
        dataSource.loadCircles(channelId, callBack);
    }

    /**
     * Returns whatever the source last cached; this may be null before any load completes or after
     * `clearCache`.
     */
    public List<CirCircleModel> getCircles(){
        return dataSource.getCircles();
    }

    /**
     * 清除缓存的圈子数据
     */
    public void clearCache(){
        dataSource.clear();
    }

}
