/*
 * Drives the running app through its screens: search as typed and as submitted, voice search,
 * text-to-speech on a word, the details screen with its meaning rows, ad and share intent, and
 * adding and listing favorites. The helpers read toolbar menu items, the words in the home list,
 * one view of a given row, and the resource a compound drawable was created from. Each test begins
 * with startApp, so the home list of bundled words is already on screen.
 */
package com.dalneVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalneVan.activities.MainActivity;
import com.dalneVan.db.helpers.DBHelper;
import com.dalneVan.fragments.DetailsFragment;
import com.dalneVan.helpers.ConfigHelper;
import com.google.android.gms.ads.AdView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

public class DictionaryTest extends AppTestBase {

    private static MenuItem menuItem(MainActivity main, int id) {
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    private static List<String> words(MainActivity main) {
        List<String> words = new ArrayList<>();
        for (String row : rows((ListView) main.findViewById(R.id.lvWords))) {
            // Cuts each word : meaning row at the separator and keeps the word.
            words.add(row.substring(0, row.indexOf(" : ")));
        }
        return words;
    }

    private static TextView row(MainActivity main, String word, int view) {
        ListView list = main.findViewById(R.id.lvWords);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView txtWord = list.getChildAt(i).findViewById(R.id.txtWord);
            if (txtWord != null && txtWord.getText().toString().equals(word)) {
                return list.getChildAt(i).findViewById(view);
            }
        }
        // Only rows currently on screen are searched, so a word scrolled out of view also ends up
        // here.
        throw new AssertionError("no row " + word);
    }

    private static int drawableRight(TextView view) {
        // Index 2 of getCompoundDrawables is the right-hand drawable, where the speaker icon sits.
        return shadowOf(view.getCompoundDrawables()[2]).getCreatedFromResId();
    }

    @Test
    public void searchListsPrefixMatchesSortedAndClearSearchRestoresTheList() throws Exception {
        MainActivity main = startApp();
        MenuItem search = menuItem(main, R.id.action_search);
        search.expandActionView();
        SearchView searchView = (SearchView) search.getActionView();
        View header = main.findViewById(R.id.txtClearSearch);

        // A typed query filters before it is submitted: the upper-case WO already lists world.
        searchView.setQuery("WO", false);
        idle();
        assertEquals(Arrays.asList("world"), words(main));

        // Submitting collapses the search view and shows the clear-search header above the sorted
        // F words.
        searchView.setQuery("f", true);
        idle();
        assertEquals(Arrays.asList("father", "flower", "food", "friend"), words(main));
        assertFalse(search.isActionViewExpanded());
        assertEquals(View.VISIBLE, header.getVisibility());

        search.expandActionView();
        // A word that is not in the dictionary shows the no-result panel together with its
        // search-on-web button.
        searchView.setQuery("zebra", false);
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rlNoResult).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnSearchOnWeb).getVisibility());

        // Clicking the header restores the full list starting at apple, hides the no-result panel
        // and puts back the Home title.
        header.performClick();
        idle();
        assertEquals(View.GONE, main.findViewById(R.id.rlNoResult).getVisibility());
        assertEquals("apple", words(main).get(0));
        assertEquals("Home", ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());

        // a drag on the list, with no view focused
        ListView list = main.findViewById(R.id.lvWords);
        // No assertion follows: the drag passes as long as handling it throws nothing while no
        // view holds focus.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 50, 100, 0));
        idle();
    }

    @Test
    public void aQueryThatKeepsFailingIsTriedOnceMoreAndLeavesTheList() throws Exception {
        MainActivity main = startApp();
        // With the helper removed, every query fails, and the list must keep its earlier rows
        // starting with apple.
        Field helper = MainActivity.class.getDeclaredField("mDatabaseHelper");
        helper.setAccessible(true);
        helper.set(main, null);
        MenuItem search = menuItem(main, R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("wo", false);
        idle();
        assertEquals("apple", words(main).get(0));
    }

    @Test
    public void voiceSearchTakesTheFirstMatchAndToastsWhenNothingMatched() throws Exception {
        MainActivity main = startApp();
        // The microphone item also expands the search view.
        main.onOptionsItemSelected(menuItem(main, R.id.action_microphone));
        assertTrue(menuItem(main, R.id.action_search).isActionViewExpanded());
        Bundle results = new Bundle();
        // Of several recognition results, only the first, water, is searched, and it becomes the
        // toolbar title.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("water", "waiter")));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        idle();
        assertEquals(Arrays.asList("water"), words(main));
        assertEquals("water", ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());

        main.onOptionsItemSelected(menuItem(main, R.id.action_microphone));
        // A no-match error shows the no_match_found toast.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        idle();
        assertEquals(main.getString(R.string.no_match_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingAWordSpeaksItWhileItsSpeakerIconIsOn() throws Exception {
        MainActivity main = startApp();
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The test reports a successful init to the app's listener before tapping.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        TextView word = row(main, "apple", R.id.txtWord);

        // While the word is spoken, its right-hand icon is the speaker-on drawable; the done
        // callback for the utterance id speechToText switches it back off.
        word.performClick();
        assertEquals("apple", tts.getLastSpokenText());
        assertEquals(R.drawable.ic_speeker_on, drawableRight(word));

        tts.getUtteranceProgressListener().onDone("speechToText");
        idle();
        assertEquals(R.drawable.ic_speeker_off, drawableRight(word));
    }

    @Test
    public void tappingAMeaningOpensDetailsWithOneRowPerMeaningAndShare() throws Exception {
        MainActivity main = startApp();
        // admobDetails is switched on through reflection, so the details screen adds an AdView to
        // its container.
        Field admobDetails = ConfigHelper.class.getDeclaredField("admobDetails");
        admobDetails.setAccessible(true);
        admobDetails.setBoolean(KozaApplication.appConfig, true);
        row(main, "book", R.id.txtMeaning).performClick();
        idle();
        assertTrue(((ViewGroup) main.findViewById(R.id.adViewContainer)).getChildAt(0) instanceof AdView);

        assertEquals("book", ((TextView) main.findViewById(R.id.txtWord)).getText().toString());
        // The pronunciation line shows the word followed by its type in brackets, and each meaning
        // gets its own TextView, in order.
        assertEquals("book(noun)", ((TextView) main.findViewById(R.id.txtPronouce)).getText().toString());
        LinearLayout meanings = main.findViewById(R.id.llMeaningContainer);
        assertEquals("પુસ્તક", ((TextView) meanings.getChildAt(0)).getText().toString());
        assertEquals("ચોપડી", ((TextView) meanings.getChildAt(1)).getText().toString());

        // Share starts a chooser. The inner intent's text is the word, then a colon, then the
        // meanings joined by commas.
        main.findViewById(R.id.ivShare).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("book : પુસ્તક, ચોપડી", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void detailsWithoutAWordReturnHome() throws Exception {
        MainActivity main = startApp();
        // resetStatics cleared Utils.wordForDetails, so this DetailsFragment has no word: it shows
        // the oops toast and the home list becomes visible again.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.container_body, new DetailsFragment()).commit();
        idle();

        assertEquals(main.getString(R.string.toast_oops), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, main.findViewById(R.id.lvWords).getVisibility());
    }

    @Test
    public void theHeartAddsAndRemovesAFavoriteListedOnTheFavoritesScreen() throws Exception {
        MainActivity main = startApp();
        // Drawer position 2 is the favorites screen and position 0 is home.
        main.onDrawerItemSelected(null, 2);
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.txtNoFavorite).getVisibility());

        main.onDrawerItemSelected(null, 0);
        idle();
        row(main, "tree", R.id.txtMeaning).performClick();
        idle();
        ImageView heart = main.findViewById(R.id.ivFavorite);
        // Three taps toggle the heart on, off and on again, so tree ends up a favorite.
        heart.performClick();
        assertEquals(R.drawable.ic_favorite_on, shadowOf(heart.getDrawable()).getCreatedFromResId());
        heart.performClick();
        assertEquals(R.drawable.ic_favorite_off, shadowOf(heart.getDrawable()).getCreatedFromResId());
        heart.performClick();

        main.onDrawerItemSelected(null, 2);
        idle();
        ListView favorites = main.findViewById(R.id.lvFavorite);
        // The favorites list shows a single row with the meanings joined by commas, and tapping
        // its meaning opens the details for tree.
        assertEquals(Arrays.asList("tree : વૃક્ષ, ઝાડ"), rows(favorites));
        favorites.getChildAt(0).findViewById(R.id.txtMeaning).performClick();
        idle();
        assertEquals("tree", ((TextView) main.findViewById(R.id.txtWord)).getText().toString());

        // Stopping the activity writes the pending favorites to the database. The test polls
        // because the write may land after stop returns, and afterwards the static marked list
        // must be empty.
        controller.pause().stop();
        DBHelper dbHelper = DBHelper.getInstance(main);
        await("favorite written", () -> dbHelper.getDataByWordsFromDatabase(Arrays.asList("tree")).get(0).isFavorite());
        assertTrue(MainActivity.favoriteMarkedList.isEmpty());
    }
}
