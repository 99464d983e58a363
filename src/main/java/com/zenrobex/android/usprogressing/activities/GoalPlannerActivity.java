/*
 * Shows the user's goals in a list and lets them add goals, view a goal's details, add milestones
 * to a goal and delete a goal, all through dialogs. onCreate wires the views, toolbar, RecyclerView
 * and floating button, then loads the stored goals and the value entries on a worker thread, sets
 * each goal's progress from the entries and refreshes the list on the UI thread. The goals list is
 * created here, handed to GoalsAdapter and changed in place by save, delete and milestone actions,
 * each of which then stores the goals through DataManager and calls updateGoalsList. The add-goal
 * and details dialogs share the dialog field, so whichever was shown last is the one their buttons
 * dismiss.
 */
package com.zenrobex.android.usprogressing.activities;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.slider.Slider;
import com.zenrobex.android.usprogressing.R;
import com.zenrobex.android.usprogressing.adapters.GoalsAdapter;
import com.zenrobex.android.usprogressing.data.AchievementManager;
import com.zenrobex.android.usprogressing.data.DataManager;
import com.zenrobex.android.usprogressing.data.Goal;
import com.zenrobex.android.usprogressing.data.ValueEntry;
import com.zenrobex.android.usprogressing.utils.ColorUtils;
import com.zenrobex.android.usprogressing.utils.DateUtils;
import com.zenrobex.android.usprogressing.utils.ValidationUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity for managing life goals and objectives
 * Allows users to create, view, and track their personal development goals
 */
public class GoalPlannerActivity extends AppCompatActivity {

    // Views
    private Toolbar toolbar;
    /**
     * Swapped for tvNoGoals by updateGoalsList depending on whether goals is empty.
     */
    private RecyclerView rvGoals;
    private TextView tvNoGoals;
    private FloatingActionButton fabAddGoal;

    // Data
    private DataManager dataManager;
    /**
     * The same list object is passed to GoalsAdapter in setupRecyclerView, so it is created once
     * in onCreate and only mutated after that, never reassigned.
     */
    private List<Goal> goals;
    /**
     * Replaced on the worker thread started by loadGoals with the result of
     * DataManager.getAllEntries.
     */
    private List<ValueEntry> entries;
    /**
     * Built once in setupRecyclerView; it needs goals to exist first, which is why onCreate
     * creates the lists before calling it.
     */
    private GoalsAdapter goalsAdapter;

    // Dialog views
    private AlertDialog dialog;
    /**
     * These fields point into the most recently inflated add-goal dialog and are reassigned every
     * time showAddGoalDialog runs; saveGoal reads them, so it only makes sense while that dialog
     * is open.
     */
    private EditText etGoalTitle;
    private EditText etGoalDescription;
    private Spinner spinnerGoalCategory;
    private Spinner spinnerGoalPriority;
    private Slider sliderTargetValue;
    private TextView tvTargetValue;
    private TextView tvStartDate;
    private TextView tvTargetDate;
    private MaterialButton btnStartDate;
    private MaterialButton btnTargetDate;
    private MaterialButton btnSaveGoal;
    private MaterialButton btnCancelGoal;

    // Data for dialog
    private long selectedStartDate;
    /**
     * Both dates are epoch milliseconds; showAddGoalDialog resets them on every opening and
     * showDatePicker overwrites them with the picker's selection.
     */
    private long selectedTargetDate;
    /**
     * Unlike the dates, category and priority are not reset when the dialog reopens, so they keep
     * whatever the spinners last set.
     */
    private String selectedCategory = "learning";
    /**
     * Priority is stored as 1 to 4, matching spinner positions 0 to 3 plus one.
     */
    private int selectedPriority = Goal.PRIORITY_MEDIUM;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the views must be found before the toolbar, adapter and listeners are
        // set up, and the lists must exist before the adapter is built from goals.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goal_planner);

        // Initialize data manager
        dataManager = DataManager.getInstance(this);
        goals = new ArrayList<>();
        entries = new ArrayList<>();

        // Initialize views
        initializeViews();

        // Setup toolbar
        setupToolbar();

        // Setup RecyclerView
        setupRecyclerView();

        // Setup click listeners
        setupClickListeners();

        // Load goals
        loadGoals();
    }

    /**
     * Initialize all view references
     */
    private void initializeViews() {
        // If any of these IDs is missing from activity_goal_planner, the later setup calls fail
        // with a NullPointerException.
        toolbar = findViewById(R.id.toolbar);
        rvGoals = findViewById(R.id.rv_goals);
        tvNoGoals = findViewById(R.id.tv_no_goals);
        fabAddGoal = findViewById(R.id.fab_add_goal);
    }

    /**
     * Setup toolbar
     */
    private void setupToolbar() {
        setSupportActionBar(toolbar);
        // getSupportActionBar can return null, so the up arrow and title are only set when an
        // action bar exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Goals");
        }
    }

    /**
     * Setup RecyclerView for goals
     */
    private void setupRecyclerView() {
        // The method references give the adapter its row-click and delete callbacks, which open
        // the details dialog and the delete confirmation.
        goalsAdapter = new GoalsAdapter(goals, this::onGoalClick, this::onGoalDelete);
        rvGoals.setLayoutManager(new LinearLayoutManager(this));
        rvGoals.setAdapter(goalsAdapter);
    }

    /**
     * Setup click listeners
     */
    private void setupClickListeners() {
        fabAddGoal.setOnClickListener(v -> showAddGoalDialog());
    }

    /**
     * Load goals and entries in the background and update UI
     */
    private void loadGoals() {
        // getAllEntries and getAllGoals run off the main thread so the UI is not blocked while the
        // data is read.
        new Thread(() -> {
            entries = dataManager.getAllEntries();
            List<Goal> storedGoals = dataManager.getAllGoals();
            updateGoalProgress(storedGoals);

            // Views may only be touched on the main thread, so the list refresh is posted back
            // with runOnUiThread.
            runOnUiThread(() -> {
                goals.addAll(storedGoals);
                updateGoalsList();
            });
        }).start();
    }

    /**
     * Set each goal's current value to the value points of the entries in its category from its
     * start date to its target date, then pass the number of completed goals to the achievements
     */
    private void updateGoalProgress(List<Goal> goalList) {
        int completedGoals = 0;
        for (Goal goal : goalList) {
            int value = 0;
            for (ValueEntry entry : entries) {
                if (entry.getCategory().equals(goal.getCategory())
                        && entry.getTimestamp() >= goal.getStartDate()
                        && entry.getTimestamp() <= goal.getTargetDate()) {
                    value += entry.getValuePoints();
                }
            }
            goal.setCurrentValue(value);
            if (goal.isCompleted()) {
                completedGoals++;
            }
        }
        AchievementManager.getInstance(this).checkGoalAchievement(completedGoals);
    }

    /**
     * Update goals list and UI
     */
    private void updateGoalsList() {
        // An empty list hides the RecyclerView and shows the empty-state text; otherwise the
        // adapter is refreshed with the current goals.
        if (goals.isEmpty()) {
            rvGoals.setVisibility(View.GONE);
            tvNoGoals.setVisibility(View.VISIBLE);
        } else {
            rvGoals.setVisibility(View.VISIBLE);
            tvNoGoals.setVisibility(View.GONE);
            goalsAdapter.updateGoals(goals);
        }
    }

    /**
     * Handle goal click
     */
    private void onGoalClick(Goal goal) {
        showGoalDetailsDialog(goal);
    }

    /**
     * Handle goal deletion
     */
    private void onGoalDelete(Goal goal) {
        // Nothing is removed until the user confirms; Cancel passes a null listener, which just
        // closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle("Delete Goal")
                .setMessage("Are you sure you want to delete this goal?")
                .setPositiveButton("Delete", (dialog, which) -> {
                    // Removal uses List.remove(Object), so it goes by Goal's equals, then
                    // refreshes the UI.
                    goals.remove(goal);
                    dataManager.saveGoals(goals);
                    updateGoalsList();
                    Toast.makeText(this, "Goal deleted", Toast.LENGTH_SHORT).show();
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * Show add goal dialog
     */
    private void showAddGoalDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The layout is inflated with a null root because AlertDialog supplies its own parent when
        // setView is used.
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_add_goal, null);
        builder.setView(dialogView);

        // Initialize dialog views
        etGoalTitle = dialogView.findViewById(R.id.et_goal_title);
        etGoalDescription = dialogView.findViewById(R.id.et_goal_description);
        spinnerGoalCategory = dialogView.findViewById(R.id.spinner_goal_category);
        spinnerGoalPriority = dialogView.findViewById(R.id.spinner_goal_priority);
        sliderTargetValue = dialogView.findViewById(R.id.slider_target_value);
        tvTargetValue = dialogView.findViewById(R.id.tv_target_value);
        tvStartDate = dialogView.findViewById(R.id.tv_start_date);
        tvTargetDate = dialogView.findViewById(R.id.tv_target_date);
        btnStartDate = dialogView.findViewById(R.id.btn_start_date);
        btnTargetDate = dialogView.findViewById(R.id.btn_target_date);
        btnSaveGoal = dialogView.findViewById(R.id.btn_save_goal);
        btnCancelGoal = dialogView.findViewById(R.id.btn_cancel_goal);

        // Initialize data
        selectedStartDate = System.currentTimeMillis();
        // The long literal keeps the product out of int range: 30 * 24 * 60 * 60 * 1000 =
        // 2,592,000,000 ms, which is above Integer.MAX_VALUE (2,147,483,647) and would overflow as
        // an int.
        selectedTargetDate = System.currentTimeMillis() + (30L * 24 * 60 * 60 * 1000); // 30 days from now

        // Update date displays
        tvStartDate.setText(DateUtils.formatDateShort(selectedStartDate));
        tvTargetDate.setText(DateUtils.formatDateShort(selectedTargetDate));

        // Setup category spinner
        String[] categories = {"Learning", "Creating", "Health", "Wealth", "Impact"};
        // The display order here must match the position switch below, which maps each position to
        // a lowercase key.
        ArrayAdapter<String> categoryAdapter = new ArrayAdapter<>(this, 
                android.R.layout.simple_spinner_item, categories);
        categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerGoalCategory.setAdapter(categoryAdapter);
        spinnerGoalCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 to 4 map to "learning", "creating", "health", "wealth" and "impact";
                // any other position leaves selectedCategory unchanged.
                switch (position) {
                    case 0: selectedCategory = "learning"; break;
                    case 1: selectedCategory = "creating"; break;
                    case 2: selectedCategory = "health"; break;
                    case 3: selectedCategory = "wealth"; break;
                    case 4: selectedCategory = "impact"; break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }
        });

        // Setup priority spinner
        String[] priorities = {"Low", "Medium", "High", "Critical"};
        ArrayAdapter<String> priorityAdapter = new ArrayAdapter<>(this, 
                android.R.layout.simple_spinner_item, priorities);
        priorityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerGoalPriority.setAdapter(priorityAdapter);
        spinnerGoalPriority.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position plus one gives the stored priority, for example "High" at position 2
                // becomes 3.
                switch (position) {
                    case 0: selectedPriority = Goal.PRIORITY_LOW; break;
                    case 1: selectedPriority = Goal.PRIORITY_MEDIUM; break;
                    case 2: selectedPriority = Goal.PRIORITY_HIGH; break;
                    case 3: selectedPriority = Goal.PRIORITY_CRITICAL; break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }
        });

        // Setup target value slider
        sliderTargetValue.addOnChangeListener((slider, value, fromUser) -> {
            // The slider reports a float, rounded for display; for example 42.6 shows as "43 VP",
            // the same rounding saveGoal uses.
            int intValue = Math.round(value);
            tvTargetValue.setText(intValue + " VP");
        });

        // Setup date picker buttons
        btnStartDate.setOnClickListener(v -> showDatePicker(true));
        btnTargetDate.setOnClickListener(v -> showDatePicker(false));

        // Setup save button
        btnSaveGoal.setOnClickListener(v -> saveGoal());

        // Setup cancel button
        btnCancelGoal.setOnClickListener(v -> {
            // At click time dialog still holds this add-goal dialog, since it is assigned just
            // below before the dialog is shown.
            if (dialog != null) {
                dialog.dismiss();
            }
        });

        // Assigning the field replaces any earlier dialog reference; the cancel and save handlers
        // above rely on it pointing at this dialog.
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Show date picker dialog
     */
    private void showDatePicker(boolean isStartDate) {
        // The picker opens on the date currently stored for the chosen field; MaterialDatePicker
        // works with UTC epoch milliseconds.
        MaterialDatePicker<Long> datePicker = MaterialDatePicker.Builder.datePicker()
                .setTitleText(isStartDate ? "Select Start Date" : "Select Target Date")
                .setSelection(isStartDate ? selectedStartDate : selectedTargetDate)
                .build();

        datePicker.addOnPositiveButtonClickListener(selection -> {
            // Only the positive button updates state; dismissing the picker leaves the stored date
            // and its label unchanged.
            if (isStartDate) {
                selectedStartDate = selection;
                tvStartDate.setText(DateUtils.formatDateShort(selectedStartDate));
            } else {
                selectedTargetDate = selection;
                tvTargetDate.setText(DateUtils.formatDateShort(selectedTargetDate));
            }
        });

        // The picker is a DialogFragment, so it is shown through the activity's fragment manager
        // under the "DATE_PICKER" tag.
        datePicker.show(getSupportFragmentManager(), "DATE_PICKER");
    }

    /**
     * Save new goal
     */
    private void saveGoal() {
        // Validate input
        String title = etGoalTitle.getText().toString().trim();
        String description = etGoalDescription.getText().toString().trim();
        // Rounded the same way as the slider label, so the saved target matches what the user saw.
        int targetValue = Math.round(sliderTargetValue.getValue());

        // The checks run in order and the first failure returns early, leaving the dialog open
        // with an error so the user can correct it.
        if (!ValidationUtils.isValidGoalTitle(title)) {
            etGoalTitle.setError("Title must be between 3 and 100 characters");
            etGoalTitle.requestFocus();
            return;
        }

        if (!ValidationUtils.isValidDescription(description)) {
            etGoalDescription.setError("Description must not exceed 500 characters");
            etGoalDescription.requestFocus();
            return;
        }

        if (!ValidationUtils.isValidGoalTarget(targetValue)) {
            Toast.makeText(this, "Target value must be between 1 and 10000", Toast.LENGTH_SHORT).show();
            return;
        }

        // isDateValid receives the start date first and the target date second; after a failed
        // check no goal is created.
        if (!ValidationUtils.isDateValid(selectedStartDate, selectedTargetDate)) {
            Toast.makeText(this, "Target date must be after start date", Toast.LENGTH_SHORT).show();
            return;
        }

        // Create goal
        Goal goal = new Goal.Builder(title, selectedCategory)
                .description(description)
                .targetValue(targetValue)
                .currentValue(0)
                .startDate(selectedStartDate)
                .targetDate(selectedTargetDate)
                .priority(selectedPriority)
                .build();

        // Add to list
        goals.add(goal);
        updateGoalProgress(goals);
        dataManager.saveGoals(goals);

        // Update UI
        updateGoalsList();

        // Close dialog
        if (dialog != null) {
            // Dismissed only after the goal has been added and the list refreshed, so a failed
            // validation above keeps the dialog open.
            dialog.dismiss();
        }

        // Show success message
        Toast.makeText(this, "Goal created successfully!", Toast.LENGTH_SHORT).show();
    }

    /**
     * Show goal details dialog
     */
    private void showGoalDetailsDialog(Goal goal) {
        // Built fresh for each click from the passed Goal; all text is read once, so it does not
        // change while the dialog is open.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_goal_details, null);
        builder.setView(dialogView);

        // Initialize views
        TextView tvDetailTitle = dialogView.findViewById(R.id.tv_detail_title);
        TextView tvDetailCategory = dialogView.findViewById(R.id.tv_detail_category);
        TextView tvDetailDescription = dialogView.findViewById(R.id.tv_detail_description);
        TextView tvDetailProgress = dialogView.findViewById(R.id.tv_detail_progress);
        TextView tvDetailTarget = dialogView.findViewById(R.id.tv_detail_target);
        TextView tvDetailDates = dialogView.findViewById(R.id.tv_detail_dates);
        TextView tvDetailPriority = dialogView.findViewById(R.id.tv_detail_priority);
        TextView tvDetailMilestones = dialogView.findViewById(R.id.tv_detail_milestones);
        MaterialButton btnAddMilestone = dialogView.findViewById(R.id.btn_add_milestone);
        MaterialButton btnClose = dialogView.findViewById(R.id.btn_close);

        // Set goal details
        tvDetailTitle.setText(goal.getTitle());
        tvDetailCategory.setText("Category: " + goal.getCategory());
        tvDetailDescription.setText(goal.getDescription() != null ? goal.getDescription() : "No description");
        // "%.1f" uses the default locale, so 37.5 becomes "Progress: 37.5%", or "37,5" in locales
        // that use a decimal comma.
        tvDetailProgress.setText("Progress: " + String.format("%.1f", goal.getProgressPercentage()) + "%");
        tvDetailTarget.setText("Target: " + goal.getTargetValue() + " VP");
        tvDetailDates.setText("Start: " + goal.getFormattedStartDate() + " | Target: " + goal.getFormattedTargetDate());
        tvDetailPriority.setText("Priority: " + goal.getPriorityDisplay());

        // Set category color
        int color = ColorUtils.getCategoryColor(goal.getCategory());
        // Title and category share the color from ColorUtils for the goal's category.
        tvDetailCategory.setTextColor(color);
        tvDetailTitle.setTextColor(color);

        // Set milestones
        StringBuilder milestonesText = new StringBuilder();
        List<Goal.Milestone> milestones = goal.getMilestones();
        // Each milestone takes one line marked "✓ " if completed or "○ " otherwise; an empty list
        // shows a placeholder instead.
        if (milestones.isEmpty()) {
            milestonesText.append("No milestones yet");
        } else {
            for (Goal.Milestone milestone : milestones) {
                milestonesText.append(milestone.isCompleted ? "✓ " : "○ ").append(milestone.title).append("\n");
            }
        }
        tvDetailMilestones.setText(milestonesText.toString());

        // Setup add milestone button
        btnAddMilestone.setOnClickListener(v -> {
            // The milestone dialog is held in a local variable, not the dialog field, so dialog
            // still refers to this details dialog and the dismiss closes it after the new dialog
            // has opened.
            showAddMilestoneDialog(goal);
            if (dialog != null) {
                dialog.dismiss();
            }
        });

        // Setup close button
        btnClose.setOnClickListener(v -> {
            if (dialog != null) {
                dialog.dismiss();
            }
        });

        // Overwrites the shared field, so later dismiss calls from this dialog's buttons close it.
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Show add milestone dialog
     */
    private void showAddMilestoneDialog(Goal goal) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_add_milestone, null);
        builder.setView(dialogView);

        // Initialize views
        EditText etMilestoneTitle = dialogView.findViewById(R.id.et_milestone_title);
        EditText etMilestoneDescription = dialogView.findViewById(R.id.et_milestone_description);
        MaterialButton btnSaveMilestone = dialogView.findViewById(R.id.btn_save_milestone);
        MaterialButton btnCancelMilestone = dialogView.findViewById(R.id.btn_cancel_milestone);

        // Created before the listeners so both buttons can dismiss it; it stays local to avoid
        // replacing the details dialog in the shared field.
        AlertDialog milestoneDialog = builder.create();

        // Setup save button
        btnSaveMilestone.setOnClickListener(v -> {
            // Only the title is validated; the description may be empty.
            String title = etMilestoneTitle.getText().toString().trim();
            String description = etMilestoneDescription.getText().toString().trim();

            if (!ValidationUtils.isValidMilestoneTitle(title)) {
                etMilestoneTitle.setError("Title must be between 2 and 50 characters");
                etMilestoneTitle.requestFocus();
                return;
            }

            Goal.Milestone milestone = new Goal.Milestone(title, description);
            // The milestone is added to the Goal object itself, so any list entry holding that
            // object sees it.
            goal.addMilestone(milestone);

            // Update goal in list
            int index = goals.indexOf(goal);
            // indexOf returns -1 when the goal is no longer in the list, for example after
            // deletion; then the set and refresh are skipped.
            if (index >= 0) {
                goals.set(index, goal);
                dataManager.saveGoals(goals);
                updateGoalsList();
            }

            // After closing, the details dialog is rebuilt from the same Goal so the new milestone
            // appears in its list.
            milestoneDialog.dismiss();
            Toast.makeText(this, "Milestone added successfully!", Toast.LENGTH_SHORT).show();

            // Show goal details again
            showGoalDetailsDialog(goal);
        });

        // Setup cancel button
        btnCancelMilestone.setOnClickListener(v -> milestoneDialog.dismiss());

        milestoneDialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled in setupToolbar; it closes this activity, and
        // every other item goes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
