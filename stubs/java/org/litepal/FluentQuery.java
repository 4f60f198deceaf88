// Stand-in for LitePal (org.litepal.guolindev:core): a query over one table's rows.
package org.litepal;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Only find and findFirst exist here, without the library's select, order, limit and offset. Rows
 * always come in id order.
 */
public class FluentQuery {
    private final String[] conditions;

    FluentQuery(String[] conditions) {
        this.conditions = conditions;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return query(modelClass, null);
    }

    public <T> T findFirst(Class<T> modelClass) {
        List<T> rows = query(modelClass, "1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    private <T> List<T> query(Class<T> modelClass, String limit) {
        List<T> rows = new ArrayList<>();
        try (Cursor cursor = LitePal.getDatabase().query(LitePal.tableName(modelClass), null,
                LitePal.whereClause(conditions), LitePal.whereArgs(conditions), null, null, "id", limit)) {
            while (cursor.moveToNext()) {
                rows.add(LitePal.read(cursor, modelClass));
            }
        }
        return rows;
    }
}
