/*
 * Shows a full-screen splash while the database is initialised, then opens MainActivity after a
 * short delay and closes itself. The delay runs on a background thread, and stopping the activity
 * interrupts it.
 */
package com.dalneVan.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.dalneVan.KozaApplication;
import com.dalneVan.R;

public class SplashScreenActivity extends Activity {

    /**
     * Created only once, in init, and interrupted in onStop.
     */
    private Thread delayThread = null;

    private Runnable delayRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Thread.sleep(600);

                final Intent homeScreenActivity = new Intent(SplashScreenActivity.this,MainActivity.class);

                // The activity switch is posted to the UI thread because this code runs on the
                // background delay thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(homeScreenActivity);
                        finish();
                    }
                });

            } catch (InterruptedException e) {
                e.printStackTrace();
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        View decorView = getWindow().getDecorView();
        // Hide the status bar.
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);

        init();
    }

    private void init()
    {

        if (delayThread == null)
        {
            delayThread = new Thread(delayRunnable);
            delayThread.start();

        }

        // Database initialisation runs on the UI thread while the delay thread sleeps.
        KozaApplication.getInstance().initDatabase();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }



    @Override
    protected void onStop() {

        super.onStop();

        try
        {
            // Interrupting after the delay has already elapsed has no effect on the switch that
            // was posted.
            delayThread.interrupt();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

}
