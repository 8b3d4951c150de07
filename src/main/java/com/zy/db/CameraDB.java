/*
 * Stores camera entries in a SQLite table named camera, one row each with type, name, host, port,
 * user and password. GetAllData reads every row into reused maps drawn from devMaplist. It returns
 * device rows in devlist and keeps the row typed "statusdev" in mapatatus. GetStatusSave inserts a
 * default status row when none has been loaded, then reloads. The shared ContentValues field is
 * cleared and refilled by each write method.
 */
package com.zy.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CameraDB extends SQLiteOpenHelper{
	public final static int VERSION=1;
	public final static String NAME="SheXiang";
 
	SQLiteDatabase m_dbSet = null;	 
	ContentValues values = new ContentValues();
	List<Map<String, Object>> devlist = new ArrayList<Map<String, Object>>();
	
	Map<String, Object> mapatatus = null;
	List<Map<String, Object>> devMaplist = new ArrayList<Map<String, Object>>();

	
	
	/**
	 * The name, factory and version arguments are ignored in favor of NAME and VERSION;
	 * getWritableDatabase opens the database here, which runs onCreate on first use.
	 */
	public CameraDB(Context context,String name,SQLiteDatabase.CursorFactory factory,int version) {
		super(context,NAME, null, VERSION);
		m_dbSet = getWritableDatabase();
		
		// Keeps a pool of 100 reusable maps. Slot 0 holds the status row and slots 1..99 hold
		// devices; GetAllData adds a map for each further device row.
		for(int i=0;i<100;i++)
		{
			Map<String, Object> map = new HashMap<String, Object>();
			devMaplist.add(map);
		}
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table camera(id integer primary key autoincrement,type varchar(20),name varchar(50),host varchar(50),port varchar(20),user varchar(50),password varchar(50))");
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Dropping the table discards every stored camera before the table is rebuilt.
		db.execSQL("drop table if exists 'camera'");
		onCreate(db);
	}
	public boolean deleteDev(String strid) {
		int nID = m_dbSet.delete("camera", "id=?", new String[] { strid }); 
		// A delete that matches no row returns 0, which still yields true.
		return nID >= 0;
	}
	public boolean SaveDev(String type, String name, String host, String port, String user, String psw) {
		
		values.clear();
		values.put("type", type);
		values.put("name", name);
		values.put("host", host);
		values.put("port", port);
		values.put("user", user);
		values.put("password", psw);

		return m_dbSet.insert("camera", null, values) >= 0;
	}
	public boolean UpdateDev(String devid,String type, String name, String host, String port, String user, String psw) {
		
		values.clear();
		values.put("id", devid);
		values.put("type", type);
		values.put("name", name);
		values.put("host", host);
		values.put("port", port);
		values.put("user", user);
		values.put("password", psw);
		int nRet=m_dbSet.update("camera", values, "id=?", new String[]{devid});

		// True only when a row with id devid was found and updated.
		return nRet > 0;
	}
	/**
	 * The returned list and its maps are the same objects on every call, so a later call
	 * overwrites contents that earlier callers still hold.
	 */
	public List<Map<String, Object>> GetAllData() {

		Cursor cursor = m_dbSet.rawQuery("select * from camera", null);
		devlist.clear();
		Map<String, Object> map ;
		int i =0;		
		while (cursor.moveToNext()) {
			String strType = cursor.getString(cursor.getColumnIndex("type"));
			if (strType != null && strType.equalsIgnoreCase("statusdev")) {

				map = devMaplist.get(0);
				mapatatus = map;
			} else {			
				// Pre-incrementing puts the first device in slot 1 and leaves slot 0 to the status
				// row. Example: rows dev, statusdev, dev give devlist slots 1 and 2, and mapatatus
				// gets slot 0.
				if (++i >= devMaplist.size()) devMaplist.add(new HashMap<String, Object>());
				map = devMaplist.get(i);
				devlist.add(map);
			}
			//清理map数据
			map.clear();
			map.put("id", cursor.getInt(cursor.getColumnIndex("id")));
			map.put("type", strType);
			map.put("name", cursor.getString(cursor.getColumnIndex("name")));
			map.put("host", cursor.getString(cursor.getColumnIndex("host")));
			map.put("port", cursor.getString(cursor.getColumnIndex("port")));
			map.put("user", cursor.getString(cursor.getColumnIndex("user")));
			map.put("password", cursor.getString(cursor.getColumnIndex("password")));		

		}
		cursor.close();

		return devlist;
	}
	public Map<String, Object> GetStatusSave() {

		// mapatatus is set only by GetAllData, so a status row counts as present only after a load
		// has found it; if the insert fails, nothing reloads and null is returned.
		if (mapatatus == null) {
			values.clear();
			values.put("type", "statusdev");
			values.put("name", "win1");
			values.put("host", "");
			values.put("port", "");
			values.put("user", "");
			values.put("password", "");

			long nRecIdx = m_dbSet.insert("camera", null, values);
			if (nRecIdx > 0) {
				GetAllData();
			}

		}

		return mapatatus;
	}
}
