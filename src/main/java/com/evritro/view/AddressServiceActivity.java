/*
 * Shows the signed-in user's delivery addresses from the server and lets the user choose, edit or
 * delete them. fetchAddresses fills addresses, then bindAdapter builds an Adapter that checks the
 * row matching the locally cached default address. AddressItemClickListener handles taps according
 * to SelectMode, which the edit toggle flips before rebuilding the adapter. In select mode a tap
 * passes the address to the screen given by fromWhere and closes this one; in edit mode the
 * checkbox leads through a confirm dialog to deleteAddress, and other parts of the row open the
 * editor. A 401 reply starts an automatic login, after which AuthRetryAction repeats the request.
 */
package com.evritro.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jallano.sidepurchase.R;
import cn.jallano.sidepurchase.database.LocalStore;

import com.alibaba.fastjson.JSON;
import com.evritro.application.SysApplication;
import com.evritro.bean.PC_Address;
import com.evritro.bean.UserAddress;
import com.evritro.utils.PreferenceUtils;

import common.http.NetworkTaskStarter;
import common.http.RequestParams;
import common.http.ResultCallback;
import common.util.AddressManager;
import common.util.CommonUtils;
import common.util.DialogSizer;
import common.util.ListNullChecker;
import common.util.LoginCallback;
import common.util.LoginHelper;
import common.util.ToastHelper;

import info.response.BaseResponse;
import info.response.ResponseM_PC_Address;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles clicks on the back arrow, the add row and the edit toggle; taps on list rows go to
 * AddressItemClickListener instead.
 */
public class AddressServiceActivity extends Activity implements View.OnClickListener {

	private ImageView backButton;
	private LinearLayout addLayout;
	private ListView addressList;
	/**
	 * One Intent is reused for every editor launch, so each call overwrites its target class and
	 * extras.
	 */
	private Intent intent = new Intent();

	/**
	 * Replaced by a new instance whenever bindAdapter runs with addresses and on each edit toggle,
	 * so the ListView always shows the latest one.
	 */
	private Adapter adapter;

	// 保存地址的集合
	private List<PC_Address> addresses;

	/**
	 * 是否刷新状态
	 */
	public static boolean refreshOnRestart = true;

	/**
	 * 保存地址ID的key
	 */
	public static String addressIdKey = "ADDRESSID";

	/**
	 * 新建地址的标志
	 */
	public static boolean isNewAddress = true;

	/**
	 * 所选中的地址ID
	 */
	static String lastAddressId = null;

	/**
	 * 地址数据是否发生变化
	 */
	public static boolean addressChanged = false;

	/**
	 * 当前选中的地址
	 */
	public static PC_Address selectedAddress = null;

	/**
	 * Created in onCreate and closed in onDestroy; it holds the cached default address per user
	 * id, which the adapter reads and removeCachedAddress prunes after a delete.
	 */
	private LocalStore addressCache;

	/**
	 * 当前选中的地址在集合中的位置
	 */
	public int selectedPosition = -1;

	/**
	 * 删除地址方法的返回值
	 */
	private boolean deleting;

	/**
	 * 记录各条目是否显示选中对勾
	 */
	private Map<Integer, Boolean> showState = new HashMap<Integer, Boolean>();

	/**
	 * 记录编辑状态
	 */
	private int editState = 0;

	/**
	 * 编辑
	 */
	private TextView editTextView;
	/**
	 * 编辑状态
	 */
	private boolean editing = false;

	/**
	 * 选中地址的ID集合
	 */
	private List<String> selectedIds = new ArrayList<String>();

	/**
	 * Stored as the row view's tag so that a recycled row reuses these two lookups.
	 */
	public final class ViewHolder {

		public ImageView checkIcon;
		public LinearLayout itemLayout;
	}

	List<Map<String, Object>> addressMaps = new ArrayList<Map<String, Object>>();

	/**
	 * True while taps choose an address and false in edit mode; the Adapter constructor, getView
	 * and the click listener read it at the moment they run.
	 */
	private boolean SelectMode = true;

	/**
	 * 从哪个页面进入收货地址列表管理页面
	 */
	private int fromWhere = 0;

	private Context context;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SysApplication.getInstance().addActivity(this);

		// The cache and fromWhere are set before reloadAddresses, because the adapter built after
		// the fetch reads the cache and row taps read fromWhere.
		addressCache = new LocalStore(this);
		context = this;
		setContentView(R.layout.an_addressservice);

		/** 获取从哪个页面跳转过来的，如 果是从填写订单页面过来，填写订单需要加载相应的收货人信息，此处须记录 */
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// getInt gives 0 when the key is absent. 2 means the order form opened this screen and
			// 3 the buy-now page; with any other value a tap only saves the tapped address as the
			// default.
			fromWhere = bundle.getInt("AddressService");
		}

		initViews();
		CommonUtils.logDebug("----------------------------这是收货地址列表onCreate---------------------");

		reloadAddresses();
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Another screen can clear this static flag to skip the refetch when the user returns
		// here; while it is true, every restart reloads the list.
		if (refreshOnRestart) {
			CommonUtils.logDebug("---------------------------这是收货地址列表onRestart--------------------");
			reloadAddresses();
		}
	}

	/**
	 * Shows the loading indicator, which the fetch callback dismisses on each of its branches.
	 */
	private void reloadAddresses() {
		CommonUtils.logDebug("网络请求收货地址");
		CommonUtils.showLoading(this, true);
		fetchAddresses();
	}

	private void initViews() {
		editTextView = (TextView) findViewById(R.id.addressservice_textview2);
		backButton = (ImageView) findViewById(R.id.address_imageview_back);
		addLayout = (LinearLayout) findViewById(R.id.address_layout_add);
		addressList = (ListView) findViewById(R.id.address_listView1);

		backButton.setOnClickListener(this);
		addLayout.setOnClickListener(this);
		editTextView.setOnClickListener(this);

	}

	/**
	 * With a null or empty list no adapter is built, so the ListView keeps whatever adapter it
	 * already has.
	 */
	private void bindAdapter() {
		if ((List<?>) ListNullChecker.nullIfEmpty(addresses) != null) {

			adapter = new Adapter(context);
			addressList.setAdapter(adapter);
		}

	}

	/**
	 * 请求地址数据
	 */
	public void fetchAddresses() {
		// Sends the login token and device details unencrypted; the reply is handled
		// asynchronously in the callback below.
		RequestParams httpRequest = new RequestParams();
		httpRequest.url = "https://www.shop.example/webapi/userCenter/getAddress";
		httpRequest.useEncryption = false;
		httpRequest.params = new HashMap<String, String>();
		httpRequest.params.put("token", M_LoginActivity.token);
		httpRequest.params.put("client", CommonUtils.platform);
		httpRequest.params.put("deviceId", CommonUtils.deviceId);
		httpRequest.params.put("version", CommonUtils.versionName);

		/**
		 * 发送异步请求
		 */
		NetworkTaskStarter.execute(this, httpRequest, new ResultCallback() {
			@Override
			public void onResult(String responseJsonString) {

				// An empty reply counts as a failed load and only shows a retry message.
				if (!CommonUtils.isEmptyValue(responseJsonString)) {
					CommonUtils.logDebug("获取地址：response = "
							+ responseJsonString);
					// Parsed with fastjson into ResponseM_PC_Address; only code 200 touches the
					// list.
					ResponseM_PC_Address response = JSON.parseObject(
							responseJsonString, ResponseM_PC_Address.class);
					if (response.code == 200) {
						// Results that arrive after the screen has started finishing are dropped,
						// but the loading indicator is still dismissed.
						if (AddressServiceActivity.this != null
								&& !AddressServiceActivity.this.isFinishing()) {
							// The adapter's getters read this field directly, so replacing it and
							// calling notifyDataSetChanged shows the new rows; bindAdapter then
							// builds a fresh adapter that recomputes the checkmarks from the
							// cache.
							addresses = response.data;
							CommonUtils.logDebug("地址列表：请求收货地址：list_Address："
									+ addresses);

							if ((List<?>) ListNullChecker
									.nullIfEmpty(addresses) != null) {

								// The edit toggle is offered only when there is at least one
								// address.
								editTextView.setVisibility(View.VISIBLE);
							} else {
								editTextView.setVisibility(View.GONE);
							}
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
							bindAdapter();
						}
						CommonUtils.dismissLoading();

					} else {
						CommonUtils.dismissLoading();
						// On 401, autoLogin runs and AuthRetryAction(1) repeats this fetch after a
						// successful login; any other code shows the server message.
						if (response.code != 401) {
							CommonUtils
									.showAlertDialog(
											AddressServiceActivity.this,
											response.msg);
						} else {
							// 登录后重新请求地址列表
							LoginHelper.autoLogin(AddressServiceActivity.this,
									new AuthRetryAction(1));
						}
					}

				} else {
					CommonUtils.dismissLoading();
					if (AddressServiceActivity.this != null
							&& !AddressServiceActivity.this.isFinishing()) {
						CommonUtils.showAlertDialog(
								AddressServiceActivity.this, "加载数据失败，请重新再试");
					}
				}
			}
		}, 1);

	}

	/**
	 * 请求服务器删除地址
	 */
	public boolean deleteAddress(final String addressId) {
		// Unlike the fetch, this request is encrypted and carries only the address id.
		RequestParams httpRequest = new RequestParams();
		httpRequest.url = "http://www.shop.example/webapi/userCenter/delAddress";
		httpRequest.useEncryption = true;
		httpRequest.params = new HashMap<String, String>();
		httpRequest.params.put("addressId", addressId);

		NetworkTaskStarter.execute(this, httpRequest, new ResultCallback() {
			@Override
			public void onResult(String responseJsonString) {

				// An empty reply is handled the same way as in fetchAddresses.
				if (!CommonUtils.isEmptyValue(responseJsonString)) {
					CommonUtils.logDebug("删除地址：response = "
							+ responseJsonString);
					BaseResponse response = JSON.parseObject(responseJsonString,
							BaseResponse.class);
					// On success the list is refetched, which also dismisses the loading indicator
					// the dialog showed, and the cached default is dropped if it was this address.
					if (response.code == 200) {
						CommonUtils.logDebug("删除地址：code=" + response.code);
						CommonUtils.logDebug("删除地址：msg=" + response.msg);
						ToastHelper.showToast(getApplicationContext(),
								"删除收货地址成功");
						/**
						 * 删除地址以后重新请求地址列表
						 */
						fetchAddresses();
						removeCachedAddress(addressId);

					} else {
						CommonUtils.dismissLoading();
						// On 401, AuthRetryAction(2) retries the delete using selectedPosition,
						// which showDeleteDialog recorded before sending.
						if (response.code != 401) {
							CommonUtils.showAlertDialog(
									AddressServiceActivity.this, response.msg);
						} else {
							// 登录后重新删除地址
							LoginHelper.autoLogin(AddressServiceActivity.this,
									new AuthRetryAction(2));
						}
					}

				} else {
					CommonUtils.dismissLoading();
					if (AddressServiceActivity.this != null
							&& !AddressServiceActivity.this.isFinishing()) {
						CommonUtils.showAlertDialog(
								AddressServiceActivity.this, "加载数据失败，请重新再试");
					}
				}
			}
		}, 1);

		CommonUtils.logDebug("服务器删除操作后：" + deleting);
		return deleting;

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.address_imageview_back:
			// Tells the order form to reload when the user backs out without choosing; choosing an
			// address in case 2 sets it to false instead.
			ShoppingCart_FillIndentActivity.needReload = true;
			onBackPressed();
			break;

		case R.id.address_layout_add:
			// Marks the editor launch as a new address; the edit path sets this to false and fills
			// selectedAddress instead.
			AddressServiceActivity.isNewAddress = true;
			openAddressEditor(AddressServiceActivity.isNewAddress);
			break;

		case R.id.addressservice_textview2:
			// 标记是否进入编辑状态 默认0
			if (editState == 0) {
				// Entering edit mode: row taps stop choosing addresses and the checkbox becomes
				// the delete control.
				SelectMode = false;
				editing = true;
				/**
				 * 清理掉原来选中的地址ID
				 */
				selectedIds.clear();

				for (int i = 0; i < addresses.size(); i++) {
					adapter.visiblecheck.put(i, 0);

				}
				// A new adapter is attached instead of notifying the old one, so every row is
				// rebound under the new mode and the checkmarks are recomputed from the cached
				// default.
				adapter = new Adapter(context);
				addressList.setAdapter(adapter);
				editTextView.setText("完成");
				editState = 1;

			} else if (editState == 1) {
				// Back to select mode; editState alternates between 0 and 1 on each tap of the
				// toggle, and its label switches back.
				SelectMode = true;
				editTextView.setText("编辑");

				editing = false;
				/**
				 * 清理掉原来选中的地址ID
				 */
				selectedIds.clear();
				adapter = new Adapter(context);
				addressList.setAdapter(adapter);

				editState = 0;
			}
			break;

		default:
			break;
		}

	}

	/**
	 * 选中地址
	 * 
	 * @param id
	 */
	@SuppressWarnings("unchecked")
	private void selectAddress(int id) {

		addresses = ListNullChecker
				.nullIfEmpty(addresses);

		if (addresses != null) {
			// Writes true only at index id and false everywhere else; for example, three addresses
			// and id 1 give {0:false, 1:true, 2:false}. The map is the same object as showState,
			// so both change together.
			for (int i = 0; i < addresses.size(); i++) {
				if (id == i) {
					adapter.map_isShow.put(i, true);
				} else {
					adapter.map_isShow.put(i, false);
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 跳转地址编辑界面
	 */
	private void openAddressEditor(boolean flag) {

		// Always opens Create_NewAddressActivity with FLAG 4; whether it creates or edits is
		// carried by the static isNewAddress and selectedAddress, which are set before this call.
		intent.setClass(getApplicationContext(),
				Create_NewAddressActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("FLAG", 4);
		intent.putExtras(bundle);
		startActivity(intent);

	}

	/**
	 * 删除地址弹出交互框
	 */
	private void showDeleteDialog(final int position) {
		// Builds a two-button confirmation dialog; only the confirm button sends a delete, and
		// both buttons dismiss the dialog.
		final Dialog dialog = new Dialog(AddressServiceActivity.this,
				R.style.my_dialog);
		LayoutInflater inflater = LayoutInflater
				.from(getApplicationContext());
		View layout = inflater.inflate(R.layout.alertdialog_pc_deladdress,
				null);
		TextView cancelTextView = (TextView) layout
				.findViewById(R.id.pc_history_cancelDelete);
		TextView confirmTextView = (TextView) layout
				.findViewById(R.id.pc_history_confirmDelete);
		dialog.setContentView(layout);
		confirmTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 删除地址
				CommonUtils.showLoading(AddressServiceActivity.this, true);
				if ((List<?>) ListNullChecker.nullIfEmpty(addresses) != null) {
					// 记录删除的位置，登录后重试时使用
					selectedPosition = position;
					deleteAddress(addresses.get(position).addressId);
				}
				dialog.dismiss();
			}
		});
		cancelTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		// The width is set after show(), once the dialog is on screen.
		DialogSizer.setDialogWidthSixSevenths(
				AddressServiceActivity.this, dialog);
	}

	/**
	 * 删除本地缓存的地址
	 * 
	 * @param addressId
	 *            服务器返回删除成功的地址ID
	 */
	private void removeCachedAddress(String addressId) {
		// The cached default is keyed by the USERID preference; without a stored user id nothing
		// is looked up or deleted.
		UserAddress userAddress = null;
		String userId = PreferenceUtils.getConfig(context,
				"USERID", null);
		if (userId != null) {
			userAddress = addressCache
					.findAddress(LocalStore.userAddressTable, userId);
		}
		if (userAddress != null) {

			String addressId2 = userAddress.ADDRESSID;

			if (addressId2 != null) {

				String addressId3 = addressId2;

				// A cached default is removed only when its id equals the deleted address id; for
				// example, deleting "b" while "b" is cached clears the entry, but deleting "c"
				// leaves it.
				if (addressId.equals(addressId3)) {

					addressCache.deleteAddress(
							LocalStore.userAddressTable, userId);
				}

			}
		}
	}

	/**
	 * 监听返回键
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * 监听退出
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the address table of the cache created in onCreate.
		addressCache.close(LocalStore.userAddressTable);
	}

	/**
	 * Reads the outer addresses list on every call rather than holding a copy; its constructor
	 * also chooses the checked row and writes that address back as the cached default.
	 */
	class Adapter extends BaseAdapter {

		private LayoutInflater inflater;

		/**
		 * 记录需要显示对勾的位置
		 */
		private Map<Integer, Boolean> map_isShow = new HashMap<Integer, Boolean>();

		private TextView address_textView2;
		private TextView address_textView3;
		private TextView address_textView4;

		/**
		 * 收货地址条目的checkbox
		 */
		public HashMap<Integer, Integer> visiblecheck;// 用来记录是否显示checkBox
		public HashMap<Integer, Boolean> ischeck;// 用来记录是否被选中
		private CheckBox checkBox;
		private HashMap<Integer, View> mView;
		private Context context;

		public Adapter(Context context) {
			super();
			this.context = context;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			mView = new HashMap<Integer, View>();

			visiblecheck = new HashMap<Integer, Integer>();
			ischeck = new HashMap<Integer, Boolean>();

			// addresses must be non-null here; bindAdapter only constructs the adapter after a
			// fetch that returned addresses.
			int count = addresses.size();// 长度

			// visiblecheck and ischeck get one entry per address, all unchecked; checkboxes are
			// marked visible in select mode and invisible in edit mode.
			if (SelectMode == true) {
				for (int i = 0; i < count; i++) {
					ischeck.put(i, false);// 初始都为没有选中
					visiblecheck.put(i, View.VISIBLE);// 设置全部为显示CheckBox

				}
			} else {
				for (int i = 0; i < count; i++) {
					ischeck.put(i, false);// 初始都为没有选中
					visiblecheck.put(i, View.INVISIBLE);

				}
			}

			UserAddress userAddress = null;
			String userId = PreferenceUtils.getConfig(
					getApplicationContext(), "USERID",
					null);

			CommonUtils.logDebug("-----------------------------------用户userId:"
					+ userId);
			if (userId != null) {
				CommonUtils.logDebug("sdafgfr================================");
				userAddress = addressCache.findAddress(
						LocalStore.userAddressTable, userId);
			}

			int addressNum = addresses.size();
			// With a cached default, the row with the same addressId is checked and saved again as
			// the default; for example, cache "b" and list [a, b, c] give {0:false, 1:true,
			// 2:false}. If no id matches, no row is checked.
			if (userAddress != null) {
				for (int i = 0; i < addressNum; i++) {

					String addressId2 = null;
					addressId2 = addresses.get(i).addressId;

					CommonUtils.logDebug("收货地址列表:缓存收货地址：userAddress.ADDRESSID："
							+ userAddress.ADDRESSID);
					CommonUtils.logDebug("收货地址列表:缓存收货地址：addressId2："
							+ addressId2);
					CommonUtils.logDebug("收货地址列表:列表收货地址：userAddr："
							+ addresses.get(i).userAddr);
					CommonUtils.logDebug("收货地址列表:缓存收货地址：USERADDR："
							+ userAddress.USERADDR);

					if (userAddress.ADDRESSID.equals(addressId2)) {

						/** 保存默认地址到本地缓存 */
						AddressManager.getInstance().saveDefaultAddress(
								addressCache,
								getApplicationContext(),
								addresses.get(i));

						map_isShow.put(i, true);
					} else {
						map_isShow.put(i, false);
					}
				}
			} else {
				// Without a cached default, the first row is checked and saved as the default.
				for (int i = 0; i < addressNum; i++) {

					if (i == 0) {
						map_isShow.put(i, true);
						/** 保存默认地址到本地缓存 */
						AddressManager.getInstance().saveDefaultAddress(
								addressCache,
								getApplicationContext(),
								addresses.get(i));
					} else {
						map_isShow.put(i, false);
					}
				}
			}

			// Shares the map object rather than copying it, so the click listener sees
			// selectAddress's later writes through showState.
			showState = map_isShow;

		}

		@Override
		public int getCount() {

			// Counts the live outer list, so it follows reassignments of addresses.
			return addresses.size();
		}

		@Override
		public Object getItem(int position) {
			return addresses.get(position);

		}

		@Override
		public long getItemId(int position) {

			// The position doubles as the row id.
			return position;
		}

		@SuppressWarnings("unused")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder = null;
			// Only a freshly inflated row gets a new ViewHolder; a recycled row supplies its
			// holder from its tag.
			if (convertView == null) {

				convertView = inflater.inflate(R.layout.items,
						null);
				holder = new ViewHolder();

				holder.itemLayout = (LinearLayout) convertView
						.findViewById(R.id.linearLayout37);
				holder.checkIcon = (ImageView) convertView
						.findViewById(R.id.address_item_isChecked);

				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}
			// A recycled row is looked up again too, so these point at this row's views.
			address_textView2 = (TextView) convertView
					.findViewById(R.id.txtName);
			address_textView3 = (TextView) convertView
					.findViewById(R.id.address_textView3);
			address_textView4 = (TextView) convertView
					.findViewById(R.id.address_textView4);
			checkBox = (CheckBox) convertView
					.findViewById(R.id.check);

			/**
			 * 不论选中与否是一致的，都可以设置
			 */
			address_textView2.setText(addresses.get(position).userName);
			address_textView3.setText(addresses.get(position).mobile);
			// The displayed address joins areaInfo and userAddr with no separator between them.
			address_textView4.setText(addresses.get(position).areaInfo
					+ addresses.get(position).userAddr);

			// In select mode the whole row is clickable, and its listener receives the checkmark
			// icon to show on tap.
			if (SelectMode == true) {
				// Unboxing relies on the constructor having put every position from 0 to count-1
				// into map_isShow.
				if (map_isShow.get(position) == true) {

					holder.checkIcon.setVisibility(View.VISIBLE);

				} else {
					holder.checkIcon.setVisibility(View.INVISIBLE);
				}

				convertView
						.setOnClickListener(new AddressItemClickListener(
								position, holder.checkIcon, checkBox));

			} else {

				if (map_isShow.get(position) == true) {
					holder.checkIcon.setVisibility(View.VISIBLE);

				} else {
					holder.checkIcon.setVisibility(View.INVISIBLE);
				}
				// In edit mode the checkbox triggers a delete, while the name, phone, address and
				// row layout open the editor; those four listeners get no icon or checkbox.
				checkBox.setVisibility(View.VISIBLE);
				checkBox.setOnClickListener(new AddressItemClickListener(
						position, holder.checkIcon, checkBox));
				address_textView2
						.setOnClickListener(new AddressItemClickListener(
								position));
				address_textView3
						.setOnClickListener(new AddressItemClickListener(
								position));
				address_textView4
						.setOnClickListener(new AddressItemClickListener(
								position));
				holder.itemLayout
						.setOnClickListener(new AddressItemClickListener(
								position));
			}

			mView.put(position, convertView);

			return convertView;
		}

	}

	/**
	 * The three-argument form serves select-mode rows and the checkbox; the one-argument form
	 * leaves iconView and checkBox null.
	 */
	class AddressItemClickListener implements View.OnClickListener {

		private int position;
		private ImageView iconView;
		private CheckBox checkBox;

		public AddressItemClickListener(int p, ImageView checkIcon,
				CheckBox check) {
			this.position = p;
			this.iconView = checkIcon;
			this.checkBox = check;
		}

		public AddressItemClickListener(int p) {
			this.position = p;
		}

		@Override
		public void onClick(View v) {
			// 当前点击的本地地址信息集合
			final PC_Address address = new PC_Address();

			// 对比地址是否发生变化
			boolean changed = !Boolean.TRUE.equals(showState.get(position));

			// 刷新当前选中的条目
			selectAddress(position);

			// changed is computed before selectAddress rewrites the shared map: tapping the
			// already checked row gives false, and any other row gives true. This screen sets
			// addressChanged but never clears it.
			if (changed) {
				addressChanged = true;
			}
			// 选中状态下点击条目对勾显示并跳转到提交订单
			if (SelectMode == true) {
				iconView.setVisibility(View.VISIBLE);
				// Cases 2 and 3 copy the fields into a fresh PC_Address, hand it to the caller's
				// static listener and finish; case 3 also copies lat and lng. finish() does not
				// stop this method, so the default-address save after the switch runs on every
				// select-mode tap.
				switch (fromWhere) {
				case 2:
					CommonUtils.logDebug("收货地址列表：填写订单的相应操作");
					address.addressId = addresses.get(position).addressId;
					address.mobile = addresses.get(position).mobile;
					address.userName = addresses.get(position).userName;
					address.userAddr = addresses.get(position).userAddr;
					address.areaInfo = addresses.get(position).areaInfo;

					/** 从购物车进来的 */

					ShoppingCart_FillIndentActivity.needReload = false;
					// needReload is set to false so the order form does not refetch, since the
					// chosen address arrives through the listener.
					ShoppingCart_FillIndentActivity.addressChangeListener
							.onAddressSelected(address);

					AddressServiceActivity.this.finish();
					break;
				case 3:
					/**
					 * 保存当前选中地址
					 */
					selectAddress(position);
					address.addressId = addresses.get(position).addressId;
					address.mobile = addresses.get(position).mobile;
					address.userName = addresses.get(position).userName;
					address.userAddr = addresses.get(position).userAddr;
					address.areaInfo = addresses.get(position).areaInfo;
					address.lat = addresses.get(position).lat;
					address.lng = addresses.get(position).lng;

					/** 从立即购买进来的 */

					GoodDerailActivity.addressHandler
							.onAddressSelected(address);

					AddressServiceActivity.this.finish();

					break;
				default:
					break;
				}

				// 保存并传值到本地缓存
				AddressManager.getInstance().saveDefaultAddress(addressCache,
						getApplicationContext(),
						addresses.get(position));
			} else {
				// 非选中状态编辑地址

				switch (v.getId()) {
				// In edit mode the checkbox opens the delete confirmation for this row.
				case R.id.check:
					showDeleteDialog(position);
					break;
				// Other parts of the row open the editor for this address, which is handed over
				// through the static selectedAddress.
				case R.id.linearLayout37:
				case R.id.txtName:
				case R.id.address_textView3:
				case R.id.address_textView4:
					/**
					 * 按条目保存地址信息
					 */

					AddressServiceActivity.selectedAddress = addresses
							.get(position);
					/** 修改地址操作 */
					AddressServiceActivity.isNewAddress = false;
					openAddressEditor(AddressServiceActivity.isNewAddress);

					break;
				default:
					break;
				}

			}

		}
	}

	/**
	 * 登录后重试的操作：1 请求地址列表，2 删除地址
	 */
	class AuthRetryAction implements LoginCallback {
		private int actionType;

		public AuthRetryAction(int actionType) {
			this.actionType = actionType;
		}

		@Override
		public void onSuccess() {
			// The loading indicator was dismissed when the 401 arrived, so it is shown again here;
			// the repeated request dismisses it in its own callback.
			CommonUtils.showLoading(AddressServiceActivity.this, true);
			switch (actionType) {
			case 1:
				fetchAddresses();
				break;
			case 2:
				// Uses the position recorded when the delete was confirmed.
				deleteAddress(addresses.get(selectedPosition).addressId);
				break;
			default:
				break;
			}
		}
	}

}
