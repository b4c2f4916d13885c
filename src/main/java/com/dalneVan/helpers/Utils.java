/*
 * Shared static helpers and constants: date formats, intent and preference keys, ad test device id
 * lists, a connectivity check, ZIP extraction and an optional per-character transform of a string.
 * unzip walks the stream entry by entry and skips any name with a ".." segment. It creates
 * directories through dirChecker and copies file bytes through a 10 KB buffer. The device id lists
 * are mutable and ConfigHelper appends to them after a successful fetch, so their contents depend
 * on when they are read.
 */
package com.dalneVan.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.dalneVan.db.models.Word;
import com.pixplicity.easyprefs.library.Prefs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Utils {
    /**
     * 10 * 1024 = 10,240 bytes copied per read at most.
     */
    private static final int BUFFER_SIZE = 10 * 1024; // 10 * 1KB;
    public static final String TAG = "KOZA";
    public static final SimpleDateFormat DATE_FORMAT_WITH_DAY_OF_WEEK = new SimpleDateFormat("dd MMM yyyy EEEE");
    public static final SimpleDateFormat SIMPLE_DATE_FORMAT =
            new SimpleDateFormat("dd/MM/yyyy");
    public static final SimpleDateFormat SYNC_DATE_FORMAT =
            new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    public static final String DEFAULT_LAST_SYNCED = "03/09/2015 00:00:00";

    private static final int GET_RESULT = 8;
    public static int interstitial_count = 0;
    public static Word wordForDetails = null;

    public enum RESULT {
        SUCCESS, FAIL
    }

    public static final String KEY_INTENT_QUIZ = "com.koza.bengali.QUIZ";
    public static final String KEY_INTENT_WORD_OF_THE_DAY = "com.koza.bengali.WORD_OF_DAY";
    public static final String KEY_INTENT_WORD_FOR_THE_DAY = "com.koza.bengali.WORD_FOR_DAY";
    public static final String KEY_INTENT_WORD_FOR_THE_DAY_MEANING = "com.koza.bengali.WORD_FOR_DAY_MEANING";
    public static final String KEY_INTENT_WORD_FOR_THE_DAY_IMAGE = "com.koza.bengali.WORD_FOR_DAY_IMAGE";
    public static final String KEY_INTENT_WORD = "com.koza.bengali.WORD";
    public static final String KEY_INTENT_DATABASE_INSTALLED = "com.koza.bengali.DATABASE_INSTALLED";
    public static final String KEY_INTENT_LAST_SYNCED_ON = "com.koza.bengali.LAST_SYNCED_ON";
    public static final String KEY_WOTD_NOTIFICATION_TIME = "com.koza.bengali.WOTD_NOTI_TIME";
    public static final String KEY_DB_CUSTOM_ENCRYPTION = "com.koza.bengali.DB_CUSTOM_ENCRYPTION";

    /**
     * Starts with the built-in ids; ConfigHelper appends remote ids after the built-in ones.
     */
    public static ArrayList<String> admobDeviceIds = new ArrayList<String>(
            Arrays.asList("0D5DAAA49DABF4EFD86A966562A92A60",
                    "93578487DB2873C7F543C00772378755",
                    "4F44B295AD1D772EDB2277C19BF93D27",
                    "F5B6542456E8275A2B1336AF753267F6",
                    "1157925C4514ACE20F6D1993AA6E06FA",
                    "6ED9C51386434ECC06E08470D3B51574"));

    public static ArrayList<String> fbDeviceIds = new ArrayList<String>(
            Arrays.asList("103a88922d32a8b0af22d8b809a7cfe1",
                    "8d4ca11396c39a77cbcd0d63262e196c",
                    "cd20ae0afade9060fab88a8f271fad56",
                    "1157925C4514ACE20F6D1993AA6E06FA"));

    /**
     * Returns true as soon as any network reported by getAllNetworkInfo is CONNECTED; a missing
     * connectivity service or a null network array gives false.
     */
    public static boolean isInternetAvailable(Context context) {
        // Check network connectivity
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            NetworkInfo[] netInfos = cm.getAllNetworkInfo();
            if (netInfos != null) {
                for (int i = 0; i < netInfos.length; i++) {
                    if (netInfos[i].getState() ==
                            NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Extract ZIP file to the file system
     *
     * @param inputStream
     * @param destinationDir
     */
    public static void unzip(InputStream inputStream, String destinationDir) {
        // Creates destinationDir first. Entry names are joined to it by plain concatenation, so it
        // must end with a separator, e.g. "/data/x/" + "a/b.txt".
        dirChecker(destinationDir, "");
        byte[] buffer = new byte[BUFFER_SIZE];
        try {
            //get the zip file content
            ZipInputStream zipInputStream = new ZipInputStream(inputStream);
            //get the zipped file list entry
            ZipEntry zipEntry = zipInputStream.getNextEntry();
            String filename; int count;
            while (zipEntry != null) {
                //if the entry is a file, extract it
                filename = zipEntry.getName();
                Log.v(TAG, "unzip: unzipping " + filename);

                // An entry with a ".." segment is only logged and skipped; extraction carries on
                // with the next entry.
                if (!isSafeEntryName(filename)) {
                    Log.w(TAG, "unzip: skipping entry outside destination " + filename);
                } else if (zipEntry.isDirectory()) {
                    //Assume directories are stored parents first then children.
                    dirChecker(destinationDir, filename);
                } else {
                    // An existing file at this path is overwritten. A file whose parent directory
                    // entry did not come earlier makes this constructor throw, and the catch then
                    // ends the whole extraction.
                    FileOutputStream fileOutputStream = new FileOutputStream(destinationDir + filename);

                    //extract file
                    while ((count = zipInputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, count);
                    }
                    // Closing the entry moves the stream past it, so getNextEntry starts at the
                    // following entry.
                    zipInputStream.closeEntry();
                    fileOutputStream.close();
                    Log.i(TAG, "unzip: file " + filename + " unzipped to " + destinationDir + filename);
                }
                //get the next entry
                zipEntry = zipInputStream.getNextEntry();
            }//while
            zipInputStream.close();
        } catch (Exception e) {
            Log.e(TAG, "unzip: Exception", e);
            Crashlytics.logException(e);
        }
    }

    // Rejects entry names that would climb out of the destination directory
    private static boolean isSafeEntryName(String name) {
        // Splits on both '/' and '\\', so "a/../b" and "a\\..\\b" are both rejected. "a..b"
        // passes, because only whole ".." parts count.
        for (String part : name.split("[/\\\\]")) {
            if (part.equals("..")) {
                return false;
            }
        }
        return true;
    }

    //create the directory if does not exists
    private static void dirChecker(String parentDir, String f) {
        // f is joined by plain concatenation, so an empty f targets parentDir itself.
        File dir = new File(parentDir + f);
        if (!dir.isDirectory()) {
            // mkdirs also creates missing parents. A failure is only logged, so a later write into
            // that folder fails instead.
            boolean success = dir.mkdirs();
            if (!success) {
                Log.w(TAG, "unzip: Failed to create folder " + dir.getName());
            }
        }
    }

    public static String getGharnuEncryptedIfRequired(String gharnu) {
        // The transform applies only when the KEY_DB_CUSTOM_ENCRYPTION preference is true;
        // otherwise the input is returned unchanged.
        if(Prefs.getBoolean(KEY_DB_CUSTOM_ENCRYPTION, false)) {
            StringBuilder stringBuilder = new StringBuilder();
            char[] engCharArray = gharnu.toCharArray();
            for (char c : engCharArray) {
                // XOR with 8 flips one bit of each char, e.g. 'a' (97) becomes 'i' (105); applying
                // the method twice restores the input.
                c = (char) (c ^ 8);
                stringBuilder.append(c);
            }
            return stringBuilder.toString();
        } else return gharnu;
    }
}
