/*
 * Tests the crash path through the application's default uncaught-exception handler. The handler
 * writes a log under LectureAss/log on external storage. The test then sets an EmailReporter aimed
 * at an in-process Wiser SMTP server, with no network and then with Wi-Fi active. Once on Wi-Fi,
 * the log must be mailed, with the exception text in the message's second part, and the log folder
 * emptied.
 */
package com.peldetro.logreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.peldetro.logreport.upload.email.EmailReporter;

import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeMessage;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.subethamail.wiser.Wiser;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

	@Test
	public void crashIsWrittenToLogFolderAndMailedOnWifi() throws Exception {
		// MyApplication.onCreate 已调用 initCrashReport，CrashWriter 处理未捕获的异常
		Application app = RuntimeEnvironment.getApplication();
		File logDir = new File(Environment.getExternalStorageDirectory(), "LectureAss/log");
		// Calls the handler directly with a made-up exception, so the test thread itself never
		// throws.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
		File[] logs = logDir.listFiles();
		assertTrue(logs.length > 0);
		assertTrue(new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8).contains("IllegalStateException: boom"));

		// Port 0 lets Wiser choose a free port; getPortAllocated reads it back for the reporter.
		Wiser wiser = Wiser.port(0);
		wiser.start();
		try {
			EmailReporter email = new EmailReporter(app);
			email.setReceiver("receiver@localhost");
			email.setSender("sender@localhost");
			email.setSendPassword("secret");
			email.setSMTPHost("127.0.0.1");
			email.setPort(String.valueOf(wiser.getServer().getPortAllocated()));
			// 不是 wifi 时不发送
			LogReport.getInstance().setUploadType(email);
			// Gives an upload time to happen before checking that none did.
			Thread.sleep(300);
			assertEquals(0, wiser.getMessages().size());

			ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Makes Wi-Fi the active, connected network in the shadow ConnectivityManager, so the
			// reporter now sends.
			shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
			LogReport.getInstance().setUploadType(email);
			// Waits up to about five seconds for the sent log files to be removed.
			for (int i = 0; i < 500 && logDir.listFiles().length > 0; i++)
				Thread.sleep(10);
			assertEquals(0, logDir.listFiles().length);

			MimeMessage message = wiser.getMessages().get(0).getMimeMessage();
			assertEquals("receiver@localhost", wiser.getMessages().get(0).getEnvelopeReceiver());
			Multipart content = (Multipart) message.getContent();
			// The crash text is looked for in body part 1, the second part of the multipart
			// message.
			assertTrue(new String(content.getBodyPart(1).getInputStream().readAllBytes(), StandardCharsets.UTF_8)
					.contains("IllegalStateException: boom"));
		} finally {
			wiser.stop();
		}
	}
}
