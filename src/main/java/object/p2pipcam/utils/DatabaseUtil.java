/*
 * Wraps one SQLite file with three tables: cameras, a first picture per DID, and alarm records.
 * open must run before any other call, since every query uses the database it fetches; the helper
 * creates all three tables on first use at schema version 1. Every Cursor returned belongs to the
 * caller, who must close it. Rows are matched by the did column, which the schema does not make
 * unique.
 */
package object.p2pipcam.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 摄像机、首张图片与报警记录的数据库
 */
public class DatabaseUtil {
	private static final String DB_NAME = "ipcam.db";
	private static final String TABLE_CAMERA = "camera";
	private static final String TABLE_FIRSTPIC = "firstpic";
	private static final String TABLE_ALARM = "alarmlog";

	private final SQLiteOpenHelper helper;
	private SQLiteDatabase db;

	public DatabaseUtil(Context context) {
		helper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("create table " + TABLE_CAMERA
						+ " (_id integer primary key autoincrement, name text, did text, user text, pwd text)");
				db.execSQL("create table " + TABLE_FIRSTPIC
						+ " (_id integer primary key autoincrement, did text, path text)");
				db.execSQL("create table " + TABLE_ALARM
						+ " (_id integer primary key autoincrement, did text, type integer, time text)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public void open() {
		db = helper.getWritableDatabase();
	}

	public void close() {
		helper.close();
	}

	public long createCamera(String name, String did, String user, String pwd) {
		return db.insert(TABLE_CAMERA, null, camera(name, did, user, pwd));
	}

	public boolean updateCamera(String oldDid, String name, String did, String user, String pwd) {
		// Returns true when at least one row had oldDid; all four columns are rewritten, including
		// did.
		return db.update(TABLE_CAMERA, camera(name, did, user, pwd), "did=?", new String[] { oldDid }) > 0;
	}

	/**
	 * Returns true when any row was removed; first pictures and alarms for that DID stay in their
	 * tables.
	 */
	public boolean deleteCamera(String did) {
		return db.delete(TABLE_CAMERA, "did=?", new String[] { did }) > 0;
	}

	// 列 1..4 为 name, did, user, pwd
	public Cursor fetchAllCameras() {
		// Ordering by the autoincrement _id returns cameras in the order they were inserted.
		return db.query(TABLE_CAMERA, new String[] { "_id", "name", "did", "user", "pwd" }, null, null, null,
				null, "_id");
	}

	public Cursor queryFirstpic(String did) {
		return db.query(TABLE_FIRSTPIC, null, "did=?", new String[] { did }, null, null, null);
	}

	public long addFirstpic(String did, String path) {
		ContentValues values = new ContentValues();
		values.put("did", did);
		values.put("path", path);
		return db.insert(TABLE_FIRSTPIC, null, values);
	}

	public long addAlarm(String did, int type) {
		ContentValues values = new ContentValues();
		values.put("did", did);
		values.put("type", type);
		// The time is stored as local text to the second; fetchAlarms orders by _id rather than by
		// this text to put the newest first.
		values.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		return db.insert(TABLE_ALARM, null, values);
	}

	// 最新的在前：列 0 为 time, 1 为 type
	public Cursor fetchAlarms(String did) {
		return db.query(TABLE_ALARM, new String[] { "time", "type" }, "did=?", new String[] { did }, null, null,
				"_id desc");
	}

	/**
	 * Shared by create and update so both write the same four columns.
	 */
	private ContentValues camera(String name, String did, String user, String pwd) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("did", did);
		values.put("user", user);
		values.put("pwd", pwd);
		return values;
	}
}
