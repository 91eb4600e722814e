/*
 * Covers the login round trip. The bridge's login call starts an authorization activity for a
 * result. A faked OK result with userId and token extras is fed back. The test then checks bridge
 * state, saved preferences, the toast and a delayed page reload. Also covers a missing authorizer
 * and detection of the installed package.
 */
package com.test.yuanshen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.ralrivia.web.App;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
* 通过市场应用授权登录
*/
public class LoginTest extends AppTestBase {

	@Test
	public void loginStoresAccountAndReloadsPage() throws Exception {
		launch();
		assertFalse((Boolean) call("isLogin"));
		call("login");
		// Expects request code 1001 and a ccplayauth URI whose query carries the game name and
		// this app's package.
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(1001, request.requestCode);
		assertEquals("com.lion.market", request.intent.getComponent().getPackageName());
		Uri uri = request.intent.getData();
		assertEquals("ccplayauth", uri.getScheme());
		assertEquals("H5游戏", uri.getQueryParameter("gameName"));
		assertEquals("com.nldcg.gg", uri.getQueryParameter("packageName"));

		Intent result = new Intent().putExtra("userId", "42").putExtra("token", "t0k");
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
		assertTrue((Boolean) call("isLogin"));
		assertEquals("t0k", call("getUserToken"));
		// Once another host is showing, the token is expected to be withheld from the page, though
		// it stays in preferences.
		visit("https://other.example.com/");
		assertNull(call("getUserToken"));
		assertEquals("42", App.instance.prefs.getString("userId", null));
		assertEquals("t0k", App.instance.prefs.getString("token", null));
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		// The reload script runs after a delay; it is expected to have loaded once 250 ms of
		// looper time pass.
		advance(250);
		assertEquals("javascript:reloadPage()", web.getLastLoadedUrl());
	}

	@Test
	public void loginWithoutMarketAppFails() throws Exception {
		// With activity checking on, starting an unresolvable intent throws, so login is expected
		// to report failure.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		launch();
		call("login");
		assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void isInstallCCFollowsPackage() throws Exception {
		launch();
		// isInstallCC is expected to flip to true once the package is installed in the shadow
		// package manager.
		assertFalse((Boolean) call("isInstallCC"));
		PackageInfo market = new PackageInfo();
		market.packageName = "com.lion.market";
		shadowOf(activity.getPackageManager()).installPackage(market);
		assertTrue((Boolean) call("isInstallCC"));
	}
}
