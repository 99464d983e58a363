/*
 * Drives the entry form through the main screen with Robolectric, checking that invalid input is
 * refused and that a valid entry is stored. The tests open the form by clicking the add button on
 * the main screen, fill its fields and sliders, and press save. They then check both the stored
 * entries and the form's own labels. Each test resets the singletons afterwards, so the entry
 * count always starts at zero.
 */
package com.zenrobex.android.usprogressing.activities;

import static com.zenrobex.android.usprogressing.AppTestSupport.dataManager;
import static com.zenrobex.android.usprogressing.AppTestSupport.openNext;
import static com.zenrobex.android.usprogressing.AppTestSupport.startMain;
import static com.zenrobex.android.usprogressing.AppTestSupport.text;
import static com.zenrobex.android.usprogressing.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.material.slider.Slider;
import com.zenrobex.android.usprogressing.AppTestSupport;
import com.zenrobex.android.usprogressing.R;
import com.zenrobex.android.usprogressing.data.ValueEntry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ValueTrackerActivityTest {

    /**
     * Resetting here keeps entries saved by one test out of the next test's counts and lists.
     */
    @After
    public void tearDown() throws Exception {
        AppTestSupport.resetSingletons();
    }

    /**
     * Reaches the form the way a user would: start the main screen, tap the add button, and take
     * the activity that click launched.
     */
    private static ValueTrackerActivity openTracker() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.fab_add_entry).performClick();
        return openNext(main, ValueTrackerActivity.class);
    }

    @Test
    public void badInputIsRefusedWithFieldErrors() throws Exception {
        ValueTrackerActivity tracker = openTracker();
        EditText title = tracker.findViewById(R.id.et_title);
        EditText description = tracker.findViewById(R.id.et_description);

        // With every field empty, the first save flags the title. Only after a title is present
        // does the next save flag the description.
        tracker.findViewById(R.id.btn_save).performClick();
        assertNotNull(title.getError());

        title.setText("Read a book");
        tracker.findViewById(R.id.btn_save).performClick();
        assertNotNull(description.getError());
        // Neither refused save may write anything, so the stored count stays at zero.
        assertEquals(0, dataManager().getEntryCount());
    }

    @Test
    public void validEntryIsSavedAndTheFormCleared() throws Exception {
        ValueTrackerActivity tracker = openTracker();
        // The preview starts at the spinner's default category. Position 2 maps to the label
        // "Health".
        assertEquals("Learning", text(tracker, R.id.tv_category_preview));
        ((Spinner) tracker.findViewById(R.id.spinner_category)).setSelection(2);
        // The spinner reports a selection change through the main looper, so the preview stays
        // stale until the looper is idled.
        ShadowLooper.idleMainLooper();
        assertEquals("Health", text(tracker, R.id.tv_category_preview));

        ((EditText) tracker.findViewById(R.id.et_title)).setText("Morning run");
        ((EditText) tracker.findViewById(R.id.et_description)).setText("Five kilometres");
        ((Slider) tracker.findViewById(R.id.slider_value_points)).setValue(7);
        ((Slider) tracker.findViewById(R.id.slider_time_minutes)).setValue(90);
        ((Slider) tracker.findViewById(R.id.slider_mood_rating)).setValue(5);
        // The labels follow the sliders as they move. 90 minutes is shown as hours plus minutes
        // ("1h 30m"), and mood 5 reads "Excellent".
        assertEquals("7 VP", text(tracker, R.id.tv_value_points));
        assertEquals("1h 30m", text(tracker, R.id.tv_time_minutes));
        assertEquals("Excellent", text(tracker, R.id.tv_mood_rating));

        tracker.findViewById(R.id.btn_save).performClick();
        // Saving finishes asynchronously. The cleared title field is the signal that the save and
        // the form reset have both run.
        waitUntil(() -> text(tracker, R.id.et_title).isEmpty());

        ValueEntry saved = dataManager().getAllEntries().get(0);
        // The preview shows "Health", but the category is stored lower-case as "health".
        assertEquals("health", saved.getCategory());
        assertEquals("Morning run", saved.getTitle());
        assertEquals(7, saved.getValuePoints());
        assertEquals(90, saved.getTimeMinutes());
        assertEquals(5, saved.getMoodRating());
        // With one entry worth 7 points, the total equals that entry's points.
        assertEquals(7, dataManager().getTotalValue());
        // After a save the form returns to its defaults: 5 points, 30 minutes, and the plain "Save
        // Entry" label.
        assertEquals(5f, ((Slider) tracker.findViewById(R.id.slider_value_points)).getValue(), 0f);
        assertEquals("30 minutes", text(tracker, R.id.tv_time_minutes));
        assertEquals("Save Entry", text(tracker, R.id.btn_save));
    }

    @Test
    public void cancelAndUpCloseTheScreen() throws Exception {
        ValueTrackerActivity tracker = openTracker();
        tracker.findViewById(R.id.btn_cancel).performClick();
        // Cancel and the toolbar's home item must each finish the screen, so each check uses a
        // fresh form.
        assertTrue(tracker.isFinishing());

        ValueTrackerActivity again = openTracker();
        shadowOf(again).clickMenuItem(android.R.id.home);
        assertTrue(again.isFinishing());
    }
}
