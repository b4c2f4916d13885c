/*
 * Holds the process-wide state that other classes read through static members: the instance, the
 * config helper, three typefaces and one EventBus. onCreate fills them in a fixed order, so all of
 * them are null until the platform has called it. initDatabase copies the bundled dictionary into
 * the files dir once. getDatabaseSize and getCompanyName then give that file's size and the
 * 64-byte key used with it.
 */
package com.dalneVan;

import android.app.Application;
import android.graphics.Typeface;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.dalneVan.helpers.ConfigHelper;
import com.dalneVan.helpers.Utils;
import com.dalneVan.helpers.models.Gujarati;
import com.dalneVan.helpers.models.SyncMap;
import com.dalneVan.helpers.models.TrendingQueries;
import com.dalneVan.helpers.models.WordOfTheDay;
import com.parse.Parse;
import com.parse.ParseObject;
import com.pixplicity.easyprefs.library.Prefs;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import de.greenrobot.event.EventBus;

/**
 * Sets up preferences, the fonts, Parse with its local datastore and the remote config, and
 * installs the bundled dictionary on request.
 */
public class KozaApplication extends Application {

    /**
     * Set first in onCreate, so getInstance already works for anything the later steps start.
     */
    private static KozaApplication instance;
    public static ConfigHelper appConfig;

    /**
     * Loaded once in onCreate and shared by every caller of the static getters.
     */
    private static Typeface avenirMediumTypeFace, avenirLightTypeFace, nativeTypeFace;
    /**
     * One bus per process; ApplicationAPI posts its ResponseEvents on it from the main thread.
     */
    private final EventBus eventBus = new EventBus();
    private boolean isApplicationInForeground = false;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Prefs must be ready before any Prefs read, such as the installed flag in initDatabase.
        Prefs.initPrefs(this);

        avenirMediumTypeFace = Typeface.createFromAsset(getAssets(), "fonts/avenir_medium.ttf");
        avenirLightTypeFace = Typeface.createFromAsset(getAssets(), "fonts/avenir_light.ttf");
        nativeTypeFace = Typeface.createFromAsset(getAssets(), "fonts/gujarati.ttf");

        // Parse requires its subclasses to be registered before Parse.initialize.
        ParseObject.registerSubclass(Gujarati.class);
        ParseObject.registerSubclass(SyncMap.class);
        ParseObject.registerSubclass(TrendingQueries.class);
        ParseObject.registerSubclass(com.dalneVan.helpers.models.Word.class);
        ParseObject.registerSubclass(WordOfTheDay.class);
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_application_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .enableLocalDataStore()
                .build());

        // Created last, after Parse is set up; AboutUsFragment reads it through this static field.
        appConfig = new ConfigHelper();
    }

    public static KozaApplication getInstance() {
        return instance;
    }

    /**
     * Unzips the bundled dictionary into the files dir unless Prefs says it is installed.
     */
    public void initDatabase() {
        // Only the flag's presence is checked. It is written after a complete unzip, so a failed
        // copy is tried again on the next call.
        if (Prefs.getString(Utils.KEY_INTENT_DATABASE_INSTALLED, null) == null) {
            try {
                Utils.unzip(getAssets().open(getString(R.string.file_database_zip)), getFilesDir().getAbsolutePath() + "/");
                Prefs.putString(Utils.KEY_INTENT_DATABASE_INSTALLED, "true");
            } catch (IOException e) {
                Log.e(Utils.TAG, "initDatabase: cannot open the bundled dictionary", e);
                Crashlytics.logException(e);
            }
        }
    }

    public long getDatabaseSize() {
        // File.length gives 0 while the file does not exist, for example before initDatabase has
        // run.
        return new File(getFilesDir(), getString(R.string.file_database)).length();
    }

    /**
     * The 64-byte key of the encrypted database.
     */
    public byte[] getCompanyName() {
        // Arrays.copyOf cuts the bytes to exactly 64 or pads them with zeros: a 10-byte string
        // gives those 10 bytes followed by 54 zeros. getBytes uses the platform's default charset.
        return Arrays.copyOf(getString(R.string.company_name).getBytes(), 64);
    }

    public void setIsApplicationInForeground(boolean isApplicationInForeground) {
        this.isApplicationInForeground = isApplicationInForeground;
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    public static Typeface getAvenirMediumTypeFace() {
        return avenirMediumTypeFace;
    }

    public static Typeface getAvenirLightTypeFace() {
        return avenirLightTypeFace;
    }

    public static Typeface getNativeTypeFace() {
        return nativeTypeFace;
    }
}
