package com.peldetro.ideallecturer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.widget.EditText;

import com.peldetro.ideallecturer.Host;
import com.peldetro.ideallecturer.R;
import com.peldetro.ideallecturer.application.MyApplication;

import lecturepc.LecturePc;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Properties;

/** Jobs: log in by typed IP, and the update the login finds, against the lecture PC stand-in (the scanned login: TestScanActivityTest). */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
	@Rule
	public final Host host = new Host();

	/** Types the address on the login screen and taps login. */
	static LoginActivity login(Host host, String ip) {
		LoginActivity login = host.start(LoginActivity.class);
		((EditText) login.findViewById(R.id.et_host)).setText(ip);
		login.findViewById(R.id.btn_login).performClick();
		return login;
	}

	/** Logs in to the stand-in and runs the main screen that opens. */
	static MainActivity loggedIn(Host host) throws Exception {
		host.pc();
		login(host, "127.0.0.1");
		return host.follow(MainActivity.class);
	}

	@Test
	public void typedIpLogsInAndKeepsThePcScreenSize() throws Exception {
		LecturePc pc = host.pc();
		pc.width = 1600;
		pc.height = 900;
		LoginActivity login = login(host, "127.0.0.1");
		MainActivity main = host.follow(MainActivity.class);
		assertTrue(login.isFinishing());
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		// The first message the PC receives is the phone's login on the whiteboard topic, carrying
		// the phone's client ID.
		assertTrue(pc.received.get(0).startsWith("whiteboard_gettopic {\"code\":204,\"client_ID\":"));
		assertEquals(1600f, MyApplication.getInstance().getmPcWidth(), 0f);
		assertEquals(900f, MyApplication.getInstance().getmPcHeight(), 0f);
		// The extra is read with a default of true, so false proves the main screen was told
		// explicitly that no update is needed.
		assertFalse(main.getIntent().getBooleanExtra("needupdate", true));
	}

	/** Another phone, logged in to the PC. */
	static MqttClient otherPhone() throws Exception {
		// Connects straight to the broker with the Paho client, under its own client ID and a user
		// name and password. It then publishes the same login message the app sends, at QoS 2 and
		// not retained.
		MqttClient other = new MqttClient("tcp://127.0.0.1:1883", "other-phone", null);
		MqttConnectOptions o = new MqttConnectOptions();
		o.setUserName("admin");
		o.setPassword("password".toCharArray());
		other.connect(o);
		other.publish("whiteboard_gettopic", "{\"code\":204,\"client_ID\":\"other-phone\"}".getBytes(), 2, false);
		return other;
	}

	@Test
	public void aSecondPhoneIsRefusedWhileOneIsLoggedIn() throws Exception {
		host.pc();
		MqttClient other = otherPhone();
		LoginActivity login = login(host, "127.0.0.1");
		host.await("refusal", () -> "已有客户端登录！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertNull(host.started(MainActivity.class));
		other.disconnect();
		other.close();
	}

	@Test
	public void noAnswerWithin10sTimesOutAndStopsTheService() throws Exception {
		// a broker with no PC program behind it
		Properties p = new Properties();
		p.setProperty("host", "127.0.0.1");
		p.setProperty("websocket_port", "disabled");
		p.setProperty("persistence_enabled", "false");
		Server broker = new Server();
		broker.startServer(new MemoryConfig(p));
		try {
			login(host, "127.0.0.1");
			host.await("connected", () -> host.service() != null);
			host.await("timeout toast", () -> "登录超时，请重新连接".equals(ShadowToast.getTextOfLatestToast()));
			host.await("service stopped", () -> host.service() == null);
		} finally {
			broker.stopServer();
		}
	}

	@Test
	public void aLoginScreenRecreatedWhileLoggingInLeavesNoTimeoutBehind() throws Exception {
		host.pc();
		host.recreate(login(host, "127.0.0.1")); // the phone turned
		host.follow(MainActivity.class);
		// the first screen's timeout ends with it instead of stopping the service 10 s after the login
		host.await("no login timeout left", () -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("Timer-")));
		host.pump();
		assertNotNull(host.service());
	}

	@Test
	public void noPcGivesTheConnectFailureToast() {
		LoginActivity login = login(host, "127.0.0.1");
		host.await("failure toast", () -> "连接服务器失败，请检查IP地址".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
	}

	@Test
	public void aNewerPcVersionOffersTheUpdateAndHandsTheApkToTheInstaller() throws Exception {
		LecturePc pc = host.pc();
		pc.version = "1.1";
		// The PC's updates folder holds the file the download URL below serves; its content only
		// has to be non-empty.
		Files.write(new File(pc.updates, "update.apk").toPath(), "apk".getBytes());
		login(host, "127.0.0.1");
		MainActivity main = host.follow(MainActivity.class);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_update_now).performClick();
		DownloadManager downloads = main.getSystemService(DownloadManager.class);
		host.await("download request", () -> shadowOf(downloads).getRequestCount() == 1);
		ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(0));
		// The download comes from the PC's file server on port 8080, at the same loopback address
		// typed for login.
		assertEquals("http://127.0.0.1:8080/FileServer/uploadFile/update.apk", request.getUri().toString());

		// the system's download: fetch into the destination, then report it done
		try (InputStream in = new URL(request.getUri().toString()).openStream()) {
			Files.copy(in, new File(request.getDestination().getPath()).toPath());
		}
		request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		Intent[] install = new Intent[1];
		// The one-slot array lets the lambda store the intent it found, so the checks below can
		// use it after the wait.
		host.await("installer", () -> (install[0] = host.started(i -> Intent.ACTION_VIEW.equals(i.getAction()))) != null);
		assertEquals(request.getDestination(), install[0].getData());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
	}
}
