package com.module.im.circle.repository.datasource.im;

import com.alnedex.common.task.TaskCenterPool;

class IMDataSourceStorage$12 implements TaskCenterPool.TaskExecutor<Boolean>{

    String userId;
    IMDataSourceStorage storage;

    @Override
    public Boolean call() {
        return storage.dao.existsSession(userId);
    }
}
