package cn.bingoogolapple.qrcode.zbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

import cn.bingoogolapple.qrcode.R;

/** The scan screen on Robolectric's shadow camera: preview frames go in, the login result comes out. */
@RunWith(RobolectricTestRunner.class)
public class TestScanActivityTest {
	private final PausedExecutorService decoder = new PausedExecutorService();

	@Before
	public void setUp() {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		ShadowPausedAsyncTask.overrideExecutor(decoder);
	}

	/** An NV21 preview frame of the camera's size: the luminance plane shows the code, the chroma is neutral. */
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

	/** Hands a frame to the scanner as the camera would, once scanning has begun, and lets it decode. */
	private void preview(Camera camera, byte[] frame) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		shadowOf(camera).invokePreviewCallback(frame);
		decoder.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void scannedCodeIsReturnedAndUnreadableFramesKeepScanning() throws Exception {
		TestScanActivity scan = Robolectric.buildActivity(TestScanActivity.class).setup().get();
		Camera camera = ReflectionHelpers.getField(scan.findViewById(R.id.zbarview), "mCamera");

		preview(camera, frame(camera, null));
		assertFalse(scan.isFinishing());

		String ips = "{\"IP\":[\"127.0.0.2\",\"127.0.0.1\"]}";
		preview(camera, frame(camera, ips));
		assertTrue(scan.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
		Intent result = shadowOf(scan).getResultIntent();
		assertEquals(1, result.getIntExtra("result_type", 0));
		assertEquals(ips, result.getStringExtra("result"));
	}

	@Test
	@Config(shadows = BrokenCamera.class)
	public void cameraThatWontOpenReturnsFailure() {
		TestScanActivity scan = Robolectric.buildActivity(TestScanActivity.class).setup().get();

		assertTrue(scan.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
		assertEquals(2, shadowOf(scan).getResultIntent().getIntExtra("result_type", 0));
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
