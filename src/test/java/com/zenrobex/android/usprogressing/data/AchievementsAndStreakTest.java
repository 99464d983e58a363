/*
 * Covers the built-in achievements, their persistence in achievements.json, and the day streak
 * kept on the profile. Some tests drive the achievement manager directly. One logs an entry
 * through the form and reads the result on the profile screen. Another stores entries with chosen
 * timestamps to test the streak. After every restart the tests reset the singletons and re-fetch
 * the manager, and the file helpers read the JSON written under the app's data folder.
 */
package com.zenrobex.android.usprogressing.data;

import static com.zenrobex.android.usprogressing.AppTestSupport.dataManager;
import static com.zenrobex.android.usprogressing.AppTestSupport.openFromDrawer;
import static com.zenrobex.android.usprogressing.AppTestSupport.openNext;
import static com.zenrobex.android.usprogressing.AppTestSupport.startMain;
import static com.zenrobex.android.usprogressing.AppTestSupport.store;
import static com.zenrobex.android.usprogressing.AppTestSupport.text;
import static com.zenrobex.android.usprogressing.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrobex.android.usprogressing.AppTestSupport;
import com.zenrobex.android.usprogressing.R;
import com.zenrobex.android.usprogressing.activities.MainActivity;
import com.zenrobex.android.usprogressing.activities.ProfileActivity;
import com.zenrobex.android.usprogressing.activities.ValueTrackerActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AchievementsAndStreakTest {

    /**
     * Milliseconds in one day: 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @After
    public void tearDown() throws Exception {
        AppTestSupport.resetSingletons();
    }

    /**
     * Fetches the instance anew on every call, so after a reset it returns the fresh manager
     * rather than a stale one.
     */
    private static AchievementManager achievements() {
        return AchievementManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Linear search by title. A missing title fails the test with that title as the message.
     */
    private static Achievement find(String title) {
        for (Achievement achievement : achievements().getAllAchievements()) {
            if (achievement.getTitle().equals(title)) return achievement;
        }
        throw new AssertionError(title);
    }

    /**
     * Reads a stored file raw, bypassing the managers, to show what actually reached disk.
     */
    private static String read(String name) throws Exception {
        return new String(Files.readAllBytes(
                new File(RuntimeEnvironment.getApplication().getFilesDir(), "data/" + name).toPath()));
    }

    @Test
    public void startBuildsTheDefaultAchievements() throws Exception {
        // All 15 defaults exist before any progress, and every one of them is written to the file.
        assertEquals(15, achievements().getTotalCount());
        assertEquals(0, achievements().getUnlockedCount());
        assertEquals(15, new JSONArray(read("achievements.json")).length());
    }

    @Test
    public void queriesFollowProgressAndSurviveARestart() throws Exception {
        AchievementManager manager = achievements();
        // Five learning actions and three goals together unlock exactly two achievements, worth 15
        // points in total. The rest stay locked.
        manager.updateProgress("learning", 5);
        manager.checkGoalAchievement(3);

        assertEquals(2, manager.getUnlockedCount());
        assertEquals(13, manager.getLockedAchievements().size());
        assertEquals(15, manager.getTotalAchievementPoints());
        assertEquals(1, manager.getRecentlyUnlocked(1).size());
        assertEquals(3, find("Goal Master").getCurrentProgress());

        // A reset followed by initialize reloads from the file, proving that unlocks and partial
        // progress are persisted.
        AppTestSupport.resetSingletons();
        AchievementManager restarted = AchievementManager.getInstance(RuntimeEnvironment.getApplication());
        restarted.initialize();
        assertEquals(2, restarted.getUnlockedCount());
        assertEquals(3, find("Goal Master").getCurrentProgress());

        // One stored entry out of range costs that entry alone, not the others' progress.
        JSONArray stored = new JSONArray(read("achievements.json"));
        // Entry 14 is the last of the 15. A rarity of 7 is out of range, so only that record is
        // dropped on reload.
        stored.getJSONObject(14).put("rarity", 7);
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "data/achievements.json").toPath(),
                stored.toString().getBytes());
        AppTestSupport.resetSingletons();
        achievements().initialize();
        assertEquals(14, achievements().getTotalCount());
        assertEquals(2, achievements().getUnlockedCount());
    }

    @Test
    public void loggedEntriesAdvanceAchievements() throws Exception {
        // Logs an entry through the real form with the default category and points, rather than
        // calling the managers directly.
        MainActivity main = startMain();
        main.findViewById(R.id.fab_add_entry).performClick();
        ValueTrackerActivity tracker = openNext(main, ValueTrackerActivity.class);
        ((EditText) tracker.findViewById(R.id.et_title)).setText("Read a chapter");
        ((EditText) tracker.findViewById(R.id.et_description)).setText("History");
        tracker.findViewById(R.id.btn_save).performClick();
        waitUntil(() -> text(tracker, R.id.et_title).isEmpty());

        // One learning entry unlocks the first learning achievement and starts its counter. The
        // value achievement gains the form's default 5 points. Health achievements are untouched.
        assertTrue(find("First Knowledge").isUnlocked());
        assertEquals(1, find("Knowledge Seeker").getCurrentProgress());
        assertEquals(5, find("Value Creator").getCurrentProgress());
        assertFalse(find("First Health Action").isUnlocked());
        // The unlock must be written to disk, not just held in memory.
        assertTrue(read("achievements.json").contains("\"isUnlocked\":true"));

        ProfileActivity profile = openFromDrawer(main, R.id.nav_profile, ProfileActivity.class);
        // The profile screen loads asynchronously. It lists unlocked achievements first and counts
        // today's single entry as a one-day streak.
        waitUntil(() -> text(profile, R.id.tv_achievement_count).equals("1/15"));
        View first = AppTestSupport.row(profile.findViewById(R.id.rv_achievements), 0);
        assertEquals("First Knowledge", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Unlocked", ((TextView) first.findViewById(R.id.tv_status)).getText().toString());
        assertEquals("1", text(profile, R.id.tv_streak_count));
    }

    @Test
    public void streakCountsConsecutiveDays() throws Exception {
        // The entries sit ten days back: two on consecutive days, plus a third one millisecond
        // after the second. The same-day entry does not lengthen the streak, so it stays at 2.
        long start = System.currentTimeMillis() - 10 * DAY;
        store("health", 3, start);
        store("health", 3, start + DAY);
        store("wealth", 2, start + DAY + 1);
        assertEquals(2, dataManager().getStreakCount());

        // A gap of four days breaks the streak, so it restarts at 1, and the last active date
        // moves to that day.
        store("impact", 4, start + 5 * DAY);
        assertEquals(1, dataManager().getStreakCount());
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(start + 5 * DAY));
        assertEquals(day, dataManager().getProfile().getLastActiveDate());
        // The profile file is written in the background, so it is polled. A read or parse failure
        // mid-write counts as not ready yet.
        waitUntil(() -> {
            try {
                JSONObject stored = new JSONObject(read("profile.json"));
                return stored.getInt("streakCount") == 1 && day.equals(stored.getString("lastActiveDate"));
            } catch (Exception e) {
                return false;
            }
        });
    }
}
