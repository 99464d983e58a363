package com.zenrobex.android.usprogressing.activities;

import static com.zenrobex.android.usprogressing.AppTestSupport.openFromDrawer;
import static com.zenrobex.android.usprogressing.AppTestSupport.startMain;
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

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.slider.Slider;
import com.zenrobex.android.usprogressing.AppTestSupport;
import com.zenrobex.android.usprogressing.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GoalPlannerActivityTest {

    @After
    public void tearDown() throws Exception {
        AppTestSupport.resetSingletons();
    }

    static GoalPlannerActivity openGoals() throws Exception {
        GoalPlannerActivity goals = openFromDrawer(startMain(), R.id.nav_goals, GoalPlannerActivity.class);
        waitUntil(() -> goals.findViewById(R.id.tv_no_goals).getVisibility() == View.VISIBLE
                || goals.findViewById(R.id.rv_goals).getVisibility() == View.VISIBLE);
        return goals;
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Fills the add-goal dialog and saves it; returns the dialog. */
    static AlertDialog addGoal(GoalPlannerActivity goals, String title, String description, int target) {
        goals.findViewById(R.id.fab_add_goal).performClick();
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.et_goal_title)).setText(title);
        ((EditText) dialog.findViewById(R.id.et_goal_description)).setText(description);
        ((Slider) dialog.findViewById(R.id.slider_target_value)).setValue(target);
        dialog.findViewById(R.id.btn_save_goal).performClick();
        return dialog;
    }

    static RecyclerView.ViewHolder row(GoalPlannerActivity goals, int position) {
        RecyclerView list = goals.findViewById(R.id.rv_goals);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void goalIsAddedShownGivenAMilestoneAndDeleted() throws Exception {
        GoalPlannerActivity goals = openGoals();
        assertEquals(View.VISIBLE, goals.findViewById(R.id.tv_no_goals).getVisibility());

        AlertDialog add = addGoal(goals, "Learn Spanish", "Daily lessons", 40);
        assertFalse(add.isShowing());
        RecyclerView.ViewHolder holder = row(goals, 0);
        assertEquals("Learn Spanish", ((TextView) holder.itemView.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Learning", ((TextView) holder.itemView.findViewById(R.id.tv_category)).getText().toString());
        assertEquals("0/40 VP", ((TextView) holder.itemView.findViewById(R.id.tv_target)).getText().toString());

        holder.itemView.findViewById(R.id.card_goal).performClick();
        AlertDialog details = latestDialog();
        assertEquals("Learn Spanish", ((TextView) details.findViewById(R.id.tv_detail_title)).getText().toString());
        assertEquals("No milestones yet", ((TextView) details.findViewById(R.id.tv_detail_milestones)).getText().toString());

        details.findViewById(R.id.btn_add_milestone).performClick();
        AlertDialog milestone = latestDialog();
        milestone.findViewById(R.id.btn_save_milestone).performClick();
        assertNotNull(((EditText) milestone.findViewById(R.id.et_milestone_title)).getError());
        ((EditText) milestone.findViewById(R.id.et_milestone_title)).setText("First lesson");
        milestone.findViewById(R.id.btn_save_milestone).performClick();
        AlertDialog reshown = latestDialog();
        assertEquals("○ First lesson\n", ((TextView) reshown.findViewById(R.id.tv_detail_milestones)).getText().toString());
        reshown.findViewById(R.id.btn_close).performClick();

        row(goals, 0).itemView.findViewById(R.id.iv_delete).performClick();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, goals.findViewById(R.id.tv_no_goals).getVisibility());
    }

    @Test
    public void badGoalInputKeepsTheDialogOpen() throws Exception {
        GoalPlannerActivity goals = openGoals();
        AlertDialog dialog = addGoal(goals, "Go", "Something", 10);
        assertTrue(dialog.isShowing());
        assertNotNull(((EditText) dialog.findViewById(R.id.et_goal_title)).getError());

        ((EditText) dialog.findViewById(R.id.et_goal_title)).setText("Get fit");
        ((EditText) dialog.findViewById(R.id.et_goal_description)).setText("");
        dialog.findViewById(R.id.btn_save_goal).performClick();
        assertTrue(dialog.isShowing());
        assertNotNull(((EditText) dialog.findViewById(R.id.et_goal_description)).getError());

        dialog.findViewById(R.id.btn_start_date).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(goals.getSupportFragmentManager().findFragmentByTag("DATE_PICKER"));
    }
}
