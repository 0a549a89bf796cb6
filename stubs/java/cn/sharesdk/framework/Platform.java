// Stand-in for ShareSDK's share platform (a share service): share() reports onComplete to the listener, posted to the main looper, with the params it was given.
package cn.sharesdk.framework;

import java.util.HashMap;

import android.os.Handler;
import android.os.Looper;

public class Platform {
	public static final int SHARE_WEBPAGE = 4;
	private static final int ACTION_SHARE = 9;
	private final String name;
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Always posts onComplete with a copy of the params; unlike ShareSDK, it contacts no service
	 * and never reports onError or onCancel.
	 */
	public void share(ShareParams params) {
		final HashMap<String, Object> result = new HashMap<String, Object>(params.values);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onComplete(Platform.this, ACTION_SHARE, result);
				}
			}
		});
	}

	public static class ShareParams {
		final HashMap<String, Object> values = new HashMap<String, Object>();

		public void setText(String text) {
			values.put("text", text);
		}

		public void setTitleUrl(String titleUrl) {
			values.put("titleUrl", titleUrl);
		}

		public void setShareType(int shareType) {
			values.put("shareType", shareType);
		}

		public void setUrl(String url) {
			values.put("url", url);
		}

		public void setImagePath(String imagePath) {
			values.put("imagePath", imagePath);
		}
	}
}
