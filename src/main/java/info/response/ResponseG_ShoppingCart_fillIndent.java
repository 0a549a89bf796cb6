package info.response;

import com.evritro.bean.Cart_Indent;

/**
 * 填写订单页的配送方式、支付方式和运费
 */
public class ResponseG_ShoppingCart_fillIndent extends Cart_Indent {
}
