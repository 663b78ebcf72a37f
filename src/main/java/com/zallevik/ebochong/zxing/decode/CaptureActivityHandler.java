package com.zallevik.ebochong.zxing.decode;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zallevik.ebochong.fragment.ChargingFragment;
import com.zallevik.ebochong.scan.camera.CameraManager;

/**
 * Drives QR scanning for ChargingFragment. It starts the preview, asks the camera for one frame at
 * a time, decodes each frame on a background thread, and keeps the camera focusing. The first
 * decoded code goes to ChargingFragment.onScanResult on the main thread and scanning pauses until
 * restartScan. quit stops the preview and the decode thread.
 */
public final class CaptureActivityHandler extends Handler {
	private static final int AUTO_FOCUS = 1;
	private static final int DECODE = 2;
	private static final int DECODE_SUCCEEDED = 3;
	private static final int DECODE_FAILED = 4;

	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	private final ChargingFragment fragment;
	private final HandlerThread decodeThread;
	private final Handler decodeHandler;
	private State state;

	public CaptureActivityHandler(ChargingFragment fragment) {
		super(Looper.getMainLooper());
		this.fragment = fragment;
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		final QRCodeReader reader = new QRCodeReader();
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message message) {
				if (message.what == DECODE) {
					// arg1 and arg2 are the preview width and height, obj the YUV frame
					decode(reader, (byte[]) message.obj, message.arg1, message.arg2);
				}
			}
		};
		CameraManager.getInstance().startPreview();
		restartPreviewAndDecode();
	}

	/**
	 * Runs on the decode thread and posts the result, or a failure, back to this handler.
	 */
	private void decode(QRCodeReader reader, byte[] data, int width, int height) {
		Result result = null;
		try {
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width,
					height, false);
			result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// no code in this frame
		} catch (IllegalArgumentException e) {
			// frame smaller than the reported size
		} finally {
			reader.reset();
		}
		if (result != null) {
			obtainMessage(DECODE_SUCCEEDED, result).sendToTarget();
		} else {
			obtainMessage(DECODE_FAILED).sendToTarget();
		}
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
			case AUTO_FOCUS:
				// focus again while still looking for a code
				if (state == State.PREVIEW) {
					CameraManager.getInstance().requestAutoFocus(this, AUTO_FOCUS);
				}
				break;
			case DECODE_SUCCEEDED:
				if (state == State.PREVIEW) {
					state = State.SUCCESS;
					fragment.onScanResult((Result) message.obj);
				}
				break;
			case DECODE_FAILED:
				if (state == State.PREVIEW) {
					CameraManager.getInstance().requestPreviewFrame(decodeHandler, DECODE);
				}
				break;
		}
	}

	/**
	 * Resumes scanning after a result has been handled.
	 */
	public void restartScan() {
		if (state == State.SUCCESS) {
			restartPreviewAndDecode();
		}
	}

	public void quit() {
		state = State.DONE;
		CameraManager.getInstance().stopPreview();
		decodeThread.quit();
		try {
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			// continue shutting down
		}
		removeMessages(AUTO_FOCUS);
		removeMessages(DECODE_SUCCEEDED);
		removeMessages(DECODE_FAILED);
	}

	private void restartPreviewAndDecode() {
		state = State.PREVIEW;
		CameraManager.getInstance().requestPreviewFrame(decodeHandler, DECODE);
		CameraManager.getInstance().requestAutoFocus(this, AUTO_FOCUS);
	}
}
