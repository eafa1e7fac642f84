/*
 * Maps plain bean objects to SQLite rows by reflection: the table is the class's simple name, and
 * column names come from method names with the first three letters dropped and the rest
 * lowercased. Insert looks for an existing row whose "name" column equals the bean's name value,
 * then either updates that row through UpdataInsert or inserts a new one. The select methods read
 * rows back and build new instances through the class's no-argument constructor and its void
 * methods. Reads go through one shared static database handle and writes through another, both
 * taken from SqliteHelper.
 */
package com.ixberel.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class SqliteOperate {
    /**
     * Log tag for the error logs written in Insert, UpdataInsert and getSingleObject.
     */
    private final String TAG = "lsyUtils";

    /**
     * These static handles are reassigned every time the constructor runs, and every query and
     * write in this class goes through them.
     */
    private static SQLiteDatabase sqLiteDatabaseWrite;
    private static SQLiteDatabase sqLiteDatabaseRead;
    private static SqliteOperate sqliteOperate;

    /**
     * The constructor is public, so any direct construction also replaces the shared handles.
     */
    public SqliteOperate( Context context) {

        sqLiteDatabaseWrite = SqliteHelper.getInstance(context).getWritableDatabase();
        sqLiteDatabaseRead = SqliteHelper.getInstance(context).getReadableDatabase();
    }

    /**
     * The instance is created only on the first call; later calls return it and ignore their
     * context.
     */
    public static SqliteOperate getInstence( Context context ) {

        if (sqliteOperate == null) {
            sqliteOperate = new SqliteOperate(context);
        }
        synchronized (sqliteOperate) {

            return sqliteOperate;
        }
    }

    /**
     * @param obj 根据obj获取其所在的table
     * @return
     */
    public long Insert(Object obj) {

        // The result is -2 when the counts below differ, -4 or -3 when reading the name fails, and
        // -5 when building the values fails. Otherwise it is the row count from UpdataInsert, or
        // the row id from SQLite insert, which is -1 on failure. The initial -1 is always
        // replaced.
        long  insert = -1;
        // An object of class Device, for example, is stored in the table "Device".
        String tableName = obj.getClass().getSimpleName();  //数据库的table
        //obj 的属性
        Field[] fields = obj.getClass().getDeclaredFields();
        //obj 的返回值是非void得值的method的名和内容获取
        Method[] rMethod = getReturnMethod(obj);

        // The number of value-returning declared methods must equal the number of declared fields.
        // For example, three fields with three getters and three setters pass, since three equals
        // three. One extra value-returning helper makes it four against three and returns -2.
        if (rMethod.length != fields.length) {
            Log.e(TAG, "SqliteOperate obj method and field is not matching");
            return -2;
        }

        String name = null;
        Cursor cursor = null;

        for (int i = 0; i < rMethod.length; i++) {
            // Column name derivation: "getName" becomes "name". The method that maps to the name
            // column supplies the key for the existence check.
            String rMethodName = rMethod[i].getName().substring(3).toLowerCase();//获取name
            if (rMethodName.equals("name")) {
                try {
                    // This cast needs that method to return a String. The cursor is opened only
                    // when such a method exists.
                    name = (String) rMethod[i].invoke(obj);

                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    return -4;
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                    return -3;
                }
                // The existence check matches on the column "name", as UpdataInsert does.
                cursor = sqLiteDatabaseRead.query( tableName, null, "name = ?", new String[]{name}, null, null, null);
            }
        }

        // With no name method the cursor stays null, so the object is always inserted as a new
        // row. Otherwise, any row with an equal name turns this call into an update.
        if (cursor != null && cursor.getCount() > 0) {
            //数据库存在，更新此项
            insert = UpdataInsert(obj, name);
        } else {
            // The values are built from the same method list used in the count check above.
            ContentValues values = getReturnValues(obj, rMethod);
            if (values == null) {
                return -5;
            }

            insert = sqLiteDatabaseWrite.insert(tableName, null, values);
        }
        if (cursor != null) {
            cursor.close();
        }
        return insert;
    }

    /**
     * @param obj
     * @return -5: 获取数据失败   / 0  更新失败
     */
    private int UpdataInsert( Object obj, String name ) {

        // Rebuilds the full value set, including the name column itself, and updates every row
        // whose name equals the given name. It returns -5 when reading any value fails, otherwise
        // the number of rows changed.
        int updata;
        String tableName = obj.getClass().getSimpleName();  //数据库的table

        //obj 的返回值是非void的值的method的名和内容获取
        Method[] rMethod = getReturnMethod(obj);
        ContentValues values = getReturnValues(obj, rMethod);
        if (values == null) {
            return -5;
        }
        updata = sqLiteDatabaseWrite.update(
                tableName,
                values,
                "name = ?",
                new String[]{name});
        Log.e(TAG, "update = " + updata);
        return updata;
    }

    public List<? extends Object> SelectAll( Class tClass ) {

        // An empty table gives an empty list, never null. Each row becomes a new instance of
        // tClass, filled by its void methods.
        List beanList = new ArrayList();
        String tableName = tClass.getSimpleName();              //数据库的table
        Cursor cursor = sqLiteDatabaseRead.query(tableName, null, null, null, null, null, null);
        int count = cursor.getCount();
        if (count == 0) {
            cursor.close();
            return beanList;
        }
        String[] columnName = cursor.getColumnNames();
        if (columnName == null || columnName.length == 0) {
            cursor.close();
            return beanList;
        }
        // The setters are looked up once and reused for every row.
        Method[] vMethod = getSetMethod(tClass);
        while (cursor.moveToNext()) {

            Object object = getSingleObject(tClass, vMethod, cursor);
            beanList.add(object);
        }
        cursor.close();
        return beanList;
    }

    /**
     * 一次获取十条数据
     * @param tClass
     * @param key
     * @param pageNu
     * @return
     */
    public List<? extends Object> SelectPage( Class tClass, String key, int pageNu ) {

        // The selection is written as plain text "key > pageNu" with a limit of "10". For example,
        // key "id" and pageNu 20 give "id > 20", which returns at most ten rows whose id exceeds
        // 20. pageNu therefore acts as a lower bound on the key column, not as a page index. The
        // key goes into the SQL text as a column name, not as a bound argument.
        List beanList = new ArrayList();
        String tableName = tClass.getSimpleName();              //数据库的table
        Cursor cursor = sqLiteDatabaseRead.query(tableName, null, (key + " > "+pageNu), null, null, null, null,"10");
        int count = cursor.getCount();
        if (count == 0) {
            cursor.close();
            return beanList;
        }
        String[] columnName = cursor.getColumnNames();
        if (columnName == null || columnName.length == 0) {
            cursor.close();
            return beanList;
        }
        Method[] vMethod = getSetMethod(tClass);
        while (cursor.moveToNext()) {

            Object object = getSingleObject(tClass, vMethod, cursor);
            beanList.add(object);
        }
        cursor.close();
        return beanList;
    }

    public Object SelectSingle( Class tClass, String key, String value ) {

        // Matches key = value with value bound as an argument. Only the first matching row becomes
        // an object; no match returns null.
        String tableName = tClass.getSimpleName();              //数据库的table
        Method[] vMethod = getSetMethod(tClass);
        Cursor cursor = sqLiteDatabaseRead.query(
                tableName,
                null,
                (key + "=?"),
                new String[]{value},
                null,
                null,
                null);
        if (cursor == null) {
            return null;
        }
        if (cursor.moveToNext()) {

            Object object = getSingleObject(tClass, vMethod, cursor);
            cursor.close();
            return object;
        } else {
            cursor.close();
            return null;
        }
    }

    /**
     * @param obj
     * @return 返回 obj 中非void 的 method
     */
    private Method[] getReturnMethod( Object obj ) {

        // Collects every declared method whose return type is not void, getters and any other
        // value-returning method alike. This list drives both the column values and Insert's count
        // check.
        Method[] methods = obj.getClass().getDeclaredMethods();
        ArrayList<Method> rList = new ArrayList<>();
        for (int i = 0; i < methods.length; i++) {
            if (!methods[i].getReturnType().getSimpleName().equals("void")) {
                rList.add(methods[i]);
            }
        }
        Method[] rMethod = new Method[rList.size()];
        return rList.toArray(rMethod);
    }


    /**
     * @param obj     bean类
     * @param rMethod bean 中方法作为字段 ，有返回值的 String
     * @return
     */
    private ContentValues getReturnValues( Object obj, Method[] rMethod ) {

        // A method name starting with "get" loses those letters and is lowercased, so "getPrice"
        // becomes "price"; any other name is kept unchanged. Only the String, int, long, double
        // and byte[] return types are written; other types are skipped without error.
        ContentValues values = new ContentValues();

        for (int i = 0; i < rMethod.length; i++) {
            String rMethodName = rMethod[i].getName();
            if (rMethodName.startsWith("get")) {
                rMethodName = rMethodName.substring(3).toLowerCase();
            }
            try {
                String typeName = rMethod[i].getReturnType().getSimpleName();
                if (typeName.equals("String")) {
                    String str = (String) rMethod[i].invoke(obj);
                    values.put(rMethodName, str);

                } else if (typeName.equals("int")) {
                    int id = (int) rMethod[i].invoke(obj);
                    values.put(rMethodName, id);

                } else if (typeName.equals("long")) {
                    long timestamp = (long) rMethod[i].invoke(obj);
                    values.put(rMethodName, timestamp);

                } else if (typeName.equals("double")) {

                    double price = (double) rMethod[i].invoke(obj);
                    values.put(rMethodName, price);

                } else if (typeName.equals("byte[]")) {
                    byte[] data = (byte[]) rMethod[i].invoke(obj);
                    values.put(rMethodName, data);
                }
            } catch (IllegalAccessException e) {
                // Any access or invocation failure discards the whole set. values becomes null and
                // the loop stops, and the callers report this as -5.
                e.printStackTrace();
                values = null;
                break;
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                values = null;
                break;
            }
        }
        return values;
    }


    /**
     * @param tClass
     * @return 返回值为void的方法
     */
    private Method[] getSetMethod( Class tClass ) {

        // Every declared void method is treated as a setter. getSingleObject then reads the type
        // of its first parameter.
        Method[] methods = tClass.getDeclaredMethods();
        ArrayList<Method> vList = new ArrayList<>();
        for (int i = 0; i < methods.length; i++) {
            if (methods[i].getReturnType().getSimpleName().equals("void")) {
                vList.add(methods[i]);
            }
        }
        Method[] vMethod = new Method[vList.size()];
        return vList.toArray(vMethod);
    }

    /**
     * @param tClass  T 的class
     * @param vMethod 所有的set方法
     * @param cursor  原始数据库中一行单独数据
     * @return 根据原始数据构造一个数据对象
     */
    private Object getSingleObject( Class tClass, Method[] vMethod, Cursor cursor ) {

        Object object = null;
        try {
            // newInstance needs an accessible no-argument constructor. If it throws, the catch
            // below leaves object null, and null is returned.
            object = tClass.newInstance();
            for (int i = 0; i < vMethod.length; i++) {
                String parameter = vMethod[i].getParameterTypes()[0].getSimpleName();//获取set的参数类型
                // "setPackageName" becomes "packagename", the same column name that
                // "getPackageName" yields in getReturnValues.
                String methodName = vMethod[i].getName().substring(3).toLowerCase();

                if (parameter.equals("int")) {

                    // getColumnIndex returns -1 when the column is missing. The cursor error this
                    // causes is absorbed by the catch below.
                    int index = cursor.getColumnIndex(methodName);
                    int value = cursor.getInt(index);
                    vMethod[i].invoke(object, value);

                } else if (parameter.equals("String")) {

                    String value = cursor.getString(cursor.getColumnIndex(methodName));
                    // Each String column read is logged at error level under the tag.
                    Log.e(TAG, "name = " + value);
                    vMethod[i].invoke(object, value);

                } else if (parameter.equals("double")) {

                    double value = cursor.getDouble(cursor.getColumnIndex(methodName));

                    vMethod[i].invoke(object, value);

                } else if (parameter.equals("long")) {
                    long value = cursor.getLong(cursor.getColumnIndex(methodName));
                    vMethod[i].invoke(object, value);

                } else if (parameter.equals("byte[]")) {

                    byte[] value = cursor.getBlob(cursor.getColumnIndex(methodName));
                    // The cast to Object passes the array as one argument rather than spreading it
                    // as varargs.
                    vMethod[i].invoke(object, (Object) value);
                }
            }
        } catch (Exception e) {
            // Any exception stops filling the object. It is returned with only the setters called
            // before the failure.
            e.printStackTrace();
        }
        return object;
    }

}
