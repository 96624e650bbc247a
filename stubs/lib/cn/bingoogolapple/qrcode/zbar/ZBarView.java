/*
 * Stand-in for ZBarView, the zbar part of the QR code scanner library (not served): a QRCodeView of
 * the served bga-qrcodecore whose camera preview frames zxing core decodes.
 */
package cn.bingoogolapple.qrcode.zbar;

import android.content.Context;
import android.util.AttributeSet;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import cn.bingoogolapple.qrcode.core.QRCodeView;

public class ZBarView extends QRCodeView {

	public ZBarView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	/** 解码一帧预览（YUV，只读亮度平面）；认不出时返回 null，QRCodeView 会接着取下一帧。 */
	@Override
	public String processData(byte[] data, int width, int height, boolean isRetry) {
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		try {
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			return null;
		}
	}
}
