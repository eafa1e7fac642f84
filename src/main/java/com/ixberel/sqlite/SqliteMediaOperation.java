/*
 * Stores and reads media file records in one SQLite table, where nearly every query matches rows
 * by file name, through a shared instance got from getInstence. The constructor takes writable and
 * readable handles from SqliteHelper and keeps them in static fields that every method uses.
 * Insert picks between a plain insert and UpdateItem by first looking the name up with
 * SelectSingle, while the Updata methods each overwrite a fixed set of columns for rows matching a
 * name. SelectLocal and SelectNfs page through rows by flag, and each keeps its own static
 * position, so a listing must start with page 1 and then go on in order.
 */
package com.ixberel.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixberel.bean.FileBean;
import com.ixberel.utils.LogUtils;

import java.util.ArrayList;

public class SqliteMediaOperation {
    /**
     * Log prefix, used only by the log line in SelectNfs.
     */
    private final String TAG = "SqliteOperation";
    /**
     * The instance handed out by getInstence, created on its first call and then kept in this
     * static field.
     */
    private static SqliteMediaOperation sqliteMediaOperation;
    /**
     * Static, so every instance shares these handles and each constructor call replaces them for
     * all users.
     */
    private static SQLiteDatabase sqLiteDatabaseWrite;
    private static SQLiteDatabase sqLiteDatabaseRead;
    private String table1 = "fileList";

    /**
     * Column names of the fileList table; fileName is the column every lookup, update and delete
     * in this class matches on.
     */
    private String table1_key_fileName = "fileName";
    private String table1_key_time = "time";
    private String table1_key_cachepath = "cachePath";
    private String table1_key_thumbPath = "thumbPath";
    private String table1_key_nfsPath = "nfsPath";
    private String table1_key_fileTime = "fileTime";
    private String table1_key_position = "position";
    private String table1_key_size = "size";
    private String table1_key_isNfs = "isNfs";
    private String table1_key_isLocal = "isLocal";

    /**
     * fileTime bounds of the next SelectLocal and SelectNfs page: Long.MAX_VALUE after page 1,
     * then the fileTime of the last row of the latest non-empty page.
     */
    private static long currentLocal;
    private static long currentNfs;
    // rowid of the last row returned, to go on among rows of the same fileTime
    private static long currentLocalRow;
    /**
     * Rowid bound for SelectNfs, kept apart from currentLocalRow so the two listings never move
     * each other's position.
     */
    private static long currentNfsRow;

    /**
     * Both handles come from the same SqliteHelper.getInstance call with the given context.
     */
    public SqliteMediaOperation(Context context) {
        sqLiteDatabaseWrite = SqliteHelper.getInstance(context).getWritableDatabase();
        sqLiteDatabaseRead = SqliteHelper.getInstance(context).getReadableDatabase();
    }

    /**
     * Only the first call builds the instance, so the context passed on later calls is ignored.
     */
    public static SqliteMediaOperation getInstence(Context context) {

        if (sqliteMediaOperation == null) {
            sqliteMediaOperation = new SqliteMediaOperation(context);
        }

        synchronized (sqliteMediaOperation) {
            return sqliteMediaOperation;
        }
    }

    /**
     * Returns the new row id from insert. If the name is already stored, it updates instead and
     * returns the updated row count. Returns -1 for a null name.
     */
    public long Insert(FileBean fileBean) {
        // Checked before any lookup, since the existence test and both write paths match on the
        // name.
        if (fileBean.getFileName() == null) {
            return -1;
        }
        // These values are used only on the insert branch; the update branch builds its own,
        // smaller set inside UpdateItem.
        ContentValues values = new ContentValues();
        values.put(table1_key_cachepath, fileBean.getCachePath());
        values.put(table1_key_thumbPath, fileBean.getThumbPath());
        values.put(table1_key_size, fileBean.getSize());
        values.put(table1_key_isLocal, fileBean.getIsLocal());
        values.put(table1_key_nfsPath, fileBean.getNfsPath());
        values.put(table1_key_fileTime, fileBean.getFileTime());
        values.put(table1_key_position, fileBean.getPosition());
        values.put(table1_key_isNfs, fileBean.getIsNfs());
        values.put(table1_key_time, fileBean.getTime());

        // A row of this name exists, so the partial update keeps stored fields the bean leaves
        // unset.
        if (SelectSingle(fileBean.getFileName()) != null) {
            // Returns the updated row count, or -2 when the bean sets no field UpdateItem writes.
            return UpdateItem(fileBean);
        } else {
            // fileName is put only on this branch, because on the update branch the name is the
            // match key and is not rewritten.
            values.put(table1_key_fileName, fileBean.getFileName());
            // SQLiteDatabase.insert returns the new rowid, or -1 when the insert fails.
            return sqLiteDatabaseWrite.insert(table1, null, values);
        }
    }

    /**
     * Reads only the first row with the name and returns null when none matches; the cursor is
     * closed on both paths.
     */
    public FileBean SelectSingle(String fileName) {
        FileBean fileBean = null;
        // A null column list returns all columns, so every field below can be read by name.
        Cursor cursor = sqLiteDatabaseRead.query(table1, null, table1_key_fileName + " = ?", new String[]{fileName}, null, null, null);
        if (cursor.moveToFirst()) {
            String cachePath = cursor.getString(cursor.getColumnIndex(table1_key_cachepath));
            String thumbPath = cursor.getString(cursor.getColumnIndex(table1_key_thumbPath));
            String nfsPath = cursor.getString(cursor.getColumnIndex(table1_key_nfsPath));
            String time = cursor.getString(cursor.getColumnIndex(table1_key_time));
            int size = cursor.getInt(cursor.getColumnIndex(table1_key_size));
            int position = cursor.getInt(cursor.getColumnIndex(table1_key_position));
            int isNfs = cursor.getInt(cursor.getColumnIndex(table1_key_isNfs));
            int isLocal = cursor.getInt(cursor.getColumnIndex(table1_key_isLocal));
            long fileTime = cursor.getLong(cursor.getColumnIndex(table1_key_fileTime));
            // The argument order differs from the read order; it is the same order every builder
            // in this class uses.
            fileBean = new FileBean(nfsPath, fileName, time, cachePath, thumbPath, size, fileTime, position, isLocal, isNfs);
        }

        cursor.close();
        return fileBean;
    }

    /**
     * Partial update: null strings, zero fileTime or size, and a flag of 10 are skipped, and
     * position is never written. Returns -1 for a null name, -2 when nothing is left, otherwise
     * the rows updated. Example: a bean with only nfsPath set, both flags 10 and zero size and
     * fileTime updates nfsPath alone.
     */
    public int UpdateItem(FileBean fileBean) {
        String fileName = fileBean.getFileName();
        if (fileName == null)
            return -1;
        ContentValues values = new ContentValues();
        String cachepath = fileBean.getCachePath();
        if (cachepath != null)
            values.put(table1_key_cachepath, cachepath);
        String thumbPath = fileBean.getThumbPath();
        if (thumbPath != null)
            values.put(table1_key_thumbPath, thumbPath);
        String nfsPath = fileBean.getNfsPath();
        if (nfsPath != null)
            values.put(table1_key_nfsPath, fileBean.getNfsPath());
        long fileTime = fileBean.getFileTime();
        // A zero fileTime counts as unset, so a stored fileTime can't be set back to 0 through
        // this method.
        if (fileTime != 0)
            values.put(table1_key_fileTime, fileBean.getFileTime());
        // a flag value of 10 leaves the stored flag unchanged
        int isNfs = fileBean.getIsNfs();
        if (isNfs != 10)
            values.put(table1_key_isNfs, isNfs);
        int isLocal = fileBean.getIsLocal();
        if (isLocal != 10)
            values.put(table1_key_isLocal, isLocal);
        long size = fileBean.getSize();
        // Size 0 is taken as unset in the same way, so a stored size can't be cleared to 0 here.
        if (size != 0)
            values.put(table1_key_size, fileBean.getSize());
        String time = fileBean.getTime();
        if (time != null)
            values.put(table1_key_time, fileBean.getTime());
        // SQLiteDatabase.update rejects empty values, so the call is skipped and -2 reports that
        // nothing was written.
        if (values.size() == 0)
            return -2;
        return sqLiteDatabaseWrite.update(table1, values, table1_key_fileName + " = ?", new String[]{fileName});
    }

    /**
     * Keyset paging by fileTime, newest first, 10 rows per call; rows of the same fileTime come by
     * rowid, highest first. Page 1 restarts from Long.MAX_VALUE, and any other page value
     * continues from the last call. For example, if page 1 ends at fileTime 5000 and rowid 7, the
     * next call asks for fileTime < 5000, or fileTime 5000 with a rowid below 7.
     */
    public ArrayList<FileBean> SelectLocal(int page, int Local) {
        ArrayList<FileBean> listBean = new ArrayList<>();
        if (page == 1) {
            currentLocal = Long.MAX_VALUE;
            currentLocalRow = Long.MAX_VALUE;
        }
        // Bind values go in as strings in placeholder order: the flag, the fileTime bound twice
        // for the two tests, then the rowid bound.
        String args[] = {Local + "", currentLocal + "", currentLocal + "", currentLocalRow + ""};
        // rowid is asked for besides * so the last row's rowid can be read by name. AND binds
        // tighter than OR, so the parentheses read as fileTime < bound, or fileTime = bound with
        // rowid < bound, all under the isLocal test.
        Cursor cursor = sqLiteDatabaseRead.query(table1, new String[]{"*", "rowid"}, table1_key_isLocal + " = ? and (" + table1_key_fileTime + " < ? or " + table1_key_fileTime + " = ? and rowid < ?)", args, null, null, table1_key_fileTime + " DESC, rowid DESC", "10");
        // The column count comes from the projection, not from rows, so an empty page reaches the
        // loop, adds nothing and leaves both bounds as they were.
        if (cursor.getColumnCount() == 0) {
            cursor.close();
            return listBean;
        }
        while (cursor.moveToNext()) {

            int isLocal = cursor.getInt(cursor.getColumnIndex(table1_key_isLocal));
            int size = cursor.getInt(cursor.getColumnIndex(table1_key_size));

            String fileName = cursor.getString(cursor.getColumnIndex(table1_key_fileName));
            String cachePath = cursor.getString(cursor.getColumnIndex(table1_key_cachepath));
            String nfsPath = cursor.getString(cursor.getColumnIndex(table1_key_nfsPath));
            String thumbPath = cursor.getString(cursor.getColumnIndex(table1_key_thumbPath));
            long fileTime = cursor.getLong(cursor.getColumnIndex(table1_key_fileTime));
            int position = cursor.getInt(cursor.getColumnIndex(table1_key_position));
            int isNfs = cursor.getInt(cursor.getColumnIndex(table1_key_isNfs));
            String time = cursor.getString(cursor.getColumnIndex(table1_key_time));
            FileBean fileBean = new FileBean(nfsPath, fileName, time, cachePath, thumbPath, size, fileTime, position, isLocal, isNfs);
            listBean.add(fileBean);
            // Only the last row of the page moves the bounds, so the next call starts just after
            // it.
            if (cursor.isLast()) {
                currentLocal = fileTime;
                currentLocalRow = cursor.getLong(cursor.getColumnIndex("rowid"));
            }
        }
        cursor.close();
        return listBean;
    }

    /**
     * Same keyset paging as SelectLocal, but filtered on isNfs and driven by the currentNfs pair,
     * so the two listings page independently.
     */
    public ArrayList<FileBean> SelectNfs(int page, int nfsFlag) {

        ArrayList<FileBean> listBean = new ArrayList<>();
        if (page == 1) {
            currentNfs = Long.MAX_VALUE;
            currentNfsRow = Long.MAX_VALUE;
        }

        String args[] = {nfsFlag + "", currentNfs + "", currentNfs + "", currentNfsRow + ""};


        // Logs the fileTime bound this page starts from.
        LogUtils.e(TAG + " currentPosition = " + currentNfs);
        // Same clause as in SelectLocal with isNfs as the flag column; the limit of 10 makes one
        // page.
        Cursor cursor = sqLiteDatabaseRead.query(table1, new String[]{"*", "rowid"}, table1_key_isNfs + " = ? and (" + table1_key_fileTime + " < ? or " + table1_key_fileTime + " = ? and rowid < ?)", args, null, null, table1_key_fileTime + " DESC, rowid DESC", "10");

        if (cursor.getColumnCount() == 0) {
            cursor.close();
            return listBean;
        }
        while (cursor.moveToNext()) {

            int isLocal = cursor.getInt(cursor.getColumnIndex(table1_key_isLocal));
            int size = cursor.getInt(cursor.getColumnIndex(table1_key_size));

            String fileName = cursor.getString(cursor.getColumnIndex(table1_key_fileName));
            String cachePath = cursor.getString(cursor.getColumnIndex(table1_key_cachepath));
            String nfsPath = cursor.getString(cursor.getColumnIndex(table1_key_nfsPath));
            String thumbPath = cursor.getString(cursor.getColumnIndex(table1_key_thumbPath));
            long fileTime = cursor.getLong(cursor.getColumnIndex(table1_key_fileTime));
            int position = cursor.getInt(cursor.getColumnIndex(table1_key_position));
            int isNfs = cursor.getInt(cursor.getColumnIndex(table1_key_isNfs));
            String time = cursor.getString(cursor.getColumnIndex(table1_key_time));


            FileBean fileBean = new FileBean(nfsPath, fileName, time, cachePath, thumbPath, size, fileTime, position, isLocal, isNfs);
            listBean.add(fileBean);
            // As in SelectLocal, the last row's fileTime and rowid become the start of the next
            // page.
            if (cursor.isLast()) {
                currentNfs = fileTime;
                currentNfsRow = cursor.getLong(cursor.getColumnIndex("rowid"));
            }
        }
        cursor.close();

        return listBean;

    }

    /**
     * Counts rows named fileName plus rows named with every ".jpg" replaced by ".mp4". Example:
     * "a.jpg" counts "a.jpg" and "a.mp4" rows; a name with no ".jpg" is queried twice with the
     * same value, so one row counts as 2.
     */
    public int SelectFileNum(String fileName) {//只要文件名

        //只是判断图片和视频文件的个数

        Cursor cursor = sqLiteDatabaseRead.query(table1, null, table1_key_fileName + " = ?"
                , new String[]{fileName}, null, null, null);
        int num = cursor.getCount();

        String name_video = fileName.replace(".jpg", ".mp4");
        Cursor cursorVideo = sqLiteDatabaseRead.query(table1, null, table1_key_fileName + " = ?"
                , new String[]{name_video}, null, null, null);
        num += cursorVideo.getCount();
        cursor.close();
        cursorVideo.close();
        return num;
    }

    /**
     * Returns {isLocal, isNfs} from the first matching row, or {0, 0} when none matches, so a
     * missing row reads the same as one with both flags 0.
     */
    public int[] getFlags(String fileName) {
        Cursor cursor = sqLiteDatabaseRead.query(table1, null, table1_key_fileName + " = ?", new String[]{fileName}, null, null, null);
        int[] flag = {0, 0};
        if (cursor.moveToFirst()) {
            int isNfs = cursor.getInt(cursor.getColumnIndex(table1_key_isNfs));
            int isLocal = cursor.getInt(cursor.getColumnIndex(table1_key_isLocal));
            flag[0] = isLocal;
            flag[1] = isNfs;
        }
        cursor.close();
        return flag;
    }

    public int DeleteLocalAll() {
        // Deletes every row whose name differs from "a" and returns the count; a row with a null
        // name stays, since != against NULL is not true.
        return sqLiteDatabaseWrite.delete(table1, table1_key_fileName + "!= ?", new String[]{"a"});
    }


    public ArrayList<FileBean> getDeleteFiles() {
        // Matches rows with isNfs other than 1 and isLocal equal to 0; == is SQLite's alias for =,
        // and rows with a null isNfs don't match.
        Cursor cursor = sqLiteDatabaseRead.query(table1, null, table1_key_isNfs + " != ? and " + table1_key_isLocal + " == ?", new String[]{"1", "0"}, null, null, null);
        int numOfFiles = cursor.getCount();
        // Returns null rather than an empty list when nothing matches, so callers must check for
        // null.
        if (numOfFiles == 0) {
            cursor.close();
            return null;
        }

        ArrayList<FileBean> listBean = new ArrayList<>();
        while (cursor.moveToNext()) {
            int isLocal = cursor.getInt(cursor.getColumnIndex(table1_key_isLocal));

            int size = cursor.getInt(cursor.getColumnIndex(table1_key_size));

            String fileName = cursor.getString(cursor.getColumnIndex(table1_key_fileName));

            String cachePath = cursor.getString(cursor.getColumnIndex(table1_key_cachepath));

            String nfsPath = cursor.getString(cursor.getColumnIndex(table1_key_nfsPath));
            String thumbPath = cursor.getString(cursor.getColumnIndex(table1_key_thumbPath));
            long fileTime = cursor.getLong(cursor.getColumnIndex(table1_key_fileTime));
            int position = cursor.getInt(cursor.getColumnIndex(table1_key_position));
            int isNfs = cursor.getInt(cursor.getColumnIndex(table1_key_isNfs));
            String time = cursor.getString(cursor.getColumnIndex(table1_key_time));
            FileBean fileBean = new FileBean(nfsPath, fileName, time, cachePath, thumbPath, size, fileTime, position, isLocal, isNfs);
            listBean.add(fileBean);

        }
        cursor.close();
        return listBean;

    }

    /**
     * Returns cachePath of the first row with that name, or null when none matches or the stored
     * value is null.
     */
    public String getFilePath(String fileName) {
        Cursor cursor = sqLiteDatabaseRead.query(table1, new String[]{table1_key_cachepath}, table1_key_fileName + " = ?", new String[]{fileName}, null, null, null);
        String path = null;
        if (cursor.getCount() != 0 && cursor.moveToFirst()) {
            path = cursor.getString(cursor.getColumnIndex(table1_key_cachepath));
        }
        cursor.close();
        return path;

    }

    /**
     * Same lookup as getFilePath, reading nfsPath instead.
     */
    public String getNfsPath(String fileName) {
        Cursor cursor = sqLiteDatabaseRead.query(table1, new String[]{table1_key_nfsPath}, table1_key_fileName + " = ?", new String[]{fileName}, null, null, null);
        String path = null;
        if (cursor.getCount() != 0 && cursor.moveToFirst()) {
            path = cursor.getString(cursor.getColumnIndex(table1_key_nfsPath));
        }
        cursor.close();
        return path;
    }

    /**
     * Same lookup again, reading thumbPath.
     */
    public String getThumbPath(String fileName) {
        Cursor cursor = sqLiteDatabaseRead.query(table1, new String[]{table1_key_thumbPath}, table1_key_fileName + " = ?", new String[]{fileName}, null, null, null);
        String path = null;
        if (cursor.getCount() != 0 && cursor.moveToFirst()) {
            path = cursor.getString(cursor.getColumnIndex(table1_key_thumbPath));
        }
        cursor.close();
        return path;
    }

    /**
     * Sets isLocal on every row with that name and returns the rows changed, 0 when none matches.
     */
    public int UpdataItemLocal(int isLocal, String fileName) {
        ContentValues values = new ContentValues();
        values.put(table1_key_isLocal, isLocal);
        return sqLiteDatabaseWrite.update(table1, values, table1_key_fileName + " = ?", new String[]{fileName});
    }

    /**
     * Unlike UpdateItem, all four columns are written as given, so a null nfsPath or a zero size
     * or fileTime overwrites what is stored. The name matched comes from the parameter, not from
     * the bean.
     */
    public int UpdataItemNfs(FileBean fileBean, String fileName) {
        ContentValues values = new ContentValues();
        values.put(table1_key_isNfs, fileBean.getIsNfs());
        values.put(table1_key_nfsPath, fileBean.getNfsPath());
        values.put(table1_key_size, fileBean.getSize());
        values.put(table1_key_fileTime, fileBean.getFileTime());
        return sqLiteDatabaseWrite.update(table1, values, table1_key_fileName + " = ?", new String[]{fileName});//返回的是更新成功的条数
    }

    /**
     * Writes isNfs alone and returns the rows changed.
     */
    public int UpdataItemIsNfs(String fileName, int isNfs) {
        ContentValues values = new ContentValues();
        values.put(table1_key_isNfs, isNfs);
        return sqLiteDatabaseWrite.update(table1, values, table1_key_fileName + " = ?", new String[]{fileName});//返回的是更新成功的条数
    }

    /**
     * A null thumbPath is written as is and clears the stored path.
     */
    public int UpdataItemThumbPath(String thumbPath, String fileName) {
        ContentValues values = new ContentValues();
        values.put(table1_key_thumbPath, thumbPath);
        return sqLiteDatabaseWrite.update(table1, values, table1_key_fileName + " = ?", new String[]{fileName});
    }

    /**
     * A null time skips the write; nothing is returned, so the caller can't tell whether a row
     * matched.
     */
    public void UpdataItemTime(String fileName, String time) {
        if (time != null) {
            ContentValues values = new ContentValues();
            values.put(table1_key_time, time);
            sqLiteDatabaseWrite.update(table1, values, table1_key_fileName + " = ?", new String[]{fileName});
        }
    }

    /**
     * Moves every row from flag oldNfs to isNfs in one statement; for example, UpdataAllNfs(1, 0)
     * sets isNfs to 0 on all rows holding 1.
     */
    public int UpdataAllNfs(int oldNfs, int isNfs) {
        ContentValues values = new ContentValues();
        values.put(table1_key_isNfs, isNfs);
        return sqLiteDatabaseWrite.update(table1, values, table1_key_isNfs + " = ?", new String[]{oldNfs + ""});//返回的是更新成功的条数
    }

    /**
     * Overwrites only cachePath and size from the bean, matching rows by the fileName parameter.
     */
    public int UpdataItem(FileBean fileBean, String fileName) {
        ContentValues values = new ContentValues();
        values.put(table1_key_cachepath, fileBean.getCachePath());
        values.put(table1_key_size, fileBean.getSize());
        return sqLiteDatabaseWrite.update(table1, values, table1_key_fileName + " = ?", new String[]{fileName});//返回的是更新成功的条数
    }


    /**
     * cachePath and isLocal = 1 go in one update, so the path and the flag change together.
     */
    public int UpdataDownloadItem(String cachePath, String fileName) {
        ContentValues values = new ContentValues();
        values.put(table1_key_cachepath, cachePath);
        values.put(table1_key_isLocal, 1);
        return sqLiteDatabaseWrite.update(table1, values, table1_key_fileName + " = ?", new String[]{fileName});
    }


    /**
     * Deletes every row with that name and returns how many were removed.
     */
    public int DeleteItem(String fileName) {
        return sqLiteDatabaseWrite.delete(table1, table1_key_fileName + " = ?", new String[]{fileName});
    }
}
