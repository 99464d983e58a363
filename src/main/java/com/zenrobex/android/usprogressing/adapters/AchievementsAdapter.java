/*
 * Shows a list of Achievement objects as cards in a RecyclerView. The adapter holds the list it
 * was given, and updateAchievements swaps in a new list and redraws every row. RecyclerView calls
 * onCreateViewHolder to inflate a row and look up its child views once, then onBindViewHolder,
 * which passes the achievement at that position to bind. bind fills the title, description,
 * progress text and bar. It colors the indicator, rarity label, icon and status from the
 * achievement's rarity color, and it dims and grays rows that are still locked.
 */
package com.zenrobex.android.usprogressing.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrobex.android.usprogressing.R;
import com.zenrobex.android.usprogressing.data.Achievement;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for displaying achievements in a RecyclerView.
 * Handles locked/unlocked states and rarity display.
 */
public class AchievementsAdapter extends RecyclerView.Adapter<AchievementsAdapter.AchievementViewHolder> {
    
    /**
     * Held by reference, not copied, so this is the same list object passed to the constructor or
     * to updateAchievements; it is never null because both paths substitute an empty list.
     */
    private List<Achievement> achievements;
    
    public AchievementsAdapter(List<Achievement> achievements) {
        // A null argument yields an empty list, so getItemCount returns 0 instead of failing.
        this.achievements = achievements != null ? achievements : new ArrayList<>();
    }
    
    @NonNull
    @Override
    public AchievementViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflate the achievement item layout
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_achievement, parent, false);
        return new AchievementViewHolder(view);
    }
    
    @Override
    public void onBindViewHolder(@NonNull AchievementViewHolder holder, int position) {
        Achievement achievement = achievements.get(position);
        holder.bind(achievement);
    }
    
    @Override
    public int getItemCount() {
        return achievements.size();
    }
    
    /**
     * Update the list of achievements
     */
    public void updateAchievements(List<Achievement> newAchievements) {
        this.achievements = newAchievements != null ? newAchievements : new ArrayList<>();
        // Whole-list refresh: every visible row is rebound, since nothing tells RecyclerView which
        // items differ between the old and new lists.
        notifyDataSetChanged();
    }
    
    /**
     * ViewHolder for achievement items
     */
    class AchievementViewHolder extends RecyclerView.ViewHolder {
        
        private final CardView cardAchievement;
        private final ImageView ivIcon;
        private final TextView tvTitle;
        private final TextView tvDescription;
        private final TextView tvRarity;
        private final TextView tvProgress;
        private final ProgressBar pbProgress;
        private final TextView tvStatus;
        private final View colorIndicator;
        
        AchievementViewHolder(@NonNull View itemView) {
            super(itemView);
            
            cardAchievement = itemView.findViewById(R.id.card_achievement);
            ivIcon = itemView.findViewById(R.id.iv_icon);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvDescription = itemView.findViewById(R.id.tv_description);
            tvRarity = itemView.findViewById(R.id.tv_rarity);
            tvProgress = itemView.findViewById(R.id.tv_progress);
            pbProgress = itemView.findViewById(R.id.pb_progress);
            tvStatus = itemView.findViewById(R.id.tv_status);
            colorIndicator = itemView.findViewById(R.id.color_indicator);
        }
        
        void bind(Achievement achievement) {
            // Set title and description
            tvTitle.setText(achievement.getTitle());
            tvDescription.setText(achievement.getDescription());
            
            // Set rarity display
            tvRarity.setText(achievement.getRarityDisplay());
            
            // Set progress information
            tvProgress.setText(achievement.getCurrentProgress() + "/" + achievement.getRequiredValue());
            // Max is set before progress because ProgressBar clamps progress to its current max.
            // For example, required 10 and current 7 show "7/10" and a bar at 7 of 10, whereas
            // setting progress first on a bar with a smaller max would clip it.
            pbProgress.setMax(achievement.getRequiredValue());
            pbProgress.setProgress(achievement.getCurrentProgress());
            
            // Set rarity color
            int rarityColor = achievement.getRarityColor();
            colorIndicator.setBackgroundColor(rarityColor);
            
            // Tint rarity text
            tvRarity.setTextColor(rarityColor);
            
            // Set icon, tinted grey while locked
            int iconRes = getIconResource(achievement.getIconName());
            ivIcon.setImageResource(iconRes);
            // Locked rows get the fixed color 0xFF9E9E9E instead of the rarity color, and the same
            // value is reused for the locked status text below.
            ivIcon.setColorFilter(achievement.isUnlocked() ? rarityColor : 0xFF9E9E9E);
            
            // Set visual state based on unlock status
            if (achievement.isUnlocked()) {
                // Unlocked achievement
                tvStatus.setText("Unlocked");
                // Both branches set text, color and alpha because a recycled holder keeps whatever
                // the previous achievement left; without the else branch, a reused row could keep
                // "Unlocked" at full opacity.
                tvStatus.setTextColor(rarityColor);
                cardAchievement.setAlpha(1.0f);
            } else {
                // Locked achievement
                tvStatus.setText("Locked");
                tvStatus.setTextColor(0xFF9E9E9E);
                cardAchievement.setAlpha(0.6f);
            }
        }
        
        /**
         * Get icon resource based on icon name
         */
        private int getIconResource(String iconName) {
            // Map icon names to drawable resources
            switch (iconName) {
                case "star":
                    return R.drawable.ic_star;
                case "lightbulb":
                    return R.drawable.ic_lightbulb;
                case "diamond":
                    return R.drawable.ic_diamond;
                case "heart":
                    return R.drawable.ic_heart;
                case "globe":
                    return R.drawable.ic_globe;
                case "book":
                    return R.drawable.ic_book;
                case "target":
                    return R.drawable.ic_target;
                // Unrecognized names fall back to the star drawable, the same one "star" maps to,
                // so every achievement gets some icon.
                default:
                    return R.drawable.ic_star;
            }
        }
    }
}
