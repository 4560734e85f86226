package com.module.circle.util;

import android.content.Context;

final class CircleCleaner$1 implements Runnable {

    Context context;

    @Override
    public void run() {
        // Clears only the cache directories and does not reset UploadUtil, unlike clearCaches.
        CircleCleaner.clearCacheDirs(context);
    }
}
