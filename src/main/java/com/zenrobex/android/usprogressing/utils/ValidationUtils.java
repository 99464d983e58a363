/*
 * Stateless checks that return true or false for user input: string length limits, numeric ranges,
 * category names, tag lists and date order, with no exceptions thrown. Every string check first
 * goes through isNullOrEmpty, so null input returns false rather than throwing. The exception is
 * isValidTags, where null or empty returns true. Some limits overlap with the data classes but
 * differ: time is capped here at 1440 minutes, while ValueEntry's builder only rejects negatives.
 */
package com.zenrobex.android.usprogressing.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Utility class for validating strings and input values
 */
public class ValidationUtils {

    // Regex patterns
    private static final Pattern ALPHANUMERIC_PATTERN =
            Pattern.compile("^[a-zA-Z0-9\\s]+$");
    private static final Pattern WORD_PATTERN =
            Pattern.compile("^[a-zA-Z\\s]+$");
    private static final Pattern NUMERIC_PATTERN =
            Pattern.compile("^[0-9]+$");
    private static final Pattern DECIMAL_PATTERN =
            Pattern.compile("^[0-9.]+$");

    /**
     * Check if string is null or empty
     */
    public static boolean isNullOrEmpty(String str) {
        // TextUtils.isEmpty treats both null and a zero-length string as empty; a string of spaces
        // is not empty.
        return TextUtils.isEmpty(str);
    }

    /**
     * Check if string is not null or empty
     */
    public static boolean isNotNullOrEmpty(String str) {
        return !isNullOrEmpty(str);
    }

    /**
     * Check if string length is within range
     */
    public static boolean isValidLength(String str, int minLength, int maxLength) {
        // Empty input fails even when minLength is 0, because the empty check runs first.
        if (isNullOrEmpty(str)) return false;
        int length = str.length();
        return length >= minLength && length <= maxLength;
    }

    /**
     * Validate title for entries/goals
     */
    public static boolean isValidTitle(String title) {
        return isNotNullOrEmpty(title) && title.length() >= 3 && title.length() <= 100;
    }

    /**
     * Validate description text
     */
    public static boolean isValidDescription(String description) {
        return isNotNullOrEmpty(description) && description.length() <= 500;
    }

    /**
     * Validate value/points rating (1-10)
     */
    public static boolean isValidValuePoints(int points) {
        return points >= 1 && points <= 10;
    }

    /**
     * Validate time in minutes (0-1440 minutes = 24 hours)
     */
    public static boolean isValidTimeMinutes(int minutes) {
        return minutes >= 0 && minutes <= 1440; // Max 24 hours
    }

    /**
     * Validate mood rating (1-5)
     */
    public static boolean isValidMoodRating(int rating) {
        return rating >= 1 && rating <= 5;
    }

    /**
     * Validate category (must be one of predefined)
     */
    public static boolean isValidCategory(String category) {
        // These literals must match ValueEntry's CATEGORY constants. The comparison is
        // case-sensitive, so "Health" fails.
        return isNotNullOrEmpty(category) &&
                (category.equals("learning") ||
                        category.equals("creating") ||
                        category.equals("health") ||
                        category.equals("wealth") ||
                        category.equals("impact"));
    }

    /**
     * Validate priority level (1-4)
     */
    public static boolean isValidPriority(int priority) {
        return priority >= 1 && priority <= 4;
    }

    /**
     * Validate goal target (positive number, max 10000)
     */
    public static boolean isValidGoalTarget(int target) {
        return target > 0 && target <= 10000;
    }

    /**
     * Validate name (letters and spaces, minimum 2 chars, max 50)
     */
    public static boolean isValidUserName(String name) {
        // Length counts raw characters with no trimming. The pattern allows only ASCII letters and
        // whitespace, so accented letters or digits fail.
        return isNotNullOrEmpty(name) &&
                name.length() >= 2 &&
                name.length() <= 50 &&
                WORD_PATTERN.matcher(name).matches();
    }

    /**
     * Validate user title
     */
    public static boolean isValidUserTitle(String title) {
        return isNotNullOrEmpty(title) && title.length() >= 2 && title.length() <= 50;
    }

    /**
     * Validate tag (alphanumeric, 2-30 chars)
     */
    public static boolean isValidTag(String tag) {
        return isNotNullOrEmpty(tag) &&
                tag.length() >= 2 &&
                tag.length() <= 30 &&
                ALPHANUMERIC_PATTERN.matcher(tag).matches();
    }

    /**
     * Validate comma-separated tags string
     */
    public static boolean isValidTags(String tags) {
        if (isNullOrEmpty(tags)) return true; // Tags are optional

        // String.split drops trailing empty pieces, so "ab,cd," gives two tags, while "ab,,cd" has
        // an empty middle piece that fails isValidTag. Each piece is trimmed first, so "ab, cd"
        // yields "ab" and "cd", both valid.
        String[] tagArray = tags.split(",");
        for (String tag : tagArray) {
            if (!isValidTag(tag.trim())) {
                return false;
            }
        }
        // The count is checked only after every tag passes, so six valid tags reach this line and
        // return false.
        return tagArray.length <= 5; // Max 5 tags
    }

    /**
     * Validate goal title
     */
    public static boolean isValidGoalTitle(String title) {
        return isNotNullOrEmpty(title) && title.length() >= 3 && title.length() <= 100;
    }

    /**
     * Validate milestone title
     */
    public static boolean isValidMilestoneTitle(String title) {
        return isNotNullOrEmpty(title) && title.length() >= 2 && title.length() <= 50;
    }

    /**
     * Validate date range (target must be after start)
     */
    public static boolean isDateValid(long startDate, long targetDate) {
        // Equal dates fail, since the target must be strictly later than the start.
        return targetDate > startDate;
    }
}
