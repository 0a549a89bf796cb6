/*
 * Collected-shops reply: a list of stores and the total record count.
 */
package info.response;

import com.evritro.bean.MC_Stores;

import java.util.List;

public class ResponseM_CollectShops_wrz extends BaseResponse {
	public List<MC_Stores> data;
	public int recordCount;
}
