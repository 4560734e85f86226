// Stand-in for the AdTiming ad SDK (com.norlanex.mdt.sdk, not in the tree or served): runs resource loads on a background thread.
package com.norlanex.mdt.sdk.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class LoadExecutor {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private LoadExecutor() {
    }

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }
}
