/*
 * Stand-in for Realm's RealmResults: the stored objects a query of io.realm.Realm matched.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.Comparator;
import java.util.List;

/**
 * A plain list that stays as the query left it, unlike Realm's RealmResults, which Realm keeps
 * updated as stored data changes.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<E> rows;

    RealmResults(Realm realm, Class<E> clazz, List<E> rows) {
        this.realm = realm;
        this.clazz = clazz;
        this.rows = rows;
    }

    @Override
    public E get(int location) {
        return rows.get(location);
    }

    @Override
    public int size() {
        return rows.size();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void sort(String fieldName, boolean sortAscending) {
        Field field = Realm.field(clazz, fieldName);
        Comparator<E> order = Comparator.comparing(row -> (Comparable) Realm.get(field, row),
                Comparator.nullsFirst(Comparator.naturalOrder()));
        rows.sort(sortAscending ? order : order.reversed());
    }

    /** A query over these rows only. */
    public RealmQuery<E> where() {
        return new RealmQuery<>(realm, clazz, rows);
    }

    /** Deletes these rows from the store. */
    @Override
    public void clear() {
        realm.delete(clazz, rows);
        rows.clear();
    }
}
