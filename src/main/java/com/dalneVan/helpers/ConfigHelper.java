/*
 * Holds remote app settings read from ParseConfig and refreshes them at most once an hour. The
 * constructor starts a background fetch and then seeds the flags from the locally cached config,
 * so values exist at once. Each getter calls fetchConfigNeeded first, which starts a new fetch
 * when no config is held or the last success is over an hour old, unless one is already in flight.
 * A successful fetch overwrites the flags and loads the aboutHTML file asynchronously. On this
 * instance's first success only, it also appends test device ids to the shared lists in Utils.
 */
package com.dalneVan.helpers;

import android.util.Log;

import com.parse.ConfigCallback;
import com.parse.GetDataCallback;
import com.parse.ParseConfig;
import com.parse.ParseException;
import com.parse.ParseFile;

import java.util.ArrayList;

public class ConfigHelper {
    private ParseConfig config;
    /**
     * Zero means never fetched or last fetch failed, so the interval check passes on the next
     * call.
     */
    private long configLastFetchedTime = 0;
    /**
     * Stops a second request from starting while one is pending; the callback clears it on both
     * success and failure.
     */
    private boolean isConfigLoading = false;
    public boolean updatedTestDeviceIds = false;
    final long configRefreshInterval = 3600 * 1000; // 1 hour

    boolean avocarrotEnabled = false;
    boolean admobDetails = false;
    boolean admobGlobal = true;
    boolean translateEnabled = false;
    String aboutHTML = null;

    public ConfigHelper() {
        fetchConfigNeeded();
        config = ParseConfig.getCurrentConfig();
        // translate is read without a default argument, while the two ad flags fall back to false
        // and true when their keys are missing.
        translateEnabled = config.getBoolean("translate");
        admobDetails = config.getBoolean("admobDetails", false);
        admobGlobal = config.getBoolean("admobGlobal", true);
    }

    public void fetchConfigNeeded() {
        // For example, after a success at t=0 ms, a call at t=3,600,000 does not refetch, but one
        // at t=3,600,001 does.
        if (this.config == null || (System.currentTimeMillis() - configLastFetchedTime) > configRefreshInterval) {
            if (isConfigLoading) {
                Log.e(Utils.TAG, "Configuration request pending...");
                return;
            }
            isConfigLoading = true;
            ParseConfig.getInBackground(new ConfigCallback() {
                public void done(ParseConfig config, ParseException e) {
                    ConfigHelper.this.config = config;
                    // Cleared before the error check, so a failed fetch does not block later
                    // retries.
                    isConfigLoading = false;
                    if (e == null) {
                        ConfigHelper.this.config = config;
                        Log.i(Utils.TAG, "ParseConfig:getInbackground:Done: success");

                        avocarrotEnabled = config.getBoolean("avocarrot_ads");
                        translateEnabled = config.getBoolean("translate");
                        admobDetails = config.getBoolean("admobDetails");
                        admobGlobal = config.getBoolean("admobGlobal", true);

                        ParseFile file = config.getParseFile("aboutHTML");
                        // Without the file aboutHTML stays as it was.
                        if (file != null) file.getDataInBackground(new GetDataCallback() {
                            public void done(byte[] data, ParseException e) {
                                // The file arrives after the flags are set; until then
                                // getAboutHTML returns the earlier value, which is null before any
                                // file has loaded.
                                if (data != null) {
                                    aboutHTML = new String(data);
                                }

                            }
                        });

                        // Get the Admob Device test Ids only once
                        if (!updatedTestDeviceIds) {
                            // The flag is set before copying, so later refreshes never append the
                            // test ids a second time. The ids are appended after the built-in
                            // entries in Utils; a missing list adds none.
                            updatedTestDeviceIds = true;
                            ArrayList<String> admobIds = (ArrayList<String>) config.getList("adMobTestDevices", new ArrayList<String>());
                            for (int i = 0; i < admobIds.size(); i++)
                                Utils.admobDeviceIds.add(admobIds.get(i));
                            ArrayList<String> fbIds = (ArrayList<String>) config.getList("fbTestDevices", new ArrayList<String>());
                            for (int i = 0; i < fbIds.size(); i++)
                                Utils.fbDeviceIds.add(fbIds.get(i));
                        }
                        // Set only on success, which starts the one-hour window.
                        configLastFetchedTime = System.currentTimeMillis();
                    } else {
                        // Resetting to zero makes the next getter call retry immediately instead
                        // of waiting an hour.
                        configLastFetchedTime = 0;
                        Log.e(Utils.TAG, "ParseConfig:getInbackground:Done: failed");
                    }
                }
            });
        }
    }

    public boolean isAdmobGlobalEnabled() {
        fetchConfigNeeded();
        // Returns the current value at once; a fetch started by the call above can only change it
        // later.
        return admobGlobal;
    }
    public boolean isAdmobDetailsEnabled() {
        fetchConfigNeeded();
        return admobDetails;
    }

    public String getAboutHTML() {
        fetchConfigNeeded();
        return aboutHTML;
    }
}
