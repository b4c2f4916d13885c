/*
 * Stand-in for the Realm database (Realm's Java library is not served for the JVM): a small
 * working object store. Each configured file in the app's files dir holds, as JSON, its schema
 * version and the rows of each RealmObject class under the class's simple name. The file is read
 * when it is first opened (running the RealmMigration when its version is older) and written on
 * every commit. Objects handed out are the stored ones, so setters inside a transaction change
 * stored data; one lock serialises transactions and reads across threads. It does not encrypt.
 */
package io.realm;

import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmException;
import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.Table;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class Realm {

    private static RealmConfiguration defaultConfiguration;
    private static final Map<String, Realm> OPEN = new HashMap<>();

    final ReentrantLock lock = new ReentrantLock();
    private final RealmConfiguration configuration;
    /** The file's content; the tables of classes read into objects are rewritten on commit. */
    private JSONObject file;
    private final Map<Class<?>, List<RealmObject>> tables = new HashMap<>();
    private String snapshot;
    private Map<Class<?>, List<RealmObject>> snapshotTables;

    public interface Transaction {
        void execute(Realm realm);
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    /**
     * Unlike Realm, which gives each thread its own instance that must be closed, this stub keeps
     * one instance per file and hands it to every thread and every call.
     */
    public static synchronized Realm getDefaultInstance() {
        String path = defaultConfiguration.file.getAbsolutePath();
        Realm realm = OPEN.get(path);
        if (realm == null) {
            realm = new Realm(defaultConfiguration);
            OPEN.put(path, realm);
        }
        return realm;
    }

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
        String path = configuration.file.getPath();
        try {
            if (configuration.file.exists()) {
                file = new JSONObject(new String(Files.readAllBytes(configuration.file.toPath()), StandardCharsets.UTF_8));
            } else {
                file = new JSONObject().put("version", configuration.schemaVersion);
            }
            long version = file.optLong("version", 0);
            if (version < configuration.schemaVersion) {
                if (configuration.migration == null) {
                    throw new RealmMigrationNeededException(path, "schema " + version + " is older than " + configuration.schemaVersion);
                }
                configuration.migration.execute(this, version);
                file.put("version", configuration.schemaVersion);
                write();
            }
        } catch (IOException e) {
            throw new RealmException("Cannot open " + path + ": " + e.getMessage());
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid format of Realm file " + path + ": " + e.getMessage());
        }
    }

    public Table getTable(Class<? extends RealmObject> clazz) {
        return new Table(rawRows(clazz));
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz, rows(clazz));
    }

    public void beginTransaction() {
        lock.lock();
        // Unlike Realm, which throws IllegalStateException when a thread begins a transaction it
        // is already in, this stub allows nesting. Only the outermost begin takes the snapshot.
        if (lock.getHoldCount() == 1) {
            snapshot = synced().toString();
            snapshotTables = new HashMap<>();
            for (Map.Entry<Class<?>, List<RealmObject>> table : tables.entrySet()) {
                snapshotTables.put(table.getKey(), new ArrayList<>(table.getValue()));
            }
        }
    }

    public void commitTransaction() {
        if (!lock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Not in a transaction.");
        }
        try {
            write();
        } finally {
            lock.unlock();
        }
    }

    /** Puts back the rows, and the stored objects' values, of the transaction's start. */
    private void cancelTransaction() {
        try {
            file = new JSONObject(snapshot);
            for (Map.Entry<Class<?>, List<RealmObject>> table : snapshotTables.entrySet()) {
                JSONArray raw = rawRows(table.getKey());
                for (int i = 0; i < table.getValue().size(); i++) {
                    fill(table.getValue().get(i), raw.getJSONObject(i));
                }
            }
            tables.clear();
            tables.putAll(snapshotTables);
        } catch (JSONException e) {
            throw new RealmException(e.getMessage());
        } finally {
            lock.unlock();
        }
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        // Unlike Realm, which cancels on any Throwable, this stub rolls back only on a
        // RuntimeException. After an Error the lock stays held.
        try {
            transaction.execute(this);
        } catch (RuntimeException e) {
            cancelTransaction();
            throw e;
        }
        commitTransaction();
    }

    /**
     * Unlike Realm, which throws IllegalStateException when data is changed outside a write
     * transaction, this stub adds the row without checking for one.
     */
    public <E extends RealmObject> E copyToRealm(E object) {
        List<RealmObject> rows = rows(object.getClass());
        Field key = primaryKey(object.getClass());
        if (key != null && find(rows, key, get(key, object)) != null) {
            throw new RealmException("Primary key constraint broken. Value already exists: " + get(key, object));
        }
        E copy = newInstance(object.getClass());
        copyValues(object, copy);
        rows.add(copy);
        return copy;
    }

    /** Replaces the values of the stored object with the same primary key, else adds a copy. */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        Field key = primaryKey(object.getClass());
        E stored = key == null ? null : find(rows(object.getClass()), key, get(key, object));
        if (stored == null) {
            return copyToRealm(object);
        }
        copyValues(object, stored);
        return stored;
    }

    void delete(Class<?> clazz, List<? extends RealmObject> objects) {
        lock.lock();
        try {
            List<RealmObject> rows = rows(clazz);
            for (RealmObject object : objects) {
                rows.removeIf(row -> row == object);
            }
        } finally {
            lock.unlock();
        }
    }

    @SuppressWarnings("unchecked")
    <E extends RealmObject> List<E> rows(Class<?> clazz) {
        lock.lock();
        try {
            List<RealmObject> rows = tables.get(clazz);
            if (rows == null) {
                rows = new ArrayList<>();
                JSONArray raw = rawRows(clazz);
                for (int i = 0; i < raw.length(); i++) {
                    RealmObject row = newInstance(clazz);
                    fill(row, raw.getJSONObject(i));
                    rows.add(row);
                }
                tables.put(clazz, rows);
            }
            return (List<E>) rows;
        } catch (JSONException e) {
            throw new RealmException(e.getMessage());
        } finally {
            lock.unlock();
        }
    }

    private JSONArray rawRows(Class<?> clazz) {
        try {
            JSONObject all = file.optJSONObject("tables");
            if (all == null) {
                all = new JSONObject();
                file.put("tables", all);
            }
            JSONArray rows = all.optJSONArray(clazz.getSimpleName());
            if (rows == null) {
                rows = new JSONArray();
                all.put(clazz.getSimpleName(), rows);
            }
            return rows;
        } catch (JSONException e) {
            throw new RealmException(e.getMessage());
        }
    }

    /** The file's JSON with every table read into objects written back from those objects. */
    private JSONObject synced() {
        try {
            JSONObject all = file.optJSONObject("tables");
            for (Map.Entry<Class<?>, List<RealmObject>> table : tables.entrySet()) {
                JSONArray raw = new JSONArray();
                for (RealmObject row : table.getValue()) {
                    JSONObject json = new JSONObject();
                    for (Field field : fields(table.getKey())) {
                        json.put(field.getName(), get(field, row));
                    }
                    raw.put(json);
                }
                all.put(table.getKey().getSimpleName(), raw);
            }
            return file;
        } catch (JSONException e) {
            throw new RealmException(e.getMessage());
        }
    }

    private void write() {
        try {
            configuration.file.getParentFile().mkdirs();
            Files.write(configuration.file.toPath(), synced().toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new RealmException("Cannot write " + configuration.file + ": " + e.getMessage());
        }
    }

    private static <E extends RealmObject> E find(List<E> rows, Field key, Object value) {
        for (E row : rows) {
            if (value != null && value.equals(get(key, row))) {
                return row;
            }
        }
        return null;
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    private static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Field field : clazz.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Field '" + name + "' does not exist in " + clazz.getSimpleName());
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new RealmException(e.getMessage());
        }
    }

    private static void fill(RealmObject object, JSONObject json) throws JSONException {
        try {
            for (Field field : fields(object.getClass())) {
                if (json.isNull(field.getName())) {
                    continue;
                }
                Class<?> type = field.getType();
                if (type == int.class) {
                    field.setInt(object, json.getInt(field.getName()));
                } else if (type == long.class) {
                    field.setLong(object, json.getLong(field.getName()));
                } else if (type == float.class) {
                    field.setFloat(object, (float) json.getDouble(field.getName()));
                } else if (type == double.class) {
                    field.setDouble(object, json.getDouble(field.getName()));
                } else if (type == boolean.class) {
                    field.setBoolean(object, json.getBoolean(field.getName()));
                } else {
                    field.set(object, json.getString(field.getName()));
                }
            }
        } catch (IllegalAccessException e) {
            throw new RealmException(e.getMessage());
        }
    }

    private static void copyValues(RealmObject from, RealmObject to) {
        try {
            for (Field field : fields(from.getClass())) {
                field.set(to, field.get(from));
            }
        } catch (IllegalAccessException e) {
            throw new RealmException(e.getMessage());
        }
    }

    @SuppressWarnings("unchecked")
    private static <E> E newInstance(Class<?> clazz) {
        try {
            return (E) clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RealmException("Cannot create " + clazz.getName() + ": " + e);
        }
    }
}
