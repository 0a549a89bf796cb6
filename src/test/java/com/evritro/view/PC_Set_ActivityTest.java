/*
 * Tests the settings screen and the screens it leads to: the cache size shown and cleared, the
 * version-check alert, the about screen and its back button, a help text, and the user agreement
 * reached from registration. open here does not wait: it takes the intent already queued by the
 * preceding click, so each click must start its screen at once.
 */
package com.evritro.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.evritro.ShopTestCase;

import common.util.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import cn.jallano.sidepurchase.R;

public class PC_Set_ActivityTest extends ShopTestCase {

	private static <T extends Activity> T open(Activity from, Class<T> screen) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheCacheSizeAndClearsIt() throws Exception {
		Activity home = Robolectric.buildActivity(HomesActivity.class).setup().get();
		// Writes 3 * 1024 zero bytes into the cache directory, which the screen shows as "3  KB",
		// with two spaces.
		File cached = new File(home.getCacheDir(), "image.cache");
		FileOutputStream out = new FileOutputStream(cached);
		out.write(new byte[3 * 1024]);
		out.close();
		// The settings screen is built after the file is written, so its size includes it.
		PC_Set_Activity set = Robolectric.buildActivity(PC_Set_Activity.class).setup().get();
		waitFor("the cache size", () -> text(set, R.id.tv_pc_set_cache).equals("3  KB"));

		set.findViewById(R.id.layout_clearCache).performClick();
		// The clear click opens a dialog; its confirm button clears, the size drops to "0  KB" and
		// the file is deleted.
		ShadowDialog.getLatestDialog().findViewById(R.id.pc_clear_confirm).performClick();
		waitFor("the cleared size", () -> text(set, R.id.tv_pc_set_cache).equals("0  KB"));
		assertFalse(cached.exists());
	}

	@Test
	public void showsTheVersionCheckAboutHelpAndAgreementTexts() {
		PC_Set_Activity set = Robolectric.buildActivity(PC_Set_Activity.class).setup().get();
		set.findViewById(R.id.layout_checedUpdate).performClick();
		waitFor("the version check", () -> alertMessage() != null);
		assertEquals("您所使用的已是最新版本,无需更新！", alertMessage());

		CommonUtils.versionName = CommonUtils.getVersionName(set); // as the start screen sets it
		set.findViewById(R.id.layout_about).performClick();
		PC_About_Activity about = open(set, PC_About_Activity.class);
		// The about screen shows the version name set on the line above as "V1.0".
		assertEquals("V1.0", text(about, R.id.pc_about_version));
		about.findViewById(R.id.personalcenter_about_back).performClick();
		// Back from about starts the settings screen; the null check shows that this was the only
		// intent queued.
		open(about, PC_Set_Activity.class);
		assertNull(shadowOf(about).getNextStartedActivity());

		// The help title is shown at once, while the help content arrives later and is waited for.
		set.findViewById(R.id.layout_besideIntro).performClick();
		PC_UseHelp_detailActivity help = open(set, PC_UseHelp_detailActivity.class);
		assertEquals("身边特价介绍", text(help, R.id.pc_helpDetail_title));
		waitFor("the help text", () -> text(help, R.id.help_detail_content).startsWith("身边特价帮您找到身边店铺的特价商品"));

		// The agreement is opened from the registration screen, not from settings.
		M_Registctivity register = Robolectric.buildActivity(M_Registctivity.class).setup().get();
		register.findViewById(R.id.tv_register_userAgreement).performClick();
		M_UserAgreementActivity agreement = open(register, M_UserAgreementActivity.class);
		waitFor("the agreement", () -> text(agreement, R.id.user_agreement).startsWith("身边特价用户协议"));
	}
}
