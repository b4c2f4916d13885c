/* Stand-in for Realm's RealmException, thrown by the store of io.realm.Realm. */
package io.realm.exceptions;

public class RealmException extends RuntimeException {
    public RealmException(String message) {
        super(message);
    }
}
