/*
 * Stores a shipping address in two places: as separate preference keys and as a row in the local
 * address table keyed by user id. restoreAddress unpacks a PC_Address and hands its fields to
 * saveAddressFields. saveDefaultAddress copies the address into a UserAddress and writes it on a
 * background thread. The single instance holds no state of its own, so each call works only from
 * its arguments and the stored preferences.
 */
package common.util;

import android.content.Context;

import cn.jallano.sidepurchase.database.LocalStore;

import com.evritro.bean.PC_Address;
import com.evritro.bean.UserAddress;
import com.evritro.utils.PreferenceUtils;

public class AddressManager {
    private static AddressManager instance;

    /**
     * Created lazily on the first call; later calls return the same object.
     */
    public static AddressManager getInstance() {
        if (instance == null) instance = new AddressManager();
        return instance;
    }

    public void saveAddressFields(Context context,String userName,String mobile,String userAddr,String addressId) {
        // 缺省地址的信息
        PreferenceUtils.saveConfig(context, "OldAddressId", PreferenceUtils.getConfig(context, "addressId", ""));
        PreferenceUtils.saveConfig(context, "userName", userName);
        PreferenceUtils.saveConfig(context, "mobile", mobile);
        PreferenceUtils.saveConfig(context, "userAddr", userAddr);
        // Written last, after its earlier value was copied to OldAddressId, so the two keys hold
        // the new and the previous address id.
        PreferenceUtils.saveConfig(context, "addressId", addressId);
    }

    public void restoreAddress(Context context,PC_Address address) {
        // 地址Id
        String addressId= address.addressId;
        // 用户名字
        String userName = address.userName;
        // 用户手机号码
        String mobile = address.mobile;
        // 用户地址
        String userAddr = address.userAddr;
        CommonUtils.logDebug("从缓村中存的userName:" + userName);
        CommonUtils.logDebug("从缓村中存的mobile:" + mobile);
        CommonUtils.logDebug("从缓村中存的userAddr:" + userAddr);
        CommonUtils.logDebug("从缓村中存的addressId:" + addressId);
        saveAddressFields(context, userName, mobile, userAddr, addressId);

    }

    public void saveDefaultAddress(LocalStore localStore, Context context, PC_Address address) {

        // Null when no user id is stored; that case decides both the USERID written below and
        // whether the table is searched at all.
        final String userId = PreferenceUtils.getConfig(context, "USERID", null);// 本地数据USERID字段

        CommonUtils.logDebug("默认收货地址工具用户id:" + userId);

        final UserAddress UserAddress = new UserAddress();
        if(userId!=null){
            UserAddress.USERID = userId;
        }else{
            UserAddress.USERID = "无";
        }


        CommonUtils.logDebug("用户userAddress.USERID:" + UserAddress.USERID);
        CommonUtils.logDebug("列表选中或创建的要存储的userAddress.LAT:" + address.lat);
        CommonUtils.logDebug("列表选中或创建的userAddress.areaInfo:" + address.areaInfo);

        // 根据列表项选中的进行加入和修改
        UserAddress.ADDRESSID = address.addressId;
        UserAddress.USERNAME = address.userName;
        UserAddress.MOBILE = address.mobile;
        UserAddress.USERADDR = address.userAddr;

        UserAddress.LAT = address.lat;
        UserAddress.LNG = address.lng;
        UserAddress.AREAINFO = address.areaInfo;

        // The lookup and write run on a new thread, so this method returns before the row is
        // stored and the caller gets no signal when it finishes.
        new Thread(new Runnable() {
            @Override
            public void run() {

                // 查询该用户的默认地址
                UserAddress address = null;
                // Inside the thread, address names the stored row and hides the method parameter.
                // With no stored user id the lookup is skipped, so the row is always inserted.
                if(userId!=null){
                    address = localStore.findAddress(LocalStore.userAddressTable, userId);

                }
                if (address == null) {// 加入本地地址表
                    CommonUtils.logDebug("默认地址新加入");
                    localStore.insertAddress(UserAddress);
                } else {// 更新本地地址表

                    CommonUtils.logDebug("默认地址更新USERID:"
                            + localStore.findAddress(LocalStore.userAddressTable, address.USERID).USERID);
                    CommonUtils.logDebug("默认地址更新");
                    // An existing row is overwritten with the new fields, matched by the same
                    // userId used for the lookup.
                    localStore.updateAddress(LocalStore.userAddressTable, UserAddress,userId);
                }
            }
        }).start();
    }

}
