/*
 * Holds one user's settings and running totals as a mutable object, built through the nested
 * Builder and read from or written to org.json objects. createDefault and fromJSON both go through
 * Builder, so a profile made from nothing and one read from a JSON object with no keys end up with
 * the same field values. toJSON and fromJSON must use the same key strings. A key renamed in only
 * one of them silently falls back to the default when read. No method checks ranges or formats, so
 * callers that need limits must apply them before calling the builder or the setters.
 */
package com.zenrobex.android.usprogressing.data;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile {
    private String userName;
    private String userTitle;
    private String themePreference;
    private String avatarStyle;
    private int totalLifetimeValue;
    private int streakCount;
    private String lastActiveDate;
    private String preferredCurrency;
    private boolean notificationsEnabled;
    private int dailyGoalTarget;

    /**
     * Copies every builder field one for one, with no checks and nothing derived, so whatever the
     * builder holds, null strings included, becomes the profile's state.
     */
    private UserProfile(Builder builder) {
        this.userName = builder.userName;
        this.userTitle = builder.userTitle;
        this.themePreference = builder.themePreference;
        this.avatarStyle = builder.avatarStyle;
        this.totalLifetimeValue = builder.totalLifetimeValue;
        this.streakCount = builder.streakCount;
        this.lastActiveDate = builder.lastActiveDate;
        this.preferredCurrency = builder.preferredCurrency;
        this.notificationsEnabled = builder.notificationsEnabled;
        this.dailyGoalTarget = builder.dailyGoalTarget;
    }

    /**
     * Gives the same result as fromJSON on an empty JSON object, since both rely on the defaults
     * held in Builder.
     */
    public static UserProfile createDefault() {
        return new Builder().build();
    }

    // JSON serialization
    public JSONObject toJSON() throws JSONException {
        // Ints and the boolean are stored as JSON numbers and a JSON boolean. Under org.json,
        // putting a null value removes the key, so a string field set to null writes no entry and
        // reads back as that field's default.
        JSONObject obj = new JSONObject();
        obj.put("userName", userName);
        obj.put("userTitle", userTitle);
        obj.put("themePreference", themePreference);
        obj.put("avatarStyle", avatarStyle);
        obj.put("totalLifetimeValue", totalLifetimeValue);
        obj.put("streakCount", streakCount);
        obj.put("lastActiveDate", lastActiveDate);
        obj.put("preferredCurrency", preferredCurrency);
        obj.put("notificationsEnabled", notificationsEnabled);
        obj.put("dailyGoalTarget", dailyGoalTarget);
        return obj;
    }

    // JSON deserialization
    public static UserProfile fromJSON(JSONObject obj) throws JSONException {
        // Every key is optional: a missing key yields the fallback given here, and these fallbacks
        // repeat the Builder field defaults, so changing a default means editing both places.
        // optInt and optBoolean also coerce convertible values; for example the string "12" stored
        // under streakCount reads as 12.
        return new Builder()
                .userName(obj.optString("userName", "Jordan Ellis"))
                .userTitle(obj.optString("userTitle", "Value Creator"))
                .themePreference(obj.optString("themePreference", "dark"))
                .avatarStyle(obj.optString("avatarStyle", "classic"))
                .totalLifetimeValue(obj.optInt("totalLifetimeValue", 0))
                .streakCount(obj.optInt("streakCount", 0))
                .lastActiveDate(obj.optString("lastActiveDate", ""))
                .preferredCurrency(obj.optString("preferredCurrency", "USD"))
                .notificationsEnabled(obj.optBoolean("notificationsEnabled", true))
                .dailyGoalTarget(obj.optInt("dailyGoalTarget", 50))
                .build();
    }

    // Builder pattern
    public static class Builder {
        /**
         * These initialisers are the defaults for every profile; a builder with no setter calls
         * produces exactly these values.
         */
        private String userName = "Jordan Ellis";
        private String userTitle = "Value Creator";
        private String themePreference = "dark";
        private String avatarStyle = "classic";
        private int totalLifetimeValue = 0;
        private int streakCount = 0;
        private String lastActiveDate = "";
        private String preferredCurrency = "USD";
        private boolean notificationsEnabled = true;
        private int dailyGoalTarget = 50;

        public Builder userName(String userName) {
            this.userName = userName;
            return this;
        }

        public Builder userTitle(String userTitle) {
            this.userTitle = userTitle;
            return this;
        }

        public Builder themePreference(String themePreference) {
            this.themePreference = themePreference;
            return this;
        }

        public Builder avatarStyle(String avatarStyle) {
            this.avatarStyle = avatarStyle;
            return this;
        }

        public Builder totalLifetimeValue(int totalLifetimeValue) {
            this.totalLifetimeValue = totalLifetimeValue;
            return this;
        }

        public Builder streakCount(int streakCount) {
            this.streakCount = streakCount;
            return this;
        }

        public Builder lastActiveDate(String lastActiveDate) {
            this.lastActiveDate = lastActiveDate;
            return this;
        }

        public Builder preferredCurrency(String preferredCurrency) {
            this.preferredCurrency = preferredCurrency;
            return this;
        }

        public Builder notificationsEnabled(boolean notificationsEnabled) {
            this.notificationsEnabled = notificationsEnabled;
            return this;
        }

        public Builder dailyGoalTarget(int dailyGoalTarget) {
            this.dailyGoalTarget = dailyGoalTarget;
            return this;
        }

        /**
         * Builds from the current builder state without validation. The builder can be reused, and
         * each call yields a separate profile holding the values as they were at that moment.
         */
        public UserProfile build() {
            return new UserProfile(this);
        }
    }

    // Getters
    public String getUserName() { return userName; }
    public String getUserTitle() { return userTitle; }
    public String getThemePreference() { return themePreference; }
    public String getAvatarStyle() { return avatarStyle; }
    public int getTotalLifetimeValue() { return totalLifetimeValue; }
    public int getStreakCount() { return streakCount; }
    public String getLastActiveDate() { return lastActiveDate; }
    public String getPreferredCurrency() { return preferredCurrency; }
    public boolean isNotificationsEnabled() { return notificationsEnabled; }
    public int getDailyGoalTarget() { return dailyGoalTarget; }

    // Setters
    public void setUserName(String userName) { this.userName = userName; }
    public void setUserTitle(String userTitle) { this.userTitle = userTitle; }
    public void setThemePreference(String themePreference) { this.themePreference = themePreference; }
    public void setAvatarStyle(String avatarStyle) { this.avatarStyle = avatarStyle; }
    public void setTotalLifetimeValue(int totalLifetimeValue) { this.totalLifetimeValue = totalLifetimeValue; }
    public void setStreakCount(int streakCount) { this.streakCount = streakCount; }
    public void setLastActiveDate(String lastActiveDate) { this.lastActiveDate = lastActiveDate; }
    public void setPreferredCurrency(String preferredCurrency) { this.preferredCurrency = preferredCurrency; }
    public void setNotificationsEnabled(boolean notificationsEnabled) { this.notificationsEnabled = notificationsEnabled; }
    public void setDailyGoalTarget(int dailyGoalTarget) { this.dailyGoalTarget = dailyGoalTarget; }
}
