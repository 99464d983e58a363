/*
 * Pins the limits that the form validators apply before anything is stored. The checks cover text
 * lengths and allowed characters, numeric ranges, date order, category spelling and tag lists.
 * Each assertion sits just inside or just outside a limit.
 */
package com.zenrobex.android.usprogressing.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The limits that the forms check before anything is stored. */
public class ValidationUtilsTest {

    /**
     * Builds a string of count letters, used to hit a length limit exactly.
     */
    private static String repeat(int count) {
        return "a".repeat(count);
    }

    @Test
    public void textLimits() {
        // Titles must be 3 to 100 characters, and null is invalid. Descriptions must be non-empty
        // and at most 500 characters. Milestone titles must be 2 to 50.
        assertFalse(ValidationUtils.isValidTitle("ab"));
        assertTrue(ValidationUtils.isValidTitle("abc"));
        assertTrue(ValidationUtils.isValidTitle(repeat(100)));
        assertFalse(ValidationUtils.isValidTitle(repeat(101)));
        assertFalse(ValidationUtils.isValidTitle(null));
        assertFalse(ValidationUtils.isValidDescription(""));
        assertTrue(ValidationUtils.isValidDescription(repeat(500)));
        assertFalse(ValidationUtils.isValidDescription(repeat(501)));
        assertFalse(ValidationUtils.isValidMilestoneTitle("a"));
        assertTrue(ValidationUtils.isValidMilestoneTitle("ab"));
        assertFalse(ValidationUtils.isValidMilestoneTitle(repeat(51)));
        assertTrue(ValidationUtils.isValidUserName("Alex Rivera"));
        // A digit makes a user name invalid, and so does a single letter.
        assertFalse(ValidationUtils.isValidUserName("Alex 2"));
        assertFalse(ValidationUtils.isValidUserName("A"));
        assertTrue(ValidationUtils.isValidUserTitle("Builder"));
        assertFalse(ValidationUtils.isValidUserTitle(repeat(51)));
    }

    @Test
    public void numberAndDateLimits() {
        assertFalse(ValidationUtils.isValidValuePoints(0));
        assertTrue(ValidationUtils.isValidValuePoints(10));
        // 1440 minutes, one full day, is the most time allowed.
        assertTrue(ValidationUtils.isValidTimeMinutes(1440));
        assertFalse(ValidationUtils.isValidTimeMinutes(1441));
        assertFalse(ValidationUtils.isValidTimeMinutes(-1));
        assertFalse(ValidationUtils.isValidMoodRating(6));
        assertFalse(ValidationUtils.isValidGoalTarget(0));
        // Goal targets run from 1 to 10,000.
        assertTrue(ValidationUtils.isValidGoalTarget(10000));
        assertFalse(ValidationUtils.isValidGoalTarget(10001));
        assertTrue(ValidationUtils.isDateValid(1000, 1001));
        // The end date must be strictly after the start date.
        assertFalse(ValidationUtils.isDateValid(1000, 1000));
        assertTrue(ValidationUtils.isValidCategory("impact"));
        // Categories must match the lower-case spelling exactly.
        assertFalse(ValidationUtils.isValidCategory("Impact"));
    }

    @Test
    public void tags() {
        // An empty tag list and a trailing comma both pass. An empty tag between commas fails, and
        // six tags is too many.
        assertTrue(ValidationUtils.isValidTags(""));
        assertTrue(ValidationUtils.isValidTags("ab, cd,"));
        assertFalse(ValidationUtils.isValidTags("ab,,cd"));
        assertFalse(ValidationUtils.isValidTags("a1,b2,c3,d4,e5,f6"));
    }
}
