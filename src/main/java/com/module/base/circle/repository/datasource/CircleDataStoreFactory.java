/*
 * Lazily created singleton whose only job is to hand out new circle data sources, currently the
 * network-backed one.
 */
package com.module.base.circle.repository.datasource;

public class CircleDataStoreFactory {

    public static CircleDataStoreFactory instance;

    public static CircleDataStoreFactory getInstance() {
        if (instance == null) {
            synchronized (CircleDataStoreFactory.class) {
                if (instance == null) {
                    instance = new CircleDataStoreFactory();
                }
            }
        }
        return instance;
    }

    /**
     * Each call returns a new instance with its own empty cache.
     */
    public CircleDataSource createDataSource() {
        return new CircleDataSourceClound();
    }
}
