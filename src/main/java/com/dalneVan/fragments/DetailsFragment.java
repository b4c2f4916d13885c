/*
 * Shows one dictionary word in full and records the lookup. onCreateView inflates the layout and
 * wires the favourite and share icons. onViewCreated then reads the word from
 * Utils.wordForDetails, sets the favourite icon and adds one row per comma-separated meaning. It
 * then starts three background jobs: a Parse cloud call for trending words, a History entry in the
 * local datastore, and a WordBook query whose synonyms and examples are appended as extra rows
 * when it returns. Favourite state lives both in the DBHelper store and in the static id lists on
 * MainActivity, and onClick keeps the two in step.
 */
package com.dalneVan.fragments;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.ShareEvent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.dalneVan.KozaApplication;
import com.dalneVan.R;
import com.dalneVan.activities.MainActivity;
import com.dalneVan.db.helpers.DBHelper;
import com.dalneVan.db.models.Favorite;
import com.dalneVan.db.models.Word;
import com.dalneVan.helpers.Utils;
import com.dalneVan.helpers.models.TrendingQueries;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import io.realm.RealmResults;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class DetailsFragment extends Fragment implements View.OnClickListener {

    private TextView txtWord, txtPronouce;
    private LinearLayout llMeaningContainer;
    private Drawable dotDrawable;
    /**
     * Set in onViewCreated from Utils.wordForDetails and read by every later step, including
     * onClick.
     */
    private Word word;
    private ImageView ivFavourite, ivShare;
    /**
     * Obtained in onCreateView after init; onClick uses it to look up, insert and delete
     * favourites.
     */
    DBHelper mDatabaseHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_details_layout, container, false);
        // init runs before the helper is fetched; none of init's work needs the database.
        init(view);
        mDatabaseHelper = DBHelper.getInstance(getContext());
        return view;
    }

    private void init(View view) {
        txtWord = (TextView) view.findViewById(R.id.txtWord);
        txtWord.setTypeface(KozaApplication.getAvenirMediumTypeFace());
        txtPronouce = (TextView) view.findViewById(R.id.txtPronouce);
        txtPronouce.setTypeface(KozaApplication.getNativeTypeFace());
        ivFavourite = (ImageView) view.findViewById(R.id.ivFavorite);
        ivShare = (ImageView) view.findViewById(R.id.ivShare);
        ivFavourite.setOnClickListener(this);
        ivShare.setOnClickListener(this);
        llMeaningContainer = (LinearLayout) view.findViewById(R.id.llMeaningContainer);
        dotDrawable = ContextCompat.getDrawable(getContext(), R.drawable.circle_grey_dot_indicator);
        dotDrawable = new ScaleDrawable(dotDrawable, 0, 25f, 25f).getDrawable();
        dotDrawable.setBounds(0, 0, 25, 25);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The banner is set up before the word is checked, so a missing word still gets an ad
        // attempt before the activity switches views.
        if (KozaApplication.appConfig.isAdmobDetailsEnabled()) {
            showAdmobBanner();
        } else {
            Log.v("KOZA", "Admob details banner disabled.");
        }
        word = Utils.wordForDetails;
        // A missing word and a word with no text are handled the same way: an error toast, then
        // displayView(0). Returning early skips all rows and all three background jobs.
        if (word == null) {
            Toast.makeText(getActivity(), getResources().getString(R.string.toast_oops), Toast.LENGTH_LONG).show();
            ((MainActivity) getActivity()).displayView(0);
            return;
        } else if (word.getWord() == null) {
            Toast.makeText(getActivity(), getResources().getString(R.string.toast_oops), Toast.LENGTH_LONG).show();
            ((MainActivity) getActivity()).displayView(0);
            return;
        }
        // Ids are kept in the static lists as strings, so id 42 is looked up as "42". The removed
        // list wins over the marked list, and both win over the stored flag: if "42" is in
        // favoriteRemovedList, the icon is off even when word.isFavorite() is true.
        if (MainActivity.favoriteRemovedList.contains("" + word.getId())) {
            ivFavourite.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_favorite_off));
        } else if (MainActivity.favoriteMarkedList.contains("" + word.getId())) {
            ivFavourite.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_favorite_on));
        } else if (word.isFavorite()) {
            ivFavourite.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_favorite_on));
        } else {
            ivFavourite.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_favorite_off));
        }
        txtWord.setText(word.getWord());
        // The pronunciation line keeps its layout default unless the value is non-null, non-blank
        // and not the text "null" in any case; for example, "NULL" counts as missing.
        if (word.getPronunciation() != null && !word.getPronunciation().trim().equalsIgnoreCase("") && !(word.getPronunciation().equalsIgnoreCase("null"))) {
            // Pronunciation followed by the word type
            txtPronouce.setText(word.getPronunciation() + "(" + word.getType() + ")");
            txtPronouce.setVisibility(View.VISIBLE);
        }
        // The meaning goes through Utils.getGharnuEncryptedIfRequired before splitting, and each
        // comma-separated piece becomes its own trimmed, selectable row: "run, jog" gives rows
        // "run" and "jog". A meaning with no comma gives a single row.
        String[] meaningArray = Utils.getGharnuEncryptedIfRequired(word.getMeaning()).split(",");
        for (int i = 0; i < meaningArray.length; i++) {

            View row = LayoutInflater.from(getActivity()).inflate(R.layout.meaning_row_layout, null, false);
            TextView txtMeaning = (TextView) row.findViewById(R.id.txtMeaning);
            txtMeaning.setTypeface(KozaApplication.getNativeTypeFace());
            txtMeaning.setText(meaningArray[i].trim());
            txtMeaning.setTextIsSelectable(true);
            llMeaningContainer.addView(row);
        }


        // Notifying Parse about this lookup for trending words
        sendWordTrend(word.getWord());

        // The three background calls don't depend on one another's results.
        saveInHistory(word);

        getMoreDetailsForWord(word.getWord());

    }

    /**
     * Fire-and-forget: a failure is only logged, and the returned value is ignored.
     */
    private void sendWordTrend(String word) {
        HashMap<String, Object> params = new HashMap<>();
        params.put(TrendingQueries.word, word);

        ParseCloud.callFunctionInBackground(TrendingQueries.customFunction, params, new FunctionCallback<String>() {
            @Override
            public void done(String object, ParseException e) {
                if (e != null) {
                    Log.e("Parse", "trending word failed.");
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The banner is destroyed with the view; the field stays null when the banner was disabled
        // or its creation failed.
        if (adView != null) {
            adView.destroy();
        }
    }

    /**
     * Builds a fresh History object from the word, then looks in the local datastore for an entry
     * with the same id. If one exists, it is reused and only its viewedOn is refreshed, so its
     * stored word, meaning and other fields keep their old values. Otherwise the new object is
     * pinned.
     */
    private void saveInHistory(Word word) {
        // A one-element array lets the inner callback swap in the stored object while the variable
        // itself stays final.
        final ParseObject historyObject[] = {new ParseObject("History")};
        historyObject[0].put("id", word.getId());
        historyObject[0].put("word", word.getWord());
        historyObject[0].put("meaning", Utils.getGharnuEncryptedIfRequired(word.getMeaning()));
        historyObject[0].put("objectid", word.getObjectId());
        historyObject[0].put("pronounciation", word.getPronunciation());
        int id = word.getId();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ParseQuery<ParseObject> query = ParseQuery.getQuery("History");
                query.fromLocalDatastore();
                query.whereEqualTo("id", id);
                query.findInBackground(new FindCallback<ParseObject>() {
                    @Override
                    public void done(List<ParseObject> list, ParseException e) {
                        if (e == null && list.size() > 0) {
                            historyObject[0] = list.get(0);
                        }
                        // viewedOn is stored as Date.toString() text; HistoryFragment sorts on
                        // this field.
                        historyObject[0].put("viewedOn", new Date().toString());
                        historyObject[0].pinInBackground();
                    }
                });
            }
        });
        thread.start();

    }

    AdView adView = null;

    /**
     * Any exception while building, loading or attaching the banner is reported to Crashlytics,
     * and the screen carries on without an ad.
     */
    private void showAdmobBanner() {
        try {
            adView = new AdView(getContext());
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(getString(R.string.banner_admob_id));
            AdRequest.Builder adRequest = new AdRequest.Builder();
            // Every id in Utils.admobDeviceIds is registered as a test device on the request.
            for (int i = 0; i < Utils.admobDeviceIds.size(); i++) {
                adRequest.addTestDevice(Utils.admobDeviceIds.get(i));
            }
            adView.loadAd(adRequest.build());
            ((RelativeLayout) getView().findViewById(R.id.adViewContainer)).addView(adView);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Queries the WordBook class by the lower-cased word; unlike the History queries, it doesn't
     * use the local datastore. Only the first match is used: its "synonyms" object becomes rows
     * that show each key, and its "examples" object becomes rows without keys. An error is logged,
     * and a null or empty list adds nothing.
     */
    private void getMoreDetailsForWord(final String word) {
        final ParseQuery<ParseObject> query = ParseQuery.getQuery("WordBook");

        // Query for the lower case word only
        query.whereEqualTo("word", word.toLowerCase());
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> list, ParseException e) {
                if (e != null) {
                    Log.e("KOZA", "getMoreDetailsForWord: ParseError: " + e.getMessage());
                }
                if (list != null) {
                    if (list.size() > 0) {
                        // Both objects are read inside this one try block, so an exception while
                        // reading the synonyms also skips the examples.
                        try {
                            Log.i("KOZA", "getMoreDetailsForWord: more details fetched for word " + word);
                            JSONObject jsonSynonyms = list.get(0).getJSONObject("synonyms");

                            parseJSON(jsonSynonyms, "Synonyms - ", true);

                            JSONObject jsonExamples = list.get(0).getJSONObject("examples");

                            parseJSON(jsonExamples, "Example: ", false);
                        } catch (Exception e1) {
                            Log.e("KOZA", "getMoreDetailsForWord: Exception occurred while getting word details : " + word);
                            e1.printStackTrace();
                            Crashlytics.logException(e1);
                        }

                    } else {
                        Log.w("KOZA", "getMoreDetailsForWord: couldn't fetch additional details for word " + word);
                    }
                }
            }
        });
    }

    /**
     * Adds one row per key of jObj, in the object's key order. A synonyms key "fast" with value
     * "quick" gives "Synonyms - fast: quick", while an example under any key gives "Example: "
     * plus the value. A null object adds nothing, and an exception partway through keeps the rows
     * already added.
     */
    private void parseJSON(JSONObject jObj, String category, Boolean showKeys) {

        if (jObj == null) return;

        try {
            Iterator<?> keys = jObj.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                View row = LayoutInflater.from(getActivity()).inflate(R.layout.meaning_row_layout, null, false);
                TextView txtMeaning = (TextView) row.findViewById(R.id.txtMeaning);
                txtMeaning.setTypeface(KozaApplication.getNativeTypeFace());
                txtMeaning.setText(category + (showKeys ? key + ": " : "") + jObj.getString(key));
                txtMeaning.setTextIsSelectable(true);
                llMeaningContainer.addView(row);
            }


        } catch (Exception e) {
            Log.i("KOZA", "parseParseObject: Exception while paring word details");
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivFavorite:
                // The toggle follows what the database holds for this id, not what the icon shows.
                RealmResults<Favorite> results = mDatabaseHelper.getFavorite(word.getId());

                // With no stored favourite, one is built from the word and saved. The id is then
                // added to favoriteMarkedList and dropped from favoriteRemovedList, so after a
                // click the two lists never both hold this id.
                if (results.size() <= 0) {
                    ((ImageView) view).setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_favorite_on));
                    Favorite favorite = new Favorite();
                    favorite.setId(word.getId());
                    favorite.setType(word.getType());
                    favorite.setWord(word.getWord());
                    favorite.setMeaning(Utils.getGharnuEncryptedIfRequired(word.getMeaning()));
                    favorite.setObjectId(word.getObjectId());
                    favorite.setPronunciation(word.getPronunciation());
                    mDatabaseHelper.insertDataInDatabase(favorite);
                    MainActivity.favoriteMarkedList.add("" + word.getId());
                    if (MainActivity.favoriteRemovedList.contains("" + word.getId())){
                        MainActivity.favoriteRemovedList.remove("" + word.getId());
                    }
                    Answers.getInstance().logCustom(new CustomEvent("Favourite")
                            .putCustomAttribute("word", word.getWord())
                            .putCustomAttribute("fav", "true"));
                } else {
                    ((ImageView) view).setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_favorite_off));
                    Answers.getInstance().logCustom(new CustomEvent("Favourite")
                            .putCustomAttribute("word", word.getWord())
                            .putCustomAttribute("fav", "false"));
                    // Removal mirrors the insert: delete by id, record the id in
                    // favoriteRemovedList, and drop it from favoriteMarkedList.
                    mDatabaseHelper.deleteFavoriteById(word.getId());
                    MainActivity.favoriteRemovedList.add("" + word.getId());
                    if (MainActivity.favoriteMarkedList.contains("" + word.getId())) {
                        MainActivity.favoriteMarkedList.remove("" + word.getId());
                    }
                }
                break;
            case R.id.ivShare:
                // Shares plain text, with the word as subject and "word : meaning" as body,
                // through a system chooser titled with koza_word_share.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // Add data to the intent, the receiving app will decide
                // what to do with it.
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, word.getWord());
                sharingIntent.putExtra(Intent.EXTRA_TEXT, word.getWord() + " : " + Utils.getGharnuEncryptedIfRequired(word.getMeaning()));
                Answers.getInstance().logShare(new ShareEvent()
                        .putMethod("ListView")
                        .putContentName(word.getWord())
                        .putContentType("word")
                        .putContentId(word.getObjectId()));
                startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.koza_word_share)));
                break;
        }
    }
}
