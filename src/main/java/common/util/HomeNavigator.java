/*
 * Switches to the home screen through one shared Intent and then finishes the calling activity.
 * The view index is passed through the static HomesActivity.currentView rather than an extra, and
 * it is set before the screen starts.
 */
package common.util;

import android.app.Activity;
import android.content.Intent;

import com.evritro.view.HomesActivity;

public class HomeNavigator {
    private static Intent sharedIntent = new Intent();

    public static void openHome(Activity activity, int viewIndex) {

        sharedIntent.setClass(activity, HomesActivity.class);
        HomesActivity.currentView = viewIndex;
        activity.startActivity(sharedIntent);
        activity.finish();
    }
}
