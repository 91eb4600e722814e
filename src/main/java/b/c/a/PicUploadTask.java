/*
 * Runnable that launches the system image picker for a result, turning any failure to start it
 * into a toast.
 */
package b.c.a;

import android.content.Intent;

import com.test.yuanshen.MainActivity;

/**
* 打开相册选图（请求码 2000）
*/
public class PicUploadTask implements Runnable {

	private final MainActivity activity;

	public PicUploadTask(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		try {
			activity.startActivityForResult(intent, 2000);
		} catch (Exception e) {
			PhotoHelper.showMessage(activity, "未找到相册");
		}
	}
}
