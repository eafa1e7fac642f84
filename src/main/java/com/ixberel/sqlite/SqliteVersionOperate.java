/*
 * Saves device upgrade records in the table "Device_Version", keyed by the name column. Insert
 * asks SelectSingle whether the name exists, then hands an existing record to Updata or writes a
 * full new row. Updata writes only the fields that are set, while Select and SelectAll rebuild
 * VersionBean objects from rows. The single instance takes its read and write handles from
 * SqliteHelper once, in the private constructor.
 */
package com.ixberel.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixberel.bean.VersionBean;
import com.ixberel.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Class   : SqliteVersionOperate
 * Describe : 用于保存设备升级的版本信息
 */

public class SqliteVersionOperate {

    private final String tableName = "Device_Version";

    /**
     * The single instance is created lazily by getInstance. Later calls ignore their context.
     */
    private static SqliteVersionOperate operate;

    public static SqliteVersionOperate getInstance( Context context ) {

        if (operate == null) {

            operate = new SqliteVersionOperate(context);
        }

        synchronized (operate) {

            return operate;
        }

    }

    /**
     * Column names used by every write and query below.
     */
    private final String DeviceName = "name";
    private final String DeviceVersion = "deviceVersion";
    private final String DeviceDownLoadVersion = "version";
    private final String DeviceFileLength = "length";
    private final String DeviceVerify = "verify";
    private final String DeviceDownLoadPath = "downloadPath";
    private final String DeviceFilePath = "filePath";
    private final String DeviceDownLoadImagePath = "imagePath";
    private final String DeviceExplain = "explain";
    private final String DeviceUpdateMsg = "updateMsg";
    private final String DeviceDownLoadUpdateFilePath = "updateFilePath";
    private final String DeviceUpdateTime = "updateTime";
    /**
     * These are set once, because only getInstance can call the private constructor.
     */
    private SQLiteDatabase sqLiteWrite;
    private SQLiteDatabase sqLiteRead;

    private SqliteVersionOperate( Context context ) {

        sqLiteWrite = SqliteHelper.getInstance(context).getWritableDatabase();
        sqLiteRead = SqliteHelper.getInstance(context).getReadableDatabase();
    }


    /**
     * @param bean
     * @return >0 :   success
     */
    public int Insert( VersionBean bean ) {
        // Returns -1 for a null bean, -5 for an empty name, and -6 for a new record without a
        // device version. An existing name returns Updata's row count; otherwise the result is the
        // new row id, or -1 from SQLite on failure.
        if (bean == null) {
            return -1;
        } else {
            long insert ;

            String fileName = bean.getName();
            LogUtils.e("fileName = " + fileName);
            if (fileName == null || fileName.length() == 0) {
                return -5;
            }
            //返回数据值   大于0 则有重复数据    = -1 则无重复数据
            int select = SelectSingle(fileName);
            LogUtils.e("select = " + select);
            if (select != -1) {
                // The update path skips the device version check below.
                insert = Updata(bean);
                LogUtils.e("update = " + insert);
            } else {

                ContentValues values = new ContentValues();
                values.put(DeviceName, fileName);
                // A new row needs a non-empty device version. The check runs before anything is
                // written.
                if (bean.getDeviceVersion() == null || bean.getDeviceVersion().length() == 0) {
                    return -6;
                }

                values.put(DeviceVersion, bean.getDeviceVersion());
                values.put(DeviceDownLoadVersion, bean.getNetVersion());
                values.put(DeviceFileLength, bean.getLength());
                values.put(DeviceVerify, bean.getVerify());
                values.put(DeviceDownLoadPath, bean.getFilePath());
                values.put(DeviceFilePath, bean.getLocalFilePath());
                values.put(DeviceDownLoadImagePath, bean.getImagePath());
                values.put(DeviceExplain, bean.getExplain());
                values.put(DeviceUpdateMsg, bean.getUpdataMsg());
                values.put(DeviceDownLoadUpdateFilePath, bean.getUpdataFilePath());
                values.put(DeviceUpdateTime, bean.getUpdateTime());

                insert = sqLiteWrite.insert(
                        tableName,
                        null,
                        values);

                LogUtils.i("insert = " + insert);
            }
            // The long result is narrowed to int.
            return (int) insert;
        }

    }

    /**
     * @param fileName
     * @return 0 : 已执行删除 , -1 : fileName 为空
     */
    public int Delete( String fileName ) {
        // Returns -1 for a null name. Otherwise it returns 0 whether or not any row matched.
        if (fileName == null) {
            return -1;
        }

        sqLiteWrite.delete(
                tableName,
                (DeviceName + " = ?"),
                new String[]{fileName});
        return 0;
    }

    /**
     * @param bean
     * @return 更新成功 >0 ,  失败 -1  0
     */
    public int Updata( VersionBean bean ) {
        // Only non-null strings and non-zero numbers are written. A length or update time of 0
        // therefore leaves the stored value unchanged. Returns -1 for a null bean, otherwise the
        // number of rows with that name that were changed.
        if (bean == null) {
            return -1;
        }
        String fileName = bean.getName();
        ContentValues values = new ContentValues();
        if(bean.getLocalFilePath() != null){
            values.put(DeviceFilePath, bean.getLocalFilePath());
        }
        if(bean.getFilePath() != null){
            values.put(DeviceDownLoadPath, bean.getFilePath());
        }
        if(bean.getDeviceVersion() != null){
            values.put(DeviceVersion, bean.getDeviceVersion());
        }
        if(bean.getNetVersion() != null){
            values.put(DeviceDownLoadVersion, bean.getNetVersion());
        }
        if(bean.getUpdateTime() != 0){
            values.put(DeviceUpdateTime, bean.getUpdateTime());
        }
        if(bean.getLength() != 0){
            values.put(DeviceFileLength, bean.getLength());
        }
        if(bean.getVerify() != null){
            values.put(DeviceVerify, bean.getVerify());
        }
        if(bean.getImagePath() != null){
            values.put(DeviceDownLoadImagePath, bean.getImagePath());
        }
        if(bean.getExplain() != null){
            values.put(DeviceExplain, bean.getExplain());
        }
        if(bean.getUpdataMsg() != null){
            values.put(DeviceUpdateMsg, bean.getUpdataMsg());
        }

        if(bean.getUpdataFilePath() != null){
            values.put(DeviceDownLoadUpdateFilePath, bean.getUpdataFilePath());
        }

        int updata = sqLiteWrite.update(
                tableName,
                values,
                (DeviceName + " = ?"),
                new String[]{fileName});
        return updata;

    }


    /**
     * 获取所有的数据
     *
     * @return
     */
    public List<VersionBean> SelectAll() {
        // Returns an empty list when the table is empty. The local file path and update time
        // columns are not read into these beans.
        List<VersionBean> list = new ArrayList();
        Cursor cursor = sqLiteRead.query(
                tableName,
                null,
                null,
                null, null, null, null);
        //使用队列的数据取出
        while (cursor.moveToNext()) {
            String deviceName = cursor.getString(cursor.getColumnIndex(DeviceName));
            String deviceVerify = cursor.getString(cursor.getColumnIndex(DeviceVerify));
            String deviceVersion = cursor.getString(cursor.getColumnIndex(DeviceVersion));
            String deviceNetVersion = cursor.getString(cursor.getColumnIndex(DeviceDownLoadVersion));
            String deviceDownloadPath = cursor.getString(cursor.getColumnIndex(DeviceDownLoadPath));
            String deviceUpdateMsg = cursor.getString(cursor.getColumnIndex(DeviceUpdateMsg));
            String deviceExplain = cursor.getString(cursor.getColumnIndex(DeviceExplain));
            int deviceFileLength = cursor.getInt(cursor.getColumnIndex(DeviceFileLength));
            String devieImagePath = cursor.getString(cursor.getColumnIndex(DeviceDownLoadImagePath));
            String deviceUpdataPath = cursor.getString(cursor.getColumnIndex(DeviceDownLoadUpdateFilePath));
            VersionBean bean = new VersionBean();
            bean.setName(deviceName);
            bean.setDeviceVersion(deviceVersion);
            bean.setNetVersion(deviceNetVersion);
            bean.setVerify(deviceVerify);
            bean.setFilePath(deviceDownloadPath);
            bean.setUpdataMsg(deviceUpdateMsg);
            bean.setLength(deviceFileLength);
            bean.setExplain(deviceExplain);
            bean.setImagePath(devieImagePath);
            bean.setUpdataFilePath(deviceUpdataPath);
            list.add(bean);
        }
        cursor.close();
        return list;
    }

    /**
     * 根据名称查询
     *
     * @param names
     * @return
     */
    public VersionBean Select(String names) {
        // Builds a bean from the first row with that name, or returns null when there is no match.
        VersionBean bean = null;
        String[] name = new String[]{names};
        Cursor cursor = sqLiteRead.query(
                tableName,
                null,
                (DeviceName + " = ?"),
                name,
                null,
                null,
                null);

        //使用队列的数据取出
        if (cursor.moveToFirst()) {
            String deviceName = cursor.getString(cursor.getColumnIndex(DeviceName));
            String netVersion = cursor.getString(cursor.getColumnIndex(DeviceDownLoadVersion));
            int length = cursor.getInt(cursor.getColumnIndex(DeviceFileLength));
            String verify = cursor.getString(cursor.getColumnIndex(DeviceVerify));
            String filePath = cursor.getString(cursor.getColumnIndex(DeviceDownLoadPath));
            String localFilePath = cursor.getString(cursor.getColumnIndex(DeviceFilePath));
            long updateTime = cursor.getLong(cursor.getColumnIndex(DeviceUpdateTime));
            String imagePath = cursor.getString(cursor.getColumnIndex(DeviceDownLoadImagePath));
            String explain = cursor.getString(cursor.getColumnIndex(DeviceExplain));
            String updateMsg = cursor.getString(cursor.getColumnIndex(DeviceUpdateMsg));
            String updateFilePath = cursor.getString(cursor.getColumnIndex(DeviceDownLoadUpdateFilePath));
            bean = new VersionBean(
                    deviceName,
                    netVersion,
                    length,
                    verify,
                    filePath,
                    localFilePath,
                    imagePath,
                    explain,
                    updateMsg,
                    updateFilePath,
                    updateTime);
            // The device version is not a constructor argument, so it is set afterwards.
            bean.setDeviceVersion(cursor.getString(cursor.getColumnIndex(DeviceVersion)));
        }
        cursor.close();
        return bean;
    }

    /**
     * 根据名称查询数量
     *
     * @param names
     * @return 数量 , 无数据则 -1
     */
    public int SelectSingle(String names) {
        // Returns the number of rows with that name, or -1 in place of 0. Insert relies on this -1
        // to detect a new name.
        int count ;
        String[] name = new String[]{names};
        Cursor cursor = sqLiteRead.query(
                tableName,
                null,
                (DeviceName + " = ?"),
                name,
                null,
                null,
                null);
        count = cursor.getCount();
        cursor.close();
        // The empty branch keeps a positive count as it is; only a zero count is replaced.
        if(count > 0){

        }else {

            count = -1;
        }
        return count;
    }
}
