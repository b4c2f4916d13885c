/*
 * Before each test, clears the singletons and static lists that would otherwise carry data from
 * one test into the next; after each test, it resets Parse. The helpers drive the main looper and
 * read list rows. startApp keeps the MainActivity controller in a field, so tests can later pause
 * and stop the activity.
 */
package com.dalneVan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.dalneVan.activities.MainActivity;
import com.dalneVan.activities.SplashScreenActivity;
import com.dalneVan.db.helpers.DBHelper;
import com.dalneVan.helpers.Utils;
import com.parse.ParseTestReset;

import io.realm.Realm;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as its launcher does, and undoes the static state one test leaves to the next. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Set by startApp; null until it runs.
     */
    protected ActivityController<MainActivity> controller;

    @Before
    public void resetStatics() throws Exception {
        // Clearing DBHelper's singleton makes getInstance open the database afresh in each test.
        Field helper = DBHelper.class.getDeclaredField("mDBHelper");
        helper.setAccessible(true);
        helper.set(null, null);
        // Emptying Realm's static OPEN map leaves no instance registered from an earlier test.
        Field open = Realm.class.getDeclaredField("OPEN");
        open.setAccessible(true);
        ((Map<?, ?>) open.get(null)).clear();
        MainActivity.favoriteMarkedList.clear();
        MainActivity.favoriteRemovedList.clear();
        Utils.wordForDetails = null;
    }

    @After
    public void resetParse() {
        ParseTestReset.destroy();
    }

    /** The splash screen, then the MainActivity it opens after its wait. */
    protected MainActivity startApp() throws Exception {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Lets 700 ms of real time pass before running the looper, then reads the intent the
        // splash started; a null intent fails on getComponent.
        Thread.sleep(700);
        idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertTrue("splash opened " + next, next.getComponent().getClassName().equals(MainActivity.class.getName()));
        controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        idle();
        return controller.get();
    }

    protected static void idle() {
        // Runs the tasks due within the next 100 ms of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Runs the main looper until the condition holds, for replies from worker threads and the server. */
    protected static void await(String what, BooleanSupplier condition) {
        // Polls for up to 20 s of real time, running the looper and sleeping 20 ms between checks;
        // after the deadline, the assertion fails with the given text.
        long deadline = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out: " + what, System.currentTimeMillis() < deadline);
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The texts of a list's rows as "word : meaning", header rows left out. */
    protected static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView word = list.getChildAt(i).findViewById(R.id.txtWord);
            // Header rows have no txtWord and are skipped; any row that has txtWord is assumed to
            // have txtMeaning as well.
            if (word != null) {
                rows.add(word.getText() + " : " + ((TextView) list.getChildAt(i).findViewById(R.id.txtMeaning)).getText());
            }
        }
        return rows;
    }
}
