/*
 * Lazily created singleton that hands out data sources. Each createDataSource call builds a new
 * IMDataSourceStorage, which opens the named database.
 */
package com.module.im.circle.repository.datasource.im;

import android.content.Context;

public class IMDataStoreFactory {

    public static IMDataStoreFactory instance;

    public static IMDataStoreFactory getInstance(){
        if(instance == null){
            synchronized (IMDataStoreFactory.class){
                if(instance == null){
                    instance = new IMDataStoreFactory();
                }
            }
        }
        return instance;
    }

    public IMDataSource createDataSource(Context context, String dbName){
        return new IMDataSourceStorage(context, dbName);
    }
}
