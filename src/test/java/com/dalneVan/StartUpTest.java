/*
 * Starts the app under Robolectric and checks three start-up paths. On a fresh start the splash
 * installs the dictionary and the home screen lists it. A splash stopped during its wait starts
 * nothing. A dictionary.realm file that is marked installed but cannot be read sends the app back
 * through the splash, which reinstalls it. The tests work on the app's shared state: the default
 * SharedPreferences, the files dir and the activities Robolectric records as started.
 */
package com.dalneVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import com.dalneVan.activities.MainActivity;
import com.dalneVan.activities.SplashScreenActivity;
import com.dalneVan.helpers.Utils;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class StartUpTest extends AppTestBase {

    @Test
    public void splashInstallsTheDictionaryAndOpensHomeListingIt() throws Exception {
        MainActivity main = startApp();

        assertEquals("Home", ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
        List<String> rows = rows((ListView) main.findViewById(R.id.lvWords));
        // Each row shows the word, a colon and its meanings joined by commas; only the first three
        // rows are compared.
        assertEquals(Arrays.asList("apple : સફરજન", "beautiful : સુંદર, રૂપાળું", "big : મોટું"), rows.subList(0, 3));
        // The installed dictionary holds 31 records, and the reinstall test below expects the same
        // count.
        assertEquals(31, main.totalRecordsInDatabase());
    }

    @Test
    public void stoppingTheSplashDuringItsWaitOpensNothing() throws Exception {
        // a first start loads the resources and can outlast the wait itself
        Robolectric.buildActivity(SplashScreenActivity.class).setup().pause().stop();
        // Sleeping past the splash's wait and then idling lets anything the first splash posted
        // run now, before the start that is checked.
        Thread.sleep(700);
        idle();
        // Drops the starts the first splash may have recorded, so the assertion below sees only
        // the second splash.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        splash.pause().stop();
        Thread.sleep(700);
        idle();

        // A splash stopped before its wait ends must start no activity and must finish itself.
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void anUnreadableDatabaseIsReinstalledThroughTheSplash() throws Exception {
        // The flag says the dictionary is already installed, so start-up goes to the file instead
        // of installing it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(Utils.KEY_INTENT_DATABASE_INSTALLED, "true").commit();
        File database = new File(RuntimeEnvironment.getApplication().getFilesDir(), "dictionary.realm");
        // The bytes are not JSON, so the store cannot open the file.
        Files.write(database.toPath(), "not a database".getBytes());

        MainActivity broken = startApp();

        // Failing to open the store clears the installed flag and starts the splash again.
        assertNull(PreferenceManager.getDefaultSharedPreferences(broken).getString(Utils.KEY_INTENT_DATABASE_INSTALLED, null));
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(broken).getNextStartedActivity().getComponent().getClassName());
        // This second start goes through the splash, which installs the dictionary again from
        // scratch.
        MainActivity reinstalled = startApp();
        assertEquals(31, reinstalled.totalRecordsInDatabase());
    }
}
