package com.alnedex.exoplayer.view;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadCursor;
import com.google.android.exoplayer2.offline.DownloadIndex;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.ui.DefaultTrackNameProvider;
import com.google.android.exoplayer2.ui.TrackNameProvider;
import com.google.android.exoplayer2.upstream.DataSource;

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
   * Keyed by URI, so one tracked download per URI; loading a second download for the same URI
   * replaces the first.
   */
  private final HashMap<Uri, Download> actions;
  private final DataSource.Factory dataSourceFactory;
  private final DownloadIndex actionFile;
  private final TrackNameProvider trackNameProvider;
  private final CopyOnWriteArraySet<Listener> listeners;

  public DownloadTracker(
          Context context,
          DataSource.Factory dataSourceFactory,
          DownloadManager downloadManager) {
    this.appContext = context.getApplicationContext();
    this.dataSourceFactory = dataSourceFactory;
    this.actionFile = downloadManager.getDownloadIndex();
    this.trackNameProvider = new DefaultTrackNameProvider(context.getResources());
    listeners = new CopyOnWriteArraySet<>();
    actions = new HashMap<>();
    // Runs last, after the fields it fills and logs through are set.
    loadActions();
  }

  public void addListener(Listener listener) {
    listeners.add(listener);
  }

  public void removeListener(Listener listener) {
    listeners.remove(listener);
  }

  @SuppressWarnings("unchecked")
  public <K> List<K> getSegments(Uri uri) {
    // Returns an empty list for an untracked URI or for an action that is not segment based, never
    // null.
    if(!actions.containsKey(uri)) return Collections.emptyList();
    // A progressive download has no stream keys, so its list is empty.
    Download action =actions.get(uri);
    return (List<K>) action.request.streamKeys;
  }

  @Override
  public void onInitialized(DownloadManager downloadManager) {
    // Do nothing.
  }

  @Override
  public void onDownloadChanged(
          DownloadManager downloadManager, Download download, Exception finalException) {
    Uri uri = download.request.uri;
    // A failed download ends tracking of that URI; other states add or update the entry.
    if (download.state == Download.STATE_FAILED) {
      // Listeners are notified only if something was actually removed.
      if (actions.remove(uri) != null) {
        notifyAndSaveActions();
      }
    } else if (actions.put(uri, download) == null) {
      notifyAndSaveActions();
    }
  }

  @Override
  public void onDownloadRemoved(DownloadManager downloadManager, Download download) {
    // A completed remove ends tracking of that URI.
    if (actions.remove(download.request.uri) != null) {
      notifyAndSaveActions();
    }
  }

  @Override
  public void onIdle(DownloadManager downloadManager) {
    // Do nothing.
  }

  private void loadActions() {
    try {
      DownloadCursor cursor = actionFile.getDownloads();
      try {
        while (cursor.moveToNext()) {
          Download action = cursor.getDownload();
          actions.put(action.request.uri, action);
        }
      } finally {
        cursor.close();
      }
    } catch (IOException e) {
      Log.e("DownloadTracker", "Failed to load tracked actions", e);
    }
  }

  private void notifyAndSaveActions() {
    // The download index itself is kept up to date by the DownloadManager.
    for (Listener listener : listeners) {
      listener.onTrackedActionsChanged();
    }
  }

  public interface Listener {

    /** Called when tracked actions change. */
    void onTrackedActionsChanged();
  }
}
