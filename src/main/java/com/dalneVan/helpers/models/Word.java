/*
 * Maps the Parse class "Word" to a ParseObject subclass with name, meaning and deleted columns,
 * and offers three server queries: every word, one word by object id, and an incremental sync.
 * syncWords keeps its progress in a Prefs string formatted with Utils.SYNC_DATE_FORMAT: each call
 * asks only for rows updated after that time and, once a list arrives, overwrites it with the
 * current device time. Every reply passes through WordFindCallback, which forwards a non-null list
 * with a null error, or else the error.
 */
package com.dalneVan.helpers.models;

import com.dalneVan.helpers.Utils;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

@ParseClassName("Word")
public class Word extends ParseObject {


    public static String word = "name";
    public static String wordMeaning = "meaning";
    public static String updatedAt = "updatedAt";
    public static String objectId = "objectId";
    public static String deleted = "deleted";

    public String getWord() {
        return getString(word);
    }

    public String getWordMeaning() {
        return getString(wordMeaning);
    }

    /**
     * These return the timestamp and id that ParseObject keeps itself, not stored columns: the SDK
     * calls getObjectId while it builds the object.
     */
    public Date getUpdatedAt() {
        return super.getUpdatedAt();
    }

    public String getObjectId() {
        return super.getObjectId();
    }

    public Boolean getDeleted() {
        return getBoolean(deleted);
    }

    private static ParseQuery<Word> createQuery() {
        return new ParseQuery<>(Word.class);
    }

    /**
     * Retrieves results from web for all words
     */
    public static void findInBackground(final FindCallback<Word> callback) {
        // No limit is set, so the server's default result limit caps how many words come back.
        ParseQuery<Word> query = createQuery();
        query.findInBackground(new WordFindCallback() {
            protected void doneOnce(List<Word> objects, ParseException e) {
                callback.done(objects, e);
            }
        });
    }


    public static void getInBackground(final String objectId, final GetCallback<Word> callback) {
        ParseQuery<Word> query = createQuery();

        if(objectId != null) {
            query.whereEqualTo("objectId", objectId);
        }

        query.findInBackground(new WordFindCallback() {
            protected void doneOnce(List<Word> objects, ParseException e) {
                if (objects != null) {
                    // An empty reply becomes an OBJECT_NOT_FOUND error; with a null id the first
                    // row of an unfiltered reply is returned.
                    if (objects.size() < 1) {
                        callback.done(null, new ParseException(ParseException.OBJECT_NOT_FOUND,
                                "No word of the day found."));
                    } else {
                        callback.done(objects.get(0), e);
                    }
                } else {
                    callback.done(null, e);
                }
            }
        });
    }


    public static void syncWords(final FindCallback<Word> callback) {
        ParseQuery<Word> query = createQuery();
        String lastSyncedOn = Prefs.getString(Utils.KEY_INTENT_LAST_SYNCED_ON, Utils.DEFAULT_LAST_SYNCED);

        Date lastSyncedDate = null;
        try {
            // If the stored text does not parse, lastSyncedDate stays null, the filter is skipped
            // and the sync fetches every word.
            lastSyncedDate = Utils.SYNC_DATE_FORMAT.parse(lastSyncedOn);
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }

        // whereGreaterThan is strict, so a row whose updatedAt equals the stored time is not
        // returned again.
        if(lastSyncedDate != null)
            query.whereGreaterThan(updatedAt, lastSyncedDate);
        // All changed words in one reply, not the server's default first page: the sync time
        // below moves past them all.
        query.setLimit(Integer.MAX_VALUE);

        query.findInBackground(new WordFindCallback() {
            protected void doneOnce(List<Word> objects, ParseException e) {
                if (objects != null) { //if returned objects
                    // An empty list, meaning nothing changed, reaches the caller as
                    // OBJECT_NOT_FOUND, yet the sync time below is still advanced.
                    if (objects.size() < 1) {
                        callback.done(null, new ParseException(ParseException.OBJECT_NOT_FOUND,
                                "No word of the day found."));
                    } else {
                        callback.done(objects, e);
                    }

                    //saved new syncedOnDate
                    Calendar calendar = Calendar.getInstance();
                    String syncedDoneOn = Utils.SYNC_DATE_FORMAT.format(calendar.getTime());
                    Prefs.putString(Utils.KEY_INTENT_LAST_SYNCED_ON, syncedDoneOn);



                } else {
                    // On an error the stored time is left as it was, so the next call retries from
                    // the same point.
                    callback.done(null, e);
                }
            }
        });
    }

    /**
     * Ensures that {@link #doneOnce} is called only once: the first non-null
     * result is delivered, or else the error. No cache policy is set, so the
     * first call is never a cached result.
     */
    private static abstract class WordFindCallback implements FindCallback<Word> {
        private boolean isCachedResult = false;
        private boolean calledCallback = false;

        public void done(List<Word> objects, ParseException e) {
            if (!calledCallback) {
                if (objects != null) {
                    // An error does not set calledCallback, so every error is forwarded and a
                    // later list can still follow.
                    calledCallback = true;
                    doneOnce(objects, null);
                } else if (!isCachedResult) {
                    doneOnce(null, e);
                }
            }
            isCachedResult = false;
        }

        protected abstract void doneOnce(List<Word> objects, ParseException e);
    }

}
