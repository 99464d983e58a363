/*
 * Shows Goal objects as cards in a RecyclerView and forwards taps on a card or its delete icon to
 * listeners supplied by the caller. The adapter keeps the caller's list and changes it in place
 * through addGoal and removeGoal, each followed by a matching item notification, while updateGoals
 * replaces the list and redraws everything. bind formats the title, category, percentage, value
 * totals and date range, colors the row by category and picks a priority icon. It also dims
 * completed goals and attaches click handlers for that goal. The delete icon only calls the
 * listener; the row stays until removeGoal or updateGoals is called.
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
import com.zenrobex.android.usprogressing.data.Goal;
import com.zenrobex.android.usprogressing.utils.ColorUtils;
import com.zenrobex.android.usprogressing.utils.DateUtils;
import com.zenrobex.android.usprogressing.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for displaying goals in a RecyclerView.
 */
public class GoalsAdapter extends RecyclerView.Adapter<GoalsAdapter.GoalViewHolder> {
    
    private List<Goal> goals;
    /**
     * Either listener may be null; the click handlers check before calling, so a null listener
     * makes that tap do nothing.
     */
    private final OnGoalClickListener clickListener;
    private final OnGoalDeleteListener deleteListener;
    
    public interface OnGoalClickListener {
        void onGoalClick(Goal goal);
    }
    
    public interface OnGoalDeleteListener {
        void onGoalDelete(Goal goal);
    }
    
    public GoalsAdapter(List<Goal> goals, OnGoalClickListener clickListener, 
                       OnGoalDeleteListener deleteListener) {
        this.goals = goals != null ? goals : new ArrayList<>();
        this.clickListener = clickListener;
        this.deleteListener = deleteListener;
    }
    
    @NonNull
    @Override
    public GoalViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_goal, parent, false);
        return new GoalViewHolder(view);
    }
    
    @Override
    public void onBindViewHolder(@NonNull GoalViewHolder holder, int position) {
        Goal goal = goals.get(position);
        holder.bind(goal);
    }
    
    @Override
    public int getItemCount() {
        return goals.size();
    }
    
    /**
     * Update the list of goals
     */
    public void updateGoals(List<Goal> newGoals) {
        // A null list becomes an empty one so getItemCount stays valid; notifyDataSetChanged
        // rebinds all rows because the change is not itemized.
        this.goals = newGoals != null ? newGoals : new ArrayList<>();
        notifyDataSetChanged();
    }
    
    /**
     * Add a new goal to the list
     */
    public void addGoal(Goal goal) {
        // Mutates the list the caller passed in, not a copy; the new row is announced at the last
        // index, size - 1 after the add.
        goals.add(goal);
        notifyItemInserted(goals.size() - 1);
    }
    
    /**
     * Remove a goal from the list
     */
    public void removeGoal(Goal goal) {
        // indexOf relies on Goal.equals, so only the first matching element is removed, and a goal
        // not in the list leaves the adapter and view untouched. Notifying the exact position
        // updates just that row.
        int position = goals.indexOf(goal);
        if (position >= 0) {
            goals.remove(position);
            notifyItemRemoved(position);
        }
    }
    
    /**
     * ViewHolder for goal items
     */
    class GoalViewHolder extends RecyclerView.ViewHolder {
        
        private final CardView cardGoal;
        private final ImageView ivPriority;
        private final TextView tvTitle;
        private final TextView tvCategory;
        private final TextView tvProgress;
        private final TextView tvTarget;
        private final TextView tvDates;
        private final ProgressBar pbProgress;
        private final ImageView ivDelete;
        private final View colorIndicator;
        
        GoalViewHolder(@NonNull View itemView) {
            super(itemView);
            
            cardGoal = itemView.findViewById(R.id.card_goal);
            ivPriority = itemView.findViewById(R.id.iv_priority);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvCategory = itemView.findViewById(R.id.tv_category);
            tvProgress = itemView.findViewById(R.id.tv_progress);
            tvTarget = itemView.findViewById(R.id.tv_target);
            tvDates = itemView.findViewById(R.id.tv_dates);
            pbProgress = itemView.findViewById(R.id.pb_progress);
            ivDelete = itemView.findViewById(R.id.iv_delete);
            colorIndicator = itemView.findViewById(R.id.color_indicator);
        }
        
        void bind(Goal goal) {
            tvTitle.setText(goal.getTitle());
            tvCategory.setText(StringUtils.capitalizeWords(goal.getCategory()));
            // For example, a percentage of 42.36 shows "42.4%"; String.format uses the default
            // locale, so the decimal separator can be a comma.
            tvProgress.setText(String.format("%.1f%%", goal.getProgressPercentage()));
            tvTarget.setText(goal.getCurrentValue() + "/" + goal.getTargetValue() + " VP");
            tvDates.setText(DateUtils.formatDateShort(goal.getStartDate()) + " - " + 
                           DateUtils.formatDateShort(goal.getTargetDate()));
            
            // The cast truncates toward zero, so 42.36 sets the bar to 42 while the text reads
            // 42.4%.
            pbProgress.setProgress((int) goal.getProgressPercentage());
            
            // Set category color
            int categoryColor = ColorUtils.getCategoryColor(goal.getCategory());
            colorIndicator.setBackgroundColor(categoryColor);
            tvCategory.setTextColor(categoryColor);
            
            // Set priority icon based on goal priority
            int priorityIcon;
            // Only 1 to 4 have distinct icons; any other value, such as 0 or 5, gets the medium
            // icon.
            switch (goal.getPriority()) {
                case Goal.PRIORITY_LOW:
                    priorityIcon = R.drawable.ic_priority_low;
                    break;
                case Goal.PRIORITY_MEDIUM:
                    priorityIcon = R.drawable.ic_priority_medium;
                    break;
                case Goal.PRIORITY_HIGH:
                    priorityIcon = R.drawable.ic_priority_high;
                    break;
                case Goal.PRIORITY_CRITICAL:
                    priorityIcon = R.drawable.ic_priority_critical;
                    break;
                default: // Medium
                    priorityIcon = R.drawable.ic_priority_medium;
                    break;
            }
            ivPriority.setImageResource(priorityIcon);
            ivPriority.setColorFilter(goal.getPriorityColor());
            
            // Set visual state for completed goals
            if (goal.isCompleted()) {
                // Alpha is set in both branches because a recycled holder keeps the previous
                // goal's alpha; without the reset, a row reused after a completed goal would stay
                // dimmed.
                cardGoal.setAlpha(0.7f);
            } else {
                cardGoal.setAlpha(1.0f);
            }
            
            // Set click listeners
            cardGoal.setOnClickListener(v -> {
                // The lambda captures this bind's goal and is replaced on every bind, so a
                // recycled card always reports the goal it currently shows.
                if (clickListener != null) {
                    clickListener.onGoalClick(goal);
                }
            });
            
            ivDelete.setOnClickListener(v -> {
                if (deleteListener != null) {
                    // This only reports the goal; removing it from the list and view is left to
                    // the listener's owner.
                    deleteListener.onGoalDelete(goal);
                }
            });
        }
    }
}
