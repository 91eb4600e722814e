/*
 * Polls for the cropped image file. Once the file has bytes, it reads them all and passes a base64
 * JPEG data URL to the callback. While the file is empty, it reposts itself each second on the
 * helper's main-thread handler, counting attempts in the helper's shared retry counter. It shows a
 * failure toast after the limit.
 */
package b.c.a;

import android.app.Activity;
import android.util.Base64;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

/**
* 等待剪切程序写出图片，再以 data URL 交给回调
*/
public class CropTask implements Runnable {

	private static final int MAX_RETRY = 5;

	private final PhotoHelper photoHelper;
	private final File file;
	private final Activity activity;
	private final PhotoHelper.Callback callback;

	public CropTask(PhotoHelper photoHelper, File file, Activity activity, PhotoHelper.Callback callback) {
		this.photoHelper = photoHelper;
		this.file = file;
		this.activity = activity;
		this.callback = callback;
	}

	@Override
	public void run() {
		if (file.length() > 0) {
			byte[] bytes = new byte[(int) file.length()];
			try (DataInputStream input = new DataInputStream(new FileInputStream(file))) {
				input.readFully(bytes);
			} catch (Exception e) {
				PhotoHelper.showMessage(activity, "读取剪切图片失败");
				return;
			}
			callback.onComplete(file, "", "data:image/jpeg;base64," + Base64.encodeToString(bytes, Base64.NO_WRAP));
		} else if (photoHelper.retryCount++ < MAX_RETRY) {
			photoHelper.handler.postDelayed(this, 1000L);
		} else {
			PhotoHelper.showMessage(activity, "剪切失败");
		}
	}
}
