/* Stand-in for Realm's column types, with the default value a new column gets in the store. */
package io.realm.internal;

public enum ColumnType {
    INTEGER(0), STRING("");

    public final Object defaultValue;

    ColumnType(Object defaultValue) {
        this.defaultValue = defaultValue;
    }
}
