/*
 * Lets the user create or edit a shipping address: three linked wheels pick province, city and
 * district, and text fields take name, mobile and street. A save tap validates the form, geocodes
 * the address and then submits it. Wheel changes flow through onChanged into updateCities and
 * updateDistricts, which write the chosen names into the static AreaDataLoader.selected* fields.
 * collectFormData, geocodeAddress and the area label read those fields back.
 * AddressServiceActivity.isNewAddress picks create or edit mode, and the FLAG extra decides where
 * the screen goes after a successful save. Submission waits for SubmitCountdownTimer to finish,
 * which gives the geocoder callback five seconds to fill lat and lng before postAddress sends
 * them.
 */
package com.evritro.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jallano.sidepurchase.R;
import cn.jallano.sidepurchase.wheel.adapters.ArrayWheelAdapter;
import cn.jallano.sidepurchase.wheel.widgets.OnWheelChangedListener;
import cn.jallano.sidepurchase.wheel.widgets.WheelView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.alibaba.fastjson.JSON;
import com.evritro.application.SysApplication;

import common.http.NetworkTaskStarter;
import common.http.RequestParams;
import common.http.ResultCallback;
import common.util.AreaDataLoader;
import common.util.CommonUtils;
import common.util.LoginCallback;
import common.util.LoginDialog;
import common.util.LoginHelper;
import common.util.SecretKeyDecryptor;
import common.util.SessionUtil;
import common.util.ToastHelper;

import info.response.ResponseG_ShoppingCart_postindent_data;
import info.response.ResponseM_PC_Address_add;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;

/**
 * @功能：收货地址编辑界面
 */
public class Create_NewAddressActivity extends Activity implements View.OnClickListener, OnWheelChangedListener,
        OnGetGeoCoderResultListener {

    private ImageView backButton;

    private TextView saveButton;
    private TextView titleText;
    private EditText consigneeNameInput;
    private EditText mobileInput;
    private TextView areaInfoText;
    private EditText streetInput;

    private LinearLayout proCityAreaLayout;
    private WheelView provinceWheel;
    private WheelView cityWheel;
    private WheelView districtWheel;

    /**
     * A new timer is created on every valid save, and each one calls postAddress when it finishes.
     */
    private SubmitCountdownTimer countDownTimer;

    // 创建收货
    private String userName;
    private String mobile;
    private String street;
    private String cityName;
    private String areaInfo;
    private String userAddr;
    private String proCode;
    private String cityCode;
    private String areaCode;
    /**
     * lat and lng are set only by onGetGeoCodeResult. Until a geocode succeeds they stay null, or
     * keep the values from an earlier attempt, and postAddress sends them as they are.
     */
    private String lat;
    private String lng;
    /**
     * Filled only in edit mode, from the selected address, and sent in place of cityName to
     * identify the record being updated.
     */
    public String addressId;

    /**
     * Created on the first geocodeAddress call, reused for later saves, and released in onDestroy.
     */
    GeoCoder geoCoder = null;

    /**
     * Navigation mode from the FLAG extra: 2 hands back to the order-filling screen through its
     * listener, and 4 just finishes. 0 or any other value leaves this screen open after a save.
     */
    private int flag = 0;
    /**
     * True means the picker panel is currently hidden, so the next tap on the area label shows it;
     * onClick flips the value on each tap.
     */
    private boolean areaPanelShown = true; // 是否显示选择省市区的组件


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SysApplication.getInstance().addActivity(this);
        // Initializes the map SDK here, before geocodeAddress creates any GeoCoder.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.create_new_address);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Bundle.getInt returns 0 for a missing key, so without FLAG the screen stays open
            // after saving.
            flag = extras.getInt("FLAG");

            CommonUtils.logDebug("创建地址页面的：flag:" + flag);
        }

        // 初始化控件
        initViews();
        // 设置监听器
        setListeners();
        // 初始化视图
        initAddressView();

    }

    /** 初始化控件 */
    private void initViews() {
        backButton = (ImageView) findViewById(R.id.personalcenter_account_security_back);
        saveButton = (TextView) findViewById(R.id.tv_addressmanager_create_newAddress_save);

        titleText = (TextView) findViewById(R.id.create_address_title);

        consigneeNameInput = (EditText) findViewById(R.id.tv_newAddress_comsigneeName);
        mobileInput = (EditText) findViewById(R.id.tv_newAddress_mobile);
        streetInput = (EditText) findViewById(R.id.tv_newAddress_street);
        areaInfoText = (TextView) findViewById(R.id.tv_newAddress_areaInfo);

        proCityAreaLayout = (LinearLayout) findViewById(R.id.layout_pro_city_area);

        areaInfoText.setOnClickListener(this);

        // 轮子
        provinceWheel = (WheelView) findViewById(R.id.id_province);
        cityWheel = (WheelView) findViewById(R.id.id_city);
        districtWheel = (WheelView) findViewById(R.id.id_district);

    }

    /** 设置监听器 */
    private void setListeners() {
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        provinceWheel.addChangingListener(this);
        cityWheel.addChangingListener(this);
        districtWheel.addChangingListener(this);

    }

    /** 初始化视图 */
    private void initAddressView() {
        // The province wheel only gets an adapter when AreaDataLoader has loaded province names.
        if (AreaDataLoader.provinceNames != null) {
            CommonUtils.logDebug("JsonAddressUtil2.arr_provinceName.个数：" + AreaDataLoader.provinceNames.length);

            provinceWheel.setViewAdapter(new ArrayWheelAdapter<String>(this, AreaDataLoader.provinceNames));
        }
        // set visible item number
        provinceWheel.setVisibleItems(8);
        cityWheel.setVisibleItems(8);
        districtWheel.setVisibleItems(8);
        // Order matters: updateCities sets selectedProvince first, and updateDistricts then uses
        // it to set selectedCity and selectedArea, so all three selected fields match the wheels'
        // current items.
        updateCities();
        updateDistricts();

        if (AddressServiceActivity.isNewAddress == true) {

            CommonUtils.logDebug("新建地址");
            titleText.setText("新建收货地址");

            // A new address starts with whatever area AreaDataLoader already holds as selected,
            // shown as space-separated names.
            if (AreaDataLoader.selectedProvince != null) {
                areaInfoText.setText(AreaDataLoader.selectedProvince + " " + AreaDataLoader.selectedCity + " "
                        + AreaDataLoader.selectedArea);
            }
        } else {

            CommonUtils.logDebug("修改地址");
            // Edit mode moves the wheels and pre-fills the fields from
            // AddressServiceActivity.selectedAddress.
            fillEditForm();
        }

    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // A province change cascades through updateCities into updateDistricts, a city change
        // refreshes only the districts, and a district change just records the new name.
        if (wheel == provinceWheel) {
            updateCities();
        } else if (wheel == cityWheel) {
            updateDistricts();

        } else if (wheel == districtWheel) {
            if (!AreaDataLoader.areaNamesByCity.isEmpty() || !AreaDataLoader.areaNamesByCity.isEmpty()) {
                // Example: if selectedCity maps to {"A","B","C"} and the wheel moves to index 2,
                // selectedArea becomes "C".
                AreaDataLoader.selectedArea = AreaDataLoader.areaNamesByCity.get(AreaDataLoader.selectedCity)[newValue];
            }
        }
        CommonUtils.logDebug("当前省份：" + AreaDataLoader.selectedProvince);
        // For these three regions the label drops the district and the separators, showing
        // province followed directly by city. Every other province shows "province city area" with
        // single spaces. collectFormData still builds areaInfo with spaces in every case.
        if (!AreaDataLoader.selectedProvince.equals("台湾省") && !AreaDataLoader.selectedProvince.equals("香港特别行政区") &&
                !AreaDataLoader.selectedProvince.equals("澳门特别行政区")) {
            areaInfoText.setText(AreaDataLoader.selectedProvince + " " + AreaDataLoader.selectedCity + " "
                    + AreaDataLoader.selectedArea);
        } else {
            areaInfoText.setText("");
            areaInfoText.setText(AreaDataLoader.selectedProvince + AreaDataLoader.selectedCity);
        }
    }

    /**
     * Reads the city wheel's position, looks that city up in the selected province's list and
     * stores it as selectedCity, then fills the district wheel. selectedProvince must already be
     * set, because the lookup indexes its city array. If the city has no district list, the wheel
     * shows one blank entry and selectedArea keeps its previous value. Otherwise the wheel resets
     * to the first district and selectedArea follows it.
     */
    private void updateDistricts() {
        int pCurrent = cityWheel.getCurrentItem();
        AreaDataLoader.selectedCity = AreaDataLoader.cityNamesByProvince.get(AreaDataLoader.selectedProvince)[pCurrent];
        String[] areas = AreaDataLoader.areaNamesByCity.get(AreaDataLoader.selectedCity);

        if (areas == null) {
            areas = new String[] { "" };
            districtWheel.setViewAdapter(new ArrayWheelAdapter<String>(this, areas));
        } else {
            districtWheel.setViewAdapter(new ArrayWheelAdapter<String>(this, areas));
            districtWheel.setCurrentItem(0);
            // 同时更新当前的区县名称
            AreaDataLoader.selectedArea = areas[0];
        }

    }

    /**
     * Stores the province at the province wheel's position as selectedProvince. When that province
     * has a city list, it resets the city wheel to the first city and refreshes the districts.
     * When it has none, the city wheel keeps its previous adapter and the districts are not
     * refreshed.
     */
    private void updateCities() {
        int pCurrent = provinceWheel.getCurrentItem();
        AreaDataLoader.selectedProvince = AreaDataLoader.provinceNames[pCurrent];
        if (AreaDataLoader.selectedProvince != null) {
            String[] cities = AreaDataLoader.cityNamesByProvince.get(AreaDataLoader.selectedProvince);
            if (cities == null) {
                cities = new String[] { "" };
            } else {
                cityWheel.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
                cityWheel.setCurrentItem(0);
                updateDistricts();
            }
        }

    }

    // 提交地址
    public void postAddress() {

        // Builds a create or update request from the fields filled by collectFormData and
        // onGetGeoCodeResult; it is called when SubmitCountdownTimer finishes.
        RequestParams addparam = new RequestParams();
        if (AddressServiceActivity.isNewAddress == true) {

            addparam.url = "https://api.shop.example/webapi/userCenter/postAddress";
        } else {
            addparam.url = "https://api.shop.example/webapi/userCenter/putAddress";
        }

        // On success, the response's data field is passed through SecretKeyDecryptor below.
        addparam.useEncryption = true;

        addparam.params = new HashMap<String, String>();

        // Create sends cityName and update sends addressId in its place; all the remaining keys
        // are sent in both modes.
        if (AddressServiceActivity.isNewAddress != true) {
            CommonUtils.logDebug("更改地址的地址ADDRESSID2:" + addressId);

            addparam.params.put("addressId", addressId);
        } else {
            addparam.params.put("cityName", cityName);
        }

        addparam.params.put("userName", userName);

        addparam.params.put("mobile", mobile);

        addparam.params.put("proCode", proCode);

        addparam.params.put("cityCode", cityCode);

        addparam.params.put("areaCode", areaCode);

        addparam.params.put("userAddr", userAddr);

        addparam.params.put("areaInfo", areaInfo);

        // lng and lat can still be null here if geocoding did not succeed within the five-second
        // wait.
        addparam.params.put("lng", lng);

        addparam.params.put("lat", lat);

        NetworkTaskStarter.execute(this, addparam, new ResultCallback() {
            @Override
            public void onResult(String response) {
                CommonUtils.logDebug("新建收货地址：response = " + response);

                if (!CommonUtils.isEmptyValue(response)) {
                    ResponseG_ShoppingCart_postindent_data postAddress = JSON.parseObject(response,
                            ResponseG_ShoppingCart_postindent_data.class);
                    // On code 200, the finally block runs handleResultNavigation whether
                    // decryption succeeds or throws, so a saved address always leads on to
                    // navigation.
                    if (postAddress.code == 200) {
                        CommonUtils.dismissLoading();
                        try {
                            // 解密
                            String jsonDecrypt = SecretKeyDecryptor.decrypt(postAddress.data);

                            CommonUtils.logDebug("创建收货地址成功后解密数据：" + jsonDecrypt);

                            if (jsonDecrypt != null) {

                                ResponseM_PC_Address_add address = JSON.parseObject(jsonDecrypt,
                                        ResponseM_PC_Address_add.class);
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {

                            CommonUtils.logDebug("回到原来界面");
                            handleResultNavigation();

                        }

                    } else {
                        CommonUtils.dismissLoading();
                        // 错误提示
                        if (postAddress.code != 401) {
                            // Any code other than 401 shows the server message in a confirm
                            // dialog. A 401 instead triggers an automatic login whose
                            // ResubmitCallback repeats collection and validation.
                            CommonUtils.showConfirmDialog(Create_NewAddressActivity.this, postAddress.msg,
                                    new ErrorHandlingCallback(postAddress.code, 1));
                        } else {
                            // 重新登录
                            LoginHelper.autoLogin(Create_NewAddressActivity.this, new ResubmitCallback(1));
                        }
                    }

                } else {
                    // An empty response only produces an alert, and only while the activity is not
                    // finishing.
                    CommonUtils.dismissLoading();
                    if (Create_NewAddressActivity.this != null && !Create_NewAddressActivity.this.isFinishing()) {
                        CommonUtils.showAlertDialog(Create_NewAddressActivity.this, "加载数据失败，请重新再试");
                    }
                }

            }

        }, 1);
    }

    /** 获取收货地址的细节 */
    private void collectFormData() {
        // Copies the form and the selected area into the fields that postAddress sends. areaInfo
        // is always "province city area" with single spaces, and userAddr is just the street text.
        // The three codes are looked up by name in AreaDataLoader's id maps, so each code is
        // whatever its map returns for that name.
        userName = consigneeNameInput.getText().toString();
        mobile = mobileInput.getText().toString();
        areaInfo = AreaDataLoader.selectedProvince + " " + AreaDataLoader.selectedCity + " "
                + AreaDataLoader.selectedArea;
        street = streetInput.getText().toString();
        userAddr = street;
        cityName = AreaDataLoader.selectedCity;

        // 取出省份，城市，区域的编号
        if (!AreaDataLoader.provinceIdMap.isEmpty() || AreaDataLoader.provinceIdMap != null) {
            proCode = AreaDataLoader.provinceIdMap.get(AreaDataLoader.selectedProvince);
        }
        if (!AreaDataLoader.provinceIdMap.isEmpty() || AreaDataLoader.provinceIdMap != null) {
            cityCode = AreaDataLoader.cityIdMap.get(AreaDataLoader.selectedCity);
        }

        if (!AreaDataLoader.provinceIdMap.isEmpty() || AreaDataLoader.provinceIdMap != null) {
            areaCode = AreaDataLoader.areaIdMap.get(AreaDataLoader.selectedArea);
        }

        CommonUtils.logDebug("userName:" + userName);
        CommonUtils.logDebug("mobile:" + mobile);
        CommonUtils.logDebug("areaInfo:" + areaInfo);
        CommonUtils.logDebug("street:" + street);

        CommonUtils.logDebug("userAddr:" + userAddr);

        CommonUtils.logDebug("proCode:" + proCode);
        CommonUtils.logDebug("cityCode:" + cityCode);
        CommonUtils.logDebug("areaCode:" + areaCode);

    }

    /** 用于编辑地址时，填充表单 */
    private void fillEditForm() {
        // Edit-mode setup. areaInfo must split into at least three space-separated parts, or
        // reading area[1] or area[2] throws. Example: "P C A" gives province P, city C and
        // district A, each located by its index in the AreaDataLoader name lists.
        titleText.setText("编辑收货地址");
        addressId = AddressServiceActivity.selectedAddress.addressId;

        consigneeNameInput.setText(AddressServiceActivity.selectedAddress.userName);
        mobileInput.setText(AddressServiceActivity.selectedAddress.mobile);
        areaInfo = AddressServiceActivity.selectedAddress.areaInfo;
        CommonUtils.logDebug("省市区：" + areaInfo);
        CommonUtils.logDebug("userAddr：" + AddressServiceActivity.selectedAddress.userAddr);
        // The wheels start at the address's own area, which collectFormData reads back on save.
        String[] area = areaInfo.split(" ");
        provinceWheel.setCurrentItem(Arrays.asList(AreaDataLoader.provinceNames).indexOf(area[0]));
        // This lookup uses AreaDataLoader.selectedProvince rather than area[0], so it depends on
        // the province wheel change above having updated that field; the district line likewise
        // depends on selectedCity.
        cityWheel.setCurrentItem(Arrays.asList(AreaDataLoader.cityNamesByProvince.get(AreaDataLoader.selectedProvince)).indexOf(area[1]));
        districtWheel.setCurrentItem(Arrays.asList(AreaDataLoader.areaNamesByCity.get(AreaDataLoader.selectedCity)).indexOf(area[2]));
        areaInfoText.setText(areaInfo);
        streetInput.setText(AddressServiceActivity.selectedAddress.userAddr);
    }

    // 异步获取经纬度坐标

    private void geocodeAddress() {
        // 初始化经纬度
        if (geoCoder == null) {
            geoCoder = GeoCoder.newInstance();

            geoCoder.setOnGetGeoCodeResultListener(this);
        }
        // The province goes in as the city option, and city, district and street are joined
        // without separators as the address. Example: city "X", district "Y" and street "Z 1" give
        // the address "XYZ 1". The result arrives asynchronously in onGetGeoCodeResult.
        String proAddr = AreaDataLoader.selectedProvince;
        String city = AreaDataLoader.selectedCity + AreaDataLoader.selectedArea + street;

        CommonUtils.logDebug("要获取经纬度的地址：" + proAddr + city);

        // 对地址去查询经纬度
        geoCoder.geocode(new GeoCodeOption().city(proAddr).address(city));
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
        // A null result or any error leaves lat and lng unchanged, so the timed submit goes ahead
        // with whatever values they already held.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            CommonUtils.logDebug("抱歉，未能定位到该收货地址");

        } else {
            // 设置经纬度
            lat = result.getLocation().latitude + "";
            lng = result.getLocation().longitude + "";

        }

    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult arg0) {

    }

    @Override
    protected void onDestroy() {
        // Releases the geocoder that geocodeAddress created.
        if (geoCoder != null) {
            geoCoder.destroy();
            geoCoder = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
        case R.id.personalcenter_account_security_back:
            onBackPressed();
            break;
        case R.id.tv_addressmanager_create_newAddress_save:
            CommonUtils.hideKeyboard(this, streetInput);
            // 校验表单数据，提交请求
            collectFormData();
            // The save tap reads the form, validates it and schedules the submit. It then always
            // hides the picker panel and resets areaPanelShown, so the next tap on the label opens
            // the panel again.
            validateAndSave(userName, mobile, areaInfo, street);
            proCityAreaLayout.setVisibility(View.GONE);
            areaPanelShown = true;
            break;
        case R.id.tv_newAddress_areaInfo:
            CommonUtils.hideKeyboard(this, mobileInput);
            // True means the panel is hidden, so this tap shows it; otherwise the tap hides it.
            if (areaPanelShown == true) {
                proCityAreaLayout.setVisibility(View.VISIBLE);
                areaPanelShown = false;
            } else {
                areaPanelShown = true;
                proCityAreaLayout.setVisibility(View.GONE);
            }
            break;
        }
    }

    private void handleResultNavigation() {
        // Runs from the success path's finally block once the server has accepted the address.
        switch (flag) {
        case 2:
            notifyFillIndentCallback();
            break;
        case 4:
            CommonUtils.logDebug("回到地址列表");
            finish();
            break;
        }
    }

    private void notifyFillIndentCallback() {
        // Turns off the order screen's needReload flag and calls its listener. This screen
        // finishes only when that listener is set; otherwise it stays open.
        ShoppingCart_FillIndentActivity.needReload = false;
        if (ShoppingCart_FillIndentActivity.addressRefreshListener != null) {
            ShoppingCart_FillIndentActivity.addressRefreshListener.onSuccess();
            CommonUtils.logDebug("新建地址界面：执行该回调方法了");
            finish();
        }
    }

    /**
     * All four values must be non-empty, and the mobile must then pass isValidMobile. Only then
     * does it show loading, start a five-second SubmitCountdownTimer and begin geocoding.
     * postAddress therefore runs five seconds later whether or not the coordinates have arrived.
     */
    private void validateAndSave(String userName2, String mobile2, String areaInfo2, String street2) {

        // 省市区信息不能为空
        if ("".equals(userName2) || userName2 == null || "".equals(mobile2) || mobile2 == null || "".equals(areaInfo2)
                || areaInfo2 == null || "".equals(street2) || street2 == null) {
            ToastHelper.showToast(getApplicationContext(), "您的收货地址信息不能为空");
            return;
        }

        if ("".equals(mobile2) || mobile2 == null) {
            return;
        } else if (!isValidMobile(mobile2)) {
            // 手机号格式不对
            ToastHelper.showToast(this, "  请正确输入手机号格式  ");

        } else {
            CommonUtils.logDebug("输入无误了");
            CommonUtils.showLoading(Create_NewAddressActivity.this, true);
            // 开始计时，判断假如计时完毕，提交收货地址
            countDownTimer = new SubmitCountdownTimer(5000L, 1000L);
            countDownTimer.start();

            // 开始异步获取经纬度坐标
            geocodeAddress();
            CommonUtils.logDebug("-------------获取经纬度：计时开始----------------");
        }
    }

    /** 验证前台数据是否符合 */
    public boolean isValidMobile(String mobile) {
        // Accepts exactly 11 digits that start with 1 followed by 3, 4, 5 or 8. For example,
        // "13812345678" passes, while "12812345678" and "1381234567" fail.
        return mobile.matches("^[1][3458][0-9]{9}$"); // 验证手机号
    }

    /** @功能：计时结束后，向服务器提交收货地址 */
    class SubmitCountdownTimer extends CountDownTimer {
        public SubmitCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            CommonUtils.logDebug("---------------------时间到，提交收货地址--------------------");
            // 提交收货地址，向服务器
            postAddress();
        }

        /**
         * onTick does nothing; only the end of the countdown matters. With 5000 ms and a 1000 ms
         * interval, the submit fires once after five seconds.
         */
        @Override
        public void onTick(long millisUntilFinished) {
        }
    };

    /** 处理失败后点击提交的回调方法 */
    class ResubmitCallback implements LoginCallback {
        /**
         * Selects what to retry after login: 1 re-collects the form and validates it again, which
         * restarts the timer and the geocoding.
         */
        private int actionType;

        public ResubmitCallback(int actionType) {
            this.actionType = actionType;
        }

        @Override
        public void onSuccess() {
            CommonUtils.showLoading(Create_NewAddressActivity.this, true);
            switch (actionType) {
            case 1:
                collectFormData();
                validateAndSave(userName, mobile, areaInfo, street);
                break;
            }
        }
    }

    /** 处理第一次登录失败时弹出的提示框的回调方法 */
    class ErrorHandlingCallback implements LoginCallback {
        private int errorCode;
        private int actionType;

        public ErrorHandlingCallback(int errCode, int aType) {
            this.errorCode = errCode;
            this.actionType = aType;
        }

        @Override
        public void onSuccess() {
            // Acts only on errorCode 401: it clears the stored session and opens the login dialog
            // with a ResubmitCallback that retries after login. The dialog type is 25 for
            // actionType 1 and 0 otherwise. Other codes do nothing further.
            switch (errorCode) {
            case 401:
                SessionUtil.clearSession(getApplicationContext());
                int dialogType = 0;
                switch (actionType) {
                case 1:
                    dialogType = 25;
                    break;
                }
                LoginDialog.show(Create_NewAddressActivity.this, dialogType, new ResubmitCallback(actionType));
                break;
            }
        }
    }

}
