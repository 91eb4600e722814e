/*
 * Drives the image upload flow through the bridge. uploadPic starts a picker with code 2000, and
 * the faked pick starts a crop with code 2001 aimed at the avatar file. After the crop result, the
 * test writes or withholds that file and advances the looper. It then expects either a data URL
 * handed to the page or a failure toast once retries run out.
 */
package com.test.yuanshen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import b.c.a.PhotoHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
* 选图、剪切、上传
*/
public class UploadTest extends AppTestBase {

	/**
	 * Launches, calls uploadPic with 200 by 100, checks the pick request, feeds back the given
	 * URI, and returns the crop request it triggers.
	 */
	private ShadowActivity.IntentForResult pickAndCrop(Uri picked) throws Exception {
		launch();
		call("uploadPic", 200, 100);
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(2000, pick.requestCode);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(2001, crop.requestCode);
		return crop;
	}

	@Test
	public void uploadPicHandsCroppedPictureToPage() throws Exception {
		Intent crop = pickAndCrop(Uri.parse("content://media/external/images/media/7")).intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The width and height given to uploadPic are expected as both aspect ratio and output
		// size.
		assertEquals(200, crop.getIntExtra("aspectX", 0));
		assertEquals(100, crop.getIntExtra("aspectY", 0));
		assertEquals(200, crop.getIntExtra("outputX", 0));
		assertEquals(100, crop.getIntExtra("outputY", 0));
		File out = PhotoHelper.getImageFile(activity, "avatar");
		assertEquals(Uri.fromFile(out), crop.getParcelableExtra("output"));

		// The file is written only after the crop result, so a delayed retry picks it up once the
		// looper advances 1000 ms, and the page then receives the data URL.
		shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);
		byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3};
		try (FileOutputStream output = new FileOutputStream(out)) {
			output.write(jpeg);
		}
		advance(1000);
		assertEquals("javascript:uploadPic(\"data:image/jpeg;base64," + Base64.encodeToString(jpeg, Base64.NO_WRAP) + "\")",
			web.getLastLoadedUrl());
	}

	@Test
	public void photosPickIsCopiedAndShared() throws Exception {
		Uri photos = Uri.parse("content://com.google.android.apps.photos.contentprovider/0/1");
		byte[] picture = {9, 8, 7};
		launch();
		// For this provider URI, the picture is expected to be copied and re-served through the
		// app's file provider before cropping; reading three bytes back confirms the copy.
		shadowOf(activity.getContentResolver()).registerInputStream(photos, new ByteArrayInputStream(picture));
		Intent crop = pickAndCrop(photos).intent;
		assertTrue(crop.getDataString(), crop.getDataString().startsWith("content://com.nldcg.gg.fileProvider/"));
		byte[] copied = new byte[3];
		try (InputStream input = activity.getContentResolver().openInputStream(crop.getData())) {
			assertEquals(3, input.read(copied));
		}
		assertEquals(picture[2], copied[2]);
	}

	@Test
	public void emptyCropFailsAfterRetries() throws Exception {
		ShadowActivity.IntentForResult crop = pickAndCrop(Uri.parse("content://media/external/images/media/7"));
		// With the output never written, 5000 ms is still inside the retry window, and 2000 more
		// pass the limit, giving the failure toast.
		shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, null);
		advance(5000);
		assertNotEquals("剪切失败", ShadowToast.getTextOfLatestToast());
		advance(2000);
		assertEquals("剪切失败", ShadowToast.getTextOfLatestToast());
	}
}
