/*
 * Wraps Realm access for Word and Favorite records behind a lazily created singleton. The
 * constructor picks a Realm configuration according to whether the encrypted database file exists,
 * installs it as the default and opens an instance to set the ready flag. The insert, query,
 * update and delete methods call Realm.getDefaultInstance(), so they rely on getInstance having
 * run first. Inserts assign Word ids through getNextKey, queries build RealmQuery filters from
 * maps or lists and return RealmResults, and the update and delete methods change records inside
 * transactions.
 */
package com.dalneVan.db.helpers;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.dalneVan.KozaApplication;
import com.dalneVan.R;
import com.dalneVan.db.models.Favorite;
import com.dalneVan.db.models.Word;
import com.dalneVan.helpers.Utils;
import com.pixplicity.easyprefs.library.Prefs;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.exceptions.RealmException;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handler for all database transaction.
 */
public class DBHelper {

    /**
     * Field names passed to Realm queries; each must match a field of Word or Favorite, or the
     * query cannot find that field.
     */
    public static final String COLUMN_NAME_ID = "id";
    public static final String COLUMN_NAME_WORD = "word";
    public static final String COLUMN_NAME_PRONOUCE = "pronunciation";
    public static final String COLUMN_NAME_OBJECT_ID = "objectId";
    public static final String COLUMN_NAME_TYPE = "type";
    public static final String COLUMN_NAME_MEANING = "meaning";
    public static final String COLUMN_NAME_IS_FAVORITE = "isFavorite";
    /**
     * Given to both configurations; Migration upgrades stored versions 0 and 1 to this number.
     */
    public final int SCHEMA_VERSION = 2;
    /**
     * Substring searched for in a RealmException message to tell a duplicate primary key from
     * other Realm failures in insertDataInDatabase.
     */
    private final String PRIMARY_KEY_CONSTRIANTS_EXCEPTION = "Primary key constraint broken";

    /**
     * Shared instance, created on the first getInstance call and never reset afterwards.
     */
    private static DBHelper mDBHelper = null;
    /**
     * Becomes true only when opening a Realm with the chosen configuration succeeds, and stays
     * false otherwise.
     */
    private boolean isDBReady;

    private DBHelper(final Context mContext) {
        isDBReady = false;

        // Location of the encrypted database file in the app's files directory; whether it exists
        // decides which configuration branch runs.
        String dbPath = "/data/data/" + mContext.getPackageName() + "/files/" +
                mContext.getString(R.string.file_database_encrypted);
        RealmConfiguration realmConfiguration;

        if (new File(dbPath).exists()) {
            // The encrypted file exists, so it is opened under that name with an encryption key,
            // the schema version and the migration.
            realmConfiguration = new RealmConfiguration.Builder(mContext)
                    .name(mContext.getString(R.string.file_database_encrypted))
                    .encryptionKey(KozaApplication.getInstance().getCompanyName())
                    .schemaVersion(SCHEMA_VERSION)
                    .migration(new Migration())
                    .build();
            Log.i("KOZA", "DBHelper: using realm encryption");
        } else {
            // No encrypted file: the plain database name is used without a Realm encryption key,
            // and the custom-encryption flag is stored in Prefs.
            realmConfiguration = new RealmConfiguration.Builder(mContext)
                    .name(mContext.getString(R.string.file_database))
                    .schemaVersion(SCHEMA_VERSION)
                    .migration(new Migration())
                    .build();
            Log.i("KOZA", "DBHelper: using custom encryption");
            Prefs.putBoolean(Utils.KEY_DB_CUSTOM_ENCRYPTION, true);
        }

        // Must come before any getDefaultInstance call, because every later
        // Realm.getDefaultInstance() in this class opens the database through this configuration.
        Realm.setDefaultConfiguration(realmConfiguration);
        try {
            // Opening an instance here checks the file, key and migration at once; any exception
            // is caught and logged, leaving isDBReady false.
            Realm.getDefaultInstance();
            Log.i("KOZA", "DBHelper : setting default configuration suceessful.");
            isDBReady = true;
        } catch (Exception e) {
            Log.e("KOZA", "DBHelper : FATAL: exception while setting configuration");
            e.printStackTrace();
        }
    }

    /**
     * Only the context from the first call builds the instance; contexts passed in later calls are
     * used just for the log line.
     */
    public static DBHelper getInstance(Context mContext) {
        if (mDBHelper == null) {
            Log.i("KOZA", "getIntance called from " + mContext.getClass().getSimpleName());
            mDBHelper = new DBHelper(mContext);
        }

        if (!mDBHelper.isDBReady()) {
            new Exception("Database not ready.");
        }

        return mDBHelper;
    }

    public boolean isDBReady() {
        return isDBReady;
    }

    /**
     * Writes a Word or a Favorite inside one transaction; for any other RealmObject type nothing
     * is copied but the transaction is still committed.
     */
    public void insertDataInDatabase(RealmObject pRealmObject) {

        Realm realm = Realm.getDefaultInstance();

        realm.beginTransaction();
        try {
            if (pRealmObject instanceof Word) {

                // An id of 0 means no id has been given yet, so the next free key is used; for
                // example, a largest stored id of 41 gives 42.
                if (((Word) pRealmObject).getId() == 0) {
                    ((Word) pRealmObject).setId(getNextKey(pRealmObject));
                }

                // copyToRealmOrUpdate overwrites an existing Word with the same primary key rather
                // than adding a second one.
                Word word = (Word) realm.copyToRealmOrUpdate(pRealmObject);
                realm.commitTransaction();
                Log.i("KOZA", "DBHelper: insertDataInDatabase: Record inserted/updated for " + word.getWord());
            } else if (pRealmObject instanceof Favorite) {
                // Favorites go through copyToRealm, so they are always added as new records.
                Favorite favorite = (Favorite) realm.copyToRealm(pRealmObject);
                realm.commitTransaction();
                Log.i("KOZA", "DBHelper: insertDataInDatabase: Record inserted/updated for " + favorite.getWord());
            } else {
                realm.commitTransaction();
            }

        } catch (RealmException e) {
            // The transaction is committed before the retry because the recursive call begins its
            // own transaction; only Words are retried, each time with a freshly computed id.
            realm.commitTransaction();
            // on a duplicate primary key, retry with the next free id
            if (e.getMessage().contains(PRIMARY_KEY_CONSTRIANTS_EXCEPTION)) {
                if (pRealmObject instanceof Word) {
                    ((Word) pRealmObject).setId(getNextKey(pRealmObject));
                    insertDataInDatabase(pRealmObject);
                }
            }

        } catch (Exception e) {
            // Any other failure is committed, printed and reported to Crashlytics with an extra
            // tag string.
            realm.commitTransaction();
            e.printStackTrace();
            Crashlytics.logException(e);
            Crashlytics.getInstance().core.setString("why?", "UTF-16-REALM-CRASH");
        }

    }

    /**
     * ANDs one equalTo condition per pWhereAnd entry, choosing the overload from the value's
     * runtime type; only String comparisons use pIsCaseSensitive. A null or empty map returns
     * every Word.
     */
    public RealmResults<Word> getDataFromDatabase(
            HashMap<String, Object> pWhereAnd,
            HashMap<String, Object> pWhereOr,
            boolean pIsAscendingOrder,
            boolean pIsCaseSensitive) {

        Realm realm = Realm.getDefaultInstance();
        RealmQuery<Word> query = realm.where(Word.class);

        RealmResults<Word> databaseResults = null;

        if (pWhereAnd != null && pWhereAnd.size() > 0) {
            for (Map.Entry<String, Object> entry : pWhereAnd.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();

                if (value instanceof Integer) {
                    query.equalTo(key, ((int) value));
                } else if (value instanceof Float) {
                    query.equalTo(key, ((float) value));
                } else if (value instanceof Double) {
                    query.equalTo(key, ((double) value));
                } else if (value instanceof Boolean) {
                    query.equalTo(key, ((boolean) value));
                } else if (value instanceof String) {
                    query.equalTo(key, String.valueOf(value), pIsCaseSensitive);
                } else {
                    Log.e("KOZA", "DBHelper: getDataFromDatabase: unknown data type found.");
                }

            }
        }

        databaseResults = query.findAll();

        return databaseResults;
    }


    /**
     * Joins equalTo conditions on the word column with or(); for example, ["cat", "dog"] becomes
     * word == "cat" OR word == "dog". A null or empty list returns every Word.
     */
    public RealmResults<Word> getDataByWordsFromDatabase(
            List<String> words) {

        Realm realm = Realm.getDefaultInstance();
        RealmQuery<Word> query = realm.where(Word.class);

        RealmResults<Word> databaseResults = null;


        if (words != null && words.size() > 0) {
            for (int i = 0; i < words.size(); i++) {
                if (i != 0) {
                    query.or().equalTo(COLUMN_NAME_WORD, words.get(i));
                }
                else {
                    query.equalTo(COLUMN_NAME_WORD, words.get(i));
                }
            }
        }

        databaseResults = query.findAll();

        return databaseResults;
    }

    /**
     * ANDs a beginsWith condition for each entry, then asks for an ascending sort by word. A null
     * or empty map matches all Words.
     */
    public RealmResults<Word> getDataFromDatabase(
            HashMap<String, String> pWhereBeginsWith,
            boolean pIsCaseSensitive) {

        Realm realm = Realm.getDefaultInstance();
        RealmQuery<Word> query = realm.where(Word.class);

        RealmResults<Word> databaseResults = null;


        if (pWhereBeginsWith != null && pWhereBeginsWith.size() > 0) {
            for (Map.Entry<String, String> entry : pWhereBeginsWith.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();

                query.beginsWith(key, value, pIsCaseSensitive);


            }
        }

        databaseResults = query.findAll();
        databaseResults.sort(COLUMN_NAME_WORD, true);


        return databaseResults;
    }


    /**
     * An id of -1 returns every Favorite; any other value keeps only the Favorite with that id.
     */
    public RealmResults<Favorite> getFavorite(int id) {

        Realm realm = Realm.getDefaultInstance();

        RealmQuery<Favorite> dictionarySQ = realm.where(Favorite.class);

        if (id != -1) {

            dictionarySQ.equalTo(COLUMN_NAME_ID, id);
        }
        RealmResults<Favorite> databaseResults = dictionarySQ.findAll();

        databaseResults.sort(COLUMN_NAME_WORD, true);
        return databaseResults;
    }

        /**
         * Like the prefix search above, but queries inside pRealmResults, so each call narrows an
         * earlier result set instead of searching the whole table.
         */
        public RealmResults<Word> getDataFromDatabase(
                RealmResults<Word> pRealmResults,
                HashMap<String, String> pWhereBeginsWith,
                boolean pIsCaseSensitive) {


        RealmQuery<Word> query = pRealmResults.where();

        RealmResults<Word> databaseResults = null;

        if (pWhereBeginsWith != null && pWhereBeginsWith.size() > 0) {
            for (Map.Entry<String, String> entry : pWhereBeginsWith.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();

                query.beginsWith(key, value, pIsCaseSensitive);


            }
        }

        databaseResults = query.findAll();
        databaseResults.sort(COLUMN_NAME_WORD, true);


        return databaseResults;
    }


    /**
     * Ids arrive as strings and are parsed with Integer.parseInt, so a non-numeric id throws
     * NumberFormatException inside the transaction. Both lists must be non-null. If both are
     * empty, nothing is opened.
     */
    public void updateFavorite(final List<String> favoriteIds,final List<String> unFavoriteIds) {



       if( favoriteIds.size() > 0 || unFavoriteIds.size() > 0){
            final Realm myRealm = Realm.getDefaultInstance();

            myRealm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    RealmResults<Word> realmResults;

                    RealmQuery<Word> realmQuery = realm.where(Word.class);
                    if(favoriteIds.size() > 0) {
                        // The first id gets a plain equalTo and every later id is prefixed with
                        // or(); for example, ids 3 and 7 give id == 3 OR id == 7.
                        realmQuery.equalTo(COLUMN_NAME_ID, Integer.parseInt(favoriteIds.get(0)));
                        for (int i = 1; i < favoriteIds.size(); i++) {
                            realmQuery.or().equalTo(COLUMN_NAME_ID, Integer.parseInt(favoriteIds.get(i)));
                        }
                        realmResults = realmQuery.findAll();
                        for (int i = 0; i < realmResults.size(); i++) {
                            realmResults.get(i).setIsFavorite(true);

                        }
                    }
                    // This pass runs after the favorite pass, so an id that appears in both lists
                    // ends with isFavorite false.
                    if( unFavoriteIds.size() > 0) {
                        // A new query is needed because the previous one already holds the
                        // favorite conditions.
                        realmQuery = realm.where(Word.class);
                        realmQuery.equalTo(COLUMN_NAME_ID, Integer.parseInt(unFavoriteIds.get(0)));
                        for (int i = 1; i < unFavoriteIds.size(); i++) {
                            realmQuery.or().equalTo(COLUMN_NAME_ID, Integer.parseInt(unFavoriteIds.get(i)));
                        }
                        realmResults = realmQuery.findAll();
                        for (int i = 0; i < realmResults.size(); i++) {
                            realmResults.get(i).setIsFavorite(false);
                        }
                    }

                }
            });
        }

    }


    /**
     * Uses the runtime class of pRealmObject to find the largest id and adds 1, then narrows the
     * long result to int.
     */
    public int getNextKey(RealmObject pRealmObject) {
        Realm realm = Realm.getDefaultInstance();
        long nextKey = realm.where(pRealmObject.getClass()).maximumInt(COLUMN_NAME_ID) + 1;
        return (int) nextKey;
    }


    /**
     * All Words with a matching objectId are removed in one transaction; clear() deletes the found
     * rows from the database.
     */
    public void deleteWordByObjectId(String pWordObjectId) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        RealmQuery query = realm.where(Word.class);
        query.equalTo(COLUMN_NAME_OBJECT_ID, pWordObjectId);
        query.findAll().clear();
        realm.commitTransaction();
    }

    /**
     * Removes every Favorite whose id equals pId within a single transaction.
     */
    public void deleteFavoriteById(int pId) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        RealmQuery query = realm.where(Favorite.class);
        query.equalTo(COLUMN_NAME_ID, pId);
        query.findAll().clear();
        realm.commitTransaction();
    }
}
