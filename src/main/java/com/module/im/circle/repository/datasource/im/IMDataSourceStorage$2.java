package com.module.im.circle.repository.datasource.im;

import com.alnedex.common.task.TaskCenterPool;
import com.module.im.message.im.model.IMLocalSessionEntity;

class IMDataSourceStorage$2 implements TaskCenterPool.TaskExecutor<Object>{

    IMLocalSessionEntity entity;
    IMDataSourceStorage storage;

    @Override
    public Object call() {
        storage.dao.saveSession(entity);
        return null;
    }
}
