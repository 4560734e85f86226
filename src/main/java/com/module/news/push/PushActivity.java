package com.module.news.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Invisible activity that closes at once. Started for each arrived news push, it records the
 * pushed content id in PushNewsDao; started by the keep-alive services while the app is in the
 * background (launchWithTag), it only brings the app's process to the foreground for a moment.
 */
public class PushActivity extends Activity {

    private static final String EXTRA_CONTENT_ID = "extra_push_content_id";
    private static final String EXTRA_TAG = "extra_push_tag";

    public static void launchPush(Context context, String contentId) {
        start(context, EXTRA_CONTENT_ID, contentId);
    }

    public static void launchWithTag(Context context, String tag) {
        start(context, EXTRA_TAG, tag);
    }

    private static void start(Context context, String key, String value) {
        Intent intent = new Intent(context, PushActivity.class);
        intent.putExtra(key, value);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String contentId = getIntent().getStringExtra(EXTRA_CONTENT_ID);
        if (!TextUtils.isEmpty(contentId)) {
            new PushNewsDao(this).save(contentId, System.currentTimeMillis());
        }
        finish();
    }
}
