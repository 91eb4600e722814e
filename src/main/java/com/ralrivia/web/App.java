/*
 * Application subclass that publishes itself through the static instance once onCreate runs, and
 * holds the default shared preferences and a main-looper Handler for other classes.
 */
package com.ralrivia.web;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

/**
* 应用文件
*/
public class App extends Application {

	public static App instance;
	public SharedPreferences prefs = null;
	public Handler mainHandler = new Handler(Looper.getMainLooper());

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
	}

}
