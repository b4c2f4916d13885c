/*
 * Feeds a RecyclerView navigation drawer from a list of NavigationDrawerItem, inflating one
 * navigation_drawer_row per item. An item whose showNotify flag is set is drawn as selected, with
 * a visible indicator and a highlight colour. Until the first row has been bound once, position 0
 * gets that look by default. getItemList hands out the same list the adapter reads, so edits made
 * through it appear once rows are rebound.
 */
package com.dalneVan.helpers.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalneVan.KozaApplication;
import com.dalneVan.R;
import com.dalneVan.helpers.NavigationDrawerItem;

import java.util.Collections;
import java.util.List;

/**
 * This class will provide view to Navigation Drawer.
 */
public class NavigationDrawerAdapter extends RecyclerView.Adapter<NavigationDrawerAdapter.NavigationDrawerHolder> {

    private LayoutInflater inflater;
    /**
     * The constructor replaces this empty list with the caller's list, kept by reference.
     */
    private List<NavigationDrawerItem> data = Collections.emptyList();

    private Context context;
    private Typeface avenirTypeface = null;
    /**
     * One-shot flag that stays true only until position 0 is first bound without showNotify set.
     */
    private boolean showDefaultOption = true;

    public NavigationDrawerAdapter(Context context, List<NavigationDrawerItem> data) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
        avenirTypeface = KozaApplication.getAvenirMediumTypeFace();
    }

    @Override
    public NavigationDrawerAdapter.NavigationDrawerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.navigation_drawer_row, parent, false);
        return new NavigationDrawerHolder(view);
    }

    @Override
    public void onBindViewHolder(NavigationDrawerAdapter.NavigationDrawerHolder holder, int position) {

        NavigationDrawerItem current = data.get(position);
        holder.title.setText(current.getTitle());

        //showNotify property marks the item to highlight.
        if (current.isShowNotify()) {
            holder.viewIndicator.setVisibility(View.VISIBLE);
            holder.title.setBackgroundColor(context.getResources().getColor(R.color.colorSelectedOption));
        } else {
            // Example: on first display with no item marked, row 0 is highlighted and the flag
            // drops. If row 0 is rebound later and is still unmarked, it takes the else branch and
            // loses its highlight.
            if (showDefaultOption && position == 0) {
                //This code will be run only for first time.
                holder.viewIndicator.setVisibility(View.VISIBLE);
                holder.title.setBackgroundColor(context.getResources().getColor(R.color.colorSelectedOption));
                //Setting this flag to false for future.
                showDefaultOption = false;
            } else {
                // This branch resets both views explicitly, because a recycled holder keeps the
                // visibility and colour of whatever row it showed before.
                holder.viewIndicator.setVisibility(View.INVISIBLE);
                holder.title.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
            }
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Inner rather than static so its constructor can read the adapter's avenirTypeface. The bold
     * title typeface is set once per created holder, not on each bind.
     */
    class NavigationDrawerHolder extends RecyclerView.ViewHolder {

        private TextView title;
        private TextView viewIndicator;

        public NavigationDrawerHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            title.setTypeface(avenirTypeface, Typeface.BOLD);
            viewIndicator = (TextView) itemView.findViewById(R.id.txtIndicator);
        }
    }

    /**
     * Returns the adapter's own list rather than a copy. Callers that edit items must notify the
     * adapter before the rows redraw.
     */
    public List<NavigationDrawerItem> getItemList() {
        return data;
    }

}
