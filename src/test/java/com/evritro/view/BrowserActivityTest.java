/*
 * Checks that the browser screen loads the URL from its ACTIVITYURL extra into its WebView with
 * JavaScript enabled and shows a fixed title; it runs on the plain Robolectric runner.
 */
package com.evritro.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import cn.jallano.sidepurchase.R;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

	@Test
	public void opensThePageItIsGivenUnderItsTitle() {
		Intent intent = new Intent().putExtra("ACTIVITYURL", "http://localhost/promotion.html");
		BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();

		assertEquals("优惠活动", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
		WebView webView = (WebView) activity.findViewById(R.id.webkit);
		// Robolectric's WebView shadow records the last URL handed to loadUrl without fetching it.
		assertEquals("http://localhost/promotion.html", Shadows.shadowOf(webView).getLastLoadedUrl());
		assertTrue(webView.getSettings().getJavaScriptEnabled());
	}
}
