/*
 * Keeps the app's single list of achievements in memory and mirrors it to a JSON array file under
 * the app's files directory. initialize loads that file, or, when it is absent, empty, unreadable
 * or holds no achievements, builds a default set and writes it out. updateProgress and
 * checkGoalAchievement then move progress forward, drawing on DataManager for totals and streaks.
 * They save the whole list after any change, and Achievement unlocks itself once progress reaches
 * its target. The query methods filter and sort the cached list. Only getAllAchievements,
 * updateProgress and checkGoalAchievement trigger lazy initialization; the others simply read
 * whatever is already loaded.
 */
package com.zenrobex.android.usprogressing.data;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * AchievementManager handles all achievement-related operations, tracking unlocks
 * and persisting achievement progress.
 */
public class AchievementManager {
    private static final String TAG = "AchievementManager";

    // File storage constants
    private static final String FILE_ACHIEVEMENTS = "achievements.json";

    /**
     * Shared by every caller once created. The first Context passed to getInstance decides which
     * application context the manager uses.
     */
    private static AchievementManager instance;

    private final Context context;
    private final DataManager dataManager;

    // In-memory cache
    private List<Achievement> achievements;
    /**
     * Set after the first initialize attempt, success or fallback, so a failed load is never
     * retried in the same process.
     */
    private boolean isInitialized = false;

    /**
     * Private constructor for singleton pattern
     */
    private AchievementManager(Context context) {
        // Keeping the application context lets the singleton outlive the Activity or Service that
        // first requested it.
        this.context = context.getApplicationContext();
        this.dataManager = DataManager.getInstance(context);
        this.achievements = new ArrayList<>();
    }

    /**
     * Get singleton instance
     */
    public static synchronized AchievementManager getInstance(Context context) {
        // The synchronized method keeps two threads from each creating an instance. No other
        // method is synchronized.
        if (instance == null) {
            instance = new AchievementManager(context);
        }
        return instance;
    }

    /**
     * Initialize achievements
     */
    public void initialize() {
        // A second call is a no-op, so the file is read at most once per process.
        if (isInitialized) {
            return;
        }

        try {
            // Try to read from JSON storage
            String json = readAchievementsFile();
            // A missing file and a read error give null; they, an empty file and a file that holds
            // no achievements (DataManager first writes it as []) lead to defaults. Those defaults
            // are then saved, replacing whatever the file held.
            JSONArray array = json != null && !json.isEmpty() ? new JSONArray(json) : new JSONArray();
            if (array.length() > 0) {
                // Parse existing data
                // Clearing first makes a re-parse replace the list rather than append to it.
                achievements.clear();
                for (int i = 0; i < array.length(); i++) {
                    // One malformed or out-of-range entry (for example a stored rarity of 7, which
                    // the Builder rejects) is skipped, so the others keep their stored progress.
                    try {
                        achievements.add(Achievement.fromJSON(array.getJSONObject(i)));
                    } catch (Exception e) {
                        Log.e(TAG, "Skipped a malformed achievement", e);
                    }
                }
                Log.d(TAG, "Loaded " + achievements.size() + " achievements");
            } else {
                // Create default achievements
                createDefaultAchievements();
            }

            isInitialized = true;
        } catch (Exception e) {
            // Reached when the file is not a JSON array at all; defaults then overwrite it.
            Log.e(TAG, "Failed to initialize achievements", e);
            // Create default achievements as fallback
            createDefaultAchievements();
            isInitialized = true;
        }
    }

    /**
     * Load achievements again, for example after a reset deleted the file, which gives the
     * default set
     */
    public void reinitialize() {
        isInitialized = false;
        initialize();
    }

    /**
     * Read achievements from JSON file
     */
    private String readAchievementsFile() {
        // This path must match the one writeAchievementsFile builds: the data subdirectory of
        // getFilesDir.
        File file = new File(context.getFilesDir(), "data/" + FILE_ACHIEVEMENTS);

        if (!file.exists()) {
            return null;
        }

        StringBuilder content = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are joined without newlines. That is harmless for the JSON written by
                // saveAchievements, since JSONArray.toString escapes any newline inside strings.
                content.append(line);
            }
            return content.toString();
        } catch (IOException e) {
            Log.e(TAG, "Failed to read achievements file", e);
            return null;
        }
    }

    /**
     * Write achievements to JSON file
     */
    private void writeAchievementsFile(String content) {
        // mkdirs creates the data directory on the first save. Its boolean result isn't checked,
        // so a failure surfaces as the IOException below.
        File dir = new File(context.getFilesDir(), "data");
        if (!dir.exists()) {
            dir.mkdirs();
        }

        File file = new File(dir, FILE_ACHIEVEMENTS);

        // FileWriter truncates the existing file, so each save replaces the whole array. Write
        // errors are only logged, leaving memory and disk possibly out of step.
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(content);
            writer.flush();
        } catch (IOException e) {
            Log.e(TAG, "Failed to write achievements file", e);
        }
    }

    /**
     * Create default achievement set
     */
    private void createDefaultAchievements() {
        // Clearing drops any partly parsed entries left by a failed load in initialize.
        achievements.clear();

        // Learning Achievements
        achievements.add(new Achievement.Builder("First Knowledge", "learning")
                .description("Complete your first learning activity")
                .iconName("book")
                .requiredValue(1)
                .rarity(Achievement.RARITY_COMMON)
                .pointsAwarded(5)
                .build());

        // Categories here must match the category strings callers pass to updateProgress, because
        // matching there uses exact equals.
        achievements.add(new Achievement.Builder("Knowledge Seeker", "learning")
                .description("Complete 10 learning activities")
                .iconName("book")
                .requiredValue(10)
                .rarity(Achievement.RARITY_UNCOMMON)
                .pointsAwarded(15)
                .build());

        achievements.add(new Achievement.Builder("Scholar", "learning")
                .description("Complete 50 learning activities")
                .iconName("book")
                .requiredValue(50)
                .rarity(Achievement.RARITY_RARE)
                .pointsAwarded(30)
                .build());

        // Creating Achievements
        achievements.add(new Achievement.Builder("First Creation", "creating")
                .description("Complete your first creative activity")
                .iconName("lightbulb")
                .requiredValue(1)
                .rarity(Achievement.RARITY_COMMON)
                .pointsAwarded(5)
                .build());

        achievements.add(new Achievement.Builder("Creator", "creating")
                .description("Complete 10 creative activities")
                .iconName("lightbulb")
                .requiredValue(10)
                .rarity(Achievement.RARITY_UNCOMMON)
                .pointsAwarded(15)
                .build());

        // Health Achievements
        achievements.add(new Achievement.Builder("First Health Action", "health")
                .description("Complete your first health activity")
                .iconName("heart")
                .requiredValue(1)
                .rarity(Achievement.RARITY_COMMON)
                .pointsAwarded(5)
                .build());

        achievements.add(new Achievement.Builder("Health Warrior", "health")
                .description("Complete 30 health activities")
                .iconName("heart")
                .requiredValue(30)
                .rarity(Achievement.RARITY_RARE)
                .pointsAwarded(25)
                .build());

        // Wealth Achievements
        achievements.add(new Achievement.Builder("First Wealth Action", "wealth")
                .description("Complete your first wealth activity")
                .iconName("diamond")
                .requiredValue(1)
                .rarity(Achievement.RARITY_COMMON)
                .pointsAwarded(5)
                .build());

        // Impact Achievements
        achievements.add(new Achievement.Builder("First Impact", "impact")
                .description("Complete your first impact activity")
                .iconName("globe")
                .requiredValue(1)
                .rarity(Achievement.RARITY_COMMON)
                .pointsAwarded(5)
                .build());

        // Universal Achievements
        achievements.add(new Achievement.Builder("Value Creator", "universal")
                .description("Accumulate 100 total value points")
                .iconName("star")
                .requiredValue(100)
                .rarity(Achievement.RARITY_UNCOMMON)
                .pointsAwarded(20)
                .build());

        // updateProgress and checkGoalAchievement pick universal achievements by substrings of the
        // title. Renaming one of these titles changes which counter feeds it: "Value" means total
        // value, "Consistency" or "Dedication" means streak, and "Goal" means completed goals.
        achievements.add(new Achievement.Builder("Value Master", "universal")
                .description("Accumulate 1000 total value points")
                .iconName("star")
                .requiredValue(1000)
                .rarity(Achievement.RARITY_EPIC)
                .pointsAwarded(50)
                .build());

        achievements.add(new Achievement.Builder("Consistency King", "universal")
                .description("Maintain a 7-day streak")
                .iconName("star")
                .requiredValue(7)
                .rarity(Achievement.RARITY_UNCOMMON)
                .pointsAwarded(20)
                .build());

        achievements.add(new Achievement.Builder("Dedication", "universal")
                .description("Maintain a 30-day streak")
                .iconName("star")
                .requiredValue(30)
                .rarity(Achievement.RARITY_RARE)
                .pointsAwarded(40)
                .build());

        // Goal Achievements
        achievements.add(new Achievement.Builder("Goal Achiever", "universal")
                .description("Complete your first goal")
                .iconName("target")
                .requiredValue(1)
                .rarity(Achievement.RARITY_COMMON)
                .pointsAwarded(10)
                .build());

        // Every default is built without an id, so each rebuild gives new random UUIDs, and ids
        // from an earlier file no longer match.
        achievements.add(new Achievement.Builder("Goal Master", "universal")
                .description("Complete 10 goals")
                .iconName("target")
                .requiredValue(10)
                .rarity(Achievement.RARITY_RARE)
                .pointsAwarded(30)
                .build());

        // Save default achievements
        saveAchievements();
    }

    /**
     * Save achievements to JSON file
     */
    private void saveAchievements() {
        // Serializes the whole list on every call. A JSONException is logged and nothing is
        // written, so the previous file stays as it was.
        try {
            JSONArray array = new JSONArray();
            for (Achievement achievement : achievements) {
                array.put(achievement.toJSON());
            }
            writeAchievementsFile(array.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Failed to save achievements", e);
        }
    }

    /**
     * Get all achievements
     */
    public List<Achievement> getAllAchievements() {
        // Lazily loads on first use. The returned list is a new ArrayList, but its Achievement
        // objects are the cached ones, so changing them alters manager state without saving.
        if (!isInitialized) {
            initialize();
        }
        return new ArrayList<>(achievements);
    }

    /**
     * Get unlocked achievements
     */
    public List<Achievement> getUnlockedAchievements() {
        // Doesn't call initialize, so before any initializing call it returns an empty list.
        List<Achievement> unlocked = new ArrayList<>();
        for (Achievement achievement : achievements) {
            if (achievement.isUnlocked()) {
                unlocked.add(achievement);
            }
        }
        return unlocked;
    }

    /**
     * Get locked achievements
     */
    public List<Achievement> getLockedAchievements() {
        List<Achievement> locked = new ArrayList<>();
        for (Achievement achievement : achievements) {
            if (!achievement.isUnlocked()) {
                locked.add(achievement);
            }
        }
        return locked;
    }

    /**
     * Update achievement progress based on activity completion
     */
    public void updateProgress(String category, int valuePoints) {
        if (!isInitialized) {
            initialize();
        }

        boolean changed = false;
        // Update category-specific achievements
        for (Achievement achievement : achievements) {
            // Category achievements count activities: each call adds exactly 1 to every matching
            // locked one. For example, "learning" takes First Knowledge from 0 to 1, which unlocks
            // it, and Knowledge Seeker from 3 to 4. The valuePoints argument plays no part in this
            // step.
            if (achievement.getCategory().equals(category) && !achievement.isUnlocked()) {
                // Simply increment progress by 1 for activity count achievements
                int newProgress = achievement.getCurrentProgress() + 1;
                achievement.setCurrentProgress(newProgress);
                changed = true;
            }
        }

        // Update global achievements based on total points and streaks
        int totalValue = dataManager.getTotalValue();
        int streakCount = dataManager.getStreakCount();

        for (Achievement achievement : achievements) {
            if (!achievement.isUnlocked() && achievement.getCategory().equals("universal")) {
                if (achievement.getTitle().contains("Value")) {
                    achievement.setCurrentProgress(totalValue);
                } else if (achievement.getTitle().contains("Streak") ||
                        achievement.getTitle().contains("Consistency") ||
                        achievement.getTitle().contains("Dedication")) {
                    achievement.setCurrentProgress(streakCount);
                } else if (achievement.getTitle().contains("Goal")) {
                    // Goal progress is set in checkGoalAchievement
                }
                // Set for every locked universal achievement, including the Goal ones left
                // untouched, so a save happens on almost every call while any universal
                // achievement is locked.
                changed = true;
            }
        }

        if (changed) {
            saveAchievements();
        }
    }

    /**
     * Check goal completion achievements
     */
    public void checkGoalAchievement(int completedGoals) {
        if (!isInitialized) {
            initialize();
        }

        boolean changed = false;
        for (Achievement achievement : achievements) {
            // Matches on title only, regardless of category. The count is absolute: with
            // completedGoals 3, Goal Achiever (target 1) unlocks and Goal Master shows 3 of 10.
            if (achievement.getTitle().contains("Goal") && !achievement.isUnlocked()) {
                achievement.setCurrentProgress(completedGoals);
                changed = true;
            }
        }

        if (changed) {
            saveAchievements();
        }
    }

    /**
     * Get most recent unlocked achievements
     */
    public List<Achievement> getRecentlyUnlocked(int count) {
        List<Achievement> unlocked = getUnlockedAchievements();
        // Sorted newest first by unlock timestamp. Equal timestamps keep their list order, because
        // List.sort is stable.
        unlocked.sort((a1, a2) -> Long.compare(a2.getUnlockedDate(), a1.getUnlockedDate()));

        if (unlocked.size() > count) {
            // Returns a view of a freshly built list, so the caller doesn't share it with the
            // cache. A count of 0 yields an empty list, and a negative count makes subList throw
            // whenever any achievement is unlocked.
            return unlocked.subList(0, count);
        }
        return unlocked;
    }

    /**
     * Get total points earned from achievements
     */
    public int getTotalAchievementPoints() {
        int total = 0;
        // Sums points over unlocked achievements only. For example, First Knowledge (5) plus Goal
        // Achiever (10) gives 15.
        for (Achievement achievement : getUnlockedAchievements()) {
            total += achievement.getPointsAwarded();
        }
        return total;
    }

    /**
     * Get count of unlocked achievements
     */
    public int getUnlockedCount() {
        return getUnlockedAchievements().size();
    }

    /**
     * Get total achievement count
     */
    public int getTotalCount() {
        // Like the unlocked and locked queries, this doesn't initialize and reports 0 before
        // loading.
        return achievements.size();
    }
}
