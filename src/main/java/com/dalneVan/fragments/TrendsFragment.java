/*
 * Shows a list of trending words. Once the view exists, it asks TrendingQueries for trend records
 * in the background, collects each record's word, and looks those words up in the local database
 * through DBHelper. The matching Word rows are bound to the list with a DictionaryAdapter. The
 * progress bar stays visible until the callback runs, which then hides it and either shows the
 * list or, when no records come back, shows a toast saying nothing was found. The callback touches
 * views only while the fragment is still added to its activity.
 */
package com.dalneVan.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dalneVan.R;
import com.dalneVan.activities.MainActivity;
import com.dalneVan.db.helpers.DBHelper;
import com.dalneVan.db.models.Word;
import com.dalneVan.helpers.Utils;
import com.dalneVan.helpers.adapters.DictionaryAdapter;
import com.dalneVan.helpers.models.TrendingQueries;
import com.parse.FindCallback;
import com.parse.ParseException;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class TrendsFragment extends Fragment {
    private ListView lvTrends;
    private ProgressBar progressBar;
    private DBHelper mDatabaseHelper;

    public TrendsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trends, container, false);
        init(view);
        // The helper is taken here, before onViewCreated starts the query, so the callback always
        // finds it set.
        mDatabaseHelper = DBHelper.getInstance(getContext());
        return view;
    }

    private void init(View view) {
        lvTrends = (ListView) view.findViewById(R.id.lvTrends);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.title_trends));
        getTrends();
    }

    private void getTrends() {
        FindCallback<TrendingQueries> findCallback = new FindCallback<TrendingQueries>() {
            public void done(List<TrendingQueries> trendingQueries, ParseException e) {
                // The exception is never read: a null or empty list alone sends the flow to the
                // else branch.
                if (trendingQueries != null && trendingQueries.size() > 0) {
                    List<String> words = new ArrayList<String>();
                    for (int i = 0; i < trendingQueries.size(); i++) {
                        words.add(trendingQueries.get(i).getWord());
                    }
                    // Only if the Fragment has been added, then run the below code
                    if (isAdded()) {
                        // The lookup runs only after the isAdded check, so a detached fragment
                        // does no database work and touches no views.
                        RealmResults<Word> resultSet = mDatabaseHelper.getDataByWordsFromDatabase(words);
                        final DictionaryAdapter dictionaryAdapter = new DictionaryAdapter(getActivity(),
                                resultSet, true, TrendsFragment.this);
                        lvTrends.setAdapter(dictionaryAdapter);
                        progressBar.setVisibility(View.GONE);
                        lvTrends.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (isAdded()) {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), getResources().getString(R.string.no_data_found), Toast.LENGTH_LONG).show();
                    }
                }
            }
        };
        // Both paths share one callback; only the second argument differs, carrying whether any
        // network was found connected.
        if (Utils.isInternetAvailable(getContext())) {
            TrendingQueries.findInBackground(findCallback, true);
        } else {
            TrendingQueries.findInBackground(findCallback, false);
        }
    }
}
