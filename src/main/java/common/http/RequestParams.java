/*
 * NetworkTaskStarter form-encodes the raw params map, or JSON-encodes it when useEncryption is
 * set.
 */
package common.http;

import java.util.Map;

/**
 * 一次网络请求的参数：地址、参数表、是否加密
 */
public class RequestParams {
	public String url;
	@SuppressWarnings("rawtypes")
	public Map params;
	public boolean useEncryption;
}
