/*
 * Checks the analytics screen opened from the dashboard drawer. Entries are stored through
 * DataManager before the screen opens, then its totals, counts, percentages, streak, best day and
 * bar heights are compared with sums worked by hand. One test covers having no entries, and one
 * switches the time-range spinner to see the figures recomputed.
 */
package com.zenrobex.android.usprogressing.activities;

import static com.zenrobex.android.usprogressing.AppTestSupport.openFromDrawer;
import static com.zenrobex.android.usprogressing.AppTestSupport.startMain;
import static com.zenrobex.android.usprogressing.AppTestSupport.store;
import static com.zenrobex.android.usprogressing.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Spinner;

import com.zenrobex.android.usprogressing.AppTestSupport;
import com.zenrobex.android.usprogressing.R;
import com.zenrobex.android.usprogressing.utils.DateUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsActivityTest {

    @After
    public void tearDown() throws Exception {
        AppTestSupport.resetSingletons();
    }

    @Test
    public void showsTheFiguresOfTheEntries() throws Exception {
        long now = System.currentTimeMillis();
        // Exactly one day earlier, so these three entries fall on the day before today and, with
        // today's entry, make a two-day streak.
        long yesterday = now - 24L * 60 * 60 * 1000;
        store("learning", 2, yesterday);
        store("wealth", 4, yesterday);
        store("impact", 3, yesterday);
        store("learning", 6, now);
        AnalyticsActivity analytics = openFromDrawer(startMain(), R.id.nav_analytics, AnalyticsActivity.class);

        assertEquals("15", text(analytics, R.id.tv_total_value));
        assertEquals("4", text(analytics, R.id.tv_total_entries));
        // 15 VP over 4 entries is 3.75, formatted here with one decimal in the default locale so
        // it matches the screen.
        assertEquals(String.format("%.1f VP", 3.75), text(analytics, R.id.tv_average_value));
        assertEquals("2", text(analytics, R.id.tv_learning_count));
        assertEquals("0", text(analytics, R.id.tv_health_count));
        // Learning holds 2 + 6 = 8 of 15 VP (53.3%) and wealth 4 of 15 (26.7%). They are shown as
        // 53% and 26%, so the fraction is dropped, not rounded.
        assertEquals("53%", text(analytics, R.id.tv_learning_percent));
        assertEquals("26%", text(analytics, R.id.tv_wealth_percent));
        assertEquals("2 days", text(analytics, R.id.tv_streak_info));
        // Yesterday's three entries (9 VP) beat today's one (6 VP).
        assertEquals(DateUtils.formatDateShort(yesterday) + " - 9 VP", text(analytics, R.id.tv_best_day));
        // Bars are scaled to the largest share (200 px).
        assertEquals(200, analytics.findViewById(R.id.bar_learning).getLayoutParams().height);
        // 98 is 26 × 200 / 53 with the fraction dropped, so the bars follow the whole-number
        // percentages; scaling raw points (4 of 8) would give 100.
        assertEquals(98, analytics.findViewById(R.id.bar_wealth).getLayoutParams().height);
        assertEquals(0, analytics.findViewById(R.id.bar_health).getLayoutParams().height);

        // Here the toolbar's up button closes the screen, where on the dashboard it opens the
        // drawer.
        shadowOf(analytics).clickMenuItem(android.R.id.home);
        assertEquals(true, analytics.isFinishing());
    }

    @Test
    public void withoutEntriesThereIsNoBestDay() throws Exception {
        AnalyticsActivity analytics = openFromDrawer(startMain(), R.id.nav_analytics, AnalyticsActivity.class);
        assertEquals("0", text(analytics, R.id.tv_total_entries));
        // With no entries the average is 0.0 rather than a division error, and the best-day line
        // falls back to a fixed text.
        assertEquals(String.format("%.1f VP", 0.0), text(analytics, R.id.tv_average_value));
        assertEquals("No data yet", text(analytics, R.id.tv_best_day));
    }

    @Test
    public void theTimeRangeLimitsTheFigures() throws Exception {
        long now = System.currentTimeMillis();
        // Twenty days back lies inside the 30-day default but outside the range picked below.
        store("learning", 6, now - 20L * 24 * 60 * 60 * 1000);
        store("health", 4, now);
        AnalyticsActivity analytics = openFromDrawer(startMain(), R.id.nav_analytics, AnalyticsActivity.class);
        Spinner range = analytics.findViewById(R.id.spinner_time_range);
        assertEquals("Last 30 Days", range.getSelectedItem());
        assertEquals("10", text(analytics, R.id.tv_total_value));
        assertEquals("2", text(analytics, R.id.tv_total_entries));

        // Position 0 leaves out the 20-day-old entry, leaving only today's 4 VP health entry.
        // Idling the looper lets the selection's work run before the texts are read.
        range.setSelection(0);
        ShadowLooper.idleMainLooper();
        assertEquals("4", text(analytics, R.id.tv_total_value));
        assertEquals("1", text(analytics, R.id.tv_total_entries));
        assertEquals("0", text(analytics, R.id.tv_learning_count));
        assertEquals("100%", text(analytics, R.id.tv_health_percent));
        assertEquals(DateUtils.formatDateShort(now) + " - 4 VP", text(analytics, R.id.tv_best_day));

        // Position 3 takes in the older entry again, back to 10 VP over 2 entries.
        range.setSelection(3);
        ShadowLooper.idleMainLooper();
        assertEquals("10", text(analytics, R.id.tv_total_value));
        assertEquals("2", text(analytics, R.id.tv_total_entries));
    }
}
