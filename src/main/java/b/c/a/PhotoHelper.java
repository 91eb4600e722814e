/*
 * Shared state for the upload flow: a main-thread handler and retry counter that CropTask
 * reschedules through, the crop output file location under the app's external files directory, and
 * a short toast helper.
 */
package b.c.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;

/**
* 图片上传辅助：剪切文件位置、重试计数、提示
*/
public class PhotoHelper {

	public int retryCount;
	public Handler handler = new Handler(Looper.getMainLooper());

	public static File getImageFile(Context context, String name) {
		File dir = context.getExternalFilesDir(null);
		// Null when external storage is unavailable, so callers must check.
		return dir == null ? null : new File(dir, name + ".jpg");
	}

	public static void showMessage(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public interface Callback {
		void onComplete(File imgFile, String origin, String result);
	}
}
