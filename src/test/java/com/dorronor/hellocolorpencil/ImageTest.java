/*
 * Drives the picture paths between the engine and the gallery: picking an image through the system
 * chooser, saving a drawing into the media store and sharing a file. A pick starts with
 * pickImageFile, and its chooser is answered through receiveResult. The activity then either shows
 * a refusal toast or hands a file path to the engine, which is recorded as
 * onCallbackPickImageFile. The Pictures provider answers queries based only on the URI, and
 * streams registered for its URIs give them content, so one authority can test both lookup by
 * column and copying.
 */
package com.dorronor.hellocolorpencil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImageTest {
	/** Answers a query with one column named by the URI's last segment; refuses every insert. */
	public static class Pictures extends ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The column is named after the last path segment, so each test URI chooses what the
			// activity finds: _data gives a file path, _display_name leads to a copy of the
			// registered stream, and title gives neither.
			MatrixCursor cursor = new MatrixCursor(new String[] {uri.getLastPathSegment()});
			cursor.addRow(new Object[] {"/sdcard/DCIM/a.jpg"});
			return cursor;
		}
		public String getType(Uri uri) { return null; }
		/**
		 * Because insert returns null, registering this provider under the media authority makes
		 * saving to the gallery fail, as the save test does.
		 */
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	private HelloColorPencil activity;

	@Before
	public void launch() throws Exception {
		activity = Device.launch().get();
	}

	private static byte[] png() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Encodes a blank 2x2 bitmap as PNG, which gives real image bytes for the copy and save
		// paths.
		Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	private void pick(String uri) {
		actFrameVfJni.pickImageFile();
		// Answers the chooser that was just started with the chosen URI as its data, the way the
		// system returns a pick.
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse(uri)));
	}

	@Test
	public void pickedFileReachesTheEngineDecoded() throws Exception {
		actFrameVfJni.pickImageFile();
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(HelloColorPencil.REQ_CODE_PICK_PICTURE, started.requestCode);
		// The started intent is a chooser that carries the GET_CONTENT request in EXTRA_INTENT.
		Intent get = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
		assertEquals("image/*", get.getType());

		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("file:///sdcard/My%20Pic.png")));
		// The file URI's path is decoded before it reaches the engine: My%20Pic becomes My Pic.
		Device.awaitCall("onCallbackPickImageFile(/sdcard/My Pic.png)");
	}

	@Test
	public void pickedContentIsReadByItsPathOrCopiedAndOtherImagesAreRefused() throws Exception {
		Robolectric.setupContentProvider(Pictures.class, "pics");
		shadowOf(activity.getContentResolver()).registerInputStream(Uri.parse("content://pics/_display_name"),
				new ByteArrayInputStream(png()));

		// Each refusal leaves a toast and sends the engine nothing: .gif fails the JPG/PNG check,
		// an unknown authority gives no data, and a pics URI with neither _data nor _display_name
		// cannot be loaded.
		pick("file:///sdcard/a.gif");
		assertEquals("Only JPG, PNG Image Files are supported", ShadowToast.getTextOfLatestToast());
		pick("content://nowhere/1");
		assertEquals("Cannot Find Selected Image Data", ShadowToast.getTextOfLatestToast());
		pick("content://pics/title");
		assertEquals("Cannot Load Selected Image Content", ShadowToast.getTextOfLatestToast());

		// Bytes that do not decode as an image are refused, and no tempPic.jpg is left among the
		// app's files.
		shadowOf(activity.getContentResolver()).registerInputStream(Uri.parse("content://pics/text/_display_name"),
				new ByteArrayInputStream("not an image".getBytes()));
		pick("content://pics/text/_display_name");
		assertEquals("Cannot Load Selected Image Content (not Reachable)", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.getFileStreamPath("tempPic.jpg").exists());

		pick("content://pics/_data");
		// With a _data column, the stored path goes to the engine as it is, without a copy.
		Device.awaitCall("onCallbackPickImageFile(/sdcard/DCIM/a.jpg)");
		pick("content://pics/_display_name");
		// With only _display_name, the content is copied to tempPic.jpg in the app's private
		// files, and the engine is given that copy's path.
		File copy = activity.getFileStreamPath("tempPic.jpg");
		Device.awaitCall("onCallbackPickImageFile(" + copy.getPath() + ")");
		assertTrue(copy.length() > 0);
		// Exactly two picks reached the engine, so none of the four refused picks sent a call.
		assertEquals(2, ShadowActFrameVfJni.CALLS.stream().filter(c -> c.startsWith("onCallbackPickImageFile")).count());
	}

	@Test
	public void saveOrShareChoiceReachesTheEngine() throws Exception {
		actFrameVfJni.popupShareImage();
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Save Image", shadowOf(choice).getTitle());
		// The chosen item's index goes to the engine unchanged.
		shadowOf(choice).clickOnItem(1);
		Device.awaitCall("onCallbackSaveImage(1)");
	}

	@Test
	public void savedImageGoesToTheGalleryOrIsReportedRefused() throws Exception {
		// handleImageSaved is given only a file name and finds the file in this HelloColorPencil
		// folder under the app's external files directory.
		File dir = new File(activity.getExternalFilesDir(null), "HelloColorPencil");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, "pic.png"))) {
			out.write(png());
		}

		actFrameVfJni.handleImageSaved("pic.png");
		assertEquals("Image Saved pic.png", ShadowToast.getTextOfLatestToast());
		// A successful save inserts a row into the external images table and broadcasts a media
		// scan whose data is a URI under that table.
		ShadowContentResolver.InsertStatement insert = shadowOf(activity.getContentResolver()).getInsertStatements().get(0);
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
		Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
		assertEquals("android.intent.action.MEDIA_SCANNER_SCAN_FILE", scan.getAction());
		assertTrue(scan.getDataString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));

		// A missing file and a refused insert both lead to the same toast.
		actFrameVfJni.handleImageSaved("missing.png");
		assertEquals("Cannot Save Image to Camera Folder", ShadowToast.getTextOfLatestToast());
		Robolectric.setupContentProvider(Pictures.class, "media");
		actFrameVfJni.handleImageSaved("pic.png");
		assertEquals("Cannot Save Image to Camera Folder", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sharedImageIsOfferedThenDeleted() throws Exception {
		File file = new File(activity.getExternalFilesDir(null), "share.png");
		assertTrue(file.createNewFile());

		// The share is started for a result as a chooser that wraps an ACTION_SEND carrying the
		// file's URI.
		actFrameVfJni.shareImageFile(file.getPath());
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(HelloColorPencil.REQ_CODE_SHARE_IMAGE, started.requestCode);
		Intent send = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		assertEquals("HelloColorPencil Made this Image", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("HelloColorPencil Made this Image", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));

		// When the share's result comes back, here RESULT_OK with no data, the shared file is
		// deleted.
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
		assertFalse(file.exists());
	}
}
