/*
 * Implements IMDataSource over IMDao and runs every DAO call through TaskCenterPool instead of on
 * the caller's thread. The constructor opens the named database and gives the pool a Handler on
 * the main looper. Each method wraps one DAO step in a TaskExecutor and hands it, with an optional
 * callback, to execute, which builds a Task and submits it. Methods that pass a null callback
 * report nothing. Messages live in one table per id, "tb_msg_" plus the id; writes create the
 * table first, and clearMessages drops it.
 */
package com.module.im.circle.repository.datasource.im;

import android.content.Context;
import android.os.Handler;

import com.alnedex.common.task.TaskCenterPool;
import com.alnedex.datasdk.model.entity.common.OnDataLoadCallBack;
import com.alnedex.datasdk.model.im.IMSession;
import com.module.base.message.im.model.MessageEntity;
import com.module.im.message.data.IMDao;
import com.module.im.message.im.model.IMLocalSessionEntity;

import java.util.List;

public class IMDataSourceStorage implements IMDataSource {

    /**
     * The pool comes from getInstance, so every storage instance shares it.
     */
    private TaskCenterPool taskPool;
    /**
     * Package-private so the nested executors can reach it through storage.dao.
     */
    IMDao dao;

    public IMDataSourceStorage(Context context,String dbName){
        dao = new IMDao(context);
        // The database is opened before any task can be queued, so every queued DAO call finds it
        // open.
        dao.openDatabase(dbName);
        taskPool = TaskCenterPool.getInstance();
        // Each new storage replaces the Handler on the shared pool.
        taskPool.setHandler(new Handler(context.getMainLooper()));
    }

    @Override
    public void loadSessions(OnDataLoadCallBack<List<IMSession>> back) {
        execute(new TaskCenterPool.TaskExecutor<List<IMSession>>(){
            @Override
            public List<IMSession> call() {
                List<IMLocalSessionEntity> entities = dao.loadSessions();
                return IMLocalSessionEntity.Mapper.toSessionList(entities);
            }
        },back);
    }

    @Override
    public void saveSession(final IMLocalSessionEntity entity, OnDataLoadCallBack back) {
        execute(new TaskCenterPool.TaskExecutor<Object>(){
            @Override
            public Object call() {
                // The callback receives true only when dao.saveSession returns exactly 1; any
                // other value gives false.
                return dao.saveSession(entity) == 1L;
            }
            },back);
    }

    @Override
    public void saveMessages(final String userId, final List<MessageEntity> entities) {
        execute(new TaskCenterPool.TaskExecutor<Boolean>(){
            @Override
            public Boolean call() {
                String tableName = "tb_msg_" + userId;
                // Creating the table on every save lets the first save for a new user succeed.
                dao.createMessageTable(tableName);
                dao.saveMessages(tableName,entities);
                // null is returned because no callback is passed.
                return null;
            }
        },null);
    }

    @Override
    public void replaceMessage(final String userId, final MessageEntity entity) {
        execute(new TaskCenterPool.TaskExecutor<Boolean>(){
            @Override
            public Boolean call() {
                dao.createMessageTable(messageTableName(userId));
                // Uses messageTableName, which builds the same name as the literal in
                // saveMessages.
                dao.saveMessage(messageTableName(userId),entity);
                return null;
            }
        },null);
    }

    @Override
    public void updateLastMessage(final String sessionId, final MessageEntity entity) {
        execute(new TaskCenterPool.TaskExecutor<Boolean>(){
            @Override
            public Boolean call() {
                dao.updateLastMessage(sessionId,entity);
                return true;
            }
        },null);
    }

    @Override
    public void updateSessionName(final String sessionId, final String name) {
        execute(new TaskCenterPool.TaskExecutor<Boolean>(){
            @Override
            public Boolean call() {
                dao.updateSessionName(sessionId,name);
                return null;
            }
        },null);
    }

    @Override
    public void loadMessages(final String userId, OnDataLoadCallBack observer) {
        execute(new TaskCenterPool.TaskExecutor<List<MessageEntity>>(){
            @Override
            public List<MessageEntity> call() {
                // Reads a table name built the same way as messageTableName.
                return dao.loadMessages("tb_msg_" + userId);
            }
        },observer);
    }

    @Override
    public void hideSession(final String userId, OnDataLoadCallBack observer) {
        execute(new TaskCenterPool.TaskExecutor<Boolean>(){
            @Override
            public Boolean call() {
                // The callback receives whatever Boolean the DAO returns.
                return dao.hideSession(userId);
            }
        },observer);
    }

    @Override
    public void updateSessionId(final String userId, final String sessionId) {
        execute(new TaskCenterPool.TaskExecutor<Void>(){
            @Override
            public Void call() {
                dao.updateSessionId(userId,sessionId);
                return null;
            }
        },null);
    }

    @Override
    public void clearMessages(final String sessionId) {
        execute(new TaskCenterPool.TaskExecutor<Boolean>(){
            @Override
            public Boolean call() {
                // Dropping removes the whole table; the next replaceMessage or saveMessages call
                // recreates it through createMessageTable.
                dao.dropTable(messageTableName(sessionId));
                return true;
            }
        },null);
    }

    @Override
    public void clearMessageCount(final String sessionId) {
        execute(new TaskCenterPool.TaskExecutor<Boolean>(){
            @Override
            public Boolean call() {
                return dao.clearMessageCount(sessionId);
            }
        },null);
    }

    @Override
    public void saveSessions(final List<IMSession> sessions) {
        execute(new TaskCenterPool.TaskExecutor<Boolean>(){
            @Override
            public Boolean call() {
                return dao.saveSessions(sessions);
            }
        },null);
    }

    @Override
    public void findSessionByUserId(final String userId, OnDataLoadCallBack back) {
        execute(new TaskCenterPool.TaskExecutor<IMSession>(){
            @Override
            public IMSession call() {
                 // The DAO row is mapped to an IMSession before the callback sees it.
                 return IMLocalSessionEntity.Mapper.toSession(dao.findSessionByUserId(userId));
            }
        },back);
    }

    @Override
    public void showSession(final String sessionId) {
        execute(new TaskCenterPool.TaskExecutor<Boolean>(){
            @Override
            public Boolean call() {
                return dao.showSession(sessionId);
            }
        },null);
    }

    @Override
    public void setRoleId(final String sessionId, final int roleId) {
        execute(new TaskCenterPool.TaskExecutor<Boolean>(){
            @Override
            public Boolean call() {
                return dao.setRoleId(sessionId,roleId);
            }
        },null);
    }

    @Override
    public void deleteSession(final String sessionId, OnDataLoadCallBack<Boolean> back) {
        execute(new TaskCenterPool.TaskExecutor<Boolean>(){
            @Override
            public Boolean call() {
                return dao.deleteSession(sessionId);
            }
        },back);
    }

    @Override
    public void getCreateTime(final String sessionId, OnDataLoadCallBack back) {
        execute(new TaskCenterPool.TaskExecutor<Long>(){
            @Override
            public Long call() {
                // The result is a Long, although setCreateTime takes an int.
                return dao.getCreateTime(sessionId);
            }
        },back);
    }

    @Override
    public void setCreateTime(final String sessionId, final int createTime, OnDataLoadCallBack back) {
        execute(new TaskCenterPool.TaskExecutor<Boolean>(){
            @Override
            public Boolean call() {
                return dao.setCreateTime(sessionId,createTime);
            }
        },back);
    }

    @Override
    public void setPersonNum(final String sessionId, final int personNum) {
        execute(new TaskCenterPool.TaskExecutor<Boolean>(){
            @Override
            public Boolean call() {
                return dao.setPersonNum(sessionId,personNum);
            }
        },null);
    }

    @Override
    public void getPushNum(final String sessionId, OnDataLoadCallBack<Integer> back) {
        execute(new TaskCenterPool.TaskExecutor<Integer>(){
            @Override
            public Integer call() {
                return dao.getPushNum(sessionId);
            }
        },back);
    }

    @Override
    public void setPushNum(final String sessionId, final int pushNum) {
        execute(new TaskCenterPool.TaskExecutor<Boolean>(){
            @Override
            public Boolean call() {
                return dao.setPushNum(sessionId,pushNum);
            }
        },null);
    }

    @Override
    public void deleteChannelSession(final String sessionId) {
        execute(new TaskCenterPool.TaskExecutor<Boolean>(){
            @Override
            public Boolean call() {
                return dao.deleteChannelSession(sessionId);
            }
        },null);
    }

    /**
     * Raw types let one helper accept every executor; back may be null, in which case the task
     * runs with no callback.
     */
    private void execute(TaskCenterPool.TaskExecutor executor, OnDataLoadCallBack back){
        TaskCenterPool.Task tasker = new TaskCenterPool.Task();
        tasker.setExecutor(executor)
                .setCallback(back)
                .submitTo(taskPool);
    }

    /**
     * Example: userId "42" gives "tb_msg_42".
     */
    private String messageTableName(String userId){
        return "tb_msg_" + userId;
    }

    /**
     * userId and storage must be set before call runs, or the dao lookup has nothing to use.
     */
    static class ExistsSessionExecutor implements TaskCenterPool.TaskExecutor<Boolean>{

        String userId;
        IMDataSourceStorage storage;

        @Override
        public Boolean call() {
            return storage.dao.existsSession(userId);
        }
    }

    static class ExistsByUserIdExecutor implements TaskCenterPool.TaskExecutor<Boolean>{

        String userId;
        IMDataSourceStorage storage;

        @Override
        public Boolean call() {
            return storage.dao.existsByUserId(userId);
        }
    }

    /**
     * Unlike saveSession above, call always returns null and ignores the DAO result.
     */
    static class SaveSessionExecutor implements TaskCenterPool.TaskExecutor<Object>{

        IMLocalSessionEntity entity;
        IMDataSourceStorage storage;

        @Override
        public Object call() {
            storage.dao.saveSession(entity);
            return null;
        }
    }
}
