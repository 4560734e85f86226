/*
 * Holds process-wide debug flags as static booleans, plus a lazily created singleton that runs
 * text translations on a small thread pool. Callers get the instance and call translate with a
 * listener. They may call release to shut the pool down and drop the instance, after which
 * getInstance builds a fresh instance that has no pool until its next translate.
 */
package com.module.news.debug;

import com.memetix.mst.language.Language;
import com.memetix.mst.translate.Translate;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Debug {

    public static boolean newIdEnabled = false;

    public static boolean cpackEnabled = false;

    public static boolean detailIdEnabled = false;

    public static boolean detailCpackEnabled = false;

    public static boolean detailFeedbackEnabled = false;

    public static boolean translatorEnabled = false;

    public static boolean nlpEnabled = false;

    private static Debug instance = null;

    private Debug() {

    }

    /**
     * No synchronization; a new instance is built whenever the field is null, including after
     * release.
     */
    public static Debug getInstance() {
        if (instance == null) {
            instance = new Debug();
        }

        return instance;
    }


    /**
     * shutdown lets already queued translations finish but accepts no new ones, and clearing the
     * field makes the next getInstance start over.
     */
    public static void release() {
        if (instance != null && instance.executor != null) {
            instance.executor.shutdown();
        }

        instance = null;
    }

    /**
     * Created on the first translate rather than in the constructor, so an instance that never
     * translates holds no threads.
     */
    private ExecutorService executor;

    /**
     * Returns at once. The listener, if not null, is called on a pool thread, not the UI thread,
     * with the original text and the result. Any exception is printed and the listener is not
     * called.
     */
    public void translate(final String text, final ITranslateResponse listener) {

        if (executor == null) {
            executor = Executors.newFixedThreadPool(3);
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The target is fixed to simplified Chinese; no source language is passed.
                    Language compoundLanguage = Language.CHINESE_SIMPLIFIED;
                    String result = null;
                    result = Translate.execute(text, compoundLanguage);

                    if (listener != null) {
                        listener.onTranslated(text, result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    public interface ITranslateResponse {
        void onTranslated(String source, String dest);
    }
}
