/*
 * Passes a null activity and request code 0 to NetworkTaskStarter.execute.
 */
package common.http;

/**
 * 不依赖Activity的请求，结果在主线程回调
 */
public class SimpleRequestStarter {
	public static void execute(RequestParams params, ResultCallback callback) {
		NetworkTaskStarter.execute(null, params, callback, 0);
	}
}
