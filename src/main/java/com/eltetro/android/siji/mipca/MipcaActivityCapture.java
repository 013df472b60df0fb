package com.eltetro.android.siji.mipca;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.eltetro.android.siji.MyBaseActivity;
import com.eltetro.android.siji.R;

import java.io.IOException;

/**
 * QR scan screen: decodes camera preview frames with zxing and returns the text as the "result"
 * extra with RESULT_OK.
 */
public class MipcaActivityCapture extends MyBaseActivity {
	private static final String LOG_TAG = MipcaActivityCapture.class.getSimpleName();

	private Camera camera = null;
	private SurfaceHolder surfaceHolder = null;
	/**
	 * The preview needs both the camera and the surface. Whichever becomes ready second,
	 * surfaceCreated or openCamera, starts it.
	 */
	private boolean hasSurface = false;
	private int previewWidth = 0;
	private int previewHeight = 0;
	/**
	 * Set once a frame decodes, so later frames are ignored while the screen closes.
	 */
	private boolean decoded = false;
	private QRCodeReader reader = new QRCodeReader();

	private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			hasSurface = true;
			startPreview();
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			hasSurface = false;
		}
	};

	/**
	 * Frames arrive on the thread that opened the camera (the main thread); each is decoded in
	 * place.
	 */
	private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			// The luminance plane needs width*height bytes; at 640x480 that is 307200. Shorter
			// buffers are skipped.
			if (decoded || null == data || data.length < previewWidth * previewHeight) {
				return;
			}
			try {
				// The whole frame is decoded with no crop and no mirroring.
				PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewWidth, previewHeight, 0, 0, previewWidth, previewHeight, false);
				Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
				handleDecode(result.getText());
			} catch (Exception e) {
				// No code in this frame; wait for the next one.
			} finally {
				// The reader's state is cleared after every frame, whether the decode succeeded or
				// not.
				reader.reset();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zxing_capture);

		setBackButton();

		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(surfaceCallback);
	}

	@Override
	protected void onResume() {
		super.onResume();
		openCamera();
	}

	@Override
	protected void onPause() {
		// The camera is released before super.onPause so that other apps can open it; onResume
		// opens it again.
		closeCamera();
		super.onPause();
	}

	private void openCamera() {
		try {
			// Camera.open returns the first back-facing camera, or null when there is none. It
			// throws when the camera is busy.
			camera = Camera.open();
		} catch (RuntimeException e) {
			Log.e(LOG_TAG, "open camera: " + e.getMessage());
			camera = null;
		}
		if (null == camera) {
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// The frame size is read once here, and the preview callback uses it to read each buffer.
		Camera.Size size = camera.getParameters().getPreviewSize();
		previewWidth = size.width;
		previewHeight = size.height;
		// Portrait screen; QR codes decode in any rotation, so frames are used as they come.
		camera.setDisplayOrientation(90);
		camera.setPreviewCallback(previewCallback);
		startPreview();
	}

	private void startPreview() {
		if (null == camera || !hasSurface) {
			return;
		}
		try {
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
		} catch (IOException e) {
			Log.e(LOG_TAG, "start preview: " + e.getMessage());
		}
	}

	private void closeCamera() {
		if (null != camera) {
			// The callback is removed before release, so no frame reaches a released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private void handleDecode(String text) {
		// This is set first, so frames that are already queued do nothing while the screen
		// finishes.
		decoded = true;
		playBeepAndVibrate();

		Intent resultIntent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("result", text);
		resultIntent.putExtras(bundle);
		setResult(RESULT_OK, resultIntent);
		finish();
	}

	private void playBeepAndVibrate() {
		MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.beep);
		// create gives null when the sound cannot be prepared; the scan still succeeds.
		if (null != mediaPlayer) {
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// The player releases itself when the beep ends; nothing else holds a
					// reference to it.
					mp.release();
				}
			});
			mediaPlayer.start();
		}
		Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		if (null != vibrator) {
			// Vibrates for 200 ms, which needs the VIBRATE permission.
			vibrator.vibrate(200L);
		}
	}
}
