/*
 * Receives the raw reply text; each implementation parses it itself.
 */
package common.http;

/**
 * 请求结果回调，在主线程执行；失败时response为null
 */
public interface ResultCallback {
	void onResult(String response);
}
