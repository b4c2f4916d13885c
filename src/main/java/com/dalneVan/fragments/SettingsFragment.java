/*
 * Settings screen built from R.xml.settings that turns a daily word-of-the-day notification on or
 * off. Turning the switch on opens a time picker. The chosen time becomes a daily repeating alarm
 * aimed at WOTDAlarmReceiver, and the time is saved in Prefs as formatted text for the switch
 * summary. Turning it off cancels an alarm built with the same intent and request code. The
 * preference listener is registered only between onResume and onPause, so changes outside that
 * span are not handled here.
 */
package com.dalneVan.fragments;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.util.Log;
import android.view.View;
import android.widget.TimePicker;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.dalneVan.R;
import com.dalneVan.activities.MainActivity;
import com.dalneVan.helpers.receivers.WOTDAlarmReceiver;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.Calendar;

public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Left empty; the preferences are added in onCreate with addPreferencesFromResource instead.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }

    /**
     * Found by the key "wotd_notification"; its summary shows the last scheduled time.
     */
    SwitchPreferenceCompat mNotificationSwitch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.settings);

        mNotificationSwitch = (SwitchPreferenceCompat) findPreference("wotd_notification");

        // The time is null until setDailyNotification has run once; until then the summary keeps
        // its XML value.
        String time = Prefs.getString("wotd_notification_time", null);
        if (time != null){
            mNotificationSwitch.setSummary("Daily notification is set time: " + time);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.title_settings));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so the listener is only attached while the screen
        // is in front.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.i("KOZA", "configuration changed.");
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Log.i("KOZA", "Preference Changed : " + key);
        switch (key) {
            case "wotd_notification":
                // A missing value reads as false, which cancels the alarm.
                setWOTDNotifications(sharedPreferences.getBoolean(key, false));
                break;

            case "wotd_notification_time":
                String time = Prefs.getString("wotd_notification_time", null);
                if (time != null) {
                    mNotificationSwitch.setSummary("Daily notification is set time: " + time);
                }
                break;

            default:
                Log.w("KOZA", "Unhandled Pref : " + key);
                break;
        }
    }

    public void setWOTDNotifications(Boolean shouldEnableNotifications) {
        if (shouldEnableNotifications) {
            // The picker opens at 10:00 in 12-hour mode (the false argument is is24HourView);
            // onTimeSet schedules the chosen time.
            TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int hour, int min) {
                    setDailyNotification(hour, min);
                }
            }, 10, 0, false);

            timePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    // Cancelling still schedules 10:00, so the switch does not end up on with no
                    // alarm behind it.
                    setDailyNotification(10, 0);
                }
            });
            timePickerDialog.setCancelable(false);
            timePickerDialog.setTitle("Select Time");
            timePickerDialog.show();
        } else {
            // Switching off builds the same broadcast intent with request code 0 that
            // setDailyNotification uses, so the PendingIntent matches and am.cancel removes that
            // alarm. The saved time and the summary text stay as they were.
            AlarmManager am = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);

            Intent intent = new Intent(getActivity(), WOTDAlarmReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            am.cancel(pendingIntent);
            pendingIntent.cancel();
        }

        Log.i("KOZA", "Setting WOTD Notifications state = " + shouldEnableNotifications);
    }

    /**
     * Takes today's date at hour:min with seconds set to 0, so the first trigger is today at that
     * time even if it has already passed. The milliseconds of the current moment are left in.
     */
    private void setDailyNotification(int hour, int min) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, 0);

        // Built from the 12-hour fields; for example, 13:05 becomes "1:05 PM" and 12:05 "12:05 PM".
        String time = (calendar.get(Calendar.HOUR) == 0 ? 12 : calendar.get(Calendar.HOUR)) + ":" +
                (calendar.get(Calendar.MINUTE) < 10 ? ("0" + calendar.get(Calendar.MINUTE)) : calendar.get(Calendar.MINUTE)) + " " +
                ((calendar.get(Calendar.AM_PM) == Calendar.PM) ? "PM" : "AM");

        Intent intent = new Intent(getActivity(), WOTDAlarmReceiver.class);
        // The same intent and request code are used on every call, and AlarmManager replaces an
        // alarm whose intent matches, so picking a new time moves the single daily alarm instead
        // of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and can wake the device; INTERVAL_DAY repeats the alarm
        // every 24 hours from the first trigger.
        am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);

        Log.i("KOZA", "WOTD Notifications enabled for time = " + time);

        Answers.getInstance().logCustom(new CustomEvent("WOTD Notification")
                .putCustomAttribute("time", time));

        // Saved as the display string (for example "9:05 AM"), not as hour and minute, and read
        // back for the switch summary.
        Prefs.putString("wotd_notification_time", time);
    }
}
