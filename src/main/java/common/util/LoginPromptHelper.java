/*
 * Picks a Chinese login prompt for a numeric request type and puts it on a TextView, so the login
 * screen can say which action is waiting on the login.
 */
package common.util;

import android.widget.TextView;

/**
 * 登录提示文字工具类
 * 根据请求类型设置对应的登录提示文字
 */
public class LoginPromptHelper {
    /**
     * 设置登录提示文字
     * @param textView 目标TextView
     * @param requestType 请求类型
     */
    public static void setLoginPrompt(TextView textView, int requestType) {
        String title = null;
        
        CommonUtils.logDebug("登录title:" + title);
        
        // Types 1 to 29 plus 116 and 161 have prompts. Some types share a text: 12 and 13, and
        // also 27 and 29. Any other value leaves title null.
        switch (requestType) {
            case 1:
                title = "登录后即可立即收藏此店铺";
                break;
            case 2:
                title = "登录后即可立即取消收藏此店铺";
                break;
            case 3:
                title = "登录后即可立即进入购物车";
                break;
            case 4:
                title = "登录后即可立即选择收货地址";
                break;
            case 5:
                title = "登录后即可立即收藏此商品";
                break;
            case 6:
                title = "登录后即可立即取消收藏此商品";
                break;
            case 7:
                title = "登录后即可立即加入购物车";
                break;
            case 8:
                title = "登录后即可立即重新加载数据";
                break;
            case 9:
                title = "登录后即可立即重新加载更多数据";
                break;
            case 10:
                title = "登录后即可立即选中的收藏商品";
                break;
            case 11:
                title = "登录后即可立即删除选中的商品";
                break;
            case 12:
                title = "登录后即可立即修改商品数量";
                break;
            case 13:
                title = "登录后即可立即修改商品数量";
                break;
            case 14:
                // Type 14 gets the bare word for login, with no pending action named.
                title = "登录";
                break;
            case 15:
                title = "登录后即可立即提交订单";
                break;
            case 16:
                title = "登录后即可立即获取订单列表";
                break;
            case 17:
                title = "登录后即可立即取消订单";
                break;
            case 18:
                title = "登录后即可立即支付订单";
                break;
            case 19:
                title = "登录后即可立即确认收货";
                break;
            case 20:
                title = "登录后即可立即提交评论";
                break;
            case 21:
                title = "登录后即可立即获取系统消息";
                break;
            case 22:
                title = "登录后即可立即获取收货地址列表";
                break;
            case 23:
                title = "登录后即可立即删除选中收货地址";
                break;
            case 24:
                title = "登录后即可立即修改收货地址";
                break;
            case 25:
                title = "登录后即可立即创建收货地址";
                break;
            case 26:
                title = "登录后即可立即获取收藏店铺列表";
                break;
            case 27:
                title = "登录后即可立即获取更多数据";
                break;
            case 28:
                title = "登录后即可立即获取收藏商品列表";
                break;
            case 29:
                title = "登录后即可立即获取更多数据";
                break;
            // 161 and 116 lie outside the 1 to 29 run, so a caller must pass these exact values to
            // get these prompts.
            case 161:
                title = "登录后即可立即获取更多订单";
                break;
            case 116:
                title = "登录后即可立即获取订单详情";
                break;
        }
        
        // With an unmatched type, the view keeps whatever text it already had instead of being
        // cleared.
        if (title != null) {
            textView.setText(title);
        }
    }
}
