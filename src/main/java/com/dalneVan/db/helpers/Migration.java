package com.dalneVan.db.helpers;

import com.dalneVan.db.models.Favorite;
import com.dalneVan.db.models.Word;

import io.realm.Realm;
import io.realm.RealmMigration;
import io.realm.internal.ColumnType;
import io.realm.internal.Table;

/**
 * Class for handling database migration.
 *
 * <pre>
 *     1. changes in Word table:
 *          added pronunciation
 *          added type
 *     2. changes in Favorite table:
 *          added id, word, objectId, pronunciation, type, meaning
 * </pre>
 */
public class Migration implements RealmMigration {

    /**
     * Returns the version reached, which must equal DBHelper.SCHEMA_VERSION.
     */
    @Override
    public long execute(Realm realm, long version) {

        // Case 0 falls through into case 1, so a version-0 file gets both steps in order. Any
        // other version is returned unchanged.
        switch ((int) version) {
            case 0:
                Table table = realm.getTable(Word.class);
                table.addColumn(ColumnType.STRING, "pronunciation");
                table.addColumn(ColumnType.STRING, "type");
                version = 1;

            case 1:
                table = realm.getTable(Favorite.class);
                table.addColumn(ColumnType.INTEGER, "id");
                table.addColumn(ColumnType.STRING, "word");
                table.addColumn(ColumnType.STRING, "objectId");
                table.addColumn(ColumnType.STRING, "pronunciation");
                table.addColumn(ColumnType.STRING, "type");
                table.addColumn(ColumnType.STRING, "meaning");
                version = 2;
                break;
        }
        return version;
    }

}
