package com.dalneVan.helpers.models;

import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.List;

@ParseClassName("WordOfTheDay")
public class WordOfTheDay extends ParseObject {

    /**
     * These column keys are private to this class. createdAt is the built-in creation time.
     */
    private static String word = "word";
    private static String wordMeaning = "wordMeaning";
    private static String imageUrl = "imageUrl";
    private static String createdAt = "createdAt";
    private static String html = "html";


    public String getWord() {
        return getString(word);
    }

    public String getWordMeaning() {
        return getString(wordMeaning);
    }

    public String getImageUrl() {
        return getString(imageUrl);
    }

    public String getHtml() { return getString(html); }


    private static ParseQuery<WordOfTheDay> createQuery() {
        return new ParseQuery<>(WordOfTheDay.class);
    }

    /**
     * Retrieves results from web for the latest word of the day.
     */
    public static void findInBackground(final FindCallback<WordOfTheDay> callback) {
        ParseQuery<WordOfTheDay> query = createQuery();
        // Takes only the newest entry by createdAt, so the list holds at most one item. When there
        // are no entries the caller gets an empty list, not an error.
        query.orderByDescending(createdAt).setLimit(1);
        query.findInBackground(new WordOfTheDayFindCallback() {
            protected void doneOnce(List<WordOfTheDay> objects, ParseException e) {
                    callback.done(objects, e);
            }
        });
    }

    /**
     * Retrieves the word of the day with the given id from the web.
     *
     * @param objectId The object id for the word of the day.
     */
    public static void getInBackground(final String objectId, final GetCallback<WordOfTheDay> callback) {
        ParseQuery<WordOfTheDay> query = createQuery();
        // With a null id neither a filter nor an order is set, so any single row may come back.
        if (objectId != null) {
            query.whereEqualTo("objectId", objectId);
        }

        query.findInBackground(new WordOfTheDayFindCallback() {
            protected void doneOnce(List<WordOfTheDay> objects, ParseException e) {
                if (objects != null) {
                    // An empty result becomes OBJECT_NOT_FOUND. When a list is present e is always
                    // null, so only one of the two arguments is ever set.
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


    /**
     * Ensures that {@link #doneOnce} is called only once: the first non-null
     * result is delivered, or else the error. No cache policy is set, so the
     * first call is never a cached result.
     */
    private static abstract class WordOfTheDayFindCallback implements FindCallback<WordOfTheDay> {
        private boolean isCachedResult = false;
        private boolean calledCallback = false;

        public void done(List<WordOfTheDay> objects, ParseException e) {
            if (!calledCallback) {
                if (objects != null) {
                    calledCallback = true;
                    doneOnce(objects, null);
                } else if (!isCachedResult) {
                    doneOnce(null, e);
                }
            }
            isCachedResult = false;
        }

        protected abstract void doneOnce(List<WordOfTheDay> objects, ParseException e);
    }

}
