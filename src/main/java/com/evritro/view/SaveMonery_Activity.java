/*
 * Shows the user's saved goods grouped by store, with per-item and per-store savings against two
 * reference prices (jdPrice and yhdPrice), and lets the user select, delete and change the
 * quantities of items. onResume fetches the list from the server, and the response is turned into
 * parallel maps keyed by store index and then goods index. The adapter and the plus/minus
 * listeners read and update those maps in place. Leaving edit mode compares current quantities
 * with the snapshot in old_map and posts only the changed items. Every request shares the static
 * ShopActionHelper.isRequesting flag with the loading spinner, and failures lead to a message
 * dialog or to an automatic login that replays the request by a numeric type code.
 */
package com.evritro.view;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jallano.sidepurchase.R;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evritro.application.SysApplication;
import com.evritro.bean.Cart_Goods;
import com.evritro.bean.Savamonery_addGoodsNumber.AddGood_SaveList;
import com.evritro.bean.Save_monery;
import com.evritro.bean.Save_monery.SaveList;
import com.evritro.utils.FloatWindowUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.alibaba.fastjson.JSON;
import common.http.NetworkTaskStarter;
import common.http.RequestParams;
import common.http.ResultCallback;
import common.util.CommonUtils;
import common.util.DialogSizer;
import common.util.HomeNavigator;
import common.util.ListNullChecker;
import common.util.LoginCallback;
import common.util.LoginDialog;
import common.util.LoginHelper;
import common.util.NetworkChecker;
import common.util.PriceFormatter;
import common.util.SessionUtil;
import common.util.ShopActionHelper;
import common.util.ToastHelper;
import info.response.BaseResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("rawtypes")
public class SaveMonery_Activity extends FragmentActivity implements OnClickListener {

	public static PullToRefreshListView mPullRefreshListView;
	/**
	 * Scratch value shared by both quantity listeners: it holds the quantity of the item being
	 * changed, read from store_goodsNum_map and written back after the change.
	 */
	private static int newGoodsNum;
	private TextView edit_Numcut;
	private CheckBox CheckBox_sellectAll;
	private Button savemonery_shoppingcart_delete;
	private RelativeLayout savemonery_layout_bottom;
	private CheckBox cx_savemonery_edit;
	private TextView savemonery_goHomes;
	private LinearLayout savemonery_lv_emptyInfo;
	/**
	 * True while edit mode is on. addViewToLayoutContainer_edit reads it to decide whether the
	 * plus/minus views get click listeners; idEdit and the edit checkbox listener set it.
	 */
	public static boolean IsEdit = false;
	public static boolean ISRESTART = false;
	/**
	 * Set true by onResume and cleared only when requestCartInfo gets a 200 response, so it stays
	 * true after a failed reload.
	 */
	public static boolean ISREFRESH = false;
	private StringBuffer cartIds;
	private ListView shoppingcart_showlist;
	/**
	 * Net quantity change since the last successful update: +1 per plus click and -1 per minus
	 * click. resetGoodsNum adds it to ShopActionHelper.pigCount on success and then zeroes it.
	 */
	private int num = 0;
	/**
	 * Set by any plus or minus click and checked when edit mode is turned off, so an unchanged
	 * list is never posted.
	 */
	private boolean isChange = false;
	/**
	 * Kept so initListView can remove the footer from the previous load before adding a new one;
	 * without it each reload would add one more footer.
	 */
	private View footerView = null;
	private ImageView title_back;
	private RelativeLayout save_monery_first_rl;

	/**
	 * Per-store savings against jdPrice, shown in the store header. initgoodsData seeds it from
	 * storejdAllPrice and the plus/minus listeners adjust it; the yhd map below works the same
	 * way.
	 */
	private Map<Integer, Double> Store_allEques_Jd = new HashMap<Integer, Double>();
	private Map<Integer, Double> Store_allEques_yhd = new HashMap<Integer, Double>();
	private List<Map<Integer, Integer>> newGoodsNum_list = new ArrayList<Map<Integer, Integer>>();

	/**
	 * Output slots of initJd_yhdPricr: each holds either the string "--" or a numeric line saving,
	 * which is why they are Object and why the price maps hold Object values.
	 */
	Object jdJia;
	Object yhdJia;
	/**
	 * Store index to goods index to line saving against jdPrice; the listeners parse the value
	 * with toString, so a "--" entry is only touched when jdPrice is non-zero.
	 */
	private Map<Integer, Map<Integer, Object>> allgoods_jdMap = new HashMap<Integer, Map<Integer, Object>>();
	private Map<Integer, Map<Integer, Object>> allgoods_yhdMap = new HashMap<Integer, Map<Integer, Object>>();
	/**
	 * Store index to goods index to current quantity, kept in step with store_goodsNum_map by both
	 * listeners.
	 */
	private Map<Integer, Map<Integer, Object>> allgoods_map = new HashMap<Integer, Map<Integer, Object>>();
	/**
	 * Quantities as last known on the server; getResetGoogdsList compares it with
	 * store_goodsNum_map to find changed items.
	 */
	private Map<Integer, Map<Integer, Integer>> old_map = new HashMap<Integer, Map<Integer, Integer>>();
	/**
	 * Current, possibly unsaved, quantities; rows display these, so a redraw keeps edits the
	 * server has not yet accepted.
	 */
	private Map<Integer, Map<Integer, Integer>> store_goodsNum_map = new HashMap<Integer, Map<Integer, Integer>>();
	private List<Save_monery.SaveList> list_shops;
	/**
	 * One map per store, in list_shops order, with "TOTALNUM" as an Integer and "TOTALPRICE" as a
	 * Double. getView and the listeners cast to exactly these types.
	 */
	private List<Map<String, Object>> list_allStore = new ArrayList<Map<String, Object>>();
	/**
	 * Store index to the checked state of the store header checkbox.
	 */
	public Map<Integer, Boolean> store_IsChecked_map = new HashMap<Integer, Boolean>();
	/**
	 * One map per store, in list_shops order, from goods index to the checked state of the item;
	 * deleteCheckedItem reads it to pick saveIds.
	 */
	private List<Map<Integer, Boolean>> goods_IsChecked_list = new ArrayList<Map<Integer, Boolean>>();
	/**
	 * Scratch maps that initgoodsData replaces with new instances for each store, so the maps
	 * already stored for earlier stores are not shared or overwritten.
	 */
	private Map<Integer, Object> map_jdPrice;
	private Map<Integer, Object> map_yhdPrice;
	private Map<Integer, Object> map_goodsNum;
	private Map<Integer, Integer> map_newNum;
	private Map<Integer, Integer> map_oldNum;

	/**
	 * Scratch totals: addViewToLayoutContainer_edit resets them, and each listener reloads them
	 * from list_allStore before changing them.
	 */
	private int totalGoodsNum = 0;
	private double totalGoodsPay = 0;
	private DisplayImageOptions options;
	private ImageLoader imageLoad;
	private MyAdapter adapter;
	/**
	 * Sum of TOTALNUM over all stores; countCartNum adds to it, so requestCartInfo zeroes it
	 * first.
	 */
	private int totalCartNum;
	/**
	 * The last change list built by commitResetNum, kept so RetryTask type 4 can resend it after a
	 * login.
	 */
	List<AddGood_SaveList> goodslist;
	private TextView edit_NumAdd = null;
	/**
	 * One Intent shared by every GoodsClickListener; each click overwrites its target class and
	 * GOODSID extra.
	 */
	Intent intent = new Intent();
	/**
	 * Counts favorite-success toasts so collectingCart shows at most one per activity instance.
	 */
	private int toastShown = 0;
	private List<Cart_Goods> del_list_goods;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this activity with the application object before the layout is set.
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.save_monery);
		options = ShopActionHelper.getGoodsImageOptions();
		imageLoad = ImageLoader.getInstance();
		// Any floating view held in ShopActionHelper.pigView is hidden and its reference cleared
		// before this screen builds its views.
		if (ShopActionHelper.pigView != null) {
			FloatWindowUtils.hideView(ShopActionHelper.pigView);
			ShopActionHelper.pigView = null;
		}
		// Only binds views here; the list itself is built when requestCartInfo returns.
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// After the first resume the listener from sellectAll is already attached, so if the box
		// was checked, unchecking it here also clears every store and item selection.
		CheckBox_sellectAll.setChecked(false);
		if (NetworkChecker.getInstance().isNetworkConnected(this)) {
			// The spinner is started only if no other request already owns the flag; initListView
			// or a failure branch clears it.
			if (!ShopActionHelper.isRequesting) {
				CommonUtils.showLoading(this, false);
				ShopActionHelper.isRequesting = true;
			}
			// Asynchronous: the list is rebuilt in the callback, after the listener setup below
			// has run.
			requestCartInfo();
		} else {
			ToastHelper.showToast(this, "  当前网络不可用，请检查网络后再试~  ");
		}
		// Both listeners are set again on every resume, replacing the previous ones.
		sellectAll();
		ISEdit();
		ISREFRESH = true;
	}

	private void initView() {
		((TextView) findViewById(R.id.title_text)).setText("");
		cx_savemonery_edit = (CheckBox) findViewById(R.id.cx_savemonery_edit);
		shoppingcart_showlist = (ListView) findViewById(R.id.savemonery_showlist);
		savemonery_goHomes = (TextView) findViewById(R.id.savemonery_goHomes);
		savemonery_lv_emptyInfo = (LinearLayout) findViewById(R.id.savemonery_lv_emptyInfo);
		CheckBox_sellectAll = (CheckBox) findViewById(R.id.savemonery_sellectAll);
		savemonery_shoppingcart_delete = (Button) findViewById(R.id.savemonery_shoppingcart_delete);
		savemonery_layout_bottom = (RelativeLayout) findViewById(R.id.savemonery_layout_bottom);
		save_monery_first_rl = (RelativeLayout) this
				.findViewById(R.id.save_monery_first_rl);
		title_back = (ImageView) findViewById(R.id.title_back);
		RelativeLayout savemonery_emptyInfo_title = (RelativeLayout) findViewById(R.id.savemonery_emptyInfo_title);
		((TextView) savemonery_emptyInfo_title.findViewById(R.id.title_text))
				.setText("");

		// Only these three views go through onClick; the select-all and edit checkboxes have their
		// own listeners set in onResume.
		title_back.setOnClickListener(this);
		savemonery_shoppingcart_delete.setOnClickListener(this);
		savemonery_goHomes.setOnClickListener(this);
	}

	/**
	 * 初始化ListView
	 */
	public void initListView() {
		CommonUtils.logDebug("初始化ListView：list_shop=" + list_shops);
		// The null check below chooses between the list screen and the empty screen.
		list_shops = ListNullChecker.nullIfEmpty(list_shops);
		if (list_shops != null) {
			savemonery_lv_emptyInfo.setVisibility(View.GONE);
			save_monery_first_rl.setVisibility(View.VISIBLE);
			// Removes the previous footer first so repeated loads keep a single footer.
			shoppingcart_showlist.removeFooterView(footerView);
			footerView = LayoutInflater.from(this).inflate(
					R.layout.shoppingcart_show_lv_bottomlayout, null)
					.findViewById(R.id.shoppingcart_lv_bottom);
			shoppingcart_showlist.addFooterView(footerView);
			// The one-argument constructor runs initgoodsData, rebuilding every per-store map from
			// the new list; the three-argument constructor used elsewhere does not.
			adapter = new MyAdapter(list_shops);
			shoppingcart_showlist.setAdapter(adapter);
		} else {
			// With nothing saved, the cart count globals are cleared and the home badge is
			// refreshed to match.
			M_LoginActivity.cartGoodsNum = "";
			ShopActionHelper.pigCount = 0;
			HomesActivity.refreshMessageBadge();
			CommonUtils.logDebug("ListView：list_shop为空，显示空界面");
			save_monery_first_rl.setVisibility(View.GONE);
			savemonery_lv_emptyInfo.setVisibility(View.VISIBLE);
		}
		// Both branches end the loading state that the caller started.
		CommonUtils.dismissLoading();
		ShopActionHelper.isRequesting = false;
	}

	private void initgoodsData() {

		// These lists are rebuilt by add() in store order, so they must start empty; the maps
		// keyed by store index are overwritten per index instead.
		goods_IsChecked_list.clear();
		store_IsChecked_map.clear();
		list_allStore.clear();
		totalCartNum = 0;
		ShopActionHelper.pigCount = 0;
		// For each store, every item starts unchecked and its quantity is written to both
		// map_newNum and map_oldNum, so the change list stays empty until a plus or minus click.
		for (int i = 0; i < list_shops.size(); i++) {
			store_IsChecked_map.put(i, false);
			Map<Integer, Boolean> map_IsChecked = new HashMap<Integer, Boolean>();
			CommonUtils.logDebug(i + "" + list_shops.get(i).goodsList);

			map_newNum = new HashMap<Integer, Integer>();
			map_oldNum = new HashMap<Integer, Integer>();
			map_jdPrice = new HashMap<Integer, Object>();
			map_yhdPrice = new HashMap<Integer, Object>();
			map_goodsNum = new HashMap<Integer, Object>();
			Map<String, Object> map_goods = new HashMap<String, Object>();
			// A store with no goods gets no entries in the goods maps but still gets an empty
			// check map and a list_allStore entry, which keeps those lists aligned with
			// list_shops.
			if (list_shops.get(i).goodsList != null
					&& !list_shops.get(i).goodsList.isEmpty()) {
				for (int j = 0; j < list_shops.get(i).goodsList.size(); j++) {
					map_IsChecked.put(j, false);
					int newGoodsNum = list_shops.get(i).goodsList.get(j).goodsNum;
					// Must run before the two put calls below, since it fills jdJia and yhdJia for
					// this (i, j).
					initJd_yhdPricr(list_shops, i, j);
					int totalGoodsNum = list_shops.get(i).goodsList.get(j).goodsNum;
					map_newNum.put(j, newGoodsNum);
					map_oldNum.put(j, newGoodsNum);
					map_jdPrice.put(j, jdJia);
					map_yhdPrice.put(j, yhdJia);
					map_goodsNum.put(j, totalGoodsNum);
					// pigCount ends as the sum of all item quantities across all stores.
					ShopActionHelper.pigCount += totalGoodsNum;
				}
				store_goodsNum_map.put(i, map_newNum);
				old_map.put(i, map_oldNum);
				allgoods_jdMap.put(i, map_jdPrice);
				allgoods_yhdMap.put(i, map_yhdPrice);
				allgoods_map.put(i, map_goodsNum);
			}
			double storejd = list_shops.get(i).storejdAllPrice;
			double storeyhd = list_shops.get(i).storeyhdAllPrice;
			Store_allEques_Jd.put(i, storejd);
			Store_allEques_yhd.put(i, storeyhd);
			goods_IsChecked_list.add(map_IsChecked);
			// The store totals are converted to text and parsed, so they must hold numeric text;
			// for example "3" gives 3 and "59.80" gives 59.8, while non-numeric text throws
			// NumberFormatException.
			int totalNum = Integer.parseInt(list_shops.get(i).storeAllGoodsNum
					+ "");
			double totalPay = Double.parseDouble(list_shops.get(i).storeAllPrice
					+ "");
			CommonUtils.logDebug(totalNum + "");
			CommonUtils.logDebug(totalPay + "");
			map_goods.put("TOTALNUM", totalNum);
			map_goods.put("TOTALPRICE", totalPay);
			list_allStore.add(map_goods);
		}
		// Adds each store's TOTALNUM to totalCartNum, which requestCartInfo reset to 0 before this
		// chain began.
		countCartNum();
	}

	/**
	 * Computes an item's line saving against each reference price: subtract2 of the reference
	 * price and nowPrice, then multiply2 with goodsNum. A reference price of 0 means there is
	 * nothing to compare, so the result is "--" instead of a number.
	 */
	private void initJd_yhdPricr(List<SaveList> list, int i, int j) {
		double jdPrice = list.get(i).goodsList.get(j).jdPrice;
		double yhdPrice = list.get(i).goodsList.get(j).yhdPrice;
		if (jdPrice == 0) {
			jdJia = "--";
		} else {
			double jdDan = ShopActionHelper.subtract2(jdPrice,
					list.get(i).goodsList.get(j).nowPrice);
			double number = list.get(i).goodsList.get(j).goodsNum;
			jdJia = ShopActionHelper.multiply2(jdDan, number);
			CommonUtils.logDebug("========" + jdDan + number + "=" + jdJia);
		}
		if (yhdPrice == 0) {
			yhdJia = "--";
		} else {
			yhdJia = ShopActionHelper.multiply2(
					ShopActionHelper.subtract2(yhdPrice,
							list.get(i).goodsList.get(j).nowPrice),
					list.get(i).goodsList.get(j).goodsNum);

		}
	}

	/**
	 * Sets the select-all box and every store and item flag without redrawing; callers replace the
	 * adapter afterwards. Stores without goods only get their store flag.
	 */
	private void IsSelectAll(boolean b) {
		CheckBox_sellectAll.setChecked(b);
		for (int i = 0; i < list_shops.size(); i++) {
			if (b) {
				store_IsChecked_map.put(i, true);
			} else {
				store_IsChecked_map.put(i, false);
			}
			if (ListNullChecker.nullIfEmpty(list_shops.get(i).goodsList) != null) {
				for (int j = 0; j < list_shops.get(i).goodsList.size(); j++) {
					if (b) {
						goods_IsChecked_list.get(i).put(j, true);
					} else {
						goods_IsChecked_list.get(i).put(j, false);
					}
				}
			}
		}
	}

	/**
	 * 向list里的view添加商品信息
	 * 
	 * @param group
	 *            : 商铺LinearLayout
	 * 
	 * @param storeIndex
	 *            : 商铺下标，用来标识是那个商铺
	 */
	public void addViewToLayoutContainer_edit(final LinearLayout group,
			final int storeIndex,
			final List<Map<Integer, Boolean>> isCheckedList,
			final TextView allRealPay, final TextView allSaveMoneyJd,
			final TextView allSaveMoneyYhd) {

		// group is a recycled store container, so rows from its previous binding must be cleared
		// before new ones are added.
		group.removeAllViews();
		// Resets the shared scratch totals; the listeners reload them from list_allStore before
		// use.
		totalGoodsNum = 0;
		totalGoodsPay = 0;
		if (list_shops != null && list_shops.size() != 0) {
			if (list_shops.get(storeIndex).goodsList == null
					|| list_shops.get(storeIndex).goodsList.isEmpty()) {
			} else {
				for (int i = 0; i < list_shops.get(storeIndex).goodsList.size(); i++) {
					final View itemView = LayoutInflater.from(this).inflate(
							R.layout.savemonery_layout_item_edit, null)
							.findViewById(
									R.id.shoppingcart_goods_body_item_edit);
					// The tag carries the item index, which the checkbox listener reads when it
					// fires.
					itemView.setTag(i);
					ImageView goodsImg = (ImageView) itemView
							.findViewById(R.id.savemonery_edit_goodsImg);
					final TextView goodsName = (TextView) itemView
							.findViewById(R.id.savemonery_item_edit_goodsName);
					final TextView goodsPrice = (TextView) itemView
							.findViewById(R.id.savemonery_edit_goodsPrice);
					final TextView item_Jd = (TextView) itemView
							.findViewById(R.id.savemonery_item_eques_edit_jd);
					final TextView item_yhd = (TextView) itemView
							.findViewById(R.id.savemonery_item_eques_edit_yid);
					// Overwritten for every row, so after a build these fields point at the last
					// row created; ISEdit and idEdit change clickability through them.
					edit_Numcut = (TextView) itemView
							.findViewById(R.id.savemonery_edit_Numcut);
					edit_NumAdd = (TextView) itemView
							.findViewById(R.id.savemonery_edit_NumAdd);
					final TextView shoppingcart_goodsNum = (TextView) itemView
							.findViewById(R.id.savemonery_edit_Num);
					CheckBox cx_cartItem = (CheckBox) itemView
							.findViewById(R.id.cx_shopingcart_edit_goods);
					group.addView(itemView);

					imageLoad
							.displayImage(list_shops.get(storeIndex).goodsList.get(i).goodsImage,
									goodsImg, options);
					goodsName
							.setText(list_shops.get(storeIndex).goodsList
									.get(i).goodsName);
					goodsPrice
							.setText(""
									+ list_shops.get(storeIndex).goodsList
											.get(i).nowPrice);
					// Uses the edited quantity rather than the server's goodsNum, so unsaved
					// plus/minus changes survive a redraw.
					final int goodsNum = store_goodsNum_map.get(storeIndex)
							.get(i);

					final double goods_price = list_shops.get(storeIndex).goodsList
							.get(i).nowPrice;
					double jdPrice = list_shops.get(storeIndex).goodsList
							.get(i).jdPrice;
					double yhdPrice = list_shops.get(storeIndex).goodsList
							.get(i).yhdPrice;

					// The row shows the per-unit saving, not multiplied by quantity; a reference
					// price of 0 shows "--".
					if (jdPrice == 0) {
						item_Jd.setText("--");
					} else {
						double jdSaveMoney = ShopActionHelper.subtract2(
								jdPrice, goods_price);
						item_Jd.setText(new StringBuilder(String
								.valueOf(jdSaveMoney)).toString());
					}
					if (yhdPrice == 0) {
						item_yhd.setText("--");
					} else {
						double yhdSavemoney = ShopActionHelper.subtract2(
								yhdPrice, goods_price);
						item_yhd.setText(new StringBuilder(String
								.valueOf(yhdSavemoney)).toString());
					}

					shoppingcart_goodsNum.setText(goodsNum + "");
					itemView.setOnClickListener(new GoodsClickListener(
							storeIndex, i));

					// Callers pass goods_IsChecked_list or the result of changeCheckBox.
					// changeCheckBox returns null only when the store has no goods, in which case
					// this loop is never reached. The listener is attached after setChecked, so
					// setting the initial state does not fire it.
					cx_cartItem.setChecked(isCheckedList.get(storeIndex).get(i));
					cx_cartItem
							.setOnCheckedChangeListener(new OnCheckedChangeListener() {
								@Override
								public void onCheckedChanged(
										CompoundButton buttonView,
										boolean isChecked) {
									int goodsIndex = (Integer) itemView.getTag();
									if (isChecked) {
										goods_IsChecked_list.get(storeIndex)
												.put(goodsIndex, true);
									} else {
										goods_IsChecked_list.get(storeIndex)
												.put(goodsIndex, false);
									}
								}
							});

					// Plus/minus listeners exist only on rows built in edit mode; ISEdit replaces
					// the adapter on each toggle so the rows are rebuilt with or without them.
					if (IsEdit) {
						edit_Numcut
								.setOnClickListener(new CutGoodsNumListener(i,
										storeIndex, shoppingcart_goodsNum,
										allRealPay, allSaveMoneyJd,
										allSaveMoneyYhd));
						edit_NumAdd.setOnClickListener(new AddGoodsNumListener(
								i, storeIndex, shoppingcart_goodsNum, allRealPay,
								allSaveMoneyJd, allSaveMoneyYhd));
					} else {
						edit_Numcut.setClickable(false);
						edit_NumAdd.setClickable(false);
					}
				}
			}
		}
	}

	/**
	 * Toggling select-all marks every store and item and then redraws with the three-argument
	 * adapter, which keeps the current quantities and totals; nothing happens while the list is
	 * empty or null.
	 */
	public void sellectAll() {
		// CheckBox全选
		CheckBox_sellectAll
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean isChecked) {
						if (ListNullChecker
								.nullIfEmpty(list_shops) != null) {
							IsSelectAll(isChecked);
							shoppingcart_showlist
									.setAdapter(new MyAdapter(list_shops,
											goods_IsChecked_list,
											store_IsChecked_map));
						}
					}
				});
	}

	/**
	 * 提示对话框（删除购物车）
	 */
	private void alertDialogDeleteTips(final List<String> saveIdList) {
		// Confirmation dialog for deleting the given saveIds. Confirming starts the spinner if it
		// is idle and sends the delete. The dialog closes right away, whatever the request later
		// returns.
		final Dialog dialog = new Dialog(this, R.style.my_dialog);
		View promptsView = LayoutInflater.from(this).inflate(
				R.layout.alertdialog_shoppingcart_delete, null);
		TextView cancelDelete = (TextView) promptsView
				.findViewById(R.id.shoppingcart_cancelDelete);
		TextView confirmDelete = (TextView) promptsView
				.findViewById(R.id.shoppingcart_confirmDelete);

		dialog.setContentView(promptsView);
		cancelDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		confirmDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ShopActionHelper.isRequesting) {
					CommonUtils.showLoading(SaveMonery_Activity.this, false);
					ShopActionHelper.isRequesting = true;
				}
				deleteCart(saveIdList);

				dialog.cancel();
			}
		});
		dialog.show();
		DialogSizer.setDialogWidthSixSevenths(this, dialog);
	}

	/**
	 * 将指定店铺下的所有商品设为选中或未选中
	 */
	public List<Map<Integer, Boolean>> changeCheckBox(boolean isChecked,
			int storeIndex) {
		// Marks every item of one store and returns the shared goods_IsChecked_list itself, not a
		// copy; returns null when there are no stores or that store has no goods.
		List<Map<Integer, Boolean>> changeIsChecked_list = null;
		if (list_shops != null && !list_shops.isEmpty()) {
			if (list_shops.get(storeIndex).goodsList != null
					&& !list_shops.get(storeIndex).goodsList.isEmpty()) {
				for (int i = 0; i < list_shops.get(storeIndex).goodsList.size(); i++) {
					if (isChecked) {
						goods_IsChecked_list.get(storeIndex).put(i, true);
					} else {
						goods_IsChecked_list.get(storeIndex).put(i, false);
					}
				}
				changeIsChecked_list = goods_IsChecked_list;
				CommonUtils.logDebug("changeCheckBox:IsChecked_list="
						+ goods_IsChecked_list);
			}
		}
		return changeIsChecked_list;
	}

	// 提交修改后商品
	private void commitResetNum() {

		// The change list is empty when nothing differs from old_map. In that case the spinner
		// that ISEdit started is dismissed here, because no request will clear it.
		goodslist = getResetGoogdsList();
		if (goodslist == null || goodslist.isEmpty() || goodslist.size() == 0) {
			CommonUtils.logDebug("修改的数据goodsList为空");
			CommonUtils.dismissLoading();
			ShopActionHelper.isRequesting = false;
		} else {
			CommonUtils.logDebug("修改的数据goodsList为=" + goodslist);
			// ISEdit normally sets the flag already, so this only starts the spinner when it did
			// not.
			if (!ShopActionHelper.isRequesting) {
				CommonUtils.showLoading(this, false);
				ShopActionHelper.isRequesting = true;
			}
			resetGoodsNum(goodslist);
		}
	}

	// 获取购物车列表
	public void requestCartInfo() {

		// The token comes from M_LoginActivity and the parameters are sent unencrypted.
		RequestParams rp = new RequestParams();
		rp.url = "https://www.shop.example/webapi/save/index";
		rp.useEncryption = false;
		rp.params = new HashMap<String, Object>();
		rp.params.put("token", M_LoginActivity.token);
		NetworkTaskStarter.execute(this, rp, new ResultCallback() {
			@Override
			public void onResult(String ret) {
				if (!CommonUtils.isEmptyValue(ret)) {
					CommonUtils.logDebug("" + ret);
					Save_monery resp = JSON.parseObject(
							ret, Save_monery.class);
					// On 200 the count is zeroed before initListView, which leads through the
					// adapter and initgoodsData to countCartNum adding the new totals.
					if (resp.code == 200) {
						totalCartNum = 0;
						list_shops = resp.saveList;
						list_allStore.clear();
						initListView();
						ISREFRESH = false;

					} else {
						CommonUtils.dismissLoading();
						ShopActionHelper.isRequesting = false;
						// errorCode is not 401 in this branch, so RetryOnUnauthorized.onSuccess
						// does nothing and the dialog only shows the server message.
						if (resp.code != 401) {
							CommonUtils.showConfirmDialog(
									SaveMonery_Activity.this, resp.msg,
									new RetryOnUnauthorized(resp.code, 1));
						} else {
							// On 401 an automatic login runs, and on success RetryTask(1) reloads
							// the list.
							LoginHelper.autoLogin(SaveMonery_Activity.this,
									new RetryTask(1));
						}
					}
				} else {
					CommonUtils.dismissLoading();
					ShopActionHelper.isRequesting = false;
					CommonUtils.showAlertDialog(SaveMonery_Activity.this,
							"返回数据为空");
				}
			}
		}, 1);
	}

	// 收藏购物车
	public void collectingCart(String goodsId) {
		RequestParams rp = new RequestParams();
		rp.url = "https://www.shop.example/webapi/favorite/postGoods";
		rp.useEncryption = false;
		rp.params = new HashMap<String, Object>();
		rp.params.put("token", M_LoginActivity.token);
		rp.params.put("goodsId", goodsId);

		NetworkTaskStarter.execute(this, rp, new ResultCallback() {
			@Override
			public void onResult(String ret) {

				if (!CommonUtils.isEmptyValue(ret)) {
					CommonUtils.logDebug("response = " + ret);
					BaseResponse resp = JSON
							.parseObject(ret, BaseResponse.class);
					if (resp.code == 200) {
						CommonUtils.logDebug(resp.code + "");
						CommonUtils.logDebug(resp.msg + "");
						CommonUtils.logDebug("list_shops="
								+ list_shops);
						CommonUtils.dismissLoading();
						ShopActionHelper.isRequesting = false;
						// Only the first successful favorite in this activity shows the toast.
						if (toastShown == 0) {
							Toast.makeText(SaveMonery_Activity.this, "",
									Toast.LENGTH_SHORT).show();
							toastShown++;
						}
					} else {
						CommonUtils.dismissLoading();
						ShopActionHelper.isRequesting = false;
						if (resp.code != 401) {
							CommonUtils.showConfirmDialog(
									SaveMonery_Activity.this, resp.msg,
									new RetryOnUnauthorized(resp.code, 2));
						} else {
							LoginHelper.autoLogin(SaveMonery_Activity.this,
									new RetryTask(2));
						}
					}
				} else {
					CommonUtils.dismissLoading();
					ShopActionHelper.isRequesting = false;
					CommonUtils.showAlertDialog(SaveMonery_Activity.this,
							"返回数据为空");
				}
			}
		}, 1);
	}

	// 删除购物车
	public void deleteCart(List<String> saveIdList) {
		RequestParams rp = new RequestParams();
		rp.url = "https://www.shop.example/webapi/save/drop";
		rp.useEncryption = false;
		rp.params = new HashMap<String, Object>();
		// The whole list of saveIds is sent as one parameter value.
		rp.params.put("saveIdList", saveIdList);
		rp.params.put("token", M_LoginActivity.token);

		NetworkTaskStarter.execute(this, rp, new ResultCallback() {
			@Override
			public void onResult(String ret) {
				if (!CommonUtils.isEmptyValue(ret)) {

					CommonUtils.logDebug("response = " + ret);
					BaseResponse resp = JSON
							.parseObject(ret, BaseResponse.class);
					if (resp.code == 200) {
						ToastHelper
								.showToast(getApplicationContext(), "");
						// After a delete the list is reloaded and edit mode is left; the spinner
						// stays up until the reload clears it in initListView.
						requestCartInfo();
						idEdit();
					} else {
						CommonUtils.dismissLoading();
						ShopActionHelper.isRequesting = false;
						if (resp.code != 401) {
							CommonUtils.showConfirmDialog(
									SaveMonery_Activity.this, resp.msg,
									new RetryOnUnauthorized(resp.code, 3));
						} else {
							LoginHelper.autoLogin(SaveMonery_Activity.this,
									new RetryTask(3));
						}
					}
				} else {
					CommonUtils.dismissLoading();
					ShopActionHelper.isRequesting = false;
					CommonUtils.showAlertDialog(SaveMonery_Activity.this,
							"返回数据为空");
				}
			}
		}, 1);
	}

	// 获取数量有变化的商品，按店铺封装
	private List<AddGood_SaveList> getResetGoogdsList() {

		// Builds one AddGood_SaveList per changed item, each with a single-entry goodsList, so a
		// store with two changed items appears twice. For example, old {0:{0:1, 1:2}} and new
		// {0:{0:3, 1:2}} give one entry for store 0 carrying item 0's goodsId and goodsNum 3.
		// Returns null only when list_shops is null; otherwise the list may be empty.
		List<AddGood_SaveList> resetStore_list = new ArrayList<AddGood_SaveList>();
		CommonUtils.logDebug("测试完成修改：old_map的大小=" + old_map);
		CommonUtils.logDebug("测试完成修改：new_map的大小=" + store_goodsNum_map);
		if (list_shops != null) {
			// Walks store indexes 0 to size-1 and item indexes 0 to size-1, looking each item up
			// in old_map under the same store and item index.
			for (int i = 0; i < store_goodsNum_map.size(); i++) {

				if (store_goodsNum_map.get(i) == null
						|| store_goodsNum_map.get(i).isEmpty()) {
				} else {
					for (int j = 0; j < store_goodsNum_map.get(i).size(); j++) {
						int oldNum = old_map.get(i).get(j);
						int newNum = store_goodsNum_map.get(i).get(j);
						int goodsNum;

						if (oldNum != newNum) {
							AddGood_SaveList resetStore = new AddGood_SaveList();
							resetStore.storeName = list_shops.get(i).storeName;
							resetStore.storeId = list_shops.get(i).storeId;
							List<AddGood_SaveList.AddGood_GoodsList> resetGood_list = new ArrayList<AddGood_SaveList.AddGood_GoodsList>();

							AddGood_SaveList.AddGood_GoodsList resetGoodsList = new AddGood_SaveList.AddGood_GoodsList();
							goodsNum = newNum;
							resetGoodsList.goodsNum = goodsNum;
							resetGoodsList.goodsId = list_shops.get(i).goodsList
									.get(j).goodsId;
							resetGood_list.add(resetGoodsList);
							resetStore.goodsList = resetGood_list;
							resetStore_list.add(resetStore);
						}

					}
				}
			}
			CommonUtils.logDebug("封装好的修改商品：" + resetStore_list);

		} else {
			return null;
		}
		return resetStore_list;
	}

	// 修改购物车商品
	public void resetGoodsNum(List<AddGood_SaveList> resetGoodsList) {
		RequestParams rp = new RequestParams();
		rp.url = "https://www.shop.example/webapi/save/update";
		rp.useEncryption = false;
		rp.params = new HashMap<String, Object>();
		CommonUtils.logDebug("goodsList=" + resetGoodsList);
		rp.params.put("token", M_LoginActivity.token);
		// The change list is posted under the "data" key.
		rp.params.put("data", resetGoodsList);
		NetworkTaskStarter.execute(SaveMonery_Activity.this, rp,
				new ResultCallback() {
					@Override
					public void onResult(String ret) {
						if (!CommonUtils.isEmptyValue(ret)) {
							CommonUtils.logDebug("response = " + ret);
							BaseResponse resp = JSON.parseObject(
									ret, BaseResponse.class);
							if (resp.code == 200) {
								ToastHelper
										.showToast(SaveMonery_Activity.this, "");
								CommonUtils.dismissLoading();
								ShopActionHelper.isRequesting = false;

								// Applies the net quantity change to the cart count and starts a
								// new change count from zero.
								ShopActionHelper.pigCount += num;
								num = 0;
								// Copies, not references, become the new baseline, because the
								// inner maps of store_goodsNum_map keep changing with later edits
								// and would otherwise change old_map too.
								for (int i : store_goodsNum_map.keySet()) {
									old_map.put(i, new HashMap<Integer, Integer>(
											store_goodsNum_map.get(i)));
								}
							} else {
								CommonUtils.dismissLoading();
								ShopActionHelper.isRequesting = false;
								if (resp.code != 401) {
									CommonUtils.showConfirmDialog(
											SaveMonery_Activity.this, resp.msg,
											new RetryOnUnauthorized(resp.code,
													4));
								} else {
									LoginHelper.autoLogin(
											SaveMonery_Activity.this,
											new RetryTask(4));
								}
							}
						} else {
							CommonUtils.dismissLoading();
							ShopActionHelper.isRequesting = false;
							// The callback can arrive after the screen has started finishing; the
							// alert is shown only while it is still active.
							if (SaveMonery_Activity.this != null
									&& !SaveMonery_Activity.this.isFinishing()) {
								CommonUtils.showAlertDialog(
										SaveMonery_Activity.this, "");
							}

						}
					}
				}, 1);
	}

	// 删除列表里 所有选中的商品
	public void deleteCheckedItem() {

		// Collects the saveId of every checked item across all stores; stores with a null
		// goodsList are skipped by the loop condition.
		List<String> saveIdList = new ArrayList<String>();
		CommonUtils.logDebug(saveIdList + "==============saveIdList");

		if (list_shops != null) {
			cartIds = new StringBuffer();
			for (int i = 0; i < list_shops.size(); i++) {
				for (int j = 0; list_shops.get(i).goodsList != null && j < list_shops.get(i).goodsList.size(); j++) {
					if (goods_IsChecked_list.get(i).get(j)) {
						saveIdList.add(list_shops.get(i).goodsList.get(j).saveId);
					}
				}
			}

			// The confirmation dialog appears only when at least one item is selected; otherwise a
			// toast asks the user to select something.
			if (!saveIdList.isEmpty()) {
				alertDialogDeleteTips(saveIdList);
			} else {
				ToastHelper.showToast(getApplicationContext(), "您还没有选中要删除的商品哦");
			}
		}

	}

	/**
	 * Returns a new list without items whose goodsShow is "0", goodsState is "1" or onlyShow is
	 * "1", and stores it in del_list_goods. The parameter hides the field of the same name and is
	 * a list of Cart_Goods.
	 */
	private List<Cart_Goods> delGoods(List<Cart_Goods> list_allStore) {
		del_list_goods = new ArrayList<Cart_Goods>();
		if (ListNullChecker.nullIfEmpty(list_allStore) != null) {
			for (int i = 0; i < list_allStore.size(); i++) {
				Cart_Goods c = new Cart_Goods();
				String goodsState = list_allStore.get(i).goodsState;
				String goodsShow = list_allStore.get(i).goodsShow;
				String onlyShow = list_allStore.get(i).onlyShow;
				CommonUtils.logDebug("" + goodsState);
				CommonUtils.logDebug("" + goodsShow);
				CommonUtils.logDebug("" + onlyShow);

				if (goodsShow.equals("0") || goodsState.equals("1") || onlyShow.equals("1")) {
				} else {
					c = list_allStore.get(i);
					del_list_goods.add(c);
				}
			}
		}
		CommonUtils.logDebug("省钱宝处理过的del_list_goods:" + del_list_goods);
		return del_list_goods;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.savemonery_shoppingcart_delete:
			deleteCheckedItem();
			break;
		case R.id.savemonery_goHomes:
			// Sets the home screen's restart flag before opening the home screen with 1.
			HomesActivity.restartFlag = true;
			HomeNavigator.openHome(this, 1);
			break;
		case R.id.title_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
		// edit_Numcut is null until a row has been built, and idEdit uses it without a check, so
		// the reset only runs once rows exist.
		if (edit_Numcut != null) {
			idEdit();
		}
	}

	/**
	 * Adds to the current totalCartNum instead of assigning it; callers must zero it first or the
	 * total is counted twice.
	 */
	private void countCartNum() {
		for (int i = 0; i < list_allStore.size(); i++) {
			totalCartNum += Integer.parseInt(list_allStore.get(i)
					.get("TOTALNUM").toString());
		}
	}

	private void ISEdit() {
		cx_savemonery_edit
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean arg1) {
						// Nothing to toggle before any row exists, since both branches use the
						// plus/minus fields.
						if (edit_Numcut == null) {
							return;
						}
						if (arg1) {
							IsEdit = true;
							cx_savemonery_edit.setText("");
							savemonery_layout_bottom.setVisibility(View.VISIBLE);
							edit_Numcut.setClickable(true);
							edit_NumAdd.setClickable(true);
							// Entering edit mode clears all selections and rebuilds the rows so
							// the plus/minus buttons get listeners.
							IsSelectAll(false);
							shoppingcart_showlist.setAdapter(new MyAdapter(
									list_shops, goods_IsChecked_list,
									store_IsChecked_map));
						} else {
							// Leaving edit mode rebuilds the rows without listeners. Changes are
							// committed only when there are some and the network is up. isChange
							// is cleared only after the commit starts, so changes made offline
							// stay pending until the next exit from edit mode.
							idEdit();
							shoppingcart_showlist.setAdapter(new MyAdapter(
									list_shops, goods_IsChecked_list,
									store_IsChecked_map));
							if (isChange) {
								if (NetworkChecker.getInstance()
										.isNetworkConnected(
												SaveMonery_Activity.this)) {
									if (!ShopActionHelper.isRequesting) {
										CommonUtils.showLoading(
												SaveMonery_Activity.this, false);
										ShopActionHelper.isRequesting = true;
									}
									commitResetNum();
									isChange = false;
								} else {
									ToastHelper
											.showToast(
													SaveMonery_Activity.this,
													"  当前网络不可用，请检查网络后再试~  ");
								}
							}
						}

					}
				});
	}

	/**
	 * Takes a View and simply runs the back action.
	 */
	public void clickButton(View view) {
		onBackPressed();
	}

	/**
	 * Turns edit mode off and hides the bottom bar; it expects edit_Numcut and edit_NumAdd to be
	 * set, meaning at least one row has been built.
	 */
	private void idEdit() {
		IsEdit = false;
		savemonery_layout_bottom.setVisibility(View.GONE);
		cx_savemonery_edit.setText("");
		edit_Numcut.setClickable(false);
		edit_NumAdd.setClickable(false);
	}

	/**
	 * 列表适配器
	 */
	class MyAdapter extends BaseAdapter {

		/**
		 * The list the adapter shows; the activity passes its own list_shops, so writes to the
		 * store beans here are seen by the activity.
		 */
		private List<Save_monery.SaveList> list_shops;

		/**
		 * Building the adapter from a new list also rebuilds all per-store state through
		 * initgoodsData.
		 */
		public MyAdapter(List<Save_monery.SaveList> list_shops) {
			this.list_shops = list_shops;
			initgoodsData();
		}

		/**
		 * The two map arguments are not kept; rows read the activity's goods_IsChecked_list and
		 * store_IsChecked_map directly, and existing quantities and totals are kept.
		 */
		public MyAdapter(List<Save_monery.SaveList> list_shops,
				List<Map<Integer, Boolean>> Ischecked,
				Map<Integer, Boolean> storeIsChecked) {
			this.list_shops = list_shops;
		}

		@Override
		public int getCount() {
			return list_shops.size();
		}

		@Override
		public Object getItem(int arg0) {
			return list_shops.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;

			// Store views are recycled through a ViewHolder; the goods rows inside are rebuilt on
			// every bind.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(SaveMonery_Activity.this)
						.inflate(R.layout.savemonery_lv_layout, null);
				holder.goodsContainer = (LinearLayout) convertView
						.findViewById(R.id.savemonery_layout_item);
				holder.storeNameView = (TextView) convertView
						.findViewById(R.id.tv_savemonery_shopName);
				holder.storeJdView = (TextView) convertView
						.findViewById(R.id.allsave_jd);
				holder.storeYhdView = (TextView) convertView
						.findViewById(R.id.allsave_yhd);
				holder.storeStateView = (TextView) convertView
						.findViewById(R.id.tv_savemonery_storeState);
				holder.storeRealPayView = (TextView) convertView
						.findViewById(R.id.tv_savemonery_realPay);
				holder.storeCheckBox = (CheckBox) convertView
						.findViewById(R.id.cx_savemonery_shopName);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final ViewHolder mHolder = holder;
			holder.storeNameView.setText(list_shops.get(position).storeName);
			holder.storeJdView.setText(Store_allEques_Jd.get(position) + "");
			holder.storeYhdView.setText(Store_allEques_yhd.get(position) + "");
			holder.storeCheckBox.setVisibility(View.VISIBLE);
			holder.storeStateView.setVisibility(View.GONE);
			// Detaches the old listener before setChecked so that rebinding a recycled view does
			// not fire it and change the flags of the store it showed before.
			holder.storeCheckBox.setOnCheckedChangeListener(null);
			holder.storeCheckBox
					.setChecked(store_IsChecked_map.get(position).booleanValue());

			addViewToLayoutContainer_edit(holder.goodsContainer, position,
					goods_IsChecked_list, holder.storeRealPayView,
					holder.storeJdView, holder.storeYhdView);

			holder.storeCheckBox
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(
								CompoundButton isCheck_button, boolean isCheck) {
							// A store checkbox marks or clears all of that store's items and
							// redraws only that store's rows.
							store_IsChecked_map.put(position, isCheck);
							if (isCheck) {
								store_IsChecked_map.put(position, true);
								addViewToLayoutContainer_edit(
										mHolder.goodsContainer,
										position,
										changeCheckBox(true, position),
										mHolder.storeRealPayView,
										mHolder.storeJdView,
										mHolder.storeYhdView);

							} else {
								addViewToLayoutContainer_edit(
										mHolder.goodsContainer,
										position,
										changeCheckBox(false, position),
										mHolder.storeRealPayView,
										mHolder.storeJdView,
										mHolder.storeYhdView);
							}
						}
					});

			// The running totals are formatted to two decimals and written back into the store
			// bean, so a later initgoodsData parses these values. The Integer and Double casts
			// rely on the types that initgoodsData and the listeners store.
			if (list_allStore.get(position) != null) {
				CommonUtils.logDebug("TOTALNUM="
						+ list_allStore.get(position).get("TOTALNUM"));
				int storeCarNum = (Integer) list_allStore.get(position).get(
						"TOTALNUM");
				String allpay = PriceFormatter
						.formatTwoDecimals((Double) list_allStore.get(position)
								.get("TOTALPRICE"));
				list_shops.get(position).storeAllPrice = allpay;
				list_shops.get(position).storeAllGoodsNum = storeCarNum + "";
				holder.storeRealPayView.setText(allpay + "");
			}

			return convertView;
		}

		/**
		 * Caches the store-level views of one recycled list item.
		 */
		class ViewHolder {
			private LinearLayout goodsContainer;
			private TextView storeNameView;
			private TextView storeJdView;
			private TextView storeYhdView;
			private TextView storeStateView;
			private TextView storeRealPayView;
			private CheckBox storeCheckBox;
		}
	}

	/**
	 * Lowers one item's quantity by one and updates the store totals and savings shown in that
	 * store's header.
	 */
	class CutGoodsNumListener implements OnClickListener {
		private int goodsIndex;
		private int storeIndex;
		private TextView storeJdView;
		private TextView storeYhdView;
		private TextView goodsNumView;
		private TextView storeRealPayView;
		private double jdSavedMoney;
		private double yhdSavedMoney;

		public CutGoodsNumListener(int goodsIndex, int storeIndex,
				TextView goodsNumView, TextView storeRealPayView,
				TextView storeJdView, TextView storeYhdView) {
			this.goodsIndex = goodsIndex;
			this.storeIndex = storeIndex;
			this.goodsNumView = goodsNumView;
			this.storeRealPayView = storeRealPayView;
			this.storeJdView = storeJdView;
			this.storeYhdView = storeYhdView;
		}

		@Override
		public void onClick(View v) {
			// Runs only when the store has quantity entries.
			if (newGoodsNum_list != null
					&& (store_goodsNum_map.get(storeIndex).size() != 0)) {

				newGoodsNum = store_goodsNum_map.get(storeIndex).get(goodsIndex);
				// Quantity never drops below 1; a click at 1 changes nothing, not even isChange.
				if (newGoodsNum >= 2) {
					newGoodsNum -= 1;
					num -= 1;
					isChange = true;
					store_goodsNum_map.get(storeIndex).put(goodsIndex,
							newGoodsNum);
					allgoods_map.get(storeIndex).put(goodsIndex, newGoodsNum);
					goodsNumView.setText(newGoodsNum + "");

					totalGoodsPay = (Double) list_allStore.get(storeIndex).get(
							"TOTALPRICE");
					totalGoodsNum = (Integer) list_allStore.get(storeIndex).get(
							"TOTALNUM");
					totalGoodsNum -= 1;
					list_allStore.get(storeIndex).put("TOTALNUM", totalGoodsNum);
					double price = list_shops.get(storeIndex).goodsList
							.get(goodsIndex).nowPrice;
					double jdDan = list_shops.get(storeIndex).goodsList
							.get(goodsIndex).jdPrice;
					double yhdDan = list_shops.get(storeIndex).goodsList
							.get(goodsIndex).yhdPrice;

					// Store total drops by one unit price; for example, TOTALPRICE 100.0 and
					// nowPrice 20.0 leave 80.0.
					totalGoodsPay -= price;
					list_allStore.get(storeIndex)
							.put("TOTALPRICE", totalGoodsPay);
					// The store saving is reduced by this item's per-unit saving only when jdPrice
					// exists. A store saving of 0 is kept at 0 instead of being reduced. The line
					// saving in allgoods_jdMap is reduced the same way.
					if (jdDan != 0) {
						double jd = ShopActionHelper.subtract2(jdDan, price);
						double tv_jd = Store_allEques_Jd.get(storeIndex);
						if (tv_jd == 0) {
							jdSavedMoney = 0;
						} else {
							jdSavedMoney = ShopActionHelper.subtract2(tv_jd, jd);
						}
						storeJdView
								.setText(new StringBuilder(String
										.valueOf(jdSavedMoney)).toString());
						Store_allEques_Jd.put(storeIndex, jdSavedMoney);
						double goodsJd = ShopActionHelper.subtract2(
								Double.parseDouble(allgoods_jdMap
										.get(storeIndex).get(goodsIndex)
										.toString()), jd);
						allgoods_jdMap.get(storeIndex).put(goodsIndex, goodsJd);
					}
					if (yhdDan != 0) {
						double yhd = ShopActionHelper.subtract2(yhdDan, price);
						double tv_yhd = Store_allEques_yhd.get(storeIndex);
						if (tv_yhd == 0) {
							yhdSavedMoney = 0;
						} else {
							yhdSavedMoney = ShopActionHelper.subtract2(tv_yhd,
									yhd);
						}
						storeYhdView
								.setText(new StringBuilder(String
										.valueOf(yhdSavedMoney)).toString());
						Store_allEques_yhd.put(storeIndex, yhdSavedMoney);
						double GoodsYhd = ShopActionHelper.subtract2(
								Double.parseDouble(allgoods_yhdMap
										.get(storeIndex).get(goodsIndex)
										.toString()), yhd);
						allgoods_yhdMap.get(storeIndex).put(goodsIndex,
								GoodsYhd);
					}
					list_shops.get(storeIndex).storeAllPrice = PriceFormatter
							.formatTwoDecimals(totalGoodsPay);
					// A total of exactly 0 shows empty text instead of a formatted zero.
					if (totalGoodsPay != 0) {
						storeRealPayView.setText(PriceFormatter
								.formatTwoDecimals(totalGoodsPay) + "");
					} else {
						storeRealPayView.setText("");
					}
				}

			}

		}
	}

	/**
	 * Raises one item's quantity by one, with no upper limit, and updates the store totals and
	 * savings shown in its header.
	 */
	class AddGoodsNumListener implements OnClickListener {
		private int goodsIndex;
		private int storeIndex;
		private TextView storeJdView;
		private TextView storeYhdView;
		private TextView goodsNumView;
		private TextView storeRealPayView;
		private double jdSavedMoney;
		private double yhdSavedMoney;

		public AddGoodsNumListener(int goodsIndex, int storeIndex,
				TextView goodsNumView, TextView storeRealPayView,
				TextView storeJdView, TextView storeYhdView) {
			this.goodsIndex = goodsIndex;
			this.storeIndex = storeIndex;
			this.goodsNumView = goodsNumView;
			this.storeRealPayView = storeRealPayView;
			this.storeJdView = storeJdView;
			this.storeYhdView = storeYhdView;
		}

		@Override
		public void onClick(View v) {
			if (newGoodsNum_list != null) {
				newGoodsNum = store_goodsNum_map.get(storeIndex).get(goodsIndex);

				newGoodsNum += 1;
				num += 1;
				isChange = true;
				store_goodsNum_map.get(storeIndex).put(goodsIndex, newGoodsNum);
				goodsNumView.setText(newGoodsNum + "");
				totalGoodsNum = (Integer) list_allStore.get(storeIndex).get(
						"TOTALNUM");
				totalGoodsPay = (Double) list_allStore.get(storeIndex).get(
						"TOTALPRICE");
				totalGoodsNum += 1;
				list_allStore.get(storeIndex).put("TOTALNUM", totalGoodsNum);
				double price = list_shops.get(storeIndex).goodsList
						.get(goodsIndex).nowPrice;
				// Store total rises by one unit price; for example, TOTALPRICE 59.8 and nowPrice
				// 29.9 give about 89.7 before formatting.
				totalGoodsPay += price;
				list_allStore.get(storeIndex).put("TOTALPRICE", totalGoodsPay);
				allgoods_map.get(storeIndex).put(goodsIndex, newGoodsNum);
				double jdDan = list_shops.get(storeIndex).goodsList
						.get(goodsIndex).jdPrice;
				double yhdDan = list_shops.get(storeIndex).goodsList
						.get(goodsIndex).yhdPrice;

				// The store saving grows by this item's per-unit saving only when jdPrice exists.
				// A store saving of 0 stays 0. The line saving in allgoods_jdMap grows the same
				// way.
				if (jdDan != 0) {
					double jd = ShopActionHelper.subtract2(jdDan, price);
					double tv_jd = Store_allEques_Jd.get(storeIndex);
					if (tv_jd == 0) {
						jdSavedMoney = 0;
					} else {
						jdSavedMoney = ShopActionHelper.add2(tv_jd, jd);
					}
					storeJdView.setText(new StringBuilder(String
							.valueOf(jdSavedMoney)).toString());
					Store_allEques_Jd.put(storeIndex, jdSavedMoney);
					double goodsJd = ShopActionHelper.add2(Double
							.parseDouble(allgoods_jdMap.get(storeIndex)
									.get(goodsIndex).toString()), jd);
					allgoods_jdMap.get(storeIndex).put(goodsIndex, goodsJd);
				}
				if (yhdDan != 0) {
					double yhd = ShopActionHelper.subtract2(yhdDan, price);
					double tv_yhd = Store_allEques_yhd.get(storeIndex);
					if (tv_yhd == 0) {
						yhdSavedMoney = 0;
					} else {
						yhdSavedMoney = ShopActionHelper.add2(tv_yhd, yhd);
					}
					storeYhdView.setText(new StringBuilder(String
							.valueOf(yhdSavedMoney)).toString());
					Store_allEques_yhd.put(storeIndex, yhdSavedMoney);
					double GoodsYhd = ShopActionHelper.add2(Double
							.parseDouble(allgoods_yhdMap.get(storeIndex)
									.get(goodsIndex).toString()), yhd);
					allgoods_yhdMap.get(storeIndex).put(goodsIndex, GoodsYhd);
				}
			}
			// Writes the new totals back into the store bean as text so that a later rebuild
			// parses them.
			list_shops.get(storeIndex).storeAllPrice = ""
					+ PriceFormatter.formatTwoDecimals(totalGoodsPay);
			list_shops.get(storeIndex).storeAllGoodsNum = (totalGoodsNum + "")
					+ "";
			storeRealPayView.setText(""
					+ PriceFormatter.formatTwoDecimals(totalGoodsPay));

		}
	}

	/**
	 * Opens the goods detail screen for the tapped item, passing its goodsId as the "GOODSID"
	 * extra.
	 */
	class GoodsClickListener implements OnClickListener {
		private int goodsIndex;
		private int storeIndex;

		public GoodsClickListener(int storeIndex, int goodsIndex) {
			this.storeIndex = storeIndex;
			this.goodsIndex = goodsIndex;
		}

		@Override
		public void onClick(View v) {
			String goodsId = list_shops.get(storeIndex).goodsList
					.get(goodsIndex).goodsId;
			intent.setClass(getApplicationContext(), GoodDerailActivity.class);
			intent.putExtra("GOODSID", goodsId);
			startActivity(intent);
		}
	}

	/**
	 * Dialog callback for failed requests. It acts only when the stored error code is 401: it
	 * clears the session, picks a login dialog code from the request type (1 to 8, 2 to 10, 3 to
	 * 11, 4 to 12, 11 to 9, otherwise 0), and retries through RetryTask after login.
	 */
	class RetryOnUnauthorized implements LoginCallback {

		private int errorCode;
		private int requestType;

		public RetryOnUnauthorized(int errorCode, int requestType) {
			this.errorCode = errorCode;
			this.requestType = requestType;
		}

		@Override
		public void onSuccess() {
			switch (errorCode) {
			case 401:
				SessionUtil.clearSession(getApplicationContext());
				int dialogCode = 0;
				switch (requestType) {
				case 1:
					dialogCode = 8;
					break;
				case 2:
					dialogCode = 10;
					break;
				case 3:
					dialogCode = 11;
					break;
				case 4:
					dialogCode = 12;
					break;
				case 11:
					dialogCode = 9;
					break;
				}
				LoginDialog.show(SaveMonery_Activity.this, dialogCode,
						new RetryTask(requestType));
				break;
			}
		}
	}

	/**
	 * Replays a request after a successful login, starting the spinner first if it is idle. Types
	 * 1 and 11 reload the list, 4 resends goodslist, and 3 rebuilds the delete selection, which
	 * asks for confirmation again.
	 */
	class RetryTask implements LoginCallback {

		private int requestType;

		public RetryTask(int requestType) {
			this.requestType = requestType;
		}

		@Override
		public void onSuccess() {
			if (!ShopActionHelper.isRequesting) {
				CommonUtils.showLoading(SaveMonery_Activity.this, false);
				ShopActionHelper.isRequesting = true;
			}
			switch (requestType) {
			case 1:
				requestCartInfo();
				break;
			case 4:
				resetGoodsNum(goodslist);
				break;
			case 3:
				deleteCheckedItem();
				break;
			case 11:
				requestCartInfo();
				break;
			}
		}
	}
}
