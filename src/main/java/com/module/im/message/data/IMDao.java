package com.module.im.message.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.alnedex.core.db.DBUtil;
import com.alnedex.core.db.DBUtilFactory;
import com.alnedex.core.db.DataColumn;
import com.alnedex.core.db.DbTableUtils;
import com.alnedex.core.db.IDatabaseDao;
import com.alnedex.data.db.XiaoZhiDatabaseFactory;
import com.alnedex.datasdk.model.im.IMSession;
import com.module.base.circle.repository.datasource.GsonUtils;
import com.module.base.message.im.model.MessageEntity;
import com.module.im.message.im.model.IMLocalSessionEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The IM store in the user's database: one table of chat sessions, keyed by session id, and one
 * message table per session ("tb_msg_" + session id), created when its first message is saved.
 */
public class IMDao implements IDatabaseDao {

    private static final String TABLE = "im_session";
    private static final String COL_ID = "id";
    private static final String COL_CHAT_TYPE = "chatType";
    private static final String COL_USER_NAME = "userName";
    private static final String COL_MSG_COUNT = "msgCount";
    private static final String COL_AVATAR_URL = "avatarUrl";
    private static final String COL_MESSAGE = "message";
    private static final String COL_PUSH_DATA_TIME = "pushDataTime";
    private static final String COL_PERSON_NUM = "personNum";
    private static final String COL_CREATE_TIME = "createTime";
    private static final String COL_ROLE_ID = "roleId";
    private static final String COL_USER_ID = "userId";
    private static final String COL_PUSH_NUM = "pushNum";
    private static final String COL_VISIBLE = "visible";

    private static final String MSG_ID = "msgId";
    private static final String MSG_JSON = "json";

    private Context context;
    private DBUtil db;

    public IMDao() {

    }

    public IMDao(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void createDao(SQLiteDatabase database) {
        DbTableUtils.createTable(database, TABLE, getColumns());
    }

    @Override
    public void upgradeDao(SQLiteDatabase database, int oldVersion, int newVersion) {
        if (oldVersion < newVersion) {
            DBUtil.upgradeDB(database, TABLE, getColumns());
        }
    }

    private ArrayList<DataColumn> getColumns() {
        ArrayList<DataColumn> columns = new ArrayList<DataColumn>(13);
        columns.add(new DataColumn(COL_ID, DataColumn.DataType.TEXT, null, false, true));
        columns.add(new DataColumn(COL_CHAT_TYPE, DataColumn.DataType.INTEGER, null, false));
        columns.add(new DataColumn(COL_USER_NAME, DataColumn.DataType.TEXT, null, false));
        columns.add(new DataColumn(COL_MSG_COUNT, DataColumn.DataType.INTEGER, 0, false));
        columns.add(new DataColumn(COL_AVATAR_URL, DataColumn.DataType.TEXT, null, false));
        columns.add(new DataColumn(COL_MESSAGE, DataColumn.DataType.TEXT, null, false));
        columns.add(new DataColumn(COL_PUSH_DATA_TIME, DataColumn.DataType.INTEGER, 0, false));
        columns.add(new DataColumn(COL_PERSON_NUM, DataColumn.DataType.INTEGER, 0, false));
        columns.add(new DataColumn(COL_CREATE_TIME, DataColumn.DataType.INTEGER, 0, false));
        columns.add(new DataColumn(COL_ROLE_ID, DataColumn.DataType.INTEGER, 0, false));
        columns.add(new DataColumn(COL_USER_ID, DataColumn.DataType.TEXT, null, false));
        columns.add(new DataColumn(COL_PUSH_NUM, DataColumn.DataType.INTEGER, 0, false));
        columns.add(new DataColumn(COL_VISIBLE, DataColumn.DataType.INTEGER, 1, false));
        return columns;
    }

    /**
     * Opens the database of the given user (the same per-user database the contact DAOs use).
     */
    public void openDatabase(String dbName) {
        db = DBUtilFactory.getDBUtil(context, XiaoZhiDatabaseFactory.class, dbName);
    }

    // ---------------------------------------------------------------- sessions

    /**
     * Visible sessions, newest first.
     */
    public List<IMLocalSessionEntity> loadSessions() {
        List<IMLocalSessionEntity> list = new ArrayList<>();
        Cursor cursor = db.query(TABLE, null, COL_VISIBLE + " = ?", new String[]{"1"}, null, null, COL_PUSH_DATA_TIME + " DESC", null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                list.add(readSession(cursor));
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Stores the session, or updates the stored one with the same id, for a private chat the one
     * with the same user (which keeps its notice time, push count and visibility); returns 1 when
     * it is stored, -1 when the write failed.
     */
    public long saveSession(IMLocalSessionEntity entity) {
        ContentValues values = new ContentValues();
        values.put(COL_ID, entity.getId());
        values.put(COL_CHAT_TYPE, entity.getChatType());
        values.put(COL_USER_NAME, entity.getUserName());
        values.put(COL_MSG_COUNT, entity.getMsgCount());
        values.put(COL_AVATAR_URL, entity.getAvatarUrl());
        values.put(COL_MESSAGE, entity.getMessage());
        values.put(COL_PUSH_DATA_TIME, entity.getPushDataTime());
        values.put(COL_PERSON_NUM, entity.getPersonNum());
        values.put(COL_ROLE_ID, entity.getRoleId());
        values.put(COL_USER_ID, entity.getUserId());
        // A private chat is kept once per user, also while the server has not given it an id yet.
        String where = COL_ID + " = ?";
        String[] args = new String[]{entity.getId()};
        if (entity.getChatType() == 3 && !TextUtils.isEmpty(entity.getUserId())) {
            where = COL_USER_ID + " = ? AND " + COL_CHAT_TYPE + " = ?";
            args = new String[]{entity.getUserId(), "3"};
        }
        if (!TextUtils.isEmpty(args[0]) && count(where, args) > 0) {
            if (TextUtils.isEmpty(entity.getId())) {
                values.remove(COL_ID);
            }
            return db.update(TABLE, values, where, args) > 0 ? 1L : -1L;
        }
        values.put(COL_CREATE_TIME, entity.getCreateTime());
        return db.insert(TABLE, null, values) != -1 ? 1L : -1L;
    }

    public Boolean saveSessions(List<IMSession> sessions) {
        if (sessions == null || sessions.size() == 0) {
            return false;
        }
        boolean saved = true;
        db.beginTransaction();
        try {
            for (IMSession session : sessions) {
                saved &= saveSession(IMLocalSessionEntity.Mapper.toEntity(session)) == 1L;
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            saved = false;
        } finally {
            db.endTransaction();
        }
        return saved;
    }

    /**
     * The private chat (chat type 3) with the given user, or null when there is none.
     */
    public IMLocalSessionEntity findSessionByUserId(String userId) {
        IMLocalSessionEntity entity = null;
        Cursor cursor = db.query(TABLE, null, COL_USER_ID + " = ? AND " + COL_CHAT_TYPE + " = ?", new String[]{userId, "3"}, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                entity = readSession(cursor);
            }
            cursor.close();
        }
        return entity;
    }

    public Boolean existsSession(String sessionId) {
        return count(COL_ID + " = ?", new String[]{sessionId}) > 0;
    }

    public Boolean existsByUserId(String userId) {
        return count(COL_USER_ID + " = ? AND " + COL_CHAT_TYPE + " = ?", new String[]{userId, "3"}) > 0;
    }

    /**
     * Takes the private chat with the user off the session list (it stays stored).
     */
    public Boolean hideSession(String userId) {
        ContentValues values = new ContentValues();
        values.put(COL_VISIBLE, 0);
        return db.update(TABLE, values, COL_USER_ID + " = ? AND " + COL_CHAT_TYPE + " = ?", new String[]{userId, "3"}) > 0;
    }

    /**
     * Puts the session back on the session list.
     */
    public Boolean showSession(String sessionId) {
        ContentValues values = new ContentValues();
        values.put(COL_VISIBLE, 1);
        return db.update(TABLE, values, COL_ID + " = ?", new String[]{sessionId}) > 0;
    }

    /**
     * Marks every message of the session read.
     */
    public Boolean clearMessageCount(String sessionId) {
        ContentValues values = new ContentValues();
        values.put(COL_MSG_COUNT, 0);
        return db.update(TABLE, values, COL_ID + " = ?", new String[]{sessionId}) > 0;
    }

    public Boolean deleteSession(String sessionId) {
        return db.delete(TABLE, COL_ID + " = ?", new String[]{sessionId}) > 0;
    }

    /**
     * Deletes the session row of a chat that is left (circle, group) or gone.
     */
    public Boolean deleteChannelSession(String sessionId) {
        return db.delete(TABLE, COL_ID + " = ?", new String[]{sessionId}) > 0;
    }

    public void updateSessionName(String sessionId, String name) {
        ContentValues values = new ContentValues();
        values.put(COL_USER_NAME, name);
        db.update(TABLE, values, COL_ID + " = ?", new String[]{sessionId});
    }

    /**
     * Gives the private chat with the user the chat id the server assigned to it.
     */
    public void updateSessionId(String userId, String sessionId) {
        ContentValues values = new ContentValues();
        values.put(COL_ID, sessionId);
        db.update(TABLE, values, COL_USER_ID + " = ? AND " + COL_CHAT_TYPE + " = ?", new String[]{userId, "3"});
    }

    /**
     * Sets the session's last message (shown in the session list) and its time.
     */
    public void updateLastMessage(String sessionId, MessageEntity entity) {
        if (entity == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(COL_MESSAGE, entity.getText());
        values.put(COL_PUSH_DATA_TIME, entity.getSendTime());
        db.update(TABLE, values, COL_ID + " = ?", new String[]{sessionId});
    }

    /**
     * Time of the group notice last shown for the session (0 when none was shown).
     */
    public Long getCreateTime(String sessionId) {
        return getLong(sessionId, COL_CREATE_TIME);
    }

    public Boolean setCreateTime(String sessionId, int createTime) {
        return setInt(sessionId, COL_CREATE_TIME, createTime);
    }

    public Boolean setRoleId(String sessionId, int roleId) {
        return setInt(sessionId, COL_ROLE_ID, roleId);
    }

    public Boolean setPersonNum(String sessionId, int personNum) {
        return setInt(sessionId, COL_PERSON_NUM, personNum);
    }

    /**
     * Number of pushed messages of the session not yet seen.
     */
    public Integer getPushNum(String sessionId) {
        return (int) getLong(sessionId, COL_PUSH_NUM);
    }

    public Boolean setPushNum(String sessionId, int pushNum) {
        return setInt(sessionId, COL_PUSH_NUM, pushNum);
    }

    // ---------------------------------------------------------------- messages

    public void createMessageTable(String tableName) {
        db.execSQL("CREATE TABLE IF NOT EXISTS \"" + tableName + "\" (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + MSG_ID + " INTEGER UNIQUE, " + MSG_JSON + " TEXT)");
    }

    public void dropTable(String tableName) {
        db.execSQL("DROP TABLE IF EXISTS \"" + tableName + "\"");
    }

    public void saveMessages(String tableName, List<MessageEntity> entities) {
        if (entities == null || entities.size() == 0) {
            return;
        }
        db.beginTransaction();
        try {
            for (MessageEntity entity : entities) {
                saveMessage(tableName, entity);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Stores the message (as its JSON), replacing a stored one with the same msgId.
     */
    public void saveMessage(String tableName, MessageEntity entity) {
        ContentValues values = new ContentValues();
        values.put(MSG_ID, entity.getMsgId());
        values.put(MSG_JSON, GsonUtils.toJson(entity));
        db.replace("\"" + tableName + "\"", null, values);
    }

    /**
     * The stored messages in msgId order; empty when the table does not exist yet.
     */
    public List<MessageEntity> loadMessages(String tableName) {
        List<MessageEntity> list = new ArrayList<>();
        if (count("sqlite_master", "type = ? AND name = ?", new String[]{"table", tableName}) == 0) {
            return list;
        }
        Cursor cursor = db.query("\"" + tableName + "\"", new String[]{MSG_JSON}, null, null, null, null, MSG_ID + " ASC", null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                list.add(GsonUtils.fromJson(cursor.getString(0), MessageEntity.class));
            }
            cursor.close();
        }
        return list;
    }

    // ---------------------------------------------------------------- helpers

    private IMLocalSessionEntity readSession(Cursor cursor) {
        IMLocalSessionEntity entity = new IMLocalSessionEntity();
        entity.setId(cursor.getString(cursor.getColumnIndex(COL_ID)));
        entity.setChatType(cursor.getInt(cursor.getColumnIndex(COL_CHAT_TYPE)));
        entity.setUserName(cursor.getString(cursor.getColumnIndex(COL_USER_NAME)));
        entity.setMsgCount(cursor.getInt(cursor.getColumnIndex(COL_MSG_COUNT)));
        entity.setAvatarUrl(cursor.getString(cursor.getColumnIndex(COL_AVATAR_URL)));
        entity.setMessage(cursor.getString(cursor.getColumnIndex(COL_MESSAGE)));
        entity.setPushDataTime(cursor.getLong(cursor.getColumnIndex(COL_PUSH_DATA_TIME)));
        entity.setPersonNum(cursor.getInt(cursor.getColumnIndex(COL_PERSON_NUM)));
        entity.setCreateTime(cursor.getLong(cursor.getColumnIndex(COL_CREATE_TIME)));
        entity.setRoleId(cursor.getInt(cursor.getColumnIndex(COL_ROLE_ID)));
        entity.setUserId(cursor.getString(cursor.getColumnIndex(COL_USER_ID)));
        return entity;
    }

    private int count(String selection, String[] args) {
        return count(TABLE, selection, args);
    }

    private int count(String table, String selection, String[] args) {
        int count = 0;
        Cursor cursor = db.query(table, new String[]{"COUNT(*)"}, selection, args, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        }
        return count;
    }

    private long getLong(String sessionId, String column) {
        long value = 0;
        Cursor cursor = db.query(TABLE, new String[]{column}, COL_ID + " = ?", new String[]{sessionId}, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                value = cursor.getLong(0);
            }
            cursor.close();
        }
        return value;
    }

    private Boolean setInt(String sessionId, String column, int value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        return db.update(TABLE, values, COL_ID + " = ?", new String[]{sessionId}) > 0;
    }
}
