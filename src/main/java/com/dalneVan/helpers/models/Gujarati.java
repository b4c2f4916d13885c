/*
 * Maps the Parse class "Dictionary" to a ParseObject subclass whose getters read columns by the
 * key strings held in static fields. Each static query method builds a fresh query, optionally
 * narrows it by object ids or by word text, and sends it to the server. Replies pass through a
 * private wrapper that forwards a non-null list with its error dropped, or else the error.
 * getInBackground reduces a list reply to its first element.
 */
package com.dalneVan.helpers.models;

import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.Date;
import java.util.List;

@ParseClassName("Dictionary")
public class Gujarati extends ParseObject {


    /**
     * These keys are public and not final, and getters and queries read them on each call, so
     * assigning one changes the column every later read or filter uses.
     */
    public static String word = "name";
    public static String wordMeaning = "meaning";
    public static String updatedAt = "updatedAt";
    public static String objectId = "objectId";
    public static String deleted = "deleted";
    public static String pronunciation = "pronunciation";
    public static String type = "type";

    public static String newWord = "word";

    public static String customFunction = "wordRequest";

    public String getWord() {
        return getString(word);
    }

    public String getWordMeaning() {
        return getString(wordMeaning);
    }

    public Date getUpdatedAt() {
        return  super.getUpdatedAt();
    }

    public String getObjectId() {
        return super.getObjectId();
    }

    public Boolean getDeleted() {
        return getBoolean(deleted);
    }

    public String getPronunciation() {
        return getString(pronunciation);
    }

    public String getType() {
        return getString(type);
    }


    private static ParseQuery<Gujarati> createQuery() {
        return new ParseQuery<>(Gujarati.class);
    }

    /**
     * Retrieves words from the web, limited to the given object ids when they are given.
     */
    public static void findInBackground(final List<String> objectIds, final FindCallback<Gujarati> callback) {
        ParseQuery<Gujarati> query = createQuery();
        // A null list adds no filter, so the whole class is requested, capped by the server's
        // default result limit.
        if(objectIds != null) {
                query.whereContainedIn("objectId", objectIds);
        }
        query.findInBackground(new WordFindCallback() {
            protected void doneOnce(List<Gujarati> objects, ParseException e) {
                callback.done(objects, e);
            }
        });
    }

    /**
     * Search word by a list of words
     */
    public static void findByWordInBackground(final List<String> words, final FindCallback<Gujarati> callback) {
        ParseQuery<Gujarati> query = createQuery();
        // Matches on the column keyed by word ("name"), not by newWord.
        if(words != null) {
            query.whereContainedIn(word, words);
        }
        query.findInBackground(new WordFindCallback() {
            protected void doneOnce(List<Gujarati> objects, ParseException e) {
                callback.done(objects, e);
            }
        });
    }


    public static void getInBackground(final String objectId, final GetCallback<Gujarati> callback) {
        ParseQuery<Gujarati> query = createQuery();

        if(objectId != null) {
            query.whereEqualTo("objectId", objectId);
        }

        query.findInBackground(new WordFindCallback() {
            protected void doneOnce(List<Gujarati> objects, ParseException e) {
                if (objects != null) {
                    // An empty reply is turned into an OBJECT_NOT_FOUND error, so the caller never
                    // gets a null object with a null error; with a null id this is the first row
                    // of an unfiltered reply.
                    if (objects.size() < 1) {
                        callback.done(null, new ParseException(ParseException.OBJECT_NOT_FOUND,
                                "No word of the day found."));
                    } else {
                        // e is always null here, because the wrapper passes null with any non-null
                        // list.
                        callback.done(objects.get(0), e);
                    }
                } else {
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
    private static abstract class WordFindCallback implements FindCallback<Gujarati> {
        private boolean isCachedResult = false;
        private boolean calledCallback = false;

        public void done(List<Gujarati> objects, ParseException e) {
            if (!calledCallback) {
                // A non-null list sets calledCallback and is forwarded with a null error, so later
                // replies to this callback are ignored; an error leaves the flag unset, so every
                // error is forwarded and a list can still follow.
                if (objects != null) {
                    calledCallback = true;
                    doneOnce(objects, null);
                } else if (!isCachedResult) {
                    doneOnce(null, e);
                }
            }
            // Nothing shown sets isCachedResult to true, so while no list has been delivered the
            // error branch always runs.
            isCachedResult = false;
        }

        protected abstract void doneOnce(List<Gujarati> objects, ParseException e);
    }



}
