/*
 * Tests the QR scanner screen, feeding it an image through the stub.camera system property. A
 * store's own code, taken from store/getInfo, must open the store page with that store id, add one
 * entry to the local capture history, show that entry in the history screen, and then be removed
 * through the clear dialog. An image with no store code must only raise a toast, start nothing and
 * leave the history empty.
 */
package com.evritro.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evritro.ShopTestCase;
import com.evritro.view.NearShopActivity;
import com.evritro.view.SosHaveActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.jallano.sidepurchase.R;
import cn.jallano.sidepurchase.database.LocalStore;

public class CaptureActivityTest extends ShopTestCase {

	/**
	 * Runs after every test so the image set by scan never carries over into the next test.
	 */
	@After
	public void lensCovered() {
		System.clearProperty("stub.camera");
	}

	/** Points the camera at the image and lets the scanner look until it opens a screen or says it found nothing. */
	private static CaptureActivity scan(String image) {
		// Set before the activity is built so the property is in place from the scanner's first
		// lifecycle step.
		System.setProperty("stub.camera", image);
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		// Either outcome ends the wait: a started screen for a recognized code, or any toast for
		// an image without one.
		waitFor("the scan", () -> shadowOf(capture).peekNextStartedActivity() != null
				|| ShadowToast.getTextOfLatestToast() != null);
		return capture;
	}

	/** The scan history, opened from the scanner's title bar. */
	private static SosHaveActivity history(CaptureActivity capture) {
		capture.findViewById(R.id.create_host).performClick();
		return Robolectric.buildActivity(SosHaveActivity.class, shadowOf(capture).getNextStartedActivity()).setup().get();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void aScannedStoreCodeOpensThatStoreWhichThenShowsInTheScanHistory() throws Exception {
		// The qCode value the server returns for store 221 is handed to the camera stub as the
		// image to scan.
		CaptureActivity capture = scan(post("store/getInfo", "storeId", "221").getString("qCode"));

		Intent opened = shadowOf(capture).getNextStartedActivity();
		assertEquals(NearShopActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("221", opened.getStringExtra("STORID"));
		NearShopActivity shop = Robolectric.buildActivity(NearShopActivity.class, opened).setup().get();
		// A non-empty address text marks the store page's data as loaded.
		waitFor("the store's page", () -> text(shop.getWindow().getDecorView(), R.id.store_address_text).length() > 0);
		LocalStore store = new LocalStore(shop);
		// The history entry is written after the store page opens, so the local table is awaited
		// until it has a row before the history screen is opened.
		waitFor("the record", () -> !store.queryCaptureHistory().isEmpty());

		SosHaveActivity history = history(capture);
		ListView list = (ListView) history.findViewById(R.id.sos2_listView);
		// A null convertView makes the adapter inflate a fresh row for position 0, independent of
		// whether the ListView has laid out children.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("鲜果时光", text(row, R.id.sos3_textView1));
		assertEquals("北京市朝阳区朝阳北路甲6号", text(row, R.id.sos3_textView2));
		// Clicking the entry reopens the same store, carrying 221 in the STORID extra.
		row.performClick();
		assertEquals("221", shadowOf(history).getNextStartedActivity().getStringExtra("STORID"));

		// sos_text2 opens the clear confirmation; positiveButton2 confirms it, after which the
		// list hides, the empty panel shows and the table has zero rows.
		history.findViewById(R.id.sos_text2).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton2).performClick();
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(View.VISIBLE, history.findViewById(R.id.sos2_relat).getVisibility());
		assertEquals(0, store.queryCaptureHistory().size());
		store.close(LocalStore.captureHistoryTable);
	}

	@Test
	public void anImageWithoutAStoreCodeOpensNothingAndTheHistoryStaysEmpty() {
		// The avatar image from the test server's port holds no store code.
		CaptureActivity capture = scan("http://127.0.0.1:" + server().port() + "/img/avatar.png");

		assertEquals("未识别到店铺二维码", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(capture).getNextStartedActivity());
		SosHaveActivity history = history(capture);
		assertEquals(View.GONE, history.findViewById(R.id.sos2_listView).getVisibility());
		// The clear control is hidden as well when there is nothing to clear.
		assertEquals(View.GONE, history.findViewById(R.id.sos_text2).getVisibility());
		assertEquals("暂无扫描记录", text(history.getWindow().getDecorView(), R.id.empty_text));
	}
}
