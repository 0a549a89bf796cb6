/*
 * Opens the goods detail screen, passing the goods id as the GOODSID extra and the collect flag as
 * the COLLECT extra.
 */
package common.util;

import android.app.Activity;
import android.content.Intent;

import com.evritro.view.GoodDerailActivity;

public class GoodsDetailNavigator {
    static Intent sharedIntent = null;

    public static void openGoodsDetail(Activity activity,
                                       String goodsId, Boolean collectFlag) {
        // One Intent is created lazily and reused; each call overwrites its target class and both
        // extras before starting it.
        if(sharedIntent==null){
            sharedIntent = new Intent();
        }

        sharedIntent.setClass(activity,
                GoodDerailActivity.class);
        sharedIntent.putExtra("GOODSID", goodsId);
        sharedIntent.putExtra("COLLECT", collectFlag);
        activity.startActivity(sharedIntent);
    }
}
