/*
 * Defines units of work for a priority queue. Each subclass supplies a priority and an execute
 * step. A sequence number, assigned at enqueue, breaks ties so that work with equal priority runs
 * in arrival order. The subclasses persist or restore three shared maps of de-duplication records,
 * insert or delete one cached report, or look up cached reports and retry the first one. Each
 * execute only hands a Runnable to BackgroundThread.post, so the database call runs off the
 * queue's own thread. The news-record operations return priority 4 and the rest keep the default
 * 2, so news persistence and restore sort ahead of report work.
 */
package com.alnedex.datasdk.util.queue;

import androidx.annotation.NonNull;

import com.alnedex.datasdk.db.DataSDKDB;
import com.alnedex.datasdk.model.entity.news.NewsInfoDeDuplication;
import com.alnedex.datasdk.model.entity.report.ReportData;
import com.alnedex.datasdk.module.report.ReportTriggerManager;
import com.alnedex.datasdk.util.BackgroundThread;
import com.ysj.log.L;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class Operation implements Comparable {
    @Priority
    private Integer sequence;

    @Override
    public int compareTo(@NonNull Object o) {
        // Casts the argument to Operation, so comparing against any other type throws
        // ClassCastException.
        return comparePriority((Operation) o);
    }

    final void setSequence(int sequence) {
        this.sequence = sequence;
    }

    // higher priority first; equal priority falls back to enqueue order
    public int comparePriority(@NonNull Operation another) {
        // Example: priorities 4 and 2 give 2 - 4 = -2, so the priority-4 operation sorts first.
        // Equal priorities with sequences 3 and 5 give 3 - 5 = -2, so the one enqueued earlier
        // sorts first.
        return this.getPriority() == another.getPriority() ?
                this.sequence - another.sequence :
                another.getPriority() - this.getPriority();
    }

    int getPriority() {
        // Default for subclasses that do not override it; larger values are taken from the queue
        // sooner.
        return 2;
    }

    abstract void execute();


    @Retention(RetentionPolicy.SOURCE)
    public @interface Priority {
    }

    interface Response<T> {
    }


    /**=======================  manager data cache Operation =========================*/



    //保存数据模型
    public static class PersistNewsInfoDeDuplication extends Operation {

        /**
         * The three maps are kept by reference, not copied, so what gets saved is their contents
         * at the moment the background Runnable runs, not when this operation was built.
         */
        private ConcurrentHashMap<String, ConcurrentLinkedQueue<NewsInfoDeDuplication>>
                clicked;

        private ConcurrentHashMap<String, ConcurrentLinkedQueue<NewsInfoDeDuplication>>
                shown;

        private ConcurrentHashMap<String, ConcurrentLinkedQueue<NewsInfoDeDuplication>>
                unshown ;

        @Override
        public int compareTo(@NonNull Object o) {
            return super.comparePriority((Operation) o);
        }


        public PersistNewsInfoDeDuplication(ConcurrentHashMap<String, ConcurrentLinkedQueue<NewsInfoDeDuplication>>
                                                    clicked, ConcurrentHashMap<String, ConcurrentLinkedQueue<NewsInfoDeDuplication>>
                                                    shown, ConcurrentHashMap<String, ConcurrentLinkedQueue<NewsInfoDeDuplication>>
                                                    unshown) {

            this.clicked = clicked;
            this.shown = shown;
            this.unshown = unshown;
        }



        @Override
        int getPriority() {
            // Higher than the default 2, so a pending save is taken ahead of any queued report
            // operations.
            return 4;
        }

        @Override
        void execute() {
            BackgroundThread.post(new Runnable() {
                @Override
                public void run() {



                    // Runs on the background thread rather than the queue thread. The debug lines
                    // below print each map through String.valueOf, which prints "null" for a null
                    // map.
                    DataSDKDB.Manager.getInstance().saveNewsInfoDeDuplication(clicked,shown,unshown);
                    L.debug("DataSDK","持久化已点击："+String.valueOf(clicked));
                    L.debug("DataSDK","持久化已展示："+String.valueOf(shown));
                    L.debug("DataSDK","持久化未展示："+String.valueOf(unshown));

                }
            });

        }


    }


    //恢复数据模型
    public static class RestoreNewsInfoDeDuplication extends Operation {

        /**
         * Holds the caller's maps by reference, so any changes restoreNewsInfoDeDuplication makes
         * to them land directly in the caller's maps.
         */
        private ConcurrentHashMap<String, ConcurrentLinkedQueue<NewsInfoDeDuplication>>
                clicked;

        private ConcurrentHashMap<String, ConcurrentLinkedQueue<NewsInfoDeDuplication>>
                shown;

        private ConcurrentHashMap<String, ConcurrentLinkedQueue<NewsInfoDeDuplication>>
                unshown ;


        @Override
        public int compareTo(@NonNull Object o) {
            return super.comparePriority((Operation) o);
        }


        public RestoreNewsInfoDeDuplication(ConcurrentHashMap<String, ConcurrentLinkedQueue<NewsInfoDeDuplication>>
                                                    clicked, ConcurrentHashMap<String, ConcurrentLinkedQueue<NewsInfoDeDuplication>>
                                                    shown, ConcurrentHashMap<String, ConcurrentLinkedQueue<NewsInfoDeDuplication>>
                                                    unshown) {

            this.clicked = clicked;
            this.shown = shown;
            this.unshown = unshown;
        }



        @Override
        int getPriority() {
            return 4;
        }

        @Override
        void execute() {
            BackgroundThread.post(new Runnable() {
                @Override
                public void run() {
                    DataSDKDB.Manager.getInstance().restoreNewsInfoDeDuplication(clicked,shown,unshown);
                    L.debug("DataSDK","恢复已点击："+String.valueOf(clicked));
                    L.debug("DataSDK","恢复已展示："+String.valueOf(shown));
                    L.debug("DataSDK","恢复未展示："+String.valueOf(unshown));
                }
            });

        }

    }



    //保存未上报数据
    public static class InsertReportDataOperation extends Operation {
        /**
         * Kept by reference and passed to insertReportData only when the background Runnable runs.
         */
        private ReportData report;
        public InsertReportDataOperation(ReportData report) {

            this.report = report;
        }

        @Override
        public int compareTo(@NonNull Object o) {
            return super.comparePriority((Operation) o);
        }
        @Override
        public void execute() {

            BackgroundThread.post(new Runnable() {
                @Override
                public void run() {
                DataSDKDB.Manager.getInstance().insertReportData(report);

                }
            });

        }

        @Override
        public String toString() {
            // Used for logging; a null report prints as "reportData=null".
            return "InsertReportDataOperation{" +
                    "reportData=" + report +
                    '}';
        }
    }

    //删除上报缓存
    public static class DeleteReportDataOperation extends Operation {

        private ReportData report;

        public DeleteReportDataOperation(ReportData report) {

            this.report = report;
        }

        @Override
        public int compareTo(@NonNull Object o) {
            return super.comparePriority((Operation) o);
        }

        @Override
        public void execute() {

            BackgroundThread.post(new Runnable() {
                @Override
                public void run() {
                DataSDKDB.Manager.getInstance().deleteReportData(report);

                }
            });

        }

        @Override
        public String toString() {
            return "DeleteReportDataOperation{" +
                    "reportData=" + report +
                    '}';
        }
    }


    //查询缓存上报数据
    public static class CheckReportDataOperation extends Operation {

        @Override
        public int compareTo(@NonNull Object o) {
            return super.comparePriority((Operation) o);
        }

        @Override
        void execute() {
            BackgroundThread.post(new Runnable() {
                @Override
                public void run() {
                    L.info("DataSDK","查询上报失败缓存");
                    // Only the first returned entry is retried and the others are not touched
                    // here; an empty result just logs.
                    List<ReportData> reportData  = DataSDKDB.Manager.getInstance().queryReportData(1);

                    if (reportData.size()>0){
                        L.info("DataSDK","重传最近失败的一次上报");
                        ReportTriggerManager.getInstance().retryReport(reportData.get(0));
                    } else {
                        L.info("DataSDK","上报失败缓存为空");
                    }

                }
            });

        }
    }
}
