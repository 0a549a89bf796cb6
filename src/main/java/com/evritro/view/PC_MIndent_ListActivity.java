/*
 * Shows the user's orders as a paged list, filtered by the FLAG extra (0 all orders, 1 awaiting
 * payment, 2 awaiting receipt, 3 awaiting review), and lets each row open its details or run the
 * action its state allows. A load fetches page one into shops and rebuilds the adapter, and
 * scrolling to the bottom appends later pages to the same list. Each row draws its goods and a
 * button bar chosen by flag, or by the order's own state when flag is 0. Buttons store the chosen
 * order id in selectedOrderId before starting a cancel, receipt, payment or review flow. Most
 * replies are handled the same way: code 200 proceeds, 401 triggers an automatic login that
 * replays the step through RetryAction, and any other code shows the server message. Payment takes
 * two requests, confirmOrder then payOnline, and caches order data in successIndent for Payutil.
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
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jallano.sidepurchase.R;
import cn.jallano.sidepurchase.alipay.Payutil;

import com.evritro.application.SysApplication;
import com.evritro.bean.PC_Shops;
import com.evritro.bean.SuccessIndent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alibaba.fastjson.JSON;

import common.http.NetworkTaskStarter;
import common.http.RequestParams;
import common.http.ResultCallback;
import common.util.HtmlUtil;
import common.util.ListNullChecker;
import common.util.ToastHelper;
import common.util.ShopActionHelper;
import common.util.CommonUtils;
import common.util.GlobalSettings;
import common.util.PageCalculator;
import common.util.LoginDialog;
import common.util.DialogSizer;
import common.util.SessionUtil;
import common.util.OnAction;
import common.util.LoginHelper;
import common.util.SecretKeyDecryptor;

import info.response.ResponseG_ShoppingCart_onlinepay;
import info.response.ResponseG_ShoppingCart_postindent;
import info.response.ResponseG_ShoppingCart_postindent_data;
import info.response.ResponseM_PC_WaitPayIndent_wrz;
import info.response.BaseResponse;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 显示各种订单，支持某些订单详情，以及对应的跳出操作
 */
public class PC_MIndent_ListActivity extends Activity {

    /**
     * Order category taken from the FLAG extra. 0 lists all orders, and 1 to 3 map to server
     * states 10, 30 and 40 in stateFromFlag_pcGetOrders. It stays 0 when the intent has no extras.
     * It also decides in getView between fixed buttons and per-order buttons.
     */
    private int flag;                            			//订单状态
    /**
     * State string of the order whose button was last clicked; set in OrderButtonListener and
     * passed on to the detail screen.
     */
    private String orderState;                   			//订单的类型
    /**
     * Order id captured by the last button click. RetryAction reads it to replay delete, pay or
     * receipt requests after an automatic login, so it must be set before any of those flows
     * starts.
     */
    private String selectedOrderId;             			//选中的订单
    private String isComment;                  				//是否已经评价 
    private TextView titleView;
    private ListView listView;                            //订单基本信息列表
    /**
     * Last page requested; loadOrders resets it to 1 and the scroll listener increments it before
     * each next-page request.
     */
    private int pageNo = 1;
    private int pageSize = 10;
    /**
     * Total pages, derived by PageCalculator from the server's recordCount; paging stops once
     * pageNo reaches it.
     */
    private int pageCount;
    /**
     * Map keys under which computeGoodsTotals stores each order's summed quantity and amount.
     */
    private String totalNumKey = "totalNum";              //存储每个good Json数组中商品的总件数
    private String totalPriceKey = "totalPrice";          //存储每个good Json数组中商品的总金额
    private String alipayData;   								  //支付宝支付数据(用于调用支付宝接口)
    /**
     * One Intent is reused for every navigation from this screen; setClass retargets it each time
     * before startActivity.
     */
    private Intent intent = new Intent();						  //调到订单详情页的intent
    private Bundle extras = new Bundle();
    /**
     * Kept current by onScroll; the idle-state handler loads another page only while this is true.
     */
    private boolean atBottom = true;							  //当ListView的底部View完全显示时，将其置为true
    /**
     * Static so that any code can ask for a reload. onResume reloads and clears it, and onCreate
     * clears it after its own first load so the first onResume does not fetch the same page twice.
     */
    public static boolean needRefresh = false;         //是否需要刷新页面
    private MyAdapter adapter;									  //对应列表的适配器
    /**
     * Payment cache that confirmOrder fills from the decrypted reply and payOnline hands to
     * Payutil.check.
     */
    private SuccessIndent successIndent = new SuccessIndent();			//待付款订单缓存
    /**
     * Cleared when the loading indicator is shown for a next-page request and set again when a
     * page arrives with code 200, so repeated bottom reaches do not show the indicator again while
     * a page is pending.
     */
    private boolean pageReady = true;                            //MlistView的加载标志位
    private RelativeLayout emptyLayout;                        //空数据页
    private ImageView emptyImage;
    private TextView emptyText;

    /**
     * Backing list of orders, one per row. updateList passes this same reference to MyAdapter, so
     * appending to it in requestNextPage and then calling notifyDataSetChanged is enough to show
     * the new rows.
     */
    private List<PC_Shops> shops = new ArrayList<PC_Shops>();    //数据

    /**
     * 计算之后的数据
     */
    private List<Map<String, Object>> goodsTotals;

    /**
     * Image loader and display options that fillGoodsItems uses for each goods picture.
     */
    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;


    /*************************************************************************************************************************************************************
     ****************************************************************** 生命周期方法  ****************************************************************************
     *************************************************************************************************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity with the application's activity list before any UI work.
        SysApplication.getInstance().addActivity(this);
        imageOptions = ShopActionHelper.getGoodsImageOptions();
        imageLoader = ImageLoader.getInstance();
        // FLAG is read here; without extras flag keeps its default 0 and the screen lists all
        // orders.
        extras = getIntent().getExtras();
        if (extras != null) {
            flag = getIntent().getExtras().getInt("FLAG");
        }

        CommonUtils.logDebug("" + flag + "");
        setContentView(R.layout.activity_pc__myindent__wait_appraise); //布局

        // Views must be looked up before updateTitle and loadOrders touch titleView, listView and
        // emptyLayout.
        initViews();//初始化视图组件
        updateTitle();//根据ＦＬＡＧ更新顶部标题
        // updateList dismisses this loading indicator once page one arrives; the error branches of
        // requestOrders dismiss it otherwise.
        CommonUtils.showLoading(PC_MIndent_ListActivity.this, true);
        loadOrders(flag);//请求各种类型的订单

        // The listener is attached once; it reads pageNo, pageCount and flag from fields at scroll
        // time, so later reloads need no new listener.
        attachScrollListener(listView);//添加MlistView的滚动监听器

        // Cleared after the initial load so the onResume that follows onCreate does not request
        // the same page again.
        needRefresh = false;
    }

    
    @Override
    protected void onResume() {
        super.onResume();
        // Page one is reloaded only when needRefresh was set while the screen was away; the flag
        // is cleared afterwards so the reload happens once.
        if(needRefresh){
        	  extras = getIntent().getExtras();
              if (extras != null) {
                  flag = getIntent().getExtras().getInt("FLAG");
              }
              CommonUtils.showLoading(PC_MIndent_ListActivity.this, true);
              loadOrders(flag);//请求各种类型的订单
              needRefresh = false;
        }
    }

    /*************************************************************************************************************************************************************
     ************************************************************************* 初始化    ****************************************************************************
     *************************************************************************************************************************************************************/
    public void initViews() {
        // All three views come from the content layout, so this must run after setContentView.
        listView = (ListView) findViewById(R.id.pc_indent_list);
        titleView = (TextView) findViewById(R.id.pc_myindent_title);
        emptyLayout = (RelativeLayout) findViewById(R.id.pc_indent_lv_emptyInfo);
    }

    /*************************************************************************************************************************************************************
     ****************************************************************************内部类*****************************************************************************
     *************************************************************************************************************************************************************/
    class MyAdapter extends BaseAdapter {

        private List<PC_Shops> list;  //每个店铺的详细信息(非所有订单商品的集合)
        private Context context;

        /**
         * Receives the activity's shops reference itself rather than a copy, so rows reflect later
         * appends once notifyDataSetChanged is called.
         */
        public MyAdapter(List<PC_Shops> list, Context c) {
            this.list = list;
            this.context = c;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions; no stable ids are provided.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Uses the view-holder pattern. A fresh row inflates the layout and caches its child
            // views in the tag, and a recycled row reuses them. Every field below must therefore
            // be set for each position, or a recycled row would keep the previous order's values.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.activity_pc_myindent_lv_layout, null);
                holder.shopName = (TextView) convertView.findViewById(R.id.pc_myindent_shopName); //商家名
                holder.stateView = (TextView) convertView.findViewById(R.id.tv_myindent_state);   //当前订单处于的状态（未付款等）
                holder.goodsContainer = (LinearLayout) convertView.findViewById(R.id.pc_myindent_goodsItem_layout_container); //数组的布局容器
                holder.goodsCount = (TextView) convertView.findViewById(R.id.tv_pc_myindent_totalNum); //总件数
                holder.realPay = (TextView) convertView.findViewById(R.id.tv_pc_myindent_realPay); //总金额
                holder.buttonContainer = (LinearLayout) convertView.findViewById(R.id.layout_indent_buttonType); //按钮容器
              
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.shopName.setText(list.get(position).storeName);  //设置店铺名
            // The order state string must be numeric, otherwise parseInt throws. It is read from
            // the activity's shops, which updateList hands to this adapter as its list.
            final int orderType_temp = Integer.parseInt(shops.get(position).orderState); //获取订单状态
            // Rebuilds this row's goods views from scratch, because the container may still hold
            // the previous order's goods.
            fillGoodsItems(holder.goodsContainer, position);
            CommonUtils.logDebug("我的订单列表：orderAmt" + list.get(position).orderAmt);                                            //orderAmt 实际支付的款项（商品金额＋运费等）
            CommonUtils.logDebug("我的订单列表：freightAmt" + list.get(position).freightAmt);
            CommonUtils.logDebug("我的订单列表：list_totalGoods的大小" + goodsTotals.size());
            CommonUtils.logDebug("我的订单列表：list的大小" + list.size());
          
            // orderAmt is shown as the amount paid. goodsCount comes straight from the order, not
            // from goodsTotals.
            holder.realPay.setText("" + list.get(position).orderAmt);                                                             //设置实际支付金额
            holder.goodsCount.setText("" + list.get(position).goodsCount + "");                                                                     //设置商品总数量
            CommonUtils.logDebug("flag=" + flag);

            // With a specific flag every row gets that flag's buttons. With flag 0, updateStatus
            // maps each order's own state to a button type; for example, state 30 gives type 2,
            // the confirm-receipt bar.
            if (flag != 0) {   													          //除了'全部订单'以外，其它的全部跟据flag来选择订单状态并且显示对应的按钮
                setupButtons(position, holder.buttonContainer, flag);
            } else {																//flag==0时，订单状态都不同，所以需要按照原来的逻辑根据每个订单的不同状态去填充布局
                String isComment = list.get(position).isComment;
                updateStatus(position, orderType_temp, holder.buttonContainer, holder.stateView, isComment);
            }
            return convertView;
        }

        /**
         * Child views of one row, cached in the row's tag so findViewById runs only when a row is
         * first inflated.
         */
        class ViewHolder {
            private TextView shopName;   					  				 //商家名
            private TextView stateView;       				   		    //订单状态
            private LinearLayout goodsContainer;				         //所有商品参数集合视图组件
            private TextView goodsCount;      	   					    //商品总数量
            private TextView realPay;        					  		   //实际支付的款项
            private LinearLayout buttonContainer; 							//订单按钮容器
        }
    }

  
    /**
     * 填充各个订单的所有的商品显示信息
     * @param bodyLayout   商品Json数组的外层布局
     * @param position     列表位置
     * @return 填充后的外层布局
     */
    public View fillGoodsItems(LinearLayout bodyLayout, int position) {
    	 // Clearing first matters because recycled rows arrive holding the goods of whichever
    	 // order they showed before.
    	 bodyLayout.removeAllViews();
        if (shops != null) {
            if (shops.get(position).goodsList == null) { //没有商品被购买的情况
                // With no goods list a single item layout is added as a placeholder, with no data
                // bound and no click listener.
                View goodsItemLayout = LayoutInflater.from(this).inflate(R.layout.pc_myindent_wait_appraise_goods_item, null);
                goodsItemLayout = goodsItemLayout.findViewById(R.id.PC_MIndent_goods_item); //获取商品信息
                bodyLayout.addView(goodsItemLayout);
                
            } else if (shops.get(position).goodsList != null) { //有商品被购买的情况
                // One item view is added per goods entry, in list order.
                for (int i = 0; i < shops.get(position).goodsList.size(); i++) {
                    View goodsItemLayout = LayoutInflater.from(this).inflate(R.layout.pc_myindent_wait_appraise_goods_item, null);
                    goodsItemLayout = goodsItemLayout.findViewById(R.id.PC_MIndent_goods_item); //获取商品信息

                    ImageView goodsImg = (ImageView) goodsItemLayout.findViewById(R.id.iv_pc_indent_goodsImg);
                    TextView goodsName = (TextView) goodsItemLayout.findViewById(R.id.tv_pc_indent_goodsName);
                    TextView specInfo = (TextView) goodsItemLayout.findViewById(R.id.tv_pc_wait_specInfo);
                    TextView goodsPrice = (TextView) goodsItemLayout.findViewById(R.id.tv_pc_wait_goodsPrice);
                    TextView goodsTotal = (TextView) goodsItemLayout.findViewById(R.id.tv_pc_wait_goodsNum);//商品数量

                    String imgUrl = shops.get(position).goodsList.get(i).goodsPic;    			   //商品图片
                    // A null picture URL falls back to the launcher icon instead of calling the
                    // image loader.
                    if (imgUrl != null) {
                        imageLoader.displayImage(imgUrl, goodsImg, imageOptions);
                    } else {
                        goodsImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_launcher));
                    }

                    goodsName.setText(shops.get(position).goodsList.get(i).goodsName);		  //商品名
                    // specInfo passes through HtmlUtil.replaceNbsp before it is displayed.
                    specInfo.setText(HtmlUtil.replaceNbsp(shops.get(position).goodsList.get(i).specInfo));       //规格介绍信息

                    goodsPrice.setText("" + shops.get(position).goodsList.get(i).goodsPrice);   //价格
                    goodsTotal.setText("" + shops.get(position).goodsList.get(i).goodsNum);     //商品数量

                    // Every goods item of an order opens the same order's detail page, because the
                    // listener keeps the order's position, not the goods index.
                    goodsItemLayout.setOnClickListener(new ItemClickListener(position));				   //进入详情页
                    bodyLayout.addView(goodsItemLayout);
                }
            }
        }
        // Returns the same container that was passed in, now filled.
        return bodyLayout;
    }

    /**
     * 配置订单操作按钮
     * @param position
     * @param LinearLayoutType  按钮类型的设定
     * @param buttonType        按钮类型的显示参数
     */
    private void setupButtons(int position, LinearLayout LinearLayoutType, int buttonType) {

        // The container is cleared first so a recycled row never keeps the button bar of another
        // state.
        LinearLayoutType.setBackgroundColor(getResources().getColor(R.color.white));
        LinearLayoutType.removeAllViews();

        if (shops != null) {
            View layoutButton = null;
            Button detail = null;
            Button cancel = null;
            Button pay = null;
            Button confirm = null;
            Button apparise = null;

            // Each case inflates its own layout and takes the button bar out of it. Types 0 and 4
            // offer detail, 1 offers pay and cancel, 2 offers confirm receipt, and 3 offers
            // review. A type outside 0 to 4 matches no case.
            switch (buttonType) {

            case 0: //已买到的商品
                layoutButton = LayoutInflater.from(PC_MIndent_ListActivity.this).inflate(R.layout.pc_myindent_detail_shop_layout, null);
                layoutButton = layoutButton.findViewById(R.id.layout_button_alreadyBuy);
                detail = (Button) layoutButton.findViewById(R.id.bt_myindent_detail);  //查看详情按钮
                break;

            case 1: //待付款商品
                layoutButton = LayoutInflater.from(PC_MIndent_ListActivity.this).inflate(R.layout.pc_myindent_waitpay_shop_layout, null);
                layoutButton = layoutButton.findViewById(R.id.layout_button_waitpay);
                pay = (Button) layoutButton.findViewById(R.id.bt_list_waitPay_pay); //付款按钮
                cancel = (Button) layoutButton.findViewById(R.id.bt_list_waitPay_cancelIndent); //取消订单按钮
                // Cancel gets its own listener, which shows a confirmation dialog before
                // deleteOrder runs.
                cancel.setOnClickListener(new CancelOrderListener(position)); //取消按钮触发事件
                break;

            case 2: //待收货商品
                layoutButton = LayoutInflater.from(PC_MIndent_ListActivity.this).inflate(R.layout.pc_myindent_waitcomfirm_shop_layout, null);
                layoutButton = layoutButton.findViewById(R.id.layout_button_waitComfirm);
                confirm = (Button) layoutButton.findViewById(R.id.bt_waitConfirm_confirm); //确认收货按钮
                break;

            case 3: //待评价商品
                layoutButton = LayoutInflater.from(PC_MIndent_ListActivity.this).inflate(R.layout.pc_myindent_waitapparise_shop_layout, null);
                layoutButton = layoutButton.findViewById(R.id.layout_button_waitAppraise);
                apparise = (Button) layoutButton.findViewById(R.id.bt_pc_myindent_ToAprrasie); //去评价按钮
                break;

            case 4: //已取消（已关闭）
                layoutButton = LayoutInflater.from(PC_MIndent_ListActivity.this).inflate(R.layout.pc_myindent_qx_xq__layout, null);
                layoutButton = layoutButton.findViewById(R.id.layout_button_already);
                detail = (Button) layoutButton.findViewById(R.id.bt_list_already_look); //查看详情按钮
                // In the closed-order bar this button also goes through CancelOrderListener and so
                // calls the same delete request.
                cancel = (Button) layoutButton.findViewById(R.id.bt_list_already_cancelIndent);//当前订单已经不存在，删除整个订单（不是取消）
                cancel.setOnClickListener(new CancelOrderListener(position));
                break;
            }

            LinearLayoutType.addView(layoutButton);
            // One listener per row serves whichever action button was set up, and tells them apart
            // by view id.
            OrderButtonListener orderListener = new OrderButtonListener(position);
            // This second switch attaches that listener to the button found in the first one;
            // cancel buttons were already wired above.
            switch (buttonType) {
            case 0:
                detail.setOnClickListener(orderListener);
                break;

            case 1:
                pay.setOnClickListener(orderListener);
                break;

            case 2:
                confirm.setOnClickListener(orderListener);
                break;

            case 3:
                apparise.setOnClickListener(orderListener);
                break;
            case 4:
                detail.setOnClickListener(orderListener);
                break;
            }
        }
    }

    /*************************************************************************************************************************************************************
     ****************************************************************************功能方法（对话框）*************************************************************************
     *************************************************************************************************************************************************************/

    /**
     * 消息确认窗口 （确认收货）
     */
    private void showReceiptDialog(final String orderId) {

        final Dialog dialog = new Dialog(this, R.style.my_dialog);
        View layout = LayoutInflater.from(this).inflate(R.layout.alertdialog_pc_confirm, null);

        TextView cancel = (TextView) layout.findViewById(R.id.pc_cancel);
        TextView confirm = (TextView) layout.findViewById(R.id.pc_confirm);

        dialog.setContentView(layout);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog; no request is sent.
                dialog.dismiss();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                // Confirm closes the dialog, shows the loading indicator and sends the receipt
                // request. The indicator is dismissed by updateList after the reload that follows
                // a 200, or by confirmReceipt's error branches.
                CommonUtils.showLoading(PC_MIndent_ListActivity.this, true);
                confirmReceipt(orderId); //确认收货
            }
        });

        dialog.show();
        // The width is adjusted by DialogSizer only after show() has been called.
        DialogSizer.setDialogWidthSixSevenths(this, dialog);
    }

    /**
     * 弹出取消订单对话框（对待付款订单）
     */
    private void showCancelDialog(final String orderId) {
        // Same shape as the receipt dialog, but confirming calls deleteOrder for the given id.
        final Dialog dialog = new Dialog(this, R.style.my_dialog);
        View layout = LayoutInflater.from(this).inflate(R.layout.alertdialog_pc_cancel_indent, null);

        TextView cancel = (TextView) layout.findViewById(R.id.pc_pay_cancel);
        TextView confirm = (TextView) layout.findViewById(R.id.pc_pay_confirm);

        dialog.setContentView(layout);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                // The loading indicator stays up through deleteOrder and the loadOrders it
                // triggers on success.
                CommonUtils.showLoading(PC_MIndent_ListActivity.this, true);
                deleteOrder(orderId); //取消订单
            }
        });

        dialog.show();
        DialogSizer.setDialogWidthSixSevenths(this, dialog);
    }
    /*************************************************************************************************************************************************************
     *****************************************************************************页面逻辑方法******************************************************************************
     *************************************************************************************************************************************************************/
    /**
     * 根据传入的订单状态：orderState参数值 将订单填充完整
     * @param position
     * @param orderState
     * @param buttonLayout
     */
    public void updateStatus(int position, int orderState, LinearLayout buttonLayout, TextView stateView, String isComment) {
        // Button type defaults to 0, the detail-only bar, for states 0, 20, 60 and any value not
        // listed below.
        int flag_button = 0;

        // The state text view is made visible for every order, then filled per state.
        stateView.setVisibility(View.VISIBLE);
        switch (orderState) {
        case 0:
            stateView.setText("");
            break;
        case 10:
            flag_button = 1;
            stateView.setText("");
            break;
        case 20:
            stateView.setText("");
            break;
        case 30:
            flag_button = 2;
            stateView.setText("");
            break;
        case 40:
            // A completed order (40) gets the review button only when isComment is "0". With any
            // other isComment it keeps type 0 and shows just the detail bar.
            if ("0".equals(isComment)) { //已完成的订单判断是否已经评价
                flag_button = 3;
            }
            stateView.setText("");
            break;
        case 50:
            // State 50 gets type 4, the detail-plus-delete bar.
            flag_button = 4;
            stateView.setText("已提交(货到付款)");
            break;
        case 60:
            stateView.setText("已确认(货到付款)");
            break;
        default:
            break;
        }
        // Delegates to setupButtons, so flag 0 rows end up with the same bars the filtered lists
        // use.
        setupButtons(position, buttonLayout, flag_button);
    }

    /**
     * 跟据不同的FALG请求网络
     * @param flag
     */
    private void loadOrders(int flag) {
        // Always starts from page one. For example, flag 3 sends state 40 with isComment "0",
        // while flag 0 sends state 0 with isComment null.
        int state = 0;
        state = stateFromFlag_pcGetOrders(flag);
        String isComment = null;
        if (flag == 3) { //尚未评价的状态状态值为40 ，flag为3
            isComment = "0";
        }
        // Resetting pageNo means that after a reload the scroll listener's next request is for
        // page 2.
        pageNo = 1; //重新从第一页加载
        requestOrders(state, 1, pageSize, isComment);
    }

    /**
     * 根据Flag 返回状态值
     * @param flag
     * @return 状态值
     */
    private int stateFromFlag_pcGetOrders(int flag) {
        // Maps flag to server state: 1 gives 10, 2 gives 30, and 3 gives 40. Flag 0 and any other
        // value give 0, which loadOrders sends for the all-orders list.
        int state = 0;
        switch (flag) {
        case 1:
            state = 10;
            break;
        case 2:
            state = 30;
            break;
        case 3:
            state = 40;
            break;
        default:
            break;
        }
        return state;
    }

    /**
     * 判断当滚动条至最底部时自动更新数据
     */
    private void attachScrollListener(ListView listView) {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next page only when more pages exist, the last row is in view
                // according to onScroll, and scrolling has stopped. For example, with pageCount 3
                // and pageNo 1, stopping at the bottom makes pageNo 2 and requests page 2.
                CommonUtils.logDebug("-------------订单列表pageNo:" + pageNo + "-----------------");
                CommonUtils.logDebug("-------------订单列表pageNum:" + pageCount + "-----------------");
                //判断滚动到底部
                if (pageNo < pageCount && atBottom && scrollState == SCROLL_STATE_IDLE) {
                    // pageNo is advanced before the request, so both requestNextPage and a later
                    // RetryAction replay use the new page number.
                    pageNo++;
                    //显示loadMore
                    CommonUtils.logDebug("loadMore显示");
                    int state = stateFromFlag_pcGetOrders(flag);
                    // pageReady only decides whether the loading indicator is shown; the request
                    // below is sent either way.
                    if (pageReady) { //防止重复加载数据
                        CommonUtils.showLoading(PC_MIndent_ListActivity.this, true);
                        pageReady = false;
                    }
                    requestNextPage(state, pageNo, pageSize); //请求下一页信息
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //判断是否滚动到底部
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
                    // Bottom means the first visible index plus the visible count reaches the item
                    // count; for example, 7 plus 3 visible with 10 items. An empty list never
                    // counts as bottom.
                    atBottom = true;
                } else {
                    atBottom = false;
                }
            }
        });
    }

	/*************************************************************************************************************************************************************
	 ********************************************************************************  请求数据   *****************************************************************************
	 *************************************************************************************************************************************************************/

    /**
     * 请求并填充所有的订单信息
     * @param state   订单状态
     * @param pageNo  页号（1）
     * @param pageSize  页大小（10）
     * @param isComment 
     */
    public void requestOrders(int state, int pageNo, int pageSize, String isComment) {
        // Fetches page one of the chosen state. On 200 it replaces shops, rebuilds the list
        // through updateList and recomputes goodsTotals, so rows from earlier pages are dropped.
        RequestParams params2 = new RequestParams();
        params2.url = "https://www.shop.example/webapi/order/getOrder";
        params2.useEncryption = false;
        params2.params = new HashMap<>();

        // The token comes from the login screen's static field. A 401 reply leads to an automatic
        // login and a replay through RetryAction(1).
        params2.params.put("token", M_LoginActivity.token);
        params2.params.put("isComment", isComment);
        params2.params.put("orderState", state);
        params2.params.put("pageNo", "" + pageNo);
        params2.params.put("pageSize", "" + pageSize);
        NetworkTaskStarter.execute(this, params2, new ResultCallback() {
            @Override
            public void onResult(String response) {
                CommonUtils.logDebug("" + response);
                // An empty reply is treated as a network failure: loading is dismissed, and a
                // generic alert is shown while the activity is not finishing.
                if (!CommonUtils.isEmptyValue(response)) {
                    ResponseM_PC_WaitPayIndent_wrz pcIndentList = JSON.parseObject(response, ResponseM_PC_WaitPayIndent_wrz.class);
                    if (pcIndentList.code == 200) {
                        CommonUtils.logDebug("" + pcIndentList.data);
                        // The page count is derived from the total record count, not from the page
                        // fields in the reply.
                        pageCount = PageCalculator.pageCount(pcIndentList.recordCount); //通过总页码来判断
                        CommonUtils.logDebug("pageNum:" + pageCount);
                        //更新List
                        shops = pcIndentList.data;
                        // updateList runs before computeGoodsTotals and also dismisses the loading
                        // indicator.
                        updateList();
                        computeGoodsTotals(shops);
                        //服务器返回错误数据，弹出错误提示框
                    } else {
                        CommonUtils.dismissLoading();
                        if (pcIndentList.code != 401) {
                            // Non-401 errors show the server message, with an ErrorHandler
                            // carrying the code and retry type 1.
                            CommonUtils.showConfirmDialog(PC_MIndent_ListActivity.this, pcIndentList.msg, new ErrorHandler(pcIndentList.code, 1));
                        } else {
                            //自动登录
                            LoginHelper.autoLogin(PC_MIndent_ListActivity.this, new RetryAction(1));
                        }
                    }
                } else {
                    CommonUtils.dismissLoading();
                    if (!(PC_MIndent_ListActivity.this == null || isFinishing())) {
                        CommonUtils.showAlertDialog(PC_MIndent_ListActivity.this, "");
                    }
                }
            }
        }, 1);
    }

    /**
     * 拉动刷新时的网络请求
     * @param orderState
     * @param pageNo
     * @param pageSize
     */
    public void requestNextPage(int orderState, int pageNo, int pageSize) {
        // Uses the same endpoint and parameters as requestOrders, but isComment is rebuilt from
        // flag and the result is appended to shops instead of replacing it.
        RequestParams params2 = new RequestParams();
        params2.url = "https://www.shop.example/webapi/order/getOrder";
        params2.useEncryption = false;
        params2.params = new HashMap<>();

        params2.params.put("token", M_LoginActivity.token);
        params2.params.put("orderState", orderState);
        params2.params.put("isComment", flag == 3 ? "0" : null);
        params2.params.put("pageNo", pageNo);
        params2.params.put("pageSize", pageSize);
        NetworkTaskStarter.execute(this, params2, new ResultCallback() {
            @Override
            public void onResult(String response) {
                CommonUtils.logDebug("" + response);
                if (!CommonUtils.isEmptyValue(response)) {
                    ResponseM_PC_WaitPayIndent_wrz pcIndentList = JSON.parseObject(response, ResponseM_PC_WaitPayIndent_wrz.class);
                    if (pcIndentList.code == 200) {
                        // A successful page sets the guard again, so the next bottom reach can
                        // show the loading indicator.
                        pageReady = true;
                        CommonUtils.logDebug("" + pcIndentList.pageCount);
                        CommonUtils.logDebug("" + pcIndentList.pageNo);
                        CommonUtils.logDebug("" + pcIndentList.pageNo);
                        CommonUtils.logDebug("" + pcIndentList.pageSize);
                        CommonUtils.logDebug("" + pcIndentList.data);
                        pageCount = PageCalculator.pageCount(pcIndentList.recordCount);
                        CommonUtils.logDebug("pageNum:" + pageCount);
                        //将新数据添加到list中
                        shops.addAll(pcIndentList.data);
                        computeGoodsTotals(shops); //通过 计算goodTotals
                        adapter.notifyDataSetChanged();
                        //关闭loadMore对话框
                        CommonUtils.dismissLoading();
                    } else { //服务器返回错误数据，弹出错误提示框
                        CommonUtils.dismissLoading();
                        if (pcIndentList.code != 401) {
                            CommonUtils.showConfirmDialog(PC_MIndent_ListActivity.this, pcIndentList.msg, new ErrorHandler(pcIndentList.code, 11));
                        } else {
                            // Retry type 11 makes RetryAction request the current pageNo again
                            // after login.
                            LoginHelper.autoLogin(PC_MIndent_ListActivity.this, new RetryAction(11));
                        }
                    }
                } else {
                    CommonUtils.dismissLoading();
                    if (!(PC_MIndent_ListActivity.this == null || isFinishing())) {
                        CommonUtils.showAlertDialog(PC_MIndent_ListActivity.this, "");
                    }
                }
            }
        }, 1);
    }

    /**
     * 取消（预删除）订单
     * @param orderId
     */
    protected void deleteOrder(String orderId) {

        // Sends the order id with encryption enabled. On 200 the whole list is reloaded from page
        // one, so shops is never edited locally here.
        RequestParams params = new RequestParams();
        params.url = "https://www.shop.example/webapi/order/delOrder";
        params.useEncryption = true;
        params.params = new HashMap<>();

        CommonUtils.logDebug("" + orderId);
        params.params.put("orderId", orderId);
        NetworkTaskStarter.execute(PC_MIndent_ListActivity.this, params, new ResultCallback() {
            @Override
            public void onResult(String response) {
                CommonUtils.logDebug("" + response);
                if (!CommonUtils.isEmptyValue(response)) {
                    BaseResponse orderResponse = JSON.parseObject(response, BaseResponse.class);
                    if (orderResponse.code == 200) {
                        // updateList dismisses the loading indicator shown by showCancelDialog at
                        // the end of this reload.
                        loadOrders(flag); //取消订单后，重新加载订单数据
                    } else { //服务器返回错误数据，弹出错误提示框
                        CommonUtils.dismissLoading();
                        if (orderResponse.code != 401) {
                            CommonUtils.showConfirmDialog(PC_MIndent_ListActivity.this, orderResponse.msg, new ErrorHandler(orderResponse.code, 2));
                        } else {
                            LoginHelper.autoLogin(PC_MIndent_ListActivity.this, new RetryAction(2));
                        }
                    }
                } else {
                    CommonUtils.dismissLoading();
                    CommonUtils.showAlertDialog(PC_MIndent_ListActivity.this, "");
                }
            }
        }, 1);
    }

    /***************************************************************待付款订单***********************************************************************************************/

    /**
     * 确认且支付订单（支付宝、货到付款）
     */
    public void confirmOrder(String orderId) {
        // First step of paying a pending order. The server confirms the order and returns data
        // that SecretKeyDecryptor decrypts and that is then parsed into order and payment details.
        RequestParams params = new RequestParams();
        params.url = "https://www.shop.example/webapi/order/confirmOrder";
        params.useEncryption = true;
        params.params = new HashMap<>();

        params.params.put("orderId", orderId);
        NetworkTaskStarter.execute(this, params, new ResultCallback() {
            @Override
            public void onResult(String response) {
                if (!CommonUtils.isEmptyValue(response)) {
                    CommonUtils.logDebug("" + response);
                    ResponseG_ShoppingCart_postindent_data confirmIndentResponse = JSON.parseObject(response, ResponseG_ShoppingCart_postindent_data.class);
                    if (confirmIndentResponse.code == 200) { //请求响应成功
                        try {
                            // The data field is decrypted before parsing. Any exception here is
                            // caught below and only its stack trace is printed.
                            String responseJson = SecretKeyDecryptor.decrypt(confirmIndentResponse.data);
                            CommonUtils.logDebug("" + responseJson);
                            ResponseG_ShoppingCart_postindent orderResponse = JSON.parseObject(responseJson, ResponseG_ShoppingCart_postindent.class);

                            //缓存订单信息，供支付使用
                            if (successIndent == null) {
                                successIndent = new SuccessIndent();
                            }
                            if (successIndent == null) {
                                successIndent = new SuccessIndent();
                            }

                            // successIndent is created only when null; otherwise the existing
                            // object is overwritten field by field with this order's values before
                            // payment starts.
                            successIndent.orderSn = orderResponse.orderSn;                            //订单序号
                            successIndent.shippingType = orderResponse.shippingType;
                            successIndent.payType = orderResponse.payType;
                            successIndent.totalPay = orderResponse.orderAmt;
                            successIndent.orderId = orderResponse.orderId;                            //设置订单ID号
                            successIndent.isComment = "";
                            successIndent.orderId = orderResponse.orderId;
                            successIndent.orderState = orderResponse.orderState;

                            CommonUtils.logDebug("" + orderResponse.paymentList);
                            // Only the first payment entry is used; with two entries, entry 0's
                            // paymentId is paid. With no entries the loading indicator is closed
                            // and no payment starts.
                            if (orderResponse.paymentList != null && orderResponse.paymentList.size() != 0) {

                                String orderId = orderResponse.orderId;
                                String paymentId = orderResponse.paymentList.get(0).paymentId; //交易类型
                                CommonUtils.logDebug("确认付款--去在线支付：");
                                CommonUtils.logDebug("" + orderResponse.paymentList);
                                CommonUtils.logDebug("" + orderResponse.paymentList.get(0).paymentId);
                                payOnline(orderId, paymentId); //在线支付
                            } else {
                                CommonUtils.dismissLoading();
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        CommonUtils.dismissLoading();
                        if (confirmIndentResponse.code != 401) {
                            // Retry type 3 lets a re-login replay confirmOrder for
                            // selectedOrderId.
                            CommonUtils.showConfirmDialog(PC_MIndent_ListActivity.this, confirmIndentResponse.msg, new ErrorHandler(confirmIndentResponse.code, 3));
                        } else {
                            LoginHelper.autoLogin(PC_MIndent_ListActivity.this, new RetryAction(3));
                        }
                    }
                } else {
                    CommonUtils.dismissLoading();
                    CommonUtils.showAlertDialog(PC_MIndent_ListActivity.this, "");
                }
            }
        }, 1);
    }

    /**********************************************************************支付网络请求*******************************************************************************************/

    /**
     * 在线支付
     * @param orderId 订单号
     * @param paymentId 支付号/在线支付
     */
    private void payOnline(String orderId, String paymentId) {

        // Second payment step. It requests payment data for the order and payment id, decrypts it,
        // and passes the alipaydata string with the cached successIndent to Payutil.check.
        RequestParams params = new RequestParams();
        params.url = "https://www.shop.example/webapi/pay/orderPay";
        params.useEncryption = true;
        params.params = new HashMap<>();

        params.params.put("orderId", orderId); //订单Id号
        params.params.put("paymentId", paymentId);//订单类型（在线支付）
        NetworkTaskStarter.execute(this, params, new ResultCallback() {
            @Override
            public void onResult(String response) {
                CommonUtils.logDebug("在线支付接口：response = " + response);
                if (!CommonUtils.isEmptyValue(response)) {
                    ResponseG_ShoppingCart_postindent_data onlinepayDataResponse = JSON.parseObject(response, ResponseG_ShoppingCart_postindent_data.class);
                    if (onlinepayDataResponse.code == 200) { //服务器接口适配成功
                        try {
                            String responseJson = SecretKeyDecryptor.decrypt(onlinepayDataResponse.data); //解密返回数据
                            CommonUtils.logDebug("在线支付成功后解密数据：" + responseJson);
                            ResponseG_ShoppingCart_onlinepay paymentResponse = JSON.parseObject(responseJson, ResponseG_ShoppingCart_onlinepay.class);
                            // Kept in a field. successIndent must already hold this order's data
                            // from confirmOrder when Payutil.check runs.
                            alipayData = paymentResponse.alipaydata;
                            CommonUtils.logDebug("在线支付返回：alipaydata：" + alipayData);

                            CommonUtils.logDebug("要去支付宝了");
                            Payutil.check(PC_MIndent_ListActivity.this, alipayData, successIndent);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else { //服务器返回错误数据，弹出错误提示框
                        CommonUtils.dismissLoading();
                        // Every non-200 code, 401 included, goes to the message dialog with retry
                        // type 33.
                        CommonUtils.showConfirmDialog(PC_MIndent_ListActivity.this, onlinepayDataResponse.msg, new ErrorHandler(onlinepayDataResponse.code, 33));
                    }
                } else { //error default
                    CommonUtils.dismissLoading();
                    CommonUtils.showAlertDialog(PC_MIndent_ListActivity.this, "");
                }
            }
        }, 1);
    }

    /***************************************************************待收货***********************************************************************************************/
    /**
     * 确认收货（请求网络）
     * @param orderId
     */
    public void confirmReceipt(String orderId) {
        // Marks the order as received. On 200 it reloads page one for the current flag, so the
        // list shows the server's updated data.
        RequestParams params = new RequestParams();
        params.url = "https://www.shop.example/webapi/order/postGoodsReceipt";
        params.useEncryption = true;
        params.params = new HashMap<>();

        params.params.put("orderId", orderId);
        NetworkTaskStarter.execute(this, params, new ResultCallback() {
            @Override
            public void onResult(String response) {
                if (!CommonUtils.isEmptyValue(response)) {
                    CommonUtils.logDebug("" + response);
                    BaseResponse confirmOrderResponse = JSON.parseObject(response, BaseResponse.class);
                    if (confirmOrderResponse.code == 200) {
                        loadOrders(flag);
                    } else { //服务器返回错误数据，弹出错误提示框
                        CommonUtils.dismissLoading();
                        if (confirmOrderResponse.code != 401) {
                            CommonUtils.showConfirmDialog(PC_MIndent_ListActivity.this, confirmOrderResponse.msg, new ErrorHandler(confirmOrderResponse.code, 4));
                        } else {
                            // Retry type 4 replays confirmReceipt with selectedOrderId after
                            // login.
                            LoginHelper.autoLogin(PC_MIndent_ListActivity.this, new RetryAction(4));
                        }
                    }
                } else {
                    CommonUtils.dismissLoading();
                    CommonUtils.showAlertDialog(PC_MIndent_ListActivity.this, "");
                }
            }
        }, 1);
    }

    //页面布局之外的其它功能

    /**
     * 汇总计算得出所有的商品总数以及金额
     * @param list
     */
    private void computeGoodsTotals(List<PC_Shops> list) {
    	// Rebuilds goodsTotals from scratch with one map per order, in the same order as the input
    	// list.
    	CommonUtils.logDebug("list_totalGoods:" + goodsTotals);
    	goodsTotals = new ArrayList<Map<String, Object>>();
        // When ListNullChecker returns null for the list, goodsTotals stays a new empty list.
        List<PC_Shops> sourceList = ListNullChecker.nullIfEmpty(list);
         if(sourceList != null){        	
           for (int i = 0; i < sourceList.size(); i++) {
              Map<String, Object> goodsTotal = new HashMap<String, Object>();
              int totalNum = 0;
              double totalPrice = 0;
            if (sourceList.get(i).goodsList != null) {                          //有商品被购买
                for (int j = 0; j < sourceList.get(i).goodsList.size(); j++) {  //取得被购买的商品数量和价格
               	    // goodsNum and goodsPrice are strings and must parse as numbers, otherwise
               	    // NumberFormatException escapes from this method.
               	    int goodsNum = Integer.parseInt(sourceList.get(i).goodsList.get(j).goodsNum);
               	    double goodsPrice = Double.parseDouble(sourceList.get(i).goodsList.get(j).goodsPrice);
                    CommonUtils.logDebug("" + j + "" + goodsNum);
                    CommonUtils.logDebug("" + j + "" + goodsPrice); 
                    totalNum += goodsNum;
                    // The amount is price times quantity, summed per order. For example, 2 at 9.5
                    // and 1 at 3.0 give totalNum 3 and totalPrice 22.0.
                    totalPrice += (goodsPrice * goodsNum); //在商品总数增加的同时，价格相应增加
                }
            } 
            else { //没有商品被购买时将商品总数量，商品总金额归零
                 // An order with no goods list gets zeros, so every order still has an entry at
                 // its index.
                 totalNum = 0;
                 totalPrice = 0;
             }
            goodsTotal.put(totalNumKey, totalNum);
            goodsTotal.put(totalPriceKey, totalPrice);  
            
            CommonUtils.logDebug("" + i);
            goodsTotals.add(goodsTotal);     
            }
    	}
    }
    
    /**
     * MListView列表数据的更改
     */
    public void updateList() {
    	// shops becomes null here when ListNullChecker returns null; the empty layout is then
    	// shown instead of the list.
    	shops = ListNullChecker.nullIfEmpty(shops);
    	if(shops != null){                              //列表有数据，动态显示
             emptyLayout.setVisibility(View.GONE);
             listView.setVisibility(View.VISIBLE);
             // A new adapter is built over shops each time, which also returns the list to its
             // top.
             adapter = new MyAdapter(shops, PC_MIndent_ListActivity.this);
             listView.setAdapter(adapter);
    	}else{                                                        //无数据，显示空数据
    		 emptyLayout.setVisibility(View.VISIBLE);
    		 listView.setVisibility(View.INVISIBLE);
    		 emptyImage = (ImageView)findViewById(R.id.empty_image);
    		 emptyImage.setImageResource(R.drawable.empty_goods);
    		 emptyText = (TextView)findViewById(R.id.empty_text);
    		 emptyText.setText("暂无待交易评价");
    	}
    	// Loading is dismissed in both branches, so every requestOrders success ends the indicator
    	// here.
    	CommonUtils.dismissLoading();
    }
    
    
    
    /**
     * 显示不同的页面标题
     */
    private void updateTitle() {
        // Flags 0 to 3 each set the title; any other flag leaves the title the layout provides.
        switch (flag) {
        case 0://全部订单
            titleView.setText("已买到的商品");
            break;
        case 1://待付款订单
            titleView.setText("");
            break;
        case 2://待收货
            titleView.setText("");
            break;
        case 3://待评价
            titleView.setText("");
            break;
        }
    }

    /**
     * 进入订单详情页（公用）
     * @param orderId_temp
     * @param orderState_temp
     * @param isComment
     */
    private void openDetail(String orderId_temp, String orderState_temp, String isComment) {
        // Sends the order id, state and ISCOMMENT value to the detail screen through the shared
        // intent.
        intent.setClass(PC_MIndent_ListActivity.this, PC_MIndentDetailActivity.class); //订单详情

        Bundle data = new Bundle();
        data.putString("orderId", orderId_temp);       //发送订单ID
        data.putString("orderState", orderState_temp); //发送设置订单状态
        data.putString("ISCOMMENT", isComment);
        intent.putExtras(data);
        startActivity(intent);
    }

   
    
    /**
     * Click handler for goods items. It keeps the row position so it can read that order when
     * clicked.
     */
    class ItemClickListener implements View.OnClickListener {
        private int position = 0;
        public ItemClickListener(int pos) {
            position = pos;
        }

        @Override
        public void onClick(View v) {
            // The switch has only a default branch, so every view id takes the same path.
            switch (v.getId()) {
            default:
                // An order whose goodsCount is "0" shows a toast instead of opening its details.
                if ("0".equals(shops.get(position).goodsCount)) {
                    ToastHelper.showToast(PC_MIndent_ListActivity.this, "该商品信息不存在");
                } else { //有商品信息
                    String orderId_temp = shops.get(position).orderId;
                    String orderState_temp = shops.get(position).orderState;
                    String isComment = shops.get(position).isComment;
                    openDetail(orderId_temp,orderState_temp,isComment);
                }
                break;
            }
        }
    }

    /**
     * 订单按钮类型监听器
     */
    class OrderButtonListener implements View.OnClickListener {
        private int position = 0;
        public OrderButtonListener(int pos) {
            position = pos;
        }

        @Override
        public void onClick(View v) {
            // Copies the order's id, state and review flag into fields first, because the dialogs
            // and RetryAction read selectedOrderId later, after this click has returned.
            selectedOrderId = shops.get(position).orderId; //对应按钮的订单ID
            orderState = shops.get(position).orderState;
            isComment = shops.get(position).isComment;
            CommonUtils.logDebug("" + selectedOrderId);
            CommonUtils.logDebug("" + orderState);

            // Both detail ids open the detail page. Review passes the whole order object to the
            // review screen, receipt asks for confirmation first, and pay starts confirmOrder
            // straight away.
            switch (v.getId()) {
            case R.id.bt_myindent_detail://查看详情
                openDetail(selectedOrderId,orderState,isComment);
                break;
            case R.id.bt_list_already_look://查看详情
            	openDetail(selectedOrderId,orderState,isComment);
                break;
            case R.id.bt_pc_myindent_ToAprrasie: //去评价
                intent.setClass(PC_MIndent_ListActivity.this, PC_MAppraise_Activity.class);
                Bundle data_shopInfo = new Bundle();
                // The order is cast to Serializable, so PC_Shops must implement it or the cast
                // throws ClassCastException.
                data_shopInfo.putSerializable("Shops", (Serializable) shops.get(position)); //传递一个订单信息即可
                intent.putExtras(data_shopInfo);
                startActivity(intent);
                break;
            case R.id.bt_waitConfirm_confirm: //确认收货
                showReceiptDialog(selectedOrderId);
                break;
            case R.id.bt_list_waitPay_pay: //确认付款（支付宝）
                CommonUtils.logDebug("我的订单：确认付款---在线支付---支付宝");
                CommonUtils.showLoading(PC_MIndent_ListActivity.this, true);
                // homeState is set to 1 before payment starts; a retry after login sets it to 2
                // instead.
                GlobalSettings.homeState = 1;
                confirmOrder(selectedOrderId);
                break;
            }
        }
    }

    /**
     * 订单取消监听器
     */
    class CancelOrderListener implements View.OnClickListener {
        private int position = 0;
        public CancelOrderListener(int pos) {
            position = pos;
        }
        @Override
        public void onClick(View v) {
            // Stores the order id for a possible retry, and shows the dialog only when that id is
            // not null.
            selectedOrderId = shops.get(position).orderId; //对应按钮的订单ID
            CommonUtils.logDebug("" + selectedOrderId);
            if(selectedOrderId != null){
            	CommonUtils.logDebug("");
                showCancelDialog(selectedOrderId);
            }
        }
    }


    /**
     * 对话框确认触发（错误的）
     */
    class ErrorHandler implements OnAction {
        /**
         * Server error code and the retry type of the request that failed.
         */
        private int errorCode;
        private int retryType;
        public ErrorHandler(int code, int type) {
            errorCode = code;
            retryType = type;
        }
        @Override
        public void onSuccess() {
            // Only code 401 leads anywhere. The session is cleared and a login dialog is shown,
            // whose success callback replays the same request through RetryAction; every other
            // code does nothing here.
            switch (errorCode) {
            case 401: //授权失效
                SessionUtil.clearSession(getApplicationContext());
                int messageId = 0;
                // Picks the login dialog's messageId from the retry type; types without a case,
                // such as 33, keep 0.
                switch (retryType) {
                case 1:
                    messageId = 16;
                    break;
                case 11: //请求更多数据（上拉刷新）
                    messageId = 161;
                    break;
                case 2:
                    messageId = 17;
                    break;

                case 3:
                    messageId = 18;
                    break;
                case 4://确认收货
                    messageId = 19;
                    break;
                default:
                    break;
                }
                LoginDialog.show(PC_MIndent_ListActivity.this, messageId, new RetryAction(retryType));
                break;
            default:
                break;
            }
        }
    }

    /**
     * 操作重试（正确的）
     */
    class RetryAction implements OnAction {
        /**
         * Uses the same type codes as ErrorHandler: 1 reload, 11 next page, 2 delete, 3 pay, 4
         * receipt.
         */
        private int actionType;  //动作类型
        public RetryAction(int type) {
            actionType = type;
        }

        @Override
        public void onSuccess() {
            // Loading is shown for every type, including ones that match no case below.
            CommonUtils.showLoading(PC_MIndent_ListActivity.this, true);
            switch (actionType) {
            case 1://请求全部订单
                loadOrders(flag);
                break;
            case 2://取消订单
                // The delete, pay and receipt replays rely on selectedOrderId still holding the id
                // captured by the original click.
                deleteOrder(selectedOrderId);
                break;
            case 3: //确认付款（支付宝）
                CommonUtils.logDebug("重新去付款--我的订单：确认付款---在线支付---支付宝");
                GlobalSettings.homeState = 2;
                confirmOrder(selectedOrderId);
                break;
            case 4://确认收货
                confirmReceipt(selectedOrderId);
                break;
            case 11://请求更多数据（上拉刷新）
                // Re-requests pageNo, which the scroll listener has already advanced, so the
                // failed page is fetched again rather than the one after it.
                requestNextPage(stateFromFlag_pcGetOrders(flag), pageNo, pageSize);
                break;
            default:
                break;
            }
        }
    }



    /**
     * Handles clicks by view id. Only the back control has an action, and it goes through
     * onBackPressed.
     */
    public void clickButton(View v) {
        switch (v.getId()) {
        case R.id.personalcenter_myindent_waitAppraise_back:
            onBackPressed();
            break;
        default:
            break;
        }
    }

    
    @Override
    public void onBackPressed() {
        // After the default back handling, the activity is finished explicitly.
        super.onBackPressed();
        finish();
    }

}
