/*
 * Runs the nested Screen test through JUnitCore from a plain main method, prints each failure's
 * trace to standard error, then prints a one-line verdict and exits with 0 on success or 1
 * otherwise. Screen starts the app, prints the toolbar title and then every row of the word list,
 * one per line.
 */
package com.dalneVan;

import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import com.dalneVan.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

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

    /**
     * Nested and static so that JUnitCore can build it by reflection without an enclosing Launcher
     * instance.
     */
    public static class Screen extends AppTestBase {
        @Test
        public void run() throws Exception {
            MainActivity main = startApp();
            System.out.println("Toolbar title: " + ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
            for (String row : rows((ListView) main.findViewById(R.id.lvWords))) {
                System.out.println(row);
            }
        }
    }
}
