/*
 * Checks event statistics at two levels. End to end, GAHelper.trackEvent rows land in the app's
 * SQLite table and reach the ApiServer as JSON batches. At the cache level, a Probe subclass of
 * StatisticsCache takes events directly and a Recorder on the report side records the size of each
 * block it is offered. The end-to-end test switches the server's status code and waits on the
 * table. The cache tests turn debug mode off, give the Probe its own database file, and call
 * settle() after each step so queued work has finished before anything is asserted.
 */
package com.renlevik.mobile.kingkong.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renlaria.jupiter.statistics.ElementEventType;
import com.renlaria.jupiter.statistics.GAHelper;
import com.renlaria.jupiter.statistics.cache.CacheBlock;
import com.renlaria.jupiter.statistics.cache.StatisticsCache;
import com.renlaria.jupiter.statistics.cache.StatisticsDbHelper;
import com.renlaria.jupiter.statistics.d.Converter;
import com.renlaria.jupiter.statistics.d.ExposureBounds;
import com.renlaria.jupiter.statistics.d.ExposureStrategy;
import com.renlaria.jupiter.toolbox.AppConfig2;
import com.renlevik.mobile.kingkong.Screens;
import com.renlevik.mobile.kingkong.StandIn;
import com.renlevik.mobile.kingkong.StandInApplication;

import apistub.ApiServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Statistics: trackEvent rows in SQLite, one gzip upload to the report endpoint, and the cache's flush rules. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class)
public class StatisticsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void trackedEventsWaitInTheTableWhileTheServerRefusesThenGoInOneUpload() throws Exception {
        ApiServer server = StandIn.server();
        // Batches the server already holds are skipped by index, so the counts below see only
        // uploads made during this test.
        int start = server.statsBatches().size();
        FreshStatistics.restart(app);
        StatisticsDbHelper table = new StatisticsDbHelper(app);
        // Waits for the launch event sent after the restart and for an empty table, so the ten
        // events below start from zero rows.
        assertTrue(Screens.waitFor(() -> uploaded(server, start, "lifecycle_app_launch") >= 1 && table.countRows() == 0, 10000));

        Set<String> ten = new HashSet<>();
        // With 503 every upload fails, so tracked events must stay in the table; the finally block
        // puts 200 back even when an assertion fails, because the same server is used by later
        // tests.
        server.setStatsStatus(503);
        try {
            for (int i = 0; i < 10; i++) {
                ten.add("stats_test_" + i);
                GAHelper.trackEvent("stats_test_" + i, i, ElementEventType.CLICK);
            }
            // All ten ids must be readable from the table before uploads are allowed again.
            assertTrue(Screens.waitFor(() -> stored(table).containsAll(ten), 10000));
            server.setStatsStatus(200);
            int before = server.statsBatches().size();
            // One more event after switching to 200 starts the send that carries the ten waiting
            // rows with it.
            GAHelper.trackEvent("stats_test_last", ElementEventType.CLICK);
            assertTrue(Screens.waitFor(() -> table.countRows() == 0, 10000));

            List<String> batches = server.statsBatches();
            // Exactly one new batch may hold stats_test_0, so the waiting rows go out together and
            // not once per retry.
            assertEquals(1, uploaded(server, before, "stats_test_0"));
            for (String batch : batches.subList(before, batches.size())) {
                if (elementIds(batch).contains("stats_test_0")) {
                    assertTrue(elementIds(batch).containsAll(ten));
                    // Each batch is a JSON array whose first object carries client fields such as
                    // client_type beside the evs list.
                    JSONObject env = JSON.parseArray(batch).getJSONObject(0);
                    assertEquals("android", env.getString("client_type"));
                }
            }
        } finally {
            server.setStatsStatus(200);
        }
    }

    @Test
    public void fourEventsMakeABatchAndASentBatchLeavesNoRows() throws Exception {
        // accept true: every block offered is answered as sent, so its rows are removed.
        Probe cache = probe(true);
        for (int i = 0; i < 3; i++) {
            cache.track("e" + i);
        }
        // Three events stay below the batch size, so nothing has been offered yet.
        cache.settle();
        assertEquals(0, cache.sent.size());
        cache.track("e3");
        cache.settle();
        // The fourth event makes a block of 4 and one call to isExposable, and the accepted block
        // leaves the table empty.
        assertEquals(List.of(4), cache.sent);
        assertEquals(0, cache.rows());
    }

    @Test
    public void storedRowsCountTowardsTheThirtyRowSend() throws Exception {
        // accept false: blocks are offered but refused, so their rows stay and can be counted
        // afterwards.
        Probe cache = probe(false);
        cache.prefill(28);
        // 28 stored rows plus 1 tracked event make 29 rows, and no block is offered yet.
        cache.track("a");
        cache.settle();
        assertEquals(0, cache.sent.size());
        cache.track("b");
        cache.settle();
        // 28 + 2 = 30 rows trigger the send as one block that includes the prefilled rows; it is
        // refused, so all 30 stay.
        assertEquals(List.of(30), cache.sent);
        assertEquals(30, cache.rows());
    }

    @Test
    public void aStoredRowThatIsNotJsonDoesNotHoldBackTheEventsAfterIt() throws Exception {
        Probe cache = probe(true);
        // A row that cannot be parsed as JSON sits ahead of the tracked events in the table.
        cache.store("not json");
        for (int i = 0; i < 4; i++) {
            cache.track("e" + i);
        }
        cache.settle();
        // The block holds only the four tracked events, and once it is accepted the unparsable row
        // is gone as well.
        assertEquals(List.of(4), cache.sent);
        assertEquals(0, cache.rows());
    }

    @Test
    public void reachingTheRowCapDropsEveryRowUnsent() throws Exception {
        Probe cache = probe(false);
        // 1998 + 1 = 1999 rows are still below the cap, so they are offered as one block and
        // refused.
        cache.prefill(1998);
        cache.track("a");
        cache.settle();
        assertEquals(List.of(1999), cache.sent);
        // The 2000th row reaches the cap: the table is emptied without another block being
        // offered, so sent stays [1999].
        cache.track("b");
        cache.settle();
        assertEquals(List.of(1999), cache.sent);
        assertEquals(0, cache.rows());
    }

    // ---- helpers ----

    private static int uploaded(ApiServer server, int from, String elementId) {
        // Counts batches from index from onward whose events include elementId; a batch counts
        // once however many matching events it holds.
        List<String> batches = server.statsBatches();
        int n = 0;
        for (String batch : batches.subList(from, batches.size())) {
            if (elementIds(batch).contains(elementId)) {
                n++;
            }
        }
        return n;
    }

    private static Set<String> elementIds(String batch) {
        Set<String> ids = new HashSet<>();
        // Only the first object of the batch array is read; its evs array holds one JSON object
        // per event.
        JSONArray evs = JSON.parseArray(batch).getJSONObject(0).getJSONArray("evs");
        for (int i = 0; i < evs.size(); i++) {
            ids.add(evs.getJSONObject(i).getString("element_id"));
        }
        return ids;
    }

    private static Set<String> stored(StatisticsDbHelper table) {
        Set<String> ids = new HashSet<>();
        // readBlock() yields org.json objects rather than fastjson ones; optString gives an empty
        // string for a row without element_id.
        for (org.json.JSONObject row : table.readBlock().items) {
            ids.add(row.optString("element_id"));
        }
        return ids;
    }

    /** The rules as a release build runs them: debug mode off (debug mode sends every event at once). */
    private Probe probe(boolean accept) {
        GAHelper.setDebug(false);
        AppConfig2.setDebugMode(false);
        Recorder recorder = new Recorder(accept);
        // The wrapper prefixes the database file name, so the Probe's table is a separate file
        // from the app table the first test reads.
        Context own = new ContextWrapper(app) {
            @Override
            public File getDatabasePath(String name) {
                return super.getDatabasePath("rules-" + name);
            }
        };
        return new Probe(own, recorder);
    }

    @After
    public void debugBack() {
        // Turns back on the two debug flags that probe() turned off, in reverse order.
        AppConfig2.setDebugMode(true);
        GAHelper.setDebug(true);
    }

    /** The report side: records each block's size and answers as set. */
    static class Recorder implements ExposureStrategy<CacheBlock> {
        /**
         * Written from the cache's worker side and read by the test thread, hence a copy-on-write
         * list.
         */
        final List<Integer> sizes = new CopyOnWriteArrayList<>();
        final boolean accept;

        Recorder(boolean accept) {
            this.accept = accept;
        }

        @Override
        public Converter<CacheBlock> getConverter() {
            return null;
        }

        @Override
        public boolean isExposable(CacheBlock block) {
            // The size is recorded before answering, so refused blocks appear in sizes too.
            sizes.add(block.items.size());
            return accept;
        }

        @Override
        public ExposureBounds getExposureBounds() {
            return null;
        }
    }

    /** The cache under test with its default bounds, and a way to wait for its worker thread. */
    static class Probe extends StatisticsCache {
        final List<Integer> sent;

        Probe(Context context, Recorder recorder) {
            super(context, recorder, null);
            // Shares the Recorder's list, so the tests read the offered block sizes straight from
            // the Probe.
            sent = recorder.sizes;
        }

        void track(String id) {
            Map<String, String> params = new HashMap<>();
            params.put("element_id", id);
            params.put("event_type", "click");
            // Each event is a plain map holding element_id and event_type, the two fields that
            // stored rows are read back by.
            enqueue(params);
        }

        void prefill(int n) {
            List<String> rows = new ArrayList<>();
            for (int i = 0; i < n; i++) {
                // Prefilled rows are valid JSON with ids old0, old1 and so on, so they never
                // collide with tracked ids.
                rows.add("{\"element_id\":\"old" + i + "\",\"event_type\":\"click\"}");
            }
            // Rows go straight into the table through dbHelper and bypass the batching rules.
            dbHelper.insertStatistics(rows);
        }

        void store(String row) {
            dbHelper.insertStatistics(List.of(row));
        }

        int rows() {
            return dbHelper.countRows();
        }

        void settle() throws InterruptedException {
            final CountDownLatch done = new CountDownLatch(1);
            // The latch counts down only after whatever was posted earlier to the same handler, so
            // returning means that earlier work has run; 20 seconds without it fails the test.
            handler.post(done::countDown);
            assertTrue(done.await(20, TimeUnit.SECONDS));
        }
    }
}
