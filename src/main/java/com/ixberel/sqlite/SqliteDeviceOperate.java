/*
 * Stores device entries in the Device_info table, keyed by name, through one shared instance that
 * holds a writable and a readable handle from SqliteHelper. Insert first counts rows with the same
 * name through SelectSingle and hands off to Updata when one exists, so Insert never adds a second
 * row for a name already present. Updata writes only the fields that are set, and it refuses names
 * that have no row. SelectAll and Select rebuild ViewPagerItem objects from the columns of each
 * row.
 */
package com.ixberel.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixberel.bean.ViewPagerItem;

import java.util.ArrayList;
import java.util.List;

public class SqliteDeviceOperate
{
	private SQLiteDatabase sqLiteWrite;
	private SQLiteDatabase sqLiteRead;
	/**
	 * Created lazily on the first getInstance call; the Context from that first call is the one
	 * used to open the database.
	 */
	private static SqliteDeviceOperate operate;

	private SqliteDeviceOperate(Context context) 
	{
		// 得到一个可写的SQLiteDatabase对象
		sqLiteWrite = SqliteHelper.getInstance(context).getWritableDatabase();
		sqLiteRead = SqliteHelper.getInstance(context).getReadableDatabase();
	}
	
	public static SqliteDeviceOperate getInstance(Context context)
	{
		if (operate == null)
		{
			operate = new SqliteDeviceOperate(context);
		}
		synchronized(operate)
		{
			return operate;
		}
	}
	
	//设备列表中，主名字作为唯一键不能进行重复插入
	private final String tableName = "Device_info";
	private final String DeviceName = "name";
	private final String DeviceImagePath = "imagePath";
	private final String DeviceImage = "image";
	private final String DeviceMsg = "msg";
	private final String DevicePrice = "price";
	private final String DeviceMarketTime = "marketTime";

	/**
	 * 插入一条数据，名称已存在时改为更新
	 * 
	 * @param item
	 */
	public long Insert(ViewPagerItem item)
	{
		// Returns -1 for a null item and -2 for a null or empty name. When the name exists it
		// returns the Updata result. Otherwise it returns the new row id from insert, which is -1
		// if the insert fails.
		if (item == null)
		{
			return -1;
		}
		if (item.getName() == null || item.getName().length() == 0)
		{
			return -2;
		}
		if (SelectSingle(item.getName()) > 0)
		{
			return Updata(item);
		}
		ContentValues values = new ContentValues();
		values.put(DeviceName, item.getName());
		values.put(DeviceMsg, item.getMsg());
		values.put(DeviceImage, item.getImage());
		values.put(DeviceImagePath, item.getImagePath());
		values.put(DevicePrice, item.getPrice());
		values.put(DeviceMarketTime, item.getMarketTime());
		return sqLiteWrite.insert(tableName, null, values);
	}

	/**
	 * 删除一条数据
	 * 
	 * @param Name
	 */
	public int Delete(String Name)
	{
		
		// Returns the number of rows removed; every row with this name is deleted.
		return sqLiteWrite.delete(tableName, DeviceName + "=?",
				new String[]
				{ Name });
	}

	/**
	 * 更新一条数据
	 * 
	 * @param item
	 *            名称是更新的依据，其余非空字段为更新的内容
	 */
	public int Updata(ViewPagerItem item)
	{
		if (item == null)
		{
			return -1;
		}
		if (item.getName() == null)
		{
			return -2;
		}
		// Returns -3 when no row has this name, so Updata never creates a row.
		if (SelectSingle(item.getName()) == 0)
		{
			return -3;
		}
		ContentValues values = new ContentValues();
		if (item.getMsg() != null)
		{
			values.put(DeviceMsg, item.getMsg());
		}
		// A zero image and a 0.0 price count as unset, so neither field can be set back to zero
		// through this method.
		if (item.getImage() != 0)
		{
			values.put(DeviceImage, item.getImage());
		}
		if (item.getImagePath() != null)
		{
			values.put(DeviceImagePath, item.getImagePath());
		}
		if (item.getPrice() != 0.0)
		{
			values.put(DevicePrice, item.getPrice());
		}
		if (item.getMarketTime() != null)
		{
			values.put(DeviceMarketTime, item.getMarketTime());
		}
		return sqLiteWrite.update(tableName, values, DeviceName + "=?", new String[]
			{ item.getName() });
	}

	public List<ViewPagerItem> SelectAll()
	{
		Cursor cursor = sqLiteRead.query(tableName, null, null, null, null, null,
				DeviceName + " ASC");
		// When the table is empty the result stays null rather than an empty list, so callers must
		// check for null.
		List<ViewPagerItem> list = null;
		if (cursor.getCount() > 0)
		{
			list = new ArrayList<ViewPagerItem>();
			while (cursor.moveToNext())
			{
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String msg = cursor.getString(cursor.getColumnIndex("msg"));
				String imagePath = cursor.getString(cursor.getColumnIndex("imagePath"));
				String marketTime = cursor.getString(cursor.getColumnIndex("marketTime"));
				int image = cursor.getInt(cursor.getColumnIndex("image"));
				double price = cursor.getDouble(cursor.getColumnIndex("price"));
				ViewPagerItem item = new ViewPagerItem(name, msg, image, imagePath, price, marketTime);
				list.add(item);
			}
		}
		cursor.close();
		return list;
	}
	
	/**
	 * Returns the first row whose name matches exactly, or null when there is none.
	 */
	public ViewPagerItem Select(String filename)
	{
		Cursor cursor = sqLiteRead.query(tableName, null, DeviceName + " = ?",
				new String[]
				{ filename }, null, null, DeviceName + " ASC");
		ViewPagerItem item = null;
		// 移动到第一条数据位置
		if (cursor.moveToFirst())
		{
			String name = cursor.getString(cursor.getColumnIndex("name"));
			String msg = cursor.getString(cursor.getColumnIndex("msg"));
			String imagePath = cursor.getString(cursor.getColumnIndex("imagePath"));
			String marketTime = cursor.getString(cursor.getColumnIndex("marketTime"));
			int image = cursor.getInt(cursor.getColumnIndex("image"));
			double price = cursor.getDouble(cursor.getColumnIndex("price"));
			item = new ViewPagerItem(name, msg, image, imagePath, price, marketTime);
		}
		cursor.close();
		return item;
	}

	public int SelectSingle(String name)
	{
		// Returns the count of matching rows. Insert updates instead when the count is above zero,
		// and Updata returns -3 when it is zero.
		Cursor cursor = sqLiteRead.query(tableName, null, DeviceName + "=?", new String[]{name}, null, null	, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}
	
	
}
