/*
 * Opens the app's SQLite file and builds the eight tables whose names and column lists come from
 * LocalStore's static strings. onCreate issues one CREATE TABLE IF NOT EXISTS per table, each with
 * an autoincrement id plus the listed columns. onUpgrade drops all eight and rebuilds them, so a
 * version bump discards every stored row.
 */
package cn.jallano.sidepurchase.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 创建和升级本地数据库中的各个表：
 * 
 * 地址表 addressTable
 * nearGoods
 * nearShop
 * 分类表 categoryTable
 * 捕捉历史表 captureHistoryTable
 * 搜索历史表 searchGoodsTable、searchShopsTable
 * 用户默认地址表 userAddressTable
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private final static String DATABASE_NAME = "JallaNoTeJia.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which wipes and
	 * recreates every table below.
	 */
	private final static int DATABASE_VERSION = 1;

	/**
	 * The file is opened or created lazily, on the first getReadableDatabase or
	 * getWritableDatabase call, and that open is what runs onCreate or onUpgrade.
	 */
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/* (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Columns carry no declared type, which SQLite accepts, and LocalStore binds all values as
		// strings; the autoincrement id also makes SQLite track this table in sqlite_sequence,
		// which LocalStore.clearTable resets.
		db.execSQL("CREATE TABLE IF NOT EXISTS "+LocalStore.addressTable+" (id integer primary key autoincrement,"+LocalStore.addressJsonColumn+")");
		// The near-goods and near-shop tables share the single Json column named by
		// shopJsonColumns.
		db.execSQL("CREATE TABLE IF NOT EXISTS "+LocalStore.nearGoodsTable+" (id integer primary key autoincrement,"+LocalStore.shopJsonColumns+")");
		db.execSQL("CREATE TABLE IF NOT EXISTS "+LocalStore.nearShopTable+" (id integer primary key autoincrement,"+LocalStore.shopJsonColumns+")");
		db.execSQL("CREATE TABLE IF NOT EXISTS "+LocalStore.categoryTable+" (id integer primary key autoincrement,"+LocalStore.categoryJsonColumn+")");
		db.execSQL("CREATE TABLE IF NOT EXISTS "+LocalStore.captureHistoryTable+" (id integer primary key autoincrement,"+LocalStore.captureColumns+")");
		db.execSQL("CREATE TABLE IF NOT EXISTS "+LocalStore.searchGoodsTable+" (id integer primary key autoincrement,"+LocalStore.keywordColumn+")");
		db.execSQL("CREATE TABLE IF NOT EXISTS "+LocalStore.searchShopsTable+" (id integer primary key autoincrement,"+LocalStore.keywordColumn+")");
		db.execSQL("CREATE TABLE IF NOT EXISTS "+LocalStore.userAddressTable+" (id integer primary key autoincrement,"+LocalStore.addressColumns+")");
	}

	/* (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// SQLiteOpenHelper calls this only when the stored version is below DATABASE_VERSION, so
		// this branch holds whenever the method runs.
		if (oldVersion < newVersion) {
			db.execSQL("drop table if exists "+LocalStore.addressTable);
			db.execSQL("drop table if exists "+LocalStore.nearGoodsTable);
			db.execSQL("drop table if exists "+LocalStore.nearShopTable);
			db.execSQL("drop table if exists "+LocalStore.categoryTable);
			db.execSQL("drop table if exists "+LocalStore.captureHistoryTable);
			db.execSQL("drop table if exists "+LocalStore.searchGoodsTable);
			db.execSQL("drop table if exists "+LocalStore.searchShopsTable);
			db.execSQL("drop table if exists "+LocalStore.userAddressTable);
			onCreate(db);
		}
		// Runs whether or not the branch did; because every statement is CREATE TABLE IF NOT
		// EXISTS, tables that already exist are left as they are.
		onCreate(db);
	}

}
