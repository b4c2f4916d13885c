/*
 * Runs when the daily alarm broadcast arrives and asks for the word of the day in the background.
 * When at least one word comes back, it posts a notification whose title is the first word and
 * whose text is that word's HTML reduced to plain text. Tapping the notification opens
 * SplashScreenActivity and dismisses it.
 */
package com.dalneVan.helpers.receivers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.Html;

import com.dalneVan.activities.SplashScreenActivity;
import com.dalneVan.helpers.models.WordOfTheDay;
import com.parse.FindCallback;
import com.parse.ParseException;

import java.util.List;

/**
 * Fired by the daily alarm that SettingsFragment sets: fetches the word of the day as Home does
 * and shows it in a notification whose tap opens the app.
 */
public class WOTDAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Uses the application context because the callback runs after onReceive has already
        // returned.
        final Context appContext = context.getApplicationContext();
        WordOfTheDay.findInBackground(new FindCallback<WordOfTheDay>() {
            @Override
            public void done(List<WordOfTheDay> objectList, ParseException e) {
                // An error or an empty list posts nothing.
                if (e == null && objectList != null && objectList.size() > 0) {
                    showNotification(appContext, objectList.get(0));
                }
            }
        });
    }

    private void showNotification(Context context, WordOfTheDay wordOfTheDay) {
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent every day.
        PendingIntent openApp = PendingIntent.getActivity(context, 0,
                new Intent(context, SplashScreenActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(wordOfTheDay.getWord())
                .setContentText(Html.fromHtml(wordOfTheDay.getHtml()).toString().trim())
                .setContentIntent(openApp)
                .setAutoCancel(true);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(0, builder.build());
    }
}
