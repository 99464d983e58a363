/*
 * A form for logging one value entry. The user picks a category from a spinner, types a title and
 * description, and sets three sliders whose labels update as they move. saveEntry checks each
 * field through ValidationUtils, builds a ValueEntry stamped with the current time, and passes it
 * to DataManager.addValueEntry, keeping the save button disabled until the callback returns on the
 * UI thread. On success the form resets to its defaults so another entry can be logged. The screen
 * stays open unless the user taps the snackbar action, cancel or the up arrow.
 */
package com.zenrobex.android.usprogressing.activities;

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
import androidx.cardview.widget.CardView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.slider.Slider;
import com.google.android.material.snackbar.Snackbar;
import com.zenrobex.android.usprogressing.R;
import com.zenrobex.android.usprogressing.data.DataManager;
import com.zenrobex.android.usprogressing.data.ValueEntry;
import com.zenrobex.android.usprogressing.utils.ColorUtils;
import com.zenrobex.android.usprogressing.utils.ValidationUtils;

public class ValueTrackerActivity extends AppCompatActivity {
    
    // UI components
    private Toolbar toolbar;
    private Spinner spinnerCategory;
    private EditText etTitle, etDescription;
    private Slider sliderValuePoints, sliderTimeMinutes, sliderMoodRating;
    private TextView tvValuePoints, tvTimeMinutes, tvMoodRating;
    private CardView cardCategoryPreview;
    private TextView tvCategoryPreview;
    private MaterialButton btnSave, btnCancel;
    
    // Data components
    private DataManager dataManager;
    /**
     * This lower-case key is passed to ColorUtils and ValueEntry. Its default matches spinner
     * position 0, so the preview is correct before any selection event arrives.
     */
    private String selectedCategory = "learning";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_value_tracker);
        
        dataManager = DataManager.getInstance(this);
        
        initializeViews();
        setupToolbar();
        setupSpinner();
        setupSliders();
        setupClickListeners();
        // Called once directly so the preview card is filled before the spinner's first selection
        // callback.
        updateCategoryPreview();
    }
    
    private void initializeViews() {
        toolbar = findViewById(R.id.toolbar);
        spinnerCategory = findViewById(R.id.spinner_category);
        etTitle = findViewById(R.id.et_title);
        etDescription = findViewById(R.id.et_description);
        sliderValuePoints = findViewById(R.id.slider_value_points);
        sliderTimeMinutes = findViewById(R.id.slider_time_minutes);
        sliderMoodRating = findViewById(R.id.slider_mood_rating);
        tvValuePoints = findViewById(R.id.tv_value_points);
        tvTimeMinutes = findViewById(R.id.tv_time_minutes);
        tvMoodRating = findViewById(R.id.tv_mood_rating);
        cardCategoryPreview = findViewById(R.id.card_category_preview);
        tvCategoryPreview = findViewById(R.id.tv_category_preview);
        btnSave = findViewById(R.id.btn_save);
        btnCancel = findViewById(R.id.btn_cancel);
    }
    
    private void setupToolbar() {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Log Value Entry");
        }
    }
    
    private void setupSpinner() {
        String[] categories = {"Learning", "Creating", "Health", "Wealth", "Impact"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, categories);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCategory.setAdapter(adapter);
        
        spinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the order of the categories array. Changing that array needs
                // matching cases here and in updateCategoryPreview; an unmatched position leaves
                // selectedCategory at its previous value.
                switch (position) {
                    case 0: selectedCategory = "learning"; break;
                    case 1: selectedCategory = "creating"; break;
                    case 2: selectedCategory = "health"; break;
                    case 3: selectedCategory = "wealth"; break;
                    case 4: selectedCategory = "impact"; break;
                }
                updateCategoryPreview();
            }
            
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }
        });
    }
    
    private void setupSliders() {
        // Value Points Slider
        sliderValuePoints.addOnChangeListener((slider, value, fromUser) -> {
            // Slider values are floats, so each listener rounds to the nearest whole number before
            // building its label.
            int points = Math.round(value);
            tvValuePoints.setText(points + " VP");
        });
        
        // Time Minutes Slider
        sliderTimeMinutes.addOnChangeListener((slider, value, fromUser) -> {
            int minutes = Math.round(value);
            // Values under 60 show as plain minutes, others as hours and minutes. For example, 90
            // gives "1h 30m", 120 gives "2 hours" and 60 gives "1 hour".
            if (minutes < 60) {
                tvTimeMinutes.setText(minutes + " minutes");
            } else {
                int hours = minutes / 60;
                int remainingMinutes = minutes % 60;
                if (remainingMinutes == 0) {
                    tvTimeMinutes.setText(hours + " hour" + (hours > 1 ? "s" : ""));
                } else {
                    tvTimeMinutes.setText(hours + "h " + remainingMinutes + "m");
                }
            }
        });
        
        // Mood Rating Slider (1-5)
        sliderMoodRating.addOnChangeListener((slider, value, fromUser) -> {
            int rating = Math.round(value);
            String moodText;
            switch (rating) {
                case 1: moodText = "Poor"; break;
                case 2: moodText = "Fair"; break;
                case 3: moodText = "Good"; break;
                case 4: moodText = "Great"; break;
                case 5: moodText = "Excellent"; break;
                // Any rounded value outside 1 to 5 falls back to "Good", the same label as 3.
                default: moodText = "Good"; break;
            }
            tvMoodRating.setText(moodText);
        });
    }
    
    private void setupClickListeners() {
        btnSave.setOnClickListener(v -> saveEntry());
        btnCancel.setOnClickListener(v -> finish());
    }
    
    private void updateCategoryPreview() {
        // The color comes from ColorUtils for the lower-case key. The switch only maps that key to
        // its display label, using "Unknown" for anything else.
        int color = ColorUtils.getCategoryColor(selectedCategory);
        cardCategoryPreview.setCardBackgroundColor(color);
        
        String displayName;
        switch (selectedCategory) {
            case "learning": displayName = "Learning"; break;
            case "creating": displayName = "Creating"; break;
            case "health": displayName = "Health"; break;
            case "wealth": displayName = "Wealth"; break;
            case "impact": displayName = "Impact"; break;
            default: displayName = "Unknown"; break;
        }
        tvCategoryPreview.setText(displayName);
    }
    
    private void saveEntry() {
        String title = etTitle.getText().toString().trim();
        String description = etDescription.getText().toString().trim();
        // The slider values are rounded the same way as in the label listeners, so the saved
        // numbers match what was displayed.
        int valuePoints = Math.round(sliderValuePoints.getValue());
        int timeMinutes = Math.round(sliderTimeMinutes.getValue());
        int moodRating = Math.round(sliderMoodRating.getValue());
        
        // Validate input
        if (!ValidationUtils.isValidTitle(title)) {
            etTitle.setError("Title must be between 3 and 100 characters");
            etTitle.requestFocus();
            return;
        }
        
        if (!ValidationUtils.isValidDescription(description)) {
            etDescription.setError("Description must not exceed 500 characters");
            etDescription.requestFocus();
            return;
        }
        
        if (!ValidationUtils.isValidValuePoints(valuePoints)) {
            Toast.makeText(this, "Value points must be between 1 and 10", Toast.LENGTH_SHORT).show();
            return;
        }
        
        if (!ValidationUtils.isValidTimeMinutes(timeMinutes)) {
            Toast.makeText(this, "Time must be between 0 and 1440 minutes", Toast.LENGTH_SHORT).show();
            return;
        }
        
        if (!ValidationUtils.isValidMoodRating(moodRating)) {
            Toast.makeText(this, "Mood rating must be between 1 and 5", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // Create value entry
        ValueEntry entry = new ValueEntry.Builder(selectedCategory, title)
                .description(description)
                .valuePoints(valuePoints)
                .timeMinutes(timeMinutes)
                .moodRating(moodRating)
                .timestamp(System.currentTimeMillis())
                .build();
        
        // Save to data manager
        btnSave.setEnabled(false);
        // The button is disabled before addValueEntry so a second tap cannot save a duplicate
        // while the first save is pending. Both callback branches enable it again.
        btnSave.setText("Saving...");
        
        dataManager.addValueEntry(entry, new DataManager.DataCallback() {
            @Override
            public void onSuccess(String message) {
                // Both callbacks move to the UI thread before touching views. The snackbar's View
                // action closes the screen; otherwise the form stays open, cleared for a new
                // entry.
                runOnUiThread(() -> {
                    btnSave.setEnabled(true);
                    btnSave.setText("Save Entry");
                    
                    // Show success message
                    Snackbar.make(findViewById(android.R.id.content), 
                        "Value entry saved successfully!", Snackbar.LENGTH_LONG)
                        .setAction("View", v -> finish())
                        .show();
                    
                    // Clear form
                    clearForm();
                });
            }
            
            @Override
            public void onError(String error) {
                runOnUiThread(() -> {
                    btnSave.setEnabled(true);
                    btnSave.setText("Save Entry");
                    Toast.makeText(ValueTrackerActivity.this, 
                        "Failed to save entry: " + error, Toast.LENGTH_LONG).show();
                });
            }
        });
    }
    
    private void clearForm() {
        etTitle.setText("");
        etDescription.setText("");
        // The defaults are 5, 30 and 3. The labels are also set directly to match what the
        // listeners would show for these values, so they are correct without relying on the change
        // listeners firing.
        sliderValuePoints.setValue(5);
        sliderTimeMinutes.setValue(30);
        sliderMoodRating.setValue(3);
        
        tvValuePoints.setText("5 VP");
        tvTimeMinutes.setText("30 minutes");
        tvMoodRating.setText("Good");
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the form without saving, the same as cancel.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
