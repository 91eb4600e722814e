/*
 * Demo run with no assertions, so it always passes. It starts MainActivity through Robolectric and
 * prints the window title, the URL the WebView last loaded, and whether the action button is
 * visible.
 */
package com.test.yuanshen;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.nldcg.gg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
* 启动示例：像系统一样启动 MainActivity，打印屏幕所示（仅由 README 的命令运行）
*/
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println("标题: " + activity.getTitle());
		System.out.println("网页: " + shadowOf(activity.webView).getLastLoadedUrl());
		boolean shown = activity.findViewById(R.id.activity_main_action).getVisibility() == View.VISIBLE;
		System.out.println("动作按钮: " + (shown ? "显示" : "隐藏"));
	}
}
