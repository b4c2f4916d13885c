/*
 * Checks DBHelper against the bundled dictionary that initDatabase unzips. It covers inserting,
 * upserting and dropping duplicates, the query forms and their ordering, deletes, favorite
 * updates, opening an old-schema file, and the unzip and meaning-encoding helpers in Utils. The
 * counts rely on the bundled data holding 31 words.
 */
package com.dalneVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalneVan.db.helpers.DBHelper;
import com.dalneVan.db.models.Favorite;
import com.dalneVan.db.models.Word;
import com.dalneVan.helpers.Utils;
import com.pixplicity.easyprefs.library.Prefs;

import io.realm.RealmResults;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Test;

public class DatabaseRulesTest extends AppTestBase {

    private final KozaApplication app = KozaApplication.getInstance();

    /**
     * Unzips the dictionary if the Prefs flag is absent and returns the helper; because
     * resetStatics cleared the singleton, this opens a new one.
     */
    private DBHelper installed() {
        app.initDatabase();
        return DBHelper.getInstance(app);
    }

    private static List<String> words(List<Word> results) {
        List<String> words = new ArrayList<>();
        for (Word word : results) {
            words.add(word.getWord());
        }
        return words;
    }

    private static Word word(int id, String text) {
        Word word = new Word();
        word.setId(id);
        word.setWord(text);
        // The meaning goes through the same encoding step the stored words use.
        word.setMeaning(Utils.getGharnuEncryptedIfRequired("નવું"));
        return word;
    }

    @Test
    public void insertUpsertsWordsByIdTakesTheNextKeyAndDropsADuplicateFavorite() {
        // Worked count: the dictionary starts with 31 words. Booklet at id 4 replaces the row
        // already there, so the total stays 31; zebra with id 0 gets the next key, 32, giving 32
        // rows. The second favorite with id 7 is dropped and the first stays.
        DBHelper db = installed();
        db.insertDataInDatabase(word(4, "booklet"));
        db.insertDataInDatabase(word(0, "zebra"));
        Favorite first = new Favorite();
        first.setId(7);
        first.setWord("first");
        Favorite second = new Favorite();
        second.setId(7);
        second.setWord("second");
        db.insertDataInDatabase(first);
        db.insertDataInDatabase(second);

        HashMap<String, Object> byId = new HashMap<>();
        byId.put(DBHelper.COLUMN_NAME_ID, 4);
        assertEquals(Arrays.asList("booklet"), words(db.getDataFromDatabase(byId, null, true, false)));
        byId.put(DBHelper.COLUMN_NAME_ID, 32);
        assertEquals(Arrays.asList("zebra"), words(db.getDataFromDatabase(byId, null, true, false)));
        assertEquals(32, db.getDataFromDatabase(new HashMap<String, Object>(), null, true, false).size());
        RealmResults<Favorite> favorites = db.getFavorite(7);
        assertEquals(1, favorites.size());
        assertEquals("first", favorites.get(0).getWord());
    }

    @Test
    public void queriesMatchByTypeCaseAndPrefix() {
        DBHelper db = installed();
        HashMap<String, Object> where = new HashMap<>();
        where.put(DBHelper.COLUMN_NAME_WORD, "BOOK");
        // The upper-case BOOK finds book when the last flag is false and finds nothing when it is
        // true.
        assertEquals(Arrays.asList("book"), words(db.getDataFromDatabase(where, null, true, false)));
        assertEquals(0, db.getDataFromDatabase(where, null, true, true).size());
        where.clear();
        where.put(DBHelper.COLUMN_NAME_IS_FAVORITE, false);
        where.put(DBHelper.COLUMN_NAME_TYPE, "verb");
        where.put("skipped", 5L);
        // With the favorite flag false, the type verb and an extra skipped entry of 5L, five rows
        // come back.
        assertEquals(5, db.getDataFromDatabase(where, null, true, false).size());

        HashMap<String, String> prefix = new HashMap<>();
        prefix.put(DBHelper.COLUMN_NAME_WORD, "F");
        // The two-argument form matches by prefix and returns the words sorted; with its flag set
        // to true, the upper-case F matches nothing.
        RealmResults<Word> f = db.getDataFromDatabase(prefix, false);
        assertEquals(Arrays.asList("father", "flower", "food", "friend"), words(f));
        assertEquals(0, db.getDataFromDatabase(prefix, true).size());
        prefix.put(DBHelper.COLUMN_NAME_WORD, "fr");
        // The three-argument form narrows an earlier result: fr within the four F words leaves
        // only friend.
        assertEquals(Arrays.asList("friend"), words(db.getDataFromDatabase(f, prefix, false)));

        // Results come back in word order, not request order, and a word missing from the table
        // (none) is left out; a null list returns all 31 words.
        assertEquals(Arrays.asList("apple", "water"), words(db.getDataByWordsFromDatabase(Arrays.asList("water", "apple", "none"))));
        assertEquals(31, db.getDataByWordsFromDatabase(null).size());
    }

    @Test
    public void deletesRemoveOnlyTheirRows() {
        DBHelper db = installed();
        Favorite favorite = new Favorite();
        favorite.setId(4);
        db.insertDataInDatabase(favorite);

        // w004 is book's object id, so removing it leaves 30 of the 31 words. Deleting favorite
        // 99, which does not exist, must not throw.
        db.deleteWordByObjectId("w004");
        db.deleteFavoriteById(4);
        db.deleteFavoriteById(99);

        assertEquals(0, db.getDataByWordsFromDatabase(Arrays.asList("book")).size());
        assertEquals(30, db.getDataByWordsFromDatabase(null).size());
        assertEquals(0, db.getFavorite(-1).size());
    }

    @Test
    public void updateFavoriteUnmarksLastAndChangesNothingOnABadId() {
        DBHelper db = installed();
        // Ids 1 and 2 are marked and then 2 is unmarked, so only apple stays a favorite.
        db.updateFavorite(Arrays.asList("1", "2"), Arrays.asList("2"));
        assertEquals(Arrays.asList("apple"), favorites(db));

        try {
            // The bad id x throws NumberFormatException, and id 3 from the same call is not marked
            // either, so apple is still the only favorite.
            db.updateFavorite(Arrays.asList("3"), Arrays.asList("x"));
            fail("a non-numeric id is refused");
        } catch (NumberFormatException expected) {
        }
        assertEquals(Arrays.asList("apple"), favorites(db));
    }

    private static List<String> favorites(DBHelper db) {
        HashMap<String, Object> where = new HashMap<>();
        where.put(DBHelper.COLUMN_NAME_IS_FAVORITE, true);
        return words(db.getDataFromDatabase(where, null, true, false));
    }

    @Test
    public void migrationTakesASchemaZeroFileToTwo() throws Exception {
        File file = new File(app.getFilesDir(), "dictionary.realm");
        file.getParentFile().mkdirs();
        // A schema-0 file: its Word has no pronunciation or type, and its Favorite has no fields
        // at all.
        Files.write(file.toPath(), ("{\"version\":0,\"tables\":{\"Word\":[{\"id\":1,\"word\":\"old\",\"meaning\":\"\"}],"
                + "\"Favorite\":[{}]}}").getBytes());

        // Opening the file runs the migration. Afterwards, the missing strings read as empty, and
        // the file on disk says version 2 with the favorite's id filled in as 0.
        DBHelper db = DBHelper.getInstance(app);

        assertTrue(db.isDBReady());
        Word old = db.getDataByWordsFromDatabase(Arrays.asList("old")).get(0);
        assertEquals("", old.getPronunciation());
        assertEquals("", old.getType());
        JSONObject stored = new JSONObject(new String(Files.readAllBytes(file.toPath())));
        assertEquals(2, stored.getInt("version"));
        assertEquals(0, stored.getJSONObject("tables").getJSONArray("Favorite").getJSONObject(0).getInt("id"));
    }

    @Test
    public void unzipSkipsEntriesThatClimbOutAndTheMeaningCodeFollowsItsFlag() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // ../outside.txt climbs above the destination, dir/ is a directory entry, and
            // dir/inside.txt is an ordinary file under that directory.
            for (String name : new String[] {"../outside.txt", "dir/", "dir/inside.txt"}) {
                zip.putNextEntry(new ZipEntry(name));
                zip.closeEntry();
            }
        }
        File destination = new File(app.getFilesDir(), "unzipped");
        Utils.unzip(new ByteArrayInputStream(bytes.toByteArray()), destination.getPath() + "/");
        assertTrue(new File(destination, "dir/inside.txt").exists());
        // The climbing entry must not appear in the files dir one level up.
        assertFalse(new File(app.getFilesDir(), "outside.txt").exists());

        // Without the Prefs flag, the meaning passes through unchanged; with the flag set, abc
        // becomes ijk.
        assertEquals("abc", Utils.getGharnuEncryptedIfRequired("abc"));
        Prefs.putBoolean(Utils.KEY_DB_CUSTOM_ENCRYPTION, true);
        assertEquals("ijk", Utils.getGharnuEncryptedIfRequired("abc"));
    }
}
