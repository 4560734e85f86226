package com.alnedex.exoplayer.view;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.google.android.exoplayer2.offline.ActionFile;
import com.google.android.exoplayer2.offline.DownloadAction;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.SegmentDownloadAction;
import com.google.android.exoplayer2.ui.DefaultTrackNameProvider;
import com.google.android.exoplayer2.ui.TrackNameProvider;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

@SuppressWarnings("all")
public class DownloadTracker implements DownloadManager.Listener{
  /**
   * Only the application context is kept, so the tracker never holds on to an Activity passed in.
   */
  private final Context appContext;
  /**
   * Keyed by URI, so one tracked action per URI; loading or adding a second action for the same
   * URI replaces the first.
   */
  private final HashMap<Uri, DownloadAction> actions;
  private final Handler handler;
  private final DataSource.Factory dataSourceFactory;
  private final ActionFile actionFile;
  private final TrackNameProvider trackNameProvider;
  private final CopyOnWriteArraySet<Listener> listeners;

  public DownloadTracker(
          Context context,
          DataSource.Factory dataSourceFactory,
          File actionFile,
          DownloadAction.Deserializer[] deserializers) {
    this.appContext = context.getApplicationContext();
    this.dataSourceFactory = dataSourceFactory;
    this.actionFile = new ActionFile(actionFile);
    this.trackNameProvider = new DefaultTrackNameProvider(context.getResources());
    listeners = new CopyOnWriteArraySet<>();
    actions = new HashMap<>();
    // A dedicated background thread owns all writes to the action file, keeping file I/O off the
    // caller's thread.
    HandlerThread thread = new HandlerThread("DownloadTracker");
    thread.start();
    handler = new Handler(thread.getLooper());
    // Runs last, after the fields it fills and logs through are set.
    loadActions(deserializers);
  }

  @SuppressWarnings("unchecked")
  public <K> List<K> getSegments(Uri uri) {
    // Returns an empty list for an untracked URI or for an action that is not segment based, never
    // null.
    if(!actions.containsKey(uri)) return Collections.emptyList();
    DownloadAction action =actions.get(uri);
    if(action instanceof SegmentDownloadAction) return ((SegmentDownloadAction) action).keys;
    return Collections.emptyList();
  }

  @Override
  public void a(DownloadManager downloadManager) {
    // Do nothing.
  }

  @Override
  public void onTaskStateChanged(
          DownloadManager downloadManager, DownloadManager.TaskState taskState) {
    DownloadAction action = taskState.action;
    Uri uri = action.uri;
    // A completed remove or a failed download ends tracking of that URI; other states keep the
    // entry.
    if ((action.isRemoveAction && taskState.state == DownloadManager.TaskState.STATE_COMPLETED)
            || (!action.isRemoveAction && taskState.state == DownloadManager.TaskState.STATE_FAILED)) {
      // Listeners are notified and the file rewritten only if something was actually removed.
      if (actions.remove(uri) != null) {
        notifyAndSaveActions();
      }
    }
  }

  @Override
  public void b(DownloadManager downloadManager) {
    // Do nothing.
  }

  private void loadActions(DownloadAction.Deserializer[] deserializers) {
    try {
      for (DownloadAction action : actionFile.load(deserializers)) {
        actions.put(action.uri, action);
      }
    } catch (IOException e) {
      Log.e("DownloadTracker", "Failed to load tracked actions", e);
    }
  }

  private void notifyAndSaveActions() {
    for (Listener listener : listeners) {
      listener.onTrackedActionsChanged();
    }
    // Snapshot taken on the calling thread so the background write never reads the map while it
    // changes.
    final DownloadAction[] actionsArray = actions.values().toArray(new DownloadAction[0]);
    // Persist the snapshot off the calling thread
    handler.post(
            new Runnable() {
              @Override
              public void run() {
                try {
                  actionFile.store(actionsArray);
                } catch (IOException e) {
                  Log.e("DownloadTracker", "Failed to store tracked actions", e);
                }
              }
            });
  }

  public interface Listener {

    /** Called when tracked actions change. */
    void onTrackedActionsChanged();
  }
}
