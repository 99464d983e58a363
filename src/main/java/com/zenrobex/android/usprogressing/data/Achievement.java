/*
 * Holds one unlockable milestone: a numeric target, progress toward it, an unlocked flag with its
 * epoch-millisecond timestamp, a 1–5 rarity and a point reward. Instances come only from the
 * nested Builder, either built directly or rebuilt by fromJSON, which sends stored keys back
 * through the same checked Builder setters. toJSON writes those same keys. Progress is capped at
 * the target, both in the Builder and in setCurrentProgress, and reaching the target sets the
 * unlocked flag and records the current time. The display helpers turn rarity and timestamp into a
 * label, ARGB color, symbol code point and date text.
 */
package com.zenrobex.android.usprogressing.data;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Achievement model class representing unlockable achievements
 *
 * Achievements are milestones that users can unlock based on their progress
 */
public class Achievement {

    /**
     * Rarity levels form the closed range 1–5 that Builder.rarity enforces and that the three
     * display switches map. Any other value can only come in through setRarity, and the switches
     * send it to their default branch.
     */
    public static final int RARITY_COMMON = 1;
    public static final int RARITY_UNCOMMON = 2;
    public static final int RARITY_RARE = 3;
    public static final int RARITY_EPIC = 4;
    public static final int RARITY_LEGENDARY = 5;

    /**
     * Final and never null: the constructor falls back to a random UUID when the Builder has no
     * id, so every instance has one.
     */
    private final String id;

    private String title;

    private String description;

    private String category; // "learning", "creating", "health", "wealth", "impact", "universal"

    private String iconName;

    /**
     * Target the progress is capped at and compared against for unlocking. Builder.requiredValue
     * rejects anything below 1, but setRequiredValue takes any int.
     */
    private int requiredValue;

    /**
     * Kept at or below requiredValue by the Builder and by setCurrentProgress, so
     * getProgressPercentage normally tops out at exactly 100.
     */
    private int currentProgress;

    private boolean isUnlocked;

    private long unlockedDate; // Epoch milliseconds, 0 if not unlocked

    private int rarity; // 1-5, 5 being most rare

    private String unlockCondition; // Human-readable unlock condition

    private int pointsAwarded; // Points awarded when unlocked

    /**
     * Private constructor to enforce use of Builder
     */
    private Achievement(Builder builder) {
        // A fresh UUID is made on every build without an id. Two Builders for the same title
        // therefore yield different ids unless the id is set, as fromJSON does.
        this.id = builder.id != null ? builder.id : UUID.randomUUID().toString();
        this.title = builder.title;
        this.description = builder.description;
        this.category = builder.category;
        this.iconName = builder.iconName;
        this.requiredValue = builder.requiredValue;
        this.currentProgress = builder.currentProgress;
        this.isUnlocked = builder.isUnlocked;
        this.unlockedDate = builder.unlockedDate;
        this.rarity = builder.rarity;
        this.unlockCondition = builder.unlockCondition;
        this.pointsAwarded = builder.pointsAwarded;
    }

    /**
     * Convert Achievement to JSON representation
     */
    public JSONObject toJSON() throws JSONException {
        // Writes every field under the same key names fromJSON reads. Null description and
        // unlockCondition are written as empty strings, so a round trip turns null into "" for
        // both.
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("title", title);
        json.put("description", description != null ? description : "");
        json.put("category", category);
        json.put("iconName", iconName);
        json.put("requiredValue", requiredValue);
        json.put("currentProgress", currentProgress);
        json.put("isUnlocked", isUnlocked);
        json.put("unlockedDate", unlockedDate);
        json.put("rarity", rarity);
        json.put("unlockCondition", unlockCondition != null ? unlockCondition : "");
        json.put("pointsAwarded", pointsAwarded);
        return json;
    }

    /**
     * Create Achievement from JSON
     */
    public static Achievement fromJSON(JSONObject json) throws JSONException {
        // Keys read with getString, getInt or getBoolean (id, title, category, requiredValue,
        // currentProgress, isUnlocked, rarity) must be present, or a JSONException is thrown. The
        // opt keys fall back to the same defaults the Builder uses. A stored rarity outside 1–5 or
        // a requiredValue below 1 makes the Builder throw IllegalArgumentException rather than
        // JSONException.
        Builder builder = new Builder(
                json.getString("title"),
                json.getString("category")
        );

        // Call order matters here. requiredValue must come before currentProgress, or progress is
        // capped against the Builder default of 10; for example, stored progress 30 with target 50
        // would load as 10. Reaching the target in currentProgress stamps the current time.
        // unlockedDate comes last, so it replaces any timestamp set by currentProgress or
        // isUnlocked with the stored value, or 0 if the key is absent.
        builder.id(json.getString("id"))
                .description(json.optString("description", ""))
                .iconName(json.optString("iconName", "star"))
                .requiredValue(json.getInt("requiredValue"))
                .currentProgress(json.getInt("currentProgress"))
                .isUnlocked(json.getBoolean("isUnlocked"))
                .unlockedDate(json.optLong("unlockedDate", 0))
                .rarity(json.getInt("rarity"))
                .unlockCondition(json.optString("unlockCondition", ""))
                .pointsAwarded(json.optInt("pointsAwarded", 10));

        return builder.build();
    }

    /**
     * Builder class for Achievement
     */
    public static class Builder {
        // Required fields
        private final String title;
        private final String category;

        // Optional fields
        private String id;
        private String description;
        private String iconName;
        /**
         * These defaults apply when a setter isn't called: a target of 10, no progress, locked,
         * timestamp 0, common rarity and 10 points.
         */
        private int requiredValue = 10;
        private int currentProgress = 0;
        private boolean isUnlocked = false;
        private long unlockedDate = 0;
        private int rarity = RARITY_COMMON;
        private String unlockCondition = "";
        private int pointsAwarded = 10;

        /**
         * Constructor with required fields
         *
         * @param title The achievement title (required)
         * @param category The categorical group of this achievement (required)
         */
        public Builder(String title, String category) {
            this.title = title;
            this.category = category;
            // The "star" default here matches the fallback in fromJSON, so a missing iconName key
            // and an unset icon give the same result.
            this.iconName = "star";
        }

        /**
         * Set achievement ID
         */
        public Builder id(String id) {
            this.id = id;
            return this;
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public Builder iconName(String iconName) {
            this.iconName = iconName;
            return this;
        }

        public Builder requiredValue(int requiredValue) {
            // Rejecting values below 1 keeps getProgressPercentage away from its divide-by-zero
            // guard for Builder-made instances.
            if (requiredValue < 1) {
                throw new IllegalArgumentException("Required value must be greater than 0");
            }
            this.requiredValue = requiredValue;
            return this;
        }

        public Builder currentProgress(int currentProgress) {
            if (currentProgress < 0) {
                throw new IllegalArgumentException("Current progress cannot be negative");
            }
            // Caps against whatever requiredValue the Builder holds at this moment. With a target
            // of 5, passing 8 stores 5, and the check below then unlocks.
            this.currentProgress = Math.min(currentProgress, requiredValue);

            // If progress equals or exceeds required value, mark as unlocked
            if (this.currentProgress >= this.requiredValue) {
                // Unlocking here stamps the current time even when the caller later sets a stored
                // date; unlockedDate overwrites it only if called afterwards.
                this.isUnlocked = true;
                this.unlockedDate = System.currentTimeMillis();
            }

            return this;
        }

        public Builder isUnlocked(boolean isUnlocked) {
            this.isUnlocked = isUnlocked;
            // A date is stamped only if none was set yet, so calling unlockedDate before
            // isUnlocked(true) keeps the given date. Passing false leaves any earlier timestamp in
            // place.
            if (isUnlocked && this.unlockedDate == 0) {
                this.unlockedDate = System.currentTimeMillis();
            }
            return this;
        }

        /**
         * Taken as is, with no link to the unlocked flag. 0 is what getFormattedUnlockedDate
         * treats as "Not unlocked".
         */
        public Builder unlockedDate(long unlockedDate) {
            this.unlockedDate = unlockedDate;
            return this;
        }

        public Builder rarity(int rarity) {
            // Enforces the RARITY_COMMON to RARITY_LEGENDARY range, so only setRarity can put an
            // unmapped value on an instance.
            if (rarity < RARITY_COMMON || rarity > RARITY_LEGENDARY) {
                throw new IllegalArgumentException("Rarity must be between 1 and 5");
            }
            this.rarity = rarity;
            return this;
        }

        public Builder unlockCondition(String unlockCondition) {
            this.unlockCondition = unlockCondition;
            return this;
        }

        public Builder pointsAwarded(int pointsAwarded) {
            if (pointsAwarded < 0) {
                throw new IllegalArgumentException("Points awarded cannot be negative");
            }
            this.pointsAwarded = pointsAwarded;
            return this;
        }

        public Achievement build() {
            // Validate required fields
            if (title == null || title.isEmpty()) {
                throw new IllegalStateException("Achievement title cannot be null or empty");
            }
            if (category == null || category.isEmpty()) {
                throw new IllegalStateException("Achievement category cannot be null or empty");
            }

            // The constructor copies every Builder field, so later changes to the Builder don't
            // touch the built instance.
            return new Achievement(this);
        }
    }

    /**
     * Get the unique identifier for this achievement
     */
    public String getId() {
        return id;
    }

    /**
     * Get the achievement title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Set the achievement title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Get the achievement description
     */
    public String getDescription() {
        return description;
    }

    /**
     * Set the achievement description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Get the category this achievement belongs to
     */
    public String getCategory() {
        return category;
    }

    /**
     * Set the category this achievement belongs to
     */
    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * Get the icon name for this achievement
     */
    public String getIconName() {
        return iconName;
    }

    /**
     * Set the icon name for this achievement
     */
    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    /**
     * Get the required value to earn this achievement
     */
    public int getRequiredValue() {
        return requiredValue;
    }

    /**
     * Set the required value to earn this achievement
     */
    public void setRequiredValue(int requiredValue) {
        this.requiredValue = requiredValue;
    }

    /**
     * Get the current progress toward this achievement
     */
    public int getCurrentProgress() {
        return currentProgress;
    }

    /**
     * Set the current progress toward this achievement
     */
    public void setCurrentProgress(int currentProgress) {
        // Caps at the current target but doesn't reject negatives, unlike the Builder. With a
        // target of 10, passing 14 stores 10 and unlocks.
        this.currentProgress = Math.min(currentProgress, requiredValue);

        // If progress equals or exceeds required value, mark as unlocked
        if (this.currentProgress >= requiredValue && !isUnlocked) {
            // Runs only on the first crossing, because of the !isUnlocked test. An achievement
            // already unlocked keeps its original timestamp when progress is set again.
            unlock();
        }
    }

    /**
     * Check if this achievement is unlocked
     */
    public boolean isUnlocked() {
        return isUnlocked;
    }

    /**
     * Unlock this achievement
     */
    public void unlock() {
        // Each call resets the timestamp to now and sets progress to the target, even if the
        // achievement was already unlocked.
        this.isUnlocked = true;
        this.unlockedDate = System.currentTimeMillis();
        this.currentProgress = requiredValue;
    }

    /**
     * Get the date this achievement was unlocked
     */
    public long getUnlockedDate() {
        return unlockedDate;
    }

    /**
     * Set the date this achievement was unlocked
     */
    public void setUnlockedDate(long unlockedDate) {
        this.unlockedDate = unlockedDate;
    }

    /**
     * Get the rarity of this achievement (1-5)
     */
    public int getRarity() {
        return rarity;
    }

    /**
     * Set the rarity of this achievement
     */
    public void setRarity(int rarity) {
        this.rarity = rarity;
    }

    /**
     * Get the unlock condition for this achievement
     */
    public String getUnlockCondition() {
        return unlockCondition;
    }

    /**
     * Set the unlock condition for this achievement
     */
    public void setUnlockCondition(String unlockCondition) {
        this.unlockCondition = unlockCondition;
    }

    /**
     * Get points awarded for unlocking this achievement
     */
    public int getPointsAwarded() {
        return pointsAwarded;
    }

    /**
     * Set points awarded for unlocking this achievement
     */
    public void setPointsAwarded(int pointsAwarded) {
        this.pointsAwarded = pointsAwarded;
    }

    /**
     * Get progress as a percentage (0-100)
     */
    public double getProgressPercentage() {
        // Guards against division by zero or a negative target, which setRequiredValue allows;
        // such targets report 0.
        if (requiredValue <= 0) return 0;
        // For example, 3 of 10 gives 30.0. The min caps the result at 100 in case progress was
        // left above a target that setRequiredValue later lowered.
        return Math.min(100.0, (currentProgress * 100.0) / requiredValue);
    }

    /**
     * Get the date this achievement was unlocked as a formatted string
     */
    public String getFormattedUnlockedDate() {
        // 0 is the "never unlocked" marker used by the Builder default and by fromJSON when
        // unlockedDate is missing.
        if (unlockedDate == 0) {
            return "Not unlocked";
        }

        // The pattern gives full weekday, full month name, day and four-digit year. It uses the
        // device's default locale and time zone, so the same timestamp can show a different day on
        // different devices.
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMMM d, yyyy", Locale.getDefault());
        return sdf.format(new Date(unlockedDate));
    }

    public String getRarityDisplay() {
        // Values outside 1–5 can only come from setRarity and show as "Unknown".
        switch (rarity) {
            case RARITY_COMMON:
                return "Common";
            case RARITY_UNCOMMON:
                return "Uncommon";
            case RARITY_RARE:
                return "Rare";
            case RARITY_EPIC:
                return "Epic";
            case RARITY_LEGENDARY:
                return "Legendary";
            default:
                return "Unknown";
        }
    }

    /**
     * Get a color for the achievement based on rarity
     */
    public int getRarityColor() {
        // Values are packed ARGB ints with full alpha (0xFF high byte), the format Android color
        // APIs take. Unmapped rarities fall back to the common gray.
        switch (rarity) {
            case RARITY_COMMON:
                return 0xFF9E9E9E; // Gray
            case RARITY_UNCOMMON:
                return 0xFF4CAF50; // Green
            case RARITY_RARE:
                return 0xFF2196F3; // Blue
            case RARITY_EPIC:
                return 0xFF9C27B0; // Purple
            case RARITY_LEGENDARY:
                return 0xFFFFC107; // Gold/Yellow
            default:
                return 0xFF9E9E9E; // Gray
        }
    }

    /**
     * Get a symbol for the achievement based on rarity
     */
    public int getRarityIcon() {
        // Returns a Unicode code point as an int, not a char or String, so callers must convert
        // it, for example with Character.toChars. RARE and LEGENDARY map to the same code point.
        switch (rarity) {
            case RARITY_COMMON:
                return 0x2605; // ★ Black star
            case RARITY_UNCOMMON:
                return 0x2606; // ☆ White star
            case RARITY_RARE:
                return 0x272A; // ✪ Circled white star
            case RARITY_EPIC:
                return 0x2729; // ✩ Stress outlined white star
            case RARITY_LEGENDARY:
                return 0x272A; // ✪ Circled white star
            default:
                return 0x2605; // ★ Black star
        }
    }
}
