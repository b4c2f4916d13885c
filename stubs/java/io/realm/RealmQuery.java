/*
 * Stand-in for Realm's RealmQuery over the store of io.realm.Realm: equality and prefix
 * conditions joined by AND, with or() starting another group of them.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<E> rows;
    private final List<List<Predicate<Object>>> groups = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz, List<E> rows) {
        this.realm = realm;
        this.clazz = clazz;
        this.rows = rows;
        groups.add(new ArrayList<>());
    }

    private RealmQuery<E> add(String fieldName, Class<?> type, Predicate<Object> test) {
        Field field = Realm.field(clazz, fieldName);
        Class<?> fieldType = field.getType();
        if (fieldType != type && !(fieldType.isPrimitive() && boxed(fieldType) == type)) {
            throw new IllegalArgumentException("Field '" + fieldName + "' is not of type " + type.getSimpleName());
        }
        groups.get(groups.size() - 1).add(row -> test.test(Realm.get(field, row)));
        return this;
    }

    private static Class<?> boxed(Class<?> primitive) {
        if (primitive == int.class) return Integer.class;
        if (primitive == float.class) return Float.class;
        if (primitive == double.class) return Double.class;
        if (primitive == boolean.class) return Boolean.class;
        return primitive;
    }

    public RealmQuery<E> equalTo(String field, int value) {
        return add(field, Integer.class, stored -> stored.equals(value));
    }

    public RealmQuery<E> equalTo(String field, float value) {
        return add(field, Float.class, stored -> stored.equals(value));
    }

    public RealmQuery<E> equalTo(String field, double value) {
        return add(field, Double.class, stored -> stored.equals(value));
    }

    public RealmQuery<E> equalTo(String field, boolean value) {
        return add(field, Boolean.class, stored -> stored.equals(value));
    }

    public RealmQuery<E> equalTo(String field, String value) {
        return equalTo(field, value, true);
    }

    public RealmQuery<E> equalTo(String field, String value, boolean caseSensitive) {
        return add(field, String.class, stored -> stored != null
                && (caseSensitive ? stored.equals(value) : ((String) stored).equalsIgnoreCase(value)));
    }

    public RealmQuery<E> beginsWith(String field, String value, boolean caseSensitive) {
        return add(field, String.class, stored -> stored != null && (caseSensitive
                ? ((String) stored).startsWith(value)
                : ((String) stored).toLowerCase(Locale.ROOT).startsWith(value.toLowerCase(Locale.ROOT))));
    }

    public RealmQuery<E> or() {
        groups.add(new ArrayList<>());
        return this;
    }

    public RealmResults<E> findAll() {
        realm.lock.lock();
        try {
            List<E> found = new ArrayList<>();
            for (E row : rows) {
                if (matches(row)) {
                    found.add(row);
                }
            }
            // The list handed back is a copy of the matches taken at this call and stays as it is
            // after later writes, unlike Realm's RealmResults, which Realm keeps updated as the
            // stored data changes.
            return new RealmResults<>(realm, clazz, found);
        } finally {
            realm.lock.unlock();
        }
    }

    /** The largest value of an integer field among the matches, 0 when none match. */
    public long maximumInt(String fieldName) {
        Field field = Realm.field(clazz, fieldName);
        long maximum = 0;
        for (E row : findAll()) {
            maximum = Math.max(maximum, ((Number) Realm.get(field, row)).longValue());
        }
        return maximum;
    }

    private boolean matches(E row) {
        for (List<Predicate<Object>> group : groups) {
            boolean all = true;
            for (Predicate<Object> condition : group) {
                all &= condition.test(row);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }
}
