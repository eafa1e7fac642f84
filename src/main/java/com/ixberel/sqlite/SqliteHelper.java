/*
 * Gives one lazily created shared helper for the app database and defines its schema. onCreate
 * runs only when the database file is first created, and it issues four CREATE TABLE IF NOT EXISTS
 * statements. onUpgrade is empty, so version 1 is the only schema it handles. CreateTable builds
 * one more table at run time from an object's class name and declared fields, using the handle
 * kept from onCreate or else opening a writable one.
 */
package com.ixberel.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * One shared helper for the Ixberel database at version 1; the fixed tables are created on first
 * open.
 */
public class SqliteHelper extends SQLiteOpenHelper
{
	private static SqliteHelper helper;

	public static SqliteHelper getInstance(Context context)
	{
		if (helper == null)
		{
			helper = new SqliteHelper(context);
		}
		return helper;
	}

	/**
	 * Set only when onCreate runs; otherwise CreateTable fills it on first use.
	 */
	private SQLiteDatabase database;

	/**
	 * 打开名为 Ixberel 的数据库，版本为 1
	 * 
	 * @param context
	 *            上下文对象
	 */
	private SqliteHelper(Context context)
	{
		// The null factory means the default cursors are used.
		super(context, "Ixberel", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		database = db;
		/*
		 * 该函数是在第一次创建的时候执行， 作用是我可以通过db对打开的数据库进行表的操作
		 * 实际开发中该函数用来创建表，且只执行一次
		 */
		//创建设备列表，主名字作为唯一键不能进行重复插入
		String deviceList = "create table IF NOT EXISTS Device_info (name varchar(20),msg TEXT,image int,imagePath TEXT,price double,marketTime TEXT)";
		// The SQL puts no unique constraint on name; SqliteDeviceOperate avoids duplicate names by
		// checking before it inserts.
		db.execSQL(deviceList);
		
		//创建用于记录文件目录信息
		String fileList = "create table IF NOT EXISTS fileList (position int,nfsPath TEXT,fileName TEXT,"
				+ "cachePath TEXT, thumbPath TEXT, size int,fileTime long,time String,isNfs int,isLocal int)";
		db.execSQL(fileList);
		
		//创建设备版本表
		String deviceVersion = "create table IF NOT EXISTS Device_Version (name varchar(20),"
				+ "deviceVersion TEXT NOT NULL,version TEXT,length int,verify TEXT,downloadPath TEXT,filePath TEXT,imagePath TEXT,"
				+ "explain TEXT,updateMsg TEXT,updateFilePath TEXT,updateTime long)";
		db.execSQL(deviceVersion);
		
		//创建分享应用程序的表格
		String AppInfo = "create table IF NOT EXISTS Share_Info (name TEXT,packageName TEXT,activityName TEXT,"
				+ "isSelect int)";
		db.execSQL(AppInfo);
	}

	@Override
	/**
	 * 更新数据的时候执行的函数
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{

	}

	/**
	 * 根据对象的类名和声明的属性新建表格
	 * 
	 * @param obj
	 *            表格句柄
	 */
	public void CreateTable(Object obj)
	{
		if (obj == null)
		{
			Log.e("SqliteHelper", "CreateTable input obj is null SqliteHelper 50");
			return;
		} else
		{
			// The table is named after the simple class name, so an object of class FileBean
			// yields a table named FileBean.
			String TableName = obj.getClass().getSimpleName();	
			// getDeclaredFields returns the class's own fields, static and private ones included,
			// but not inherited ones; each of them becomes a column.
			Field fields[] = obj.getClass().getDeclaredFields(); // 根据Class对象获得声明的属性
			if (fields == null)
			{
				Log.e("SqliteHelper", "CreateTable input obj fields is null SqliteHelper 55");
				return;
			}
			StringBuffer stringBuffer = new StringBuffer();
			for (int i = 0; i < fields.length; i++)
			{
				// Column names are the lowercased field names. String maps to TEXT, int, long and
				// double map to types of the same name, and byte[] maps to Blob; fields String
				// name and int size give "name TEXT,size int".
				String fieldName = fields[i].getName().toLowerCase();
				stringBuffer.append(fieldName + " ");
				String strtype = fields[i].getType().getSimpleName();
				if(strtype.equals("String"))
				{
					// A comma follows every column except the last, so the list inside the
					// parentheses has no trailing comma.
					if(i !=fields.length-1)
					{
						stringBuffer.append("TEXT,");
					}else
					{
						stringBuffer.append("TEXT");
					}
				}else if(strtype.equals("int"))
				{
					if(i != fields.length-1)
					{
						stringBuffer.append("int,");
					}else
					{
						stringBuffer.append("int");
					}
				}else if(strtype.equals("long"))
				{
					if(i != fields.length-1)
					{
						stringBuffer.append("long,");
					}else
					{
						stringBuffer.append("long");
					}
				}else if(strtype.equals("double"))
				{
					if(i != fields.length-1)
					{
						stringBuffer.append("double,");
					}else
					{
						stringBuffer.append("double");
					}
				}else if(strtype.equals("byte[]"))
				{
					if(i != fields.length-1)
					{
						stringBuffer.append("Blob,");
					}else
					{
						stringBuffer.append("Blob");
					}
				}else
				{
					// Other field types are only logged; their name was already appended, so the
					// column is added without a type, followed by its comma.
					Log.i("SqliteHelper", "Create table fieldName = " +  strtype);
					if(i != fields.length-1)
					{
						stringBuffer.append(",");
					}
				}
			}
			// database is null when the file already existed before this helper was created,
			// because onCreate never ran; a writable handle is opened here.
			if (database == null)
			{
				database = this.getWritableDatabase();
			}
			// IF NOT EXISTS leaves an existing table unchanged, so fields added to the class later
			// do not add columns.
			database.execSQL("create table IF NOT EXISTS " + TableName + "(" + stringBuffer.toString() + ")");
			
		}
	}
}
