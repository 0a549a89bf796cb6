/*
 * Address-list reply holding its PC_Address entries under data.
 */
package info.response;

import com.evritro.bean.PC_Address;

import java.util.List;

public class ResponseM_PC_Address extends BaseResponse {
	public List<PC_Address> data;
}
