/*
 * Realm row that holds its own copy of a favorite word's fields, so the favorites list does not
 * depend on the Word row.
 */
package com.dalneVan.db.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A word marked as favorite, keyed by the word's id. The meaning is stored as plain text.
 */
public class Favorite extends RealmObject {

    /**
     * Realm primary key; DatabaseRulesTest expects a second favorite with the same id to leave the
     * first row in place.
     */
    @PrimaryKey
    private int id;
    private String word;
    private String objectId;
    private String pronunciation;
    private String type;
    private String meaning;

    public void setId(int id) {
        this.id = id;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setPronunciation(String pronunciation) {
        this.pronunciation = pronunciation;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMeaning() {
        return meaning;
    }

    public void setMeaning(String meaning) {
        this.meaning = meaning;
    }
}
