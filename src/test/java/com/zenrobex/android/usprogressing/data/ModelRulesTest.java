/*
 * Exercises the three model types without Android: the ranges their builders enforce, the checks
 * re-applied when reading JSON, and the round trips that storage depends on. Each test builds an
 * object, converts it with toJSON and reads it back with fromJSON, then compares fields, derived
 * percentages and completion flags.
 */
package com.zenrobex.android.usprogressing.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

/** The builders' range checks and the JSON round trips that storage rests on. */
public class ModelRulesTest {

    @Test
    public void valueEntryBuilderKeepsItsRanges() {
        ValueEntry.Builder builder = new ValueEntry.Builder("learning", "Read");
        // One builder is reused after each rejected call. A setter that throws leaves it usable,
        // and the later build still succeeds.
        assertThrows(IllegalArgumentException.class, () -> builder.valuePoints(0));
        assertThrows(IllegalArgumentException.class, () -> builder.valuePoints(11));
        assertThrows(IllegalArgumentException.class, () -> builder.timeMinutes(-1));
        assertThrows(IllegalArgumentException.class, () -> builder.moodRating(0));
        assertThrows(IllegalArgumentException.class, () -> builder.moodRating(6));
        // Setters reject bad numbers with IllegalArgumentException. A missing title or category is
        // caught only at build, as IllegalStateException.
        assertThrows(IllegalStateException.class, () -> new ValueEntry.Builder("learning", "").build());
        assertThrows(IllegalStateException.class, () -> new ValueEntry.Builder(null, "Read").build());
        // The builder accepts 2000 minutes, above the 1440 limit the form enforces, so that limit
        // lives only in validation.
        ValueEntry entry = builder.valuePoints(10).timeMinutes(2000).moodRating(5).build();
        assertEquals(10, entry.getValuePoints());
        assertEquals(2000, entry.getTimeMinutes());
    }

    @Test
    public void valueEntryJsonRoundTripAndStoredRanges() throws Exception {
        ValueEntry entry = new ValueEntry.Builder("health", "Swim").description("Pool").valuePoints(7)
                .timeMinutes(45).moodRating(4).timestamp(90_000_000L).tags("water").build();
        ValueEntry read = ValueEntry.fromJSON(entry.toJSON());
        assertEquals(entry.getId(), read.getId());
        assertEquals("health", read.getCategory());
        assertEquals("Pool", read.getDescription());
        assertEquals(7, read.getValuePoints());
        assertEquals(45, read.getTimeMinutes());
        assertEquals(4, read.getMoodRating());
        assertEquals(90_000_000L, read.getTimestamp());
        // The day start floors 90,000,000 ms to the UTC midnight at 86,400,000.
        assertEquals(86_400_000L, read.getDateInMillis());

        // Reading from JSON repeats the range check, so a stored 12 points is rejected rather than
        // loaded.
        JSONObject stored = entry.toJSON().put("valuePoints", 12);
        assertThrows(IllegalArgumentException.class, () -> ValueEntry.fromJSON(stored));
    }

    @Test
    public void goalBuilderChecksPriorityTargetAndDates() {
        Goal.Builder builder = new Goal.Builder("Run a marathon", "health");
        // Priority accepts only 1 to 4, and the target must be positive. A target date equal to
        // the start date is refused at build.
        assertThrows(IllegalArgumentException.class, () -> builder.priority(0));
        assertThrows(IllegalArgumentException.class, () -> builder.priority(5));
        assertThrows(IllegalArgumentException.class, () -> builder.targetValue(0));
        assertThrows(IllegalStateException.class,
                () -> new Goal.Builder("Run", "health").startDate(1000).targetDate(1000).build());
        assertThrows(IllegalStateException.class, () -> new Goal.Builder("", "health").build());
    }

    @Test
    public void goalCompletesAtItsTargetAndKeepsMilestonesThroughJson() throws Exception {
        Goal goal = new Goal.Builder("Save money", "wealth").targetValue(100).priority(Goal.PRIORITY_HIGH)
                .startDate(1000).targetDate(5000).build();
        // 40 of a 100 target gives 40%. Setting 150 caps the value at 100, which completes the
        // goal and ends its active state.
        goal.setCurrentValue(40);
        assertEquals(40.0, goal.getProgressPercentage(), 0.001);
        assertFalse(goal.isCompleted());
        goal.setCurrentValue(150);
        assertEquals(100, goal.getCurrentValue());
        assertTrue(goal.isCompleted());
        assertFalse(goal.isActive());

        // One of two milestones is completed, so milestone progress reads back as 50%. Ids and
        // completion dates survive the round trip.
        Goal.Milestone done = new Goal.Milestone("First 50", "Half way");
        done.markCompleted(true);
        goal.addMilestone(done);
        goal.addMilestone(new Goal.Milestone("Rest"));
        Goal read = Goal.fromJSON(goal.toJSON());
        assertEquals(goal.getId(), read.getId());
        assertEquals(Goal.PRIORITY_HIGH, read.getPriority());
        assertEquals(5000, read.getTargetDate());
        assertTrue(read.isCompleted());
        assertEquals(2, read.getTotalMilestonesCount());
        assertEquals(done.id, read.getMilestones().get(0).id);
        assertEquals(done.completedDate, read.getMilestones().get(0).completedDate);
        assertEquals(50.0, read.getMilestoneProgress(), 0.001);
    }

    @Test
    public void achievementUnlocksAtItsTargetAndReadsBackInOrder() throws Exception {
        // 30 of a required 50 is 60%.
        Achievement achievement = new Achievement.Builder("Scholar", "learning").requiredValue(50)
                .currentProgress(30).rarity(Achievement.RARITY_RARE).build();
        assertFalse(achievement.isUnlocked());
        // Progress read back is capped against the stored target, not the builder default of 10.
        Achievement read = Achievement.fromJSON(achievement.toJSON());
        assertEquals(30, read.getCurrentProgress());
        assertEquals(60.0, read.getProgressPercentage(), 0.001);
        assertEquals(achievement.getId(), read.getId());

        // Progress is capped at the required value. Reaching it unlocks the achievement and stamps
        // an unlock date.
        read.setCurrentProgress(70);
        assertEquals(50, read.getCurrentProgress());
        assertTrue(read.isUnlocked());
        assertTrue(read.getUnlockedDate() > 0);

        // Rarity 6 and a required value of 0 are both outside the allowed ranges.
        assertThrows(IllegalArgumentException.class, () -> new Achievement.Builder("X", "universal").rarity(6));
        assertThrows(IllegalArgumentException.class, () -> new Achievement.Builder("X", "universal").requiredValue(0));
    }
}
