/*
 * Single-method callback that receives a LocationAddress through onLocated.
 */
package common.util;

import com.evritro.bean.LocationAddress;

public interface LocationCallback {
    void onLocated(LocationAddress address);
}
