/*
 * System-news reply: one page of PC_News entries and the page count.
 */
package info.response;

import com.evritro.bean.PC_News;

import java.util.List;

public class ResponseM_PC_SystemNews extends BaseResponse {
	public List<PC_News> data;
	public int pageCount;
}
