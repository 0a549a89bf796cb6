/*
 * Lists the shop scan history kept in local storage and lets the user open a shop or clear every
 * record. onCreate loads rows from LocalStore.queryCaptureHistory into historyList, then either
 * attaches MyAdapter and shows the clear button or shows an empty hint. The loading dialog opened
 * in onCreate is dismissed in the empty branch or by getView when a row is bound. Clearing asks
 * for confirmation first, then empties both the in-memory list and the capture-history table.
 * onDestroy closes the store.
 */
package com.evritro.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jallano.sidepurchase.R;
import cn.jallano.sidepurchase.database.LocalStore;

import com.evritro.application.SysApplication;
import com.evritro.utils.CustomDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import common.util.CommonUtils;
import common.util.ListNullChecker;
import common.util.ShopActionHelper;

import java.util.List;
import java.util.Map;

/**
 * 历史记录页面
 * 
 * */
public class SosHaveActivity extends Activity implements View.OnClickListener{
	/**
	 * Opened in onCreate with the application context, used again by the clear action, and closed
	 * in onDestroy.
	 */
	private LocalStore historyDao;		//商铺历史记录产本创建对象
	/**
	 * Each map is one scan record; getView reads its STORENAME, STOREADDRESS, CAPTURETIME,
	 * STORELOGO and STOREID keys.
	 */
	private List<Map<String, Object>> historyList;		//历史记录集合
	private ListView listView;			//历史记录列表
	/**
	 * Created only when the history had rows at startup.
	 */
	private MyAdapter adapter;
	private ImageView backButton;
	private TextView clearButton;		//清空
	private RelativeLayout emptyLayout; 		//无结果时显示的提示
	private TextView emptyText;		//无结果时的提示文字
	private ImageView emptyImage;		//无结果时的提示图片
	/**
	 * Taken from ShopActionHelper.getGoodsImageOptions and passed to every logo load.
	 */
	private DisplayImageOptions displayOptions; 			//商铺图标的显示配置
	private ImageLoader imageLoader; 				//商铺图标下载器
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		historyDao = new LocalStore(getApplicationContext());
		displayOptions = ShopActionHelper.getGoodsImageOptions();
		imageLoader = ImageLoader.getInstance();
		setContentView(R.layout.sos2);
		//第一次进入界面时获取本地存储的扫描记录
		listView = (ListView) findViewById(R.id.sos2_listView);
		emptyLayout = (RelativeLayout) findViewById(R.id.sos2_relat);
		clearButton = (TextView) findViewById(R.id.sos_text2);
		// Shown before the history is read; in the non-empty branch it stays up until getView
		// binds a row.
		CommonUtils.showLoading(this, true);
		historyList = historyDao.queryCaptureHistory();
		// A non-null result from nullIfEmpty means there are rows to show; otherwise the empty
		// hint is used.
		if(ListNullChecker.nullIfEmpty(historyList) != null){
			listView.setVisibility(View.VISIBLE);
			adapter = new MyAdapter(this);
			listView.setAdapter(adapter);
			clearButton.setVisibility(View.VISIBLE);
		}else{
			CommonUtils.dismissLoading();
			clearButton.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
			// emptyText and emptyImage are looked up only here, so they stay null when the history
			// had rows at startup.
			emptyText = (TextView) findViewById(R.id.empty_text);
			emptyImage = (ImageView) findViewById(R.id.empty_image);
			emptyImage.setImageResource(R.drawable.empty_goods);
			emptyText.setText("暂无扫描记录");
		}
		clearButton = (TextView) findViewById(R.id.sos_text2);
		backButton = (ImageView) findViewById(R.id.sos2_imagebutton);
		backButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sos2_imagebutton:
			finish();
			break;
		case R.id.sos_text2:
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setMessage("清空后历史记录无法恢复");
			builder.setTitle("确定清空？");
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// The in-memory list is cleared so the reattached adapter reports zero rows,
					// and the table is cleared so the records do not return on the next visit.
					historyList.clear();
					historyDao.clearTable(LocalStore.captureHistoryTable);
					// Setting the adapter again makes the ListView redraw from the now-empty list.
					listView.setAdapter(adapter);
					// The list was just cleared, so this always switches to the empty layout.
					if(historyList.size() == 0){
						clearButton.setVisibility(View.GONE);
						listView.setVisibility(View.GONE);
						emptyLayout.setVisibility(View.VISIBLE);
					}
				}
			});
			builder.create().show();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the store that onCreate opened.
		historyDao.close(LocalStore.captureHistoryTable);
	}
	
	class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context){
			this.mInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			// Counts rows straight from the shared list, so clearing it in the dialog leaves zero
			// rows.
			return historyList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ScanViewHolder holder;
			if (convertView == null) {
				// Child views are found once per new row and kept in the tag; recycled rows get
				// their holder back from the tag.
				convertView = mInflater.inflate(R.layout.sos3, null);
				holder = new ScanViewHolder();
				holder.storeNameText = (TextView) convertView.findViewById(R.id.sos3_textView1);
				holder.addressText = (TextView) convertView.findViewById(R.id.sos3_textView2);
				holder.logoImage = (ImageView) convertView.findViewById(R.id.sos_image);
				holder.timeText = (TextView) convertView.findViewById(R.id.sos3_textView4);
				convertView.setTag(holder);
			} else {
				holder = (ScanViewHolder) convertView.getTag();
			}
			//显示商铺信息
			holder.storeNameText.setText(historyList.get(position).get("STORENAME").toString());
			// Each value is turned into text with toString, so every row map needs non-null
			// STORENAME, STOREADDRESS and CAPTURETIME entries.
			holder.addressText.setText(historyList.get(position).get("STOREADDRESS").toString());
			holder.timeText.setText(historyList.get(position).get("CAPTURETIME").toString());
			String logourl = (String) historyList.get(position).get("STORELOGO");
			// The logo URL goes to the shared ImageLoader, which fills logoImage using the
			// configured options.
			imageLoader.displayImage(logourl,holder.logoImage, displayOptions);
			// Runs on every bind; the first call hides the loading dialog shown in onCreate.
			CommonUtils.dismissLoading();
			//跳转到商店信息页面
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A new listener is set on every bind and captures that bind's final position,
					// so a recycled row opens the shop it currently shows.
					CommonUtils.logDebug("STORID:"+historyList.get(position).get("STOREID").toString());
					Intent intent = new Intent() ;
					intent.setClass(getApplicationContext(), NearShopActivity.class);
					Bundle bundle = new Bundle();
					// The shop id read from STOREID is passed to NearShopActivity under the key
					// "STORID".
					bundle.putString("STORID",historyList.get(position).get("STOREID").toString());		//获得被点击商铺id传到下一个界面
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			return convertView;
		}
	}
	/**
	 * Stored as each row's tag, so recycled rows skip the findViewById lookups.
	 */
	public final class ScanViewHolder {
		public TextView storeNameText;	//商铺名称
		public TextView addressText;	//商铺地址
		public ImageView logoImage;		//商铺图标
		public TextView timeText;		//扫描时间
	}
}
