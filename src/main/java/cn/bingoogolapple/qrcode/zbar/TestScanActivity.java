/*
 * Hosts a ZBar scanner view, starts the camera and recognition while the screen is visible and
 * stops the camera when it is hidden. It finishes on the first decoded text or on a camera
 * failure. Both outcomes finish with RESULT_OK, so the caller tells them apart only by the
 * result_type extra.
 */
package cn.bingoogolapple.qrcode.zbar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.bingoogolapple.qrcode.R;
import cn.bingoogolapple.qrcode.core.QRCodeView;

/**
 * 扫描电脑端显示的二维码：解码出的文字以 result_type 1 和 result 返回；相机打不开时返回 result_type 2。
 * 认不出的帧不返回，QRCodeView 会接着扫下一帧。
 */
public class TestScanActivity extends Activity implements QRCodeView.Delegate {

	private static final int RESULT_SUCCESS = 1;
	private static final int RESULT_FAILED = 2;

	private QRCodeView mQRCodeView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_scan);
		// The view found in the layout is cast to ZBarView, so R.id.zbarview must be that type or
		// this line throws ClassCastException.
		mQRCodeView = (ZBarView) findViewById(R.id.zbarview);
		mQRCodeView.setDelegate(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// startSpot 先打开相机，再开始取帧识别
		mQRCodeView.startSpotAndShowRect();
	}

	@Override
	protected void onStop() {
		mQRCodeView.stopCamera();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		mQRCodeView.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onScanQRCodeSuccess(String result) {
		finishWithResult(RESULT_SUCCESS, result);
	}

	@Override
	public void onScanQRCodeOpenCameraError() {
		finishWithResult(RESULT_FAILED, null);
	}

	/**
	 * Always sets RESULT_OK and puts result even when it is null, so the caller must check
	 * result_type before reading result.
	 */
	private void finishWithResult(int type, String result) {
		Intent data = new Intent();
		data.putExtra("result_type", type);
		data.putExtra("result", result);
		setResult(RESULT_OK, data);
		finish();
	}
}
