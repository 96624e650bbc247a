/*
 * Exercises the app's upload screens under Robolectric against the LecturePc that the Host rule
 * provides, from the main menu's picker sheets through the gallery or camera to the PC's upload
 * directory. The helpers write real JPEGs and zero-filled videos with shadow metadata, open a
 * sheet row, select files in GalleryActivity and deliver its result to the activity that asked.
 * Each test then waits with host.await on messages in pc.received or files in pc.uploads. It
 * checks the state screens share: MyApplication's upload list, remaining and free-place counts,
 * and the SQLite records for the client ID.
 */
package com.peldetro.ideallecturer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.peldetro.ideallecturer.Host;
import com.peldetro.ideallecturer.R;
import com.peldetro.ideallecturer.application.MyApplication;
import com.peldetro.ideallecturer.model.Upload;
import com.peldetro.ideallecturer.util.SQLiteUtils;
import com.peldetro.ideallecturer.util.SharePreferenceUtils;
import com.tangxiaolv.telegramgallery.GalleryActivity;

import lecturepc.LecturePc;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import javax.imageio.ImageIO;

/** Jobs: photos and videos put on the board, the uploaded files and the transfer manager, against the lecture PC stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UploadJobsTest {
	/**
	 * Each test gets its PC, starts and follows activities and waits on background work through
	 * this rule. JUnit builds a new test instance, and with it a new Host, for every test method.
	 */
	@Rule
	public final Host host = new Host();

	/** The colour of the test's photos. */
	static final int PHOTO_COLOR = 0x3090D0;

	/** A small picture file, as the camera or the gallery holds one. */
	static File picture(File file) throws Exception {
		// Creates DCIM, DCIM/x or LectureAss/temp when missing, since writing into a missing
		// directory would fail.
		file.getParentFile().mkdirs();
		// An RGB type has no alpha channel, so the JPEG writer accepts the image.
		BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(new Color(PHOTO_COLOR));
		g.fillRect(0, 0, 64, 48);
		// Writes real JPEG bytes, so an uploaded copy can be compared byte for byte with its
		// source.
		ImageIO.write(image, "jpg", file);
		return file;
	}

	/** A small video file, whose middle frame the device's media retriever gives. */
	static File video(File file) throws Exception {
		file.getParentFile().mkdirs();
		// The content is 4000 zero bytes. The tests only compare bytes after upload, so the
		// content does not matter.
		Files.write(file.toPath(), new byte[4000]);
		// The shadow retriever keys its metadata by this exact path string, so the app must open
		// the file under the same path.
		ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
		ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
		ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
		// Frame times are in microseconds: the 1000 ms duration is 1,000,000 µs, and half of that,
		// 500000, is the middle frame.
		ShadowMediaMetadataRetriever.addFrame(file.getPath(), 500000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
		return file;
	}

	/** Taps the main menu entry and the sheet row, and returns what the app started for a result. */
	static ShadowActivity.IntentForResult choose(Activity main, int entry, String row) {
		// The click opens a dialog, which ShadowDialog.getLatestDialog returns on the next line.
		main.findViewById(entry).performClick();
		// Views.click finds the row by its shown text; a missing row text ends in a
		// NullPointerException.
		Views.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), row);
		// Takes the request the sheet row started off Robolectric's queue, so the next call sees
		// only newer ones.
		return shadowOf(main).getNextStartedActivityForResult();
	}

	/** Picks every file that the gallery lists and hands the result back to the screen that asked. */
	static void pickAll(Host host, Activity from, ShadowActivity.IntentForResult open) {
		// An empty ending matches every path, because endsWith("") is always true.
		pick(host, from, open, "");
	}

	/** Picks the files whose paths end with the given text and hands the result back. */
	static void pick(Host host, Activity from, ShadowActivity.IntentForResult open, String ending) {
		// Starts the gallery with the app's own intent, so it sees the extras the app sent.
		GalleryActivity gallery = host.start(GalleryActivity.class, open.intent);
		// Null text makes find return the first ListView under the content view.
		ListView list = Views.find(gallery.findViewById(android.R.id.content), ListView.class, null);
		for (int i = 0; i < list.getCount(); i++) {
			// The gallery rows are path strings, so the suffix test selects by file name.
			if (((String) list.getItemAtPosition(i)).endsWith(ending)) {
				list.performItemClick(null, i, i);
			}
		}
		// Taps the button with this shown text, which finishes the gallery and sets its result.
		Views.click(gallery.findViewById(android.R.id.content), "完成");
		// Delivers the gallery's result code and data as the answer to the original request
		// intent.
		shadowOf(from).receiveResult(open.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
	}

	/** From the main menu: picks every file the gallery lists and waits until the PC has the batch. */
	static UploadingActivity upload(Host host, LecturePc pc, MainActivity main, int entry, String row) {
		// Counts the code 200 messages seen before picking, so a second call waits for a new one.
		// For example, after one batch the baseline is 1, and the wait ends at 2.
		long before = pc.received.stream().filter(m -> m.contains("\"code\":200")).count();
		pickAll(host, main, choose(main, entry, row));
		UploadingActivity uploading = host.follow(UploadingActivity.class);
		host.await("batch announced", () -> pc.received.stream().filter(m -> m.contains("\"code\":200")).count() > before);
		return uploading;
	}

	/**
	 * Sorted, so the names have a fixed order to compare with.
	 */
	private static String[] uploaded(LecturePc pc) {
		String[] names = pc.uploads.list();
		Arrays.sort(names);
		return names;
	}

	@Test
	public void galleryPhotosUploadAndTheBatchIsAnnounced() throws Exception {
		LecturePc pc = host.pc();
		MainActivity main = LoginJobsTest.loggedIn(host);
		File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
		picture(new File(dcim, "a.jpg"));
		picture(new File(dcim, "b.jpg"));
		pickAll(host, main, choose(main, R.id.tv_upload_pic, "本地相册"));
		UploadingActivity uploading = host.follow(UploadingActivity.class);
		assertEquals(2, ((GridView) uploading.findViewById(R.id.gv_upload)).getCount());

		// Waits for a message reporting two files.
		host.await("batch announced", () -> pc.received.stream().anyMatch(m -> m.contains("\"num\":2")));
		Upload a = MyApplication.getInstance().getmUploadDataList().get(0);
		Upload b = MyApplication.getInstance().getmUploadDataList().get(1);
		assertEquals(Arrays.asList(a.getName(), b.getName()), Arrays.asList(uploaded(pc)));
		// Gallery names have an extra digit after the 14 digits, unlike camera names.
		assertTrue(a.getName().matches("\\d{14}0\\.jpg"));
		assertEquals(1, a.getComplete());
		// Index 1 is the second message received, so this also checks message order.
		assertTrue(pc.received.get(1).contains("\"code\":228"));
		host.await("PC's acknowledgement", () -> "文件1上传成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertArrayEqualsFile(new File(dcim, "b.jpg"), new File(pc.uploads, b.getName()));
		// A gallery pick does not open annotation, unlike a camera photo.
		assertNull(host.started(PaintPicActivity.class));
	}

	/**
	 * assertTrue shows no diff on failure, only that the bytes differ.
	 */
	private static void assertArrayEqualsFile(File expected, File actual) throws Exception {
		assertTrue(Arrays.equals(Files.readAllBytes(expected.toPath()), Files.readAllBytes(actual.toPath())));
	}

	@Test
	public void aCameraPhotoUploadsAndOpensItsAnnotation() throws Exception {
		cameraPhoto(false);
	}

	@Test
	public void aCameraPhotoUploadsWhenTheMenuIsRecreatedMeanwhile() throws Exception {
		cameraPhoto(true);
	}

	/** A photo from the camera; recreated: the camera turned the phone, so the menu it returns to is a new one. */
	private void cameraPhoto(boolean recreated) throws Exception {
		LecturePc pc = host.pc();
		MainActivity main = LoginJobsTest.loggedIn(host);
		// Registered under "media" before the camera result arrives, so the hand-off's call
		// returns the output file's own Uri.
		Robolectric.setupContentProvider(Views.MediaStoreScan.class, "media");
		ShadowActivity.IntentForResult camera = choose(main, R.id.tv_upload_pic, "拍照");
		// Writes the photo at the path the app put in EXTRA_OUTPUT, as the camera would.
		File shot = picture(new File(((android.net.Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		// When recreated is true, a new MainActivity receives the result, so the upload must work
		// from state that survives recreation.
		shadowOf(recreated ? host.recreate(main) : main).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		host.follow(UploadingActivity.class);
		// The camera path goes on from the uploading screen to PaintPicActivity.
		host.follow(PaintPicActivity.class);
		String name = MyApplication.getInstance().getmUploadDataList().get(0).getName();
		assertTrue(name.matches("\\d{14}\\.jpg"));
		assertArrayEqualsFile(shot, new File(pc.uploads, name));
		// Matches the exact JSON fragment carrying this name at location 0.
		host.await("annotation asked", () -> pc.received.stream().anyMatch(m -> m.contains("{\"code\":206,\"name\":\"" + name + "\",\"location\":0}")));
	}

	@Test
	public void aVideoUploadsWithItsThumbnail() throws Exception {
		LecturePc pc = host.pc();
		MainActivity main = LoginJobsTest.loggedIn(host);
		File video = video(new File(Environment.getExternalStorageDirectory(), "Movies/v.mp4"));

		pickAll(host, main, choose(main, R.id.tv_upload_video, "本地视频"));
		host.follow(UploadingActivity.class);
		host.await("batch announced", () -> pc.received.stream().anyMatch(m -> m.contains("\"type\":\"video\"")));
		String name = MyApplication.getInstance().getmUploadDataList().get(0).getName();
		// The thumbnail keeps the video's name with .mp4 replaced: X.mp4 becomes X.jpg in the
		// upload directory.
		host.await("thumbnail", () -> new File(pc.uploads, name.replace(".mp4", ".jpg")).isFile());
		assertArrayEqualsFile(video, new File(pc.uploads, name));
		assertNull(host.started(PaintPicActivity.class));
	}

	@Test
	public void uploadedFilesListByTypeAndPlayOrAnnotate() throws Exception {
		LecturePc pc = host.pc();
		MainActivity main = LoginJobsTest.loggedIn(host);
		File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
		picture(new File(dcim, "a.jpg"));
		picture(new File(dcim, "b.jpg"));
		UploadingActivity uploading = upload(host, pc, main, R.id.tv_upload_pic, "本地相册");
		picture(new File(dcim, "c.jpg"));
		Thread.sleep(1000); // names hold the second of the pick, as a user picks later
		// The "/c.jpg" ending selects only the new file, not a.jpg or b.jpg, which are listed
		// again.
		pick(host, uploading, choose(uploading, R.id.btn_upload_pic, "本地相册"), "/c.jpg");
		// The first batch took locations 0 and 1, so the third photo is announced at location 2.
		host.await("second batch", () -> pc.received.stream().anyMatch(m -> m.contains("\"code\":200") && m.contains("\"location\":2")));
		video(new File(dcim, "v.mp4"));
		// upload counts code 200 messages from before this pick, so the earlier batches do not end
		// the wait.
		upload(host, pc, main, R.id.tv_upload_video, "本地视频");

		main.findViewById(R.id.tv_upload_manager).performClick();
		UploadedActivity uploaded = host.follow(UploadedActivity.class);
		ListView list = (ListView) uploaded.findViewById(R.id.lv_upload);
		assertEquals(3, list.getCount());
		// Three rows with pairwise distinct names, so no upload is listed twice.
		assertEquals(3, new HashSet<>(Arrays.asList(((Upload) list.getItemAtPosition(0)).getName(),
				((Upload) list.getItemAtPosition(1)).getName(), ((Upload) list.getItemAtPosition(2)).getName())).size());
		uploaded.findViewById(R.id.rb_video).performClick();
		assertEquals(1, list.getCount());
		Upload video = (Upload) list.getItemAtPosition(0);
		// getView with a null convertView builds a fresh row, so the adapter must bind the
		// button's click on every view it creates.
		list.getAdapter().getView(0, null, list).findViewById(R.id.btn_turn_on).performClick();
		host.await("play", () -> pc.received.stream().anyMatch(m -> m.contains("{\"code\":210,\"name\":\"" + video.getName() + "\",\"location\":0}")));

		uploaded.findViewById(R.id.rb_pic).performClick();
		// On the pictures tab, row 1 is expected to be announced at location 1.
		Upload photo = (Upload) list.getItemAtPosition(1);
		list.getAdapter().getView(1, null, list).findViewById(R.id.btn_turn_on).performClick();
		host.await("annotate", () -> pc.received.stream().anyMatch(m -> m.contains("{\"code\":209,\"name\":\"" + photo.getName() + "\",\"location\":1}")));
		// The annotation screen receives the photo's URL as the "url" extra.
		assertEquals(photo.getUrl(), host.follow(PaintPicActivity.class).getIntent().getStringExtra("url"));
	}

	@Test
	public void transferManagerUploadsListsAndClears() throws Exception {
		LecturePc pc = host.pc();
		MainActivity main = LoginJobsTest.loggedIn(host);
		File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
		ArrayList<String> files = new ArrayList<>(Arrays.asList(picture(new File(dcim, "a.jpg")).getPath(),
				picture(new File(dcim, "b.jpg")).getPath()));
		Intent intent = new Intent(main, UploadManagerActivity.class).putExtra("flag", 0).putExtra("filetype", "image")
				.putStringArrayListExtra("urllist", files);
		UploadManagerActivity manager = host.start(UploadManagerActivity.class, intent);
		ListView list = (ListView) manager.findViewById(R.id.lv_upload);
		// Waits for both rows and for their complete values to sum to 2.
		host.await("both complete", () -> list.getCount() == 2
				&& ((Upload) list.getItemAtPosition(0)).getComplete() + ((Upload) list.getItemAtPosition(1)).getComplete() == 2);
		String name = ((Upload) list.getItemAtPosition(0)).getName();
		// Names from this screen are 32 lowercase hex digits, unlike the timestamp names from the
		// menu.
		assertTrue(name.matches("[0-9a-f]{32}\\.jpg"));
		assertEquals(2, uploaded(pc).length);
		assertTrue(Arrays.asList(uploaded(pc)).contains(name));
		assertEquals(View.VISIBLE, manager.findViewById(R.id.tv_clear).getVisibility());

		// opened again, it lists the records and can clear them
		manager = host.start(UploadManagerActivity.class, new Intent(main, UploadManagerActivity.class));
		ListView again = (ListView) manager.findViewById(R.id.lv_upload);
		assertEquals(2, again.getCount());
		assertEquals(View.VISIBLE, manager.findViewById(R.id.tv_clear).getVisibility());
		manager.findViewById(R.id.tv_clear).performClick();
		// Clearing takes effect only after the dialog is confirmed.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_update_now).performClick();
		// The same ListView empties, so the adapter is updated in place.
		assertEquals(0, again.getCount());
		// The database is cleared for this client ID as well.
		assertEquals(0, SQLiteUtils.getInstance(manager, "Lecture.db")
				.getUploadList(SharePreferenceUtils.getInstance(manager).getClientID()).size());
	}

	@Test
	public void twoCameraPhotosFromTheUploadingScreen() throws Exception {
		LecturePc pc = host.pc();
		MainActivity main = LoginJobsTest.loggedIn(host);
		picture(new File(Environment.getExternalStorageDirectory(), "DCIM/a.jpg"));
		picture(new File(Environment.getExternalStorageDirectory(), "DCIM/b.jpg"));
		UploadingActivity uploading = upload(host, pc, main, R.id.tv_upload_pic, "本地相册");
		Robolectric.setupContentProvider(Views.MediaStoreScan.class, "media");
		for (int i = 0; i < 2; i++) {
			ShadowActivity.IntentForResult camera = choose(uploading, R.id.btn_upload_pic, "拍照");
			File shot = new File(((android.net.Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
			// Camera photos go to LectureAss/temp under external storage.
			assertEquals(new File(Environment.getExternalStorageDirectory(), "LectureAss/temp"), shot.getParentFile());
			// The name is the failure message, so a mismatch shows the name.
			assertTrue(shot.getName(), shot.getName().matches("\\d{14}\\.jpg"));
			picture(shot);
			shadowOf(uploading).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
			// Waiting before the next shot keeps the two camera uploads from overlapping.
			host.await("the photo uploaded", () -> MyApplication.getInstance().getRemainUploads() == 0);
		}
		// Two gallery photos plus two camera photos give four entries.
		assertEquals(4, MyApplication.getInstance().getmUploadDataList().size());
	}

	@Test
	public void refusedUploadsAreNoLongerPending() throws Exception {
		LecturePc pc = host.pc();
		MainActivity main = LoginJobsTest.loggedIn(host);
		// From here the PC refuses every upload.
		pc.refuseUploads = true;
		File a = picture(new File(Environment.getExternalStorageDirectory(), "DCIM/a.jpg"));
		pickAll(host, main, choose(main, R.id.tv_upload_pic, "本地相册"));
		UploadingActivity uploading = host.follow(UploadingActivity.class);
		// A refusal must still bring the remaining count to zero.
		host.await("the refusal", () -> MyApplication.getInstance().getRemainUploads() == 0);
		// The screen still responds to input after the refusal.
		uploading.findViewById(R.id.cb_laser_pen).performClick();
		assertTrue(((CheckBox) uploading.findViewById(R.id.cb_laser_pen)).isChecked());

		UploadManagerActivity manager = host.start(UploadManagerActivity.class, new Intent(main, UploadManagerActivity.class)
				.putExtra("flag", 0).putExtra("filetype", "image").putStringArrayListExtra("urllist", new ArrayList<>(Arrays.asList(a.getPath()))));
		String name = manager.mUplod.getName();
		host.await("the refusal", () -> MyApplication.getInstance().getRemainUploads() == 0);
		ListView list = (ListView) manager.findViewById(R.id.lv_upload);
		// The row holding the name as its tag is itself the tag of the status TextView, hence the
		// nested lookup.
		assertEquals("上传失败，请重新上传！", ((TextView) list.findViewWithTag(list.findViewWithTag(name))).getText().toString());
		// The stored record for this name keeps status 2.
		assertEquals(2, SQLiteUtils.getInstance(manager, "Lecture.db").getUploadList(SharePreferenceUtils.getInstance(manager).getClientID())
				.stream().filter(u -> u.getName().equals(name)).findFirst().get().getStatus());
	}

	@Test
	public void onlyTheSixPlacesOnTheBoardAreFilled() throws Exception {
		LecturePc pc = host.pc();
		MainActivity main = LoginJobsTest.loggedIn(host);
		File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
		// Five photos, named 0.jpg to 4.jpg, fill five places.
		for (int i = 0; i < 5; i++) {
			picture(new File(dcim, i + ".jpg"));
		}
		upload(host, pc, main, R.id.tv_upload_pic, "本地相册");
		// Only one of these two fits: five plus one makes six.
		ArrayList<String> two = new ArrayList<>(Arrays.asList(picture(new File(dcim, "x/a.jpg")).getPath(),
				picture(new File(dcim, "x/b.jpg")).getPath()));
		host.start(UploadManagerActivity.class, new Intent(main, UploadManagerActivity.class).putExtra("flag", 0)
				.putExtra("filetype", "image").putStringArrayListExtra("urllist", two));
		// The partial-upload toast is already shown when the screen starts.
		assertTrue(ShadowToast.showedToast("展板位置变化，未能全部上传！"));
		// Waits until six files are on the PC and no free place is left.
		host.await("the sixth file", () -> uploaded(pc).length == 6 && MyApplication.getInstance().getCanUploadNum() == 0);

		// With no free place left, the menu refuses a new upload with a toast.
		main.findViewById(R.id.tv_upload_pic).performClick();
		assertEquals("展台位置不足，请清空后再上传！", ShadowToast.getTextOfLatestToast());
	}
}
