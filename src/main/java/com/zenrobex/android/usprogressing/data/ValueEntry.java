/*
 * Represents one logged activity with a category, value points from 1 to 10, minutes spent, a mood
 * from 1 to 5 and a millisecond timestamp, created through Builder and stored as a JSONObject.
 * Builder enforces the numeric ranges in its setters and the non-empty category and title in
 * build. The private constructor supplies a random UUID and the current time when none were given,
 * so every entry has an id, category and title. fromJSON passes stored values back through the
 * same setters, so a stored record outside the ranges fails to load. The category helpers map the
 * five CATEGORY constants to labels, colours and icon names, with a fallback for any other string.
 */
package com.zenrobex.android.usprogressing.data;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ValueEntry {
    // Category types
    public static final String CATEGORY_LEARNING = "learning";
    public static final String CATEGORY_CREATING = "creating";
    public static final String CATEGORY_HEALTH = "health";
    public static final String CATEGORY_WEALTH = "wealth";
    public static final String CATEGORY_IMPACT = "impact";

    /**
     * Final and set once in the constructor; it survives a toJSON and fromJSON round trip because
     * fromJSON hands the stored id back to the builder.
     */
    private final String id;
    private String category;
    private String title;
    private String description;
    private int valuePoints;        // 1-10 scale
    private int timeMinutes;        // Time invested in minutes
    private int moodRating;         // 1-5 scale
    private long timestamp;         // Unix timestamp in milliseconds
    private String tags;            // Comma-separated tags
    private boolean isCompleted;    // Completion status

    // Private constructor - use builder pattern
    private ValueEntry(Builder builder) {
        // A null builder id means a new entry, which gets a random UUID; an id read from storage
        // is kept.
        this.id = builder.id != null ? builder.id : UUID.randomUUID().toString();
        this.category = builder.category;
        this.title = builder.title;
        this.description = builder.description;
        this.valuePoints = builder.valuePoints;
        this.timeMinutes = builder.timeMinutes;
        this.moodRating = builder.moodRating;
        // Zero is the "not set" marker, so both an untouched builder and an explicit timestamp(0)
        // give the creation time; an entry can never hold epoch zero.
        this.timestamp = builder.timestamp != 0 ? builder.timestamp : System.currentTimeMillis();
        this.tags = builder.tags;
        this.isCompleted = builder.isCompleted;
    }

    // JSON serialization
    public JSONObject toJSON() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("id", id);
        obj.put("category", category);
        obj.put("title", title);
        // Null description and tags are written as empty strings, so fromJSON always finds these
        // keys. After a round trip, a null description becomes "".
        obj.put("description", description != null ? description : "");
        obj.put("valuePoints", valuePoints);
        obj.put("timeMinutes", timeMinutes);
        obj.put("moodRating", moodRating);
        obj.put("timestamp", timestamp);
        obj.put("tags", tags != null ? tags : "");
        obj.put("isCompleted", isCompleted);
        return obj;
    }

    // JSON deserialization
    public static ValueEntry fromJSON(JSONObject obj) throws JSONException {
        // category, title, id, valuePoints, timeMinutes, moodRating and timestamp are required:
        // getString, getInt and getLong throw JSONException when a key is missing. Out-of-range
        // numbers throw IllegalArgumentException from the builder setters instead, so callers
        // loading stored entries should expect both.
        return new Builder(
                obj.getString("category"),
                obj.getString("title")
        )
                .id(obj.getString("id"))
                .description(obj.optString("description", ""))
                .valuePoints(obj.getInt("valuePoints"))
                .timeMinutes(obj.getInt("timeMinutes"))
                .moodRating(obj.getInt("moodRating"))
                .timestamp(obj.getLong("timestamp"))
                .tags(obj.optString("tags", ""))
                .isCompleted(obj.optBoolean("isCompleted", false))
                .build();
    }

    // Builder pattern
    public static class Builder {
        private String id;
        private String category;
        private String title;
        private String description;
        /**
         * These defaults apply only when the matching setter is not called, and they already lie
         * inside the ranges the setters enforce.
         */
        private int valuePoints = 1;
        private int timeMinutes = 15;
        private int moodRating = 3;
        private long timestamp = 0;
        private String tags = "";
        private boolean isCompleted = false;

        public Builder(String category, String title) {
            this.category = category;
            this.title = title;
        }

        public Builder id(String id) {
            this.id = id;
            return this;
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public Builder valuePoints(int valuePoints) {
            // The check happens in the setter, so a bad value fails at the call, before build, and
            // the field keeps its earlier value.
            if (valuePoints < 1 || valuePoints > 10) {
                throw new IllegalArgumentException("Value points must be between 1 and 10");
            }
            this.valuePoints = valuePoints;
            return this;
        }

        public Builder timeMinutes(int timeMinutes) {
            // Only negative values are rejected; this setter has no upper bound.
            if (timeMinutes < 0) {
                throw new IllegalArgumentException("Time cannot be negative");
            }
            this.timeMinutes = timeMinutes;
            return this;
        }

        public Builder moodRating(int moodRating) {
            if (moodRating < 1 || moodRating > 5) {
                throw new IllegalArgumentException("Mood rating must be between 1 and 5");
            }
            this.moodRating = moodRating;
            return this;
        }

        public Builder timestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public Builder tags(String tags) {
            this.tags = tags;
            return this;
        }

        public Builder isCompleted(boolean isCompleted) {
            this.isCompleted = isCompleted;
            return this;
        }

        public ValueEntry build() {
            // category and title come only from the constructor, so this is the one place they are
            // checked, and an empty string is refused just as null is. ValueEntry has no setter
            // for category, so the switches below always see a non-null value.
            if (category == null || category.isEmpty()) {
                throw new IllegalStateException("Category cannot be null or empty");
            }
            if (title == null || title.isEmpty()) {
                throw new IllegalStateException("Title cannot be null or empty");
            }
            return new ValueEntry(this);
        }
    }

    // Getters
    public String getId() { return id; }
    public String getCategory() { return category; }
    public String getTitle() { return title; }
    public String getDescription() { return description; }
    public int getValuePoints() { return valuePoints; }
    public int getTimeMinutes() { return timeMinutes; }
    public int getMoodRating() { return moodRating; }
    public long getTimestamp() { return timestamp; }
    /**
     * Drops the remainder after dividing by 86,400,000 ms, the length of a day, which gives
     * midnight UTC of the entry's day. For example, 90,000,000 becomes 86,400,000. Entries with
     * the same result share a UTC calendar day; the default time zone is not applied.
     */
    public long getDateInMillis() { return timestamp - (timestamp % (24 * 60 * 60 * 1000)); }
    public String getTags() { return tags; }
    public boolean isCompleted() { return isCompleted; }

    // Utility methods
    public String getFormattedDate() {
        // A new formatter is made on each call, so none is shared between threads. Output follows
        // the device's default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMMM d, yyyy", Locale.getDefault());
        return sdf.format(new Date(timestamp));
    }

    public String getFormattedTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("h:mm a", Locale.getDefault());
        return sdf.format(new Date(timestamp));
    }

    public String getCategoryDisplayName() {
        switch (category) {
            case CATEGORY_LEARNING: return "Learning";
            case CATEGORY_CREATING: return "Creating";
            case CATEGORY_HEALTH: return "Health";
            case CATEGORY_WEALTH: return "Wealth";
            case CATEGORY_IMPACT: return "Impact";
            // An unknown category shows its raw string, so an unrecognised value still displays.
            default: return category;
        }
    }

    /**
     * Returns ARGB colour ints; any category outside the five constants gets the default.
     */
    public int getCategoryColor() {
        switch (category) {
            case CATEGORY_LEARNING: return 0xFF4CAF50; // Green
            case CATEGORY_CREATING: return 0xFFFF9800; // Orange
            case CATEGORY_HEALTH: return 0xFF2196F3;   // Blue
            case CATEGORY_WEALTH: return 0xFFFFC107;   // Yellow/Amber
            case CATEGORY_IMPACT: return 0xFF9C27B0;   // Purple
            default: return 0xFF9E9E9E;               // Grey
        }
    }

    /**
     * Returns an icon name, not a resource id. Whatever looks these names up must know all six,
     * with "star" covering unknown categories.
     */
    public String getCategoryIcon() {
        switch (category) {
            case CATEGORY_LEARNING: return "book";
            case CATEGORY_CREATING: return "lightbulb";
            case CATEGORY_HEALTH: return "heart";
            case CATEGORY_WEALTH: return "diamond";
            case CATEGORY_IMPACT: return "globe";
            default: return "star";
        }
    }
}
