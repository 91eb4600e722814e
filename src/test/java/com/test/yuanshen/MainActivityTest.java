/*
 * Checks start-up and controls. It covers which URL loads first, a saved DEFAULT_URL taking over,
 * and the mixed-content setting. It also covers placement and click of the metadata-configured
 * action button, and back navigation through WebView history before finishing.
 */
package com.test.yuanshen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nldcg.gg.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
* 启动、动作按钮、返回
*/
public class MainActivityTest extends AppTestBase {

	@Test
	public void launchLoadsGameUrlOrSavedUrl() {
		launch();
		assertEquals("https://game.example.com/", web.getLastLoadedUrl());
		assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, activity.webSettings.getMixedContentMode());
		// Writing a URL into default preferences and relaunching must change what loads, so the
		// saved value wins over the built-in URL.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
			.putString("DEFAULT_URL", "https://saved.example.com/").commit();
		launch();
		assertEquals("https://saved.example.com/", web.getLastLoadedUrl());
	}

	@Test
	public void actionButtonShowsAtPositionAndOpensUrl() {
		// Both keys go in before launch; RIGHT_BOTTOM is expected to set align-parent right and
		// bottom rules.
		metaData().putString("action_url", "https://act.example.com/");
		metaData().putString("action_position", "RIGHT_BOTTOM");
		ImageView action = launch().findViewById(R.id.activity_main_action);
		assertEquals(View.VISIBLE, action.getVisibility());
		int[] rules = ((RelativeLayout.LayoutParams) action.getLayoutParams()).getRules();
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_RIGHT]);
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		action.performClick();
		assertEquals("https://act.example.com/", next().getDataString());
	}

	@Test
	public void actionButtonGoneForPlaceholder() {
		// With the default metadata, the button is expected to be gone.
		assertEquals(View.GONE, launch().findViewById(R.id.activity_main_action).getVisibility());
	}

	@Test
	public void backGoesBackInHistoryThenLeaves() {
		launch();
		// Back with history calls goBack once and keeps the activity; back with none finishes it.
		web.setCanGoBack(true);
		activity.onBackPressed();
		assertEquals(1, web.getGoBackInvocations());
		assertFalse(activity.isFinishing());
		web.setCanGoBack(false);
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
