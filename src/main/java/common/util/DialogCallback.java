/*
 * Adds nothing to LoginCallback; implementers supply onSuccess only.
 */
package common.util;

public interface DialogCallback extends LoginCallback {
}
