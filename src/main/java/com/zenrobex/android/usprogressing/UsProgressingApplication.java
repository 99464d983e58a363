/*
 * Sets up process-wide state when Android creates the application. It stores this instance and the
 * application context in static fields, then fetches the DataManager and AchievementManager
 * singletons, applies the stored theme choice and initializes achievements. Static getters give
 * code without a Context access to the instance and context; both return null until onCreate has
 * run.
 */
package com.zenrobex.android.usprogressing;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;

import com.zenrobex.android.usprogressing.data.AchievementManager;
import com.zenrobex.android.usprogressing.data.DataManager;
import com.zenrobex.android.usprogressing.data.UserProfile;

/**
 * Main Application class for Us Progressing
 */
public class UsProgressingApplication extends Application {

    private static final String TAG = "UsProgressingApp";

    // Application instance for singleton access
    private static UsProgressingApplication instance;

    // Application context for getting context in static methods
    private static Context appContext;

    // Data manager
    private DataManager dataManager;

    // Achievement manager
    private AchievementManager achievementManager;

    @Override
    public void onCreate() {
        super.onCreate();

        // Store instance and context
        instance = this;
        // Must be set before the two initializers below, because both pass appContext to
        // getInstance and would otherwise receive null.
        appContext = getApplicationContext();

        // Initialize data layer
        initializeDataLayer();

        // Apply the stored theme choice
        UserProfile profile = dataManager.getProfile();
        if (profile != null) {
            applyThemePreference(profile.getThemePreference());
        }

        // Initialize achievement system
        initializeAchievementSystem();

        Log.d(TAG, "Us Progressing application initialized successfully");
    }

    /**
     * Initialize the data layer
     */
    private void initializeDataLayer() {
        dataManager = DataManager.getInstance(appContext);
        Log.d(TAG, "DataManager initialized");
    }

    /**
     * Initialize the achievement system
     */
    private void initializeAchievementSystem() {
        achievementManager = AchievementManager.getInstance(appContext);
        // The achievement system needs an explicit initialize() after getInstance, and this is the
        // only place that makes that call.
        achievementManager.initialize();
        Log.d(TAG, "AchievementManager initialized");
    }

    /**
     * Apply a theme preference ("dark" or "light") to every screen
     */
    public static void applyThemePreference(String themePreference) {
        AppCompatDelegate.setDefaultNightMode("dark".equals(themePreference)
                ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
    }

    /**
     * Get the application instance for singleton access
     *
     * @return UsProgressingApplication instance
     */
    public static UsProgressingApplication getInstance() {
        // Null if called before onCreate, for example from a static initializer that runs earlier.
        return instance;
    }

    /**
     * Get application context for use in static methods
     *
     * @return Application context
     */
    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Get the data manager instance
     *
     * @return DataManager instance
     */
    public DataManager getDataManager() {
        // Set once in onCreate and never reassigned afterwards.
        return dataManager;
    }

    /**
     * Get the achievement manager instance
     *
     * @return AchievementManager instance
     */
    public AchievementManager getAchievementManager() {
        return achievementManager;
    }
}
