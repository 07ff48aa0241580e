/*
 * Stand-in for the ZXing demo's CaptureActivity (see README): the phone's camera is stood in for
 * by a picture file named by the system property "capture.picture". Its QR code is decoded with
 * ZXing and returned as SCAN_RESULT; with no picture or no code the result is RESULT_CANCELED.
 */
package com.zijunlin.Zxing.Demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			BufferedImage picture = ImageIO.read(new File(System.getProperty("capture.picture", "")));
			int width = picture.getWidth(), height = picture.getHeight();
			int[] pixels = picture.getRGB(0, 0, width, height, null, 0, width);
			BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
			String text = new QRCodeReader().decode(bitmap).getText();
			setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));
		} catch (Exception e) {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
