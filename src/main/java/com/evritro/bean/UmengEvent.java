/*
 * Sends analytics events through MobclickAgent from one shared instance. Public string fields hold
 * event names, attribute keys and labels. Each helper builds a fresh HashMap of attributes, stores
 * it in map, and passes it with one of those event names to EventOfMap. The constructor is
 * private, so callers must go through getInstance.
 */
package com.evritro.bean;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class UmengEvent {
	/**
	 * Holds the shared instance, created on the first getInstance call.
	 */
	static UmengEvent umeng_event=null;
	
	/**
	 * Event names are instance fields, not static constants, so they are read through
	 * getInstance().
	 */
	public String USERREGISTER="UserRegister";
	public String USERLOGIN="UserLogin";
	public String USERFORGOTPASSWORD="UserForgotPassword";
	public String SEARCH="Search";
	public String PUSHRUN="PushRun";
	public String SHARELINK="ShareLink";
	public String USERLOGOUT="UserLogout";
	public String COLLECTGOODS="CollectGoods";
	public String COLLECTSTORE="CollectStore";
	
	public String goods="商品";
	public String store="店铺";
	public String GOODSID="goodsId";
	public String GOODSNAME="goodsName";
	public String STOREID="storeId";
	public String STORENAME="storeName";
	
	public  String CHANGEADDRESS="ChangeAddress";
	public String QRCODE="QRCode";
	public String ADDSHOPPINGCART="AddShoppingCart";
	public String STOREPUBLIC="StorePublic";
	public String CHECKHISTORY="checkHistory";
	
	public String COLLECTLIST="CollectList";
	
	public String GOODSINFO="GoodsInfo";
	public String STOREINFO="StoreInfo";
	
	/**
	 * Reassigned on every helper call, so it only ever holds the attributes of the most recent
	 * event.
	 */
	private HashMap<String, String> map;
	 private UmengEvent() {  
       
    }  
	/**
	 * Creates the instance when the field is null and returns the same object on every later call.
	 */
	public static UmengEvent getInstance(){ 
		if(umeng_event==null){
			umeng_event= new UmengEvent();
		}
		
		return umeng_event;
	}
	
	/**
	 * Forwards the map unchanged; the event name is the last parameter here but the second
	 * argument to MobclickAgent.onEvent.
	 */
	public  void EventOfMap(Context context,HashMap<String, String> map,String event){
		MobclickAgent.onEvent(context, event, map);
	}
	
	/**
	 * Sends an event with no attributes.
	 */
	public  void Event(Context context,String event){
		MobclickAgent.onEvent(context, event);
	}
	
	/**
	 * Sends whatever event name the caller passes, not the CHANGEADDRESS field.
	 */
	public void changeAddress(Context context,String event){
		Event(context, event);
	}
	
	/**
	 * The attribute key is the literal UserName, while getRegisterUserName uses userName in lower
	 * camel case.
	 */
	public void loginEvent(Context context,String UserName){
		map=new HashMap<String, String>();
		map.put("UserName", UserName);
		EventOfMap(context, map, USERLOGIN);
	}
	
	public void getQRCodeStoreId(Context context,String storeId){
		map=new HashMap<String, String>();
		map.put(STOREID, storeId);
		EventOfMap(context, map,QRCODE);
	}
	
	/**
	 * Type 1 records the goods label and type 2 the store label under SearchType; any other value
	 * still sends SEARCH, with an empty map.
	 */
	public void searchType(Context context,int type){
		map=new HashMap<String, String>();
		switch(type){
		case 1:
			map.put("SearchType", goods);
			break;
		case 2:
			map.put("SearchType", store);
			break;
		}
		EventOfMap(context, map,SEARCH);
	}
	
	/**
	 * Values 0 to 4 each select a fixed PushType label; any other value sends PUSHRUN with no
	 * attributes.
	 */
	public void pushType(Context context,int type){
		map=new HashMap<String, String>();
		switch(type){
		case 0:
			map.put("PushType", "仅启动");
			break;
		case 1:
			map.put("PushType", "商品详情");
			break;
		case 2:
			map.put("PushType", "店铺详情");
			break;
		case 3:
			map.put("PushType", "活动界面");
			break;
		case 4:
			map.put("PushType", "搜索");
			break;
		}
		EventOfMap(context, map,PUSHRUN);
	}
	
	public void getRegisterUserName(Context context,String userName){
		map=new HashMap<String, String>();
		map.put("userName", userName);
		EventOfMap(context, map,USERREGISTER);
	}
	
	/**
	 * goodsInfo, collectGoods and addCart send the same goodsId/goodsName pair and differ only in
	 * event name; storeInfo and collectStore do the same with storeId/storeName.
	 */
	public void goodsInfo(Context context,String goodsId,String goodsName){
		map=new HashMap<>();
		map.put(GOODSID, goodsId);
		map.put(GOODSNAME, goodsName);
		EventOfMap(context, map, GOODSINFO);
	}
	public void storeInfo(Context context,String storeId,String storeName){
		map=new HashMap<>();
		map.put(STOREID, storeId);
		map.put(STORENAME, storeName);
		EventOfMap(context, map, STOREINFO);
	}
	public void collectGoods(Context context,String goodsId,String goodsName){
		map=new HashMap<>();
		map.put(GOODSID, goodsId);
		map.put(GOODSNAME, goodsName);
		EventOfMap(context, map, COLLECTGOODS);
	}
	public void collectStore(Context context,String storeId,String storeName){
		map=new HashMap<>();
		map.put(STOREID, storeId);
		map.put(STORENAME, storeName);
		EventOfMap(context, map, COLLECTSTORE);
	}
	/**
	 * Unlike searchType, the key is the same literal as the value it stores (the goods or store
	 * label), so type 1 or 2 yields one entry keyed by that label; other types send an empty map.
	 */
	public void collectList(Context context,int type){
		map=new HashMap<String, String>();
		switch(type){
		case 1:
			map.put("商品", goods);
			break;
		case 2:
			map.put("店铺", store);
			break;
		}
		EventOfMap(context, map,COLLECTLIST);
	}
	public void addCart(Context context,String goodsId,String goodsName){
		map=new HashMap<>();
		map.put(GOODSID, goodsId);
		map.put(GOODSNAME, goodsName);
		EventOfMap(context, map, ADDSHOPPINGCART);
	}
}
