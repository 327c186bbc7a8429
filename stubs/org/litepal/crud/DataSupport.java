// Stand-in for LitePal's org.litepal.crud.DataSupport (LitePal is not served by Maven Central),
// with the members the app calls, over Android's SQLite. The database is named by <dbname> in
// assets/litepal.xml and holds a table for each <mapping class>: table = the class's simple name in
// lower case, one column per non-static field of a plain type (field name in lower case), and an
// "id integer primary key autoincrement" column that fills the model's own "id" field. Tables and
// new columns are made when the database opens. update(id) and saveOrUpdate write every column.
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.util.Xml;

import org.litepal.LitePalApplication;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class DataSupport {

    private static final String TAG = "LitePal";

    private static SQLiteDatabase sDb;
    private static Context sDbContext;
    private static final Set<Class<?>> sReady = new HashSet<>();

    long baseObjId;

    // ---- static queries

    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery().where(conditions);
    }

    public static ClusterQuery order(String column) {
        return new ClusterQuery().order(column);
    }

    public static <T> T find(Class<T> modelClass, long id) {
        List<T> list = query(modelClass, "id = ?", new String[]{String.valueOf(id)}, null, null);
        return list.isEmpty() ? null : list.get(0);
    }

    public static <T> List<T> findAll(Class<T> modelClass, long... ids) {
        if (ids == null || ids.length == 0) {
            return query(modelClass, null, null, "id", null);
        }
        StringBuilder in = new StringBuilder();
        String[] args = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            in.append(i == 0 ? "?" : ",?");
            args[i] = String.valueOf(ids[i]);
        }
        return query(modelClass, "id IN (" + in + ")", args, "id", null);
    }

    public static <T> T findLast(Class<T> modelClass) {
        List<T> list = query(modelClass, null, null, "id DESC", "1");
        return list.isEmpty() ? null : list.get(0);
    }

    /** sql[0] is the statement, the rest its arguments. */
    public static Cursor findBySQL(String... sql) {
        if (sql == null || sql.length == 0) {
            return null;
        }
        return db().rawQuery(sql[0], Arrays.copyOfRange(sql, 1, sql.length));
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return db(modelClass).delete(table(modelClass), whereOf(conditions), argsOf(conditions));
    }

    public static int update(Class<?> modelClass, ContentValues values, long id) {
        return db(modelClass).update(table(modelClass), values, "id = ?", new String[]{String.valueOf(id)});
    }

    // ---- instance writes

    public boolean save() {
        try {
            if (baseObjId > 0) {
                update(baseObjId);
            } else {
                long id = db(getClass()).insertOrThrow(table(getClass()), null, values());
                assignId(id);
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "save failed", e);
            return false;
        }
    }

    /** Updates the rows matching conditions with this object's values, or saves it when none match. */
    public boolean saveOrUpdate(String... conditions) {
        if (conditions == null || conditions.length == 0) {
            return save();
        }
        List<? extends DataSupport> rows = where(conditions).find(getClass());
        if (rows.isEmpty()) {
            return save();
        }
        for (DataSupport row : rows) {
            update(row.baseObjId);
        }
        assignId(rows.get(0).baseObjId);
        return true;
    }

    public int update(long id) {
        // Fields still at their default values are written too, whereas LitePal's update skips
        // such fields unless setToDefault names them.
        return db(getClass()).update(table(getClass()), values(), "id = ?", new String[]{String.valueOf(id)});
    }

    public int delete() {
        if (baseObjId <= 0) {
            return 0;
        }
        int n = db(getClass()).delete(table(getClass()), "id = ?", new String[]{String.valueOf(baseObjId)});
        baseObjId = 0;
        return n;
    }

    protected long getBaseObjId() {
        return baseObjId;
    }

    // ---- mapping

    static String table(Class<?> c) {
        return c.getSimpleName().toLowerCase(Locale.US);
    }

    static String column(Field f) {
        return f.getName().toLowerCase(Locale.US);
    }

    /** The persisted fields, superclass ones first, the id field included. */
    static List<Field> fields(Class<?> c) {
        List<Field> list = new ArrayList<>();
        for (Class<?> k = c; k != null && k != DataSupport.class && k != Object.class; k = k.getSuperclass()) {
            List<Field> own = new ArrayList<>();
            for (Field f : k.getDeclaredFields()) {
                // Fields of other types, such as other models or lists of them, are left out, so
                // the associations LitePal keeps through foreign keys or join tables are not
                // stored here.
                if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic() && sqlType(f.getType()) != null) {
                    f.setAccessible(true);
                    own.add(f);
                }
            }
            list.addAll(0, own);
        }
        return list;
    }

    private static String sqlType(Class<?> t) {
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
                || t == Short.class || t == byte.class || t == Byte.class || t == boolean.class
                || t == Boolean.class || t == Date.class) {
            return "integer";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "real";
        }
        if (t == String.class || t == char.class || t == Character.class) {
            return "text";
        }
        if (t == byte[].class) {
            return "blob";
        }
        return null;
    }

    private static boolean isId(Field f) {
        // Only a field named id, in any case, counts as the id here; LitePal also takes a field
        // named _id as the id column.
        return "id".equals(column(f));
    }

    ContentValues values() {
        ContentValues cv = new ContentValues();
        try {
            for (Field f : fields(getClass())) {
                if (isId(f)) {
                    continue;
                }
                String name = column(f);
                Object v = f.get(this);
                if (v == null) {
                    cv.putNull(name);
                } else if (v instanceof Boolean) {
                    cv.put(name, (Boolean) v ? 1 : 0);
                } else if (v instanceof Float || v instanceof Double) {
                    cv.put(name, ((Number) v).doubleValue());
                } else if (v instanceof Number) {
                    cv.put(name, ((Number) v).longValue());
                } else if (v instanceof Date) {
                    cv.put(name, ((Date) v).getTime());
                } else if (v instanceof byte[]) {
                    cv.put(name, (byte[]) v);
                } else {
                    cv.put(name, v.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return cv;
    }

    private void assignId(long id) {
        baseObjId = id;
        for (Field f : fields(getClass())) {
            if (isId(f)) {
                setNumber(f, this, id);
            }
        }
    }

    private static void setNumber(Field f, Object o, long v) {
        try {
            Class<?> t = f.getType();
            if (t == int.class || t == Integer.class) {
                f.set(o, (int) v);
            } else if (t == long.class || t == Long.class) {
                f.set(o, v);
            } else if (t == short.class || t == Short.class) {
                f.set(o, (short) v);
            } else if (t == byte.class || t == Byte.class) {
                f.set(o, (byte) v);
            } else if (t == boolean.class || t == Boolean.class) {
                f.set(o, v != 0);
            } else if (t == Date.class) {
                f.set(o, new Date(v));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static <T> T read(Class<T> c, Cursor cur) {
        try {
            Constructor<T> ctor = c.getDeclaredConstructor();
            ctor.setAccessible(true);
            T o = ctor.newInstance();
            for (Field f : fields(c)) {
                int i = cur.getColumnIndex(column(f));
                if (i < 0 || cur.isNull(i)) {
                    continue;
                }
                Class<?> t = f.getType();
                if (t == float.class || t == Float.class) {
                    f.set(o, cur.getFloat(i));
                } else if (t == double.class || t == Double.class) {
                    f.set(o, cur.getDouble(i));
                } else if (t == String.class) {
                    f.set(o, cur.getString(i));
                } else if (t == char.class || t == Character.class) {
                    String s = cur.getString(i);
                    if (!s.isEmpty()) {
                        f.set(o, s.charAt(0));
                    }
                } else if (t == byte[].class) {
                    f.set(o, cur.getBlob(i));
                } else {
                    setNumber(f, o, cur.getLong(i));
                }
            }
            int id = cur.getColumnIndex("id");
            if (id >= 0 && o instanceof DataSupport) {
                ((DataSupport) o).baseObjId = cur.getLong(id);
            }
            return o;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot build " + c.getName(), e);
        }
    }

    static <T> List<T> query(Class<T> c, String where, String[] args, String order, String limit) {
        List<T> list = new ArrayList<>();
        Cursor cur = db(c).query(table(c), null, where, args, null, null, order, limit);
        try {
            while (cur.moveToNext()) {
                list.add(read(c, cur));
            }
        } finally {
            cur.close();
        }
        return list;
    }

    static String whereOf(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    static String[] argsOf(String[] conditions) {
        return conditions == null || conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    // ---- database

    static synchronized SQLiteDatabase db(Class<?> modelClass) {
        SQLiteDatabase db = db();
        if (sReady.add(modelClass)) {
            makeTable(db, modelClass);
        }
        return db;
    }

    /** Opens the database of assets/litepal.xml (again when the application changed) with its tables. */
    static synchronized SQLiteDatabase db() {
        Context context = LitePalApplication.getContext();
        if (sDb != null && sDb.isOpen() && context == sDbContext) {
            return sDb;
        }
        if (sDb != null && sDb.isOpen()) {
            sDb.close();
        }
        String name = "litepal";
        int version = 1;
        List<String> classes = new ArrayList<>();
        try (InputStream in = context.getAssets().open("litepal.xml")) {
            XmlPullParser p = Xml.newPullParser();
            p.setInput(in, "UTF-8");
            for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
                if (e != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("dbname".equals(p.getName())) {
                    name = p.getAttributeValue(null, "value");
                } else if ("version".equals(p.getName())) {
                    version = Integer.parseInt(p.getAttributeValue(null, "value"));
                } else if ("mapping".equals(p.getName())) {
                    classes.add(p.getAttributeValue(null, "class"));
                }
            }
        } catch (Exception e) {
            // A missing or unreadable litepal.xml is only logged, and litepal.db at version 1 is
            // used, where LitePal stops with a parse exception.
            Log.w(TAG, "no usable assets/litepal.xml: " + e);
        }
        if (!name.endsWith(".db")) {
            name = name + ".db";
        }
        sDb = new SQLiteOpenHelper(context, name, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            // Raising the version does nothing here. makeTable applies schema changes at every
            // open and only creates tables and adds columns. LitePal applies them only when the
            // version rises, and it also drops tables and columns that the models no longer have.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        sDbContext = context;
        sReady.clear();
        for (String cls : classes) {
            try {
                Class<?> c = Class.forName(cls);
                makeTable(sDb, c);
                sReady.add(c);
            } catch (ClassNotFoundException e) {
                Log.w(TAG, "mapped class not found: " + cls);
            }
        }
        return sDb;
    }

    /** Creates the class's table, or adds the columns it lacks. */
    private static void makeTable(SQLiteDatabase db, Class<?> c) {
        String table = table(c);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table + " (id integer primary key autoincrement");
        for (Field f : fields(c)) {
            if (!isId(f)) {
                sql.append(", ").append(column(f)).append(' ').append(sqlType(f.getType()));
            }
        }
        db.execSQL(sql.append(')').toString());
        Set<String> have = new HashSet<>();
        Cursor cur = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        try {
            while (cur.moveToNext()) {
                have.add(cur.getString(cur.getColumnIndex("name")).toLowerCase(Locale.US));
            }
        } finally {
            cur.close();
        }
        for (Field f : fields(c)) {
            if (!have.contains(column(f))) {
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column(f) + " " + sqlType(f.getType()));
            }
        }
    }
}
