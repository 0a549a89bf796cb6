/*
 * Drives the app's startup the way a user would: it builds the splash activity, runs the main
 * looper for four seconds, then builds the screen the splash started from its intent. It moves
 * that screen's ViewPager to page index 2 and builds the home activity from the intent the guide
 * then starts. Once the application has a city list and the shop request flag is down, it prints
 * the chain of screens, the tab labels, the city and its id, and every visible non-empty text
 * under the first tab's window.
 */
package com.evritro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.jallano.sidepurchase.R;

import com.evritro.application.DemoApplication;
import com.evritro.view.FristActivity;
import com.evritro.view.GuidingActivity;
import com.evritro.view.Home_First;
import com.evritro.view.HomesActivity;

import common.util.ShopActionHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The start command (not one of the tests: `mvn -q test -Dtest=StartApp`): the launcher against the in-process shop
 * server, through the splash and the first-run guide into the home screen, whose texts it prints.
 */
public class StartApp extends ShopTestCase {

	@Test
	public void start() {
		Activity splash = Robolectric.buildActivity(FristActivity.class).setup().get();
		// Advances the main looper by four seconds of virtual time so delayed work the splash
		// posted has run before its started intent is read.
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		Intent guide = shadowOf(splash).getNextStartedActivity();
		GuidingActivity guiding = Robolectric.buildActivity(GuidingActivity.class, guide).setup().get();
		((ViewPager) guiding.findViewById(R.id.viewPager_guide)).setCurrentItem(2);
		waitFor("the home screen", () -> shadowOf(guiding).peekNextStartedActivity() != null);
		HomesActivity homes = Robolectric.buildActivity(HomesActivity.class, shadowOf(guiding).getNextStartedActivity())
				.setup().get();
		Home_First first = tab(homes, Home_First.class);
		DemoApplication app = (DemoApplication) homes.getApplication();
		waitFor("the home page", () -> app.getCityList() != null && !ShopActionHelper.isRequesting);

		// replaceAll removes everything up to the last dot, so com.evritro.view.GuidingActivity
		// prints as GuidingActivity.
		System.out.println("FristActivity -> " + guide.getComponent().getClassName().replaceAll(".*\\.", "") + " -> HomesActivity");
		StringBuilder tabs = new StringBuilder("tabs:");
		RadioGroup group = (RadioGroup) homes.findViewById(R.id.home_radio_button_group);
		for (int i = 0; i < group.getChildCount(); i++) {
			RadioButton tab = (RadioButton) group.getChildAt(i);
			// The checked tab is bracketed: a checked tab labeled X appends " [X]", any other
			// appends " X".
			tabs.append(tab.isChecked() ? " [" + tab.getText() + "]" : " " + tab.getText());
		}
		System.out.println(tabs);
		System.out.println("city: " + app.getCity() + " (cityId " + HomesActivity.cityId + ")");
		print(first.getWindow().getDecorView());
	}

	/**
	 * Depth-first walk that prints each non-empty TextView text indented by two spaces; a view
	 * that is not VISIBLE returns at once, so none of its children are reached either.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		// The instanceof test sits in the loop condition, so a plain View runs zero iterations and
		// the cast is never reached for it.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			print(((ViewGroup) view).getChildAt(i));
		}
	}
}
