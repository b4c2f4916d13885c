/*
 * Realm row of the local dictionary; isFavorite is the flag that the favorite queries filter on.
 */
package com.dalneVan.db.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A dictionary entry. The meaning is stored as Utils.getGharnuEncryptedIfRequired reads it.
 */
public class Word extends RealmObject {

    /**
     * Primary key: inserting an id that is already present overwrites that row, and
     * DatabaseRulesTest expects id 0 to receive the next free key.
     */
    @PrimaryKey
    private int id;
    private String word;
    private String meaning;
    /**
     * DBHelper.deleteWordByObjectId finds the row to remove by this value, e.g. w004 for book.
     */
    private String objectId;
    private String pronunciation;
    private String type;
    private boolean isFavorite;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getMeaning() {
        return meaning;
    }

    public void setMeaning(String meaning) {
        this.meaning = meaning;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getPronunciation() {
        return pronunciation;
    }

    public void setPronunciation(String pronunciation) {
        this.pronunciation = pronunciation;
    }

    public String getType() {
        return type;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }
}
