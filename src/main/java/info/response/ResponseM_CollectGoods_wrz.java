/*
 * Collected-goods reply: a list of goods and the total record count.
 */
package info.response;

import com.evritro.bean.Home_goods;

import java.util.List;

public class ResponseM_CollectGoods_wrz extends BaseResponse {
	public List<Home_goods> data;
	public int recordCount;
}
