// Stand-in for LitePal's org.litepal.crud.ClusterQuery (LitePal is not served by Maven Central): the
// chained where/order query that DataSupport.where and DataSupport.order start, over the same tables.
package org.litepal.crud;

import android.database.Cursor;

import java.util.List;

public class ClusterQuery {

    private String[] conditions;
    private String order;

    ClusterQuery() {
    }

    /** conditions[0] is the where clause with ? marks, the rest its arguments. */
    public ClusterQuery where(String... conditions) {
        this.conditions = conditions;
        return this;
    }

    public ClusterQuery order(String column) {
        this.order = column;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return DataSupport.query(modelClass, DataSupport.whereOf(conditions), DataSupport.argsOf(conditions), order, null);
    }

    /** The matching row saved last. */
    public <T> T findLast(Class<T> modelClass) {
        List<T> list = DataSupport.query(modelClass, DataSupport.whereOf(conditions), DataSupport.argsOf(conditions),
                "id DESC", "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public int count(Class<?> modelClass) {
        return ((Number) aggregate(modelClass, "COUNT(*)", long.class)).intValue();
    }

    /** The sum of a column over the matching rows (0 when none match), as columnType. */
    @SuppressWarnings("unchecked")
    public <T> T sum(Class<?> modelClass, String column, Class<T> columnType) {
        return (T) aggregate(modelClass, "SUM(" + column + ")", columnType);
    }

    private Object aggregate(Class<?> modelClass, String expr, Class<?> type) {
        String where = DataSupport.whereOf(conditions);
        Cursor cur = DataSupport.db(modelClass).rawQuery("SELECT " + expr + " FROM " + DataSupport.table(modelClass)
                + (where == null ? "" : " WHERE " + where), DataSupport.argsOf(conditions));
        try {
            cur.moveToFirst();
            if (type == int.class || type == Integer.class) {
                return cur.getInt(0);
            } else if (type == float.class || type == Float.class) {
                return cur.getFloat(0);
            } else if (type == double.class || type == Double.class) {
                return cur.getDouble(0);
            }
            return cur.getLong(0);
        } finally {
            cur.close();
        }
    }
}
