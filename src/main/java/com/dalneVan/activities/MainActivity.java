/*
 * Hosts the app's single screen: a toolbar with a search box and a microphone button, a navigation
 * drawer, and a content frame whose fragment is swapped by drawer position. Typed or spoken text
 * goes through onQueryTextChange into getSearchResultsFromDatabase, which queries the database and
 * hands the words to whichever fragment registered as the SearchQueryListener. The isQuerySubmit
 * flag is shared by the submit, voice and details paths so that the text change caused by
 * collapsing the search box does not start another search. Text-to-speech, pending favorite
 * changes, the rating prompt and an optional ad banner are also managed here.
 */
package com.dalneVan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import angtrim.com.fivestarslibrary.FiveStarsDialog;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.SearchEvent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.dalneVan.KozaApplication;
import com.dalneVan.R;
import com.dalneVan.SearchQueryListener;
import com.dalneVan.db.helpers.DBHelper;
import com.dalneVan.db.models.Word;
import com.dalneVan.fragments.AboutUsFragment;
import com.dalneVan.fragments.DetailsFragment;
import com.dalneVan.fragments.DrawerFragment;
import com.dalneVan.fragments.FavoriteFragment;
import com.dalneVan.fragments.HistoryFragment;
import com.dalneVan.fragments.HomeFragment;
import com.dalneVan.fragments.QuizFragment;
import com.dalneVan.fragments.SettingsFragment;
import com.dalneVan.fragments.TranslatorsFragment;
import com.dalneVan.fragments.TrendsFragment;
import com.dalneVan.helpers.Utils;
import com.pixplicity.easyprefs.library.Prefs;

import io.realm.RealmResults;
import io.realm.exceptions.RealmMigrationNeededException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Receives drawer selections, search box text events and the text-to-speech engine's init
 * callback, all with this activity as the listener.
 */
public class MainActivity extends AppCompatActivity implements DrawerFragment.FragmentDrawerListener,
                        SearchView.OnQueryTextListener, TextToSpeech.OnInitListener{

    private Toolbar toolBar;
    private DrawerFragment drawerFragment;
    private FrameLayout frameLayout;
    private SearchView searchView;
    private Word searchedWord = null;
    /**
     * Last text passed to getSearchResultsFromDatabase; an empty string means no search is active,
     * which displayDetailsFragment and the no-listener branch both check.
     */
    private String searchQuery = "";
    /**
     * Fragment that receives search results; while null, results are not dispatched and a
     * non-empty query switches back to Home instead.
     */
    private SearchQueryListener searchQueryListener = null;
    /**
     * Filled from the first database result obtained and kept afterwards; it answers empty queries
     * without a database call and backs the index accessors near the end of the class.
     */
    private RealmResults<Word> dictionary = null;
    /**
     * One-shot flag: onQueryTextChange skips the database search for one text change when it is
     * set and clears it on every call, so setting it just before collapsing the search box
     * swallows the change the collapse produces.
     */
    private boolean isQuerySubmit = false;
    /**
     * Set while a query that failed with a NullPointerException is run once more.
     */
    private boolean isQueryRetried = false;

    private TextToSpeech textToSpeech;
    /**
     * Receiver from the latest wordToSpeek call; the utterance listener sends it code 100 when
     * speech finishes.
     */
    private ResultReceiver resultReceiver = null;

    /**
     * Static lists of pending favorite changes, shared with other code, which onStop writes to the
     * database in the background and then empties.
     */
    public static List<String> favoriteMarkedList = new ArrayList<String>();
    public static List<String> favoriteRemovedList = new ArrayList<String>();

    private MenuItem searchItem;
    private AdView adView;

    DBHelper mDatabaseHelper;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The helper is obtained before init so that searches started from the UI can query it.
        mDatabaseHelper = DBHelper.getInstance(this);

        init();
    }

    private void init()
    {
        toolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        drawerFragment = (DrawerFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), toolBar);
        drawerFragment.setDrawerListener(this);

        frameLayout = (FrameLayout) findViewById(R.id.container_body);

        // Engine start-up is asynchronous, and onInit reports the outcome later; the language and
        // progress listener are only set up there.
        textToSpeech=new TextToSpeech(this, this);


        new FiveStarsDialog(this,"support@app.example")
                .setRateText("Your feedback is important!")
                .showAfter(15);


        // Home, position 0, is the first screen and is kept out of the back stack by displayView.
        displayView(0);


        // The banner is built only when the app-wide config enables ads.
        if (KozaApplication.appConfig.isAdmobGlobalEnabled())
            showAdmobBanner();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // searchItem and searchView are assigned only here, so the search, voice and details paths
        // that collapse the box depend on the menu having been created first.
        searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(this);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();



        // Microphone path: opens the search box, tells the listener, then starts free-form speech
        // recognition in-app rather than through a separate recognition activity.
        if (id == R.id.action_microphone) {

            // expand the search view to let user put in text
            searchItem.expandActionView();
            if(searchQueryListener!=null)
                searchQueryListener.onMicClick();

            // This intent is passed only to startListening below; the language model and calling
            // package are the settings the recognizer reads from it.
            Intent voiceCommand = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            voiceCommand.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

            voiceCommand.putExtra(
                    RecognizerIntent.EXTRA_CALLING_PACKAGE,
                    getApplication().getPackageName());


            // A new recognizer is created on every tap and released once it has answered. All
            // outcomes arrive through the listener below.
            final SpeechRecognizer recognizer = SpeechRecognizer.createSpeechRecognizer(this);
            RecognitionListener listener = new RecognitionListener() {
                @Override
                public void onReadyForSpeech(Bundle params) {
                    Log.d("KOZA", "Ready for speech");
                }
                @Override
                public void onBeginningOfSpeech() {
                    Log.d("KOZA", "Speech starting");
                }
                @Override
                public void onBufferReceived(byte[] buffer) {
                }
                @Override
                public void onEndOfSpeech() {
                    Log.d("KOZA", "Speech end");
                }
                @Override
                public void onError(int error) {
                    // The flag is raised before collapsing so the collapse's text change does not
                    // trigger a search. An empty box fires no change, so it is not raised then.
                    isQuerySubmit = searchView.getQuery().length() > 0;
                    searchItem.collapseActionView();
                    Log.d("KOZA", "Error listening for speech: "+error);
                    recognizer.destroy();
                    if(error == SpeechRecognizer.ERROR_NO_MATCH)
                        Toast.makeText(MainActivity.this, getResources().getString(R.string.no_match_found), Toast.LENGTH_LONG).show();
                }
                @Override
                public void onEvent(int eventType, Bundle params) {

                }
                @Override
                public void onPartialResults(Bundle partialResults) {

                }
                @Override
                public void onResults(Bundle results) {
                    // The recognizer is released before the results are read, because one is
                    // created per tap and never reused.
                    recognizer.destroy();

                    ArrayList<String> voiceResults = results
                            .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

                    // A missing result list ends in a short toast and no search.
                    if (voiceResults == null) {
                        Log.e("KOZA", "No voice results");
                        Toast.makeText(getApplicationContext(), "Couldn't find any result", Toast.LENGTH_SHORT).show();
                    } else {
                        Log.d("voice", "Printing matches: ");

                        // only the first match is used
                        for (String match : voiceResults) {
                            Log.d("voice", match);
                            // With submit false this still fires onQueryTextChange while the flag
                            // is clear, so the database search runs for the spoken text; the flag
                            // is raised only afterwards so that the collapse that follows does not
                            // search again.
                            searchView.setQuery(match, false);
                            isQuerySubmit = true;
                            searchItem.collapseActionView();

                            // The collapsed toolbar shows the spoken text as its title in place of
                            // the search box.
                            getSupportActionBar().setTitle(match);

                            if(searchQueryListener!=null)
                                searchQueryListener.displayClearText(true);

                            break;
                        }
                    }
                }
                @Override
                public void onRmsChanged(float rmsdB) {
                }
            };
            recognizer.setRecognitionListener(listener);
            recognizer.startListening(voiceCommand);



            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onDrawerItemSelected(View view, int position) {

        // The drawer row is highlighted before the screen switches, so the highlight matches even
        // when displayView skips a repeat.
        drawerFragment.setMarkRowViewAsSelected(position);
        displayView(position);
    }



    /**
     * Maps drawer positions 0 to 7 to their screens; any other position still sets the title and
     * logs, but changes no fragment. Analytics events are sent for every position except Home.
     */
    public void displayView(int position)
    {
        getSupportActionBar().setTitle(drawerFragment.getTitle(position));
        // update the main content by replacing fragments
        Fragment fragment = null;

        Log.i("KOZA", "Drawer Item Clicked : " + drawerFragment.getTitle(position));
        if (position!=0)
            Answers.getInstance().logCustom(new CustomEvent("DrawerItemClicked").putCustomAttribute("DrawerItem",drawerFragment.getTitle(position)));

        if (position == 0) {
            fragment = new HomeFragment();
        } else if (position == 1) {
            fragment = new QuizFragment();

        } else if (position == 2) {
            fragment = new FavoriteFragment();

        } else if (position == 3) {
            fragment = new TranslatorsFragment();

        } else if (position == 4) {
            fragment = new TrendsFragment();

        } else if (position == 5) {
            fragment = new HistoryFragment();

        } else if (position == 6) {
            fragment = new SettingsFragment();

        } else if (position == 7) {
            fragment = new AboutUsFragment();
        }

        if (fragment != null)
        {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            // Each fragment is tagged with its class's simple name at commit, so this lookup finds
            // a screen that is already in place.
            Fragment existingFragment = fragmentManager.findFragmentByTag (fragment.getClass().getSimpleName());

            // Selecting a screen that is already shown does nothing, except Home, which is always
            // created again.
            if (existingFragment!=null && !(existingFragment instanceof HomeFragment))
            {
                Log.i("KOZA", "MainActivity: Clicked on same fragment again. Skipping...");
            }
            else {

                // remove the previous fragment, at once: Home, shown again by the pop, pops the
                // back stack itself, which would otherwise take the new screen too
                if (fragmentManager.getBackStackEntryCount()>0)
                    fragmentManager.popBackStackImmediate();

                // The tag set here is the one the lookup above searches for.
                fragmentTransaction.replace(R.id.container_body, fragment, fragment.getClass().getSimpleName());
                // keep Home Fragment out of the back stack
                if (!(fragment instanceof HomeFragment))
                    fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }

        }

    }

    /**
     * Shows one word's details. If a search is active the box is collapsed with the flag raised,
     * so no new search runs, and the query becomes the title.
     */
    public void displayDetailsFragment(Word word)
    {
        if (!searchQuery.equalsIgnoreCase(""))
        {
            isQuerySubmit = true;
            searchItem.collapseActionView();

            getSupportActionBar().setTitle(searchQuery);
        }

        Fragment fragment = new DetailsFragment();
        // The word is handed to the details screen through this static field rather than fragment
        // arguments, so it must be set before the commit.
        Utils.wordForDetails = word;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container_body, fragment, fragment.getClass().getSimpleName());
        // Added to the back stack so that back returns to the previous screen.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    public void setSearchQueryListener(SearchQueryListener searchQueryListener)
    {
        this.searchQueryListener = searchQueryListener;

    }

    /**
     * Results are already shown while typing, so submitting only closes the box, with the flag
     * raised so the resulting text change is skipped, logs the search and tells the listener to
     * show its clear control.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {


        isQuerySubmit = true;
        searchItem.collapseActionView();


        Answers.getInstance().logSearch(new SearchEvent()
                .putQuery(query));

        if(searchQueryListener!=null)
            searchQueryListener.displayClearText(true);

        return true;
    }

    /**
     * Every keystroke searches. For example, after submitting the query "cat" the flag is true,
     * and the collapse then fires a change that is skipped here before the flag is cleared, so the
     * following keystroke searches again.
     */
    @Override
    public boolean onQueryTextChange(String query) {

        if(!isQuerySubmit)
            getSearchResultsFromDatabase(query);

        isQuerySubmit = false;

        if(searchQueryListener!=null) {
            // Any text change hides the listener's clear control; the submit and voice paths turn
            // it back on after their collapse.
            searchQueryListener.displayClearText(false);
        }

        return true;
    }


    public void setSearchedWord(Word word) {
        searchedWord = word;

    }


    public String getSearchQuery() {
        return searchQuery;
    }


    /**
     * Unlike the other collapses, this one does not raise isQuerySubmit, so the text change it
     * causes is searched like a typed one.
     */
    public void clearSearchBox() {
        searchItem.collapseActionView();
    }

    /**
     * Pops any screen on the back stack, records the query, and either dispatches results to the
     * listener or, when no listener is registered, switches to Home.
     */
    public void getSearchResultsFromDatabase(String query)
    {

        // remove the previous fragment
        FragmentManager fragmentManager = getSupportFragmentManager();
        // This pop is asynchronous, unlike the immediate pop in displayView.
        if (fragmentManager.getBackStackEntryCount()>0)
            fragmentManager.popBackStack();

        searchQuery = query;

        if(searchQueryListener!=null)
        {
            // An empty query with a cached dictionary is answered from the cache without touching
            // the database.
            if (searchQuery.equalsIgnoreCase("") && dictionary!=null) // pre-loaded records
            {
                searchQueryListener.onResult(dictionary);
            }
            else
            {
                RealmResults<Word> databaseResult = null;
                // fetch records from database
                HashMap<String,String> whereClause = new HashMap<String, String>();
                whereClause.put(DBHelper.COLUMN_NAME_WORD, query);
                try {
                    databaseResult = mDatabaseHelper.getDataFromDatabase(whereClause, false);
                }
                catch(RealmMigrationNeededException e)
                {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                    Crashlytics.getInstance().core.setLong("DB_Size", KozaApplication.getInstance().getDatabaseSize());


                    launchReInstallDatabase();
                    return;
                }
                catch(IllegalArgumentException e)
                {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                    Crashlytics.getInstance().core.setLong("DB_Size", KozaApplication.getInstance().getDatabaseSize());


                    launchReInstallDatabase();
                    return;
                }
                catch(NullPointerException e)
                {
                    e.printStackTrace();
                    Crashlytics.logException(e);

                    // Absent flag means the database was never installed, so reinstall. Otherwise
                    // the same query is retried once; a second failure dispatches nothing.
                    String isDatabaseInstalled = Prefs.getString(Utils.KEY_INTENT_DATABASE_INSTALLED, null);

                    if (isDatabaseInstalled==null) {
                        Crashlytics.getInstance().core.setString("DB_Setup", "Not installed");

                        launchReInstallDatabase();
                        return;
                    }
                    else {
                        Crashlytics.getInstance().core.setString("DB_Setup", "Installed");
                        Crashlytics.getInstance().core.setLong("DB_Size", KozaApplication.getInstance().getDatabaseSize());

                        // call again to re-query
                        if (!isQueryRetried) {
                            isQueryRetried = true;
                            getSearchResultsFromDatabase(query);
                            isQueryRetried = false;
                        }
                        return;
                    }
                }


                // Whatever the first result's query was, it becomes the cache and is never
                // replaced afterwards.
                if(dictionary==null)
                    dictionary = databaseResult;

                // dispatch based-on query or list
                if (query.equalsIgnoreCase(""))
                    searchQueryListener.onResult(dictionary);
                else
                    searchQueryListener.onResult(databaseResult);
            }


        }
        else
        {
            // A non-empty query without a listener returns to Home and highlights its drawer row;
            // an empty one changes nothing.
            if (!searchQuery.equalsIgnoreCase("")) {
                displayView(0);

                drawerFragment.setMarkRowViewAsSelected(0);
            }

        }

    }

    /**
     * These accessors read the cached dictionary, so they need a search to have filled it first;
     * positions follow the order of the cached results.
     */
    public int totalRecordsInDatabase()
    {
        return dictionary.size();
    }

    public Word getWordAt(int pos)
    {
        return dictionary.get(pos);
    }

    public String getMeaningAt(int pos)
    {
        // The stored meaning is passed through Utils.getGharnuEncryptedIfRequired before it is
        // returned.
        return Utils.getGharnuEncryptedIfRequired(dictionary.get(pos).getMeaning());
    }

    /**
     * On success, speech is set to US English and the progress listener is attached; an
     * unsupported language is only logged, and the listener is attached anyway.
     */
    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {

            int result=textToSpeech.setLanguage(Locale.US);

            if (result==TextToSpeech.LANG_MISSING_DATA || result==TextToSpeech.LANG_NOT_SUPPORTED)
            {
                Log.e("TTS", "This Language is not supported");
            }
            else
            {
                Log.e("TTS", "This Language is supported");
            }


            textToSpeech.setOnUtteranceProgressListener(utteranceProgressListener);

        } else if (status == TextToSpeech.ERROR) {
            Log.e("TTS", "error");
        }
    }

    /**
     * QUEUE_FLUSH drops anything still being spoken. The utterance id is what makes the engine
     * report progress to the listener, and each call uses the same id, so the receiver stored here
     * replaces any earlier one.
     */
    public void wordToSpeek(String word, ResultReceiver resultReceiver)
    {
        this.resultReceiver = resultReceiver;

        HashMap<String, String> params = new HashMap<String, String>();
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "speechToText");
        textToSpeech.speak(word,TextToSpeech.QUEUE_FLUSH, params);
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // Both restart and start mark the app as being in the foreground, and onStop clears the
        // mark.
        KozaApplication.getInstance().setIsApplicationInForeground(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        KozaApplication.getInstance().setIsApplicationInForeground(true);
    }


    @Override
    protected void onStop() {

        // New thread to do this in background
        if (favoriteRemovedList.size()>0 || favoriteMarkedList.size()>0)
            refreshPendingChangesInDatabase();

        super.onStop();
        KozaApplication.getInstance().setIsApplicationInForeground(false);


    }


    /**
     * onDone notifies only the most recent receiver; errors are logged and send nothing.
     */
    private UtteranceProgressListener utteranceProgressListener = new UtteranceProgressListener() {
        @Override
        public void onStart(String utteranceId) {

        }

        @Override
        public void onDone(String utteranceId) {
            if (resultReceiver!=null)
                resultReceiver.send(100, null);
        }

        @Override
        public void onError(String utteranceId) {
            Log.e("TTS", "onError text to speech for "+utteranceId);
        }
    };


    @Override
    public void onBackPressed() {

        if(getFragmentManager().getBackStackEntryCount() > 0)
            getFragmentManager().popBackStack();
        else
            super.onBackPressed();
    }

    /**
     * Each call starts a new thread that writes both static lists through the helper and then
     * clears them.
     */
    public void refreshPendingChangesInDatabase()
    {
        new Thread(new Runnable() {
            @Override
            public void run() {

                mDatabaseHelper.updateFavorite(favoriteMarkedList, favoriteRemovedList);
                favoriteMarkedList.clear();
                favoriteRemovedList.clear();

            }
        }).start();

    }


    /**
     * Clearing the installed flag means a later null-pointer failure is treated as "not
     * installed"; the splash screen then initialises the database again and opens a new
     * MainActivity.
     */
    private void launchReInstallDatabase()
    {
        Prefs.remove(Utils.KEY_INTENT_DATABASE_INSTALLED);

        // Launch Splash-screen
        Intent intent = new Intent(this, SplashScreenActivity.class);
        startActivity(intent);
    }


    @Override
    protected void onDestroy() {
        // Stops any speech and releases the engine created in init.
        super.onDestroy();


        // Don't forget to shutdown tts!
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }

    }

    /**
     * Builds a smart banner, registers the test device ids listed in Utils, loads it and places it
     * in the adViewMain holder. The holder is shown right away, hidden if loading fails, and shown
     * again once an ad loads; any exception is only logged to Crashlytics, and the screen then has
     * no banner.
     */
    private void showAdmobBanner()
    {
        try
        {
            adView = new AdView(MainActivity.this);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(getString(R.string.banner_admob_id));

            AdRequest.Builder adRequest = new AdRequest.Builder();

            for (int i = 0; i < Utils.admobDeviceIds.size(); i++) {
                adRequest.addTestDevice(Utils.admobDeviceIds.get(i));
            }

            adView.loadAd(adRequest.build());

            final RelativeLayout adViewPlaceHolder = (RelativeLayout)findViewById(R.id.adViewMain);
            adViewPlaceHolder.addView(adView);
            adViewPlaceHolder.setVisibility(View.VISIBLE);

            // The listener is attached after loadAd, with the holder captured so that its
            // visibility can follow the load outcome.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);


                    adViewPlaceHolder.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();

                    if (adViewPlaceHolder.getVisibility()!=View.VISIBLE)
                        adViewPlaceHolder.setVisibility(View.VISIBLE);

                }
            });
        }
        catch (Exception e)
        {
            Crashlytics.logException(e);
        }


    }

}
