/*
 * Tests the entry store end to end against its JSON files under the app's data folder. The
 * callback-based writes are passed through await with the callback it supplies. The tests then
 * check the synchronous queries for counts, totals, category and day filters, and the profile.
 * Restart tests reset the singletons, get a new instance, and confirm that state is read back from
 * disk.
 */
package com.zenrobex.android.usprogressing.data;

import static com.zenrobex.android.usprogressing.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zenrobex.android.usprogressing.AppTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

    /**
     * Fetched fresh before each test. Getting the instance is also what creates the default files.
     */
    private Context context;
    private DataManager dataManager;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        dataManager = DataManager.getInstance(context);
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.resetSingletons();
    }

    /**
     * Builds an entry with only the fields these tests compare; the other fields keep the
     * builder's defaults.
     */
    private static ValueEntry entry(String category, String title, int points, long timestamp) {
        return new ValueEntry.Builder(category, title).valuePoints(points).timestamp(timestamp).build();
    }

    @Test
    public void startCreatesTheDefaultFiles() {
        for (String name : new String[] {"value_entries.json", "goals.json", "achievements.json", "profile.json"}) {
            assertTrue(name, new File(context.getFilesDir(), "data/" + name).exists());
        }
        // A new store holds a placeholder profile and no entries, so both totals are zero.
        assertEquals("Jordan Example", dataManager.getProfile().getUserName());
        assertEquals(0, dataManager.getTotalValue());
        assertEquals(0, dataManager.getEntryCount());
    }

    @Test
    public void addedEntriesAreQueriedAndCounted() throws Exception {
        ValueEntry reading = entry("learning", "Read a chapter", 4, 90_000_000L);
        await(callback -> dataManager.addValueEntry(reading, callback));
        await(callback -> dataManager.addValueEntry(entry("health", "Ran 5k", 6, 90_000_001L), callback));

        assertEquals(2, dataManager.getEntryCount());
        // Total value is the sum of the entries' points: 4 + 6 = 10.
        assertEquals(10, dataManager.getTotalValue());
        List<ValueEntry> learning = dataManager.getEntriesByCategory("learning");
        assertEquals(1, learning.size());
        assertEquals(reading.getId(), learning.get(0).getId());
        // Categories match exactly, with case.
        assertEquals(0, dataManager.getEntriesByCategory("Learning").size());
        // A date is the UTC midnight that starts the entries' day.
        assertEquals(2, dataManager.getEntriesForDate(86_400_000L).size());
        assertEquals(0, dataManager.getEntriesForDate(90_000_000L).size());
    }

    @Test
    public void updateReplacesByIdAndDeleteDropsIt() throws Exception {
        ValueEntry first = entry("creating", "Sketch", 3, 1000L);
        ValueEntry second = entry("wealth", "Budget", 5, 2000L);
        await(callback -> dataManager.addValueEntry(first, callback));
        await(callback -> dataManager.addValueEntry(second, callback));

        // Reusing the first entry's id makes this an update of that entry rather than a new one.
        ValueEntry edited = new ValueEntry.Builder("creating", "Painting").id(first.getId())
                .valuePoints(7).timestamp(1000L).build();
        await(callback -> dataManager.updateEntry(edited, callback));
        await(callback -> dataManager.deleteEntry(second.getId(), callback));
        // Deleting an id that is not stored leaves the list unchanged.
        await(callback -> dataManager.deleteEntry("no-such-id", callback));

        List<ValueEntry> all = dataManager.getAllEntries();
        assertEquals(1, all.size());
        assertEquals("Painting", all.get(0).getTitle());
        assertEquals(7, all.get(0).getValuePoints());
    }

    @Test
    public void aNewDataManagerReadsTheFilesBack() throws Exception {
        await(callback -> dataManager.addValueEntry(entry("impact", "Volunteered", 8, 5000L), callback));
        UserProfile profile = dataManager.getProfile();
        profile.setUserName("Alex Rivera");
        profile.setDailyGoalTarget(80);
        await(callback -> dataManager.updateProfile(profile, callback));

        // Dropping the singleton forces the next instance to rebuild its state from the files
        // alone.
        AppTestSupport.resetSingletons();
        DataManager restarted = DataManager.getInstance(context);

        assertNotSame(dataManager, restarted);
        assertEquals(1, restarted.getEntryCount());
        assertEquals("Volunteered", restarted.getAllEntries().get(0).getTitle());
        assertEquals(8, restarted.getTotalValue());
        assertEquals("Alex Rivera", restarted.getProfile().getUserName());
        assertEquals(80, restarted.getProfile().getDailyGoalTarget());
    }

    @Test
    public void aDamagedEntriesFileIsReportedAsAnError() throws Exception {
        // Overwriting the entries file with text that is not JSON makes the next write unable to
        // load the stored list.
        try (FileWriter writer = new FileWriter(new File(context.getFilesDir(), "data/value_entries.json"))) {
            writer.write("not json");
        }
        // The error arrives through the callback, possibly on another thread, so a latch with a
        // timeout waits for it.
        CountDownLatch failed = new CountDownLatch(1);
        dataManager.updateEntry(entry("learning", "Notes", 2, 1L), new DataManager.DataCallback() {
            @Override public void onSuccess(String message) {}
            @Override public void onError(String error) { failed.countDown(); }
        });
        assertTrue(failed.await(5, TimeUnit.SECONDS));
    }
}
