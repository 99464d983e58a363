/*
 * Shows a dashboard with value-point totals, a streak, today's progress toward a daily goal,
 * per-category totals and the five newest entries, plus a navigation drawer and a button that open
 * other screens. onCreate first reads the singleton data manager and the profile, then binds and
 * wires every view, then starts a load. onResume and the refresh menu item start the same load
 * again. Each load runs on a new plain thread that reads all entries and computes every figure,
 * then posts one call to the main thread that writes the figures into the views. The profile may
 * be null, and fixed defaults then stand in for the name and the daily target.
 */
package com.zenrobex.android.usprogressing.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.zenrobex.android.usprogressing.R;
import com.zenrobex.android.usprogressing.adapters.RecentEntriesAdapter;
import com.zenrobex.android.usprogressing.data.DataManager;
import com.zenrobex.android.usprogressing.data.UserProfile;
import com.zenrobex.android.usprogressing.data.ValueEntry;
import com.zenrobex.android.usprogressing.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Main dashboard activity with navigation drawer
 */
public class MainActivity extends AppCompatActivity {

    // View references
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private Toolbar toolbar;

    private TextView tvWelcomeMessage;
    private TextView tvTodayDate;
    private TextView tvTotalValue;
    private TextView tvStreakCount;
    private TextView tvEntryCount;
    private TextView tvDailyGoalProgress;
    private ProgressBar pbDailyGoal;

    // Category progress bars
    private ProgressBar pbLearning;
    private ProgressBar pbCreating;
    private ProgressBar pbHealth;
    private ProgressBar pbWealth;
    private ProgressBar pbImpact;

    // Category totals
    private TextView tvLearningProgress;
    private TextView tvCreatingProgress;
    private TextView tvHealthProgress;
    private TextView tvWealthProgress;
    private TextView tvImpactProgress;

    // Recent entries
    private RecyclerView rvRecentEntries;
    private LinearLayout llEmptyState;

    // FABs
    private FloatingActionButton fabAddEntry;

    // Data
    private DataManager dataManager;
    /**
     * Read once in onCreate and not reloaded here, so profile changes made on other screens reach
     * the greeting, the drawer header and the daily target only when this activity is created
     * again.
     */
    private UserProfile userProfile;
    /**
     * Created with an empty list in setupRecyclerView. Each finished load replaces its contents
     * with at most five entries.
     */
    private RecentEntriesAdapter recentEntriesAdapter;
    /**
     * Bound to the main looper in onCreate, so runnables posted from the load thread run on the UI
     * thread, where views may be changed.
     */
    private Handler mainHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initializeViews, because every findViewById call searches
        // it.
        setContentView(R.layout.activity_main);

        // Initialize handler for UI updates
        mainHandler = new Handler(Looper.getMainLooper());

        // Initialize data manager
        dataManager = DataManager.getInstance(this);
        // The profile has to be loaded before initializeViews and setupNavigationDrawer, which
        // read it for the greeting and the header text. It may be null, and every reader here
        // checks for that.
        userProfile = dataManager.getProfile();

        // Initialize views
        initializeViews();

        // Setup toolbar
        setupToolbar();

        // Setup navigation drawer
        setupNavigationDrawer();

        // Setup RecyclerView
        setupRecyclerView();

        // Setup click listeners
        setupClickListeners();

        // Handle back press using OnBackPressedCallback
        setupBackPressedCallback();

        // Load dashboard data
        loadDashboardData();
    }

    /**
     * Initialize all views
     */
    private void initializeViews() {
        // Toolbar
        toolbar = findViewById(R.id.toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);

        // Header
        tvWelcomeMessage = findViewById(R.id.tv_welcome_message);
        tvTodayDate = findViewById(R.id.tv_today_date);

        // Quick stats
        tvTotalValue = findViewById(R.id.tv_total_value);
        tvStreakCount = findViewById(R.id.tv_streak_count);
        tvEntryCount = findViewById(R.id.tv_entry_count);
        tvDailyGoalProgress = findViewById(R.id.tv_daily_goal_progress);
        pbDailyGoal = findViewById(R.id.pb_daily_goal);

        // Category progress bars
        pbLearning = findViewById(R.id.pb_learning);
        pbCreating = findViewById(R.id.pb_creating);
        pbHealth = findViewById(R.id.pb_health);
        pbWealth = findViewById(R.id.pb_wealth);
        pbImpact = findViewById(R.id.pb_impact);

        // Category totals
        tvLearningProgress = findViewById(R.id.tv_learning_progress);
        tvCreatingProgress = findViewById(R.id.tv_creating_progress);
        tvHealthProgress = findViewById(R.id.tv_health_progress);
        tvWealthProgress = findViewById(R.id.tv_wealth_progress);
        tvImpactProgress = findViewById(R.id.tv_impact_progress);

        // Recent entries
        rvRecentEntries = findViewById(R.id.rv_recent_entries);
        llEmptyState = findViewById(R.id.ll_empty_state);

        // FABs
        fabAddEntry = findViewById(R.id.fab_add_entry);

        // Set welcome message
        String userName = (userProfile != null) ? userProfile.getUserName() : "Jordan Ellis";
        // With no profile, a built-in fallback name is shown. The date line is formatted once from
        // the current clock time when the views are set up.
        tvWelcomeMessage.setText("Good day, " + userName);
        tvTodayDate.setText(DateUtils.formatDateFull(System.currentTimeMillis()));
    }

    /**
     * Setup toolbar with menu
     */
    private void setupToolbar() {
        // The toolbar must become the support action bar before the up indicator is changed. The
        // home button then shows the menu icon, and its click arrives in onOptionsItemSelected as
        // android.R.id.home, which opens the drawer.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu);
            getSupportActionBar().setTitle("Us Progressing");
        }
    }

    /**
     * Setup navigation drawer
     */
    private void setupNavigationDrawer() {
        // Each listed item except the dashboard starts its screen on top of this one and then
        // closes the drawer. The dashboard item only closes the drawer. Returning true marks every
        // item as handled, including ids not listed here, which do nothing.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                int id = item.getItemId();

                if (id == R.id.nav_dashboard) {
                    // Already on dashboard
                    drawerLayout.closeDrawer(GravityCompat.START);
                } else if (id == R.id.nav_tracker) {
                    startActivity(new Intent(MainActivity.this, ValueTrackerActivity.class));
                    drawerLayout.closeDrawer(GravityCompat.START);
                } else if (id == R.id.nav_analytics) {
                    startActivity(new Intent(MainActivity.this, AnalyticsActivity.class));
                    drawerLayout.closeDrawer(GravityCompat.START);
                } else if (id == R.id.nav_goals) {
                    startActivity(new Intent(MainActivity.this, GoalPlannerActivity.class));
                    drawerLayout.closeDrawer(GravityCompat.START);
                } else if (id == R.id.nav_profile) {
                    startActivity(new Intent(MainActivity.this, ProfileActivity.class));
                    drawerLayout.closeDrawer(GravityCompat.START);
                }

                return true;
            }
        });

        // Set user name in drawer header
        View headerView = navigationView.getHeaderView(0);
        TextView navUserName = headerView.findViewById(R.id.nav_user_name);
        TextView navUserTitle = headerView.findViewById(R.id.nav_user_title);

        // Without a profile, both header fields keep whatever text the header layout gives them.
        if (userProfile != null) {
            navUserName.setText(userProfile.getUserName());
            navUserTitle.setText(userProfile.getUserTitle());
        }
    }

    /**
     * Setup RecyclerView for recent entries
     */
    private void setupRecyclerView() {
        List<ValueEntry> entries = new ArrayList<>();
        // The adapter starts empty and is filled only by updateDashboardUI after a load finishes,
        // so the list shows nothing until the first background load posts its result.
        recentEntriesAdapter = new RecentEntriesAdapter(entries, new RecentEntriesAdapter.OnEntryClickListener() {
            @Override
            public void onEntryClick(ValueEntry entry) {
                // Entry clicks are ignored
            }
        });

        rvRecentEntries.setLayoutManager(new LinearLayoutManager(this));
        rvRecentEntries.setAdapter(recentEntriesAdapter);
        rvRecentEntries.setNestedScrollingEnabled(false);
    }

    /**
     * Setup click listeners
     */
    private void setupClickListeners() {
        fabAddEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The floating button opens the same tracker screen as the drawer's tracker item.
                startActivity(new Intent(MainActivity.this, ValueTrackerActivity.class));
            }
        });
    }

    /**
     * Setup back press callback using OnBackPressedCallback
     */
    private void setupBackPressedCallback() {
        // Registered with this activity as owner and enabled from the start, so it handles every
        // back press while the activity is active. An open drawer is closed first. Only a back
        // press with the drawer already closed finishes the activity.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    finish();
                }
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    /**
     * Load dashboard data on a background thread
     */
    private void loadDashboardData() {
        // Every call starts a fresh thread, and each thread posts its own update when it ends.
        // Reads go through the data manager off the main thread, and views are touched only inside
        // the posted runnable.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Every figure below comes from this one list, except the total value and the
                // streak, which the data manager supplies itself. The entry count is simply the
                // list's size.
                final List<ValueEntry> allEntries = dataManager.getAllEntries();
                final int totalValue = dataManager.getTotalValue();
                final int streakCount = dataManager.getStreakCount();
                final int entryCount = allEntries.size();

                // Calculate category totals
                int learningTotal = 0;
                int creatingTotal = 0;
                int healthTotal = 0;
                int wealthTotal = 0;
                int impactTotal = 0;

                // Points are summed by exact category string. An entry whose category matches none
                // of the five cases adds to no category total.
                for (ValueEntry entry : allEntries) {
                    switch (entry.getCategory()) {
                        case "learning":
                            learningTotal += entry.getValuePoints();
                            break;
                        case "creating":
                            creatingTotal += entry.getValuePoints();
                            break;
                        case "health":
                            healthTotal += entry.getValuePoints();
                            break;
                        case "wealth":
                            wealthTotal += entry.getValuePoints();
                            break;
                        case "impact":
                            impactTotal += entry.getValuePoints();
                            break;
                    }
                }

                // Calculate today's progress
                long todayStart = DateUtils.getStartOfDay(System.currentTimeMillis());
                int todayTotal = 0;
                for (ValueEntry entry : allEntries) {
                    // Any entry stamped at or after the start of today counts toward today. For
                    // example, entries of 20 and 15 points logged this morning give todayTotal 35.
                    if (entry.getTimestamp() >= todayStart) {
                        todayTotal += entry.getValuePoints();
                    }
                }

                final int dailyGoalTarget = (userProfile != null) ? userProfile.getDailyGoalTarget() : 50;
                // Progress is a whole percentage of the target, capped at 100. With the default
                // target of 50, 30 points give 3000 / 50 = 60, and 80 points give 160, which is
                // cut to 100.
                final int dailyGoalProgress = Math.min(100, (todayTotal * 100) / dailyGoalTarget);

                // Make category totals final for the inner class
                final int finalLearningTotal = learningTotal;
                final int finalCreatingTotal = creatingTotal;
                final int finalHealthTotal = healthTotal;
                final int finalWealthTotal = wealthTotal;
                final int finalImpactTotal = impactTotal;

                // Update UI on main thread
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread through mainHandler. The whole entry list is
                        // handed over so the recent list can be built there.
                        updateDashboardUI(totalValue, streakCount, entryCount,
                                finalLearningTotal, finalCreatingTotal, finalHealthTotal,
                                finalWealthTotal, finalImpactTotal,
                                dailyGoalProgress, dailyGoalTarget, allEntries);
                    }
                });
            }
        }).start();
    }

    /**
     * Update dashboard UI with loaded data
     */
    private void updateDashboardUI(int totalValue, int streakCount, int entryCount,
                                    int learningTotal, int creatingTotal, int healthTotal,
                                    int wealthTotal, int impactTotal,
                                    int dailyGoalProgress, int dailyGoalTarget,
                                    List<ValueEntry> allEntries) {

        // Update stats
        tvTotalValue.setText(String.valueOf(totalValue));
        tvStreakCount.setText(String.valueOf(streakCount));
        tvEntryCount.setText(String.valueOf(entryCount));
        // Shows text such as "60% of 50 VP", and the same capped percentage sets the goal bar.
        tvDailyGoalProgress.setText(dailyGoalProgress + "% of " + dailyGoalTarget + " VP");
        pbDailyGoal.setProgress(dailyGoalProgress);

        // Largest category total, used for progress bar scaling
        int total = Math.max(learningTotal, Math.max(creatingTotal,
                Math.max(healthTotal, Math.max(wealthTotal, impactTotal))));

        // Update category progress bars
        if (total > 0) {
            // Bars are scaled against the largest category, not against the sum of all categories.
            // Totals of 40, 20 and 15 give 100, 50 and 37, since integer division drops the
            // fraction. When every total is zero no division runs and the bars are emptied.
            pbLearning.setProgress((learningTotal * 100) / total);
            pbCreating.setProgress((creatingTotal * 100) / total);
            pbHealth.setProgress((healthTotal * 100) / total);
            pbWealth.setProgress((wealthTotal * 100) / total);
            pbImpact.setProgress((impactTotal * 100) / total);
        } else {
            pbLearning.setProgress(0);
            pbCreating.setProgress(0);
            pbHealth.setProgress(0);
            pbWealth.setProgress(0);
            pbImpact.setProgress(0);
        }

        // Update category totals
        tvLearningProgress.setText(String.valueOf(learningTotal));
        tvCreatingProgress.setText(String.valueOf(creatingTotal));
        tvHealthProgress.setText(String.valueOf(healthTotal));
        tvWealthProgress.setText(String.valueOf(wealthTotal));
        tvImpactProgress.setText(String.valueOf(impactTotal));

        // Update recent entries (last 5)
        List<ValueEntry> recentEntries = getRecentEntries(allEntries);
        // An empty list swaps the RecyclerView for the empty-state layout. Otherwise both
        // visibilities are set back, so a later load that finds entries brings the list back.
        if (recentEntries.isEmpty()) {
            rvRecentEntries.setVisibility(View.GONE);
            llEmptyState.setVisibility(View.VISIBLE);
        } else {
            rvRecentEntries.setVisibility(View.VISIBLE);
            llEmptyState.setVisibility(View.GONE);
            recentEntriesAdapter.updateEntries(recentEntries);
        }
    }

    /**
     * Get recent entries (last 5, sorted by timestamp descending)
     */
    private List<ValueEntry> getRecentEntries(List<ValueEntry> entries) {
        // Create a copy to avoid modifying original
        List<ValueEntry> sortedList = new ArrayList<>(entries);

        // Sort by timestamp, newest first
        sortedList.sort((e1, e2) -> Long.compare(e2.getTimestamp(), e1.getTimestamp()));

        // The caller's list is copied before sorting, so allEntries keeps its order. The result is
        // a subList view of that copy: 8 entries give the newest 5, and 3 entries give all 3.
        int limit = Math.min(5, sortedList.size());
        return sortedList.subList(0, limit);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the toolbar actions that onOptionsItemSelected handles. Returning true lets the
        // menu be shown.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home button is the menu icon set in setupToolbar, so it opens the drawer rather than
        // navigating up.
        if (id == android.R.id.home) {
            drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        // Refresh starts a new background load, just as onResume does.
        if (id == R.id.action_refresh) {
            loadDashboardData();
            return true;
        }
        if (id == R.id.action_export) {
            ProfileActivity.exportData(this);
            return true;
        }

        // Ids not handled above go to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // The dashboard reloads each time the activity comes back to the foreground, for example
        // when the user returns from a screen opened through the drawer or the button. New data
        // then shows without a manual refresh.
        super.onResume();
        // Refresh dashboard data when returning to this activity
        loadDashboardData();
    }
}
