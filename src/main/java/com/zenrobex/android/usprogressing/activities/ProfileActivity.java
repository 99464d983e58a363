/*
 * Shows and edits the stored user profile. onCreate gets the DataManager and AchievementManager
 * through getInstance and reads the profile, then binds the views, fills them, wires the buttons
 * and starts a background load of achievements. The edit dialog and the preference form both write
 * into the same UserProfile object and pass it to DataManager.updateProfile, and each callback
 * moves back to the UI thread before touching views. Export and reset run on plain worker threads:
 * one writes a JSON summary under the app's external files folder, the other empties the internal
 * data folder and has the managers load their first-start state, and both report by toast. The
 * order of steps in onCreate matters because each step reads fields that the earlier ones set.
 */
package com.zenrobex.android.usprogressing.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.zenrobex.android.usprogressing.R;
import com.zenrobex.android.usprogressing.UsProgressingApplication;
import com.zenrobex.android.usprogressing.adapters.AchievementsAdapter;
import com.zenrobex.android.usprogressing.data.Achievement;
import com.zenrobex.android.usprogressing.data.AchievementManager;
import com.zenrobex.android.usprogressing.data.DataManager;
import com.zenrobex.android.usprogressing.data.UserProfile;
import com.zenrobex.android.usprogressing.utils.ValidationUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * All view and data fields are assigned in onCreate before any listener can fire, so the handlers
 * use them without null checks. The exception is userProfile, which may come back null from
 * DataManager and is checked at every use.
 */
public class ProfileActivity extends AppCompatActivity {
    
    // UI components
    private Toolbar toolbar;
    private ImageView ivAvatar;
    private TextView tvUserName, tvUserTitle, tvTotalValue, tvTotalEntries;
    private TextView tvAchievementCount, tvStreakCount, tvMemberSince;
    private CardView cardEditProfile, cardAchievements, cardPreferences, cardExport;
    private RecyclerView rvAchievements;
    private SwitchMaterial switchNotifications, switchDarkTheme;
    private EditText etDailyGoalTarget;
    private MaterialButton btnSavePreferences, btnExportData, btnResetData;
    
    // Data components
    private DataManager dataManager;
    private AchievementManager achievementManager;
    /**
     * One mutable instance shared by the edit dialog and savePreferences. Both change it in place
     * before calling updateProfile, and the onError branches put the earlier values back, so a
     * later save does not store what failed.
     */
    private UserProfile userProfile;
    /**
     * Null until the background thread in loadAchievements assigns it. The adapter is first built
     * with this null value and later receives the loaded list through updateAchievements.
     */
    private List<Achievement> achievements;
    private AchievementsAdapter achievementsAdapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        
        // Both managers and the profile are read before any view is bound, because loadProfileData
        // and loadAchievements use them right after.
        dataManager = DataManager.getInstance(this);
        achievementManager = AchievementManager.getInstance(this);
        userProfile = dataManager.getProfile();
        
        // Views must be found before setupToolbar, setupRecyclerView and loadProfileData, which
        // dereference them. setupRecyclerView also runs before loadAchievements, so the adapter
        // already exists when the worker's UI block updates it.
        initializeViews();
        setupToolbar();
        setupRecyclerView();
        loadProfileData();
        setupClickListeners();
        loadAchievements();
    }
    
    private void initializeViews() {
        toolbar = findViewById(R.id.toolbar);
        ivAvatar = findViewById(R.id.iv_avatar);
        tvUserName = findViewById(R.id.tv_user_name);
        tvUserTitle = findViewById(R.id.tv_user_title);
        tvTotalValue = findViewById(R.id.tv_total_value);
        tvTotalEntries = findViewById(R.id.tv_total_entries);
        tvAchievementCount = findViewById(R.id.tv_achievement_count);
        tvStreakCount = findViewById(R.id.tv_streak_count);
        tvMemberSince = findViewById(R.id.tv_member_since);
        
        cardEditProfile = findViewById(R.id.card_edit_profile);
        cardAchievements = findViewById(R.id.card_achievements);
        cardPreferences = findViewById(R.id.card_preferences);
        cardExport = findViewById(R.id.card_export);
        
        rvAchievements = findViewById(R.id.rv_achievements);
        switchNotifications = findViewById(R.id.switch_notifications);
        switchDarkTheme = findViewById(R.id.switch_dark_theme);
        etDailyGoalTarget = findViewById(R.id.et_daily_goal_target);
        btnSavePreferences = findViewById(R.id.btn_save_preferences);
        btnExportData = findViewById(R.id.btn_export_data);
        btnResetData = findViewById(R.id.btn_reset_data);
    }
    
    private void setupToolbar() {
        // The support action bar is only available after setSupportActionBar, hence the null
        // check. The up arrow enabled here is handled in onOptionsItemSelected.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Profile");
        }
    }
    
    private void setupRecyclerView() {
        achievementsAdapter = new AchievementsAdapter(achievements);
        rvAchievements.setLayoutManager(new LinearLayoutManager(this));
        rvAchievements.setAdapter(achievementsAdapter);
        // With nested scrolling off, the list does not handle scroll gestures itself and leaves
        // them to an enclosing scrolling parent.
        rvAchievements.setNestedScrollingEnabled(false);
    }
    
    private void loadProfileData() {
        // With no stored profile, every field keeps its layout default, including the entry count.
        if (userProfile != null) {
            tvUserName.setText(userProfile.getUserName());
            tvUserTitle.setText(userProfile.getUserTitle());
            tvTotalValue.setText(String.valueOf(userProfile.getTotalLifetimeValue()));
            tvStreakCount.setText(String.valueOf(userProfile.getStreakCount()));
            switchNotifications.setChecked(userProfile.isNotificationsEnabled());
            switchDarkTheme.setChecked("dark".equals(userProfile.getThemePreference()));
            etDailyGoalTarget.setText(String.valueOf(userProfile.getDailyGoalTarget()));
            
            // Member since (shows the current date)
            tvMemberSince.setText("Member since " + 
                new SimpleDateFormat("MMMM yyyy", Locale.getDefault())
                    .format(new Date()));
            
            // Get total entries count
            int entryCount = dataManager.getEntryCount();
            // The entry count is read from DataManager on the UI thread, unlike the achievement
            // data, which is loaded off it.
            tvTotalEntries.setText(String.valueOf(entryCount));
        }
    }
    
    private void loadAchievements() {
        // Load achievements in background
        new Thread(() -> {
            // initialize and getAllAchievements run off the main thread and the field is assigned
            // from this worker. Only the later runOnUiThread block touches views.
            achievementManager.initialize();
            achievements = achievementManager.getAllAchievements();
            
            runOnUiThread(() -> {
                // The counts are read on the UI thread after initialize has finished. For example,
                // 3 unlocked out of 12 shows as "3/12".
                int unlockedCount = achievementManager.getUnlockedCount();
                int totalCount = achievementManager.getTotalCount();
                
                tvAchievementCount.setText(unlockedCount + "/" + totalCount);
                
                // The adapter is created in onCreate before this thread starts, so this check only
                // matters if that order changes.
                if (achievementsAdapter != null) {
                    achievementsAdapter.updateAchievements(achievements);
                }
            });
        }).start();
    }
    
    private void setupClickListeners() {
        cardEditProfile.setOnClickListener(v -> showEditProfileDialog());
        
        btnSavePreferences.setOnClickListener(v -> savePreferences());
        
        btnExportData.setOnClickListener(v -> exportData(this));
        
        btnResetData.setOnClickListener(v -> showResetDataDialog());
        
        // Toggling the switch calls applyTheme, which stores and applies the choice;
        // savePreferences never reads this switch's state.
        switchDarkTheme.setOnCheckedChangeListener((buttonView, isChecked) -> {
            applyTheme(isChecked);
        });
    }
    
    private void showEditProfileDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Inflating with a null parent means the layout root's own layout params are not applied;
        // the dialog provides the container.
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_edit_profile, null);
        builder.setView(dialogView);
        
        EditText etEditName = dialogView.findViewById(R.id.et_edit_name);
        EditText etEditTitle = dialogView.findViewById(R.id.et_edit_title);
        MaterialButton btnSave = dialogView.findViewById(R.id.btn_save_profile);
        MaterialButton btnCancel = dialogView.findViewById(R.id.btn_cancel_profile);
        
        // Pre-fill current data
        etEditName.setText(userProfile != null ? userProfile.getUserName() : "");
        etEditTitle.setText(userProfile != null ? userProfile.getUserTitle() : "");
        
        // The dialog is created before the button listeners are set, so the save and cancel
        // lambdas can dismiss it. These are layout buttons rather than standard dialog buttons, so
        // the dialog closes only through the explicit dismiss calls.
        AlertDialog dialog = builder.create();
        
        btnSave.setOnClickListener(v -> {
            String name = etEditName.getText().toString().trim();
            String title = etEditTitle.getText().toString().trim();
            
            // The name is checked before the title and the first failure returns early, so only
            // one field shows an error at a time. The actual rules live in ValidationUtils, and
            // the error text only describes them.
            if (!ValidationUtils.isValidUserName(name)) {
                etEditName.setError("Name must be 2-50 characters and contain only letters");
                etEditName.requestFocus();
                return;
            }
            
            if (!ValidationUtils.isValidUserTitle(title)) {
                etEditTitle.setError("Title must be 2-50 characters");
                etEditTitle.requestFocus();
                return;
            }
            
            // If the profile is null, valid input does nothing and the dialog stays open.
            if (userProfile != null) {
                String oldName = userProfile.getUserName();
                String oldTitle = userProfile.getUserTitle();
                userProfile.setUserName(name);
                userProfile.setUserTitle(title);
                
                // Both outcomes hop to the UI thread before touching views. The dialog closes only
                // on success, so after an error it stays open with the typed values for another
                // try.
                dataManager.updateProfile(userProfile, new DataManager.DataCallback() {
                    @Override
                    public void onSuccess(String message) {
                        runOnUiThread(() -> {
                            tvUserName.setText(name);
                            tvUserTitle.setText(title);
                            dialog.dismiss();
                            Toast.makeText(ProfileActivity.this, "Profile updated successfully", Toast.LENGTH_SHORT).show();
                        });
                    }
                    
                    @Override
                    public void onError(String error) {
                        runOnUiThread(() -> {
                            userProfile.setUserName(oldName);
                            userProfile.setUserTitle(oldTitle);
                            Toast.makeText(ProfileActivity.this, "Failed to update profile: " + error, Toast.LENGTH_SHORT).show();
                        });
                    }
                });
            }
        });
        
        btnCancel.setOnClickListener(v -> dialog.dismiss());
        
        dialog.show();
    }
    
    private void savePreferences() {
        String goalTargetStr = etDailyGoalTarget.getText().toString().trim();
        
        if (goalTargetStr.isEmpty()) {
            etDailyGoalTarget.setError("Please enter a daily goal target");
            etDailyGoalTarget.requestFocus();
            return;
        }
        
        int dailyGoalTarget;
        try {
            // Parsing and the range check share one try block, so non-numeric text and overflow
            // both land in the NumberFormatException branch. For example, "0" fails the range,
            // "1000" passes, and "abc" or "99999999999" throws.
            dailyGoalTarget = Integer.parseInt(goalTargetStr);
            if (dailyGoalTarget < 1 || dailyGoalTarget > 1000) {
                etDailyGoalTarget.setError("Target must be between 1 and 1000");
                etDailyGoalTarget.requestFocus();
                return;
            }
        } catch (NumberFormatException e) {
            etDailyGoalTarget.setError("Please enter a valid number");
            etDailyGoalTarget.requestFocus();
            return;
        }
        
        if (userProfile != null) {
            // The notification switch and the goal are written into the shared profile together
            // and saved in one updateProfile call; the dark theme switch is not part of it.
            boolean oldNotifications = userProfile.isNotificationsEnabled();
            int oldDailyGoalTarget = userProfile.getDailyGoalTarget();
            userProfile.setNotificationsEnabled(switchNotifications.isChecked());
            userProfile.setDailyGoalTarget(dailyGoalTarget);
            
            dataManager.updateProfile(userProfile, new DataManager.DataCallback() {
                @Override
                public void onSuccess(String message) {
                    runOnUiThread(() -> {
                        Toast.makeText(ProfileActivity.this, "Preferences saved successfully", Toast.LENGTH_SHORT).show();
                    });
                }
                
                @Override
                public void onError(String error) {
                    runOnUiThread(() -> {
                        userProfile.setNotificationsEnabled(oldNotifications);
                        userProfile.setDailyGoalTarget(oldDailyGoalTarget);
                        Toast.makeText(ProfileActivity.this, "Failed to save preferences: " + error, Toast.LENGTH_SHORT).show();
                    });
                }
            });
        }
    }
    
    private void applyTheme(boolean isDark) {
        // Stores the choice in the profile, then applies it to every screen.
        if (userProfile != null) {
            userProfile.setThemePreference(isDark ? "dark" : "light");
            dataManager.updateProfile(userProfile, null);
        }
        UsProgressingApplication.applyThemePreference(isDark ? "dark" : "light");
        Toast.makeText(this, "Theme preference saved", Toast.LENGTH_SHORT).show();
    }
    
    /**
     * The worker thread also reads the profile and the DataManager totals; only the toasts go
     * through runOnUiThread. Static, so the dashboard's Export menu item runs this same code.
     */
    static void exportData(Activity activity) {
        DataManager dataManager = DataManager.getInstance(activity);
        UserProfile userProfile = dataManager.getProfile();
        new Thread(() -> {
            try {
                // Create export directory
                File exportDir = new File(activity.getExternalFilesDir(null), "exports");
                // The result of mkdirs is not checked. If the folder cannot be created, the
                // FileWriter below throws IOException and the failure toast is shown.
                if (!exportDir.exists()) {
                    exportDir.mkdirs();
                }
                
                // Create export file
                String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
                    .format(new Date());
                // The name has seconds resolution from the yyyyMMdd_HHmmss pattern. Two exports
                // within the same second therefore get the same name, and FileWriter truncates, so
                // the later one overwrites the earlier.
                File exportFile = new File(exportDir, "us_progressing_data_" + timestamp + ".json");
                
                // Create JSON export
                StringBuilder exportData = new StringBuilder();
                // The JSON is assembled by hand: the date and name go in quotes, the three numbers
                // go unquoted, and the last field, entryCount, has no trailing comma.
                exportData.append("{\n");
                exportData.append("  \"exportDate\": \"").append(
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date())
                ).append("\",\n");
                exportData.append("  \"userName\": \"").append(userProfile != null ? userProfile.getUserName() : "").append("\",\n");
                exportData.append("  \"totalValue\": ").append(dataManager.getTotalValue()).append(",\n");
                exportData.append("  \"streakCount\": ").append(dataManager.getStreakCount()).append(",\n");
                exportData.append("  \"entryCount\": ").append(dataManager.getEntryCount()).append("\n");
                exportData.append("}");
                
                // Write to file
                try (FileWriter writer = new FileWriter(exportFile)) {
                    // try-with-resources closes the writer even if write throws, and the
                    // IOException then reaches the outer catch, which shows the failure toast.
                    writer.write(exportData.toString());
                }
                
                activity.runOnUiThread(() -> {
                    Toast.makeText(activity, 
                        "Data exported to: " + exportFile.getAbsolutePath(), 
                        Toast.LENGTH_LONG).show();
                });
                
            } catch (IOException e) {
                activity.runOnUiThread(() -> {
                    Toast.makeText(activity, 
                        "Failed to export data: " + e.getMessage(), 
                        Toast.LENGTH_LONG).show();
                });
            }
        }).start();
    }
    
    /**
     * This is the first of two dialogs. Its Reset button only opens the second confirmation in
     * resetAllData; nothing is deleted here.
     */
    private void showResetDataDialog() {
        new MaterialAlertDialogBuilder(this)
                .setTitle("Reset All Data")
                .setMessage("This will permanently delete all your data including entries, goals, and achievements. This action cannot be undone. Are you sure you want to continue?")
                .setPositiveButton("Reset", (dialog, which) -> {
                    resetAllData();
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
    
    private void resetAllData() {
        // Show confirmation dialog
        new MaterialAlertDialogBuilder(this)
                .setTitle("Final Confirmation")
                .setMessage("Please type 'CONFIRM' to proceed with data reset")
                .setView(R.layout.dialog_confirm_reset)
                .setPositiveButton("Reset", (dialog, which) -> {
                    // Nothing is deleted unless the field holds the word that the message asks for.
                    EditText etConfirm = ((Dialog) dialog).findViewById(R.id.et_confirm_reset);
                    if (!"CONFIRM".equals(etConfirm.getText().toString().trim())) {
                        Toast.makeText(this, "Type CONFIRM to reset your data", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Deletion runs on a worker thread after this toast. Only the direct entries
                    // of the internal "data" folder are deleted, and a missing folder or null
                    // listing goes straight to reloading the managers and the completion message.
                    Toast.makeText(this, "Data reset in progress...", Toast.LENGTH_SHORT).show();
                    
                    // Perform reset in background
                    new Thread(() -> {
                        // Clear all data files
                        File dataDir = new File(getFilesDir(), "data");
                        if (dataDir.exists()) {
                            File[] files = dataDir.listFiles();
                            if (files != null) {
                                for (File file : files) {
                                    file.delete();
                                }
                            }
                        }
                        // The managers then hold what they hold at a first start.
                        dataManager.reinitialize();
                        achievementManager.reinitialize();
                        
                        runOnUiThread(() -> {
                            Toast.makeText(ProfileActivity.this, "All data has been reset", Toast.LENGTH_LONG).show();
                            finish(); // Close activity
                        });
                    }).start();
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home id is the up arrow enabled in setupToolbar; tapping it simply finishes this
        // screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
