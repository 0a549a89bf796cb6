/*
 * Adds nothing to LoginCallback; only onSuccess must be implemented.
 */
package common.util;

public interface OnAction extends LoginCallback {
}
