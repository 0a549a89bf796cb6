/*
 * Tests the shipping-address list and its create/edit form as a logged-in user. The list is built
 * through an ActivityController kept in a field: form pauses and stops it and save restarts and
 * resumes it, imitating the trip to the form and back, so openList must run before row, form or
 * save. Results are checked on screen, in the server's userCenter/getAddress data, and in the
 * default address cached in the local userAddressTable under the stored USERID. The area wheels
 * are driven by synthetic touches one row below their centre.
 */
package com.evritro.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evritro.ShopTestCase;
import com.evritro.bean.UserAddress;
import com.evritro.utils.PreferenceUtils;

import cn.jallano.sidepurchase.R;
import cn.jallano.sidepurchase.database.LocalStore;
import cn.jallano.sidepurchase.wheel.widgets.WheelView;
import common.util.AreaDataLoader;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class AddressServiceActivityTest extends ShopTestCase {
	/**
	 * Set by openList and reused by form and save to move the list through its lifecycle.
	 */
	private ActivityController<AddressServiceActivity> controller;
	private AddressServiceActivity list;

	/**
	 * Needed because these tests build the address screens directly, without the home screen that
	 * would have loaded the area data.
	 */
	@Before
	public void loadAreas() {
		// HomesActivity loads the area list at start
		AreaDataLoader.loadAreaData(RuntimeEnvironment.getApplication());
	}

	@Test
	public void addsAnAddressWithTheAreaWheelsThenEditsIt() throws Exception {
		loggedInUser();
		openList();
		list.findViewById(R.id.address_layout_add).performClick();
		Create_NewAddressActivity form = form();
		assertEquals("新建收货地址", text(form, R.id.create_address_title));
		type(form, R.id.tv_newAddress_comsigneeName, "张三");
		type(form, R.id.tv_newAddress_mobile, "13912345678");
		type(form, R.id.tv_newAddress_street, "漕溪北路1号");
		form.findViewById(R.id.tv_newAddress_areaInfo).performClick();
		assertEquals(View.VISIBLE, form.findViewById(R.id.layout_pro_city_area).getVisibility());
		// Only the province and district wheels are tapped; the city wheel keeps the entry it
		// holds after the province moves, and the next assertion fixes the resulting three-part
		// area text.
		tapTheRowBelow((WheelView) form.findViewById(R.id.id_province));
		tapTheRowBelow((WheelView) form.findViewById(R.id.id_district));
		assertEquals("上海市 上海市 徐汇区", text(form, R.id.tv_newAddress_areaInfo));
		save(form);
		assertEquals("张三", text(row(0), R.id.txtName));
		assertEquals("上海市 上海市 徐汇区漕溪北路1号", text(row(0), R.id.address_textView4));
		JSONObject saved = addresses().getJSONObject(0);
		// The saved address carries the area code of the picked district.
		assertEquals("310104", saved.getString("areaCode"));
		assertEquals("31.194006", saved.getString("lat")); // geocoded: 徐汇区

		// addressservice_textview2 toggles edit mode, and its label changes once editing is on.
		list.findViewById(R.id.addressservice_textview2).performClick();
		assertEquals("完成", text(list, R.id.addressservice_textview2));
		// In edit mode a row's linearLayout37 opens the form for that address instead of choosing
		// it.
		row(0).findViewById(R.id.linearLayout37).performClick();
		form = form();
		assertEquals("编辑收货地址", text(form, R.id.create_address_title));
		assertEquals("13912345678", text(form, R.id.tv_newAddress_mobile));
		type(form, R.id.tv_newAddress_street, "漕溪北路2号");
		save(form);
		// The row text changes only after the list reloads, so it is awaited rather than read at
		// once.
		waitFor("the edited row", () -> "上海市 上海市 徐汇区漕溪北路2号".equals(text(row(0), R.id.address_textView4)));
		assertEquals(1, addresses().size());
		// A count of one and the same addressId show the edit changed the address in place instead
		// of adding a second.
		assertEquals(saved.getString("addressId"), addresses().getJSONObject(0).getString("addressId"));
	}

	@Test
	public void picksTheDefaultAndDeletesAnAddress() throws Exception {
		loggedInUser();
		// add returns the id at index 0 of the server's list; the assertions below rely on the
		// newest address being listed first, so first holds the earlier address and second the
		// later one.
		String first = add("李四", "东城区"), second = add("王五", "海淀区");
		openList();
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.address_item_isChecked).getVisibility());
		// Row 0, the later address, is marked and cached as the default once the list loads.
		waitFor("the first row as default", () -> second.equals(cachedDefault()));

		// Tapping a row outside edit mode makes it the default: its mark shows, row 0's becomes
		// INVISIBLE, and the cache switches to the earlier address.
		row(1).performClick();
		assertEquals(View.VISIBLE, row(1).findViewById(R.id.address_item_isChecked).getVisibility());
		assertEquals(View.INVISIBLE, row(0).findViewById(R.id.address_item_isChecked).getVisibility());
		waitFor("the picked row as default", () -> first.equals(cachedDefault()));

		list.findViewById(R.id.addressservice_textview2).performClick();
		// row(1), the earlier address and current default, is deleted through its check control
		// and the dialog's confirm button.
		row(1).findViewById(R.id.check).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.pc_history_confirmDelete).performClick();
		waitFor("the delete", () -> "删除收货地址成功".equals(ShadowToast.getTextOfLatestToast()));
		waitFor("the list without it", () -> rows().getCount() == 1);
		assertEquals("王五", text(row(0), R.id.txtName));
		assertEquals(1, addresses().size());
		// Deleting the default leaves the remaining address cached as the default.
		waitFor("the remaining address as default", () -> second.equals(cachedDefault()));
	}

	@Test
	public void aReusedRowShowsItsOwnAddressAndANameInEditModeOpensTheEditor() throws Exception {
		loggedInUser();
		add("李四", "东城区");
		add("王五", "海淀区");
		openList();
		View first = row(0);
		// Position 0 is drawn fresh, then position 1 is drawn into row 0's existing view: the
		// reused view must show position 1's name, not the name it already held.
		rows().getAdapter().getView(0, null, rows());
		assertEquals("李四", text(rows().getAdapter().getView(1, first, rows()), R.id.txtName));

		list.findViewById(R.id.addressservice_textview2).performClick();
		// In edit mode even the name text opens the editor.
		row(0).findViewById(R.id.txtName).performClick();
		assertEquals(Create_NewAddressActivity.class.getName(),
				shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void refusesAnIncompleteFormAndABadMobile() throws Exception {
		loggedInUser();
		openList();
		list.findViewById(R.id.address_layout_add).performClick();
		Create_NewAddressActivity form = form();
		// Saving with every field empty is refused with a toast.
		form.findViewById(R.id.tv_addressmanager_create_newAddress_save).performClick();
		assertEquals("您的收货地址信息不能为空", ShadowToast.getTextOfLatestToast());
		type(form, R.id.tv_newAddress_comsigneeName, "张三");
		type(form, R.id.tv_newAddress_street, "朝阳北路1号");
		// A number whose second digit is 2 makes the save show the mobile-format toast.
		type(form, R.id.tv_newAddress_mobile, "12912345678");
		form.findViewById(R.id.tv_addressmanager_create_newAddress_save).performClick();
		assertEquals("  请正确输入手机号格式  ", ShadowToast.getTextOfLatestToast());
		// Six seconds covers the form's five-second geocoder wait, so a save that had gone through
		// would have closed the form and reached the server by now.
		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
		assertTrue(!form.isFinishing() && addresses().isEmpty());
	}

	private void openList() {
		controller = Robolectric.buildActivity(AddressServiceActivity.class).setup();
		list = controller.get();
	}

	private ListView rows() {
		return (ListView) list.findViewById(R.id.address_listView1);
	}

	private View row(int i) {
		// Rows exist only after the list's data arrives, so this waits until the ListView has laid
		// out more than i children.
		waitFor("row " + i, () -> rows().getChildCount() > i);
		return rows().getChildAt(i);
	}

	private Create_NewAddressActivity form() {
		// Pausing and stopping the list mirrors leaving it for the form; save later restarts it.
		controller.pause().stop();
		return Robolectric.buildActivity(Create_NewAddressActivity.class, shadowOf(list).getNextStartedActivity()).setup()
				.get();
	}

	/** Saves after the form's 5 s wait for the geocoder, then returns to the list as it reloads. */
	private void save(Create_NewAddressActivity form) {
		form.findViewById(R.id.tv_addressmanager_create_newAddress_save).performClick();
		// One second beyond the five-second wait, so the delayed save has run before isFinishing
		// is checked.
		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
		waitFor("the form to close", form::isFinishing);
		// restart then resume returns the list to the foreground, where it reloads the addresses.
		controller.restart().resume();
	}

	private static String add(String name, String district) throws Exception {
		// Posted straight to the server, bypassing the form, with a fixed mobile and an area
		// string ending in the given district.
		post("userCenter/postAddress", "token", M_LoginActivity.token, "userName", name, "mobile", "13912345678",
				"areaInfo", "北京市 北京市 " + district, "userAddr", "1号");
		return addresses().getJSONObject(0).getString("addressId");
	}

	private static JSONArray addresses() throws Exception {
		return post("userCenter/getAddress", "token", M_LoginActivity.token).getJSONArray("data");
	}

	private String cachedDefault() {
		// Reads the address cached under the user id stored in preferences; returns null when none
		// is found.
		UserAddress a = new LocalStore(list).findAddress(LocalStore.userAddressTable,
				PreferenceUtils.getConfig(list, "USERID", null));
		return a == null ? null : a.ADDRESSID;
	}

	private static void tapTheRowBelow(WheelView wheel) {
		waitFor("the wheel laid out", () -> wheel.getHeight() > 0);
		// Half the wheel's height plus one row height hits the row below the centred one: a 300 px
		// wheel with 50 px rows is tapped at y = 200; itemHeight is read by reflection.
		float y = wheel.getHeight() / 2f + (int) ReflectionHelpers.getField(wheel, "itemHeight");
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point, 50 ms apart and with no move between them, make a
		// tap.
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, y, 0));
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
