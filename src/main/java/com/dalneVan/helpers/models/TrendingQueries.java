/*
 * Loads up to 25 TrendingQueries rows ordered by descending count, from the server when the caller
 * reports a network and otherwise from the Parse local datastore. Every delivered list is first
 * pinned locally, which is what fills the datastore that the offline branch reads.
 */
package com.dalneVan.helpers.models;

import com.parse.FindCallback;
import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.List;

@ParseClassName("TrendingQueries")
public class TrendingQueries extends ParseObject {


    public static String word = "word";
    public static String count = "count";

    public static String customFunction = "trends";

    public String getWord() {
        return getString(word);
    }

    private static ParseQuery<TrendingQueries> createQuery() {
        return new ParseQuery<>(TrendingQueries.class);
    }


    public static void findInBackground(final FindCallback<TrendingQueries> callback, boolean isNetworkAvailable) {
        ParseQuery<TrendingQueries> query = createQuery();
        query.orderByDescending(count);
        // Rows pinned by earlier calls are never unpinned here, so the datastore can hold more
        // than 25, but the same order and limit still return only the top 25 of them.
        query.setLimit(25);
        if(isNetworkAvailable) {
            query.findInBackground(new TrendFindCallback() {
                @Override
                protected void doneOnce(List<TrendingQueries> objects, ParseException e) {
                    callback.done(objects, e);
                }
            });
        } else {
            query.fromLocalDatastore().findInBackground(new TrendFindCallback() {
                @Override
                protected void doneOnce(List<TrendingQueries> objects, ParseException e) {
                    callback.done(objects, e);
                }
            });
        }
    }


    private static abstract class TrendFindCallback implements FindCallback<TrendingQueries> {
        private boolean isCachedResult = false;
        private boolean calledCallback = false;

        public void done(List<TrendingQueries> objects, ParseException e) {
            if (!calledCallback) {
                if (objects != null) {
                    calledCallback = true;
                    // Pin results
                    try {
                        // pinAll runs synchronously before the list is handed on; a pin failure is
                        // only printed, and the list is still delivered with a null error. Lists
                        // read back from the datastore are pinned again too.
                        ParseObject.pinAll(objects);
                    } catch (ParseException parseE) {
                        parseE.printStackTrace();
                    }
                    doneOnce(objects, null);
                } else if (!isCachedResult) {
                    doneOnce(null, e);
                }
            }
            isCachedResult = false;
        }

        protected abstract void doneOnce(List<TrendingQueries> objects, ParseException e);
    }

}
