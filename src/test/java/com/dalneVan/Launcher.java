package com.dalneVan;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import com.dalneVan.activities.MainActivity;
import com.dalneVan.activities.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app under Robolectric, from its launcher activity, and prints Home. */
public class Launcher {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Screen.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.out.println(result.wasSuccessful() ? "launcher: OK" : "launcher: FAILED");
        System.exit(result.wasSuccessful() ? 0 : 1); // Robolectric's threads would keep exec:java alive
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Screen {
        @Test
        public void run() throws Exception {
            SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
            Thread.sleep(800);
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(splash).getNextStartedActivity();
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            System.out.println("Toolbar title: " + ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
            ListView words = main.findViewById(R.id.lvWords);
            for (int i = 0; i < words.getChildCount(); i++) {
                TextView word = words.getChildAt(i).findViewById(R.id.txtWord);
                if (word != null) {
                    TextView meaning = words.getChildAt(i).findViewById(R.id.txtMeaning);
                    System.out.println(word.getText() + " : " + meaning.getText());
                }
            }
        }
    }
}
