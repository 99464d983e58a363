/*
 * Exercises the profile screen opened from the dashboard drawer. The edit dialog and the
 * preference form refuse bad input with field errors and save good input, and the stored result is
 * read straight from the JSON file in the app's data folder. Other tests check the export file,
 * the two-step reset that needs a typed word and returns the app to its first-start state, and the
 * dark-theme switch, which sets the night mode at once and stores the choice.
 */
package com.zenrobex.android.usprogressing.activities;

import static com.zenrobex.android.usprogressing.AppTestSupport.dataManager;
import static com.zenrobex.android.usprogressing.AppTestSupport.openFromDrawer;
import static com.zenrobex.android.usprogressing.AppTestSupport.startMain;
import static com.zenrobex.android.usprogressing.AppTestSupport.store;
import static com.zenrobex.android.usprogressing.AppTestSupport.text;
import static com.zenrobex.android.usprogressing.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.zenrobex.android.usprogressing.AppTestSupport;
import com.zenrobex.android.usprogressing.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    @After
    public void tearDown() throws Exception {
        AppTestSupport.resetSingletons();
    }

    static ProfileActivity openProfile() throws Exception {
        return openFromDrawer(startMain(), R.id.nav_profile, ProfileActivity.class);
    }

    static JSONObject storedProfile(ProfileActivity profile) throws Exception {
        // Saves are written in the background, so callers either wait for the file or retry the
        // parse.
        return new JSONObject(new String(Files.readAllBytes(
                new File(profile.getFilesDir(), "data/profile.json").toPath())));
    }

    @Test
    public void editNameAndTitle() throws Exception {
        ProfileActivity profile = openProfile();
        // Jordan Example is the name a new profile starts with.
        assertEquals("Jordan Example", text(profile, R.id.tv_user_name));

        profile.findViewById(R.id.card_edit_profile).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        EditText name = dialog.findViewById(R.id.et_edit_name);
        EditText title = dialog.findViewById(R.id.et_edit_title);
        assertEquals("Jordan Example", name.getText().toString());
        // This name is refused, and the dialog stays open with an error on the name field.
        name.setText("R2 Unit");
        dialog.findViewById(R.id.btn_save_profile).performClick();
        assertNotNull(name.getError());

        name.setText("Alex Rivera");
        // Once the name is valid, a one-letter title is refused in the same way.
        title.setText("X");
        dialog.findViewById(R.id.btn_save_profile).performClick();
        assertNotNull(title.getError());

        title.setText("Builder");
        dialog.findViewById(R.id.btn_save_profile).performClick();
        // The dialog closes only after the save has run in the background, so the header is read
        // after it goes.
        waitUntil(() -> !dialog.isShowing());
        assertEquals("Alex Rivera", text(profile, R.id.tv_user_name));
        assertEquals("Builder", text(profile, R.id.tv_user_title));
        assertEquals("Alex Rivera", storedProfile(profile).getString("userName"));
    }

    @Test
    public void preferencesAreValidatedAndSaved() throws Exception {
        ProfileActivity profile = openProfile();
        EditText goal = profile.findViewById(R.id.et_daily_goal_target);
        assertEquals("50", goal.getText().toString());

        // An empty value, a non-number, and 0 and 1001 outside the allowed range are each refused.
        // The error is cleared first so every pass checks a new error.
        for (String bad : new String[] {"", "0", "1001", "abc"}) {
            goal.setError(null);
            goal.setText(bad);
            profile.findViewById(R.id.btn_save_preferences).performClick();
            assertNotNull(bad, goal.getError());
        }
        // None of the refused values reached the profile.
        assertEquals(50, dataManager().getProfile().getDailyGoalTarget());

        goal.setText("80");
        ((SwitchMaterial) profile.findViewById(R.id.switch_notifications)).setChecked(false);
        profile.findViewById(R.id.btn_save_preferences).performClick();
        // The file may not hold the new value yet or may be half-written when read, so any failure
        // to read or parse it means not yet.
        waitUntil(() -> {
            try {
                return storedProfile(profile).getInt("dailyGoalTarget") == 80;
            } catch (Exception e) {
                return false;
            }
        });
        assertFalse(storedProfile(profile).getBoolean("notificationsEnabled"));
    }

    @Test
    public void exportWritesTheSummary() throws Exception {
        store("learning", 6, System.currentTimeMillis());
        ProfileActivity profile = openProfile();
        // Both totals come from the one stored entry.
        assertEquals("6", text(profile, R.id.tv_total_value));
        assertEquals("1", text(profile, R.id.tv_total_entries));

        profile.findViewById(R.id.btn_export_data).performClick();
        File exports = new File(profile.getExternalFilesDir(null), "exports");
        // The file appears before its contents are written, so the test waits twice: first for the
        // file, then for data in it.
        waitUntil(() -> exports.listFiles() != null && exports.listFiles().length == 1);
        File file = exports.listFiles()[0];
        assertTrue(file.getName().startsWith("us_progressing_data_"));
        waitUntil(() -> file.length() > 0);
        JSONObject summary = new JSONObject(new String(Files.readAllBytes(file.toPath())));
        assertEquals("Jordan Example", summary.getString("userName"));
        assertEquals(6, summary.getInt("totalValue"));
        assertEquals(1, summary.getInt("entryCount"));
    }

    @Test
    public void resetShowsTheFirstStartStateAtOnce() throws Exception {
        long now = System.currentTimeMillis();
        store("learning", 6, now);
        store("health", 4, now);
        MainActivity main = startMain();
        ProfileActivity profile = openFromDrawer(main, R.id.nav_profile, ProfileActivity.class);
        // Two entries in two categories unlock two of the fifteen achievements, so the reset's
        // effect on them can be seen.
        waitUntil(() -> text(profile, R.id.tv_achievement_count).equals("2/15"));

        // Without the typed word nothing is deleted; with it the reset runs.
        for (String typed : new String[] {"", "CONFIRM"}) {
            // The first confirmation opens a second dialog that needs a typed word, and idling
            // lets that dialog show before it is looked up. These are AndroidX dialogs, so they
            // are found through ShadowDialog rather than ShadowAlertDialog.
            profile.findViewById(R.id.btn_reset_data).performClick();
            ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                    .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            androidx.appcompat.app.AlertDialog confirm =
                    (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) confirm.findViewById(R.id.et_confirm_reset)).setText(typed);
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            if (typed.isEmpty()) {
                ShadowLooper.idleMainLooper();
                // The empty word is refused with a toast, and the screen stays open.
                assertEquals("Type CONFIRM to reset your data", ShadowToast.getTextOfLatestToast());
                assertFalse(profile.isFinishing());
            }
        }
        // With CONFIRM typed, the reset runs in the background and then finishes the profile
        // screen.
        waitUntil(profile::isFinishing);

        // The dashboard still open from before is refreshed so it loads the emptied data.
        shadowOf(main).clickMenuItem(R.id.action_refresh);
        waitUntil(() -> text(main, R.id.tv_entry_count).equals("0"));
        assertEquals("0", text(main, R.id.tv_total_value));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_empty_state).getVisibility());
        ProfileActivity reopened = openFromDrawer(main, R.id.nav_profile, ProfileActivity.class);
        waitUntil(() -> text(reopened, R.id.tv_achievement_count).equals("0/15"));
        // The name goes back to the default, as on first start.
        assertEquals("Jordan Example", text(reopened, R.id.tv_user_name));

        // The next entry starts from the new totals.
        store("wealth", 3, now);
        // The totals read 3 and 1 rather than 13 and 3, so the earlier entries are gone from what
        // DataManager sums.
        assertEquals(3, dataManager().getTotalValue());
        assertEquals(1, dataManager().getEntryCount());
    }

    @Test
    public void darkThemeSwitchStoresAndAppliesTheChoice() throws Exception {
        ProfileActivity profile = openProfile();
        SwitchMaterial dark = profile.findViewById(R.id.switch_dark_theme);
        // A new profile starts with the dark-theme switch on and the night mode set to yes.
        assertTrue(dark.isChecked());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

        dark.setChecked(false);
        // The night mode changes as soon as the switch flips, while the stored choice follows in
        // the background.
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        waitForStoredTheme(profile, "light");

        dark.setChecked(true);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        waitForStoredTheme(profile, "dark");
    }

    /**
     * Waits without running the main looper: it holds the screens' recreation in the new night
     * mode, which Robolectric cannot run for two activities at once.
     */
    private static void waitForStoredTheme(ProfileActivity profile, String theme) throws Exception {
        // 500 tries 10 ms apart give about five seconds.
        for (int i = 0; i < 500; i++) {
            try {
                // Only a JSONException is retried; an IOException from reading the file propagates
                // and fails the test.
                if (storedProfile(profile).getString("themePreference").equals(theme)) return;
            } catch (org.json.JSONException halfWritten) {
                // read while the write was under way: try again
            }
            Thread.sleep(10);
        }
        throw new AssertionError("theme not stored: " + theme);
    }
}
