/*
 * Tests that the app and its model classes work against a running Parse server. UI tests start the
 * app, wait for the server-driven views to fill in, and check the home, about, details,
 * search-request, trends and history screens. Model tests call the static query helpers with a
 * Reply as the callback and block on it. Some tests change server data, class permissions or
 * config through master-key REST calls, and put them back in finally blocks so that later tests
 * see the original state.
 */
package com.dalneVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalneVan.activities.MainActivity;
import com.dalneVan.helpers.ConfigHelper;
import com.dalneVan.helpers.Utils;
import com.dalneVan.helpers.models.Gujarati;
import com.dalneVan.helpers.models.SyncMap;
import com.dalneVan.helpers.models.TrendingQueries;
import com.dalneVan.helpers.models.Word;
import com.dalneVan.helpers.models.WordOfTheDay;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.pixplicity.easyprefs.library.Prefs;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Against the stand-in backend of stubs/server, started and seeded. */
public class ParseBackendTest extends AppTestBase {

    /** One SDK callback's outcome. */
    static final class Reply<T> {
        /**
         * Written last in set, after value and error, and volatile, so a thread that sees done as
         * true also sees both fields.
         */
        volatile boolean done;
        T value;
        ParseException error;

        /**
         * Has the SDK's (result, exception) callback shape, so a method reference such as
         * reply::set serves as the callback for any find or get helper.
         */
        void set(T value, ParseException error) {
            this.value = value;
            this.error = error;
            done = true;
        }

        /**
         * Returns only after the callback has run. On failure, callers read error instead of the
         * returned value.
         */
        T await(String what) {
            AppTestBase.await(what, () -> done);
            return value;
        }
    }

    /**
     * Runs the query in the background and waits for it; the result is null when the query fails,
     * which the WordRequest wait below relies on.
     */
    private static List<ParseObject> find(ParseQuery<ParseObject> query) {
        Reply<List<ParseObject>> reply = new Reply<>();
        query.findInBackground(reply::set);
        return reply.await("query " + query.getClassName());
    }

    /** A REST call to the server in the app's settings, with the stand-in's master key, as its seed makes them. */
    private static String master(String method, String path, Object body) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The path is relative to the configured server URL, for example batch, config or
        // schemas/Word.
        HttpURLConnection connection = (HttpURLConnection) new URL(app.getString(R.string.parse_server_url) + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("X-Parse-Application-Id", app.getString(R.string.parse_application_id));
        connection.setRequestProperty("X-Parse-Master-Key", "dalneVanMasterKey");
        // A body is sent as JSON only when one is given; the GET calls pass null.
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Reads the whole response as UTF-8. An error status makes getInputStream throw, so a
        // failed admin call fails the test.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Reads a word's lookup count from TrendingQueries; a word with no row counts as 0, so a first
     * lookup moves it from 0 to 1.
     */
    private static int trendCount(String word) {
        List<ParseObject> rows = find(ParseQuery.getQuery("TrendingQueries").whereEqualTo("word", word));
        return rows.isEmpty() ? 0 : rows.get(0).getInt("count");
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Texts of the meaning container's children in screen order; every child is cast to TextView.
     */
    private static List<String> meaningRows(MainActivity main) {
        LinearLayout container = main.findViewById(R.id.llMeaningContainer);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            rows.add(((TextView) container.getChildAt(i)).getText().toString());
        }
        return rows;
    }

    /**
     * Searches only the list's laid-out children for the word and clicks that row's meaning view.
     * A word that is not on screen fails the test with "no row".
     */
    private static void openDetails(MainActivity main, String word) {
        ListView list = main.findViewById(R.id.lvWords);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView txtWord = list.getChildAt(i).findViewById(R.id.txtWord);
            if (txtWord != null && txtWord.getText().toString().equals(word)) {
                list.getChildAt(i).findViewById(R.id.txtMeaning).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + word);
    }

    @Test
    public void homeShowsTheWordOfTheDayThenServesItFromTheDaysCache() throws Exception {
        MainActivity main = startApp();
        // Waits until the server's reply fills in the English word.
        await("word of the day", () -> text(main, R.id.txtWordOfTheDayEnglish).equals("happy"));
        assertEquals("happy - ખુશ, આનંદી", text(main, R.id.txtWordOfTheDayTargetLanguage).trim());
        assertTrue(text(main, R.id.txtDay).startsWith("WORD OF THE DAY - "));

        // Puts a value under the day's cache key, then reselects Home at position 0; the screen
        // must show that cached value rather than the server's word.
        Prefs.putString(Utils.KEY_INTENT_WORD_OF_THE_DAY, "cached");
        main.onDrawerItemSelected(null, 0);
        idle();
        assertEquals("cached", text(main, R.id.txtWordOfTheDayEnglish));
    }

    @Test
    public void aboutShowsTheConfiguredPage() throws Exception {
        MainActivity main = startApp();
        // Waits for the remote config to carry the about HTML before opening About at position 7;
        // the asserted text is that HTML as rendered, with its blank line.
        await("about page", () -> KozaApplication.appConfig.getAboutHTML() != null);
        main.onDrawerItemSelected(null, 7);
        idle();
        assertEquals("About\n\nAn English to Gujarati dictionary.", text(main, R.id.txtAbout).trim());
    }

    @Test
    public void detailsAddSynonymsAndExamplesAndCountTheLookupAsATrend() throws Exception {
        MainActivity main = startApp();
        // The count is read before the lookup, so the check afterwards holds even when earlier
        // lookups left counts behind.
        int before = trendCount("book");
        openDetails(main, "book");
        // Six rows in all: the two dictionary meanings first, then four synonym and example rows
        // in no fixed order, which is why those are compared as a set.
        await("word book rows", () -> meaningRows(main).size() == 6);
        assertEquals(Arrays.asList("પુસ્તક", "ચોપડી"), meaningRows(main).subList(0, 2));
        assertEquals(new HashSet<>(Arrays.asList("Synonyms - noun: volume, tome", "Synonyms - verb: reserve",
                "Example: I read a book.", "Example: Book a table.")), new HashSet<>(meaningRows(main).subList(2, 6)));
        await("trend counted", () -> trendCount("book") == before + 1);
    }

    @Test
    public void aMissingWordIsRequestedFromTheNoResultPanel() throws Exception {
        MainActivity main = startApp();
        MenuItem search = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("zebra", false);
        idle();
        // Because zebra has no match, the no-result panel offers this button. Clicking it submits
        // a request, shows a toast and hides the button.
        View button = main.findViewById(R.id.btnSearchOnWeb);
        button.performClick();

        assertEquals(main.getString(R.string.request_submitted_message, "zebra"), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, button.getVisibility());
        // until the first request is saved, a fresh server has no class WordRequest and the query fails (null)
        await("request recorded", () -> {
            List<ParseObject> rows = find(ParseQuery.getQuery("WordRequest").whereEqualTo("word", "zebra"));
            return rows != null && !rows.isEmpty();
        });
    }

    @Test
    public void trendsListTheTrendingWordsOnlineAndFromThePinnedCopiesOffline() throws Exception {
        MainActivity main = startApp();
        // Position 4 opens the trends screen.
        main.onDrawerItemSelected(null, 4);
        idle();
        ListView trends = main.findViewById(R.id.lvTrends);
        await("trends", () -> trends.getVisibility() == View.VISIBLE);
        idle();
        HashSet<String> expected = new HashSet<>(Arrays.asList("apple : સફરજન", "water : પાણી, જળ", "book : પુસ્તક, ચોપડી",
                "hello : નમસ્તે"));
        assertTrue(rows(trends).toString(), new HashSet<>(rows(trends)).containsAll(expected));

        // With all networks cleared the app sees no connection, so reopening trends must fill the
        // list from the copies pinned during the online load.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
        main.onBackPressed();
        idle();
        main.onDrawerItemSelected(null, 4);
        idle();
        // Going back and reselecting builds the screen anew, so the list view is looked up again.
        ListView offline = main.findViewById(R.id.lvTrends);
        await("offline trends", () -> offline.getVisibility() == View.VISIBLE);
        idle();
        assertTrue(new HashSet<>(rows(offline)).containsAll(expected));
    }

    private static void awaitHistory(int size) {
        // Waits until the local datastore holds exactly size History rows, that is, until every
        // lookup so far has been pinned.
        await("pinned", () -> find(ParseQuery.getQuery("History").fromLocalDatastore()).size() == size);
    }

    @Test
    public void historyListsLookupsNewestFirstAndReopensThem() throws Exception {
        MainActivity main = startApp();
        openDetails(main, "book");
        awaitHistory(1);
        // Keeps the two lookups more than a second apart, so the newest-first order checked below
        // cannot rest on a tie.
        Thread.sleep(1100);
        main.onBackPressed();
        idle();
        openDetails(main, "apple");
        awaitHistory(2);

        main.onDrawerItemSelected(null, 5);
        idle();
        ListView history = main.findViewById(R.id.lvWords);
        await("history", () -> history.getAdapter() != null);
        idle();
        // apple was looked up second, so it is listed first.
        assertEquals(Arrays.asList("apple : સફરજન", "book : પુસ્તક, ચોપડી"), rows(history));

        // back from the background, the screen keeps its list
        controller.pause().stop().restart().resume();
        idle();
        // Clicks the row at position 1, book, which must reopen its details with the same two
        // meanings.
        history.performItemClick(history.getChildAt(1), 1, 1);
        idle();
        assertEquals("book", text(main, R.id.txtWord));
        assertEquals(Arrays.asList("પુસ્તક", "ચોપડી"), meaningRows(main).subList(0, 2));
    }

    @Test
    public void configValuesAndTestDevicesAreAppendedOnce() throws Exception {
        ConfigHelper config = KozaApplication.appConfig;
        // Waits until the config fetch has finished adding the test device ids.
        await("config", () -> config.updatedTestDeviceIds);
        assertTrue(config.isAdmobGlobalEnabled());
        assertFalse(config.isAdmobDetailsEnabled());
        int devices = Utils.admobDeviceIds.size();
        // The last fb test device id must be FBDEVICE1, the one taken from the server config.
        assertEquals("FBDEVICE1", Utils.fbDeviceIds.get(Utils.fbDeviceIds.size() - 1));

        // Resetting the private last-fetch time through reflection makes the next getter start a
        // new fetch. The wait then lasts until loading has ended and the time is set again.
        Field fetched = ConfigHelper.class.getDeclaredField("configLastFetchedTime");
        fetched.setAccessible(true);
        fetched.set(config, 0L);
        Field loading = ConfigHelper.class.getDeclaredField("isConfigLoading");
        loading.setAccessible(true);
        config.isAdmobGlobalEnabled();
        await("refetched", () -> {
            try {
                return !loading.getBoolean(config) && fetched.getLong(config) > 0;
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
        // The second fetch must not add the device ids again, so the list size and its last id
        // stay the same.
        assertEquals(devices, Utils.admobDeviceIds.size());
        assertEquals("TESTDEVICE2", Utils.admobDeviceIds.get(devices - 1));
    }

    @Test
    public void theModelsQueryTheServer() throws Exception {
        Reply<List<Word>> sync = new Reply<>();
        // The first sync returns only moon and sun and records the sync time in preferences. A
        // second sync right after finds nothing newer and reports OBJECT_NOT_FOUND.
        Word.syncWords(sync::set);
        List<String> words = new ArrayList<>();
        for (Word word : sync.await("sync")) {
            words.add(word.getWord());
        }
        assertEquals(new HashSet<>(Arrays.asList("moon", "sun")), new HashSet<>(words));
        Date syncedOn = Utils.SYNC_DATE_FORMAT.parse(Prefs.getString(Utils.KEY_INTENT_LAST_SYNCED_ON, null));
        // The recorded sync time must fall within the last minute.
        assertTrue(System.currentTimeMillis() - syncedOn.getTime() < 60_000);
        Reply<List<Word>> again = new Reply<>();
        Word.syncWords(again::set);
        again.await("sync again");
        assertEquals(ParseException.OBJECT_NOT_FOUND, again.error.getCode());

        Reply<List<Gujarati>> byWords = new Reply<>();
        Gujarati.findByWordInBackground(Arrays.asList("apple", "river"), byWords::set);
        List<Gujarati> rows = byWords.await("by words");
        assertEquals(2, rows.size());
        Reply<List<Gujarati>> byIds = new Reply<>();
        // Fetching by the first row's objectId must return the same word, and getInBackground with
        // the second id must return the same meaning.
        Gujarati.findInBackground(Collections.singletonList(rows.get(0).getObjectId()), byIds::set);
        assertEquals(rows.get(0).getWord(), byIds.await("by ids").get(0).getWord());
        Reply<Gujarati> one = new Reply<>();
        Gujarati.getInBackground(rows.get(1).getObjectId(), one::set);
        assertEquals(rows.get(1).getWordMeaning(), one.await("one").getWordMeaning());

        Reply<List<SyncMap>> maps = new Reply<>();
        // With Date(0) both sync maps come back; with the current time none do.
        SyncMap.findInBackground(maps::set, new Date(0));
        assertEquals(2, maps.await("sync map").size());
        Reply<List<SyncMap>> none = new Reply<>();
        SyncMap.findInBackground(none::set, new Date());
        assertTrue(none.await("sync map later").isEmpty());

        Reply<List<WordOfTheDay>> latest = new Reply<>();
        WordOfTheDay.findInBackground(latest::set);
        WordOfTheDay today = latest.await("word of the day").get(0);
        Reply<WordOfTheDay> byId = new Reply<>();
        WordOfTheDay.getInBackground(today.getObjectId(), byId::set);
        assertEquals("happy", byId.await("by id").getWord());
        Reply<WordOfTheDay> unknown = new Reply<>();
        // An id with no matching object must come back as an OBJECT_NOT_FOUND error rather than a
        // null result.
        WordOfTheDay.getInBackground("unknown", unknown::set);
        unknown.await("unknown id");
        assertNotNull(unknown.error);
        assertEquals(ParseException.OBJECT_NOT_FOUND, unknown.error.getCode());
    }

    @Test
    public void syncTakesEveryChangedWordNotOnlyTheFirstPage() throws Exception {
        JSONArray requests = new JSONArray();
        // Creates 101 words in one batch. Together with the two existing changed words, the sync
        // must return 103, more than a first page of 100 holds.
        for (int i = 0; i < 101; i++) {
            requests.put(new JSONObject().put("method", "POST").put("path", "/parse/classes/Word")
                    .put("body", new JSONObject().put("name", "word" + i).put("meaning", "m")));
        }
        // The batch reply is an array with one success entry per request, in request order; its
        // objectIds drive the deletes in finally.
        JSONArray created = new JSONArray(master("POST", "batch", new JSONObject().put("requests", requests)));
        try {
            Reply<List<Word>> sync = new Reply<>();
            Word.syncWords(sync::set);
            assertEquals(103, sync.await("sync").size());
        } finally {
            JSONArray deletes = new JSONArray();
            for (int i = 0; i < created.length(); i++) {
                deletes.put(new JSONObject().put("method", "DELETE")
                        .put("path", "/parse/classes/Word/" + created.getJSONObject(i).getJSONObject("success").getString("objectId")));
            }
            master("POST", "batch", new JSONObject().put("requests", deletes));
        }
    }

    @Test
    public void aQueryTheServerRefusesReachesTheCallerAsAnError() throws Exception {
        String[] classes = {"Word", "Dictionary", "SyncMap", "TrendingQueries", "WordOfTheDay"};
        JSONObject[] permissions = new JSONObject[classes.length];
        for (int i = 0; i < classes.length; i++) {
            // Saves each class's permissions, then sets find to an empty object, which lets nobody
            // query. Every helper below must then receive OPERATION_FORBIDDEN.
            permissions[i] = new JSONObject(master("GET", "schemas/" + classes[i], null)).getJSONObject("classLevelPermissions");
            JSONObject refused = new JSONObject(permissions[i].toString()).put("find", new JSONObject());
            master("PUT", "schemas/" + classes[i], new JSONObject().put("classLevelPermissions", refused));
        }
        try {
            Reply<List<Word>> words = new Reply<>();
            Word.findInBackground(words::set);
            words.await("words");
            Reply<List<Gujarati>> dictionary = new Reply<>();
            Gujarati.findInBackground(null, dictionary::set);
            dictionary.await("dictionary");
            Reply<List<SyncMap>> maps = new Reply<>();
            SyncMap.findInBackground(maps::set, null);
            maps.await("sync map");
            Reply<List<TrendingQueries>> trends = new Reply<>();
            TrendingQueries.findInBackground(trends::set, true);
            trends.await("trends");
            Reply<List<WordOfTheDay>> today = new Reply<>();
            WordOfTheDay.findInBackground(today::set);
            today.await("word of the day");
            // Each reply must carry the forbidden code; the finally block restores the saved
            // permissions even when an assert fails.
            for (Reply<?> reply : Arrays.asList(words, dictionary, maps, trends, today)) {
                assertEquals(ParseException.OPERATION_FORBIDDEN, reply.error.getCode());
            }
        } finally {
            for (int i = 0; i < classes.length; i++) {
                master("PUT", "schemas/" + classes[i], new JSONObject().put("classLevelPermissions", permissions[i]));
            }
        }
    }

    @Test
    public void aConfigWithoutTheAboutPageOrTestDevicesIsTakenAsItIs() throws Exception {
        await("app config", () -> KozaApplication.appConfig.updatedTestDeviceIds);
        // Saves the current params so finally can put them back, then removes the about page and
        // both device lists with the Delete operation.
        JSONObject params = new JSONObject(master("GET", "config", null)).getJSONObject("params");
        JSONObject delete = new JSONObject().put("__op", "Delete");
        master("PUT", "config", new JSONObject().put("params",
                new JSONObject().put("aboutHTML", delete).put("adMobTestDevices", delete).put("fbTestDevices", delete)));
        try {
            int devices = Utils.admobDeviceIds.size();
            // A new ConfigHelper fetches the reduced config. The missing device lists must add no
            // ids, and the missing about page must read as null.
            ConfigHelper config = new ConfigHelper();
            await("config", () -> config.updatedTestDeviceIds);
            idle();
            assertEquals(devices, Utils.admobDeviceIds.size());
            assertNull(config.getAboutHTML());
        } finally {
            master("PUT", "config", new JSONObject().put("params", params));
        }
    }
}
