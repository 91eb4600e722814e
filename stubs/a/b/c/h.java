package a.b.c;

import android.app.Activity;

/**
* 替身：AndroidX 界面基类（混淆名 a.b.c.h），此处无该库，只留 MainActivity 调用的返回处理
*/
public class h extends Activity {

	public final BackDispatcher f = new BackDispatcher();

	/**
	* 默认返回处理：交给 Activity 自身，离开界面
	*/
	public class BackDispatcher {
		public void a() {
			h.super.onBackPressed();
		}
	}
}
