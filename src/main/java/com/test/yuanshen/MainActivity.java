/*
 * Hosts a web game in one WebView and links it to the device through a JavaScript bridge exposed
 * to pages as CcplayActivityJs. onCreate configures the view and picks the start URL: a saved
 * "DEFAULT_URL" preference, or else the "game_url" manifest meta-data. It also sets up an optional
 * action button from meta-data. Page scripts call the bridge to log in, copy, share, save images
 * and start photo uploads. Results come back through onActivityResult, which stores the account
 * session or runs the pick-then-crop chain, and answers the page by loading javascript: URLs.
 * isGamePage compares pageUrl, tracked in onPageStarted, with currentUrl to gate the token and
 * start-URL calls.
 */
package com.test.yuanshen;

import a.e.b.WebUtils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.core.content.FileProvider;

import b.b.a.a.a.AccountSession;
import b.a.a.a.TextBuilder;
import b.c.a.CropTask;
import b.c.a.PhotoHelper;
import b.c.a.PicUploadTask;

import com.ralrivia.web.App;
import com.nldcg.gg.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
* 主页
*/
public class MainActivity extends ComponentActivity {
	public WebView webView;
	public WebSettings webSettings;

	/**
	 * Created in onCreate; its handler and retryCount drive the delayed CropTask after a crop
	 * result comes back.
	 */
	public PhotoHelper photoHelper;
	/**
	 * Start URL loaded in onCreate and the reference origin for isGamePage; in out-game mode any
	 * http link not exactly equal to it leaves the WebView.
	 */
	public String currentUrl;
	/**
	 * Last URL reported by onPageStarted; volatile because bridge methods, which run on a WebView
	 * background thread, read it through isGamePage.
	 */
	public volatile String pageUrl;
	/**
	 * True only when the manifest meta-data "game_model" is exactly "OUT"; set once in onCreate.
	 */
	public boolean outGameMode;
	/**
	 * Width and height from the page's uploadPic call, reused by the crop intent as both the
	 * aspect ratio and the output size.
	 */
	public int cropAspectX;
	public int cropAspectY;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		webView = findViewById(R.id.activity_main_webview);
		final ImageView action = findViewById(R.id.activity_main_action);

		webSettings = webView.getSettings();
		photoHelper = new PhotoHelper();

		webSettings.setAllowContentAccess(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setAllowFileAccessFromFileURLs(true);
		webSettings.setAllowUniversalAccessFromFileURLs(true);
		webSettings.setAppCacheEnabled(false);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setBlockNetworkImage(false);
		webSettings.setBlockNetworkLoads(false);
		webSettings.setDomStorageEnabled(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setTextZoom(100);

		// Pages and resources are fetched from the network instead of the HTTP cache; with the app
		// cache also off, nothing is reused from disk.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// From API 21, an https page may not load http subresources.
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}

		// Downloads are not handled in the WebView; the download URL is passed to
		// WebUtils.openBrowser instead.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				WebUtils.openBrowser(MainActivity.this, url);
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Recorded at each page start so that bridge calls can check which origin is
				// currently shown.
				pageUrl = url;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Runs a jQuery-style selector after every load to hide the element with id share;
				// if the page has no $ function, the script just fails inside the page.
				webView.loadUrl("javascript:$('#share').hide()");
			}

			@SuppressLint("InlinedApi")
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i("MainActivity", "shouldOverrideUrlLoading " + url);
				// Web links: in out-game mode, an http(s) URL other than currentUrl goes to
				// openBrowser and is not loaded here. Equality is exact, so a link that differs
				// only by path or query also leaves. All other web links fall through to the
				// default at the end.
				if (url.startsWith("http") || url.startsWith("https")) {
					if (outGameMode && !url.equals(currentUrl)) {
						WebUtils.openBrowser(MainActivity.this, url);
						return true;
					}
				} else {
					boolean isOpened = false;
					// In this branch the URL never starts with http, so only ftp URLs reach the
					// query branch below.
					if (!(url.startsWith("http") || url.startsWith("https") || url.startsWith("ftp"))) {
						// Links with any of these app schemes are marked as handled and dropped
						// without starting anything.
						if (url.startsWith("tbopen:") || url.startsWith("zhihu:") || url.startsWith("vipshop:") || url.startsWith("youku:")
							|| url.startsWith("uclink:") || url.startsWith("ucbrowser:") || url.startsWith("newsapp:") || url.startsWith("sinaweibo:")
							|| url.startsWith("suning:")  || url.startsWith("pinduoduo:") || url.startsWith("baiduboxapp:") || url.startsWith("qtt:")) {
							isOpened = true;
						}
						if (!isOpened) {
							// Any other scheme goes to whatever activity can view it; if none
							// exists the link is ignored, and either way the WebView does not load
							// it.
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							try {
								startActivity(intent);
							} catch (ActivityNotFoundException e) {
								// no app can open it
							}
						}
						return true;
					} else {
						try {
							Uri uri = Uri.parse(url);
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							// An ftp URL is started, in a new task, only when some activity
							// resolves the view intent.
							if (getApplication().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
								return true;
							}
						} catch (Exception ex) {
							// A parse or start failure lets the WebView try the URL itself.
							return false;
						}
					}
					// An ftp URL with no handler is also consumed.
					return true;
				}
				return super.shouldOverrideUrlLoading(view, url);
			}

			@TargetApi(Build.VERSION_CODES.N)
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				Log.i("MainActivity", TextBuilder.from("shouldOverrideUrlLoading ").append(request.getUrl()).toString());
				return super.shouldOverrideUrlLoading(view, request);
			}
		});

		// Methods marked JavascriptInterface are callable from page script as
		// CcplayActivityJs.name(...). They run off the UI thread, so those that touch the
		// clipboard or start UI work post to it first.
		Object bridge = new Object() {
			@JavascriptInterface
			public void login() {
				// Starts an authorization activity in another package with a custom-scheme URI
				// carrying the app name, package name and SDK code. The result returns to
				// onActivityResult as request 1001; if that activity is missing, the start throws
				// and the failure toast shows.
				try {
					Intent intent = new Intent();
					intent.setClassName("com.lion.market", "com.lion.market.app.login.auth.AuthAccountAuthorizationActivity");
					String uriStr = "ccplayauth://ccplay.cc/accountAuthorization?appId=" + "YOUR_APP_ID" + "&gameName=" + getString(R.string.app_name) + "&packageName=" + getPackageName() + "&sdkVersionCode=" + 1102;
					Uri uri = Uri.parse(uriStr);
					intent.setData(uri);
					startActivityForResult(intent, 1001);
				} catch (Exception e) {
					Toast.makeText(App.instance, R.string.toast_login_fail, Toast.LENGTH_SHORT).show();
				}
			}

			@JavascriptInterface
			public boolean isLogin() {
				// True whenever the session's userId is non-empty, as set by onActivityResult
				// after a successful login.
				return !TextUtils.isEmpty(AccountSession.getInstance().userId);
			}

			@JavascriptInterface
			public boolean isInstallCC() {
				PackageInfo packageInfo = null;
				// getPackageInfo throws when the package is absent, which leaves packageInfo null
				// and returns false.
				try {
					packageInfo = App.instance.getPackageManager().getPackageInfo("com.lion.market", 0);
				} catch (Exception e) {
					// not installed
				}
				return packageInfo != null;
			}

			@JavascriptInterface
			public String getUserToken() {
				// The token goes only to a page with the same scheme, host and port as currentUrl;
				// any other page gets null.
				return isGamePage() ? AccountSession.getInstance().token : null;
			}

			@JavascriptInterface
			public void uploadPic(int outputX, int outputY) {
				Log.i("MainActivity", "uploadPic: " + outputX + " ; " + outputY);
				// Stored for the crop intent built in onActivityResult; PicUploadTask then runs on
				// the UI thread.
				cropAspectX = outputX;
				cropAspectY = outputY;
				runOnUiThread(new PicUploadTask(MainActivity.this));
			}

			@JavascriptInterface
			public void openUrl(final String url) {
				WebUtils.openBrowser(MainActivity.this, url);
			}

			@JavascriptInterface
			public void copyText(final String text) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Copies the text as plain clip data with an empty label, then shows it
						// back in a toast.
						ClipboardManager cmb = (ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
						cmb.setPrimaryClip(ClipData.newPlainText("", text));
						WebUtils.showToast(getString(R.string.text_copy, text));
					}
				});
			}

			@JavascriptInterface
			public void share(final String title, final String text) {
				// Posted 100 ms later on the main looper, and opens a chooser for a plain-text
				// send with title as its heading.
				App.instance.mainHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setType("text/plain");
						shareIntent.putExtra(Intent.EXTRA_TEXT, text);
						startActivity(Intent.createChooser(shareIntent, title));
					}
				}, 100);
			}

			@JavascriptInterface
			public void searchCC(String searchUrl) {
				WebUtils.openBrowser(MainActivity.this, searchUrl);
			}

			@JavascriptInterface
			public void setUrl(String url) {
				// Saves a start URL for later launches only when it is non-empty, starts with http
				// and the calling page shares the game origin; onCreate prefers it over game_url,
				// and the running page is not reloaded.
				if (!TextUtils.isEmpty(url) && url.startsWith("http") && isGamePage()) {
					App.instance.prefs.edit().putString("DEFAULT_URL", url).apply();
				}
			}

			@JavascriptInterface
			public void toast(final String msg, final int code) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Code 0 uses a short platform toast; any other code goes through
						// WebUtils.showToast.
						if (code == 0) {
							Toast.makeText(App.instance, msg, Toast.LENGTH_SHORT).show();
						} else {
							WebUtils.showToast(msg);
						}
					}
				});
			}

			@JavascriptInterface
			public void qiuhongzb(final String data) {
				// data holds Base64 image bytes without line breaks; decoding happens on the
				// bridge thread, and saving happens on the UI thread.
				final byte[] bytes = Base64.decode(data, Base64.NO_WRAP);
				final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							PackageManager packageManager = MainActivity.this.getPackageManager();
							String applicationName;
							try {
								String packageName = MainActivity.this.getApplicationInfo().packageName;
								ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
								// The app label becomes the file-name prefix, or an empty string
								// if the lookup fails.
								applicationName = (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "");
							} catch (PackageManager.NameNotFoundException e) {
								e.printStackTrace();
								applicationName = "";
							}
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							String imageName = applicationName + "_" + sdf.format(new Date()) + ".jpg";
							// insertImage returns the content URI of the new gallery row as a
							// string, and the date columns of that row are then updated.
							String url = MediaStore.Images.Media.insertImage(MainActivity.this.getContentResolver(), bitmap, imageName, "");
							Uri uri = Uri.parse(url);
							ContentValues contentValues = new ContentValues();
							long mills = System.currentTimeMillis();
							// DATE_ADDED and DATE_MODIFIED are in seconds, while DATE_TAKEN is in
							// milliseconds: 12345 ms stores as 12 here.
							contentValues.put(MediaStore.Images.Media.DATE_ADDED, mills / 1000);
							contentValues.put(MediaStore.Images.Media.DATE_MODIFIED, mills / 1000);
							contentValues.put(MediaStore.Images.Media.DATE_TAKEN, mills);
							MainActivity.this.getContentResolver().update(uri, contentValues, null, null);
							WebUtils.showToast(String.format("图片已保存至%s~", url));
						} catch (Exception e) {
							e.printStackTrace();
							WebUtils.showToast("图片保存失败");
						}
					}
				});
			}
		};
		webView.addJavascriptInterface(bridge, "CcplayActivityJs");

		// All meta-data used below (game_model, game_url, action_url, action_position) comes from
		// this one bundle.
		ApplicationInfo applicationInfo = null;
		try{
			applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
		}catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		final String defaultUrl = App.instance.prefs.getString("DEFAULT_URL", null);
		// String.valueOf turns a missing value into the text "null", so the comparison is false
		// instead of throwing.
		outGameMode = String.valueOf(applicationInfo.metaData.getString("game_model")).equals("OUT");
		currentUrl = TextUtils.isEmpty(defaultUrl) ? applicationInfo.metaData.getString("game_url") : defaultUrl;
		webView.loadUrl(currentUrl);

		final String actionUrl = applicationInfo.metaData.getString("action_url");
		final String actionPosition = applicationInfo.metaData.getString("action_position");
		// The button shows only when action_url is set and is not the literal string
		// ACTION_URL_VALUE.
		if (!TextUtils.isEmpty(actionUrl) && !"ACTION_URL_VALUE".equals(actionUrl)) {
			action.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) action.getLayoutParams();
			if (layoutParams != null) {
				// RelativeLayout rules combine, so RIGHT_BOTTOM adds both alignments; an unknown
				// position keeps the layout's default.
				if ("LEFT_TOP".equals(actionPosition)) {
					// top left is the layout's default position
				} else if ("LEFT_BOTTOM".equals(actionPosition)) {
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				} else if ("RIGHT_TOP".equals(actionPosition)) {
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				} else if ("RIGHT_BOTTOM".equals(actionPosition)) {
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				}
			}
			action.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					WebUtils.openBrowser(MainActivity.this, actionUrl);
				}
			});
		} else {
			action.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Login result: missing extras keys become empty strings, and both values are stored in
		// the session and in preferences.
		if (requestCode == 1001 && resultCode == Activity.RESULT_OK && data != null) {
			AccountSession session = AccountSession.getInstance();
			Bundle extras = data.getExtras();
			session.userId = extras.getString("userId", "");
			session.token = extras.getString("token", "");
			if (!TextUtils.isEmpty(session.userId)) {
				Toast.makeText(App.instance, R.string.toast_login_success, Toast.LENGTH_SHORT).show();
			}
			App.instance.prefs.edit()
				.putString("userId", session.userId)
				.putString("token", session.token)
				.apply();
			if (!TextUtils.isEmpty(AccountSession.getInstance().userId)) {
				// After 250 ms the page's reloadPage function is called, so the page can pick up
				// the new login.
				App.instance.mainHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (webView != null) {
							webView.loadUrl("javascript:reloadPage()");
						}
					}
				}, 250);
			}
		} else {
			// With no origin, the page gets uploadPic("result"); with an origin, it gets
			// uploadPic("origin", result), where result is inserted unquoted and must be a valid
			// script value: origin a.jpg and result {"id":1} give uploadPic("a.jpg",{"id":1}).
			PhotoHelper.Callback callback = new PhotoHelper.Callback() {
				@Override
				public void onComplete(File imgFile, String origin, String result) {
					if (TextUtils.isEmpty(origin)) {
						webView.loadUrl(TextBuilder.from("javascript:uploadPic(\"").append(result).append("\")").toString());
					} else {
						webView.loadUrl(TextBuilder.from("javascript:uploadPic(\"").append(origin).append("\",").append(result).append(")").toString());
					}
				}
			};
			if (resultCode == Activity.RESULT_OK) {
				// 2000 is a picked image and 2001 is a finished crop; an OK result with any other
				// code does nothing.
				if (requestCode != 2000) {
					if (requestCode == 2001) {
						// the crop result is written asynchronously, so poll for it
						File file = PhotoHelper.getImageFile(this, "avatar");
						if (file != null && file.exists()) {
							// The retry counter is reset before CropTask is scheduled one second
							// later.
							photoHelper.retryCount = 0;
							photoHelper.handler.postDelayed(new CropTask(photoHelper, file, this, callback), 1000L);
						}
					}
				} else {
					Uri uri = data.getData();
					// Google Photos content can't be cropped directly; copy it to the cache first
					if (uri.toString().startsWith("content://com.google.android.apps.photos.contentprovider")) {
						// External cache when storage is mounted, otherwise internal cache.
						String cacheDir = (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
								? getExternalCacheDir() : getCacheDir()).getAbsolutePath();
						String avatarPath = TextBuilder.from(cacheDir).append(File.separator).append("avatar.jpg").toString();
						// Copies in 1 KB chunks until read returns -1.
						try (InputStream input = getContentResolver().openInputStream(uri);
							FileOutputStream output = new FileOutputStream(avatarPath)) {
							byte[] buffer = new byte[1024];
							while (true) {
								int read = input.read(buffer);
								if (read == -1) {
									break;
								}
								output.write(buffer, 0, read);
							}
							output.flush();
						} catch (Exception e) {
							// the crop is attempted with whatever was copied
						}
						// From API 24, a file URI can't be handed to another app, so the copy is
						// shared through FileProvider with the authority package name +
						// ".fileProvider".
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							String authority = getPackageName() + ".fileProvider";
							File file = new File(cacheDir, "avatar.jpg");
							uri = FileProvider.getUriForFile(this, authority, file);
						} else {
							uri = Uri.fromFile(new File(avatarPath));
						}
					}
					// The output file is deleted and recreated empty, so the crop writes into a
					// fresh file.
					File file = PhotoHelper.getImageFile(this, "avatar");
					if (file != null) {
						file.delete();
						try {
							file.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
							return;
						}
						Intent cropIntent = new Intent("com.android.camera.action.CROP");
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							// Lets the cropping app read the source content URI and write its
							// result.
							cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							cropIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						}
						Uri outputUri = Uri.fromFile(file);
						cropIntent.setDataAndType(uri, "image/*");
						cropIntent.putExtra("crop", "true");
						// Aspect and output size share the same values: uploadPic(200, 200) asks
						// for a square crop of 200 by 200.
						cropIntent.putExtra("aspectX", cropAspectX);
						cropIntent.putExtra("aspectY", cropAspectY);
						cropIntent.putExtra("outputX", cropAspectX);
						cropIntent.putExtra("outputY", cropAspectY);
						cropIntent.putExtra("scale", true);
						// With return-data false, the cropper writes to EXTRA_OUTPUT instead of
						// returning a bitmap; its result comes back as request 2001.
						cropIntent.putExtra("return-data", false);
						cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
						cropIntent.putExtra("noFaceDetection", true);
						cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
						try {
							startActivityForResult(cropIntent, 2001);
						} catch (Exception e) {
							e.printStackTrace();
							PhotoHelper.showMessage(this, "未找到剪切程序，自动剪切");
						}
					}
				}
			}
		}
	}

	// 只有与游戏网页同源（协议、主机、端口相同）的页面可取令牌、改首页
	private boolean isGamePage() {
		// pageUrl is read once, so all the checks use one value; before the first page start it is
		// null and the answer is false. Ports not given in the URL parse as -1 on both sides, so
		// an explicit :443 against an omitted port counts as a different origin.
		String page = pageUrl;
		if (page == null) {
			return false;
		}
		Uri pageUri = Uri.parse(page);
		Uri gameUri = Uri.parse(currentUrl);
		return TextUtils.equals(pageUri.getScheme(), gameUri.getScheme()) && TextUtils.equals(pageUri.getHost(), gameUri.getHost())
			&& pageUri.getPort() == gameUri.getPort();
	}

	@Override
	public void onBackPressed() {
		// Steps back through the WebView's page history first.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			// no page history left: hand over to the default back handling
			getOnBackPressedDispatcher().onBackPressed();
		}
	}
}
