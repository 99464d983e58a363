/*
 * Maps category keys to the ARGB colours that ValueEntry gives its categories, so every screen
 * colours a category the same way.
 */
package com.zenrobex.android.usprogressing.utils;

/**
 * Utility class for category colours
 */
public class ColorUtils {

    /**
     * Get the colour of a category; any other string gets grey
     */
    public static int getCategoryColor(String category) {
        switch (category) {
            case "learning": return 0xFF4CAF50; // Green
            case "creating": return 0xFFFF9800; // Orange
            case "health": return 0xFF2196F3;   // Blue
            case "wealth": return 0xFFFFC107;   // Yellow/Amber
            case "impact": return 0xFF9C27B0;   // Purple
            default: return 0xFF9E9E9E;         // Grey
        }
    }
}
