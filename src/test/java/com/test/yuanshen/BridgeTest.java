/*
 * Robolectric checks of how page navigation and bridge calls become Android side effects. Foreign
 * links, app-scheme links and downloads turn into started intents. The bridge methods save images,
 * copy text, share, open URLs, store the home page and show toasts. Each test launches a fresh
 * activity and reads outcomes from the shadows.
 */
package com.test.yuanshen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.ralrivia.web.App;

import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

/**
* 网页链接与 CcplayActivityJs 桥
*/
public class BridgeTest extends AppTestBase {
	// 1x1 PNG
	static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==";

	@Test
	public void linksOpenOutsideThePage() {
		metaData().putString("game_model", "OUT");
		launch();
		WebViewClient client = web.getWebViewClient();
		// A URL on another host is expected to be consumed and opened as a view intent; the
		// activity's current URL loads in place with nothing started.
		assertTrue(client.shouldOverrideUrlLoading(activity.webView, "https://other.example.com/"));
		assertEquals("https://other.example.com/", next().getDataString());
		assertFalse(client.shouldOverrideUrlLoading(activity.webView, activity.currentUrl));
		assertNull(next());

		// Registering a resolver makes the market scheme resolvable, and such a link is expected
		// to be handed on as a view intent.
		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=x"));
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new android.content.pm.ActivityInfo();
		info.activityInfo.packageName = "market.app";
		info.activityInfo.name = "Market";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(market, info);
		assertTrue(client.shouldOverrideUrlLoading(activity.webView, "market://details?id=x"));
		assertEquals("market://details?id=x", next().getDataString());
		// tbopen resolves as well, yet its load is expected to be consumed with no activity
		// started.
		Intent blocked = new Intent(Intent.ACTION_VIEW, Uri.parse("tbopen://item"));
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(blocked, info);
		assertTrue(client.shouldOverrideUrlLoading(activity.webView, "tbopen://item"));
		assertNull(next());

		// The download listener is expected to start a view intent for the download URL.
		web.getDownloadListener().onDownloadStart("https://dl.example.com/a.apk", "", "", "", 1);
		assertEquals("https://dl.example.com/a.apk", next().getDataString());

		// When a page finishes, a script hiding the share element is expected to be loaded.
		client.onPageFinished(activity.webView, activity.currentUrl);
		assertEquals("javascript:$('#share').hide()", web.getLastLoadedUrl());
	}

	@Test
	public void qiuhongzbSavesToGallery() throws Exception {
		launch();
		call("qiuhongzb", PNG);
		ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
		ShadowContentResolver.InsertStatement row = resolver.getInsertStatements().get(0);
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getUri());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("content://media/external/images/media/"));
	}

	@Test
	public void copyTextFillsClipboard() throws Exception {
		launch();
		call("copyText", "邀请码123");
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("邀请码123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("已复制：邀请码123", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareOpensChooser() throws Exception {
		launch();
		call("share", "分享", "来玩");
		// The chooser is delayed: nothing is started right after the call, and it appears after
		// 100 ms of looper time, wrapping a send intent with the text.
		assertNull(next());
		advance(100);
		Intent chooser = next();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("来玩", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void openUrlAndSearchOpenBrowser() throws Exception {
		launch();
		call("openUrl", "https://a.example.com/");
		assertEquals("https://a.example.com/", next().getDataString());
		call("searchCC", "https://s.example.com/?q=1");
		Intent search = next();
		assertEquals(Intent.ACTION_VIEW, search.getAction());
		assertEquals("https://s.example.com/?q=1", search.getDataString());
	}

	@Test
	public void setUrlSavesHomePageForNextLaunch() throws Exception {
		launch();
		call("setUrl", "ftp://x.example.com/");
		visit("https://other.example.com/");
		call("setUrl", "https://other.example.com/");
		assertNull(App.instance.prefs.getString("DEFAULT_URL", null));
		visit(activity.currentUrl);
		call("setUrl", "https://home.example.com/");
		launch();
		assertEquals("https://home.example.com/", web.getLastLoadedUrl());
	}

	@Test
	public void toastShortOrLong() throws Exception {
		// Duration argument 0 is expected to map to a short toast and 1 to a long one.
		launch();
		call("toast", "短", 0);
		assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
		call("toast", "长", 1);
		assertEquals("长", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
	}
}
