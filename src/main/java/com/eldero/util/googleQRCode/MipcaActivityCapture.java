/*
 * QR scanning screen meant to be subclassed, with onResultHandler and onClick as empty hooks. Live
 * scanning opens the camera in onResume, starts the preview once the surface exists, and decodes
 * every preview frame until one yields text. onPause releases the camera. A picked image returns
 * through onActivityResult, which decodes its pixels with extra effort and always reports, giving
 * an empty string on failure. Both paths share decode, which returns null instead of throwing when
 * no code is found.
 */
package com.eldero.util.googleQRCode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;

import com.eldero.android.sdfwn.activity.R;
import com.eldero.util.Constants;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码扫描界面：摄像头预览逐帧识别，或识别从相册选取的图片，结果交给 onResultHandler。
 */
public class MipcaActivityCapture extends Activity implements OnClickListener {
	private Camera camera;
	/**
	 * Set by the surface callback. It tells onResume whether the surface survived a pause, so the
	 * preview can start at once instead of waiting for surfaceCreated.
	 */
	private boolean hasSurface;

	private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			hasSurface = true;
			startPreview(holder);
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			hasSurface = false;
		}
	};

	// 摄像头在主线程打开，所以预览帧也在主线程回调
	private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera cam) {
			Camera.Size size = cam.getParameters().getPreviewSize();
			// Each frame is decoded at full preview size from its luminance plane only, and frames
			// without a code are simply dropped.
			String text = decode(new PlanarYUVLuminanceSource(data, size.width, size.height,
					0, 0, size.width, size.height, false), null);
			if (text != null) {
				// Closing the camera first stops further frames, so the result is delivered only
				// once per camera session.
				closeCamera();
				onResultHandler(text, null);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_qrcode);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 子类会再次 setContentView，所以预览控件在这里取
		SurfaceHolder holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		holder.addCallback(surfaceCallback);
		// Camera.open returns the first back-facing camera, or null when the device has none.
		camera = Camera.open();
		if (camera != null) {
			camera.setPreviewCallback(previewCallback);
			if (hasSurface) {
				startPreview(holder);
			}
		}
	}

	@Override
	protected void onPause() {
		closeCamera();
		super.onPause();
	}

	private void startPreview(SurfaceHolder holder) {
		if (camera == null) {
			return;
		}
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		camera.startPreview();
	}

	private void closeCamera() {
		if (camera != null) {
			// The callback is cleared before stopping, so no frame arrives for a released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * 识别从相册选取的二维码图片，识别不出时交出空字符串
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != Constants.REQUEST_CODE || resultCode != RESULT_OK || data == null) {
			return;
		}
		String text = null;
		Bitmap bitmap = null;
		try {
			InputStream in = getContentResolver().openInputStream(data.getData());
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (bitmap != null) {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			int[] pixels = new int[width * height];
			bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
			Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
			// TRY_HARDER trades speed for accuracy on a single still image. Live frames, by
			// contrast, are decoded without hints.
			hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
			text = decode(new RGBLuminanceSource(width, height, pixels), hints);
		}
		onResultHandler(text == null ? "" : text, bitmap);
	}

	private String decode(LuminanceSource source, Map<DecodeHintType, ?> hints) {
		try {
			// Decoding failures such as no code found or a bad checksum are ReaderExceptions and
			// become null.
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
		} catch (ReaderException e) {
			return null;
		}
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * 识别结果，由子类处理
	 */
	public void onResultHandler(String resultString, Bitmap bitmap) {
	}
}
