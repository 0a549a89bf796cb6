/*
 * Callback that carries a string id together with an int position.
 */
package common.util;

public interface StringIntCallback {
    void onResult(String id, int position);
}
