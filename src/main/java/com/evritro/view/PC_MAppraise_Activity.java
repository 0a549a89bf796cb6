/*
 * Lets the user rate each goods item of one order and post the ratings. onCreate reads a
 * serialized PC_Shops from the "Shops" extra and builds one list row per goods item. It also adds
 * a footer with three rating bars and the submit button, and wires the rating listeners only once
 * that footer exists. Per-item state is split between the adapter (typed text in list_edit, the
 * good/medium/bad choice in list_commetL) and the comments list, with index i meaning the same
 * item everywhere. Submitting copies the star counts into string fields, fills comments and calls
 * postComment, whose callback opens the order list on code 200.
 */
package com.evritro.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import cn.jallano.sidepurchase.R;

import com.alibaba.fastjson.JSON;
import com.evritro.application.SysApplication;
import com.evritro.bean.PC_Goods;
import com.evritro.bean.PC_GoodsComments;
import com.evritro.bean.PC_Shops;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import common.http.NetworkTaskStarter;
import common.http.RequestParams;
import common.http.ResultCallback;
import common.util.CommonUtils;
import common.util.HtmlUtil;
import common.util.LoginCallback;
import common.util.LoginDialog;
import common.util.LoginHelper;
import common.util.ShopActionHelper;

import info.response.BaseResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品评价
 */
public class PC_MAppraise_Activity extends Activity implements OnClickListener {

	private ImageView backButton;
	private TextView commitView;

	private RatingBar goodsSuiteRatingBar;
	private RatingBar serviceRatingBar;
	private RatingBar sendSpeedRatingBar;

	private TextView goodsSuiteGrades;
	private TextView serviceGrades;
	private TextView sendSpeedGrades;

	// 传过来的网络数据
	private PC_Shops shop;
	private ListView appraiseListView;
	private MyAdapter adapter;
	private List<PC_Goods> goodsList;

	private DisplayImageOptions displayOptions;
	private ImageLoader imageLoader;

	/**
	 * Reused by openIndentList to open the order list after a successful post.
	 */
	private Intent jumpIntent = new Intent();

	// 评价
	private String orderId;
	/**
	 * Filled from the star counts in onClick and kept in fields so that RetrySubmitCallback can
	 * resend exactly the same values after a login.
	 */
	private String goodsSuiteStars;
	private String serviceStars;
	private String sendSpeedStars;
	/**
	 * One entry per goods item, rebuilt by MyAdapter's constructor; commetL is set from the radio
	 * choice, while goodsId, orderGoodsId and commentMsg are set just before posting.
	 */
	private List<PC_GoodsComments> comments = new ArrayList<PC_GoodsComments>();

	// input
	private String currentCommentLevel = "1";

	// star
	private int goodsSuiteStarNum = 0;
	private int serviceStarNum = 0;
	private int sendSpeedStarNum = 0;

	/**
	 * Set false once the footer is added, so a second setupList call would not add another footer.
	 */
	private boolean footerPending = true;

	/**
	 * Row position to its EditText; filled with placeholders first, then replaced by each row's
	 * real field in getView, so hideKeyboards reaches the visible inputs.
	 */
	private Map<Integer, EditText> editTexts = new HashMap<Integer, EditText>();
	private String anonymous;// 匿名是否 0 否 1：是 ,默认为0

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this); // 添加Activity到SysApplication进行管理

		// 加载网络图片准备之前的一些属性设置
		displayOptions = ShopActionHelper.getGoodsImageOptions();
		imageLoader = ImageLoader.getInstance();

		setContentView(R.layout.pc_myindent_publish_appraise_lv);
		SysApplication.getInstance().addActivity(this);

		// initViews must run before setupList because setupList adds the footer to
		// appraiseListView.
		initViews();

		// 获取评价商品数据
		Bundle extras = this.getIntent().getExtras();
		// Without extras or a "Shops" entry goodsList stays null, so setupList builds nothing and
		// the rating bars are never bound.
		if (extras != null) {
			shop = (PC_Shops) extras.getSerializable("Shops"); // 获取跳转的订单数据
			if (shop != null) {
				goodsList = shop.goodsList;
				CommonUtils.logDebug("从订单列表传过来的订单数据：listShop+" + goodsList);
			}
		} else {
			Toast.makeText(getApplicationContext(), "数据为空", Toast.LENGTH_SHORT)
					.show();
		}

		setupList(); // 单个适配器
		// The bars are only bound when the footer was built, so this guard skips the listeners
		// when there was no goods list.
		if (goodsSuiteRatingBar != null) {
			setupRatingListeners(); // 三个评分监听器
		}
	}

	private void initViews() {
		appraiseListView = (ListView) findViewById(R.id.pc_appraise_lv);
		backButton = (ImageView) findViewById(R.id.pc_myindent_publish_Appraise_back);
		backButton.setOnClickListener(this);

		// Tapping the page background also hides the keyboard.
		findViewById(R.id.pc_appraise).setOnClickListener(this);
	}

	private void bindRatingViews(View bottomView) {
		goodsSuiteRatingBar = (RatingBar) bottomView
				.findViewById(R.id.ratingBar_goodsSuite);
		serviceRatingBar = (RatingBar) bottomView
				.findViewById(R.id.ratingBar_service);
		sendSpeedRatingBar = (RatingBar) bottomView
				.findViewById(R.id.ratingBar_sendSpeed);

		goodsSuiteGrades = (TextView) bottomView
				.findViewById(R.id.tv_goodsSuite_grades);
		serviceGrades = (TextView) bottomView
				.findViewById(R.id.tv_service_grades);
		sendSpeedGrades = (TextView) bottomView
				.findViewById(R.id.tv_sendSpeed_grades);
	}

	// 单个适配器
	private void setupList() {
		if (goodsList != null) {
			createEditTexts();

			if (footerPending) {
				LayoutInflater inflater = LayoutInflater
						.from(getApplicationContext());
				// The footer is the bottom_appraise_bottom child of the inflated layout, which
				// holds the submit button and the three bars.
				View bottomView = inflater.inflate(
						R.layout.pc_myindent_publish_appraise_lv_botttom, null)
						.findViewById(R.id.bottom_appraise_bottom);
				commitView = (TextView) bottomView
						.findViewById(R.id.tv_pc_apparaise_commit);

				// 三种类型的评分条
				bindRatingViews(bottomView);

				commitView.setOnClickListener(this);
				appraiseListView.addFooterView(bottomView);
				footerPending = false;
			}

			CommonUtils.logDebug("list_goods=" + goodsList);
			// Building the adapter resets comments and creates the per-row text and radio maps, so
			// it must exist before any row is drawn or submitted.
			adapter = new MyAdapter(goodsList);
			appraiseListView.setAdapter(adapter);
		}
	}

	/**
	 * Puts an EditText under every index from 0 to size-1, so editTexts has an entry for each row
	 * before any row is drawn.
	 */
	private void createEditTexts() {
		EditText editText = null;
		for (int i = 0; i < goodsList.size(); i++) {
			if (editText == null) {
				editText = new EditText(getApplicationContext());
			}
			editTexts.put(i, editText);
		}
	}

	// 评分监听器
	private void setupRatingListeners() {

		// 商品与描述相符星级
		goodsSuiteStarNum = (int) goodsSuiteRatingBar.getRating();
		// Each listener stores the truncated rating and shows it as "(n分)" beside its bar; the
		// start value is read first so a submit without touching a bar still sends that bar's
		// initial rating.
		goodsSuiteRatingBar
				.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {
					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						goodsSuiteStarNum = (int) rating;
						CommonUtils.logDebug("goodsSuite_starNum:"
								+ goodsSuiteStarNum);
						goodsSuiteGrades.setText("(" + goodsSuiteStarNum
								+ "分)");
					}
				});

		// 服务态度星级
		serviceStarNum = (int) serviceRatingBar.getRating();
		serviceRatingBar
				.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {
					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						serviceStarNum = (int) rating;
						CommonUtils.logDebug("service_starNum:"
								+ serviceStarNum);
						serviceGrades.setText("(" + serviceStarNum + "分)");
					}
				});

		// 快递送货星级
		sendSpeedStarNum = (int) sendSpeedRatingBar.getRating();
		sendSpeedRatingBar
				.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {
					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						sendSpeedStarNum = (int) rating;
						CommonUtils.logDebug("sendspeed_starNum:"
								+ sendSpeedStarNum);
						sendSpeedGrades.setText("(" + sendSpeedStarNum + "分)");
					}
				});
		CommonUtils.logDebug("goodsSuite_starNum:" + goodsSuiteStarNum);
		CommonUtils.logDebug("service_starNum:" + serviceStarNum);
		CommonUtils.logDebug("sendspeed_starNum:" + sendSpeedStarNum);
	}

	/**
	 * Relies on MyAdapter having built comments and list_edit with one entry per goods item; row
	 * i's text is stored under key i in its own map, e.g. the third row's text is
	 * list_edit.get(2).get(2).
	 */
	private void submitComments() {
		for (int i = 0; i < goodsList.size(); i++) {
			String commentInfo = adapter.list_edit.get(i).get(i);
			comments.get(i).goodsId = goodsList.get(i).goodsId;
			comments.get(i).orderGoodsId = goodsList.get(i).orderGoodsId;
			comments.get(i).commentMsg = commentInfo;
		}

		if (comments != null) {
			// The loading indicator is dismissed in postComment's callback in each response
			// branch.
			CommonUtils.showLoading(PC_MAppraise_Activity.this, true);
			postComment(orderId, goodsSuiteStars, serviceStars, sendSpeedStars,
					comments, anonymous);
		}
	}

	// 获取radio的checked,让它刷新时仍保持被选中的状态
	private void restoreRadioState(int position, RadioGroup typeGroup) {
		// 储存Map集合,可实现数据的读取和实时更新
		if (adapter.list_commetL != null) {
			// Indexes 0, 1 and 2 are the group's first three children and map to levels "1", "0"
			// and "-1"; a row drawn with its default map therefore writes "1" into its comment.
			for (int i = 0; i < 3; i++) {
				boolean checked = adapter.list_commetL.get(position).get(i);
				// 判断是否被选中,并写入commetL
				RadioButton radioBtn = (RadioButton) typeGroup.getChildAt(i);
				radioBtn.setChecked(checked);
				if (checked) {
					switch (i) {
					case 0:
						comments.get(position).commetL = "1";
						break;
					case 1:
						comments.get(position).commetL = "0";
						break;
					case 2:
						comments.get(position).commetL = "-1";
						break;
					}
				}
			}
		}
	}

	/**
	 * 提交评价商品
	 */
	public void postComment(String orderId, String goodsSuiteStars,
			String serviceStars, String sendSpeedStars,
			List<PC_GoodsComments> comments, String anonymous) {
		// The request goes out unencrypted and carries the order id, the three star strings, the
		// comments list as an object and the static login token.
		String url = "https://www.shop.example/webapi/order/postComment";
		RequestParams params = new RequestParams();
		params.url = url;
		params.useEncryption = false;
		params.params = new HashMap<String, Object>();
		params.params.put("orderId", orderId);
		params.params.put("goodsSuite", goodsSuiteStars);
		params.params.put("serviceAti", serviceStars);
		params.params.put("sendGoods", sendSpeedStars);
		params.params.put("goodsCommet", comments);
		params.params.put("anony", anonymous);
		params.params.put("token", M_LoginActivity.token);

		NetworkTaskStarter.execute(PC_MAppraise_Activity.this, params,
				new ResultCallback() {
					@Override
					public void onResult(String response) {
						CommonUtils.logDebug("提交评价：response = " + response);
						// An empty response gets a generic retry alert instead of being parsed.
						if (!CommonUtils.isEmptyValue(response)) {
							BaseResponse resp = JSON.parseObject(response,
									BaseResponse.class);
							// Code 200 leaves this screen; 401 runs an automatic login that
							// resubmits through RetrySubmitCallback(1); any other code shows
							// resp.msg in a confirm dialog.
							if (resp.code == 200) {
								// 跳转到我的订单列表
								openIndentList();
								CommonUtils.dismissLoading();
							} else {
								CommonUtils.dismissLoading();

								if (resp.code != 401) {
									CommonUtils.showConfirmDialog(
											PC_MAppraise_Activity.this,
											resp.msg, new ServerErrorCallback(
													resp.code, 1));
								} else {
									LoginHelper
											.autoLogin(
													PC_MAppraise_Activity.this,
													new RetrySubmitCallback(1));
								}
							}
						} else {
							CommonUtils.dismissLoading();
							CommonUtils.showAlertDialog(
									PC_MAppraise_Activity.this, "加载数据失败，请重新再试");
						}
					}
				}, 1);
	}

	/**
	 * 跳转列表,并刷新列表
	 */
	private void openIndentList() {
		// The static flag is set before starting the list so it reloads; FLAG 3 opens the
		// awaiting-appraisal list and finish() removes this screen from the back stack.
		PC_MIndent_ListActivity.needRefresh = true; // 刷新订单列表
		jumpIntent.setClass(PC_MAppraise_Activity.this,
				PC_MIndent_ListActivity.class);
		Bundle extras = new Bundle();
		extras.putInt("FLAG", 3); // 待评价
		jumpIntent.putExtras(extras);
		startActivity(jumpIntent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pc_myindent_publish_Appraise_back:
			hideKeyboards();
			onBackPressed();
			break;

		case R.id.tv_pc_apparaise_commit:
			// The submit button lives only in the footer, which is built only when shop supplied a
			// goods list, so shop is set whenever this branch runs.
			orderId = shop.orderId;
			goodsSuiteStars = goodsSuiteStarNum + "";
			serviceStars = serviceStarNum + "";
			sendSpeedStars = sendSpeedStarNum + "";
			anonymous = "0"; // 默认为0
			submitComments();
			break;

		case R.id.pc_appraise:
			hideKeyboards();
			break;
		}
	}

	/**
	 * 隐藏键盘
	 */
	private void hideKeyboards() {
		// Walks keys 0 to size-1, which match row positions because editTexts is keyed by
		// position.
		for (int i = 0; i < editTexts.size(); i++) {
			CommonUtils.hideKeyboard(getApplicationContext(),
					editTexts.get(i));
		}
	}

	// 适配器类
	class MyAdapter extends BaseAdapter {

		private List<PC_Goods> list_goods;
		/**
		 * One map per row holding that row's text under the row's own index, starting as an empty
		 * string.
		 */
		private List<Map<Integer, String>> list_edit;

		// 记忆功能:用Map集合共享RadioGroup选择状态
		private List<Map<Integer, Boolean>> list_commetL;

		public MyAdapter(List<PC_Goods> list_goods) {
			this.list_goods = list_goods;

			// Clearing first keeps comments at exactly one entry per goods item when a new adapter
			// is created.
			comments.clear();

			list_edit = new ArrayList<Map<Integer, String>>();
			for (int i = 0; i < list_goods.size(); i++) {
				Map<Integer, String> map_appraise = new HashMap<Integer, String>();
				map_appraise.put(i, "");
				list_edit.add(map_appraise);
			}

			// RadioGroup Map集合的创建
			list_commetL = new ArrayList<Map<Integer, Boolean>>();
			for (int i = 0; i < list_goods.size(); i++) {
				// 实例化每个List<PC_GoodsComments>
				PC_GoodsComments goodsComments = new PC_GoodsComments();
				comments.add(goodsComments);

				Map<Integer, Boolean> map_index = new HashMap<Integer, Boolean>();
				// Each row starts with index 0 (good) selected.
				for (int j = 0; j < 3; j++) {
					if (j == 0) {
						map_index.put(j, true); // 默认第一项选中
					} else {
						map_index.put(j, false);
					}
				}
				list_commetL.add(map_index);
			}
		}

		@Override
		public int getCount() {
			return list_goods.size();
		}

		@Override
		public Object getItem(int position) {
			return list_goods.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new row is inflated on every call and convertView is not used, so each drawn row
			// gets fresh widgets and fresh listeners.
			ViewHolder viewHolder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater
					.from(getApplicationContext());
			View appraiseView = inflater.inflate(
					R.layout.pc_myindent_publish_appraise, null);
			viewHolder.goodsImage = (ImageView) appraiseView
					.findViewById(R.id.iv_pc_appraise__goodsImage);
			viewHolder.goodsName = (TextView) appraiseView
					.findViewById(R.id.tv_pc_appraise__goodsName);
			viewHolder.specInfo = (TextView) appraiseView
					.findViewById(R.id.tv_pc_appraise_specInfo);
			viewHolder.goodsPrice = (TextView) appraiseView
					.findViewById(R.id.tv_pc_appraise_goodsPrice);
			viewHolder.goodsNum = (TextView) appraiseView
					.findViewById(R.id.tv_pc_appraise_goodsNum);
			viewHolder.typeGroup = (RadioGroup) appraiseView
					.findViewById(R.id.radioGroup_appraise_type);
			viewHolder.editText = (EditText) appraiseView
					.findViewById(R.id.edt_appraise_input);
			appraiseView.setTag(viewHolder);

			String goodsImgLoadUrl = list_goods.get(position).goodsPic;
			CommonUtils.logDebug("imageurl=" + goodsImgLoadUrl);
			// Without a picture URL the launcher icon is shown instead.
			if (goodsImgLoadUrl != null) {
				imageLoader.displayImage(goodsImgLoadUrl, viewHolder.goodsImage,
						displayOptions);
			} else {
				viewHolder.goodsImage.setImageDrawable(getResources()
						.getDrawable(R.drawable.ic_launcher));
				viewHolder.goodsImage.setImageDrawable(getResources()
						.getDrawable(R.drawable.ic_launcher));
			}

			viewHolder.goodsName.setText(list_goods.get(position).goodsName);

			// 规格处理
			String specInfoA = list_goods.get(position).specInfo;
			String specInfoB = HtmlUtil.replaceNbsp(specInfoA);
			viewHolder.specInfo.setText(specInfoB);

			viewHolder.goodsPrice.setText("￥"
					+ list_goods.get(position).goodsPrice);
			viewHolder.goodsNum.setText("X" + list_goods.get(position).goodsNum);

			// RadioGroup记忆状态
			restoreRadioState(position, viewHolder.typeGroup);

			// The saved choice is restored before this listener is attached, so setChecked during
			// the restore does not fire it and start another redraw.
			viewHolder.typeGroup
					.setOnCheckedChangeListener(new MyOnCheckedChangeListener(
							position));

			// Text is restored before the watcher is added, so putting back the saved text does
			// not pass through CommentTextWatcher.
			viewHolder.editText.setText(list_edit.get(position).get(position));
			viewHolder.editText.addTextChangedListener(new CommentTextWatcher(
					position));

			// Replaces the placeholder from createEditTexts with this row's real field.
			editTexts.put(position, viewHolder.editText);

			String edityInfo = viewHolder.editText.getText().toString();
			String edityInfo2 = list_edit.get(position).get(position);
			CommonUtils.logDebug("-----------我的订单：评价内容" + edityInfo);
			CommonUtils.logDebug("-----------我的订单：评价内容2" + edityInfo2);

			// 键盘
			appraiseView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					hideKeyboards();
				}
			});

			return appraiseView;
		}

		class ViewHolder {
			private ImageView goodsImage;
			private TextView goodsName;
			private TextView specInfo;
			private TextView goodsPrice;
			private TextView goodsNum;
			private RadioGroup typeGroup;
			private EditText editText;
		}
	}

	// 单选按钮监听器
	class MyOnCheckedChangeListener implements OnCheckedChangeListener {
		private int position;

		public MyOnCheckedChangeListener(int position) {
			this.position = position;
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Marks exactly one of the three flags true for this row and records the level in this
			// row's comment. It then redraws so restoreRadioState shows the new choice.
			switch (checkedId) {
			case R.id.radioButton_good:
				currentCommentLevel = "1";
				// 设置RadioGroup的状态
				adapter.list_commetL.get(position).put(0, true);
				adapter.list_commetL.get(position).put(1, false);
				adapter.list_commetL.get(position).put(2, false);
				break;

			case R.id.radioButton_modile:
				currentCommentLevel = "0";
				// 设置RadioGroup的状态
				adapter.list_commetL.get(position).put(0, false);
				adapter.list_commetL.get(position).put(1, true);
				adapter.list_commetL.get(position).put(2, false);
				break;

			case R.id.radioButton_bad:
				currentCommentLevel = "-1";
				// 设置RadioGroup的状态
				adapter.list_commetL.get(position).put(1, false);
				adapter.list_commetL.get(position).put(0, false);
				adapter.list_commetL.get(position).put(2, true);
				break;
			}

			comments.get(position).commetL = currentCommentLevel;
			CommonUtils.logDebug("commetL:" + currentCommentLevel);

			// 选择完后刷新界面
			adapter.notifyDataSetChanged();
		}
	}

	// 输入框监听器
	class CommentTextWatcher implements TextWatcher {
		private int position;

		public CommentTextWatcher(int position) {
			this.position = position;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			CommonUtils.logDebug("onTextChanged评价内容输入框动态获取到的s="
					+ s.toString());
			// Each change overwrites the stored text for this row; submitComments reads the text
			// from here, not from the EditText.
			adapter.list_edit.get(position).put(position, s.toString());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			CommonUtils.logDebug("-----------我的订单：afterTextChanged评价内容"
					+ s.toString());
		}

	}

	class ServerErrorCallback implements LoginCallback {
		private int errorCode;
		private int retryType;

		public ServerErrorCallback(int errorCode, int retryType) {
			this.errorCode = errorCode;
			this.retryType = retryType;
		}

		@Override
		public void onSuccess() {
			// Only code 401 does anything: it opens the login dialog, passing 20 for retry type 1
			// and 0 otherwise, and resubmits after that login.
			switch (errorCode) {
			case 401:
				int dialogFlag = 0;
				switch (retryType) {
				case 1:
					dialogFlag = 20;
					break;
				default:
					break;
				}
				LoginDialog.show(PC_MAppraise_Activity.this, dialogFlag,
						new RetrySubmitCallback(retryType));
				break;
			default:
			}
		}
	}

	class RetrySubmitCallback implements LoginCallback {
		private int action;

		public RetrySubmitCallback(int action) {
			this.action = action;
		}

		@Override
		public void onSuccess() {
			// Shows the loading indicator again because postComment's callback dismissed it;
			// action 1 resends the values kept in the activity's fields.
			CommonUtils.showLoading(PC_MAppraise_Activity.this, true);
			switch (action) {
			case 1:
				postComment(orderId, goodsSuiteStars, serviceStars,
						sendSpeedStars, comments, anonymous);
				break;
			}

		}
	}

}
