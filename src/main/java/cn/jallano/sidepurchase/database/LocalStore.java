/*
 * Wraps one SQLiteDatabase handle from DatabaseHelper and offers table-specific create, insert,
 * update, query, clear and delete calls for JSON caches, search keyword history, image capture
 * history and per-user default addresses. Every public method first reopens the handle if close
 * has shut it, so calls may follow close in any order. Table and column names are the public
 * static strings declared below, which DatabaseHelper also reads to build the schema. Row values
 * are bound as ? parameters, while table names passed by callers are joined into the SQL text, so
 * callers should pass one of these constants.
 */
package cn.jallano.sidepurchase.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evritro.bean.StoreInfo;
import com.evritro.bean.UserAddress;

import common.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 封装本地存储功能：
 * 
 * 1.管理各个表的创建，初始化字段，增删改查
 * 2.关闭数据库
 * 3.数据清空
 */
public class LocalStore {
	/**
	 * 地址JSON表名   addressJsonColumn
	 */
	public static String addressTable="MyAddress";
	/**
	 * 附近商铺(我的店铺)表名
	 */
	public static String nearShopTable="NearShopActivity";
	/**
	 * 附近的商品表名
	 */
	public static String nearGoodsTable="NearGoodsActivity";
	/**
	 * 分类表名   
	 */
	public static String categoryTable="categoryFagment";
	/**
	 * 捕捉历史
	 * 表名  
	 */
	public static String captureHistoryTable="CaptureHistory004";
	/**
	 * 搜索商品表名
	 */
	public static String searchGoodsTable="S_SearchActivity_goods";
	/**
	 * 搜索商铺表名
	 */
	public static String searchShopsTable="S_SearchActivity_shops";
	/**
	 * 用户默认地址的表名
	 */
	public static String userAddressTable="UserAddress5";
	
	
	
	/**
	 * 地址json字段
	 */
	public static String addressJsonColumn="Json";
	/**
	 * 附近商品和商铺json字段
	 */
	public static String shopJsonColumns="Json";
	/**
	 * 分类json字段
	 */
	public static String categoryJsonColumn="Json";
	/**
	 * 捕捉历史的字段
	 */
	public static String captureColumns="STORENAME ,STOREADDRESS ,STORELOGO ,STOREID,CAPTURETIME ";
	
	/**
	 * 搜索关键字历史的字段名
	 */
	public static String keywordColumn="KEYWORD";
	/**
	 * 用户默认地址的字段
	 */
	public static String addressColumns="USERID,ADDRESSID,USERNAME,MOBILE,USERADDR,LAT,LNG,AREAINFO";
	
	
	/**
	 * Kept so any method can reopen database after close.
	 */
	private DatabaseHelper dbHelper;
	/**
	 * Shared by all methods; replaced with a fresh handle whenever a method finds it closed.
	 */
	public SQLiteDatabase database;
	/**
	 * 创建this.database
	 * @param context
	 */
	public LocalStore(Context context){
		dbHelper=new DatabaseHelper(context);
		// Opening here runs DatabaseHelper.onCreate or onUpgrade if needed, so the tables exist
		// before any method below is called; inserts and updates also go through this handle.
		database=dbHelper.getReadableDatabase();
	}
	
	/**
	 * 关闭数据库,将this.database进行关闭
	 */
	public void close(String tableName){
		// Only the shared handle is closed; the next method call on this object reopens it through
		// dbHelper.
		database.close();
	}
	

	/**
	 * 创建存放用户默认地址的表
	 */	
	public void createAddressTable(){
		// Same reopen guard as every method here; without it, execSQL on a closed handle throws
		// IllegalStateException.
		if(!database.isOpen()){
			database=dbHelper.getReadableDatabase();
		}
		// Matches the statement in DatabaseHelper.onCreate, so calling it on an existing table
		// does nothing.
		String sql="CREATE TABLE IF NOT EXISTS "+LocalStore.userAddressTable+" (id integer primary key autoincrement," +
				LocalStore.addressColumns+" )";
		database.execSQL(sql);
	}
	
	
	/**
	 * 创建存放附近商品数据的表
	 */
	public void createNearGoodsTable(){
		if(!database.isOpen()){
			database=dbHelper.getReadableDatabase();
		}
		String sql="CREATE TABLE IF NOT EXISTS "+LocalStore.nearGoodsTable+" (id integer primary key autoincrement, "+
				LocalStore.shopJsonColumns+")";
		database.execSQL(sql);
	}
	/**
	 * 创建存放附近我的店铺数据的表
	 */
	public void createNearShopTable(){
		if(!database.isOpen()){
			database=dbHelper.getReadableDatabase();
		}
		String sql="CREATE TABLE IF NOT EXISTS "+LocalStore.nearShopTable+" (id integer primary key autoincrement, "+
				LocalStore.shopJsonColumns+")";
		database.execSQL(sql);
	}
	/**
	 * 创建存放图片捕捉历史数据的表
	 */
	public void createCaptureTable(){
		if(!database.isOpen()){
			database=dbHelper.getReadableDatabase();
		}
		String sql="CREATE TABLE IF NOT EXISTS "+LocalStore.captureHistoryTable+" (id integer primary key autoincrement, "+
				LocalStore.captureColumns+")";
		database.execSQL(sql);
	}
	/**
	 * 创建存放搜索商品历史数据的表
	 */
	public void createSearchGoodsTable(){
		if(!database.isOpen()){
			database=dbHelper.getReadableDatabase();
		}
		String sql="CREATE TABLE IF NOT EXISTS "+LocalStore.searchGoodsTable+" (id integer primary key autoincrement, "+
				LocalStore.keywordColumn+")";
		database.execSQL(sql);
	}
	/**
	 * 创建存放搜索商铺历史数据的表
	 */
	public void createSearchShopsTable(){
		if(!database.isOpen()){
			database=dbHelper.getReadableDatabase();
		}
		String sql="CREATE TABLE IF NOT EXISTS "+LocalStore.searchShopsTable+" (id integer primary key autoincrement, "+
				LocalStore.keywordColumn+")";
		database.execSQL(sql);
	}
	
	/**
	 * 创建存放分类数据的表
	 */
	public void createCategoryTable(){
		if(!database.isOpen()){
			database=dbHelper.getReadableDatabase();
		}
		String sql="CREATE TABLE IF NOT EXISTS "+LocalStore.categoryTable+" (id integer primary key autoincrement, "+
				LocalStore.categoryJsonColumn+")";
		database.execSQL(sql);
	}	
	
	/**
	 * 插入用户默认地址数据
	 * @param userAddress
	 */
	public void insertAddress(UserAddress userAddress){
		if(!database.isOpen()){
			database=dbHelper.getReadableDatabase();
		}
		// The eight placeholders follow the order of addressColumns: USERID, ADDRESSID, USERNAME,
		// MOBILE, USERADDR, LAT, LNG, AREAINFO; changing that string means reordering this array.
		// Each call adds a new row, even for a USERID already stored.
		database.execSQL("insert into "+LocalStore.userAddressTable+" (" +
				LocalStore.addressColumns+") values(?,?,?,?,?,?,?,?)", 
				new String[]{userAddress.USERID,userAddress.ADDRESSID,userAddress.USERNAME,userAddress.MOBILE,userAddress.USERADDR,
				userAddress.LAT,userAddress.LNG,userAddress.AREAINFO});
	}
	
	/**
	 * 插入json数据到json表中
	 * @param jsonData
	 * @param tableName
	 */
	public void insertJson(String jsonData,String tableName){
		if(!database.isOpen()){
			database=dbHelper.getReadableDatabase();
		}
		// Works for the address, near-goods, near-shop and category tables because all four JSON
		// column names are the same "Json"; every call appends a row instead of replacing one.
		database.execSQL("insert into "+tableName+" ("+shopJsonColumns+") values(?)", new String[]{jsonData});
	}
	
	/**
	 * 插入图片捕捉历史数据
	 */
	public void insertCapture(String storeName,String storeAdress,String storeLogo,String storeId,String captureTime){
		if(!database.isOpen()){
			database=dbHelper.getReadableDatabase();
		}
		CommonUtils.logDebug("数据库要saveCaptureTable："+"storeId:"+storeId+"---storeName:"+storeName+"--storeAddress:"+storeAdress+"--storeLogo:"+storeLogo);
		// Argument order matches captureColumns: name, address, logo, store id, capture time.
		database.execSQL("insert into "+LocalStore.captureHistoryTable+" ("+LocalStore.captureColumns+") values(?,?,?,?,?)", new String[]{storeName,storeAdress,storeLogo,storeId,captureTime});
	}

	
	
	/**
	 * 插入搜索商品历史数据到表中
	 * @param keyword
	 */
	public void insertSearchGoods(String keyword){
		if(!database.isOpen()){
			database=dbHelper.getReadableDatabase();
		}
		database.execSQL("insert into "+LocalStore.searchGoodsTable+" ("+LocalStore.keywordColumn+") values(?)", new String[]{keyword});
	}
	
	/**
	 * 插入搜索商铺历史数据到表中
	 * @param keyword
	 */
	public void insertSearchShop(String keyword){
		if(!database.isOpen()){
			database=dbHelper.getReadableDatabase();
		}
		database.execSQL("insert into "+LocalStore.searchShopsTable+" ("+LocalStore.keywordColumn+") values(?)", new String[]{keyword});
	}
	
	
	/**
	 * 更新表中指定id行的关键字数据
	 * @param tableName
	 * @param keyword
	 * @param id id的值
	 */
	public void updateKeyword(String tableName,String keyword,int id){
		if(!database.isOpen()){
			database=dbHelper.getReadableDatabase();
		}
		// Changes the keyword of a single row, chosen by its autoincrement id, e.g. id 3 of the
		// search goods table.
		database.execSQL("update "+tableName+" set "+LocalStore.keywordColumn+"=? where id = ? ", 
				new Object[]{keyword,id});
	}
	/**
	 * 更新表中指定id行的捕捉历史数据
	 */
	public void updateCapture(String tableName,StoreInfo storeInfo,int id){
		if(!database.isOpen()){
			database=dbHelper.getReadableDatabase();
		}
		// Column names are written out here rather than taken from captureColumns, so both must
		// change together.
		database.execSQL("update "+tableName+" set STORENAME=?,STOREADDRESS=?,STORELOGO=?,STOREID=? ,CAPTURETIME=? where id = ? ", 
				new Object[]{storeInfo.storeName,storeInfo.storeAdress,storeInfo.storeLogo,storeInfo.storeId,storeInfo.captureTime,id});
	}	
	
	
	/**
	 * 更新表中指定USERID行的地址数据
	 * @param tableName
	 * @param userAddress
	 * @param USERID
	 */
	public void updateAddress(String tableName,UserAddress userAddress,String USERID){
		if(!database.isOpen()){
			database=dbHelper.getReadableDatabase();
		}
		CommonUtils.logDebug("更新USERADDR:"+userAddress.USERADDR);
		// Matches by USERID rather than id, so every row for that user gets the new values; USERID
		// itself is not changed.
		database.execSQL("update "+tableName+" set ADDRESSID=?," +
				"USERNAME=?,MOBILE=?,USERADDR=? ,LAT=?,LNG=?,AREAINFO=? where USERID = ? ", 
				new String[]{userAddress.ADDRESSID,userAddress.USERNAME,userAddress.MOBILE,userAddress.USERADDR,
				userAddress.LAT,userAddress.LNG,userAddress.AREAINFO,USERID});
	}
	
	
	/**
	 * 查询表中第一行的json数据，没有数据返回null
	 * @return Json
	 */
	public String queryJson(String tableName){
		if(!database.isOpen()){
			database=dbHelper.getReadableDatabase();
		}
		
		// Reads "Json", the shared JSON column name, so any of the four JSON tables can be passed.
		String sql="select "+LocalStore.addressJsonColumn+" from "+tableName;
		Cursor cursor=database.rawQuery(sql, null);
		
		// Only the first row returned is read, with no ORDER BY; if insertJson has added several
		// rows, the rest are ignored.
		if(cursor.moveToNext()){
			String json=cursor.getString(0);
			cursor.close();
			return json;
		}else{
			cursor.close();
		}
		return null;
	}
	
	
	/**
	 * 查询搜索商品的关键字
	 */
	public List<Map<String, Object>> querySearchGoods(){
		if(!database.isOpen()){
			database=dbHelper.getReadableDatabase();
		}
		
		// select * also returns the id column, so each map holds "id" and "KEYWORD".
		String sql="select * from "+LocalStore.searchGoodsTable;
		Cursor cursor=database.rawQuery(sql, null);
		return cursorToList(cursor);
	}
	
	/**
	 * 查询搜索商铺关键字
	 */
	public List<Map<String, Object>> querySearchShops(){
		if(!database.isOpen()){
			database=dbHelper.getReadableDatabase();
		}
		
		String sql="select * from "+LocalStore.searchShopsTable;
		Cursor cursor=database.rawQuery(sql, null);
		return cursorToList(cursor);
	}
	
	/**
	 * 查询图片识别历史的数据
	 */
	public List<Map<String, Object>> queryCaptureHistory(){
		if(!database.isOpen()){
			database=dbHelper.getReadableDatabase();
		}
		
		// Each map carries id, STORENAME, STOREADDRESS, STORELOGO, STOREID and CAPTURETIME.
		String sql="select * from "+LocalStore.captureHistoryTable;
		Cursor cursor=database.rawQuery(sql, null);
		return cursorToList(cursor);
	}
	
	/**
	 * 将数据库查询返回的cursor转换为list，cursor将会关闭
	 * 每一行为一个map：列名 -> 值
	 * @param cursor
	 */
	private List<Map<String,Object>> cursorToList(Cursor cursor){
		if(!database.isOpen()){
			database=dbHelper.getReadableDatabase();
		}
		List<Map<String,Object>> list=new ArrayList<Map<String,Object>>();
		
		// Walks rows in the order the query returned them; an empty result gives an empty list,
		// never null.
		while(cursor.moveToNext()){
			Map<String,Object> map=new HashMap<String,Object>();
			for(int i=0;i<cursor.getColumnCount();i++){
				// Every value is read with getString, so numbers come back as text, e.g. a row
				// with id 1 and keyword "tea" becomes {id="1", KEYWORD="tea"}.
				map.put(cursor.getColumnName(i),cursor.getString(i));
			}
			list.add(map);
		}
		CommonUtils.logDebug("数据库查询到的：list："+list);
		// The cursor is closed here, so callers must not reuse it after this returns.
		cursor.close();
		return list;
	}
	
	
	/**
	 * 清空指定表，成功返回true
	 * @param tableName
	 */
	public boolean clearTable(String tableName){
		if(!database.isOpen()){
			database=dbHelper.getReadableDatabase();
		}
		try {
			// If the table does not exist this throws, and the method returns false.
			database.execSQL("delete from "+tableName);
			// Resets the autoincrement counter so the next insert after clearing gets id 1 again;
			// without it ids would continue from the old maximum.
			database.execSQL("update sqlite_sequence SET seq = 0 where name = ?", new Object[]{tableName});
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * 删除地址表中指定USERID的地址，成功返回true
	 * @param tableName
	 * @param USERID
	 */
	public Boolean deleteAddress(String tableName,String USERID){
		if(!database.isOpen()){
			database=dbHelper.getReadableDatabase();
		}
		try {
			// Removes every row for that USERID; deleting a user with no rows still returns true.
			String sql="delete from "+tableName+" where USERID=?";
			database.execSQL(sql,new Object[]{USERID});
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	
	
	/**
	 * 根据关键字查询数据库，查询成功该关键字不是空,就返回有数据,把关键字给string
	 *　resultValue不为空，则关键字已经往数据里面插入了，最好不要重复插入
	 * @param tableName
	 * @param keyword
	 */
		public String findKeyword(String tableName,String keyword){
			CommonUtils.logDebug("==========================查询关键字："+keyword);
			if(!database.isOpen()){
				database=dbHelper.getReadableDatabase();
			}
			// Exact, case-sensitive match on the keyword column, so the table passed must be one
			// of the two search history tables.
			String sql="select "+LocalStore.keywordColumn+" from "+tableName+" " +"where "+LocalStore.keywordColumn+"=?";
			Cursor cursor=database.rawQuery(sql, new String[]{keyword});
			// Returns the stored keyword itself when at least one row matches, otherwise null; a
			// non-null result lets callers skip inserting a duplicate.
			if(cursor.moveToNext()){
				CommonUtils.logDebug("========================根据关键字查询到的记录条数："+cursor.getCount());
				String string = cursor.getString(0);
				CommonUtils.logDebug("========================根据关键字查询到的记录string："+string);
				cursor.close();
				return string;
			}else{
				CommonUtils.logDebug("========================根据关键字查询到的记录条数："+cursor.getCount());
				cursor.close();
				return null;
			}
	}
		
		/**
		 * 捕捉历史记录，storeId是否存在
		 * @param tableName
		 * @param shopId
		 */
			public String findStoreId(String tableName,String shopId){
				if(!database.isOpen()){
					database=dbHelper.getReadableDatabase();
				}
				// Same lookup as findKeyword but on STOREID, so it suits the capture history
				// table; returns the id if found, null if not.
				String sql="select "+"STOREID"+" from "+tableName+" " +"where "+"STOREID"+"=?";
				Cursor cursor=database.rawQuery(sql, new String[]{shopId});
				if(cursor.moveToNext()){
					String string = cursor.getString(0);
					cursor.close();
					return string;
				}else{
					cursor.close();
					return null;
				}
		}	
	
		
	
	/**
	 * 从用户地址表中查询对应保存的地址，不存在返回null
	 * @param tableName
	 * @param USERID
	 */
	public UserAddress findAddress(String tableName,String USERID){
		if(!database.isOpen()){
			database=dbHelper.getReadableDatabase();
		}
		
		CommonUtils.logDebug("tableName:+"+tableName+"--userId:"+USERID);
		// Columns are listed explicitly so the indexes 0 to 7 read below line up with the
		// UserAddress fields.
		String sql="select USERID ,ADDRESSID,USERNAME,MOBILE,USERADDR,LAT,LNG,AREAINFO from "+tableName+" " +"where "+"USERID"+"=?";
		Cursor cursor=database.rawQuery(sql, new String[]{USERID});
		// Only the first matching row is used if several rows share the USERID.
		if(cursor.moveToNext()){
			UserAddress userAddress=new UserAddress();
			userAddress.USERID=cursor.getString(0);
			userAddress.ADDRESSID=cursor.getString(1);
			userAddress.USERNAME=cursor.getString(2);
			userAddress.MOBILE=cursor.getString(3);
			userAddress.USERADDR=cursor.getString(4);
			userAddress.LAT=cursor.getString(5);
			userAddress.LNG=cursor.getString(6);
			userAddress.AREAINFO=cursor.getString(7);
			CommonUtils.logDebug("数据库里面的："+"查找用户默认地址表userId:"+userAddress.USERID);
			CommonUtils.logDebug("数据库里面的："+"查找用户默认地址表AREAINFO:"+userAddress.AREAINFO);
			cursor.close();
			return userAddress;
		}else{
			// A missing USERID gives null instead of an empty UserAddress, so callers must check
			// for null.
			cursor.close();
			return null;
		}
}	
	
}
