/*
 * Static helpers that open a URL in whatever app handles a view intent, and show a long toast
 * through the application instance.
 */
package a.e.b;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.ralrivia.web.App;

/**
* 网页工具：打开浏览器、提示
*/
public class WebUtils {

	public static void openBrowser(Activity activity, String url) {
		try {
			// Any failure to start the activity, such as no handler for the URI, is logged and
			// swallowed, not thrown.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Exception e) {
			Log.w("WebUtils", "无法打开 " + url, e);
		}
	}

	public static void showToast(String msg) {
		Toast.makeText(App.instance, msg, Toast.LENGTH_LONG).show();
	}
}
