// Stand-in for the QR screen's camera (a device): a preview frame is the luminance of the image that the system property stub.camera names (a URL), read on a background thread; without it the lens sees nothing.
package com.evritro.create.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;

import java.io.InputStream;
import java.net.URL;

public class CameraManager {
	private volatile boolean open = true;

	public CameraManager(Context context) {
	}

	/** Sends one frame to the handler: what, arg1 width, arg2 height, obj the luminance bytes (the Y plane of NV21). */
	public void requestPreviewFrame(final Handler handler, final int what) {
		final String scene = System.getProperty("stub.camera");
		if (scene == null) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap image;
				try (InputStream in = new URL(scene).openStream()) {
					image = BitmapFactory.decodeStream(in);
				} catch (Exception e) {
					return;
				}
				int width = image.getWidth(), height = image.getHeight();
				int[] pixels = new int[width * height];
				image.getPixels(pixels, 0, width, 0, 0, width, height);
				byte[] frame = new byte[pixels.length];
				for (int i = 0; i < pixels.length; i++) {
					int p = pixels[i];
					frame[i] = (byte) ((Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000);
				}
				if (open) {
					handler.obtainMessage(what, width, height, frame).sendToTarget();
				}
			}
		}).start();
	}

	/** Frames not yet delivered are dropped. */
	public void closeDriver() {
		open = false;
	}
}
