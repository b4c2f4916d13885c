/* Stand-in for Realm's Table, as migrations use it: the stored rows of one class in the file. */
package io.realm.internal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Table {
    private final JSONArray rows;

    public Table(JSONArray rows) {
        this.rows = rows;
    }

    /** Gives every stored row the new column with its type's default value. */
    public long addColumn(ColumnType type, String name) {
        try {
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                if (!row.has(name)) {
                    row.put(name, type.defaultValue);
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return rows.length();
    }
}
