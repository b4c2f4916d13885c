/*
 * Drives the navigation drawer and the settings screen in tests. The first test clicks each drawer
 * row after Home and checks the fragment in the content container, the toolbar title and which
 * row's indicator shows. It also checks that choosing the same row again keeps the same fragment
 * and that back returns Home. The second test toggles the word-of-the-day switch, answers or
 * cancels the time picker, checks the scheduled alarm, then fires it and checks the notification
 * it raises.
 */
package com.dalneVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.dalneVan.activities.MainActivity;
import com.dalneVan.activities.SplashScreenActivity;
import com.google.android.gms.ads.AdView;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

public class NavigationTest extends AppTestBase {

    /**
     * Simple class names of the fragment each drawer row should show, indexed by row position;
     * index 0 is Home, the screen shown at startup.
     */
    private static final String[] SCREENS = {"HomeFragment", "QuizFragment", "FavoriteFragment", "TranslatorsFragment",
            "TrendsFragment", "HistoryFragment", "SettingsFragment", "AboutUsFragment"};

    /**
     * The fragment now hosted in the main content container, or null when it holds none.
     */
    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    /**
     * Clicks the drawer row at a child index of the RecyclerView, so that row must already be laid
     * out. It then runs pending work so the fragment transaction has finished before the caller
     * inspects the screen.
     */
    private static void choose(MainActivity main, int position) {
        RecyclerView drawer = main.findViewById(R.id.fragment_navigation_drawer);
        drawer.getChildAt(position).performClick();
        idle();
    }

    @Test
    public void eachDrawerRowShowsItsScreenMarkedAndBackReturnsHome() throws Exception {
        MainActivity main = startApp();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        RecyclerView drawer = main.findViewById(R.id.fragment_navigation_drawer);
        String[] titles = main.getResources().getStringArray(R.array.nav_drawer_labels);
        // All eight rows must exist as children at once, because choose indexes rows by child
        // position.
        assertEquals(8, drawer.getChildCount());
        ViewGroup banner = main.findViewById(R.id.adViewMain);
        assertTrue(banner.getChildAt(0) instanceof AdView);

        // Starts at 1 because row 0, Home, is already shown after startup, and it runs through row
        // 7, the last row.
        for (int position = 1; position < 8; position++) {
            choose(main, position);
            Fragment screen = shown(main);
            assertEquals(SCREENS[position], screen.getClass().getSimpleName());
            assertEquals(titles[position], toolbar.getTitle());
            // Exactly one indicator, the selected row's, is VISIBLE; every other row's indicator
            // is INVISIBLE rather than GONE.
            for (int row = 0; row < 8; row++) {
                assertEquals(row == position ? View.VISIBLE : View.INVISIBLE,
                        drawer.getChildAt(row).findViewById(R.id.txtIndicator).getVisibility());
            }
            // Choosing the current row again must keep the very same fragment instance rather than
            // replace it.
            choose(main, position);
            assertSame(screen, shown(main));
        }

        // After all seven screens have been visited, a single back press must return to Home and
        // its title.
        main.onBackPressed();
        idle();
        assertEquals("HomeFragment", shown(main).getClass().getSimpleName());
        assertEquals("Home", toolbar.getTitle());
    }

    @Test
    public void theDailyAlarmIsSetFromSettingsCancelledAndRaisesTheWordOfTheDay() throws Exception {
        MainActivity main = startApp();
        // Row 6 maps to SettingsFragment in SCREENS, so the fragment shown is the preference
        // fragment holding the switch.
        choose(main, 6);
        SwitchPreferenceCompat wotd = (SwitchPreferenceCompat) ((PreferenceFragmentCompat) shown(main)).findPreference("wotd_notification");
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager shadowAlarms = shadowOf(alarms);

        // Checking the switch opens a TimePickerDialog, which is fetched as the latest dialog.
        wotd.setChecked(true);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // For 19:05 the asserts below expect an RTC_WAKEUP alarm that repeats every day and fires
        // at hour 19, and a summary in 12-hour form, 7:05 PM.
        picker.updateTime(19, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowAlarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(19, at.get(Calendar.HOUR_OF_DAY));
        assertEquals("Daily notification is set time: 7:05 PM", wotd.getSummary().toString());

        // Unchecking the switch must cancel the alarm, leaving nothing scheduled.
        wotd.setChecked(false);
        idle();
        assertNull(shadowAlarms.peekNextScheduledAlarm());

        // Checking again and then cancelling the picker still schedules an alarm, at the default
        // time that the summary shows, 10:00 AM.
        wotd.setChecked(true);
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).cancel();
        idle();
        assertEquals("Daily notification is set time: 10:00 AM", wotd.getSummary().toString());

        // Sending the alarm's PendingIntent runs its target, which posts the notification
        // asynchronously, so the test waits until exactly one is posted.
        shadowAlarms.peekNextScheduledAlarm().operation.send();
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        await("notification", () -> shadowOf(notifications).size() == 1);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        // The title is the word alone, and the text is the word followed by its meanings.
        assertEquals("happy", shadowOf(notification).getContentTitle().toString());
        assertEquals("happy - ખુશ, આનંદી", shadowOf(notification).getContentText().toString());
        // Tapping the notification must open the splash screen activity.
        assertEquals(SplashScreenActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
