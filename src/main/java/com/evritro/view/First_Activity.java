/*
 * Shows a grid of goods grouped under sticky store headers for the type id passed in the intent,
 * loaded from a network endpoint when the screen is created. onCreate reads the intent extras,
 * then loadTypeActives posts the type id and passes the parsed groups to showTypeActives, which
 * joins every group's goods into one flat list and builds the adapter. Each item view sends
 * praise, belit or saving requests after a login check, and a successful praise or belit raises
 * the local count, rebuilds the adapter and scrolls back to the item. A loading indicator is tied
 * to the shared ShopActionHelper.isRequesting flag, which the request paths set and the callbacks
 * clear. onResume and onPause show and hide a floating view held in ShopActionHelper.pigView.
 */
package com.evritro.view;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jallano.sidepurchase.R;

import com.alibaba.fastjson.JSON;
import com.evritro.bean.TypeActive;
import com.evritro.utils.FloatWindowUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import common.http.NetworkTaskStarter;
import common.http.RequestParams;
import common.http.ResultCallback;
import common.util.AppState;
import common.util.ShopActionHelper;
import common.util.CommonUtils;
import common.util.GoodsDetailNavigator;
import common.util.ItemViewUtils;
import common.util.LoginCallback;
import common.util.LoginHelper;
import common.util.NetworkChecker;
import common.util.ToastHelper;

import info.response.BaseResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One screen per type id: it holds the parsed response, the flattened goods and per-group counts
 * between the load callback and later clicks.
 */
public class First_Activity extends Activity{
   /**
    * Both come from the "TITLE" and "TYPEID" intent extras in initViews; typeId is the only
    * request parameter, and title is passed on to MoreActivity.
    */
   private String title,typeId;
   private Activity activity;
   private ImageLoader imageLoader;
   private DisplayImageOptions displayOptions;
   private StickyGridHeadersGridView gridView;
   List<TypeActive.TypeActiveGoods> headers=new ArrayList<TypeActive.TypeActiveGoods>();
   /**
    * Replaced by a new instance on every setupAdapter call; setFavorite reads getNumHeaders
    * through this field, so it sees the most recent adapter.
    */
   private StickyGridHeadersBaseAdapter adapter ;
   private TypeActive typeActive;
   /**
    * All goods of every group joined in group order, so grid item positions index straight into
    * it.
    */
   private List<TypeActive.TypeActiveGoods.TypeActiveGoodsList> goodsList;
   /**
    * Maps group index to that group's goods count and is used to find which group a flat position
    * falls in.
    */
   private Map<Integer, Integer> goodsCountPerHeader;
   /**
    * Scratch values for the header search in setFavorite, reset at its start; they are fields so
    * the anonymous callback can assign them.
    */
   int selectedHeader=0;
   int totalLength=0;
   int previousLength=0;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.first_activity);
      displayOptions = ShopActionHelper.getGoodsImageOptions() ;
      imageLoader = ImageLoader.getInstance();
      activity=First_Activity.this;
      // initViews runs before the request so typeId is set when the parameters are built and
      // gridView exists when the response reaches setupAdapter.
      initViews();
      if (NetworkChecker.getInstance().isNetworkConnected(activity))
      {
         // ShopActionHelper.isRequesting is shared state. The loading indicator is shown only if no other
         // request already holds the flag. The load itself always starts, and every callback
         // branch clears the flag.
         if(!ShopActionHelper.isRequesting){
            CommonUtils.showLoading(activity, true);
            ShopActionHelper.isRequesting = true;
         }
         loadTypeActives();
      }else{
         // With no connection no request is made, and neither the flag nor the indicator is
         // touched.
         ToastHelper.showToast(activity, "  当前网络不可用，请检查网络后再试~  ");
      }
   }

   private void initViews() {
      title=getIntent().getStringExtra("TITLE");
      typeId=getIntent().getStringExtra("TYPEID");
      ((TextView) findViewById(R.id.title_text)).setText(title);
      gridView = (StickyGridHeadersGridView) findViewById(R.id.sgv);
   }
   /**
    * Takes a View so it can be wired as a click handler; it goes back the same way as the back
    * key, which also hides the floating view.
    */
   public void clickButton(View view){
      this.onBackPressed();
   }
   /**
    * Posts typeId without encryption; the callback parses the reply into a TypeActive and only a
    * code of 200 builds the grid.
    */
   private void loadTypeActives() {
      RequestParams rp = new RequestParams();
      rp.params = new HashMap<String, Object>();
      rp.params.put("typeId", typeId);
      rp.url = "http://www.jallano.cn/webapi/promotion/getTypeActive";
      rp.useEncryption = false;
      ResultCallback callback = new ResultCallback() {
         @Override
         public void onResult(String responseJSON) {
            CommonUtils.logDebug("response =分类数据 " + responseJSON);
            if (!CommonUtils.isEmptyValue(responseJSON)) {
               typeActive = JSON.parseObject(responseJSON, TypeActive.class);
               // On 200 the flag and indicator are cleared later in showTypeActives; any other
               // code shows the server message and clears them here.
               if (typeActive.code == 200) {
                  showTypeActives(typeActive.data);
               } else {
                  CommonUtils.showAlertDialog(activity, typeActive.msg);
                  CommonUtils.dismissLoading();
                  ShopActionHelper.isRequesting = false;
               }
            } else {
               // 加载完毕后，但数据没有正常返回
               CommonUtils.dismissLoading();
               ShopActionHelper.isRequesting = false;
               CommonUtils.showAlertDialog(activity, "加载数据失败，请重新再试");
            }
         }
      };
      NetworkTaskStarter.execute(activity, rp, callback, 1);
   }

   /**
    * Example: two groups with 3 and 2 goods give the map {0:3, 1:2} and a flat list of 5, with
    * group 0 at positions 0 to 2 and group 1 at 3 to 4.
    */
   private void showTypeActives(List<TypeActive.TypeActiveGoods>data) {
     goodsCountPerHeader=new HashMap<Integer, Integer>();
      goodsList=new ArrayList<TypeActive.TypeActiveGoods.TypeActiveGoodsList>();
      for (int i = 0; i < data.size(); i++) {
         goodsCountPerHeader.put(i, data.get(i).goodsList.size());
         goodsList.addAll(data.get(i).goodsList);
      }
      // The adapter is attached before the indicator is dismissed and the shared flag released.
      setupAdapter(data,goodsList);
      CommonUtils.dismissLoading();
      ShopActionHelper.isRequesting = false;
   }
   /**
    * The anonymous adapter captures data and the flat goodsList; per-header counts come from each
    * group's own list while item views read the flat list, so both must come from the same groups,
    * as showTypeActives ensures.
    */
   private void setupAdapter(final List<TypeActive.TypeActiveGoods>data,final List<TypeActive.TypeActiveGoods.TypeActiveGoodsList>goodsList) {
      adapter = new StickyGridHeadersBaseAdapter() {

         @Override
         public int getCountForHeader(int header) {
            return data.get(header).goodsList.size();
         }

         @Override
         public int getNumHeaders() {
            return data.size();
         }


         @Override
         public View getHeaderView(int position, View convertView, ViewGroup parent) {
            HeaderHolder holder ;
            if(convertView==null){
               convertView= LayoutInflater.from(activity).inflate(R.layout.first_activity_item,parent,false);
               holder=new HeaderHolder();
               holder.storeName= (TextView) convertView.findViewById(R.id.first_activity_name);
               convertView.setTag(holder);
            }else{
               holder= (HeaderHolder) convertView.getTag();
            }
            holder.storeName.setText(data.get(position).storeName);
            holder.storeName.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  //推荐 更多 进入更多
                  Intent intent=new Intent(activity,MoreActivity.class);
                  intent.putExtra("TITLE",title);
                  intent.putExtra("PID", data.get(position).pId);
                  startActivity(intent);
               }
            });
            return convertView;
         }

         @Override
         public int getCount() {
            return data.size();
         }

         @Override
         public boolean areAllItemsEnabled() {
            return true;
         }

         @Override
         public boolean isEnabled(int arg0) {
            return true;
         }

         @Override
         public boolean isEmpty() {
            return false;
         }

         @Override
         public void registerDataSetObserver(DataSetObserver arg0) {

         }

         @Override
         public void unregisterDataSetObserver(DataSetObserver arg0) {

         }

         @Override
         public int getViewTypeCount() {
            return 3;
         }

         @Override
         public boolean hasStableIds() {
            return false;
         }

         @Override
         public View getView(int position, View convertView, ViewGroup parent) {
            GoodsHolder holder;
            if (convertView == null) {
               convertView = LayoutInflater.from(activity).inflate(R.layout.floor_goods, parent, false);
               holder = new GoodsHolder();
               holder.goodsLayout = (RelativeLayout) convertView.findViewById(R.id.floor_goodsname_layout);
               holder.goodsName = (TextView) convertView.findViewById(R.id.floor_goodsname);
               holder.nowPrice = (TextView) convertView.findViewById(R.id.floor_goodsprice);
               holder.goodsImage = (ImageView) convertView.findViewById(R.id.floor_goodsname_image);
               holder.yhdPrice = (TextView) convertView.findViewById(R.id.floor_yihaodian_price);
               holder.jdPrice = (TextView) convertView.findViewById(R.id.floor_jingdong_price);
               holder.addSaveMoney = (TextView) convertView.findViewById(R.id.floor_add_savemoney);
               holder.praiseView = (TextView) convertView.findViewById(R.id.pianyi);
               holder.belitView = (TextView) convertView.findViewById(R.id.bupianyi);
               convertView.setTag(holder);
            }else{
               holder= (GoodsHolder) convertView.getTag();
            }
            holder.goodsName.setText(goodsList.get(position).goodsName);
            holder.nowPrice.setText(goodsList.get(position).nowPrice);
            String YHDprice = goodsList.get(position).yhdPrice;
            String jdPrice = goodsList.get(position).jdPrice;
            if (!CommonUtils.isEmptyValue(YHDprice)) {
               holder.yhdPrice.setText("1号店价: " +YHDprice);
            } else {
               holder.yhdPrice.setText("");
            }
            if (!CommonUtils.isEmptyValue(jdPrice)) {
               holder.jdPrice.setText("\u3000京东价: " + jdPrice);
            } else {
               holder.jdPrice.setText("");
            }
            holder.belitView.setText("不便宜" + goodsList.get(position).goodsBelit);
            holder.praiseView.setText("真便宜" + goodsList.get(position).goodsPraise);
            ItemViewUtils.bindItemViews(activity, holder.goodsLayout, holder.goodsImage);
            String goodsImageURL = goodsList.get(position).goodsImage;
            // The image loader is called only when the URL is non-empty.
            if (CommonUtils.nullIfEmpty(goodsImageURL) != null) {
               imageLoader.displayImage(goodsImageURL, holder.goodsImage, displayOptions);
            }
            // These listeners are created on each bind so they capture the position now shown
            // rather than that of the view's earlier item.
            holder.goodsLayout.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  // The static IsBackHome flag is cleared before the detail screen opens.
                  GoodDerailActivity.IsBackHome=false;
                  GoodsDetailNavigator.openGoodsDetail(activity,goodsList.get(position).goodsId,false);
               }
            });
            holder.praiseView.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  // The request is sent from onSuccess, so nothing is sent unless the login check
                  // reports success.
                  AppState.checkLogin(activity, 4, new LoginCallback() {

                     @Override
                     public void onSuccess() {
                        if(!ShopActionHelper.isRequesting){
                           CommonUtils.showLoading(activity, false);
                           ShopActionHelper.isRequesting = true;
                        }
                        // type 1 is praise; setFavorite treats any other type as belit, so 2
                        // raises goodsBelit.
                        setFavorite(1,position);
                     }
                  });
               }
            });
            holder.belitView.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  AppState.checkLogin(activity, 4, new LoginCallback() {

                     @Override
                     public void onSuccess() {
                        if(!ShopActionHelper.isRequesting){
                           CommonUtils.showLoading(activity, false);
                           ShopActionHelper.isRequesting = true;
                        }
                        setFavorite(2,position);
                     }
                  });
               }
            });
            holder.addSaveMoney.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  AppState.checkLogin(activity, 4, new LoginCallback() {

                     @Override
                     public void onSuccess() {
                        if(!ShopActionHelper.isRequesting){
                           CommonUtils.showLoading(activity, false);
                           ShopActionHelper.isRequesting = true;
                        }
                        // The loading flag is set here, and clearing it is left to
                        // ShopActionHelper.addSavingGoods.
                        ShopActionHelper.addSavingGoods(goodsList.get(position).goodsId,activity);
                     }
                  });
               }
            });
               return convertView;
         }

         @Override
         public int getItemViewType(int arg0) {
            return 0;
         }

         @Override
         public long getItemId(int arg0) {
            return data.size();
         }

         @Override
         public Object getItem(int arg0) {
            return data.size();
         }

         // Sends the goods id, the static token from M_LoginActivity and the type. On success it
         // updates the shared goods object and rebuilds the adapter, which replaces the adapter
         // that holds this method.
         public void setFavorite(final int type, final int position) {
            RequestParams rp = new RequestParams();
            rp.params = new HashMap<String, Object>();
            rp.params.put("goodsId", goodsList.get(position).goodsId);
            rp.params.put("token", M_LoginActivity.token);
            rp.params.put("type", type);
            rp.url = "https://www.jallano.cn/webapi/favorite/praise";
            rp.useEncryption = false;
            ResultCallback callback = new ResultCallback() {
               private BaseResponse response;

               @Override
               public void onResult(String responseJSON) {
                  CommonUtils.logDebug("response =分类数据 " + responseJSON);
                  if (!CommonUtils.isEmptyValue(responseJSON)) {
                     response = JSON.parseObject(responseJSON, BaseResponse.class);
                     if (response.code == 200) {
                        // Find the header that the clicked goods position belongs to
                        totalLength = 0;
                        previousLength = 0;
                        // Uses the adapter field, that is the latest adapter, not necessarily the
                        // one whose view was clicked.
                        int temp =adapter.getNumHeaders();
                        for (int currentHeader = 0; currentHeader <temp; currentHeader++) {
                           totalLength+= goodsCountPerHeader.get(currentHeader);
                           CommonUtils.logDebug("length   " + totalLength);
                           CommonUtils.logDebug("length2  " + previousLength);
                           CommonUtils.logDebug("position " + position);
                           // Keeps the last group whose inclusive range
                           // previousLength..totalLength contains position. With counts 3 and 2
                           // and position 3, group 0 covers 0..3 and group 1 covers 3..5, so
                           // selectedHeader ends as 1.
                           if (previousLength <= position&& position <= totalLength){
                              selectedHeader = currentHeader;
                           }
                           previousLength += goodsCountPerHeader.get(currentHeader);
                        }
                        CommonUtils.dismissLoading();
                        ShopActionHelper.isRequesting = false;
                        // The indicator and flag are released before the rebuild. The count is
                        // raised on the object shared by data and goodsList, so the new adapter
                        // shows it. The selection is the flat position plus the found group index,
                        // so position 3 with selectedHeader 1 selects 4.
                        if (type == 1) {
                           goodsList.get(position).goodsPraise = goodsList.get(position).goodsPraise + 1;
                           setupAdapter(data,goodsList);
                           gridView.setSelection(position + selectedHeader);
                           return;
                        } else {
                           goodsList.get(position).goodsBelit = goodsList.get(position).goodsBelit + 1;
                           setupAdapter(data,goodsList);
                           gridView.setSelection(position + selectedHeader);
                           return;
                        }
                     } else if (response.code == 401) {
                        // On 401, autoLogin is given a FavoriteRetry that calls setFavorite again
                        // with the same type and position; the indicator and flag are not cleared
                        // in this branch.
                        LoginHelper.autoLogin(activity , new FavoriteRetry(type ,position));
                     } else {
                        // 加载完毕后，但数据没有正常返回
                        CommonUtils.dismissLoading();
                        ShopActionHelper.isRequesting = false;
                        CommonUtils.showAlertDialog(activity, response.msg);
                     }
                  } else {
                     CommonUtils.dismissLoading();
                     ShopActionHelper.isRequesting = false;
                     CommonUtils.showAlertDialog(activity, "加载数据失败，请重新再试");
                  }

               }
            };
            NetworkTaskStarter.execute(activity, rp, callback, 1);
         }
         // Holds the arguments of the request that got a 401 so it can be resent once a login
         // succeeds.
         class FavoriteRetry implements LoginCallback {
            private int type;
            private int position;

            public FavoriteRetry(int type, int position) {
               this.type = type;
               this.position = position;
            }

            @Override
            public void onSuccess() {
               setFavorite(type, position);
            }
         }

      };
      // Setting the adapter replaces the one from any earlier call; the header click listener only
      // shows a toast.
      gridView.setAdapter(adapter);
      gridView.setStickyHeaderIsTranscluent(true);
      gridView.setOnHeaderClickListener(new StickyGridHeadersGridView.OnHeaderClickListener() {

         @Override
         public void onHeaderClick(AdapterView<?> parent, View view, long id) {
            ToastHelper.showToast(getApplicationContext(), "头部点击");
         }
      });
   }
   /**
    * Caches the header's name view so recycled header views skip findViewById.
    */
   class HeaderHolder{
      private TextView storeName;
   }
   /**
    * Caches the child views of one goods cell, found once when the cell layout is inflated and
    * read from the view tag afterwards.
    */
   public static class GoodsHolder {
      private RelativeLayout goodsLayout;
      public TextView goodsName;
      public ImageView goodsImage;
      public TextView nowPrice;
      public TextView yhdPrice;
      public TextView jdPrice;
      public TextView addSaveMoney;
      public TextView praiseView;
      public TextView belitView;
   }

   @Override
   protected void onResume() {
      super.onResume();
      if(ShopActionHelper.pigView == null){
         ShopActionHelper.showPigView(this, 10);
      }
   }

   @Override
   protected void onPause() {
      super.onPause();
      if (ShopActionHelper.pigView != null) {
         FloatWindowUtils.hideView(ShopActionHelper.pigView);
         ShopActionHelper.pigView = null;
      }
   }

   @Override
   public void onBackPressed() {
      super.onBackPressed();
      if (ShopActionHelper.pigView != null) {
         FloatWindowUtils.hideView(ShopActionHelper.pigView);
         ShopActionHelper.pigView = null;
      }
      finish();
   }
}
