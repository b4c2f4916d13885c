/*
 * Stand-in for Realm's io.realm.RealmObject (Realm itself is not served for the JVM): the base of
 * every class kept in the small store of Realm.java.
 */
package io.realm;

public abstract class RealmObject {
}
