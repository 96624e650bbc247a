package cn.bingoogolapple.qrcode.zbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.peldetro.ideallecturer.Host;
import com.peldetro.ideallecturer.activity.LoginActivity;
import com.peldetro.ideallecturer.activity.MainActivity;

import lecturepc.LecturePc;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

import cn.bingoogolapple.qrcode.R;

/**
 * Job: log in by scanning the PC's QR code. The login screen opens the scan screen for a result;
 * Robolectric's shadow camera hands it NV21 preview frames; its result goes back to the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class TestScanActivityTest {
	@Rule
	public final Host host = new Host();
	private final PausedExecutorService decoder = new PausedExecutorService();

	@Before
	public void setUp() {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
	}

	/** Taps "scan" on the login screen and runs the scan screen it asks for. */
	private TestScanActivity scan(LoginActivity login) {
		login.findViewById(com.peldetro.ideallecturer.R.id.iv_login).performClick();
		return host.start(TestScanActivity.class, shadowOf(login).getNextStartedActivityForResult().intent);
	}

	/** Hands the scan screen's result to the login screen, as the system does when the scan screen finishes. */
	private static void returnResult(LoginActivity login, TestScanActivity scan) {
		assertTrue(scan.isFinishing());
		shadowOf(login).receiveResult(scan.getIntent(), shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
	}

	/** An NV21 preview frame of the camera's size: the luminance plane shows the code (blank if none), the chroma is neutral. */
	private static byte[] frame(Camera camera, String qrText) throws Exception {
		Camera.Size size = camera.getParameters().getPreviewSize();
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(nv21, (byte) 128);
		if (qrText != null) {
			BitMatrix code = new QRCodeWriter().encode(qrText, BarcodeFormat.QR_CODE, size.width, size.height);
			for (int y = 0; y < size.height; y++) {
				for (int x = 0; x < size.width; x++) {
					nv21[y * size.width + x] = code.get(x, y) ? 0 : (byte) 255;
				}
			}
		}
		return nv21;
	}

	/** Hands a frame to the scanner as the camera would once scanning has begun, and lets it decode. */
	private void preview(Camera camera, byte[] frame) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		shadowOf(camera).invokePreviewCallback(frame);
		decoder.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void scannedIpListLogsInSkippingADeadAddress() throws Exception {
		LecturePc pc = host.pc();
		LoginActivity login = host.start(LoginActivity.class);
		ShadowPausedAsyncTask.overrideExecutor(decoder);
		TestScanActivity scan = scan(login);
		Camera camera = ReflectionHelpers.getField(scan.findViewById(R.id.zbarview), "mCamera");

		preview(camera, frame(camera, null));
		assertFalse(scan.isFinishing());
		preview(camera, frame(camera, "{\"IP\":[\"127.0.0.2\",\"127.0.0.1\"]}"));
		ShadowPausedAsyncTask.overrideExecutor(null);
		returnResult(login, scan);

		host.follow(MainActivity.class);
		assertTrue(pc.received.get(0).contains("\"code\":204"));
	}

	@Test
	@Config(shadows = BrokenCamera.class)
	public void cameraThatWontOpenIsReportedAsAFailedScan() {
		LoginActivity login = host.start(LoginActivity.class);
		returnResult(login, scan(login));
		assertEquals("解析二维码失败", ShadowToast.getTextOfLatestToast());
	}

	/** A camera that another app holds: opening it throws, as Camera.open does on a device. */
	@Implements(Camera.class)
	public static class BrokenCamera extends ShadowCamera {
		@Implementation
		protected static Camera open(int cameraId) {
			throw new RuntimeException("Fail to connect to camera service");
		}
	}
}
