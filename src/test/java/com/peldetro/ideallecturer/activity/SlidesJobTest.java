package com.peldetro.ideallecturer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.peldetro.ideallecturer.Host;
import com.peldetro.ideallecturer.R;
import com.peldetro.ideallecturer.util.FileUtils;

import lecturepc.LecturePc;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Job: play the PC's slides from the main menu, against the lecture PC stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SlidesJobTest {
	@Rule
	public final Host host = new Host();

	private PlayPptActivity open() throws Exception {
		MainActivity main = LoginJobsTest.loggedIn(host);
		main.findViewById(R.id.tv_coming).performClick();
		PlayPptActivity ppt = host.follow(PlayPptActivity.class);
		ppt.findViewById(R.id.tv_start_play).performClick();
		return ppt;
	}

	/**
	 * Three events 10 ms apart at height 100. Moving from x 300 to 100 is a left swipe toward the
	 * next page, and 100 to 300 goes back.
	 */
	private static void swipe(View view, float fromX, float toX) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	private static boolean got(LecturePc pc, String json) {
		// Matches by suffix, because each received entry starts with its topic name before the
		// JSON.
		return pc.received.stream().anyMatch(m -> m.endsWith(json));
	}

	@Test
	public void slidesDownloadShowAndFollowThePc() throws Exception {
		LecturePc pc = host.pc();
		for (int i = 1; i <= 3; i++) {
			UploadJobsTest.picture(new File(pc.slides, "s" + i + ".jpg"));
		}
		PlayPptActivity ppt = open();
		ViewPager pager = (ViewPager) ppt.findViewById(R.id.vp_show);
		host.await("slides shown", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
		// All three slides must be saved as jpg files in FileUtils.getDownloadDir before or while
		// they are shown.
		assertEquals(3, new File(FileUtils.getDownloadDir()).list((d, n) -> n.endsWith(".jpg")).length);
		assertEquals(0, pager.getCurrentItem());
		host.await("the page's picture", () -> ((ImageView) pager.getChildAt(0)).getDrawable() != null);

		swipe(pager, 300, 100);
		host.await("the PC's next page", () -> pager.getCurrentItem() == 1);
		// After the left swipe the PC must have received the next-page request; the right swipe
		// below must send front.
		assertTrue(got(pc, "{\"code\":223,\"action\":\"next\"}"));
		swipe(pager, 100, 300);
		host.await("the PC's previous page", () -> pager.getCurrentItem() == 0);
		assertTrue(got(pc, "{\"code\":224,\"action\":\"front\"}"));
		// a tap turns to the next page, whatever the swipe before it
		pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 100, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 200, 100, 0));
		host.await("the PC's next page on a tap", () -> pager.getCurrentItem() == 1);

		RecyclerView thumbnails = (RecyclerView) ppt.findViewById(R.id.recyler_verticle);
		host.await("thumbnails", () -> thumbnails.findViewHolderForAdapterPosition(2) != null);
		thumbnails.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.iv_item).performClick();
		// Thumbnail position 2 must move the pager to index 2 and ask the PC for page 3, since the
		// PC counts pages from 1.
		host.await("page 3 asked", () -> pager.getCurrentItem() == 2 && got(pc, "{\"code\":222,\"page\":3}"));

		pc.command("209");
		host.await("slides cleared", () -> pager.getAdapter().getCount() == 0);
		assertEquals(View.VISIBLE, ppt.findViewById(R.id.rtlt_play_tips).getVisibility());
		// The PC's command empties the pager, shows the play tips again and deletes the downloaded
		// jpg files.
		assertEquals(0, new File(FileUtils.getDownloadDir()).list((d, n) -> n.endsWith(".jpg")).length);

		// opened again, they show at the PC's current page
		ppt.findViewById(R.id.tv_start_play).performClick();
		// Reopening lands on index 2, the page last asked for, so playback resumes at the PC's
		// current page rather than the first.
		host.await("slides shown at page 3", () -> pager.getAdapter().getCount() == 3 && pager.getCurrentItem() == 2);
	}

	@Test
	public void aPageThePcCannotServeLeavesTheOthersShown() throws Exception {
		LecturePc pc = host.pc();
		UploadJobsTest.picture(new File(pc.slides, "s1.jpg"));
		// The count still reaches 2 although one page has no file, so one failed download does not
		// stop the other slides being shown.
		new File(pc.slides, "s2.jpg").mkdir(); // listed as a page, but no file to serve
		ViewPager pager = (ViewPager) open().findViewById(R.id.vp_show);
		host.await("slides shown", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
	}

	@Test
	public void noSlidesOnThePcShowsItsToast() throws Exception {
		open();
		host.await("toast", () -> "电脑端没有打开的PPT".equals(ShadowToast.getTextOfLatestToast()));
	}
}
