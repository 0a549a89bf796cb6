/*
 * Pending-payment reply: a page of PC_Shops entries with record count, page number, page size and
 * page count.
 */
package info.response;

import com.evritro.bean.PC_Shops;

import java.util.List;

public class ResponseM_PC_WaitPayIndent_wrz extends BaseResponse {
	public List<PC_Shops> data;
	public int recordCount, pageNo, pageSize, pageCount;
}
