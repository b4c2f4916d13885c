package com.dalneVan.helpers.models;

import com.parse.FindCallback;
import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.Date;
import java.util.List;

/**
 * updatedAt is the built-in timestamp, so it can be used directly in query filters.
 */
@ParseClassName("SyncMap")
public class SyncMap extends ParseObject {

    public static final String value = "value";
    public static final String updatedAt = "updatedAt";

    public String getValue() {
        return getString(value);
    }

    private static ParseQuery<SyncMap> createQuery() {
        return new ParseQuery<>(SyncMap.class);
    }

    /**
     * Retrieves sync map entries from the web, only those updated after the given date when it is given.
     */
    public static void findInBackground(final FindCallback<SyncMap> callback, Date updatedDate) {
        ParseQuery<SyncMap> query = createQuery();

        // With no date every entry is fetched. The comparison is strict, so an entry updated
        // exactly at updatedDate is left out.
        if(updatedDate != null)
            query.whereGreaterThan(updatedAt, updatedDate);


        // Only the first non-null list, or else the error, reaches the caller.
        query.findInBackground(new SyncMapFindCallback() {
            protected void doneOnce(List<SyncMap> objects, ParseException e) {
                callback.done(objects, e);
            }
        });

    }


    /**
     * Ensures that {@link #doneOnce} is called only once: the first non-null
     * result is delivered, or else the error. No cache policy is set, so the
     * first call is never a cached result.
     */
    private static abstract class SyncMapFindCallback implements FindCallback<SyncMap> {
        private boolean isCachedResult = false;
        private boolean calledCallback = false;

        public void done(List<SyncMap> objects, ParseException e) {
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

        protected abstract void doneOnce(List<SyncMap> objects, ParseException e);
    }
}
