/*
 * Shows recently looked-up words from the History entries in the local Parse datastore, ordered by
 * viewedOn descending, in pages of 500. onViewCreated loads the first page, and onScroll asks for
 * the next one near the end of a full list. onDestroyView resets paging, so the next view starts
 * over. Tapping a row rebuilds a Word from the stored fields and hands it to
 * MainActivity.displayDetailsFragment.
 */
package com.dalneVan.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalneVan.R;
import com.dalneVan.activities.MainActivity;
import com.dalneVan.db.models.Word;
import com.dalneVan.helpers.Utils;
import com.dalneVan.helpers.adapters.HistoryAdapter;
import com.nirhart.parallaxscroll.views.ParallaxListView;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.List;

public class HistoryFragment extends Fragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    private ParallaxListView lvWords;
    private TextView txtNoResult;
    private RelativeLayout rlNoResult;
    private Button btnSearchOnWeb;
    private HistoryAdapter historyAdapter = null;
    /**
     * skip is the offset of the next page and grows by limit each time; limit is the page size.
     */
    private int skip = 0, limit = 500;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the home layout; init hides its web-search button.
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        init(view);
        return view;
    }

    private void init(View view) {
        lvWords = (ParallaxListView) view.findViewById(R.id.lvWords);
        lvWords.setOnScrollListener(this);
        lvWords.setOnItemClickListener(this);
        txtNoResult = (TextView) view.findViewById(R.id.txtNoResult);
        rlNoResult = (RelativeLayout) view.findViewById(R.id.rlNoResult);
        btnSearchOnWeb = (Button) view.findViewById(R.id.btnSearchOnWeb);
        btnSearchOnWeb.setVisibility(View.GONE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.title_history));
        getHistoryFromParseDatabase();
    }

    /**
     * Reset with the view, so that returning to this screen starts again from the first page with
     * a fresh adapter.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        historyAdapter = null;
        skip = 0;
    }

    /**
     * Fetches one page at the current skip. When rows come back, the first page installs the
     * adapter and later pages only notify it. On an error or an empty page, the no-result message
     * shows only if no adapter exists yet and the fragment is visible, so an empty later page
     * leaves the list as it was.
     */
    private void getHistoryFromParseDatabase() {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("History");
        query.fromLocalDatastore();

        query.setLimit(limit);
        query.setSkip(skip);

        // Sorts descending on viewedOn, which DetailsFragment.saveInHistory writes as
        // Date.toString() text.
        query.addDescendingOrder("viewedOn");
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> list, ParseException e) {
                if (e == null && list.size() > 0) {
                    rlNoResult.setVisibility(View.GONE);
                    lvWords.setVisibility(View.VISIBLE);
                    if (historyAdapter == null) {
                        historyAdapter = new HistoryAdapter(getActivity());
                    }
                    historyAdapter.setHistoryList(list);
                    if (skip == 0) {
                        lvWords.setAdapter(historyAdapter);
                    } else {
                        historyAdapter.notifyDataSetChanged();
                    }
                } else {
                    if (historyAdapter == null) {
                        // If the result arrives while the fragment isn't visible, the views are
                        // left unchanged.
                        if (isVisible()) {
                            rlNoResult.setVisibility(View.VISIBLE);
                            lvWords.setVisibility(View.GONE);
                            txtNoResult.setText(getResources().getString(R.string.no_data_found));
                        }
                    }
                }

            }
        });
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Scroll callbacks can fire before any data arrives, so nothing happens until an adapter
        // with rows is set.
        if (lvWords.getAdapter() != null) {
            if (lvWords.getAdapter().getCount() > 0) {
                // Fires when the last visible row is exactly four from the end and the last page
                // came full. With 500 rows that is position 496, and skip moves from 0 to 500; the
                // next request waits until that page has come.
                if (lvWords.getLastVisiblePosition() == (lvWords.getAdapter().getCount() - 4)
                        && lvWords.getAdapter().getCount() == skip + limit) {
                    skip = skip + limit;
                    getHistoryFromParseDatabase();
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Rebuilds a Word from the keys that DetailsFragment.saveInHistory writes, including the
        // spelling "pronounciation"; renaming a key there would break this. The id is cast
        // straight to int, and the meaning goes through Utils.getGharnuEncryptedIfRequired again.
        ParseObject parseObject = (ParseObject) historyAdapter.getItem(position);
        if (parseObject != null) {
            Word word = new Word();
            word.setPronunciation(parseObject.get("pronounciation").toString());
            word.setObjectId(parseObject.get("objectid").toString());
            word.setId((int) parseObject.get("id"));
            word.setWord(parseObject.get("word").toString());
            word.setMeaning(Utils.getGharnuEncryptedIfRequired(parseObject.get("meaning").toString()));
            ((MainActivity) getActivity()).displayDetailsFragment(word);
        } else {
            // A null item shows the status_oho toast instead of opening the details.
            Toast.makeText(getActivity(), getResources().getString(R.string.status_oho), Toast.LENGTH_LONG).show();
        }
    }
}
