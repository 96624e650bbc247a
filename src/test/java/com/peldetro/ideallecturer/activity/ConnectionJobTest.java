package com.peldetro.ideallecturer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.peldetro.ideallecturer.Host;
import com.peldetro.ideallecturer.R;
import com.peldetro.ideallecturer.application.MyApplication;
import com.peldetro.ideallecturer.util.SharePreferenceUtils;

import lecturepc.LecturePc;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Job: staying connected to the lecture PC stand-in (BackGroundService), and leaving it. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionJobTest {
	@Rule
	public final Host host = new Host();

	/**
	 * Counts messages that contain the text anywhere. A JSON fragment such as one field therefore
	 * matches whatever topic prefix and other fields surround it.
	 */
	private static long count(LecturePc pc, String text) {
		return pc.received.stream().filter(m -> m.contains(text)).count();
	}

	/** Waits for the login screen that the app opens when it leaves the PC, and runs it. */
	private void backAtLogin(MainActivity main) {
		host.follow(LoginActivity.class);
		// The login screen alone is not enough. The service must also be gone, and the main screen
		// must be finishing rather than left open under the login screen.
		host.await("service stopped", () -> host.service() == null);
		assertTrue(main.isFinishing());
	}

	@Test
	public void aDroppedConnectionReconnectsAndLogsInAgain() throws Exception {
		LecturePc pc = host.pc();
		MainActivity main = LoginJobsTest.loggedIn(host);
		pc.restartBroker();
		// A count of 2 means the first login plus exactly one more login sent after the broker
		// restart, with the app staying on the main screen.
		host.await("second login", () -> count(pc, "\"code\":204") == 2);
		host.pump();
		assertFalse(main.isFinishing());
		assertNotNull(host.service());
	}

	@Test
	public void aFailedReconnectReturnsToLogin() throws Exception {
		MainActivity main = LoginJobsTest.loggedIn(host);
		host.pc().close();
		backAtLogin(main);
		assertEquals("与服务器的连接已断开，请重新登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aReconnectThePcRefusesReturnsToLogin() throws Exception {
		MainActivity main = LoginJobsTest.loggedIn(host);
		host.pc().close();
		// the PC comes back, and another phone takes the seat before this one
		try (LecturePc pc = new LecturePc(host.folder("slides"), host.folder("uploads"), host.folder("updates"))) {
			MqttClient other = LoginJobsTest.otherPhone();
			host.await("other phone seated", () -> count(pc, "\"client_ID\":\"other-phone\"") == 1);
			backAtLogin(main);
			assertEquals("与服务器的连接已断开，请重新登录", ShadowToast.getTextOfLatestToast());
			// Two login messages reach this PC: the other phone's, and the reconnecting phone's,
			// which is refused.
			assertEquals(2, count(pc, "\"code\":204"));
			other.disconnect();
			other.close();
		}
	}

	@Test
	public void kickedByThePcReturnsToLoginAndLeavesTheSeat() throws Exception {
		LecturePc pc = host.pc();
		MainActivity main = LoginJobsTest.loggedIn(host);
		pc.command("201");
		backAtLogin(main);
		assertEquals("您已被强制下线", ShadowToast.getTextOfLatestToast());
		// The client ID saved in preferences is the one the last-will message must carry, so the
		// expected text is built from it.
		String id = SharePreferenceUtils.getInstance(main).getClientID();
		host.await("last will", () -> count(pc, "apklostnet {\"client_ID\":\"" + id + "\"}") == 1);
	}

	@Test
	public void disconnectFromTheMenuSendsTheLastWill() throws Exception {
		LecturePc pc = host.pc();
		MainActivity main = LoginJobsTest.loggedIn(host);
		main.findViewById(R.id.tv_disconnect).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_update_now).performClick();
		backAtLogin(main);
		host.await("last will", () -> count(pc, "apklostnet {\"client_ID\":") == 1);
	}

	@Test
	public void clearSeatsFreesThePlacesAndClosesTheUploadingScreen() throws Exception {
		LecturePc pc = host.pc();
		MainActivity main = LoginJobsTest.loggedIn(host);
		File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
		UploadJobsTest.picture(new File(dcim, "a.jpg"));
		UploadJobsTest.picture(new File(dcim, "b.jpg"));
		UploadingActivity uploading = UploadJobsTest.upload(host, pc, main, R.id.tv_upload_pic, "本地相册");
		// With two pictures uploaded the count drops from 6 to 4, one place per upload. The PC's
		// command below must give both places back.
		assertEquals(4, MyApplication.getInstance().getCanUploadNum());
		pc.command("203");
		host.await("uploading screen closed", uploading::isFinishing);
		assertEquals(6, MyApplication.getInstance().getCanUploadNum());
		host.await("panel closed", () -> count(pc, "{\"code\":203,\"control\":2}") == 1);
	}
}
