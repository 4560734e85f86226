/*
 * Stores SDK data in a local SQLite database that holds two tables: queued report rows and news
 * de-duplication records grouped by scenario and by status. OpenHelper creates the tables and adds
 * them on upgrade. The Manager singleton turns model objects into ContentValues for writes and
 * turns cursor rows back into objects on reads. Restore is meant to fill empty in-memory maps from
 * the table, and save replaces the table with a snapshot of those maps. After database work, most
 * paths re-arm a delayed close on the background handler so the connection stays open between
 * calls that come close together.
 */
package com.alnedex.datasdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.alnedex.datasdk.XZSDKManager;
import com.alnedex.datasdk.model.entity.news.NewsInfoDeDuplication;
import com.alnedex.datasdk.model.entity.report.ReportData;
import com.alnedex.datasdk.util.BackgroundThread;
import com.ysj.log.L;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Serves only as a namespace: types nested in an interface are implicitly public and static, so
 * callers reach them as DataSDKDB.OpenHelper and DataSDKDB.Manager without needing an outer
 * instance.
 */
public interface DataSDKDB {


    /**
     * Holds the table and column name constants. Both the CREATE statements in OpenHelper and the
     * queries in Manager use them. Renaming a constant changes new schemas and all queries, but an
     * existing database keeps its old column names, because onUpgrade only creates tables.
     */
    interface Entry {


        /**
         * Inside Manager this schema is always written as Entry.ReportData, while a bare
         * ReportData there resolves to the imported model class. Keep the qualifier when you edit
         * the queries.
         */
        interface ReportData extends BaseColumns {

            /**
             * BaseColumns supplies the _ID column name, which the schema makes an autoincrement
             * key and deleteReportData matches on.
             */
            String TABLE_NAME = "report_data";

            String COLUMN_PRODUCT_ID     = "product_id";
            String COLUMN_PROMOTION      = "promotion";
            String COLUMN_FUID           = "fuid";
            String COLUMN_UID            = "uid";
            String COLUMN_APP_VER        = "app_ver";
            String COLUMN_SDK_VER        = "sdk_ver";
            String COLUMN_API_VER        = "api_ver";
            String COLUMN_TK             = "tk";
            String COLUMN_REPORT_TIME    = "report_time";
            String COLUMN_NETWORK        = "network";
            String COLUMN_SID            = "sid";
            String COLUMN_SEQ            = "seq";
            String COLUMN_IMEI           = "imei";
            String COLUMN_AID            = "aid";
            String COLUMN_BRAND          = "brand";
            String COLUMN_MODEL          = "model";
            String COLUMN_OSV            = "osv";
            String COLUMN_PLATFORM       = "platform";
            String COLUMN_LANGUAGE       = "language";
            String COLUMN_APP_LAN        = "app_lan";
            String COLUMN_MCC            = "mcc";
            String COLUMN_MNC            = "mnc";
            String COLUMN_NMCC           = "nmcc";
            String COLUMN_NMNC           = "nmnc";
            String COLUMN_UPACK          = "upack";
            String COLUMN_REFERRER       = "referrer";
            String COLUMN_DATA           = "data";

        }


        /**
         * Each row holds one de-duplication entry, with its scenario, content id, sequence number
         * and a status that tells which in-memory map it came from.
         */
        interface NewsInfoDeDuplicationTable extends BaseColumns {

            String TABLE_NAME = "news_info_de_duplication";

            String COLUMN_SCENARIO       = "scenario";
            String COLUMN_CONTENT_ID     = "content_id";
            /**
             * Declared INTEGER here, unlike the TEXT seq column of report_data. Restore reads it
             * with getInt and save writes entry.getSeq() into it.
             */
            String COLUMN_SEQ            = "seq";
            String COLUMN_STATUS         = "status";

            /**
             * Save writes only these three values. Restore matches the first two exactly and sends
             * every other value, null included, into the clicked map.
             */
            String STATUS_UNIMPRESSED    = "unimpressed";
            String STATUS_IMPRESSED      = "impressed";
            String STATUS_CLICKED        = "clicked";

        }


    }


    /**
     * 数据库创建和升级
     */
    class OpenHelper extends SQLiteOpenHelper {


        /**
         * The file name that SQLiteOpenHelper opens in the app's database directory.
         */
        private static final String DATABASE_NAME = "data_sdk";
        /**
         * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, so each
         * increase needs a matching branch there.
         */
        private static final int DATABASE_VERSION = 4;

        /**
         * Every data column is TEXT, including report_time and seq. That means the ORDER BY in
         * queryReportData compares them using SQLite's ordering for their stored types.
         */
        private static final String CREATE_TABLE_REPORT_DATA =
                "CREATE TABLE " + Entry.ReportData.TABLE_NAME         + " ("
                    + Entry.ReportData._ID                    + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + Entry.ReportData.COLUMN_PRODUCT_ID      + " TEXT, "
                    + Entry.ReportData.COLUMN_PROMOTION       + " TEXT, "
                    + Entry.ReportData.COLUMN_FUID            + " TEXT, "
                    + Entry.ReportData.COLUMN_UID             + " TEXT, "
                    + Entry.ReportData.COLUMN_APP_VER         + " TEXT, "
                    + Entry.ReportData.COLUMN_SDK_VER         + " TEXT, "
                    + Entry.ReportData.COLUMN_API_VER         + " TEXT, "
                    + Entry.ReportData.COLUMN_TK              + " TEXT, "
                    + Entry.ReportData.COLUMN_REPORT_TIME     + " TEXT, "
                    + Entry.ReportData.COLUMN_NETWORK         + " TEXT, "
                    + Entry.ReportData.COLUMN_SID             + " TEXT, "
                    + Entry.ReportData.COLUMN_SEQ             + " TEXT, "
                    + Entry.ReportData.COLUMN_IMEI            + " TEXT, "
                    + Entry.ReportData.COLUMN_AID             + " TEXT, "
                    + Entry.ReportData.COLUMN_BRAND           + " TEXT, "
                    + Entry.ReportData.COLUMN_MODEL           + " TEXT, "
                    + Entry.ReportData.COLUMN_OSV             + " TEXT, "
                    + Entry.ReportData.COLUMN_PLATFORM        + " TEXT, "
                    + Entry.ReportData.COLUMN_LANGUAGE        + " TEXT, "
                    + Entry.ReportData.COLUMN_APP_LAN         + " TEXT, "
                    + Entry.ReportData.COLUMN_MCC             + " TEXT, "
                    + Entry.ReportData.COLUMN_MNC             + " TEXT, "
                    + Entry.ReportData.COLUMN_NMCC            + " TEXT, "
                    + Entry.ReportData.COLUMN_NMNC            + " TEXT, "
                    + Entry.ReportData.COLUMN_UPACK           + " TEXT, "
                    + Entry.ReportData.COLUMN_REFERRER        + " TEXT, "
                    + Entry.ReportData.COLUMN_DATA            + " TEXT "
                    + ")";

        /**
         * The table that restoreNewsInfoDeDuplication reads back and saveNewsInfoDeDuplication
         * fully rewrites.
         */
        private static final String CREATE_TABLE_NEWS_INFO_DE_DUPLICATION =
                "CREATE TABLE " + Entry.NewsInfoDeDuplicationTable.TABLE_NAME         + " ("
                        + Entry.NewsInfoDeDuplicationTable._ID                    + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + Entry.NewsInfoDeDuplicationTable.COLUMN_SCENARIO        + " TEXT, "
                        + Entry.NewsInfoDeDuplicationTable.COLUMN_CONTENT_ID      + " TEXT, "
                        + Entry.NewsInfoDeDuplicationTable.COLUMN_SEQ             + " INTEGER, "
                        + Entry.NewsInfoDeDuplicationTable.COLUMN_STATUS          + " TEXT "
                        + ")";

        /**
         * SQLiteOpenHelper opens the file lazily. onCreate or onUpgrade only runs on the first
         * getReadableDatabase or getWritableDatabase call, not here.
         */
        public OpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // A fresh install gets both tables at once. SQLiteOpenHelper does not call onUpgrade
            // after onCreate, so nothing is created twice.
            db.execSQL(CREATE_TABLE_REPORT_DATA);
            db.execSQL(CREATE_TABLE_NEWS_INFO_DE_DUPLICATION);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The branches add up: an install at version 2 runs both statements, while one at
            // version 3 runs only the second. A version 4 database never reaches this method,
            // because the version matches.
            if (oldVersion < 3) {
                db.execSQL(CREATE_TABLE_REPORT_DATA);
            }
            if (oldVersion < 4) {
                db.execSQL(CREATE_TABLE_NEWS_INFO_DE_DUPLICATION);
            }
        }
    }


    class Manager {

        private static final String TAG = "DataSDK";

        /**
         * Created on the first getInstance call and kept for the life of the process.
         */
        private static Manager instance;
        /**
         * The single helper for all calls. closeTask also uses it, and after a close the next
         * get*Database call reopens the file.
         */
        private OpenHelper dbHelper;

        /**
         * Synchronized so that threads racing on the first call still share one Manager, and so
         * one OpenHelper is shared too.
         */
        public static synchronized Manager getInstance() {
            if (instance == null) {
                instance = new Manager();
            }
            return instance;
        }

        private Manager() {
            // Reads XZSDKManager.appContext when the instance is first built, so that context must
            // already be set by then.
            dbHelper = new OpenHelper(XZSDKManager.appContext);
        }

        /**
         * 去重列表持久化
         */
        public void saveNewsInfoDeDuplication(
                ConcurrentHashMap<String, ConcurrentLinkedQueue<NewsInfoDeDuplication>> clicked,
                ConcurrentHashMap<String, ConcurrentLinkedQueue<NewsInfoDeDuplication>> impressed,
                ConcurrentHashMap<String, ConcurrentLinkedQueue<NewsInfoDeDuplication>> unimpressed) {

            // Saving is skipped when there is nothing to record in impressed or unimpressed. If
            // clicked alone has entries, nothing is written. The clicked map is not null-checked
            // here, so callers must pass a map.
            if (impressed == null || unimpressed == null || (impressed.size() == 0 && unimpressed.size() == 0)) {
                return;
            }

            L.info(TAG, "去重资讯持久化");

            try {
                // Wipes the whole table so that the inserts below form a fresh snapshot. If the
                // delete throws, the error is only logged and the inserts still run, which adds
                // the new rows to the old ones.
                dbHelper.getWritableDatabase().delete(Entry.NewsInfoDeDuplicationTable.TABLE_NAME, null, null);
            } catch (Exception e) {
                L.logException(e);
            }

            // Each map is written in turn, and each queue inside it becomes its own transaction in
            // bulkInsert. A failure in one queue therefore rolls back only that queue's rows.
            saveQueueMap(clicked, Entry.NewsInfoDeDuplicationTable.STATUS_CLICKED);
            saveQueueMap(impressed, Entry.NewsInfoDeDuplicationTable.STATUS_IMPRESSED);
            saveQueueMap(unimpressed, Entry.NewsInfoDeDuplicationTable.STATUS_UNIMPRESSED);

        }

        private void saveQueueMap(ConcurrentHashMap<String, ConcurrentLinkedQueue<NewsInfoDeDuplication>> queueMap, String status) {

            // Map keys are not stored. The scenario column comes from each entry's getScenario(),
            // and restore regroups the rows by that value.
            for (ConcurrentLinkedQueue<NewsInfoDeDuplication> queue :  queueMap.values()) {
                saveDeDuplicationEntries(queue, status);
            }

        }

        private void saveDeDuplicationEntries(Collection<NewsInfoDeDuplication> coll, String status) {

            // An empty queue gives an empty list, and bulkInsert then commits an empty transaction
            // and returns 0.
            List<ContentValues> list = new ArrayList<>();

            for (NewsInfoDeDuplication entry : coll) {

                ContentValues values = new ContentValues();
                values.put(Entry.NewsInfoDeDuplicationTable.COLUMN_SCENARIO, entry.getScenario());
                values.put(Entry.NewsInfoDeDuplicationTable.COLUMN_CONTENT_ID, entry.getContentId());
                values.put(Entry.NewsInfoDeDuplicationTable.COLUMN_SEQ, entry.getSeq());
                // The caller supplies the status, so the same entry type can land in any of the
                // three groups.
                values.put(Entry.NewsInfoDeDuplicationTable.COLUMN_STATUS, status);
                list.add(values);

            }
            bulkInsert(Entry.NewsInfoDeDuplicationTable.TABLE_NAME, list);
        }

        /**
         * 去重列表恢复
         */
        public void restoreNewsInfoDeDuplication(
                ConcurrentHashMap<String, ConcurrentLinkedQueue<NewsInfoDeDuplication>> clicked,
                ConcurrentHashMap<String, ConcurrentLinkedQueue<NewsInfoDeDuplication>> impressed,
                ConcurrentHashMap<String, ConcurrentLinkedQueue<NewsInfoDeDuplication>> unimpressed) {

            // Restore runs only when all three maps exist and are empty. This keeps it from mixing
            // stored rows into state that is already in memory. Even one entry in any map skips
            // the whole restore.
            if (clicked == null || impressed == null || unimpressed == null ||
                    clicked.size() > 0 || impressed.size() > 0 || unimpressed.size() > 0) {
                return;
            }

            L.info(TAG, "去重资讯恢复");

            Cursor cursor = null;

            // Impressed and clicked rows are gathered in plain lists first, so they can be sorted
            // before being turned into queues. Unimpressed rows skip this step.
            Map<String, List<NewsInfoDeDuplication>> impressedList = new HashMap<>();
            Map<String, List<NewsInfoDeDuplication>> clickedList = new HashMap<>();

            try {
                // Passing null for columns selects every column. No ORDER BY is given, so SQLite
                // returns the rows in whatever order it picks.
                cursor = dbHelper.getReadableDatabase().query(
                        Entry.NewsInfoDeDuplicationTable.TABLE_NAME,
                        null, null, null, null, null, null, null);

                // getColumnIndex returns -1 for a missing column, and the getString or getInt call
                // in the loop then fails. That failure is handled by the catch below.
                int colIndexScenario = cursor.getColumnIndex(Entry.NewsInfoDeDuplicationTable.COLUMN_SCENARIO);
                int colIndexContentId = cursor.getColumnIndex(Entry.NewsInfoDeDuplicationTable.COLUMN_CONTENT_ID);
                int colIndexSeq = cursor.getColumnIndex(Entry.NewsInfoDeDuplicationTable.COLUMN_SEQ);
                int colIndexStatus = cursor.getColumnIndex(Entry.NewsInfoDeDuplicationTable.COLUMN_STATUS);

                // On an empty table moveToFirst leaves the cursor after the last row, so the loop
                // body never runs and every map stays empty.
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {

                    String scenario = cursor.getString(colIndexScenario);
                    String contentId = cursor.getString(colIndexContentId);
                    int seq = cursor.getInt(colIndexSeq);
                    String status = cursor.getString(colIndexStatus);

                    NewsInfoDeDuplication entry = new NewsInfoDeDuplication(scenario, contentId, seq);
                    if (Entry.NewsInfoDeDuplicationTable.STATUS_UNIMPRESSED.equals(status)) {

                        // Unimpressed entries go straight into the caller's map in cursor order.
                        // The queue for a scenario is created the first time that scenario
                        // appears.
                        ConcurrentLinkedQueue<NewsInfoDeDuplication> queue = unimpressed.get(scenario);
                        if (queue == null) {
                            queue = new ConcurrentLinkedQueue<>();
                            unimpressed.put(scenario, queue);
                        }
                        queue.add(entry);

                    } else if (Entry.NewsInfoDeDuplicationTable.STATUS_IMPRESSED.equals(status)) {

                        List<NewsInfoDeDuplication> list = impressedList.get(scenario);
                        if (list == null) {
                            list = new ArrayList<>();
                            impressedList.put(scenario, list);
                        }
                        list.add(entry);

                    } else {

                        // This branch also receives rows whose status is null or unrecognised.
                        List<NewsInfoDeDuplication> list = clickedList.get(scenario);
                        if (list == null) {
                            list = new ArrayList<>();
                            clickedList.put(scenario, list);
                        }
                        list.add(entry);

                    }

                }

                for (Map.Entry<String, List<NewsInfoDeDuplication>> entry : impressedList.entrySet()) {
                    String scenario = entry.getKey();
                    List<NewsInfoDeDuplication> list = entry.getValue();
                    // Sorting uses NewsInfoDeDuplication's natural ordering, so each impressed
                    // queue is rebuilt in that order and not in table order.
                    Collections.sort(list);
                    ConcurrentLinkedQueue<NewsInfoDeDuplication> queue = new ConcurrentLinkedQueue<>();
                    queue.addAll(list);

                    // Impressed and clicked queues are published only after the whole cursor has
                    // been read. If a row fails midway, unimpressed may be partly filled while
                    // these two maps stay empty.
                    impressed.put(scenario, queue);
                }

                for (Map.Entry<String, List<NewsInfoDeDuplication>> entry : clickedList.entrySet()) {

                    String scenario = entry.getKey();
                    List<NewsInfoDeDuplication> list = entry.getValue();
                    Collections.sort(list);
                    // Passing the sorted list to the constructor keeps its iteration order, the
                    // same as the addAll used for impressed.
                    ConcurrentLinkedQueue<NewsInfoDeDuplication> queue = new ConcurrentLinkedQueue<>(list);

                    clicked.put(scenario, queue);
                }

            } catch (Exception e) {
                L.logException(e);
            } finally {
                // The cursor is closed on success and on failure alike, and then the idle close
                // timer restarts.
                closeCursor(cursor);
                scheduleDbClose();
            }

        }


        /**
         * 插入埋点数据
         *
         * @return rowId
         */
        public long insertReportData(ReportData data) {

            // Each model field is copied to its column. All columns are TEXT, so SQLite stores
            // numeric fields by its type-affinity rules.
            ContentValues values = new ContentValues();

            values.put(Entry.ReportData.COLUMN_PRODUCT_ID     , data.productId);
            values.put(Entry.ReportData.COLUMN_PROMOTION      , data.promotion);
            values.put(Entry.ReportData.COLUMN_FUID           , data.fuid);
            values.put(Entry.ReportData.COLUMN_UID            , data.uid);
            values.put(Entry.ReportData.COLUMN_APP_VER        , data.appVer);
            values.put(Entry.ReportData.COLUMN_SDK_VER        , data.sdkVer);
            values.put(Entry.ReportData.COLUMN_API_VER        , data.apiVer);
            values.put(Entry.ReportData.COLUMN_TK             , data.tk);
            values.put(Entry.ReportData.COLUMN_REPORT_TIME    , data.reportTime);
            values.put(Entry.ReportData.COLUMN_NETWORK        , data.network);
            values.put(Entry.ReportData.COLUMN_SID            , data.sid);
            values.put(Entry.ReportData.COLUMN_SEQ            , data.seq);
            values.put(Entry.ReportData.COLUMN_IMEI           , data.imei);
            values.put(Entry.ReportData.COLUMN_AID            , data.aid);
            values.put(Entry.ReportData.COLUMN_BRAND          , data.brand);
            values.put(Entry.ReportData.COLUMN_MODEL          , data.model);
            values.put(Entry.ReportData.COLUMN_OSV            , data.osv);
            values.put(Entry.ReportData.COLUMN_PLATFORM       , data.platform);
            values.put(Entry.ReportData.COLUMN_LANGUAGE       , data.language);
            values.put(Entry.ReportData.COLUMN_APP_LAN        , data.appLan);
            values.put(Entry.ReportData.COLUMN_MCC            , data.mcc);
            values.put(Entry.ReportData.COLUMN_MNC            , data.mnc);
            values.put(Entry.ReportData.COLUMN_NMCC           , data.nmcc);
            values.put(Entry.ReportData.COLUMN_NMNC           , data.nmnc);
            values.put(Entry.ReportData.COLUMN_UPACK          , data.upack);
            values.put(Entry.ReportData.COLUMN_REFERRER       , data.referrer);
            values.put(Entry.ReportData.COLUMN_DATA           , data.data);

            // The result is the new row id, -1 if SQLite reports a failed insert, or 0 if the
            // insert threw.
            return insertRow(Entry.ReportData.TABLE_NAME, values);
        }

        /**
         * 删除埋点数据
         */
        public int deleteReportData(ReportData data) {
            int rows = 0;

            // Matches the single row whose autoincrement key equals data.id, so the data must come
            // from queryReportData or carry the id returned by the insert.
            String where = Entry.ReportData._ID + " = ? ";
            String[] whereArgs = { String.valueOf(data.id) };

            try {
                // Returns 1 when the row was deleted and 0 when no row matched or the delete
                // threw.
                rows = dbHelper.getWritableDatabase().delete(Entry.ReportData.TABLE_NAME, where, whereArgs);
            } catch (Exception e) {
                L.logException(e);
            } finally {
                scheduleDbClose();
            }
            return rows;
        }


        /**
         * 查询埋点数据
         */
        public List<ReportData> queryReportData(int limit) {
            List<ReportData> list = new ArrayList<>();

            Cursor cursor = null;

            // Newest report_time comes first, and seq breaks ties within the same time. For
            // example, two rows with equal time and seq 7 and 3 come back as 7, then 3.
            String orderBy = String.format("%s DESC, %s DESC", Entry.ReportData.COLUMN_REPORT_TIME, Entry.ReportData.COLUMN_SEQ);
            String limitStr = null;
            // A limit of zero or less leaves limitStr null, which the query treats as no limit. A
            // limit of 50 becomes the string "50".
            if (limit > 0) {
                limitStr = String.valueOf(limit);
            }

            try {
                cursor = dbHelper.getReadableDatabase().query(
                        Entry.ReportData.TABLE_NAME,
                        null, null, null, null, null, orderBy, limitStr);

                // Indexes are looked up once before the loop so that each row only does positional
                // reads.
                int index_id                = cursor.getColumnIndex(Entry.ReportData._ID                    );
                int index_product_id        = cursor.getColumnIndex(Entry.ReportData.COLUMN_PRODUCT_ID      );
                int index_promotion         = cursor.getColumnIndex(Entry.ReportData.COLUMN_PROMOTION       );
                int index_fuid              = cursor.getColumnIndex(Entry.ReportData.COLUMN_FUID            );
                int index_uid               = cursor.getColumnIndex(Entry.ReportData.COLUMN_UID             );
                int index_app_ver           = cursor.getColumnIndex(Entry.ReportData.COLUMN_APP_VER         );
                int index_sdk_ver           = cursor.getColumnIndex(Entry.ReportData.COLUMN_SDK_VER         );
                int index_api_ver           = cursor.getColumnIndex(Entry.ReportData.COLUMN_API_VER         );
                int index_sid               = cursor.getColumnIndex(Entry.ReportData.COLUMN_SID             );
                int index_seq               = cursor.getColumnIndex(Entry.ReportData.COLUMN_SEQ             );
                int index_imei              = cursor.getColumnIndex(Entry.ReportData.COLUMN_IMEI            );
                int index_aid               = cursor.getColumnIndex(Entry.ReportData.COLUMN_AID             );
                int index_brand             = cursor.getColumnIndex(Entry.ReportData.COLUMN_BRAND           );
                int index_model             = cursor.getColumnIndex(Entry.ReportData.COLUMN_MODEL           );
                int index_osv               = cursor.getColumnIndex(Entry.ReportData.COLUMN_OSV             );
                int index_platform          = cursor.getColumnIndex(Entry.ReportData.COLUMN_PLATFORM        );
                int index_language          = cursor.getColumnIndex(Entry.ReportData.COLUMN_LANGUAGE        );
                int index_app_lan           = cursor.getColumnIndex(Entry.ReportData.COLUMN_APP_LAN         );
                int index_mcc               = cursor.getColumnIndex(Entry.ReportData.COLUMN_MCC             );
                int index_mnc               = cursor.getColumnIndex(Entry.ReportData.COLUMN_MNC             );
                int index_nmcc              = cursor.getColumnIndex(Entry.ReportData.COLUMN_NMCC            );
                int index_nmnc              = cursor.getColumnIndex(Entry.ReportData.COLUMN_NMNC            );
                int index_upack             = cursor.getColumnIndex(Entry.ReportData.COLUMN_UPACK           );
                int index_referrer          = cursor.getColumnIndex(Entry.ReportData.COLUMN_REFERRER        );
                int index_data              = cursor.getColumnIndex(Entry.ReportData.COLUMN_DATA            );

                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {

                    // This id is what deleteReportData later uses to remove the row after it has
                    // been sent.
                    int id                  = cursor.getInt(index_id                    );

                    // The Builder takes these values by position, so this argument order must
                    // match its constructor. The remaining columns are applied through the setters
                    // below.
                    ReportData.Builder builder = new ReportData.Builder(id,
                            4,
                            cursor.getString(index_product_id        ),
                            cursor.getString(index_promotion         ),
                            cursor.getString(index_uid               ),
                            cursor.getString(index_app_ver           ),
                            cursor.getString(index_api_ver           ),
                            cursor.getInt(index_sid),
                            cursor.getInt(index_seq ),
                            cursor.getString(index_imei              ),
                            cursor.getString(index_aid               ),
                            cursor.getString(index_brand             ),
                            cursor.getString(index_model             ),
                            cursor.getString(index_platform          ),
                            cursor.getString(index_app_lan           ),
                            cursor.getString(index_upack             ),
                            cursor.getString(index_data              )
                    );

                    builder.setFuid(cursor.getString(index_fuid));
                    builder.setSdkVer(cursor.getString(index_sdk_ver));
                    builder.setOsv(cursor.getString(index_osv));
                    builder.setLanguage(cursor.getString(index_language));
                    builder.setMcc(cursor.getString(index_mcc));
                    builder.setMnc(cursor.getString(index_mnc));
                    builder.setNmcc(cursor.getString(index_nmcc));
                    builder.setNmnc(cursor.getString(index_nmnc));
                    builder.setReferrer(cursor.getString(index_referrer));

                    // Each row becomes one ReportData and is added in cursor order, so the list
                    // keeps the newest-first ordering.
                    ReportData data = builder.build();
                    list.add(data);

                }
            } catch (Exception e) {
                L.logException(e);
            } finally {
                closeCursor(cursor);
                scheduleDbClose();
            }

            // If reading fails partway, the rows built so far are returned instead of an
            // exception.
            return list;
        }



        private long insertRow(String table, ContentValues values) {
            // Stays 0 when insert throws, which sets that case apart from the -1 that
            // SQLiteDatabase.insert returns on a failed insert.
            long rowId = 0;

            try {
                rowId = dbHelper.getWritableDatabase().insert(table, null, values);
            } catch (Exception e) {
                L.logException(e);
            } finally {
                scheduleDbClose();
            }
            return rowId;
        }


        /**
         * Writes all rows in one transaction, so either all of them persist or, if any insert
         * throws, none do.
         */
        private long bulkInsert(String table, List<ContentValues> list) {

            long rowId = 0;

            // The writable database is obtained before the try, so an error while opening it
            // propagates to the caller instead of being logged.
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            try {
                db.beginTransaction();

                for (ContentValues values : list) {
                    // Only the last insert's row id is kept, and the only caller ignores it.
                    rowId = db.insert(table, null, values);
                }

                // Marks the transaction for commit. If an exception skips this line,
                // endTransaction rolls back every insert made in the loop.
                db.setTransactionSuccessful();
            } catch (Exception e) {
                L.logException(e);
            } finally {
                try {
                    // Guarded separately so that an error while ending the transaction still lets
                    // scheduleDbClose run.
                    db.endTransaction();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                scheduleDbClose();
            }

            return rowId;

        }



        /**
         * Tolerates null because callers reach their finally block even when the query itself
         * threw before a cursor was assigned.
         */
        private void closeCursor(Cursor cursor) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    L.logException(e);
                }
            }
        }

        // Closes the database once it has been idle for two minutes
        private void scheduleDbClose() {
            // Removing the pending task first leaves at most one close queued. Each call restarts
            // the countdown, so a burst of operations closes the database only 120000 ms after the
            // last one.
            BackgroundThread.getHandler().removeCallbacks(closeTask);
            BackgroundThread.getHandler().postDelayed(closeTask, 2 * 60 * 1000);
        }

        /**
         * Runs on the BackgroundThread handler, separate from the threads that call Manager. A
         * call that starts after this closes the helper simply reopens the database.
         */
        private Runnable closeTask = new Runnable() {
            public void run() {
                if (dbHelper != null) {
                    try {
                        // Closes the open database held by the helper. The helper itself stays
                        // usable for later calls.
                        dbHelper.close();
                        L.debug(TAG, "数据库关闭");
                    } catch (Exception e) {
                        L.logException(e);
                    }
                }
            }
        };

    }

}
