/*
 * Version-update reply carrying one VersionData object under data.
 */
package info.response;

import com.evritro.bean.VersionData;

public class ResponseM_PC_VersionUpdate extends BaseResponse {
	public VersionData data;
}
