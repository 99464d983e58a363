/*
 * Models a goal with a numeric target, a current value, start and target dates, a priority from 1
 * to 4 and a list of milestone sub-goals, and converts it to and from JSON. New goals are made
 * through Builder, which applies defaults, checks ranges as each value is set and checks title,
 * category and date order in build. fromJSON feeds stored fields through the same Builder, so
 * stored data that breaks those checks throws. The completion and activity setters clear the other
 * flag when one is set true, and setCurrentValue completes the goal once the target is reached.
 * Milestone keeps its own JSON form and completion state.
 */
package com.zenrobex.android.usprogressing.data;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Goal {
    // Priority levels
    public static final int PRIORITY_LOW = 1;
    /**
     * Fixed at construction: taken from the builder, or a fresh random UUID when the builder has
     * none.
     */
    private final String id;
    public static final int PRIORITY_MEDIUM = 2;
    public static final int PRIORITY_HIGH = 3;
    /**
     * Builder.priority accepts only 1 to 4, the values of these four constants.
     */
    public static final int PRIORITY_CRITICAL = 4;
    
    // Milestone class for sub-goals
    public static class Milestone {
        /**
         * The id, title and description are fixed once built; the completion state stays public
         * and mutable.
         */
        public final String id;
        public final String title;
        public final String description;
        public boolean isCompleted;
        public long completedDate;
        
        /**
         * Starts with an empty description, not completed, and with completedDate 0, which stands
         * for no completion time.
         */
        public Milestone(String title) {
            // Every new milestone gets a fresh random id; fromJSON overwrites it with the stored
            // one.
            this.id = UUID.randomUUID().toString();
            this.title = title;
            this.description = "";
            this.isCompleted = false;
            this.completedDate = 0;
        }
        
        public Milestone(String title, String description) {
            this.id = UUID.randomUUID().toString();
            this.title = title;
            this.description = description;
            this.isCompleted = false;
            this.completedDate = 0;
        }
        
        /**
         * Writes all five fields, including completedDate 0 for an unfinished milestone.
         */
        public JSONObject toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("id", id);
            json.put("title", title);
            json.put("description", description);
            json.put("isCompleted", isCompleted);
            json.put("completedDate", completedDate);
            return json;
        }
        
        public static Milestone fromJSON(JSONObject json) throws JSONException {
            // The title key is required: getString throws JSONException when it is missing, while
            // a missing description becomes empty.
            Milestone milestone = new Milestone(
                json.getString("title"),
                json.optString("description", "")
            );
            
            // Restore the stored id, completion flag and date via reflection, since id is final
            try {
                Field idField = Milestone.class.getDeclaredField("id");
                idField.setAccessible(true);
                idField.set(milestone, json.getString("id"));
                
                Field completedField = Milestone.class.getDeclaredField("isCompleted");
                completedField.setAccessible(true);
                // Absent keys default to false and 0, so a milestone saved without completion data
                // loads as unfinished.
                completedField.setBoolean(milestone, json.optBoolean("isCompleted", false));
                
                Field dateField = Milestone.class.getDeclaredField("completedDate");
                dateField.setAccessible(true);
                dateField.setLong(milestone, json.optLong("completedDate", 0));
            } catch (Exception e) {
                // Fall back to reflection-free approach
                milestone.markCompleted(json.optBoolean("isCompleted", false));
                // markCompleted(true) above stamps the current time, and a stored positive date
                // then replaces it: a stored 1000 wins, while a stored 0 keeps the load time. On
                // this path the milestone keeps the random id from its constructor.
                if (json.optLong("completedDate", 0) > 0) {
                    milestone.completedDate = json.optLong("completedDate", 0);
                }
            }
            
            return milestone;
        }
        
        /**
         * Through this method, completedDate becomes the current time on completion and returns to
         * 0 on reopening, so it is non-zero only while the milestone is complete.
         */
        public void markCompleted(boolean completed) { 
            this.isCompleted = completed; 
            if (completed) {
                this.completedDate = System.currentTimeMillis();
            } else {
                this.completedDate = 0;
            }
        }
    }

    // Core properties
    private String title;
    private String description;
    private String category; // Reference to Category
    private int targetValue;
    private int currentValue;
    private long startDate;
    private long targetDate;
    private boolean isCompleted;
    private boolean isActive;
    private int priority; // 1-4 (Low to Critical)
    private List<Milestone> milestones;
    private String reflectionNotes; // For journaling & visions

    /**
     * Copies the builder's values. A null builder id gets a fresh UUID and a null milestone list
     * becomes an empty one, so milestones is non-null after construction.
     */
    private Goal(Builder builder) {
        this.id = builder.id != null ? builder.id : UUID.randomUUID().toString();
        this.title = builder.title;
        this.description = builder.description;
        this.category = builder.category;
        this.targetValue = builder.targetValue;
        this.currentValue = builder.currentValue;
        this.startDate = builder.startDate;
        this.targetDate = builder.targetDate;
        this.isCompleted = builder.isCompleted;
        this.isActive = builder.isActive;
        this.priority = builder.priority;
        this.milestones = builder.milestones != null ? builder.milestones : new ArrayList<>();
        this.reflectionNotes = builder.reflectionNotes;
    }

    // Getters and Setters
    public String getId() { return id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    
    public String getCategory() { return category; }
    public void setCategory(String category) { this.category = category; }
    
    public int getTargetValue() { return targetValue; }
    public void setTargetValue(int targetValue) { this.targetValue = targetValue; }
    
    public int getCurrentValue() { return currentValue; }
    public void setCurrentValue(int currentValue) { 
        // Caps the stored value at targetValue: with a target of 100, setting 150 stores 100 and
        // marks the goal completed and inactive. A value below the target leaves both flags alone,
        // even on a goal that is already completed.
        this.currentValue = Math.min(currentValue, targetValue);
        // Auto-complete if target reached
        if (this.currentValue >= this.targetValue && !isCompleted) {
            this.isCompleted = true;
            this.isActive = false;
        }
    }
    
    public long getStartDate() { return startDate; }
    public void setStartDate(long startDate) { this.startDate = startDate; }
    
    public long getTargetDate() { return targetDate; }
    public void setTargetDate(long targetDate) { this.targetDate = targetDate; }
    
    public boolean isCompleted() { return isCompleted; }
    public void setCompleted(boolean completed) { 
        // Completing clears isActive; passing false leaves isActive as it was.
        this.isCompleted = completed;
        if (completed) {
            this.isActive = false;
        }
    }
    
    public boolean isActive() { return isActive; }
    public void setActive(boolean active) { 
        // Activating reopens a completed goal; passing false leaves isCompleted as it was.
        this.isActive = active;
        if (active) {
            this.isCompleted = false;
        }
    }
    
    public int getPriority() { return priority; }
    public void setPriority(int priority) { this.priority = priority; }
    
    /**
     * Returns the live list, so a caller's changes alter this goal directly.
     */
    public List<Milestone> getMilestones() { return milestones; }
    public void setMilestones(List<Milestone> milestones) { this.milestones = milestones; }
    
    public String getReflectionNotes() { return reflectionNotes; }
    public void setReflectionNotes(String reflectionNotes) { this.reflectionNotes = reflectionNotes; }
    
    // Computed properties
    public double getProgressPercentage() {
        // A target of zero or less yields 0 instead of being divided by; otherwise 40 of 160 gives
        // 25.0, and any result is capped at 100.
        if (targetValue <= 0) return 0;
        return Math.min(100.0, (currentValue * 100.0) / targetValue);
    }
    
    public String getFormattedStartDate() {
        // Builds a new formatter on each call using the device's default locale and time zone, so
        // the same millis can show as a different day on another device.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
        return sdf.format(new Date(startDate));
    }
    
    public String getFormattedTargetDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
        return sdf.format(new Date(targetDate));
    }
    
    public String getPriorityDisplay() {
        // Any value outside 1 to 4, which setPriority lets through since it has no range check,
        // shows as Unknown.
        switch (priority) {
            case PRIORITY_LOW: return "Low";
            case PRIORITY_MEDIUM: return "Medium";
            case PRIORITY_HIGH: return "High";
            case PRIORITY_CRITICAL: return "Critical";
            default: return "Unknown";
        }
    }
    
    public int getPriorityColor() {
        // Returns packed ARGB ints with full alpha in the top byte.
        switch (priority) {
            case PRIORITY_LOW: return 0xFF4CAF50;      // Green
            case PRIORITY_MEDIUM: return 0xFFFF9800;   // Orange
            case PRIORITY_HIGH: return 0xFFF44336;     // Red
            case PRIORITY_CRITICAL: return 0xFF9C27B0; // Purple
            default: return 0xFF9E9E9E;                // Grey
        }
    }
    
    // JSON Serialization
    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("title", title);
        // A null description or reflectionNotes is written as an empty string, so fromJSON reads
        // back text.
        json.put("description", description != null ? description : "");
        json.put("category", category);
        json.put("targetValue", targetValue);
        json.put("currentValue", currentValue);
        json.put("startDate", startDate);
        json.put("targetDate", targetDate);
        json.put("isCompleted", isCompleted);
        json.put("isActive", isActive);
        json.put("priority", priority);
        json.put("reflectionNotes", reflectionNotes != null ? reflectionNotes : "");
        
        // Serialize milestones
        JSONArray milestonesArray = new JSONArray();
        // Each milestone is nested as a full object, so fromJSON can rebuild it with its stored id
        // and state.
        for (Milestone milestone : milestones) {
            milestonesArray.put(milestone.toJSON());
        }
        json.put("milestones", milestonesArray);
        
        return json;
    }
    
    public static Goal fromJSON(JSONObject json) throws JSONException {
        // The id, title, category, number, date and flag keys are required: getString, getInt,
        // getLong and getBoolean throw JSONException when a key is missing. Values also pass the
        // Builder checks, so a stored priority of 5 throws IllegalArgumentException.
        Builder builder = new Builder(json.getString("title"), json.getString("category"))
            .id(json.getString("id"))
            .description(json.optString("description", ""))
            .targetValue(json.getInt("targetValue"))
            .currentValue(json.getInt("currentValue"))
            .startDate(json.getLong("startDate"))
            .targetDate(json.getLong("targetDate"))
            .isCompleted(json.getBoolean("isCompleted"))
            .isActive(json.getBoolean("isActive"))
            .priority(json.getInt("priority"))
            .reflectionNotes(json.optString("reflectionNotes", ""));
        
        // Parse milestones
        JSONArray milestonesArray = json.optJSONArray("milestones");
        // Without a milestones key, the builder's default empty list is kept.
        if (milestonesArray != null) {
            List<Milestone> milestones = new ArrayList<>();
            for (int i = 0; i < milestonesArray.length(); i++) {
                milestones.add(Milestone.fromJSON(milestonesArray.getJSONObject(i)));
            }
            builder.milestones(milestones);
        }
        
        // build still checks date order, so a stored targetDate that is not after startDate throws
        // IllegalStateException.
        return builder.build();
    }
    
    // Builder Pattern for creating Goals
    public static class Builder {
        /**
         * Left null unless set, in which case the Goal constructor generates a UUID.
         */
        private String id;
        private String title;
        private String description;
        private String category;
        /**
         * A goal built with no other settings targets 100, starts at 0, is active, has medium
         * priority and no milestones.
         */
        private int targetValue = 100;
        private int currentValue = 0;
        private long startDate;
        private long targetDate;
        private boolean isCompleted = false;
        private boolean isActive = true;
        private int priority = PRIORITY_MEDIUM;
        private List<Milestone> milestones = new ArrayList<>();
        private String reflectionNotes = "";
        
        public Builder(String title, String category) {
            this.title = title;
            this.category = category;
            // Both dates come from the clock. The target is 30 days ahead: 30 × 24 × 60 × 60 ×
            // 1000 = 2,592,000,000 ms, and the long literal keeps that product from overflowing
            // int.
            this.startDate = System.currentTimeMillis();
            // Default target date: 30 days from now
            this.targetDate = System.currentTimeMillis() + (30L * 24 * 60 * 60 * 1000);
        }
        
        public Builder id(String id) {
            this.id = id;
            return this;
        }
        
        public Builder description(String description) {
            this.description = description;
            return this;
        }
        
        public Builder targetValue(int targetValue) {
            // Rejects 0 and negatives when called; a goal never given a target keeps 100.
            if (targetValue < 1) {
                throw new IllegalArgumentException("Target value must be greater than 0");
            }
            this.targetValue = targetValue;
            return this;
        }
        
        public Builder currentValue(int currentValue) {
            // Only negatives are rejected: a value above targetValue is accepted here and not
            // capped as setCurrentValue would cap it.
            if (currentValue < 0) {
                throw new IllegalArgumentException("Current value cannot be negative");
            }
            this.currentValue = currentValue;
            return this;
        }
        
        public Builder startDate(long startDate) {
            this.startDate = startDate;
            return this;
        }
        
        public Builder targetDate(long targetDate) {
            this.targetDate = targetDate;
            return this;
        }
        
        public Builder isCompleted(boolean isCompleted) {
            this.isCompleted = isCompleted;
            return this;
        }
        
        public Builder isActive(boolean isActive) {
            this.isActive = isActive;
            return this;
        }
        
        public Builder priority(int priority) {
            // Values outside 1 to 4 are rejected as they are set, before build runs.
            if (priority < PRIORITY_LOW || priority > PRIORITY_CRITICAL) {
                throw new IllegalArgumentException("Priority must be between 1 and 4");
            }
            this.priority = priority;
            return this;
        }
        
        public Builder milestones(List<Milestone> milestones) {
            // Stores the caller's list itself, so later changes to it show in the built goal; a
            // null here makes the Goal constructor fall back to an empty list.
            this.milestones = milestones;
            return this;
        }
        
        public Builder reflectionNotes(String reflectionNotes) {
            this.reflectionNotes = reflectionNotes;
            return this;
        }
        
        public Goal build() {
            // The checks run in order of title, category, then dates, so only the first failure is
            // reported; equal start and target dates also fail.
            if (this.title == null || this.title.isEmpty()) {
                throw new IllegalStateException("Goal title cannot be null or empty");
            }
            if (this.category == null || this.category.isEmpty()) {
                throw new IllegalStateException("Goal category cannot be null or empty");
            }
            if (this.targetDate <= this.startDate) {
                throw new IllegalStateException("Target date must be after start date");
            }
            return new Goal(this);
        }
    }
    
    // Utility methods
    public void addMilestone(Milestone milestone) {
        // Appends in order without checking ids, so the same milestone can be added twice.
        this.milestones.add(milestone);
    }
    
    public void removeMilestone(String milestoneId) {
        // Removes every milestone with that id; an unknown id changes nothing.
        this.milestones.removeIf(m -> m.id.equals(milestoneId));
    }
    
    public int getCompletedMilestonesCount() {
        int count = 0;
        for (Milestone milestone : milestones) {
            // Reads the public flag directly, so milestones completed without markCompleted are
            // counted too.
            if (milestone.isCompleted) {
                count++;
            }
        }
        return count;
    }
    
    public int getTotalMilestonesCount() {
        return milestones.size();
    }
    
    public double getMilestoneProgress() {
        // An empty list gives 0 rather than dividing by zero; otherwise 3 of 4 completed gives
        // 75.0.
        if (milestones.isEmpty()) return 0;
        return (getCompletedMilestonesCount() * 100.0) / milestones.size();
    }
}
