/*
 * Builds the drawer list from the label array, connects the DrawerLayout toggle in setUp, and
 * reports each row tap to the FragmentDrawerListener before closing the drawer. Which row is
 * selected lives in the items' showNotify flags; setMarkRowViewAsSelected rewrites them and the
 * adapter redraws. The host must call setDrawerListener and setUp before the first tap, because
 * the click handler uses the listener, the DrawerLayout and the container view that those calls
 * set.
 */
package com.dalneVan.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalneVan.R;
import com.dalneVan.helpers.NavigationDrawerItem;
import com.dalneVan.helpers.adapters.NavigationDrawerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The navigation drawer: one row per title of R.array.nav_drawer_labels. Choosing a row closes the
 * drawer and tells the listener its position.
 */
public class DrawerFragment extends Fragment {

    private RecyclerView recyclerView;
    private NavigationDrawerAdapter adapter;
    private DrawerLayout mDrawerLayout;
    /**
     * The view passed to closeDrawer; setUp finds it in the activity by id.
     */
    private View containerView;
    private FragmentDrawerListener drawerListener;

    public interface FragmentDrawerListener {
        void onDrawerItemSelected(View view, int position);
    }

    public void setDrawerListener(FragmentDrawerListener listener) {
        this.drawerListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        List<NavigationDrawerItem> items = new ArrayList<>();
        for (String title : getResources().getStringArray(R.array.nav_drawer_labels)) {
            NavigationDrawerItem item = new NavigationDrawerItem();
            item.setTitle(title);
            items.add(item);
        }
        adapter = new NavigationDrawerAdapter(getActivity(), items);
        recyclerView = (RecyclerView) view.findViewById(R.id.drawerList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        // Each row gets its click listener when it attaches, so a recycled row that attaches again
        // also gets one; detaching needs no cleanup.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View child) {
                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View row) {
                        // getChildAdapterPosition maps the tapped row back to its index in the
                        // label array.
                        drawerListener.onDrawerItemSelected(row, recyclerView.getChildAdapterPosition(row));
                        mDrawerLayout.closeDrawer(containerView);
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View child) {
            }
        });
        return view;
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        containerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        final ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.addDrawerListener(drawerToggle);
        // syncState is posted so it runs after the pending layout pass, letting the toggle icon
        // show the drawer's actual open or closed state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });
    }

    /**
     * Exactly one item is flagged: position 1 of three rows gives false, true, false. A position
     * outside the list clears every flag.
     */
    public void setMarkRowViewAsSelected(int position) {
        List<NavigationDrawerItem> items = adapter.getItemList();
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setShowNotify(i == position);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Reads the label array again rather than the adapter items; a position outside the array
     * throws ArrayIndexOutOfBoundsException.
     */
    public String getTitle(int position) {
        return getResources().getStringArray(R.array.nav_drawer_labels)[position];
    }
}
