/* Stand-in for Realm's RealmMigration: run by io.realm.Realm when a file's schema is older. */
package io.realm;

public interface RealmMigration {
    long execute(Realm realm, long version);
}
