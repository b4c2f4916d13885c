/*
 * Shows the home screen: a parallax list of dictionary search results, a header with the word of
 * the day and prompts for clearing or speaking a search, and a no-result panel whose button sends
 * the unknown word to a Parse cloud function. MainActivity runs each search and hands the results
 * back through the SearchQueryListener callbacks (onResult, onMicClick, displayClearText). The
 * fragment registers as that listener in onAttach and again in onViewCreated, and clears the
 * registration in onDetach. The word of the day is read from Prefs when it was stored today;
 * otherwise it is fetched in the background, saved to Prefs, and then read back by calling
 * getWordOfTheDay a second time.
 */
package com.dalneVan.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalneVan.KozaApplication;
import com.dalneVan.R;
import com.dalneVan.SearchQueryListener;
import com.dalneVan.activities.MainActivity;
import com.dalneVan.db.models.Word;
import com.dalneVan.helpers.Utils;
import com.dalneVan.helpers.adapters.DictionaryAdapter;
import com.dalneVan.helpers.models.Gujarati;
import com.dalneVan.helpers.models.WordOfTheDay;
import com.nirhart.parallaxscroll.views.ParallaxListView;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.pixplicity.easyprefs.library.Prefs;

import io.realm.RealmResults;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class HomeFragment extends Fragment implements View.OnClickListener, SearchQueryListener {

    private ParallaxListView lvWords;
    private View headerView = null;
    private DictionaryAdapter dictionaryAdapter = null;
    private TextView txtSpeakAfterBeep, txtClearSearch, txtDay, txtNoResult;
    private TextView txtWordOfTheDayEnglish;
    private TextView txtWordOfTheDayTargetLanguage;
    private RelativeLayout rlNoResult;
    private LinearLayout llWordOfDayContainer;
    private Button btnSearchOnWeb;
    /**
     * True only between onResume and onPause, so a background fetch that finishes while the
     * fragment is paused neither shows a toast nor touches the views.
     */
    private boolean isActive = false;

    @Override
    public void onAttach(Context context) {
        // Registers as the activity's search listener so that search results reach onResult; the
        // cast requires the host to be MainActivity.
        super.onAttach(context);
        ((MainActivity) getActivity()).setSearchQueryListener(this);
    }

    public HomeFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // init must run before setListeners and getWordOfTheDay, because both use the view fields
        // that init looks up.
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        init(view);
        setListeners();
        getWordOfTheDay();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Sets the title, registers again, and reruns the activity's current query, so the list is
        // filled through onResult even for a search typed before this view existed.
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.title_home));
        // Registered again: a Home replaced by this one detaches after this one attached.
        ((MainActivity) getActivity()).setSearchQueryListener(this);
        ((MainActivity)getActivity()).getSearchResultsFromDatabase(((MainActivity) getActivity()).getSearchQuery());
    }

    private void init(View view) {
        lvWords = (ParallaxListView) view.findViewById(R.id.lvWords);

        // The header is inflated with no parent and attached through addParallaxedHeaderView, so
        // the views below are looked up in headerView; txtNoResult, rlNoResult and btnSearchOnWeb
        // come from the fragment layout instead.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header_parallax_layout, null, false);
        lvWords.addParallaxedHeaderView(headerView);

        txtSpeakAfterBeep = (TextView) headerView.findViewById(R.id.txtSpeakAfterBeep);
        txtClearSearch = (TextView) headerView.findViewById(R.id.txtClearSearch);
        txtWordOfTheDayEnglish = (TextView) headerView.findViewById(R.id.txtWordOfTheDayEnglish);
        txtWordOfTheDayTargetLanguage = (TextView) headerView.findViewById(R.id.txtWordOfTheDayTargetLanguage);
        txtDay = (TextView) headerView.findViewById(R.id.txtDay);
        txtNoResult = (TextView) view.findViewById(R.id.txtNoResult);

        txtSpeakAfterBeep.setTypeface(KozaApplication.getAvenirMediumTypeFace());
        txtClearSearch.setTypeface(KozaApplication.getAvenirMediumTypeFace());
        txtWordOfTheDayEnglish.setTypeface(KozaApplication.getAvenirMediumTypeFace());
        // The target-language meaning uses getNativeTypeFace, while the other header texts use the
        // Avenir face.
        txtWordOfTheDayTargetLanguage.setTypeface(KozaApplication.getNativeTypeFace());

        llWordOfDayContainer = (LinearLayout) headerView.findViewById(R.id.llWordOfDayContainer);
        rlNoResult = (RelativeLayout) view.findViewById(R.id.rlNoResult);
        btnSearchOnWeb = (Button) view.findViewById(R.id.btnSearchOnWeb);

        // Shows only the formatted date at first; getWordOfTheDay replaces it with the "WORD OF
        // THE DAY - " form when today's word is found in Prefs.
        Calendar calendar = Calendar.getInstance();
        txtDay.setText(Utils.DATE_FORMAT_WITH_DAY_OF_WEEK.format(calendar.getTime()).toUpperCase());

        // Any change of scroll state hides the soft keyboard, for example when the user starts
        // scrolling results while the search box still has focus.
        lvWords.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(absListView.getWindowToken(), 0);
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    private void setListeners() {
        txtClearSearch.setOnClickListener(this);
        btnSearchOnWeb.setOnClickListener(this);
    }

    /**
     * This method will get the word of the day from parse server.
     */
    private void getWordOfTheDay() {
        // This key holds the date, in SIMPLE_DATE_FORMAT, on which the word was saved; if it
        // equals today's formatted date, the stored word is shown and no fetch is made, otherwise
        // control falls through to the background query.
        String wordForTheDay = Prefs.getString(Utils.KEY_INTENT_WORD_FOR_THE_DAY, null);

        if (wordForTheDay != null) {
            Calendar currentCalender = Calendar.getInstance();
            String currentDate = Utils.SIMPLE_DATE_FORMAT.format(currentCalender.getTime());
            if (currentDate.equalsIgnoreCase(wordForTheDay)) {
                String wordOfTheDay = Prefs.getString(Utils.KEY_INTENT_WORD_OF_THE_DAY, null);
                String wordMeaning = Prefs.getString(Utils.KEY_INTENT_WORD_FOR_THE_DAY_MEANING, null);

                txtWordOfTheDayEnglish.setText(wordOfTheDay);
                // updateView stores the meaning already converted to plain text by
                // Html.fromHtml(...).toString(), and it is passed through Html.fromHtml again
                // here.
                txtWordOfTheDayTargetLanguage.setText(Html.fromHtml(wordMeaning));
                txtDay.setText("WORD OF THE DAY - " + Utils.DATE_FORMAT_WITH_DAY_OF_WEEK.format(currentCalender.getTime()).toUpperCase());
                return;
            }
        }

        // On error the message is shown as a toast; on success the list goes to updateView only if
        // the activity is not finishing. While isActive is false the result is dropped entirely.
        FindCallback<WordOfTheDay> wordOfTheDayGetCallback = new FindCallback<WordOfTheDay>() {
            @Override
            public void done(List<WordOfTheDay> objectList, ParseException e) {
                if (isActive) {
                    if (e != null) {
                        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                    } else {
                        if (!getActivity().isFinishing()) {
                            updateView(objectList);
                        }
                    }
                }
            }
        };
        WordOfTheDay.findInBackground(wordOfTheDayGetCallback);
    }


    @Override
    public void onResume() {
        super.onResume();
        isActive = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isActive = false;
    }

    @Override
    public void onClick(View view) {
        // The search-on-web button submits the current query and then hides itself. Any other
        // click, which here can only be the clear-search text, searches with an empty query,
        // restores the title, clears the search box and shows the word-of-the-day header again.
        if (view.getId() == R.id.btnSearchOnWeb) {
            String word = ((MainActivity) getActivity()).getSearchQuery();
            sendNewWordToServer(word);

            // The toast is shown right away and does not wait for the cloud call's outcome.
            Toast.makeText(getActivity(), getResources().getString(R.string.request_submitted_message, word), Toast.LENGTH_LONG).show();
            btnSearchOnWeb.setVisibility(View.GONE);
        } else {
            ((MainActivity)getActivity()).getSearchResultsFromDatabase("");
            ((MainActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.title_home));
            ((MainActivity) getActivity()).clearSearchBox();
            txtClearSearch.setVisibility(View.GONE);
            txtSpeakAfterBeep.setVisibility(View.GONE);
            llWordOfDayContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This method will save the word in server which the user searched and did not found in the database.
     */
    private void sendNewWordToServer(String word) {
        // The word is sent under the key Gujarati.newWord to the cloud function
        // Gujarati.customFunction; a failure is only logged and the returned status is ignored.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put(Gujarati.newWord, word);

        ParseCloud.callFunctionInBackground(Gujarati.customFunction, params, new FunctionCallback<String>() {
            @Override
            public void done(String status, ParseException e) {
                if (e != null) {
                    Log.e("Parse", "trending word failed.");
                }
            }
        });
    }

    private void updateView(List<WordOfTheDay> objectList) {
        // A null list is ignored and an empty one is only logged. Otherwise only the first element
        // is used: its word, its meaning as plain text and its image URL are saved, then today's
        // date.
        if (objectList != null) {
            if (objectList.size() == 0) {
                Log.e("KOZA", "WOTD List is blank!");
            } else {
                Prefs.putString(Utils.KEY_INTENT_WORD_OF_THE_DAY, objectList.get(0).getWord());
                Prefs.putString(Utils.KEY_INTENT_WORD_FOR_THE_DAY_MEANING, Html.fromHtml(objectList.get(0).getHtml()).toString());
                Prefs.putString(Utils.KEY_INTENT_WORD_FOR_THE_DAY_IMAGE, objectList.get(0).getImageUrl());
                String date = Utils.SIMPLE_DATE_FORMAT.format(Calendar.getInstance().getTime());
                // Written after the other values, the date marks the stored word as valid for
                // today; the getWordOfTheDay call that follows therefore takes the Prefs branch
                // and shows it.
                Prefs.putString(Utils.KEY_INTENT_WORD_FOR_THE_DAY, date);
                getWordOfTheDay();
            }
        }
    }

    @Override
    public void onResult(RealmResults<Word> list) {
        // The header first follows the query: a non-empty query shows the clear link and hides the
        // word of the day, and an empty query does the reverse. An empty result list then
        // overrides this and shows the no-result panel and the clear link; for example, query ""
        // with 0 results leaves both rlNoResult and txtClearSearch visible.
        if (!((MainActivity) getActivity()).getSearchQuery().equalsIgnoreCase("")) {
            txtClearSearch.setVisibility(View.VISIBLE);
            txtSpeakAfterBeep.setVisibility(View.GONE);
            llWordOfDayContainer.setVisibility(View.GONE);
        } else {
            txtClearSearch.setVisibility(View.GONE);
            txtSpeakAfterBeep.setVisibility(View.GONE);
            llWordOfDayContainer.setVisibility(View.VISIBLE);
        }

        if (list.size() == 0) {
            rlNoResult.setVisibility(View.VISIBLE);
            txtClearSearch.setVisibility(View.VISIBLE);
            txtSpeakAfterBeep.setVisibility(View.GONE);
        } else {
            rlNoResult.setVisibility(View.GONE);
            lvWords.setVisibility(View.VISIBLE);
        }

        // The adapter is created once and then reused through updateRealmResults, but setAdapter
        // is called on every result.
        if (dictionaryAdapter == null) {
            dictionaryAdapter = new DictionaryAdapter(getActivity(), list, true, this);
        } else {
            dictionaryAdapter.updateRealmResults(list);
        }

        lvWords.setAdapter(dictionaryAdapter);
    }



    @Override
    public void onMicClick() {
        // Voice input replaces the header content with the speak prompt alone.
        llWordOfDayContainer.setVisibility(View.GONE);
        txtClearSearch.setVisibility(View.GONE);
        txtSpeakAfterBeep.setVisibility(View.VISIBLE);
    }

    @Override
    public void displayClearText(boolean isDisplay) {
        if (isDisplay) {
            txtClearSearch.setVisibility(View.VISIBLE);
        } else {
            txtClearSearch.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDetach() {
        // Clears the registration so the activity stops calling into a detached fragment;
        // onViewCreated covers a replacement that attaches before this one detaches.
        super.onDetach();
        ((MainActivity) getActivity()).setSearchQueryListener(null);
    }
}
