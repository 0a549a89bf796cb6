/*
 * Shows one store product passed in through the launching intent. The user picks one value per
 * spec group and sets a quantity that stays within stock and the purchase limit, then sends
 * add-to-cart or favorite requests. onCreate reads the extras, binds the views, fills in the name,
 * price, stock and spec list, then applies the show mode, which can disable buying. Spec state is
 * kept in three shared fields: specGroups (the values per group), selectedSpecs (the chosen value
 * per group) and specSelected (the highlight flags), and a grid tap updates all three before
 * recomputing price and stock. Actions that need a login are wrapped in ActionCallback codes and
 * replayed through dispatchAction after login succeeds.
 */
package com.evritro.view;

import com.alibaba.fastjson.JSON;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jallano.sidepurchase.R;

import com.evritro.application.SysApplication;
import com.evritro.bean.ShopInfo;
import com.evritro.bean.ShopInfo.ColorImg;
import com.evritro.bean.ShopInfo.GoodsSpecDatas;
import com.evritro.bean.ShopInfo.SpecData2;
import com.evritro.bean.ShopInfo.SysSpecData;
import com.evritro.bean.StoreInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import common.http.NetworkTaskStarter;
import common.http.RequestParams;
import common.http.ResultCallback;
import common.util.AppState;
import common.util.CommonUtils;
import common.util.HomeNavigator;
import common.util.ListNullChecker;
import common.util.LoginDialog;
import common.util.LoginHelper;
import common.util.OnAction;
import common.util.ShopActionHelper;
import common.util.ToastHelper;

import info.response.BaseResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductActivity extends Activity implements OnClickListener {
	private TextView nameText, cartCountText, priceText,maxBuyText;
	private EditText countEdit;
	private ImageButton reduceButton, addButton;
	private ImageView backImage, productImage, collectImage;
	private ListViewAdapter listAdapter;
	private ListView specListView;
	private LinearLayout productLine,showTextLayout;
	private GridViewAdapter gridAdapter;
	private DisplayImageOptions imageOptions;
	private RelativeLayout addCarLayout,guanzuLayout,productLayout;
	private ImageLoader imageLoader;
	private ShopInfo shopInfo;
	/**
	 * Spec group headers, one per list row; loops over this list index specGroups, so specGroups
	 * needs at least as many groups.
	 */
	private List<ShopInfo.SysSpecData> sysSpecData;
	/**
	 * Spec values from shopInfo.specData, grouped by ShopActionHelper.groupBySpecId; index i is
	 * the group shown in list row i and its grid.
	 */
	private List<ArrayList<ShopInfo.SpecData2>> specGroups;
    /**
     * The chosen value name for each group, at the same index as specGroups; it starts with the
     * first value of every group.
     */
    private List<String> selectedSpecs;
	/**
	 * Maps each group index to its initial value name, filled alongside selectedSpecs in
	 * showProductInfo.
	 */
	private List<Map<Object, Object>> specMaps;
	private TextView storageText,showText;
	/**
	 * The purchase limit as a string; it is parsed at each check, and 0 means no limit in the
	 * quantity and cart checks.
	 */
	private String limitNum,goodsId;
	/** 当前产品库存 */
	private int storage, goodsNum = 1;
	/** 产品规格选择标志 true -选中<br>false-未选中 */
	private Map<Integer, Map<Integer, Boolean>> specSelected = new HashMap<Integer, Map<Integer, Boolean>>();
	/**
	 * Every ordering of the concatenated selected values, rebuilt by permuteSpecs so a SKU matches
	 * whatever order its values were stored in.
	 */
	private List<String> specCombinations = new ArrayList<String>();
	/**
	 * Stays true until the first grid tap; once it is false, a rebuilt ListViewAdapter keeps the
	 * current specSelected flags instead of resetting each group to its first value.
	 */
	private boolean needSpecInit = true;
	ImageLoader imageLoader01 = null;
	private TextView guanzuText;
	/**
	 * favState is 0 when not favorited and 1 when favorited; it is set only by
	 * updateFavoriteButton and decides whether a tap adds or removes. showMode comes from the
	 * intent and values 1, 2 and 3 restrict buying.
	 */
	private int favState = 0, showMode;
	/**
	 * Passed to LoginDialog.show: 5 or 6 for adding or removing a favorite, 3 for the product
	 * layout, 7 for the cart.
	 */
	public int requestCode = -1;
	/**
	 * Color name to image URL, filled by buildColorMap and read by loadSpecImages for the selected
	 * values.
	 */
	private Map<String, String> colorImgMap = new HashMap<String, String>();
	/**
	 * loadIntentData appends the store id and a slash to this base.
	 */
	private String imgBaseUrl = "http://192.168.1.113/upload/store/goods/";
	private List<ColorImg> colorImgList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.list_main); 
		imageOptions = ShopActionHelper.getGoodsImageOptions();
		imageLoader = ImageLoader.getInstance();
		
		/** 获取从上个页面传递来的数据 */
		loadIntentData();
		// Both steps need fields set in order: views must be bound before showProductInfo writes
		// into them, and loadIntentData must run first because showProductInfo reads shopInfo and
		// showMode.
		bindViews();
		updateCartCount();
		showProductInfo();
		
		// Runs after showProductInfo, so its disabling and cleared stock text override what
		// showProductInfo set.
		applyShowMode();
		
		// isCollect is a static flag on GoodDerailActivity; when it is set, the button starts in
		// the favorited style and favState becomes 1.
		if (GoodDerailActivity.isCollect) {
			updateFavoriteButton(0);
		}
	}

	/** 获取从上个页面传递来的数据 */
	private void loadIntentData() {
		/** 获取上个页面传递过来的数据  showMode:产品状态 ，shopInfo：商场商品信息*/
		showMode = (Integer) getIntent().getExtras().get("showMode");
		shopInfo = (ShopInfo) getIntent().getExtras().getSerializable("GOODSMASSAGE");
	  
		if(shopInfo != null){
			goodsId = shopInfo.goodsId;
			// 拼接产品图片url
			imgBaseUrl += shopInfo.storeId + "/";
			
			colorImgList = shopInfo.colorImgList;

			// Builds the color-to-image map that later swaps the product picture when a color is
			// selected.
			buildColorMap(colorImgList);
		}

	}
	/** 根据产品状态设置显示模式 */
	private void applyShowMode(){
		/**判断产品状态 1为下架产品*/
		if (showMode == 1) {
			// 4 is View.INVISIBLE, which hides the buying row but keeps its space; the controls
			// are also made inert.
			productLine.setVisibility(4);
			addButton.setClickable(false);
			reduceButton.setClickable(false);
			countEdit.setFocusable(false);
			countEdit.setEnabled(false);
			storageText.setText("");
			ToastHelper.showToast(ProductActivity.this, "该商品已下架");
		}
		/**产品状态为2时隐藏购买操作*/
		if (showMode == 2) {
			// Mode 2 hides the cart and product layouts and shows the text layout in their place.
			addCarLayout.setVisibility(View.GONE);
			productLayout.setVisibility(View.GONE);
			showTextLayout.setVisibility(View.VISIBLE);
			showText.setText("");
			addButton.setClickable(false);
			reduceButton.setClickable(false);
			countEdit.setFocusable(false);
			countEdit.setEnabled(false);
			ToastHelper.showToast(ProductActivity.this, "");
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// The cart count is a static string on M_LoginActivity that another screen may have
		// changed, so the badge is refreshed on return.
		updateCartCount();
	}
	
	private void buildColorMap(List<ColorImg> colorImgList) {
		// nullIfEmpty lets one null check cover both a null list and an empty one.
		List<ColorImg> colorImgList2 = ListNullChecker
				.nullIfEmpty(colorImgList);
		if (colorImgList2 != null) {
			for (int i = 0; i < colorImgList2.size(); i++) {
				String colorName = colorImgList2.get(i).colorName;
				String imgUrl = colorImgList2.get(i).imgUrl;
				// A duplicate color name keeps the URL of its last entry.
				colorImgMap.put(colorName, imgUrl);
			}
			CommonUtils.logDebug(colorImgMap + "");
		}
	}
	
	/** 显示商品数据 */
	private void showProductInfo(){
		/** 规格数据 */
		List<SpecData2> specData;
		/** 显示商品数据 */
		if (shopInfo != null) {
			nameText.setText(shopInfo.goodsName); //商品名
			limitNum = shopInfo.limitnum;  //限购
			// The limit label is shown only when the limit is non-null and nonzero; otherwise it
			// is hidden but keeps its space.
			if(limitNum!=null&&Integer.parseInt(limitNum)!=0){
				maxBuyText.setText(""+limitNum+"");
			}else{
				maxBuyText.setVisibility(View.INVISIBLE);
			}
			specData = shopInfo.specData;
			CommonUtils.logDebug(shopInfo.image + "");
			/** 加载商品基础图片 */
			imageLoader.displayImage(shopInfo.image, productImage, imageOptions);
			// In spec mode, price and stock come from the matching spec combination instead of the
			// product-level fields.
			if (shopInfo.specOpen.equals("1")) {
				ArrayList<SpecData2> s = new ArrayList<SpecData2>();
				for (int i = 0; i < specData.size(); i++) {
					s.add(specData.get(i));
				}
				// The list is copied into an ArrayList because groupBySpecId takes that type.
				specGroups = ShopActionHelper.groupBySpecId(s);
				sysSpecData = shopInfo.sysSpecData;
				List<SpecData2> specData2 = shopInfo.specData;
				selectedSpecs = new ArrayList<String>();
				specMaps = new ArrayList<Map<Object, Object>>();
				/** 初始化默认规格选项 */
				for (int i = 0; i < sysSpecData.size(); i++) {
					selectedSpecs.add(specGroups.get(i).get(0).specValueName);
					Map<Object, Object> map = new HashMap<Object, Object>();
					map.put(i, specGroups.get(i).get(0).specValueName);
					specMaps.add(map);
				}
				// The adapter constructor initializes specSelected; updateSpecPrice then sets
				// price, stock and image for the default choices.
				setupSpecList();
				updateSpecPrice();
			} else {
				priceText.setText(shopInfo.price + "");
				// A missing or blank storage means stock 0, so the add button and the cart check
				// refuse any quantity.
				if (shopInfo.storage == null||"".equals(shopInfo.storage.toString().trim())) {
					storageText.setText("");
					storage = 0 ;
					maxBuyText.setVisibility(View.GONE);
				} else {
					/** 产品状态为1或3时不可购买 */
					if (showMode == 1 || showMode == 3) {
						productLine.setVisibility(4);
						addButton.setClickable(false);
						reduceButton.setClickable(false);
						countEdit.setFocusable(false);
						countEdit.setEnabled(false);
						storageText.setText("");
						storage = 0;
						maxBuyText.setVisibility(View.GONE);
					} else {
						storageText.setText(shopInfo.storage + "");
						storage = Integer.parseInt(shopInfo.storage);
					}
				}
			}
		} else {
			ToastHelper.showToast(getApplicationContext(), "对不起，该商品不存在");
		}

	}
	
	
	private void bindViews() {
		nameText = (TextView) findViewById(R.id.products_textView1);
		priceText = (TextView) findViewById(R.id.products_textView2);
		maxBuyText = (TextView) findViewById(R.id.prodicts_maxbuy);
		cartCountText = (TextView) findViewById(R.id.product_number);
		backImage = (ImageView) findViewById(R.id.list_main_imageview1);
		productImage = (ImageView) findViewById(R.id.list_mainimageView1);
		collectImage = (ImageView) findViewById(R.id.product_shoucang_image);
		productLine = (LinearLayout) findViewById(R.id.product_line3);
		reduceButton = (ImageButton) findViewById(R.id.jshop_product_arrived_reduce);
		countEdit = (EditText) findViewById(R.id.jshop_product_arrived_price);
		// Moves the cursor to the end of any preset text.
		countEdit.setSelection(countEdit.getText().toString().trim().length());
		addButton = (ImageButton) findViewById(R.id.jshop_product_arrived_add);
		addCarLayout = (RelativeLayout) findViewById(R.id.addcar_layout);
		guanzuLayout = (RelativeLayout) findViewById(R.id.product_guanzu_layout);
		productLayout = (RelativeLayout) findViewById(R.id.product_layout);
		showTextLayout = (LinearLayout) findViewById(R.id.show_text_layout);
		showText = (TextView) findViewById(R.id.show_text);
		addButton.setOnClickListener(this);
		reduceButton.setOnClickListener(this);
		backImage.setOnClickListener(this);
		guanzuText = (TextView) findViewById(R.id.product_guanzu);
		updateCartCount();
		guanzuLayout.setOnClickListener(this);
		productLayout.setOnClickListener(this);
		storageText = (TextView) findViewById(R.id.prodicts_buttonCut);
		addCarLayout.setOnClickListener(this);
		// Clamps typed quantities after each edit. setText inside the watcher fires it again, and
		// the second pass accepts the clamped value.
		countEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				if (!countEdit.getText().toString().trim()
						.equals("")) {
					int number = Integer.parseInt(countEdit.getText()
							.toString().trim());
					// For example, with storage 5, typing 8 shows a toast and rewrites the field
					// to "5".
					if (number > storage) {
						Toast.makeText(ProductActivity.this,
								"", 1).show();
						countEdit.setText(storage + "");
						countEdit.setSelection(countEdit.getText()
								.toString().trim().length());
					} else {
						// The limit is checked only when the stock check passes. For example, with
						// limit 3 and storage 10, typing 4 becomes "3"; a limit of 0 skips this
						// check.
						if (number > Integer.parseInt(limitNum)
								&& Integer.parseInt(limitNum) > 0) {
							Toast.makeText(ProductActivity.this,
									"超出限购数量", 1).show();
							countEdit.setText(limitNum);
							countEdit.setSelection(countEdit.getText()
									.toString().trim().length());
						}
					}
				}
			}
		});

	}
	
	/** 更新购物车商品总数 */
	private void updateCartCount() {
		String number = M_LoginActivity.cartGoodsNum;
		CommonUtils.logDebug(number + "");
		// The badge is hidden for a null, empty or "0" count.
		if (number != null && !"".equals(number) && !number.equals("0")) {
			cartCountText.setText(number);
			cartCountText.setVisibility(View.VISIBLE);
		} else {
			cartCountText.setVisibility(View.INVISIBLE);
		}
	}
	
	private void setupSpecList() {
		// Creates a fresh adapter on every call; its constructor resets the selection flags unless
		// needSpecInit is false.
		specListView = (ListView) findViewById(R.id.listView);
		listAdapter = new ListViewAdapter(sysSpecData, ProductActivity.this);
		specListView.setAdapter(listAdapter);
	}
	

	/***
	 * 根据点击的位置，修改map的值，表示被点击的选项（true），其余选项为flase
	 * 
	 * @param p
	 *            :被点击的所在组
	 * @param item
	 *            :被点击的所在组的第几个
	 */
	private void selectSpec(int p, int item) {
		// Acts only on group p: item is set to true and every other position in that group to
		// false. For example, p=1 and item=2 in a three-value group gives {0:false, 1:false,
		// 2:true}.
		for (int i = 0; i < sysSpecData.size(); i++) {
			if (i == p) {
				for (int j = 0; j < specGroups.get(p).size(); j++) {
					if (j == item) {
						specSelected.get(i).put(item, true);
					} else {
						specSelected.get(i).put(j, false);
					}
				}
			}
		}
	}
	
	
	/** 选择颜色尺寸后加载相应图片 */
	private void loadSpecImages(List<String> selectedSpecs) {
		CommonUtils.logDebug(selectedSpecs + "");
		CommonUtils.logDebug(colorImgMap + "");
		// Each selected value is looked up as a color name. When several match, the last group
		// with an image decides the displayed picture.
		for (int mSize = 0; mSize < selectedSpecs.size(); mSize++) {
			String specValueName = selectedSpecs.get(mSize).trim();
			CommonUtils.logDebug("specValueName:"+specValueName);
			// The lookup is skipped entirely when the product has no color images.
			if (0 < colorImgMap.size()) {
				String imgUrl = null;
				imgUrl = colorImgMap.get(specValueName.trim());
				CommonUtils.logDebug("imgUrl:"+imgUrl);
				if (imgUrl != null) {
						CommonUtils.logDebug(imgUrl+"");
						imageLoader.displayImage(imgUrl, productImage, imageOptions);
				} 
			}
		}
	}
	
	private void updateSpecPrice() {
		// Fills specCombinations from the current choices and also refreshes the image through
		// loadSpecImages.
		permuteSpecs(selectedSpecs);
		List<GoodsSpecDatas> goodsSpecData = shopInfo.goodsSpecData;
		for (int i = 0; i < goodsSpecData.size(); i++) {
			GoodsSpecDatas goodsSpecDatas = goodsSpecData.get(i);
			// Each SKU's values are concatenated in stored order and compared with every ordering
			// of the choices. For example, choices [Red, S] give "RedS" and "SRed", so a SKU
			// stored as S, Red still matches.
			String specCombination = joinSpecValues(goodsSpecDatas.specData);
			for (int j = 0; j < specCombinations.size(); j++) {
				if (specCombinations.get(j).equals(specCombination)) {
					// If several SKUs match, the last one sets price and stock; if none matches,
					// the previous price and stock stay.
					String price = goodsSpecDatas.price;
					priceText.setText(price + "");
					/** 判断产品库存 */
					if (goodsSpecDatas.storage == null) {
						storage = 0;
						storageText.setText("");
					} else {
						/**
						 * 产品状态为1或3时不可购买
						 * */
						if (showMode == 1 || showMode == 3) {
							productLine.setVisibility(4);
							addButton.setClickable(false);
							reduceButton.setClickable(false);
							countEdit.setFocusable(false);
							countEdit.setEnabled(false);
							storageText.setText("");
							storage = 0;
							maxBuyText.setVisibility(View.GONE);
						} else {
							storageText.setText(goodsSpecDatas.storage + "");
							storage = Integer.parseInt(goodsSpecDatas.storage);
						}
					}
				}
			}
		}
	}
	/**
	 * 将SpecValues拼接成字符串
	 */
	private String joinSpecValues(
			List<GoodsSpecDatas.SpecDatass> specDatass) {
		// Joins the values with no separator, which matches how permute builds its strings.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < specDatass.size(); i++) {
			sb.append(specDatass.get(i).value);
		}
		return sb.toString().trim();
	}
	/**
	 * 将存储多选的字符串进行排列组合
	 */
	private void permuteSpecs(List<String> list) {
		String[] array = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			array[i] = list.get(i).toString();
		}
		// Cleared first so that only orderings of the current selection are compared.
		specCombinations.clear();
		permute(array, 0);
		loadSpecImages(list);
	}
	/**
	 * Swap-based recursion: each element from k to the end is placed at position k, the rest are
	 * permuted, then the swap is undone so the array is restored for the next i. n values give n!
	 * strings.
	 */
	private void permute(String[] a, int k) {
		StringBuffer sb = new StringBuffer();
		// Once every position is fixed, the whole array is joined into one combination.
		if (k == a.length) {
			for (int i = 0; i < a.length; i++) {
				sb.append(a[i]);
				CommonUtils.logDebug(a[i]);
			}
			/** 最后将排列组合的结果存入List<String> */
			specCombinations.add(sb.toString().trim());
		} else {
			for (int i = k; i < a.length; i++) {
				String temp = a[k];
				a[k] = a[i];
				a[i] = temp;
				permute(a, k + 1);
				a[i] = a[k];
				a[k] = temp;
			}
		}
	}
	
	
	/**
	 * One row per spec group, each holding the group name and a grid of that group's values.
	 */
	public class ListViewAdapter extends BaseAdapter {
		private Context mContext;
		private List<SysSpecData> sysSpecData2;

		public ListViewAdapter(List<SysSpecData> sysSpecData, Context mContext) {
			this.sysSpecData2 = sysSpecData;
			this.mContext = mContext;

			/** 初始化每个选择项的状态，默认选中第一项 */
			if (needSpecInit) {
				specSelected.clear();
				for (int i = 0; i < this.sysSpecData2.size(); i++) {
					Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
					for (int j = 0; j < specGroups.get(i).size(); j++) {
						// 第一次进入默认选中第一项
						if (j == 0)
							map.put(j, true);
						else
							map.put(j, false);
					}
					specSelected.put(i, map);
				}
				CommonUtils.logDebug("map_changeColor:"
						+ String.valueOf(specSelected));
			}

		}

		@Override
		public int getCount() {
			return sysSpecData2 == null ? 0 : sysSpecData2.size();
		}

		@Override
		public Object getItem(int position) {
			return sysSpecData2 == null ? null : sysSpecData2.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private class ListItemHolder {
			TextView textView;
			GridView gridView;
		}

		@Override
		public View getView(int p, View convertView, ViewGroup parent) {
			// Inflates a new row and a new GridViewAdapter on every call; gridAdapter holds the
			// most recent one.
			ListItemHolder holder = new ListItemHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listview_item, null, false);
			holder.textView = (TextView) convertView
					.findViewById(R.id.listview_item_imageview);
			holder.gridView = (GridView) convertView
					.findViewById(R.id.listview_item_gridview);
			holder.textView.setText(sysSpecData2.get(p).specName);
			gridAdapter = new GridViewAdapter(mContext, p);
			holder.gridView.setAdapter(gridAdapter);
			return convertView;
		}
	}
	/**
	 * number is the group index into specGroups, specSelected and selectedSpecs.
	 */
	public class GridViewAdapter extends BaseAdapter {
		private Context mContext;
		private int number;

		public GridViewAdapter(Context context, int number) {
			this.mContext = context;
			this.number = number;
		}

		@Override
		public int getCount() {
			return specGroups.get(number).size();
		}

		@Override
		public Object getItem(int pos) {
			return specGroups.get(this.number).get(pos);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private class GridItemHolder {
			TextView textView;
		}

		@Override
		public View getView(final int p, View convertView, ViewGroup parent) {
			GridItemHolder holder = new GridItemHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.gridview_item, null, false);
			holder.textView = (TextView) convertView
					.findViewById(R.id.gridview_item_button);
			convertView.setTag(holder);
			holder.textView.setText(specGroups.get(this.number).get(p).specValueName);
			// The Boolean is unboxed, so every position in the group must have a flag, which the
			// ListViewAdapter constructor sets.
			if (specSelected.get(this.number).get(p)) {
				holder.textView.setTextColor(Color.parseColor(""));
			} else {
				holder.textView.setTextColor(Color.parseColor(""));
			}
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The order matters: flags are updated first, then the choice at this group's
					// index is replaced (remove then add keeps the list size), then price and
					// stock are recomputed. needSpecInit is cleared before the list is rebuilt so
					// the new adapter keeps the flags and redraws the highlight.
					selectSpec(number, p);
					selectedSpecs.remove(number);
					selectedSpecs.add(number,specGroups.get(number).get(p).specValueName);
					updateSpecPrice();
					specSelected.get(number).put(p, true);
					needSpecInit = false;
					setupSpecList();
				}
			});
			return convertView;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.list_main_imageview1: 
			this.onBackPressed();
			// 没有break，继续执行减少数量的逻辑
		case R.id.jshop_product_arrived_reduce:
			int num;
			// An empty field becomes 1; otherwise the value drops by one but not below 1. For
			// example, "3" becomes "2", and "1" stays "1".
			if (countEdit.getText().toString().trim().equals("")) {
				goodsNum = 1;
			} else {
				goodsNum = Integer.parseInt(countEdit.getText()
						.toString());
				num = goodsNum;
				if (num > 1) {
					goodsNum = num - 1;
				}
			}
			countEdit.setText(goodsNum + "");
			countEdit.setSelection(countEdit.getText().toString().trim().length());
			break;
		// 增加数量
		case R.id.jshop_product_arrived_add:
			int num2;
			// An empty field counts as 0, so the first tap gives 1.
			if (countEdit.getText().toString().trim().equals("")) {
				goodsNum = 0;
			} else {
				goodsNum = Integer.parseInt(countEdit.getText()
						.toString());
			}
			num2 = goodsNum;
			// Requires stock above the current count, then refuses when the count has reached a
			// nonzero limit. For example, with storage 5, limit 0 and count 4, the tap gives 5,
			// and the next tap shows the stock toast.
			if (storage > 0 && storage > num2) {
				if ((Integer.parseInt(limitNum) <= num2)
						&& (Integer.parseInt(limitNum) > 0)) {
					ToastHelper.showToast(getApplicationContext(), ""+limitNum+"");
				} else {
					goodsNum = num2 + 1;
					countEdit.setText(goodsNum + "");
					countEdit.setSelection(countEdit.getText().toString().trim().length());
				}
			} else {
				ToastHelper.showToast(getApplicationContext(), "商品库存不足,请联系卖家");
			}
			break;
		// 点击收藏按钮
		case R.id.product_guanzu_layout:
			// Checks the static showMode on GoodDerailActivity rather than this activity's field.
			if (GoodDerailActivity.showMode == 1) {
				productLine.setVisibility(4);
				addButton.setClickable(false);
				reduceButton.setClickable(false);
				countEdit.setFocusable(false);
				countEdit.setEnabled(false);
				storageText.setText("");
				ToastHelper.showToast(ProductActivity.this, "该商品已下架");
			} else {
				// When logged in, favState chooses between add and remove. Otherwise favState
				// itself (0 add, 1 remove) is stored as the pending action code to be replayed
				// after login.
				if (AppState.isLoggedIn) {
					// 已登录
					if (favState == 0) {
						if(goodsId != null){
							CommonUtils.showLoading(ProductActivity.this, true);
							addFavorite(goodsId);
						}else{
							ToastHelper.showToast(getApplicationContext(), "暂无该商品，无法收藏");
						}
					} else {
						if (goodsId != null) {
							CommonUtils.showLoading(ProductActivity.this, true);
							removeFavorite(goodsId);
						}else{
							ToastHelper.showToast(getApplicationContext(), "暂无该商品，无法取消收藏");
						}
					}
				} else {
					// 未登录
					if (favState == 0) {
						requestCode = 5;
					} else {
						requestCode = 6;
					}
					AppState.pendingAction = new ActionCallback(favState);
					LoginDialog.show(ProductActivity.this,requestCode, AppState.pendingAction);
				}

			}

			break;
		case R.id.product_layout:
			// When logged out, action 4 is queued, which opens the home screen after login.
			if (AppState.isLoggedIn) {
				// 已登录
				HomesActivity.restartFlag = true;
			} else {
				// 未登录
				requestCode = 3;
				AppState.pendingAction = new ActionCallback(4);
				LoginDialog.show(ProductActivity.this, requestCode, AppState.pendingAction);
			}
			break;
		//加入购物车
		case R.id.addcar_layout:
			// Like the favorite case, this reads the static showMode on GoodDerailActivity.
			if (GoodDerailActivity.showMode == 1) {
				productLine.setVisibility(4);
				addButton.setClickable(false);
				reduceButton.setClickable(false);
				countEdit.setFocusable(false);
				countEdit.setEnabled(false);
				storageText.setText("");
				ToastHelper.showToast(ProductActivity.this, "该商品已下架");
			} else {
				if (countEdit.getText().toString().trim()
						.equals("")) {
					Toast.makeText(ProductActivity.this, "商品数量不能为空",
							1).show();
				} else {
					int num3 = Integer.parseInt(countEdit.getText()
							.toString().trim());
					goodsNum = num3;
					if (num3 == 0) {
						Toast.makeText(ProductActivity.this, "商品数量不能为0",
								1).show();
					} else {
						// With a limit of 0, only stock is checked. For example, storage 10
						// accepts up to 10.
						if (Integer.parseInt(limitNum) == 0) {
							if (storage >= num3) {
								if (AppState.isLoggedIn) {
									CommonUtils.showLoading(ProductActivity.this,
											true);
									addToCart();
								} else {
									// Action 3 replays addToCart once login succeeds.
									AppState.pendingAction = new ActionCallback(3);
									LoginDialog.show(ProductActivity.this, 7, AppState.pendingAction);
								}
							} else {
								if (storage < num3) {
									ToastHelper.showToast(
											getApplicationContext(),
											"商品库存不足,请联系卖家");
								} else {
									if (Integer.parseInt(limitNum) < num3) {
										ToastHelper.showToast(getApplicationContext(),
												""+limitNum+"");
									}
								}
							}
						} else {
							// With a limit set, both bounds must hold. For example, limit 3,
							// storage 10 and count 4 fails the limit, so the limit toast is shown.
							if (storage >= num3
									&& Integer.parseInt(limitNum) >= num3) {
								if (AppState.isLoggedIn) {
									CommonUtils.showLoading(ProductActivity.this,
											true);
									addToCart();
								} else {
									AppState.pendingAction = new ActionCallback(3);
									LoginDialog.show(ProductActivity.this, 7, AppState.pendingAction);
								}
							} else {
								if (storage < num3) {
									ToastHelper.showToast(
											getApplicationContext(),
											"商品库存不足,请联系卖家");
								} else {
									if (Integer.parseInt(limitNum) < num3) {
										ToastHelper.showToast(getApplicationContext(),
												""+limitNum+"");
									}
								}
							}
						}
					}
				}
			}
			break;
		default:
			break;
		}
	}			
	/**
	 * Public entry point used by the login replay and by the cart tap.
	 */
	public void addToCart() {
		addToCartRequest();
	}
	
	/** 添加产品到购物车 */
	private void addToCartRequest() {
		RequestParams shopCarParam = new RequestParams();
		// Sends the login token, product id, product-level specId and the quantity last stored in
		// goodsNum.
		shopCarParam.url = "https://www.shop.example/webapi/cart/putGoods";
		shopCarParam.useEncryption = false;
		shopCarParam.params = new HashMap<String, Object>();
		
		if (shopInfo != null) {
			shopCarParam.params.put("token", M_LoginActivity.token);
			shopCarParam.params.put("goodsId",
					shopInfo.goodsId);
			shopCarParam.params.put("specId",
					shopInfo.specId);
			shopCarParam.params.put("goodsNum", goodsNum);
		} else {
			ToastHelper.showToast(getApplicationContext(), "");
		}
		NetworkTaskStarter.execute(ProductActivity.this, shopCarParam,
				new ResultCallback() {
					@Override
					public void onResult(String response) {
						if (!CommonUtils.isEmptyValue(response)) {
							CommonUtils.logDebug("response = " + response);
							StoreInfo data = JSON.parseObject(
									response, StoreInfo.class);
							// On success the cached cart count is raised locally by goodsNum,
							// treating null or empty as "0". For example, "4" plus 2 gives "6".
							if (data.code == 200) {
								if (M_LoginActivity.cartGoodsNum == null
										|| "".equals(M_LoginActivity.cartGoodsNum)) {
									M_LoginActivity.cartGoodsNum = "0";
								}
								int number = Integer
										.parseInt(M_LoginActivity.cartGoodsNum);
								number = number + goodsNum;
								M_LoginActivity.cartGoodsNum = number + "";
								updateCartCount();
								ToastHelper.showToast(getApplicationContext(), "加入购物车成功");
								CommonUtils.dismissLoading();
							} else {
								CommonUtils.dismissLoading();
								// A 401 triggers autoLogin with action 3, which retries the cart
								// request; other codes show the server message with an
								// ErrorDialogListener.
								if (data.code != 401) {
									CommonUtils.showConfirmDialog(ProductActivity.this,
											data.msg,
											new ErrorDialogListener(data.code,
													3));
								} else {
									LoginHelper.autoLogin(ProductActivity.this,
											new ActionCallback(3));
								}

							}
						} else {
							// An empty response closes the loading indicator and shows an alert.
							CommonUtils.dismissLoading();
							CommonUtils.showAlertDialog(ProductActivity.this, "");
						}
					}
				}, 1);
	}
	
	/** 添加商品到收藏夹请求 */
	public void addFavorite(String goodsId) {
		RequestParams shopFavoriteParam = new RequestParams();
		shopFavoriteParam.url = "https://www.shop.example/webapi/favorite/postGoods";
		shopFavoriteParam.useEncryption = false;
		shopFavoriteParam.params = new HashMap<String, Object>();
		shopFavoriteParam.params.put("token", M_LoginActivity.token);
		shopFavoriteParam.params.put("goodsId", goodsId);
		NetworkTaskStarter.execute(ProductActivity.this, shopFavoriteParam,
				new ResultCallback() {
					@Override
					public void onResult(String response) {

						if (!CommonUtils.isEmptyValue(response)) {
							CommonUtils.logDebug(response + "");
							BaseResponse shopfavorite = JSON
									.parseObject(response, BaseResponse.class);
							if (shopfavorite.code == 200) {
								CommonUtils.dismissLoading();
								CommonUtils.logDebug(shopfavorite.code + "");
								CommonUtils.logDebug(shopfavorite.msg + "");
								// Records the favorited state in the static flag shared with
								// GoodDerailActivity and switches the button style.
								GoodDerailActivity.isCollect = true;
								updateFavoriteButton(0);
								ToastHelper.showToast(getApplicationContext(),
										"收藏商品成功");
							} else {
								CommonUtils.dismissLoading();
								if (shopfavorite.code != 401) {
									CommonUtils.showConfirmDialog(ProductActivity.this,
											shopfavorite.msg,
											new ErrorDialogListener(
													shopfavorite.code, 0));
								} else {
									// A 401 auto-logs in and replays action 0, which adds the
									// favorite again.
									LoginHelper.autoLogin(ProductActivity.this,
											new ActionCallback(0));
								}
							}
						} else {
							CommonUtils.dismissLoading();
							CommonUtils.showAlertDialog(ProductActivity.this, "");
						}

					}
				}, 1);

	}
	
	/** 取消产品收藏 */
	protected void removeFavorite(String goodsId) {
		RequestParams rmFailFavoriteParam = new RequestParams();
		rmFailFavoriteParam.url = "https://www.shop.example/webapi/favorite/delGoods";
		rmFailFavoriteParam.useEncryption = false;
		rmFailFavoriteParam.params = new HashMap<String, Object>();
		rmFailFavoriteParam.params.put("token", M_LoginActivity.token);
		rmFailFavoriteParam.params.put("goodsId", goodsId);
		NetworkTaskStarter.execute(ProductActivity.this, rmFailFavoriteParam,
				new ResultCallback() {

					@Override
					public void onResult(String response) {
						CommonUtils.logDebug(response + "");
						if (!CommonUtils.isEmptyValue(response)) {
							BaseResponse rmfailfavo = JSON
									.parseObject(response, BaseResponse.class);
							if (rmfailfavo.code == 200) {
								CommonUtils.dismissLoading();
								// Clears the shared flag and resets the button to the unfavorited
								// style.
								GoodDerailActivity.isCollect = false;
								updateFavoriteButton(1);
								ToastHelper.showToast(getApplicationContext(),
										"取消商品收藏成功");
							} else {
								CommonUtils.dismissLoading();
								if (rmfailfavo.code != 401) {
									CommonUtils.showConfirmDialog(ProductActivity.this,
											rmfailfavo.msg,
											new ErrorDialogListener(
													rmfailfavo.code, 1));
								} else {
									// A 401 auto-logs in and replays action 1, which removes the
									// favorite again.
									LoginHelper.autoLogin(ProductActivity.this,
											new ActionCallback(1));
								}
							}
						} else {
							CommonUtils.dismissLoading();
							CommonUtils.showAlertDialog(ProductActivity.this, "");
						}

					}
				}, 1);
	}
	
	/** 处理登录后的动作 */
	private void dispatchAction(int actionCode) {
		// Action codes are shared with ActionCallback: 0 adds a favorite, 1 removes it, 3 adds to
		// the cart, 4 opens home. Any other code does nothing.
		switch (actionCode) {
		// 收藏商品
		case 0:
			toggleFavorite(0);
			break;
		// 取消收藏
		case 1:
			toggleFavorite(1);
			break;
		// 加入购物车
		case 3:
			CommonUtils.showLoading(ProductActivity.this, true);
			addToCart();
			break;
		// 切换至首页
		case 4:
			HomesActivity.restartFlag = true;
			HomeNavigator.openHome(ProductActivity.this, 2);
			break;
		default:
			break;
		}
	}

	/** 收藏或取消收藏商品 */
	private void toggleFavorite(int id) {
		// Sets the button style before the request is sent; the success callback then sets the
		// same style again.
		updateCartCount();
		if (id == 0) {
			updateFavoriteButton(0);
			if (goodsId != null) {
				CommonUtils.showLoading(ProductActivity.this, true);
				addFavorite(goodsId);
			} else {
				ToastHelper.showToast(getApplicationContext(), "暂无该商品，无法收藏");
			}
		} else {
			updateFavoriteButton(1);
			if (goodsId != null) {
				CommonUtils.showLoading(ProductActivity.this, true);
				removeFavorite(goodsId);
			} else {
				ToastHelper.showToast(getApplicationContext(), "暂无该商品，无法取消收藏");
			}

		}
	}

	/** 改变收藏按钮样式 */
	private void updateFavoriteButton(int i) {
		// 0 selects the favorited style and favState 1; any other value selects the unfavorited
		// style and favState 0.
		if (i == 0) {
			CommonUtils.logDebug("收藏商品成功后改变button样式");
			guanzuText.setText("");
			collectImage.setImageResource(R.drawable.yiguanzhu);
			favState = 1;
		} else {
			guanzuText.setText("");
			collectImage.setImageResource(R.drawable.guanzhu_icon2);
			favState = 0;
		}
	}
	
	/**
	 * Carries an action code to dispatchAction when the OnAction fires, for example after a login
	 * dialog or an auto-login succeeds.
	 */
	class ActionCallback implements OnAction {
		private int actionCode;

		public ActionCallback(int actionCode) {
			this.actionCode = actionCode;
		}

		@Override
		public void onSuccess() {
			dispatchAction(actionCode);
		}
	}
	/**
	 * When the error dialog is confirmed, only code 401 opens the login dialog, with a requestCode
	 * chosen from retryAction and a replay of that action; other codes are only logged.
	 */
	class ErrorDialogListener implements OnAction {
		private int errorCode;
		private int retryAction;

		public ErrorDialogListener(int errorCode, int retryAction) {
			this.errorCode = errorCode;
			this.retryAction = retryAction;
		}

		@Override
		public void onSuccess() {
			CommonUtils.logDebug("Dialog的错误返回码：" + errorCode);
			switch (errorCode) {
			case 401:
				switch (retryAction) {
				case 1:
					requestCode = 5;
					break;
				case 2:
					CommonUtils.logDebug("登录成功后重新取消收藏");
					requestCode = 6;
					break;
				case 3:
					CommonUtils.logDebug("登录成功后重新加入购物车");
					requestCode = 7;
				case 4:
					CommonUtils.logDebug("登录成功后重新加入购物车");
					requestCode = 3;
					break;
				default:
					break;
				}
				LoginDialog.show(ProductActivity.this, requestCode, new ActionCallback(
						retryAction));
				break;
			default:
				break;
			}

		}
	}
	
}
