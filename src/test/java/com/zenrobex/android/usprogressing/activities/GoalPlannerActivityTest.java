/*
 * Drives the goal planner through its dialogs as a user would. Goals are added from the floating
 * button's dialog, opened for details, given a milestone and deleted. Bad input keeps the dialog
 * open with a field error or a toast. Two further tests check that a goal comes back after
 * DataManager is rebuilt from the app's files, and that a goal's progress is summed from stored
 * entries of its category and capped at its target. Helpers fetch the latest dialog, lay the list
 * out to reach a row, and confirm the Material date picker by calling its listeners directly.
 */
package com.zenrobex.android.usprogressing.activities;

import static com.zenrobex.android.usprogressing.AppTestSupport.openFromDrawer;
import static com.zenrobex.android.usprogressing.AppTestSupport.startMain;
import static com.zenrobex.android.usprogressing.AppTestSupport.store;
import static com.zenrobex.android.usprogressing.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.google.android.material.slider.Slider;
import com.zenrobex.android.usprogressing.AppTestSupport;
import com.zenrobex.android.usprogressing.R;
import com.zenrobex.android.usprogressing.data.AchievementManager;
import com.zenrobex.android.usprogressing.data.DataManager;
import com.zenrobex.android.usprogressing.data.Goal;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class GoalPlannerActivityTest {

    @After
    public void tearDown() throws Exception {
        AppTestSupport.resetSingletons();
    }

    static GoalPlannerActivity openGoals() throws Exception {
        GoalPlannerActivity goals = openFromDrawer(startMain(), R.id.nav_goals, GoalPlannerActivity.class);
        // Goals load in the background, so the screen is ready once either the empty text or the
        // list has been made visible.
        waitUntil(() -> goals.findViewById(R.id.tv_no_goals).getVisibility() == View.VISIBLE
                || goals.findViewById(R.id.rv_goals).getVisibility() == View.VISIBLE);
        return goals;
    }

    static AlertDialog latestDialog() {
        // Robolectric keeps the most recently shown platform AlertDialog, so each call returns
        // whatever the last click opened.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Fills the add-goal dialog and saves it; returns the dialog. */
    static AlertDialog addGoal(GoalPlannerActivity goals, String title, String description, int target) {
        // The dialog's category is never touched, so the goal keeps its default, which
        // goalsAreKept shows is stored as learning.
        goals.findViewById(R.id.fab_add_goal).performClick();
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.et_goal_title)).setText(title);
        ((EditText) dialog.findViewById(R.id.et_goal_description)).setText(description);
        ((Slider) dialog.findViewById(R.id.slider_target_value)).setValue(target);
        // Save leaves the dialog open when a field is refused, so callers check isShowing to learn
        // the outcome.
        dialog.findViewById(R.id.btn_save_goal).performClick();
        return dialog;
    }

    static View row(GoalPlannerActivity goals, int position) {
        return AppTestSupport.row(goals.findViewById(R.id.rv_goals), position);
    }

    /** The text of a view in the first goal row. */
    static String rowText(GoalPlannerActivity goals, int id) {
        return ((TextView) row(goals, 0).findViewById(id)).getText().toString();
    }

    @Test
    public void goalIsAddedShownGivenAMilestoneAndDeleted() throws Exception {
        GoalPlannerActivity goals = openGoals();
        assertEquals(View.VISIBLE, goals.findViewById(R.id.tv_no_goals).getVisibility());

        // With no entries stored, the new goal shows 0 of its 40 VP target, and the category key
        // appears capitalized.
        AlertDialog add = addGoal(goals, "Learn Spanish", "Daily lessons", 40);
        assertFalse(add.isShowing());
        assertEquals("Learn Spanish", rowText(goals, R.id.tv_title));
        assertEquals("Learning", rowText(goals, R.id.tv_category));
        assertEquals("0/40 VP", rowText(goals, R.id.tv_target));

        // Tapping the card opens that goal's details dialog.
        row(goals, 0).findViewById(R.id.card_goal).performClick();
        AlertDialog details = latestDialog();
        assertEquals("Learn Spanish", ((TextView) details.findViewById(R.id.tv_detail_title)).getText().toString());
        assertEquals("No milestones yet", ((TextView) details.findViewById(R.id.tv_detail_milestones)).getText().toString());

        details.findViewById(R.id.btn_add_milestone).performClick();
        AlertDialog milestone = latestDialog();
        // Saving with an empty milestone title is refused with an error on that field.
        milestone.findViewById(R.id.btn_save_milestone).performClick();
        assertNotNull(((EditText) milestone.findViewById(R.id.et_milestone_title)).getError());
        ((EditText) milestone.findViewById(R.id.et_milestone_title)).setText("First lesson");
        milestone.findViewById(R.id.btn_save_milestone).performClick();
        // After a milestone is saved, a details dialog is shown again as the latest dialog, now
        // listing the milestone on its own line.
        AlertDialog reshown = latestDialog();
        assertEquals("○ First lesson\n", ((TextView) reshown.findViewById(R.id.tv_detail_milestones)).getText().toString());
        reshown.findViewById(R.id.btn_close).performClick();

        row(goals, 0).findViewById(R.id.iv_delete).performClick();
        // Deleting asks for confirmation first. Idling the looper lets the removal reach the list
        // before the empty text is checked.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, goals.findViewById(R.id.tv_no_goals).getVisibility());
    }

    @Test
    public void badGoalInputKeepsTheDialogOpen() throws Exception {
        GoalPlannerActivity goals = openGoals();
        // A two-letter title is refused, so the dialog stays open with an error on the title
        // field.
        AlertDialog dialog = addGoal(goals, "Go", "Something", 10);
        assertTrue(dialog.isShowing());
        assertNotNull(((EditText) dialog.findViewById(R.id.et_goal_title)).getError());

        ((EditText) dialog.findViewById(R.id.et_goal_title)).setText("Get fit");
        ((EditText) dialog.findViewById(R.id.et_goal_description)).setText("");
        dialog.findViewById(R.id.btn_save_goal).performClick();
        assertTrue(dialog.isShowing());
        assertNotNull(((EditText) dialog.findViewById(R.id.et_goal_description)).getError());

        ((EditText) dialog.findViewById(R.id.et_goal_description)).setText("Three runs a week");
        dialog.findViewById(R.id.btn_start_date).performClick();
        // Idling lets the picker fragment be added before pickDate looks it up by its tag.
        ShadowLooper.idleMainLooper();
        // The start is picked 40 days ahead and the target on that same day, so equal dates count
        // as not after the start.
        long start = (Long) pickDate(goals, System.currentTimeMillis() + 40L * 24 * 60 * 60 * 1000);
        dialog.findViewById(R.id.btn_target_date).performClick();
        ShadowLooper.idleMainLooper();
        pickDate(goals, start);
        dialog.findViewById(R.id.btn_save_goal).performClick();
        assertTrue(dialog.isShowing());
        assertEquals("Target date must be after start date", ShadowToast.getTextOfLatestToast());
        // None of the three refused saves stored a goal.
        assertEquals(0, AppTestSupport.dataManager().getAllGoals().size());
    }

    /** Confirms the open date picker with the given day, as its OK button does. */
    @SuppressWarnings("unchecked")
    static Object pickDate(GoalPlannerActivity goals, long day) throws Exception {
        MaterialDatePicker<Long> picker =
                (MaterialDatePicker<Long>) goals.getSupportFragmentManager().findFragmentByTag("DATE_PICKER");
        // The picker's OK listeners sit in a private library field that is read by reflection. If
        // that field were renamed, getDeclaredField would throw and the test would fail.
        Field listeners = MaterialDatePicker.class.getDeclaredField("onPositiveButtonClickListeners");
        listeners.setAccessible(true);
        for (Object listener : (Iterable<Object>) listeners.get(picker)) {
            ((MaterialPickerOnPositiveButtonClickListener<Long>) listener).onPositiveButtonClick(day);
        }
        // Dismissing and idling removes the fragment, so the next button's picker is the one found
        // under the same tag.
        picker.dismiss();
        ShadowLooper.idleMainLooper();
        return day;
    }

    @Test
    public void goalsAreKept() throws Exception {
        addGoal(openGoals(), "Read twelve books", "One a month", 10);
        // The save is written in the background, so the test waits for DataManager to hold the
        // goal before reopening.
        waitUntil(() -> AppTestSupport.dataManager().getAllGoals().size() == 1);

        GoalPlannerActivity reopened = openGoals();
        waitUntil(() -> reopened.findViewById(R.id.rv_goals).getVisibility() == View.VISIBLE);
        assertEquals("Read twelve books", rowText(reopened, R.id.tv_title));

        // Dropping the singletons makes getInstance build a new DataManager, so the goal read here
        // has come back from the app's files.
        AppTestSupport.resetSingletons();
        Goal stored = DataManager.getInstance(RuntimeEnvironment.getApplication()).getAllGoals().get(0);
        assertEquals("Read twelve books", stored.getTitle());
        assertEquals("learning", stored.getCategory());
        assertEquals(10, stored.getTargetValue());
    }

    @Test
    public void goalProgressComesFromItsEntries() throws Exception {
        addGoal(openGoals(), "Study Spanish", "Lessons", 10);
        // The entries below are stamped a second after this moment, which is after the goal was
        // added.
        long now = System.currentTimeMillis();
        store("learning", 6, now + 1000);
        store("health", 9, now + 1000);
        GoalPlannerActivity goals = openGoals();
        waitUntil(() -> goals.findViewById(R.id.rv_goals).getVisibility() == View.VISIBLE);
        // Only the learning entry counts: 6 of the 10 VP target is 60.0%, and the 9 VP health
        // entry is left out.
        assertEquals(String.format("%.1f%%", 60.0), rowText(goals, R.id.tv_progress));
        // 6 + 5 = 11 VP passes the 10 VP target.
        store("learning", 5, now + 2000);

        // Each openGoals call starts a new dashboard and planner, so the figures are loaded
        // afresh.
        GoalPlannerActivity again = openGoals();
        waitUntil(() -> again.findViewById(R.id.rv_goals).getVisibility() == View.VISIBLE);
        // Progress is capped: 11 of 10 VP shows as 100.0% and 10/10 VP, and reaching the target
        // unlocks the Goal Achiever achievement.
        assertEquals(String.format("%.1f%%", 100.0), rowText(again, R.id.tv_progress));
        assertEquals("10/10 VP", rowText(again, R.id.tv_target));
        assertTrue(AchievementManager.getInstance(again).getUnlockedAchievements().stream()
                .anyMatch(achievement -> achievement.getTitle().equals("Goal Achiever")));
    }
}
