/*
 * Opens the store page for store 218 and follows its address row to the detail sheet. It checks
 * the sheet's texts and its photo grid, whose first photo opens a full-screen image that closes
 * when tapped.
 */
package com.evritro.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.evritro.ShopTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.jallano.sidepurchase.R;

/** The store detail sheet: basic info and the shop-environment photos. */
public class SuperMarket_DetailActivityTest extends ShopTestCase {

	@Test
	public void showsBasicInfoAndEnvironmentPhotos() {
		NearShopActivity store = Robolectric.buildActivity(NearShopActivity.class, new Intent().putExtra("STORID", "218")).setup().get();
		// The wait ends once a text from store 218's data appears on screen.
		waitFor("store", () -> withText(store.getWindow().getDecorView(), "真便宜") != null);
		store.findViewById(R.id.nearshop_address_chang).performClick();
		// Only the extras of the started intent are copied into a fresh intent for the sheet.
		Intent withStore = new Intent().putExtras(shadowOf(store).getNextStartedActivity());
		SuperMarket_DetailActivity sheet = Robolectric.buildActivity(SuperMarket_DetailActivity.class, withStore).setup().get();
		// The sheet's lower texts, from the address down, are compared as one newline-separated
		// string.
		assertTrue(shown(sheet.getWindow().getDecorView()).endsWith("地址：\n北京市朝阳区朝阳北路101号\n电话：\n010-85550101\n"
				+ "营业时间：\n08:00-22:00\n店铺简介\n生鲜 粮油 日用\n商品数：4　送达时间：30分钟　起送价：20\n"));

		sheet.findViewById(R.id.nearshopmassage_text2).performClick();
		GridView photos = (GridView) sheet.findViewById(R.id.envment_gridview);
		// The second tab loads the environment photos separately, so the grid is awaited until it
		// holds three.
		waitFor("photos", () -> photos.getChildCount() == 3);
		photos.getChildAt(0).performClick();
		Intent photo = shadowOf(sheet).getNextStartedActivity();
		assertTrue(photo.getStringExtra("URL").endsWith("/img/env.png"));
		ErWeiMaImage image = Robolectric.buildActivity(ErWeiMaImage.class, photo).setup().get();
		image.findViewById(R.id.show_imageView1).performClick();
		assertTrue(image.isFinishing());
	}
}
