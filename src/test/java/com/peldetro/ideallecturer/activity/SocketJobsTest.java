package com.peldetro.ideallecturer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.peldetro.ideallecturer.Host;
import com.peldetro.ideallecturer.R;
import com.peldetro.ideallecturer.application.MyApplication;
import com.peldetro.ideallecturer.global.GlobalConfig;
import com.peldetro.ideallecturer.model.DrawPath;
import com.peldetro.ideallecturer.screencontrol.H264Consumer;
import com.peldetro.ideallecturer.ui.DrawImageView;
import com.peldetro.ideallecturer.ui.ScreenSurfaceView;

import lecturepc.FrameServer;
import lecturepc.LecturePc;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Jobs on the PC's sockets, run from the main menu against the lecture PC stand-in: touchpad,
 * laser and rating on the uploading screen, annotation, screen sharing. The screen is the pad's
 * 540x960 reference, so the pad's offsets are not rescaled; drawing is rendered for real.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w540dp-h960dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SocketJobsTest {
	@Rule
	public final Host host = new Host();
	private final Map<View, Long> downTimes = new HashMap<>();

	/** Dispatches one touch event to the view; xy holds each pointer's x and y. */
	private void touch(View v, int action, long time, float... xy) {
		if (action == MotionEvent.ACTION_DOWN) {
			downTimes.put(v, time);
		}
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			p[i] = new MotionEvent.PointerProperties();
			p[i].id = i;
			p[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			c[i] = new MotionEvent.PointerCoords();
			c[i].x = xy[2 * i];
			c[i].y = xy[2 * i + 1];
			c[i].pressure = 1;
			c[i].size = 1;
		}
		MotionEvent e = MotionEvent.obtain(downTimes.get(v), time, action, n, p, c, 0, 0, 1, 1, 0, 0,
				InputDevice.SOURCE_TOUCHSCREEN, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** A finger's stroke: down, a move at each later point, up at the last. */
	private void stroke(View v, long time, float... xy) {
		touch(v, MotionEvent.ACTION_DOWN, time, xy[0], xy[1]);
		for (int i = 2; i < xy.length; i += 2) {
			touch(v, MotionEvent.ACTION_MOVE, time + 10 * i, xy[i], xy[i + 1]);
		}
		touch(v, MotionEvent.ACTION_UP, time + 10 * xy.length, xy[xy.length - 2], xy[xy.length - 1]);
	}

	/** The view as it draws itself: the colour at (x, y). */
	private static int pixel(View v, float x, float y) {
		Bitmap shot = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(shot));
		return shot.getPixel((int) x, (int) y);
	}

	/** Whether two colours differ by no more than a decoder's rounding in each channel. */
	private static boolean near(int a, int b) {
		return Math.abs(Color.red(a) - Color.red(b)) < 8 && Math.abs(Color.green(a) - Color.green(b)) < 8 && Math.abs(Color.blue(a) - Color.blue(b)) < 8;
	}

	private int color(int id) {
		return MyApplication.getInstance().getResources().getColor(id);
	}

	/** Waits for the phone's n-th connection on this port, and for the phone to finish setting it up. */
	private void connected(FrameServer port, int n) throws InterruptedException {
		host.await(n + " connections", () -> port.connections() >= n);
		Thread.sleep(200);
	}

	/**
	 * Waits until the PC has received as many frames after the first skip ones as expected, and checks
	 * them: a JSON text exactly, or "action x y" for a point within 0.01.
	 */
	private void frames(FrameServer port, int skip, String... expected) {
		host.await("frames " + expected[expected.length - 1], () -> port.received.size() >= skip + expected.length);
		assertEquals(skip + expected.length, port.received.size());
		for (int i = 0; i < expected.length; i++) {
			String got = port.received.get(skip + i);
			if (expected[i].startsWith("{")) {
				assertEquals(expected[i], got);
				continue;
			}
			String[] w = expected[i].split(" ");
			JsonObject o = JsonParser.parseString(got).getAsJsonObject();
			JsonObject at = o.getAsJsonObject("location");
			assertEquals(got, w[0], o.get("action").getAsString());
			assertEquals(got, Float.parseFloat(w[1]), at.get("x").getAsFloat(), 0.01f);
			assertEquals(got, Float.parseFloat(w[2]), at.get("y").getAsFloat(), 0.01f);
		}
	}

	private void mqtt(LecturePc pc, String json) {
		host.await("MQTT " + json, () -> pc.received.contains("whiteboard_gettopic " + json));
	}

	private static String mouse(String action, String x, String y, int type) {
		return "{\"action\":\"" + action + "\",\"location\":{\"x\":" + x + ",\"y\":" + y + "},\"type\":" + type + "}";
	}

	private static String pen(String colour) {
		return "{\"action\":\"e\",\"penParameter\":{\"penColor\":\"" + colour + "\",\"penAlpha\":1,\"penWidth\":2,\"penType\":1}}";
	}

	/** Photos on the device, put on the board from the main menu. */
	private UploadingActivity uploaded(LecturePc pc, String... photos) throws Exception {
		MainActivity main = LoginJobsTest.loggedIn(host);
		for (String name : photos) {
			UploadJobsTest.picture(new File(Environment.getExternalStorageDirectory(), "DCIM/" + name));
		}
		return UploadJobsTest.upload(host, pc, main, R.id.tv_upload_pic, "本地相册");
	}

	/** Laser on, a finger from a quarter of the pad to its middle, laser off: the PC gets it in its pixels. */
	private void laser(LecturePc pc, CheckBox laser, View pad, int skip) {
		laser.performClick();
		mqtt(pc, "{\"code\":225}");
		float w = pad.getWidth(), h = pad.getHeight();
		stroke(pad, 1000, w / 4, h / 4, w / 2, h / 2);
		laser.performClick();
		mqtt(pc, "{\"code\":226}");
		frames(pc.paint, skip, "p 320 180", "m 426.6667 240", "m 480 270", "m 640 360", "u 640 360");
	}

	@Test
	public void touchpadMovesClicksDragsScrollsAndUsesTheMenu() throws Exception {
		LecturePc pc = host.pc();
		MainActivity main = LoginJobsTest.loggedIn(host);
		main.findViewById(R.id.tv_virtual_mouse).performClick();
		TouchPadActivity pad = host.follow(TouchPadActivity.class);
		mqtt(pc, "{\"code\":211}");
		connected(pc.paint, 1);
		View area = pad.findViewById(R.id.tv_touch);
		View left = pad.findViewById(R.id.btn_left_click);

		// a move of 60 px right is sent as five steps towards 60 x 2.5
		stroke(area, 10000, 100, 100, 160, 100);
		// a tap, then a long press
		stroke(area, 11000, 50, 50);
		touch(area, MotionEvent.ACTION_DOWN, 12000, 50, 50);
		touch(area, MotionEvent.ACTION_MOVE, 12600, 51, 51);
		touch(area, MotionEvent.ACTION_UP, 12700, 51, 51);
		// the left button held while the pad drags 20 px, then released
		touch(left, MotionEvent.ACTION_DOWN, 13000, 10, 10);
		touch(left, MotionEvent.ACTION_MOVE, 13400, 10, 10);
		stroke(area, 13400, 100, 100, 120, 100);
		touch(left, MotionEvent.ACTION_UP, 13600, 10, 10);
		pad.findViewById(R.id.btn_right_click).performClick();
		// two fingers moving 30 px down scroll
		touch(area, MotionEvent.ACTION_DOWN, 14000, 100, 100);
		touch(area, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 14010, 100, 100, 200, 100);
		touch(area, MotionEvent.ACTION_MOVE, 14050, 100, 130, 200, 130);
		touch(area, MotionEvent.ACTION_UP, 14100, 100, 130);
		for (int item : new int[] {R.id.tv_switch_window, R.id.tv_close_window, R.id.tv_return_desktop}) {
			pad.findViewById(R.id.iv_about).performClick();
			shadowOf(pad.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
		}
		String ps = mouse("ps", "0.0", "0.0", 3);
		frames(pc.paint, 0, ps, mouse("mt", "30.0", "0.0", 3), mouse("mt", "37.5", "0.0", 3), mouse("mt", "50.0", "0.0", 3),
				mouse("mt", "75.0", "0.0", 3), mouse("mt", "150.0", "0.0", 3),
				ps, mouse("c", "0.0", "0.0", 3),
				ps, "{\"action\":\"l\",\"location\":{\"x\":0.0,\"y\":0.0}}",
				mouse("p", "0.0", "0.0", 3), ps, mouse("mt", "4.0", "0.0", 1), mouse("mt", "5.0", "0.0", 1),
				mouse("mt", "6.6666665", "0.0", 1), mouse("mt", "10.0", "0.0", 1), mouse("mt", "20.0", "0.0", 1),
				mouse("u", "0.0", "0.0", 3), mouse("l", "0.0", "0.0", 3),
				ps, "{\"action\":\"vm_dm\",\"location\":{\"x\":0.0,\"y\":30.0}}",
				"{\"action\":\"vm_sw\"}", "{\"action\":\"vm_cw\"}", "{\"action\":\"vm_bd\"}");

		pad.findViewById(R.id.tv_back).performClick();
		mqtt(pc, "{\"code\":212}");
		assertTrue(pad.isDestroyed());
	}

	@Test
	public void uploadingScreenLaserAndStarsThenThePcOpensAnItem() throws Exception {
		LecturePc pc = host.pc();
		UploadingActivity up = uploaded(pc, "a.jpg", "b.jpg");
		connected(pc.paint, 1);
		CheckBox laser = up.findViewById(R.id.cb_laser_pen);
		CheckBox stars = up.findViewById(R.id.cb_open_star);

		// more photos: while they upload, laser and rating are refused
		UploadJobsTest.pickAll(host, up, UploadJobsTest.choose(up, R.id.btn_upload_pic, "本地相册"));
		laser.performClick();
		stars.performClick();
		assertFalse(laser.isChecked() || stars.isChecked());
		assertEquals(up.getString(R.string.transfer_uploading_waitcomplete), ShadowToast.getTextOfLatestToast());
		host.await("uploads done", () -> MyApplication.getInstance().getRemainUploads() == 0);
		assertEquals(0, pc.paint.received.size());

		laser(pc, laser, up.findViewById(R.id.tv_laser_pen), 0);

		// three stars dragged onto the first item, the top left cell
		stars.performClick();
		View star = up.findViewById(R.id.iv_star_third);
		float x = (star.getLeft() + star.getRight()) / 2f, y = (star.getTop() + star.getBottom()) / 2f;
		stroke(star, 2000, x, y, GlobalConfig.Svertical_X / 2, GlobalConfig.S2_X / 2);
		mqtt(pc, "{\"code\":215,\"star\":3,\"location\":0}");
		ImageView mark = up.findViewById(R.id.iv_comment_1);
		assertEquals(View.VISIBLE, mark.getVisibility());
		assertEquals(R.drawable.iv_star_third, shadowOf(mark.getDrawable()).getCreatedFromResId());
		// onto the fourth item, which came on this screen; its mark dragged up out of the cell cancels it
		stroke(star, 2100, x, y, GlobalConfig.Svertical_X * 1.5f, (GlobalConfig.S2_X + GlobalConfig.SSTAR_PARENTS_HEIGHT - GlobalConfig.SSTAR_BG_HEIGHT) / 2);
		mqtt(pc, "{\"code\":215,\"star\":3,\"location\":3}");
		View fourth = up.findViewById(R.id.iv_comment_84);
		stroke(fourth, 2200, fourth.getLeft(), fourth.getTop(), fourth.getLeft(), GlobalConfig.S2_X / 2);
		mqtt(pc, "{\"code\":216,\"location\":3}");
		// five stars onto it, then a tap on the third star: the item keeps five
		View fifth = up.findViewById(R.id.iv_star_fifth);
		stroke(fifth, 2500, (fifth.getLeft() + fifth.getRight()) / 2f, y, GlobalConfig.Svertical_X / 2, GlobalConfig.S2_X / 2);
		mqtt(pc, "{\"code\":215,\"star\":5,\"location\":0}");
		stroke(star, 3000, x, y);
		assertEquals(R.drawable.iv_star_fifth, shadowOf(mark.getDrawable()).getCreatedFromResId());

		pc.command("206 1");
		PaintPicActivity paint = host.follow(PaintPicActivity.class);
		assertEquals(1, paint.getIntent().getIntExtra("position", -1));
		assertEquals(MyApplication.getInstance().getmUploadDataList().get(1).getUrl(), paint.getIntent().getStringExtra("url"));
		assertTrue(up.isDestroyed());
	}

	@Test
	public void annotationPensStrokesUndoClearLaserRatingAndTheDrawingIsKept() throws Exception {
		LecturePc pc = host.pc();
		uploaded(pc, "a.jpg");
		PaintPicActivity paint = host.follow(PaintPicActivity.class);
		connected(pc.paint, 1);
		int skip = pc.paint.received.size();
		View drawing = paint.findViewById(R.id.screen_paint_view);
		host.await("the photo under the pen", () -> near(pixel(drawing, 400, 200), UploadJobsTest.PHOTO_COLOR));

		laser(pc, paint.findViewById(R.id.rb_laser_pen), paint.findViewById(R.id.tv_laser_pen), skip + 1);
		assertEquals(pen("c"), pc.paint.received.get(skip));
		CheckBox stars = paint.findViewById(R.id.cb_star);
		stars.performClick();
		View star = paint.findViewById(R.id.iv_star_fifth);
		stroke(star, 2000, star.getLeft(), star.getTop(), star.getLeft(), star.getTop() - 2 * GlobalConfig.SSTAR_BG_HEIGHT);
		mqtt(pc, "{\"code\":215,\"star\":5,\"location\":-1}");
		ImageView mark = paint.findViewById(R.id.miv_paint_comment);
		assertEquals(R.drawable.iv_star_fifth, shadowOf(mark.getDrawable()).getCreatedFromResId());
		assertEquals(4, MyApplication.getInstance().getmUploadDataList().get(0).getmLevel());
		// a tap on a star without a drag rates nothing
		View first = paint.findViewById(R.id.iv_star_first);
		stroke(first, 2500, first.getLeft(), first.getTop());
		assertEquals(R.drawable.iv_star_fifth, shadowOf(mark.getDrawable()).getCreatedFromResId());
		stars.performClick();

		// the red pen: a stroke, undone; another, cleared
		paint.findViewById(R.id.cb_common_pen).performClick();
		paint.findViewById(R.id.rb_red_pen).performClick();
		float scale = Math.min(1280f / drawing.getWidth(), 720f / drawing.getHeight());
		int red = color(R.color.main_red_color);
		stroke(drawing, 3000, 100, 100, 140, 100, 200, 100);
		assertEquals(red, pixel(drawing, 150, 100));
		paint.findViewById(R.id.btn_revoke).performClick();
		assertNotEquals(red, pixel(drawing, 150, 100));
		stroke(drawing, 4000, 100, 100, 140, 100, 200, 100);
		paint.findViewById(R.id.btn_clear).performClick();
		assertNotEquals(red, pixel(drawing, 150, 100));
		String s = " " + 100 * scale;
		frames(pc.paint, skip + 6, pen("r"), "p" + s + s, "m " + 140 * scale + s, "m " + 200 * scale + s, "u " + 200 * scale + s,
				"{\"action\":\"re\",\"revokeRecovery\":{\"longType\":1,\"shortType\":1}}",
				"p" + s + s, "m " + 140 * scale + s, "m " + 200 * scale + s, "u " + 200 * scale + s,
				"{\"action\":\"cl\",\"revokeRecovery\":{\"longType\":1,\"shortType\":1}}");

		// the PC's stroke, undo, pen, and a stroke and clear
		List<DrawPath> strokes = ((DrawImageView) drawing).getmSavePath();
		String y = " " + 300 * scale;
		for (String command : new String[] {"p " + 100 * scale + y, "m " + 140 * scale + y, "m " + 200 * scale + y, "u " + 200 * scale + y}) {
			pc.command(command);
		}
		host.await("PC's stroke", () -> strokes.size() == 1);
		assertEquals(red, pixel(drawing, 150, 300));
		pc.command("re");
		host.await("PC's undo", () -> strokes.isEmpty());
		assertNotEquals(red, pixel(drawing, 150, 300));
		pc.command("e g");
		host.await("PC's pen", () -> ((CheckBox) paint.findViewById(R.id.rb_yellow_pen)).isChecked());
		int green = color(R.color.main_green_color);
		stroke(drawing, 5000, 100, 100, 140, 100, 200, 100);
		assertEquals(green, pixel(drawing, 150, 100));
		for (String command : new String[] {"p " + 100 * scale + y, "u " + 100 * scale + y, "cl"}) {
			pc.command(command);
		}
		host.await("PC's clear", () -> strokes.isEmpty());
		assertNotEquals(green, pixel(drawing, 150, 100));
		// a green stroke undone here and redone by the PC: the red pen chosen meanwhile stays red
		stroke(drawing, 5500, 100, 200, 140, 200, 200, 200);
		paint.findViewById(R.id.rb_red_pen).performClick();
		paint.findViewById(R.id.btn_revoke).performClick();
		pc.command("ry");
		host.await("PC's redo", () -> strokes.size() == 1);
		stroke(drawing, 5600, 100, 150, 140, 150, 200, 150);
		assertEquals(red, pixel(drawing, 150, 150));
		paint.findViewById(R.id.rb_yellow_pen).performClick();
		paint.findViewById(R.id.btn_clear).performClick();
		stroke(drawing, 6000, 100, 100, 140, 100, 200, 100);

		// the PC closes it: the drawing is kept for the item, and shown again when it is reopened
		pc.command("208");
		UploadingActivity up = host.follow(UploadingActivity.class);
		assertTrue(new File(GlobalConfig.sDrawingUrl.get(0)).length() > 0);
		GridView items = up.findViewById(R.id.gv_upload);
		items.performItemClick(items.getChildAt(0), 0, 0);
		mqtt(pc, "{\"code\":206,\"name\":\"" + MyApplication.getInstance().getmUploadDataList().get(0).getName() + "\",\"location\":0}");
		PaintPicActivity again = host.follow(PaintPicActivity.class);
		View shown = again.findViewById(R.id.screen_paint_view);
		assertEquals(green, pixel(shown, 150, 100));
		again.onBackPressed();
		mqtt(pc, "{\"code\":208}");
		host.follow(UploadingActivity.class);
		assertEquals(1, GlobalConfig.sDrawPath.get(0).size());
	}

	/** A surface standing in for the device's: it shows what is drawn on it in a bitmap, while its screen lives. */
	private static class Screen extends Surface {
		final Bitmap shown;
		private final Activity owner;

		Screen(View v) {
			shown = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
			owner = (Activity) v.getContext();
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			// as the device does on a first lock: the whole surface is to be drawn
			dirty.set(0, 0, shown.getWidth(), shown.getHeight());
			return new Canvas(shown);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
		}

		@Override
		public boolean isValid() {
			// on a device the surface is gone before its screen is destroyed
			return !owner.isDestroyed();
		}
	}

	/** Screen sharing opened from the main menu, once the PC's screen is shown on the stand-in surface. */
	private PcTogetherActivity sharing(LecturePc pc) throws Exception {
		MainActivity main = LoginJobsTest.loggedIn(host);
		main.findViewById(R.id.tv_pc_together).performClick();
		PcTogetherActivity share = host.follow(PcTogetherActivity.class);
		mqtt(pc, "{\"code\":213}");
		ScreenSurfaceView surface = share.findViewById(R.id.surface_view_screen);
		surface.surfaceCreated(shadowOf(surface).getFakeSurfaceHolder());
		Field consumer = ScreenSurfaceView.class.getDeclaredField("mConsumer");
		consumer.setAccessible(true);
		Screen screen = new Screen(surface);
		((H264Consumer) consumer.get(surface)).setSurface(screen);
		connected(pc.screen, 1);
		connected(pc.paint, 1);
		host.await("the PC's screen shown", () -> screen.shown.getPixel(0, 0) != 0);
		int shown = screen.shown.getPixel(0, 0);
		assertTrue(Integer.toHexString(shown), (shown & 0xff) > (shown >> 16 & 0xff) + 40);
		return share;
	}

	/** Two fingers either side of the view's middle, opened or closed from one distance to another, then lifted. */
	private void pinch(View v, long time, float from, float to) {
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		touch(v, MotionEvent.ACTION_DOWN, time, x - from / 2, y);
		touch(v, MotionEvent.ACTION_POINTER_DOWN | second, time + 10, x - from / 2, y, x + from / 2, y);
		touch(v, MotionEvent.ACTION_MOVE, time + 100, x - to / 2, y, x + to / 2, y);
		touch(v, MotionEvent.ACTION_POINTER_UP | second, time + 400, x - to / 2, y, x + to / 2, y);
		touch(v, MotionEvent.ACTION_UP, time + 500, x - to / 2, y);
	}

	@Test
	public void screenSharingShowsThePcAndSendsTouchesZoomAndPen() throws Exception {
		LecturePc pc = host.pc();
		PcTogetherActivity share = sharing(pc);
		View surface = share.findViewById(R.id.surface_view_screen);
		float w = surface.getWidth(), h = surface.getHeight();
		// a tap and a double tap in the middle, a long press at a quarter
		stroke(surface, 10000, w / 2, h / 2);
		stroke(surface, 10200, w / 2, h / 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		touch(surface, MotionEvent.ACTION_DOWN, 11000, w / 4, h / 4);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		touch(surface, MotionEvent.ACTION_UP, 12000, w / 4, h / 4);
		// two fingers 200 px apart open to 250: the part 128..1152 by 72..648 of the frame is shown; the pinch sends nothing
		pinch(surface, 13000, 200, 250);
		stroke(surface, 14000, w / 4, h / 4);
		// a drag of 100 px to the right shows 100 px further left, and sends nothing
		touch(surface, MotionEvent.ACTION_DOWN, 15000, w / 2, h / 2);
		touch(surface, MotionEvent.ACTION_MOVE, 15100, w / 2 + 100, h / 2);
		touch(surface, MotionEvent.ACTION_UP, 15500, w / 2 + 100, h / 2);
		stroke(surface, 16000, w / 4, h / 4);
		frames(pc.screen, 0, "c 640 360", "d 640 360", "u 320 180", "c 384 216", "c 284 216");

		// the red pen over the shown part: a stroke undone, another cleared, in frame pixels
		share.findViewById(R.id.rb_red_pen).performClick();
		View pen = share.findViewById(R.id.screen_paint);
		int red = color(R.color.main_red_color);
		stroke(pen, 17000, w / 4, h / 4, w / 2, h / 4);
		// drawn where the finger was, moved up and left by the pen's width at this zoom
		assertEquals(red, pixel(pen, w * 3 / 8 - 7.5f, h / 4 - 7.5f));
		share.findViewById(R.id.btn_undo).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNotEquals(red, pixel(pen, w * 3 / 8 - 7.5f, h / 4 - 7.5f));
		stroke(pen, 18000, w / 4, h / 4, w / 2, h / 4);
		share.findViewById(R.id.btn_clear_draw).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNotEquals(red, pixel(pen, w * 3 / 8 - 7.5f, h / 4 - 7.5f));
		share.findViewById(R.id.rb_shut_down).performClick();
		// "ce" leaves on the socket's send thread; on a phone that is long before the screen is destroyed.
		for (int i = 0; i < 500 && !pc.paint.received.contains("{\"action\":\"ce\"}"); i++) {
			Thread.sleep(10);
		}
		mqtt(pc, "{\"code\":214}");
		frames(pc.paint, 0, "l 320 180", pen("r"), "p 284 216", "m 540 216", "u 540 216", "{\"action\":\"re\"}",
				"p 284 216", "m 540 216", "u 540 216", "{\"action\":\"cl\"}", "{\"action\":\"ce\"}");
	}

	@Test
	public void screenSharingZoomedBackOutShowsAndMapsTheWholeFrame() throws Exception {
		PcTogetherActivity share = sharing(host.pc());
		View surface = share.findViewById(R.id.surface_view_screen);
		float w = surface.getWidth(), h = surface.getHeight();
		// opened from 200 to 250 px, then closed by the same ratio: a tap and the pen meet the same PC point
		pinch(surface, 13000, 200, 250);
		pinch(surface, 14000, 250, 200);
		stroke(surface, 15000, w / 4, h / 4);
		share.findViewById(R.id.rb_red_pen).performClick();
		stroke(share.findViewById(R.id.screen_paint), 16000, w / 4, h / 4);
		share.findViewById(R.id.rb_red_pen).performClick();
		// opened again, dragged against the left edge and closed past the whole frame: the whole frame again
		pinch(surface, 17000, 200, 250);
		stroke(surface, 18000, w / 2, h / 2, w / 2 + 200, h / 2);
		pinch(surface, 19000, 250, 150);
		stroke(surface, 20000, w / 2, h / 2);
		frames(host.pc().screen, 0, "c 320 180", "c 640 360");
		frames(host.pc().paint, 0, pen("r"), "p 320 180", "u 320 180", "{\"action\":\"ce\"}");
	}
}
