/*
 * Buffers statistics events and hands them to an ExposureStrategy in batches. enqueue turns each
 * parameter map into a JSON string that carries a persisted sequence number, and queues it in
 * memory. A flush writes that queue to StatisticsDbHelper. sendNextBlock then reads every stored
 * row into a CacheBlock, converts it and asks the strategy to send it, deleting the rows only when
 * the send succeeds. All queue work runs on one HandlerThread. A debounced flushTask, also posted
 * when the app goes to background, flushes events that never reach a threshold.
 */
package com.renlaria.jupiter.statistics.cache;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.renlaria.jupiter.statistics.ElementEventType;
import com.renlaria.jupiter.statistics.GAHelper;
import com.renlaria.jupiter.statistics.d.AppProvider;
import com.renlaria.jupiter.statistics.d.Converter;
import com.renlaria.jupiter.statistics.d.ExposureBounds;
import com.renlaria.jupiter.statistics.d.ExposureStrategy;
import com.renlaria.jupiter.toolbox.CollectionUtil;

import java.util.LinkedList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsCache {

  protected Context context;
  /**
   * In-memory queue of event JSON strings. In this code it is only read or changed inside
   * runnables posted to handler, so only on workerThread.
   */
  protected LinkedList<String> pendingEvents;
  private Map<String, String> eventParams;

  protected HandlerThread workerThread;
  protected Handler handler;

  protected Runnable flushTask;
  protected StatisticsDbHelper dbHelper;

  protected ExposureBounds cacheConfig;
  protected Converter<CacheBlock> defaultProcessor;
  protected ExposureStrategy strategy;

  /**
   * True while at least one activity is started. It starts true and stays true when there is no
   * AppProvider, so the background branch of shouldFlush cannot fire then.
   */
  private boolean foreground;

  private Application application;
  private AppProvider appProvider;

  private final String counterPrefsName = "jupiter_statistics_counter";

  public StatisticsCache(Context context, ExposureStrategy strategy, AppProvider appProvider) {
    workerThread = new HandlerThread("jupiter-statistics-cache");
    pendingEvents = new LinkedList<String>();

    this.context = context;
    this.strategy = strategy;
    this.cacheConfig = strategy.getExposureBounds();
    this.appProvider = appProvider;
    // A strategy that returns null bounds, as DefaultReportService does, gets DefaultCacheConfig.
    if (this.cacheConfig == null) {
      this.cacheConfig = new DefaultCacheConfig();
    }
    defaultProcessor = new IdentityBlockProcessor();
    dbHelper = new StatisticsDbHelper(context);
    // The thread must be started before getLooper can supply the Handler's looper. flushTask must
    // exist before the lifecycle callbacks can post it.
    workerThread.start();
    handler = new Handler(workerThread.getLooper());

    createFlushTask();

    registerLifecycleCallbacks();
  }

  /**
   * Counts started activities; when the count drops to zero the app counts as background and
   * flushTask is posted.
   */
  private void registerLifecycleCallbacks() {
    foreground = true;
    if (appProvider == null) {
      return;
    }
    application = appProvider.getApplication();

    // An AppProvider that yields no Application is rejected with an exception instead of the
    // callbacks being skipped.
    if(null == application) {
      throw new NullPointerException("application cannot be null");
    }
    application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
      int startedCount = 0;

      @Override
      public void onActivityCreated(Activity activity, Bundle bundle) {

      }

      @Override
      public void onActivityStarted(Activity activity) {
        foreground = true;
        startedCount+= 1;
      }

      @Override
      public void onActivityResumed(Activity activity) {

      }

      @Override
      public void onActivityPaused(Activity activity) {

      }

      @Override
      public void onActivityStopped(Activity activity) {
        // Example: with two started activities, the first stop leaves the count at 1, still
        // foreground; the second stop makes it 0 and posts the flush.
        startedCount -= 1;
        foreground = startedCount > 0;
        if(!foreground) {
          //run in background
          handler.post(flushTask);
        }
      }

      @Override
      public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

      }

      @Override
      public void onActivityDestroyed(Activity activity) {

      }
    });
  }

  /**
   * flushPending returns early on an empty queue, so the extra sendNextBlock still sends rows left
   * stored from earlier failed uploads.
   */
  private void createFlushTask() {
    flushTask = new Runnable() {
      @Override
      public void run() {
        flushPending();
        sendNextBlock();
      }
    };
  }

  //enqueue for exposure or send immediately
  public void enqueue(final Map<String, String> params) {
    this.eventParams = params;
    // Posting keeps the sequence write, queue and database calls on the worker thread, in the
    // order enqueue was called.
    handler.post(new Runnable() {
      @Override
      public void run() {
        String eventJson = buildEventJson(params);
        pendingEvents.add(eventJson);

        if (shouldFlush(params)) {
          flushPending();
        } else {
          // Debounce: each event that is not flushed cancels the pending flushTask and reschedules
          // it getTop ms later (15000 with DefaultCacheConfig, negatives clamp to 0), so a steady
          // trickle below the thresholds keeps pushing the timed flush back.
          handler.removeCallbacks(flushTask);
          handler.postDelayed(flushTask, Math.max(cacheConfig.getTop(), 0));
        }
      }
    });
  }

  /**
   * The checks run in order and the first match wins.
   */
  private boolean shouldFlush(Map<String, String> eventParams) {
    // With DefaultCacheConfig, left is min(30, 4) = 4, so the fourth queued event triggers a
    // flush.
    int left = Math.min(cacheConfig.getLeft(), cacheConfig.getBottom());
    String eventType = eventParams.get("event_type");
    String eventId = eventParams.get("element_id");
    //优先级高的事件立即上报
    if (pendingEvents.size() >= left) {
      return true;
    } else if (!TextUtils.isEmpty(eventType) && eventType.equals(ElementEventType.VIEW.getValue()) &&
            !TextUtils.isEmpty(eventId) && eventId.equals("pageview")) {
      return true;
    } else if ("gaerror_element_id".equals(eventId)) {
      return true;
    //debug模式下立即上报
    } else if (GAHelper.isDebug() || GAHelper.isEnabled()) {
      return true;
    //程序切换后台立即上报
    } else if (!foreground) {
      return true;
    } else { //超过范围值，也立即上报
      // Counts queued plus stored events against getLeft. With the defaults, 2 queued events and
      // 28 stored rows give 30 >= 30, which flushes.
      return pendingEvents.size() + dbHelper.countRows() >= cacheConfig.getLeft();
    }
  }

  private void flushPending() {
    if (CollectionUtil.isEmpty(pendingEvents)) {
      return;
    }

    // If the insert fails, the queue is kept, so its events are retried on the next flush.
    if (!dbHelper.insertStatistics(pendingEvents)) {
      return;
    }
    // The queue is cleared only after the insert succeeds, so a failed insert loses nothing from
    // memory.
    pendingEvents.clear();

    int rows = dbHelper.countRows();
    // Row cap: when getRight is positive and the table holds that many rows (2000 by default),
    // every stored row is deleted and nothing is sent. A getRight of 0 or less disables the cap.
    if (cacheConfig.getRight() > 0 && rows >= cacheConfig.getRight()) {
      dbHelper.clearAll();
      return;
    }

    sendNextBlock();

  }

  /**
   * Reads every stored row, not a fixed-size slice. An empty table yields a block without ids, and
   * nothing is sent.
   */
  private void sendNextBlock() {
    CacheBlock cacheBlock = dbHelper.readBlock();
    if (!cacheBlock.hasIds()) {
      return;
    }

    Converter converter = resolveProcessor();
    if (strategy.isExposable(converter.convert(cacheBlock))) {
      // Rows are removed only when the strategy reports success; otherwise they stay for the next
      // flush.
      dbHelper.deleteIds(cacheBlock.ids);
    }
  }

  private Converter resolveProcessor() {
    // The strategy's converter is used when it returns non-null; otherwise the identity processor
    // passes the block through.
    return strategy.getConverter() == null ? defaultProcessor : strategy.getConverter();
  }

  private String buildEventJson(Map<String, String> params) {
    // Any seq supplied by the caller is removed, which also changes the caller's map. It is
    // replaced by the next persisted counter value.
    params.remove("seq");
    JSONObject evsJsonObj = com.renlaria.jupiter.statistics.GAUtils.toJson(params);
    try {
      // If the put fails, the event is still queued, just without seq.
      evsJsonObj.put("seq", nextSequence());
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return evsJsonObj.toString();
  }

  @SuppressLint("CommitPrefEdits")
  private long nextSequence() {
    // The counter lives in SharedPreferences under nq, so numbering continues across restarts. The
    // first value returned is 1.
    SharedPreferences prefs = context.getSharedPreferences(counterPrefsName, 0);
    long currentSequence = prefs.getLong("nq", 0);
    //prevent from overflow
    if (currentSequence == Long.MAX_VALUE) {
      currentSequence = 0;
    }

    long newSequence = currentSequence + 1;
    SharedPreferences.Editor editor = prefs.edit();
    editor.putLong("nq", newSequence);
    // commit writes synchronously on the worker thread, so the stored counter is updated before
    // the number is returned.
    editor.commit();
    return newSequence;
  }
}
