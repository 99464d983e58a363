/*
 * Stores value entries, goals and a user profile as JSON text files in a data folder under the
 * app's files directory, and answers reads from in-memory caches. One shared instance is created on
 * first use. Its constructor creates the folder and the default files, then fills the caches. Each
 * write runs as a task on one background thread: it rereads the file, changes it, rewrites the
 * whole file, refreshes the cache and reports through DataCallback on that thread. Reads such as
 * getAllEntries and getProfile run on the caller's thread and go back to disk only when the cache
 * is marked invalid or no profile is held.
 */
package com.zenrobex.android.usprogressing.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataManager {
    private static final String TAG = "DataManager";
    private static final String PREFS_NAME = "us_progressing_prefs";
    /**
     * Every file helper joins these names onto the data folder path, so all four files sit side by
     * side under filesDir/data.
     */
    private static final String FILE_ENTRIES = "value_entries.json";
    private static final String FILE_GOALS = "goals.json";
    private static final String FILE_ACHIEVEMENTS = "achievements.json";
    private static final String FILE_PROFILE = "profile.json";
    /**
     * Set lazily by getInstance and kept for the life of the process.
     */
    private static DataManager instance;
    private final Context context;
    private final SharedPreferences preferences;
    private final ExecutorService executor;
    // Cache for performance
    private List<ValueEntry> entryCache;
    private UserProfile profileCache;
    /**
     * Set true only after loadCache parses both files; while it is false, getAllEntries reloads
     * from disk on every call.
     */
    private boolean isCacheValid = false;
    
    private DataManager(Context context) {
        // Keeps the application context rather than the caller's, so the long-lived singleton does
        // not keep an Activity alive.
        this.context = context.getApplicationContext();
        this.preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A single worker thread runs write tasks in the order they are submitted, so two
        // read-modify-write passes over the same file never overlap.
        this.executor = Executors.newSingleThreadExecutor();
        this.entryCache = new ArrayList<>();
        
        // Runs on the calling thread during construction, so the first getInstance call does disk
        // I/O.
        initializeStorage();
    }
    
    /**
     * Synchronized so that two threads racing on the first call cannot build two instances; later
     * calls ignore the context argument.
     */
    public static synchronized DataManager getInstance(Context context) {
        if (instance == null) {
            instance = new DataManager(context);
        }
        return instance;
    }
    
    // ============ INITIALIZATION ============
    
    private void initializeStorage() {
        try {
            // Create data directory if it doesn't exist
            File dataDir = new File(context.getFilesDir(), "data");
            // The folder must exist before createFileIfMissing runs, because FileWriter does not
            // create missing parent directories.
            if (!dataDir.exists()) {
                boolean created = dataDir.mkdirs();
                Log.d(TAG, "Data directory created: " + created);
            }
            
            // Initialize empty JSON files if they don't exist
            createFileIfMissing(FILE_ENTRIES, "[]");
            createFileIfMissing(FILE_GOALS, "[]");
            createFileIfMissing(FILE_ACHIEVEMENTS, "[]");
            createFileIfMissing(FILE_PROFILE, getDefaultProfileJSON());
            
            // Load data into cache
            loadCache();
        } catch (Exception e) {
            // A failure is only logged: construction still finishes, and later reads retry through
            // loadCache.
            Log.e(TAG, "Failed to initialize storage", e);
        }
    }
    
    private void createFileIfMissing(String fileName, String defaultContent) {
        File file = new File(context.getFilesDir(), "data/" + fileName);
        // Only an absent file gets the default text, so existing stored data is never replaced by
        // defaults.
        if (!file.exists()) {
            try (FileWriter writer = new FileWriter(file)) {
                writer.write(defaultContent);
                Log.d(TAG, "Created default file: " + fileName);
            } catch (IOException e) {
                // The failure is logged and skipped; readFile then treats the missing file as
                // empty.
                Log.e(TAG, "Failed to create file: " + fileName, e);
            }
        }
    }
    
    /**
     * Supplies the starting profile fields, with a lifetime value of zero and a streak of zero.
     */
    private String getDefaultProfileJSON() {
        return "{" +
                "\"userName\":\"Jordan Example\"," +
                "\"userTitle\":\"Value Creator\"," +
                "\"themePreference\":\"dark\"," +
                "\"avatarStyle\":\"classic\"," +
                "\"totalLifetimeValue\":0," +
                "\"streakCount\":0," +
                "\"lastActiveDate\":\"\"" +
                "}";
    }
    
    /**
     * Writes the default files again where they are missing, for example after a reset deleted
     * them, and reloads the caches from them.
     */
    public void reinitialize() {
        initializeStorage();
    }
    
    // ============ CACHE MANAGEMENT ============
    
    private synchronized void loadCache() {
        try {
            // Load entries into cache
            String entriesJson = readFile(FILE_ENTRIES);
            // An empty entries file leaves entryCache as it was instead of clearing it.
            if (!entriesJson.isEmpty()) {
                JSONArray array = new JSONArray(entriesJson);
                // The cache is cleared just before it is refilled, so it mirrors the file and does
                // not collect duplicates across reloads.
                entryCache.clear();
                for (int i = 0; i < array.length(); i++) {
                    entryCache.add(ValueEntry.fromJSON(array.getJSONObject(i)));
                }
                Log.d(TAG, "Loaded " + entryCache.size() + " entries into cache");
            }
            
            // Load profile into cache
            String profileJson = readFile(FILE_PROFILE);
            // A missing or empty profile file falls back to UserProfile.createDefault.
            if (!profileJson.isEmpty()) {
                JSONObject profileObj = new JSONObject(profileJson);
                profileCache = UserProfile.fromJSON(profileObj);
            } else {
                profileCache = UserProfile.createDefault();
            }
            
            isCacheValid = true;
        } catch (Exception e) {
            Log.e(TAG, "Failed to load cache", e);
            // A parse error in either file leaves the flag false, so the next getAllEntries tries
            // the load again.
            isCacheValid = false;
        }
    }
    
    // ============ FILE I/O OPERATIONS ============
    
    private String readFile(String fileName) throws IOException {
        File file = new File(context.getFilesDir(), "data/" + fileName);
        // A missing file reads as an empty string, which callers treat as no data.
        if (!file.exists()) {
            return "";
        }
        
        StringBuilder content = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are joined without separators. Line breaks between JSON tokens carry no
                // meaning, so the joined text still parses.
                content.append(line);
            }
        }
        return content.toString();
    }
    
    private void writeFile(String fileName, String content) throws IOException {
        File file = new File(context.getFilesDir(), "data/" + fileName);
        // FileWriter without append truncates the file, so every save replaces its whole content.
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(content);
            writer.flush();
        }
    }
    
    // ============ ENTRY OPERATIONS ============
    
    public void addValueEntry(ValueEntry entry, DataCallback callback) {
        // The whole read, append and write runs on the executor, so this method returns before the
        // entry is saved and the callback fires on the worker thread.
        executor.execute(() -> {
            try {
                // Read existing entries
                String json = readFile(FILE_ENTRIES);
                JSONArray array;
                
                if (json.isEmpty()) {
                    array = new JSONArray();
                } else {
                    array = new JSONArray(json);
                }
                
                // Add new entry
                array.put(entry.toJSON());
                
                // Write back to file
                writeFile(FILE_ENTRIES, array.toString());
                
                // Update cache, under the same lock as getAllEntries and loadCache
                synchronized (this) {
                    entryCache.add(entry);
                }
                
                // Update profile stats
                updateTotalValue(entry.getValuePoints());
                updateStreak(entry.getTimestamp());
                AchievementManager.getInstance(context)
                        .updateProgress(entry.getCategory(), entry.getValuePoints());
                
                if (callback != null) {
                    callback.onSuccess("Entry added successfully");
                }
            } catch (Exception e) {
                Log.e(TAG, "Failed to add entry", e);
                if (callback != null) {
                    callback.onError(e.getMessage());
                }
            }
        });
    }
    
    public synchronized List<ValueEntry> getAllEntries() {
        if (!isCacheValid) {
            loadCache();
        }
        // Returns a copy, so callers cannot change the cache by editing the list. The lock keeps
        // the copy from running while the worker thread adds to or reloads the cache.
        return new ArrayList<>(entryCache);
    }
    
    public List<ValueEntry> getEntriesByCategory(String category) {
        List<ValueEntry> result = new ArrayList<>();
        for (ValueEntry entry : getAllEntries()) {
            // Compares the category strings exactly and with case, so "Health" does not match
            // "health".
            if (entry.getCategory().equals(category)) {
                result.add(entry);
            }
        }
        return result;
    }
    
    public List<ValueEntry> getEntriesForDate(long dateInMillis) {
        List<ValueEntry> result = new ArrayList<>();
        for (ValueEntry entry : getAllEntries()) {
            // Compares whole millisecond timestamps, so only entries whose stored value equals
            // dateInMillis exactly are returned, not every entry from the same day.
            if (entry.getDateInMillis() == dateInMillis) {
                result.add(entry);
            }
        }
        return result;
    }
    
    public void updateEntry(ValueEntry entry, DataCallback callback) {
        executor.execute(() -> {
            try {
                String json = readFile(FILE_ENTRIES);
                // An empty file is not special-cased here: new JSONArray on empty text throws, and
                // the error goes to onError.
                JSONArray array = new JSONArray(json);
                
                // Find and replace the entry with the matching id
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    // Replaces only the first object whose id matches. If none matches, the file
                    // is rewritten unchanged and success is still reported.
                    if (obj.getString("id").equals(entry.getId())) {
                        array.put(i, entry.toJSON());
                        break;
                    }
                }
                
                // Save back to file
                writeFile(FILE_ENTRIES, array.toString());
                
                // Update cache
                loadCache();
                
                if (callback != null) {
                    callback.onSuccess("Entry updated successfully");
                }
            } catch (Exception e) {
                Log.e(TAG, "Failed to update entry", e);
                if (callback != null) {
                    callback.onError(e.getMessage());
                }
            }
        });
    }
    
    public void deleteEntry(String entryId, DataCallback callback) {
        executor.execute(() -> {
            try {
                String json = readFile(FILE_ENTRIES);
                JSONArray array = new JSONArray(json);
                JSONArray newArray = new JSONArray();
                
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    // Copies every object whose id differs, so all entries sharing entryId are
                    // dropped; an unknown id leaves the list as it was.
                    if (!obj.getString("id").equals(entryId)) {
                        newArray.put(obj);
                    }
                }
                
                writeFile(FILE_ENTRIES, newArray.toString());
                loadCache();
                
                if (callback != null) {
                    callback.onSuccess("Entry deleted successfully");
                }
            } catch (Exception e) {
                Log.e(TAG, "Failed to delete entry", e);
                if (callback != null) {
                    callback.onError(e.getMessage());
                }
            }
        });
    }
    
    // ============ GOAL OPERATIONS ============
    
    public List<Goal> getAllGoals() {
        List<Goal> goals = new ArrayList<>();
        try {
            String json = readFile(FILE_GOALS);
            if (!json.isEmpty()) {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    goals.add(Goal.fromJSON(array.getJSONObject(i)));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to load goals", e);
        }
        return goals;
    }
    
    public void saveGoals(List<Goal> goals) {
        // Copied on the caller's thread, so later changes to the caller's list don't race the
        // write.
        List<Goal> snapshot = new ArrayList<>(goals);
        executor.execute(() -> {
            try {
                JSONArray array = new JSONArray();
                for (Goal goal : snapshot) {
                    array.put(goal.toJSON());
                }
                writeFile(FILE_GOALS, array.toString());
            } catch (Exception e) {
                Log.e(TAG, "Failed to save goals", e);
            }
        });
    }
    
    // ============ PROFILE OPERATIONS ============
    
    public UserProfile getProfile() {
        // Loads only when no profile is cached; an invalid entry cache alone does not cause a
        // reload here.
        if (profileCache == null) {
            loadCache();
        }
        return profileCache;
    }
    
    public void updateProfile(UserProfile profile, DataCallback callback) {
        executor.execute(() -> {
            try {
                writeFile(FILE_PROFILE, profile.toJSON().toString());
                // The reference is swapped only after the write succeeds, so a failed write leaves
                // profileCache pointing at the earlier object.
                profileCache = profile;
                
                if (callback != null) {
                    callback.onSuccess("Profile updated successfully");
                }
            } catch (Exception e) {
                Log.e(TAG, "Failed to update profile", e);
                if (callback != null) {
                    callback.onError(e.getMessage());
                }
            }
        });
    }
    
    private void updateTotalValue(int points) {
        UserProfile profile = getProfile();
        if (profile != null) {
            // Changes the cached profile object in place, then queues its save. For example, a
            // total of 120 plus an entry worth 30 becomes 150 in memory at once, and on disk when
            // the queued task runs.
            profile.setTotalLifetimeValue(profile.getTotalLifetimeValue() + points);
            updateProfile(profile, null);
        }
    }
    
    /**
     * The first entry of a day adds one to the streak when lastActiveDate is the day before, and
     * starts it again at 1 otherwise; more entries on the same day leave it.
     */
    private void updateStreak(long timestamp) {
        UserProfile profile = getProfile();
        if (profile == null) return;
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String day = dayFormat.format(new Date(timestamp));
        if (day.equals(profile.getLastActiveDate())) return;
        Calendar dayBefore = Calendar.getInstance();
        dayBefore.setTimeInMillis(timestamp);
        dayBefore.add(Calendar.DAY_OF_MONTH, -1);
        if (!dayFormat.format(dayBefore.getTime()).equals(profile.getLastActiveDate())) {
            resetStreak();
        }
        profile.setLastActiveDate(day);
        incrementStreak();
    }
    
    // ============ ANALYTICS & STATS ============
    
    public int getTotalValue() {
        UserProfile profile = getProfile();
        // Falls back to 0 when no profile could be loaded.
        return profile != null ? profile.getTotalLifetimeValue() : 0;
    }
    
    public int getEntryCount() {
        // Goes through getAllEntries, so the list is copied and may be reloaded from disk just to
        // be counted.
        return getAllEntries().size();
    }
    
    public int getStreakCount() {
        UserProfile profile = getProfile();
        return profile != null ? profile.getStreakCount() : 0;
    }
    
    public void incrementStreak() {
        UserProfile profile = getProfile();
        if (profile != null) {
            // Adds one to the cached streak immediately and queues the save without a callback, so
            // a failed write is only logged.
            profile.setStreakCount(profile.getStreakCount() + 1);
            updateProfile(profile, null);
        }
    }
    
    public void resetStreak() {
        UserProfile profile = getProfile();
        if (profile != null) {
            // Zeroes the cached streak immediately; the file catches up when the queued write
            // runs.
            profile.setStreakCount(0);
            updateProfile(profile, null);
        }
    }
    
    // ============ CALLBACK INTERFACE ============
    
    public interface DataCallback {
        /**
         * Both methods run on the executor thread, not the caller's, and Android allows views to
         * be touched only from the main thread.
         */
        void onSuccess(String message);
        void onError(String error);
    }
}
