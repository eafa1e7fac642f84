/*
 * Keeps share targets in the fixed table "Share_Info", keyed by the name column. Insert counts
 * rows with the same name through SelectSingle, then either calls Update or inserts a full row.
 * UpdateSelect changes only the isSelect flag, and the two SelectAll variants rebuild ShareBean
 * objects from rows. Every instance reassigns the static read and write handles taken from
 * SqliteHelper.
 */
package com.ixberel.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixberel.bean.ShareBean;

import java.util.ArrayList;
import java.util.List;

public class SqliteShareOperate {

    private final String TAG = "SqliteShareOperate";

    public SqliteShareOperate(Context context){

        // Any construction replaces the static handles that all methods here use.
        sqLiteDatabaseWrite = SqliteHelper.getInstance(context).getWritableDatabase();
        sqLiteDatabaseRead = SqliteHelper.getInstance(context).getReadableDatabase();
    }

    private static SQLiteDatabase sqLiteDatabaseWrite;
    private static SQLiteDatabase sqLiteDatabaseRead;
    private static SqliteShareOperate sqliteShareOperate;

    /**
     * The instance is created on the first call only; later calls return it and ignore their
     * context.
     */
    public static SqliteShareOperate getInstence(Context context){

        if (sqliteShareOperate == null){
            sqliteShareOperate = new SqliteShareOperate(context);
        }
        synchronized (sqliteShareOperate){

            return sqliteShareOperate;
        }
    }

    /**
     * Table and column names shared by every query and write below.
     */
    private String table1 = "Share_Info";
    private String table1_key_Name = "name";
    private String table1_key_icon = "icon";
    private String table1_key_packageName = "packageName";
    private String table1_key_activityName = "activityName";
    private String table1_key_select = "isSelect";

    /**
     * 插入数据或者更新数据
     */
    public long Insert(ShareBean bean ){

        // Returns -1 for a null name, and Update's row count when a row with that name exists.
        // Otherwise it returns the new row id, which is -1 if SQLite fails. On the update path
        // only the package and activity names change, so an existing row keeps its isSelect value.
        long insert ;
        if(bean.getName() == null){

            return -1;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put(table1_key_Name ,bean.getName());
        contentValues.put(table1_key_packageName ,bean.getPackageName());
        contentValues.put(table1_key_activityName ,bean.getActivityName());
        contentValues.put(table1_key_select ,bean.getSelect());
        // A count of -1 cannot occur here, because a null name has already returned above.
        int count = SelectSingle(bean.getName());
        if( count > 0 ){
            //数据库存在，更新此项
            insert = Update(bean);
        }else {

            insert = sqLiteDatabaseWrite.insert(table1,null,contentValues);
        }
        return insert;
    }

    /**
     * Returns -1 for a null name, otherwise the number of rows with that name, 0 when there are
     * none.
     */
    public int SelectSingle(String name ){
        int count ;
        if(name == null){

            return -1;
        }
        Cursor cursor = sqLiteDatabaseRead.query(
                table1,
                null,
                (table1_key_Name + " = ?" ),
                new String[]{name}
                , null,
                null,
                null);
        count  = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * 根据名称更新包名和类名
     * @param bean
     * @return
     */
    public int Update(ShareBean bean){
        // Returns -2 for a null bean and -1 for a null name. Only non-null package and activity
        // names are written, and the result is the number of rows changed.
        int  updata ;
        if(bean == null){

            return -2;
        }
        if(bean.getName() == null){

            return -1;
        }

        String activityName = bean. getActivityName();
        String packageName = bean.getPackageName();
        ContentValues values = new ContentValues();
        if(activityName != null){
            values.put(table1_key_activityName,activityName);
        }
        if(packageName != null){
            values.put(table1_key_packageName,packageName);
        }

        updata = sqLiteDatabaseWrite.update(
                table1,
                values,
                (table1_key_Name + " = ?"),
                new String[]{bean.getName()});
        return updata;

    }

    /**
     * 根据名称更新是否选择
     * @param
     * @return
     */
    public int UpdateSelect(String name , int select){

        // Sets isSelect on every row with that name and returns the number of rows changed. The
        // name is not checked for null.
        ContentValues values = new ContentValues();
        values.put(table1_key_select,select);

        int updata = sqLiteDatabaseWrite.update(
                table1,
                values,
                (table1_key_Name + " = ?"),
                new String[]{name});
        return updata;

    }

    public List<ShareBean> SelectAll( ) {

        // An empty table returns null, not an empty list, so callers must check for null. Each row
        // becomes a ShareBean built from name, package name, activity name and select.
        List<ShareBean> shareBeanList = new ArrayList<>();
        Cursor cursor = sqLiteDatabaseRead.query( table1, null, null, null, null, null, null);
        if(cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        while (cursor.moveToNext()){

            String name = cursor.getString(cursor.getColumnIndex(table1_key_Name));
            String packageName = cursor.getString(cursor.getColumnIndex(table1_key_packageName));
            String activityName = cursor.getString(cursor.getColumnIndex(table1_key_activityName));
            int select = cursor.getInt(cursor.getColumnIndex(table1_key_select));
            ShareBean bean = new ShareBean( name,packageName,activityName,  select );

            shareBeanList.add( bean);
        }
        cursor.close();
        return shareBeanList;
    }

    public List<ShareBean> SelectAll( int Select ) {

        List<ShareBean> shareBeanList = new ArrayList<>();
        // The flag is bound as its decimal text; for example, 1 becomes "1". Null is returned when
        // no row has that flag.
        Cursor cursor = sqLiteDatabaseRead.query( table1, null, (table1_key_select + " = ?" ),new String[]{ Select+""}, null, null, null);
        if(cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        while (cursor.moveToNext()){

            String name = cursor.getString(cursor.getColumnIndex(table1_key_Name));
            String packageName = cursor.getString(cursor.getColumnIndex(table1_key_packageName));
            String activityName = cursor.getString(cursor.getColumnIndex(table1_key_activityName));
            int select = cursor.getInt(cursor.getColumnIndex(table1_key_select));
            ShareBean bean = new ShareBean( name,packageName,activityName,  select);
            shareBeanList.add( bean);
        }
        cursor.close();
        return shareBeanList;
    }

}
