/*
 * Shared Robolectric fixture. launch() builds and sets up MainActivity, takes its WebView shadow
 * and replays a page start for the first loaded URL, so the page counts as showing. call() reaches
 * the JavaScript bridge by reflection and drains the main looper afterwards. advance() moves the
 * paused looper clock forward. next() pops the latest started intent.
 */
package com.test.yuanshen;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.time.Duration;

/**
* 测试基类：像系统一样启动 MainActivity，并像网页一样调用 CcplayActivityJs
*/
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected MainActivity activity;
	protected ShadowWebView web;

	/**
	 * Returns the live, mutable metadata bundle of the app's package info; tests change it before
	 * launch().
	 */
	protected static Bundle metaData() {
		return shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
			.getInternalMutablePackageInfo("com.nldcg.gg").applicationInfo.metaData;
	}

	protected MainActivity launch() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		web = shadowOf(activity.webView);
		visit(web.getLastLoadedUrl());
		return activity;
	}

	// WebView 开始显示一个网页
	protected void visit(String url) {
		web.getWebViewClient().onPageStarted(activity.webView, url, null);
	}

	protected Object call(String name, Object... args) throws Exception {
		Object bridge = web.getJavascriptInterface("CcplayActivityJs");
		// Matches on name only and invokes the first public method found, so an overloaded bridge
		// method would be picked by getMethods order.
		for (Method method : bridge.getClass().getMethods()) {
			if (method.getName().equals(name)) {
				method.setAccessible(true);
				Object result = method.invoke(bridge, args);
				shadowOf(Looper.getMainLooper()).idle();
				return result;
			}
		}
		throw new NoSuchMethodException(name);
	}

	protected static void advance(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	protected Intent next() {
		return shadowOf(activity).getNextStartedActivity();
	}
}
