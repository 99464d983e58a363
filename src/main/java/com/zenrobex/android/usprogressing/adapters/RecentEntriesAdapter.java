/*
 * Shows a list of ValueEntry records as cards in a RecyclerView, each with its category, title,
 * value points and the time and date of its timestamp. The adapter keeps the caller's list;
 * updateEntries replaces it and redraws all rows, while addEntry puts a new entry at the top. Each
 * bound card reports taps, with the entry it shows, to an optional listener.
 */
package com.zenrobex.android.usprogressing.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrobex.android.usprogressing.R;
import com.zenrobex.android.usprogressing.data.ValueEntry;
import com.zenrobex.android.usprogressing.utils.ColorUtils;
import com.zenrobex.android.usprogressing.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for displaying recent value entries in a RecyclerView.
 */
public class RecentEntriesAdapter extends RecyclerView.Adapter<RecentEntriesAdapter.EntryViewHolder> {
    
    private List<ValueEntry> entries;
    /**
     * May be null; the card click handler checks it, so taps are ignored when no listener was
     * given.
     */
    private final OnEntryClickListener listener;
    
    public interface OnEntryClickListener {
        void onEntryClick(ValueEntry entry);
    }
    
    public RecentEntriesAdapter(List<ValueEntry> entries, OnEntryClickListener listener) {
        this.entries = entries != null ? entries : new ArrayList<>();
        this.listener = listener;
    }
    
    @NonNull
    @Override
    public EntryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recent_entry, parent, false);
        return new EntryViewHolder(view);
    }
    
    @Override
    public void onBindViewHolder(@NonNull EntryViewHolder holder, int position) {
        ValueEntry entry = entries.get(position);
        holder.bind(entry);
    }
    
    @Override
    public int getItemCount() {
        return entries.size();
    }
    
    /**
     * Update the list of entries
     */
    public void updateEntries(List<ValueEntry> newEntries) {
        // A null list becomes an empty one so getItemCount stays valid, and every visible row is
        // rebound since the change is not itemized.
        this.entries = newEntries != null ? newEntries : new ArrayList<>();
        notifyDataSetChanged();
    }
    
    /**
     * Add a new entry to the top of the list
     */
    public void addEntry(ValueEntry entry) {
        // Inserting at index 0 shifts every existing entry down by one, so the entry formerly at 0
        // moves to 1. Notifying only the insert at 0 moves the existing rows without rebinding
        // them all.
        entries.add(0, entry);
        notifyItemInserted(0);
    }
    
    /**
     * ViewHolder for entry items
     */
    class EntryViewHolder extends RecyclerView.ViewHolder {
        
        private final CardView cardEntry;
        private final TextView tvCategory;
        private final TextView tvTitle;
        private final TextView tvValuePoints;
        private final TextView tvTime;
        private final TextView tvDate;
        private final View colorIndicator;
        
        EntryViewHolder(@NonNull View itemView) {
            super(itemView);
            
            cardEntry = itemView.findViewById(R.id.card_entry);
            tvCategory = itemView.findViewById(R.id.tv_category);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvValuePoints = itemView.findViewById(R.id.tv_value_points);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvDate = itemView.findViewById(R.id.tv_date);
            colorIndicator = itemView.findViewById(R.id.color_indicator);
        }
        
        void bind(ValueEntry entry) {
            tvCategory.setText(entry.getCategoryDisplayName());
            tvTitle.setText(entry.getTitle());
            tvValuePoints.setText(entry.getValuePoints() + " VP");
            // Time and date both come from the same timestamp, split into two fields by the
            // DateUtils formatters.
            tvTime.setText(DateUtils.formatTime(entry.getTimestamp()));
            tvDate.setText(DateUtils.formatDateShort(entry.getTimestamp()));
            
            // Set category color
            int categoryColor = ColorUtils.getCategoryColor(entry.getCategory());
            colorIndicator.setBackgroundColor(categoryColor);
            tvCategory.setTextColor(categoryColor);
            
            // Set click listener
            cardEntry.setOnClickListener(v -> {
                // The handler is replaced on each bind and captures that bind's entry, so a
                // recycled card reports the entry it currently shows.
                if (listener != null) {
                    listener.onEntryClick(entry);
                }
            });
        }
    }
}
