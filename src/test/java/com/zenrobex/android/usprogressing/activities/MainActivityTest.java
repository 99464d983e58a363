/*
 * Tests the dashboard: the figures it computes from entries stored before it opens, the empty
 * state and a refresh from the toolbar, and the drawer and floating-button routes to the other
 * screens. It also covers how the up and back buttons handle the drawer, and the JSON summary that
 * the export menu item writes. Expected numbers are worked by hand from the stored entries, and
 * the export is checked against the dashboard's own texts.
 */
package com.zenrobex.android.usprogressing.activities;

import static com.zenrobex.android.usprogressing.AppTestSupport.openFromDrawer;
import static com.zenrobex.android.usprogressing.AppTestSupport.openNext;
import static com.zenrobex.android.usprogressing.AppTestSupport.startMain;
import static com.zenrobex.android.usprogressing.AppTestSupport.store;
import static com.zenrobex.android.usprogressing.AppTestSupport.text;
import static com.zenrobex.android.usprogressing.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ProgressBar;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrobex.android.usprogressing.AppTestSupport;
import com.zenrobex.android.usprogressing.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void tearDown() throws Exception {
        AppTestSupport.resetSingletons();
    }

    @Test
    public void dashboardShowsTheStoredFigures() throws Exception {
        long now = System.currentTimeMillis();
        // Timestamps a millisecond apart all fall today and give the entries a fixed order.
        store("learning", 8, now - 3);
        store("health", 4, now - 2);
        store("learning", 3, now - 1);
        MainActivity main = startMain();

        // No test here sets a name, so the welcome line uses the profile's default one.
        assertEquals("Good day, Jordan Example", text(main, R.id.tv_welcome_message));
        assertEquals("15", text(main, R.id.tv_total_value));
        assertEquals("3", text(main, R.id.tv_entry_count));
        // All three entries are today's: 15 of the 50 VP daily goal is 30%.
        assertEquals("30% of 50 VP", text(main, R.id.tv_daily_goal_progress));
        assertEquals("11", text(main, R.id.tv_learning_progress));
        assertEquals("4", text(main, R.id.tv_health_progress));
        // Bars are scaled to the largest category.
        assertEquals(100, ((ProgressBar) main.findViewById(R.id.pb_learning)).getProgress());
        // 4 × 100 / 11 is 36.4, kept as 36, on a bar where learning's 11 VP is 100.
        assertEquals(36, ((ProgressBar) main.findViewById(R.id.pb_health)).getProgress());
        assertEquals(View.GONE, main.findViewById(R.id.ll_empty_state).getVisibility());
        assertEquals(3, ((RecyclerView) main.findViewById(R.id.rv_recent_entries)).getAdapter().getItemCount());
    }

    @Test
    public void emptyDashboardThenRefreshShowsNewEntries() throws Exception {
        MainActivity main = startMain();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_empty_state).getVisibility());
        assertEquals("0% of 50 VP", text(main, R.id.tv_daily_goal_progress));

        long now = System.currentTimeMillis();
        // Seven entries of 10 VP today make 70 VP, which is 140% of the daily goal.
        for (int i = 0; i < 7; i++) store("creating", 10, now - i);
        // Refresh reloads in the background, so the test waits for the new entry count.
        shadowOf(main).clickMenuItem(R.id.action_refresh);
        waitUntil(() -> text(main, R.id.tv_entry_count).equals("7"));
        // Today's progress is capped at 100%, and only the five newest entries are listed.
        assertEquals("100% of 50 VP", text(main, R.id.tv_daily_goal_progress));
        assertEquals(5, ((RecyclerView) main.findViewById(R.id.rv_recent_entries)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rv_recent_entries).getVisibility());
    }

    @Test
    public void drawerAndButtonOpenTheScreens() throws Exception {
        MainActivity main = startMain();
        openFromDrawer(main, R.id.nav_tracker, ValueTrackerActivity.class);
        openFromDrawer(main, R.id.nav_analytics, AnalyticsActivity.class);
        openFromDrawer(main, R.id.nav_goals, GoalPlannerActivity.class);
        openFromDrawer(main, R.id.nav_profile, ProfileActivity.class);
        main.findViewById(R.id.fab_add_entry).performClick();
        // The floating button opens the same tracker screen as the drawer's tracker item.
        openNext(main, ValueTrackerActivity.class);
    }

    @Test
    public void menuButtonOpensTheDrawerAndBackClosesItFirst() throws Exception {
        MainActivity main = startMain();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);

        // On the dashboard the up button opens the drawer.
        shadowOf(main).clickMenuItem(android.R.id.home);
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        // With the drawer open, back only closes it and the activity stays.
        main.getOnBackPressedDispatcher().onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(main.isFinishing());

        // With the drawer closed, back finishes the activity.
        main.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void exportFromTheMenuWritesTheDashboardTotals() throws Exception {
        store("impact", 9, System.currentTimeMillis());
        MainActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.action_export);
        File exports = new File(main.getExternalFilesDir(null), "exports");
        // The file can appear before its contents are written, so the wait also needs it to be
        // non-empty.
        waitUntil(() -> exports.listFiles() != null && exports.listFiles().length == 1
                && exports.listFiles()[0].length() > 0);
        JSONObject summary = new JSONObject(new String(Files.readAllBytes(exports.listFiles()[0].toPath())));
        // The summary's totals, streak included, must match what the dashboard shows.
        assertEquals(text(main, R.id.tv_total_value), String.valueOf(summary.getInt("totalValue")));
        assertEquals(text(main, R.id.tv_entry_count), String.valueOf(summary.getInt("entryCount")));
        assertEquals(text(main, R.id.tv_streak_count), String.valueOf(summary.getInt("streakCount")));
    }

    /** Runs the drawer's slide, which nothing draws here. */
    private static void settle(DrawerLayout drawer) {
        // Sixty steps of 16 ms run about a second of looper time. computeScroll moves the drawer
        // one step per frame, so the slide ends before the open state is checked.
        for (int i = 0; i < 60; i++) {
            drawer.computeScroll();
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
    }
}
