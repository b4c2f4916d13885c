package com.dalneVan;

import com.dalneVan.db.models.Word;

import io.realm.RealmResults;

/**
 * Receives MainActivity's search results and search-box events.
 */
public interface SearchQueryListener {

    void onResult(RealmResults<Word> list);

    void onMicClick();

    void displayClearText(boolean isDisplay);
}
