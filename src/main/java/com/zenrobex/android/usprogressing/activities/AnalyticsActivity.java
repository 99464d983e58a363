/*
 * Builds an analytics screen from the value entries held by DataManager in the selected time range:
 * the total, entry count and average, per-category counts and value-point shares with scaled bars,
 * the current streak and the highest-scoring day. onCreate binds the views, sets up the toolbar and
 * the time-range spinner, then calls loadAnalyticsData. That method refreshes the shared fields
 * allEntries, totalValue and totalEntries, which the four update methods then read. Every spinner
 * selection reruns the same load.
 */
package com.zenrobex.android.usprogressing.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.zenrobex.android.usprogressing.R;
import com.zenrobex.android.usprogressing.data.DataManager;
import com.zenrobex.android.usprogressing.data.ValueEntry;
import com.zenrobex.android.usprogressing.utils.ColorUtils;
import com.zenrobex.android.usprogressing.utils.DateUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Views must be bound by initializeViews before any setup or update method runs, since all of them
 * dereference these fields.
 */
public class AnalyticsActivity extends AppCompatActivity {
    
    private Toolbar toolbar;
    private Spinner spinnerTimeRange;
    
    // Metrics views
    private TextView tvTotalValue;
    private TextView tvAverageValue;
    private TextView tvTotalEntries;
    private TextView tvBestDay;
    private TextView tvStreakInfo;
    
    // Category breakdown
    private CardView cardLearning;
    private CardView cardCreating;
    private CardView cardHealth;
    private CardView cardWealth;
    private CardView cardImpact;
    
    private TextView tvLearningCount;
    private TextView tvCreatingCount;
    private TextView tvHealthCount;
    private TextView tvWealthCount;
    private TextView tvImpactCount;
    
    private TextView tvLearningPercent;
    private TextView tvCreatingPercent;
    private TextView tvHealthPercent;
    private TextView tvWealthPercent;
    private TextView tvImpactPercent;
    
    // Progress bars
    private View barLearning;
    private View barCreating;
    private View barHealth;
    private View barWealth;
    private View barImpact;
    
    /**
     * allEntries (the entries in the selected time range), totalValue and totalEntries are
     * overwritten on each load and read by the update methods called right after, so they only
     * hold meaning after loadAnalyticsData has run.
     */
    private DataManager dataManager;
    private List<ValueEntry> allEntries;
    /**
     * The value points of the entries in the selected range. It is separate from the local
     * totalValue in updateCategoryBreakdown, which sums only the five named categories.
     */
    private int totalValue;
    private int totalEntries;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analytics);
        
        // Fetched before the views are bound because loadAnalyticsData, at the end of onCreate,
        // reads from it.
        dataManager = DataManager.getInstance(this);
        
        initializeViews();
        setupToolbar();
        // The spinner is set up before the first load, so a selection callback that Spinner may
        // deliver after its first layout can run loadAnalyticsData a second time.
        setupSpinner();
        
        loadAnalyticsData();
    }
    
    private void initializeViews() {
        toolbar = findViewById(R.id.toolbar);
        spinnerTimeRange = findViewById(R.id.spinner_time_range);
        
        // Metrics
        tvTotalValue = findViewById(R.id.tv_total_value);
        tvAverageValue = findViewById(R.id.tv_average_value);
        tvTotalEntries = findViewById(R.id.tv_total_entries);
        tvBestDay = findViewById(R.id.tv_best_day);
        tvStreakInfo = findViewById(R.id.tv_streak_info);
        
        // Category cards
        cardLearning = findViewById(R.id.card_learning);
        cardCreating = findViewById(R.id.card_creating);
        cardHealth = findViewById(R.id.card_health);
        cardWealth = findViewById(R.id.card_wealth);
        cardImpact = findViewById(R.id.card_impact);
        
        // Category counts
        tvLearningCount = findViewById(R.id.tv_learning_count);
        tvCreatingCount = findViewById(R.id.tv_creating_count);
        tvHealthCount = findViewById(R.id.tv_health_count);
        tvWealthCount = findViewById(R.id.tv_wealth_count);
        tvImpactCount = findViewById(R.id.tv_impact_count);
        
        // Percentages
        tvLearningPercent = findViewById(R.id.tv_learning_percent);
        tvCreatingPercent = findViewById(R.id.tv_creating_percent);
        tvHealthPercent = findViewById(R.id.tv_health_percent);
        tvWealthPercent = findViewById(R.id.tv_wealth_percent);
        tvImpactPercent = findViewById(R.id.tv_impact_percent);
        
        // Progress bars
        barLearning = findViewById(R.id.bar_learning);
        barCreating = findViewById(R.id.bar_creating);
        barHealth = findViewById(R.id.bar_health);
        barWealth = findViewById(R.id.bar_wealth);
        barImpact = findViewById(R.id.bar_impact);
    }
    
    private void setupToolbar() {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // Guarded because getSupportActionBar can return null, for example if the theme
            // supplies no action bar.
            getSupportActionBar().setTitle("Analytics");
        }
    }
    
    private void setupSpinner() {
        // Setup spinner with time ranges
        String[] timeRanges = {"Last 7 Days", "Last 30 Days", "Last 90 Days", "All Time"};
        
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, timeRanges);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerTimeRange.setAdapter(adapter);
        // Index 1 refers to the second label in timeRanges. It is set before the listener is
        // attached.
        spinnerTimeRange.setSelection(1); // Default to Last 30 Days
        
        spinnerTimeRange.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reload data
                loadAnalyticsData();
            }
            
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
    
    private void loadAnalyticsData() {
        // Replaced on every call, so each reload recomputes everything from the current
        // DataManager contents. Positions 0 to 2 of the spinner keep the last 7, 30 or 90 days up
        // to now; "All Time" keeps every entry.
        allEntries = dataManager.getAllEntries();
        int[] rangeDays = {7, 30, 90};
        int position = spinnerTimeRange.getSelectedItemPosition();
        if (position < rangeDays.length) {
            long since = System.currentTimeMillis() - rangeDays[position] * 24L * 60 * 60 * 1000;
            allEntries.removeIf(entry -> entry.getTimestamp() < since);
        }
        
        // Calculate metrics
        totalValue = 0;
        for (ValueEntry entry : allEntries) {
            totalValue += entry.getValuePoints();
        }
        totalEntries = allEntries.size();
        
        // Update metric displays
        updateMetrics();
        updateCategoryBreakdown();
        updateStreakInfo();
        updateBestDay();
    }
    
    private void updateMetrics() {
        // The zero check avoids dividing by zero on an empty list. For example, 250 points over 8
        // entries gives 31.25, shown as "31.3 VP". String.format uses the default locale, so the
        // decimal separator can vary.
        double avgValue = totalEntries > 0 ? (double) totalValue / totalEntries : 0;
        
        tvTotalValue.setText(String.valueOf(totalValue));
        tvTotalEntries.setText(String.valueOf(totalEntries));
        tvAverageValue.setText(String.format("%.1f VP", avgValue));
    }
    
    private void updateCategoryBreakdown() {
        Map<String, Integer> categoryCounts = new HashMap<>();
        Map<String, Integer> categoryValues = new HashMap<>();
        
        // Count entries and values by category
        for (ValueEntry entry : allEntries) {
            String category = entry.getCategory();
            // Every category string is counted, including ones outside the five shown below. Those
            // are tallied but never displayed and do not enter the percentage total.
            categoryCounts.put(category, categoryCounts.getOrDefault(category, 0) + 1);
            categoryValues.put(category, categoryValues.getOrDefault(category, 0) + entry.getValuePoints());
        }
        
        // Update counts
        int learningCount = categoryCounts.getOrDefault("learning", 0);
        int creatingCount = categoryCounts.getOrDefault("creating", 0);
        int healthCount = categoryCounts.getOrDefault("health", 0);
        int wealthCount = categoryCounts.getOrDefault("wealth", 0);
        int impactCount = categoryCounts.getOrDefault("impact", 0);
        
        int learningValue = categoryValues.getOrDefault("learning", 0);
        int creatingValue = categoryValues.getOrDefault("creating", 0);
        int healthValue = categoryValues.getOrDefault("health", 0);
        int wealthValue = categoryValues.getOrDefault("wealth", 0);
        int impactValue = categoryValues.getOrDefault("impact", 0);
        
        // Update count displays
        tvLearningCount.setText(String.valueOf(learningCount));
        tvCreatingCount.setText(String.valueOf(creatingCount));
        tvHealthCount.setText(String.valueOf(healthCount));
        tvWealthCount.setText(String.valueOf(wealthCount));
        tvImpactCount.setText(String.valueOf(impactCount));
        
        // Calculate percentages based on value points
        int totalValue = learningValue + creatingValue + healthValue + wealthValue + impactValue;
        
        // When the five categories sum to zero or less, the percent labels and bar heights are
        // left untouched, keeping whatever the layout or the previous load set.
        if (totalValue > 0) {
            // Integer division truncates, so the shares need not add up to 100. Values 1, 1, 1, 0,
            // 0 give 33% each, 99% in all.
            int learningPercent = (learningValue * 100) / totalValue;
            int creatingPercent = (creatingValue * 100) / totalValue;
            int healthPercent = (healthValue * 100) / totalValue;
            int wealthPercent = (wealthValue * 100) / totalValue;
            int impactPercent = (impactValue * 100) / totalValue;
            
            // Update percentage displays
            tvLearningPercent.setText(learningPercent + "%");
            tvCreatingPercent.setText(creatingPercent + "%");
            tvHealthPercent.setText(healthPercent + "%");
            tvWealthPercent.setText(wealthPercent + "%");
            tvImpactPercent.setText(impactPercent + "%");
            
            // Update progress bars based on percentages
            int maxPercent = Math.max(learningPercent, 
                            Math.max(creatingPercent, 
                            Math.max(healthPercent, 
                            Math.max(wealthPercent, impactPercent))));
            
            // Guards the division by maxPercent below.
            if (maxPercent > 0) {
                ViewGroup.LayoutParams params;
                // Heights are assigned straight to LayoutParams.height, which is measured in
                // pixels, so 200 is a pixel value, not dp. With shares 50, 25, 25, 0, 0 the max is
                // 50 and the heights become 200, 100, 100, 0, 0.
                int maxHeight = 200;
                
                params = barLearning.getLayoutParams();
                params.height = (learningPercent * maxHeight) / maxPercent;
                
                params = barCreating.getLayoutParams();
                params.height = (creatingPercent * maxHeight) / maxPercent;
                
                params = barHealth.getLayoutParams();
                params.height = (healthPercent * maxHeight) / maxPercent;
                
                params = barWealth.getLayoutParams();
                params.height = (wealthPercent * maxHeight) / maxPercent;
                
                params = barImpact.getLayoutParams();
                params.height = (impactPercent * maxHeight) / maxPercent;
                
                // Changing a LayoutParams field in place does not trigger a new measure, so each
                // bar must request layout for its new height to appear.
                barLearning.requestLayout();
                barCreating.requestLayout();
                barHealth.requestLayout();
                barWealth.requestLayout();
                barImpact.requestLayout();
            }
        }
        
        // Set card backgrounds
        cardLearning.setCardBackgroundColor(ColorUtils.getCategoryColor("learning"));
        cardCreating.setCardBackgroundColor(ColorUtils.getCategoryColor("creating"));
        cardHealth.setCardBackgroundColor(ColorUtils.getCategoryColor("health"));
        cardWealth.setCardBackgroundColor(ColorUtils.getCategoryColor("wealth"));
        cardImpact.setCardBackgroundColor(ColorUtils.getCategoryColor("impact"));
    }
    
    private void updateStreakInfo() {
        int streakCount = dataManager.getStreakCount();
        // Only a count of exactly 1 drops the plural: 1 gives "1 day", while 0 and 2 give "0 days"
        // and "2 days".
        tvStreakInfo.setText(streakCount + " day" + (streakCount != 1 ? "s" : ""));
        
        // Color based on whether a streak is active
        if (streakCount > 0) {
            tvStreakInfo.setTextColor(ColorUtils.getCategoryColor("health"));
        } else {
            tvStreakInfo.setTextColor(Color.GRAY);
        }
    }
    
    private void updateBestDay() {
        // The early return skips building the map when there is nothing to group.
        if (allEntries.isEmpty()) {
            tvBestDay.setText("No data yet");
            return;
        }
        
        // Calculate daily totals
        Map<Long, Integer> dailyTotals = new HashMap<>();
        
        for (ValueEntry entry : allEntries) {
            // Entries are bucketed by the start-of-day timestamp from DateUtils, so all entries on
            // the same day add into one total under that key.
            long dayStart = DateUtils.getStartOfDay(entry.getTimestamp());
            dailyTotals.put(dayStart, dailyTotals.getOrDefault(dayStart, 0) + entry.getValuePoints());
        }
        
        // Find best day
        long bestDay = 0;
        int bestValue = 0;
        
        for (Map.Entry<Long, Integer> entry : dailyTotals.entrySet()) {
            // The strict comparison keeps the first day seen among ties. HashMap iteration order
            // is unspecified, so which tied day is shown is not fixed.
            if (entry.getValue() > bestValue) {
                bestValue = entry.getValue();
                bestDay = entry.getKey();
            }
        }
        
        if (bestDay > 0) {
            String formattedDate = DateUtils.formatDateShort(bestDay);
            // Shows the day and its total, for example a day with entries of 30 and 45 points
            // reads "<date> - 75 VP".
            tvBestDay.setText(formattedDate + " - " + bestValue + " VP");
        } else {
            tvBestDay.setText("No data yet");
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home id is the up arrow enabled in setupToolbar. Finishing the activity returns to
        // whatever screen launched it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        // Any other menu item is passed to the superclass for its default handling.
        return super.onOptionsItemSelected(item);
    }
}
