/* Stand-in for Realm's RealmMigrationNeededException: an older file opened with no migration. */
package io.realm.exceptions;

public class RealmMigrationNeededException extends RuntimeException {
    public RealmMigrationNeededException(String path, String message) {
        super(path + ": " + message);
    }
}
