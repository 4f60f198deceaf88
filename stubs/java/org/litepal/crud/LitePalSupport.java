// Stand-in for LitePal (org.litepal.guolindev:core): the base of a model class, saved as one row of its table.
package org.litepal.crud;

import android.content.ContentValues;

import org.litepal.LitePal;

public class LitePalSupport {
    private transient long baseObjId;

    public void assignBaseObjId(long id) {
        baseObjId = id;
    }

    public long getBaseObjId() {
        return baseObjId;
    }

    /** Inserts the row, or updates it when it was saved or read before. */
    public boolean save() {
        ContentValues values = LitePal.contentValues(this);
        if (baseObjId > 0) {
            return LitePal.getDatabase().update(LitePal.tableName(getClass()), values, "id = ?",
                    new String[]{String.valueOf(baseObjId)}) > 0;
        }
        long id = LitePal.getDatabase().insert(LitePal.tableName(getClass()), null, values);
        if (id > 0) baseObjId = id;
        return id > 0;
    }

    /** Writes this object's values into every row that the conditions (a where clause, then its arguments) match. */
    public int updateAll(String... conditions) {
        return LitePal.getDatabase().update(LitePal.tableName(getClass()), LitePal.contentValues(this),
                LitePal.whereClause(conditions), LitePal.whereArgs(conditions));
    }
}
