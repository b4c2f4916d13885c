/*
 * Lists saved favourites. onCreateView inflates the layout, finds the views and fetches the
 * DBHelper. onViewCreated sets the title and loads the favourites into a FavoriteAdapter, showing
 * either the list or the empty message and hiding the progress bar in both cases.
 */
package com.dalneVan.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalneVan.KozaApplication;
import com.dalneVan.R;
import com.dalneVan.activities.MainActivity;
import com.dalneVan.db.helpers.DBHelper;
import com.dalneVan.db.models.Favorite;
import com.dalneVan.helpers.adapters.FavoriteAdapter;

import io.realm.RealmResults;

public class FavoriteFragment extends Fragment {

    private ListView lvFavorite;
    private TextView txtNoFavorite;
    private FavoriteAdapter favoriteAdapter = null;
    private ProgressBar progressBar = null;
    private DBHelper mDatabaseHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.favorite_fragment, container, false);
        init(view);
        // The helper is fetched after init; getFavoriteFromDatabase needs it and runs later, in
        // onViewCreated.
        mDatabaseHelper = DBHelper.getInstance(getContext());
        return view;

    }

    private void init(View view) {
        lvFavorite = (ListView) view.findViewById(R.id.lvFavorite);
        txtNoFavorite = (TextView) view.findViewById(R.id.txtNoFavorite);
        txtNoFavorite.setTypeface(KozaApplication.getAvenirMediumTypeFace());
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.title_favorite));

        getFavoriteFromDatabase();
    }

    /**
     * Passes -1 instead of a word id. If any rows come back they feed the adapter; otherwise the
     * empty message shows. The progress bar is hidden either way.
     */
    private void getFavoriteFromDatabase() {
        RealmResults<Favorite> favoriteRealmResult = mDatabaseHelper.getFavorite(-1);

        if (favoriteRealmResult.size() > 0){
            // The adapter receives this fragment along with the results.
            favoriteAdapter = new FavoriteAdapter(getActivity(), favoriteRealmResult, true, this);
            lvFavorite.setAdapter(favoriteAdapter);
            lvFavorite.setVisibility(View.VISIBLE);
            txtNoFavorite.setVisibility(View.GONE);
        }else{
            lvFavorite.setVisibility(View.GONE);
            txtNoFavorite.setVisibility(View.VISIBLE);
        }
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Public, for callers that hold this fragment; it puts the screen in the same state as an
     * empty result from getFavoriteFromDatabase.
     */
    public void noFavoriteFound() {
        txtNoFavorite.setVisibility(View.VISIBLE);
        lvFavorite.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }
}
