/*
 * Exercises the main screen alone, with no PC. It covers each menu entry's target screen, the
 * camera and gallery choices behind the upload entries, and a gallery result handed on to the
 * uploading screen. It also covers the disconnect confirmation, a rotation, and the double back
 * press that stops the service and kills the process. setUp starts the screen and registers a
 * media content provider for the gallery to query.
 */
package com.peldetro.ideallecturer.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Process;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import com.peldetro.ideallecturer.Host;
import com.peldetro.ideallecturer.R;
import com.tangxiaolv.telegramgallery.GalleryActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Rule
	public final Host host = new Host();
	private MainActivity main;

	@Before
	public void setUp() {
		main = host.start(MainActivity.class);
		// Registers Views.MediaStoreScan under the "media" authority, so the gallery's media
		// queries in these tests resolve to it.
		Robolectric.setupContentProvider(Views.MediaStoreScan.class, "media");
	}

	private void opens(int entry, Class<?> screen) {
		main.findViewById(entry).performClick();
		// getNextStartedActivity takes the next start off the shadow's queue. Each call therefore
		// consumes one start, and entries are checked in the order they were clicked.
		assertEquals(screen.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/** Taps the entry, then the sheet row, and returns what the app started for a result. */
	private ShadowActivity.IntentForResult pick(int entry, String row) {
		main.findViewById(entry).performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		// The sheet must be visible after the entry tap and hidden once a row is chosen, so a row
		// that leaves the sheet open fails here.
		assertTrue(sheet.isShowing());
		Views.click(sheet.getWindow().getDecorView(), row);
		assertFalse(sheet.isShowing());
		return shadowOf(main).getNextStartedActivityForResult();
	}

	@Test
	public void eachEntryOpensItsScreen() {
		opens(R.id.tv_upload_manager, UploadedActivity.class);
		opens(R.id.tv_pc_together, PcTogetherActivity.class);
		opens(R.id.tv_virtual_mouse, TouchPadActivity.class);
		opens(R.id.tv_coming, PlayPptActivity.class);
		opens(R.id.iv_about, AboutActivity.class);
	}

	@Test
	public void uploadEntriesOfferCameraAndGallery() {
		ShadowActivity.IntentForResult photo = pick(R.id.tv_upload_pic, "拍照");
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, photo.intent.getAction());
		// The result handler tells the picks apart by request code: 98 for photo capture, 99 for
		// video capture and 0 for the gallery.
		assertEquals(98, photo.requestCode);
		assertTrue(photo.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString().endsWith(".jpg"));

		ShadowActivity.IntentForResult video = pick(R.id.tv_upload_video, "拍摄");
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, video.intent.getAction());
		assertEquals(99, video.requestCode);
		assertTrue(video.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString().endsWith(".mp4"));

		ShadowActivity.IntentForResult videos = pick(R.id.tv_upload_video, "本地视频");
		assertEquals(GalleryActivity.class.getName(), videos.intent.getComponent().getClassName());
		assertEquals(0, videos.requestCode);
	}

	@Test
	public void picturesPickedInTheGalleryGoToTheUploadingScreen() throws Exception {
		File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/a.jpg");
		picture.getParentFile().mkdirs();
		new FileOutputStream(picture).close();
		// An empty mp4 sits beside the jpg, so the count of 1 below shows the picture gallery
		// lists images only.
		new File(picture.getParentFile(), "b.mp4").createNewFile();

		ShadowActivity.IntentForResult open = pick(R.id.tv_upload_pic, "本地相册");
		Activity gallery = host.start(GalleryActivity.class, open.intent);
		ListView list = Views.find(gallery.findViewById(android.R.id.content), ListView.class, null);
		assertEquals(1, list.getCount());
		list.performItemClick(null, 0, 0);
		Views.click(gallery.findViewById(android.R.id.content), "完成");
		assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());

		// The gallery's result intent is handed back to the main screen as if the system delivered
		// it for the original request.
		shadowOf(main).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
		Intent uploading = shadowOf(main).getNextStartedActivity();
		assertEquals(UploadingActivity.class.getName(), uploading.getComponent().getClassName());
		assertArrayEquals(new String[] { picture.getPath() },
				uploading.getStringArrayListExtra("urllist").toArray());
		assertEquals("image", uploading.getStringExtra("filetype"));
		assertEquals(0, uploading.getIntExtra("flag", -1));
	}

	@Test
	public void disconnectAsksThenStopsTheServiceAndReturnsToLogin() {
		main.findViewById(R.id.tv_disconnect).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确定断开", ((TextView) confirm.findViewById(R.id.tv_update)).getText().toString());
		// Tapping disconnect only opens the confirmation; no service intent is sent until the
		// confirm button.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

		confirm.findViewById(R.id.tv_update_now).performClick();
		// The service is told to stop through a start intent whose action extra is STOP, and the
		// login screen then opens.
		assertEquals("STOP", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getStringExtra("action"));
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void turningThePhoneKeepsTheConnection() {
		host.recreate(main);
		// Recreating the screen must send no service intent, so a rotation leaves the connection
		// running.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	@Test
	public void backTwiceStopsTheServiceAndExits() {
		main.onBackPressed();
		// The first back press only shows a toast and keeps the screen. The second stops the
		// service, finishes the screen and kills the process.
		assertEquals("再次点击退出授课宝", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertEquals("STOP", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getStringExtra("action"));
		assertTrue(main.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
