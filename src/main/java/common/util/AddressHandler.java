/*
 * Declares no methods, so implementing it adds no behaviour.
 */
package common.util;

public interface AddressHandler {
}
