package common.util;

import android.content.Context;

import cn.jallano.sidepurchase.database.LocalStore;

import java.util.List;
import java.util.Map;

public class SearchHistoryHelper {
    /**
     * 保存搜索历史
     *
     * @param context
     * @param keyword
     */
    public static void saveKeyword(Context context, String keyword) {
        LocalStore localStore = new LocalStore(context);
        List<Map<String, Object>> keyword_list = loadKeywords(context);
        CommonUtils.logDebug("goods:keyword_list:" + keyword_list);
        if (ListNullChecker.nullIfEmpty(keyword_list) != null) {
            // 遇到与关键字不同的记录即保存并返回
            for (int j = 0; j < keyword_list.size(); j++) {
                if (!keyword.trim().equals(
                        keyword_list.get(j).get("KEYWORD").toString().trim())) {
                    localStore.insertSearchGoods(keyword);
                    return;
                }
            }
            return;
        }
        localStore.insertSearchGoods(keyword);
    }

    /**
     * 读取搜索历史列表
     *
     * @param context
     */
    public static List<Map<String, Object>> loadKeywords(Context context) {
        LocalStore localStore = new LocalStore(context);
        List<Map<String, Object>> keyword_list = localStore.querySearchGoods();
        if (ListNullChecker.nullIfEmpty(keyword_list) == null) {
            return null;
        } else {
            return keyword_list;
        }
    }
    /**
     * 保存搜索历史
     *
     * @param context
     * @param keyword
     */
    public static void saveShopKeyword(Context context, String keyword) {
        LocalStore localStore = new LocalStore(context);
        List<Map<String, Object>> keyword_list = loadShopKeywords(context);
        CommonUtils.logDebug("shop:keyword_list:" + keyword_list);
        if (ListNullChecker.nullIfEmpty(keyword_list) != null) {
            // 遇到与关键字不同的记录即保存并返回
            for (int i = 0; i < keyword_list.size(); i++) {
                if (!keyword.trim().equals(
                        keyword_list.get(i).get("KEYWORD").toString())) {
                    localStore.insertSearchShop(keyword);
                    return;
                }
            }
            return;
        }
        localStore.insertSearchShop(keyword);
    }
    /**
     * 读取搜索历史列表
     *
     * @param context
     */
    public static List<Map<String, Object>> loadShopKeywords(Context context) {
        LocalStore localStore = new LocalStore(context);
        List<Map<String, Object>> keyword_list = localStore.querySearchShops();
        if (ListNullChecker.nullIfEmpty(keyword_list) == null) {
            return null;
        } else {
            return keyword_list;
        }
    }
}
