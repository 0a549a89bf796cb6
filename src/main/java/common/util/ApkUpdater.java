/*
 * Takes the user from an update prompt to installing the downloaded package. The single shared
 * instance must get its activity, file name, directory and url through init before
 * showUpdateDialog, since the dialog, download thread and install all read them. The download
 * writes the url's body under external storage on a background thread and advances a progress
 * dialog. It then returns to the UI thread to dismiss the dialog and either install the file or
 * show a toast.
 */
package common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Environment;

import common.http.NetworkTaskStarter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本升级：提示有新版本，确认后下载安装包到SD卡并安装
 */
public class ApkUpdater {
	private static ApkUpdater instance;
	private Activity activity;
	private String apkFileName;
	private String dirName;
	private String downloadUrl;

	/**
	 * Synchronized, so concurrent first calls still create only one instance.
	 */
	public static synchronized ApkUpdater getInstance() {
		if (instance == null) {
			instance = new ApkUpdater();
		}
		return instance;
	}

	public void init(Activity activity, String apkFileName, String dirName, String downloadUrl) {
		this.activity = activity;
		this.apkFileName = apkFileName;
		this.dirName = dirName;
		this.downloadUrl = downloadUrl;
	}

	/**
	 * @param mode -3 旧版本已过期，必须升级（取消则退出）；-2 可以以后再升级
	 */
	public void showUpdateDialog(final int mode, String message) {
		// Not cancellable by back or an outside touch, so the user must choose a button.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("版本升级").setMessage(message)
				.setCancelable(false).setPositiveButton("立即升级", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						download();
					}
				});
		// For mode -3 the negative button finishes the activity; for any other mode it only closes
		// the dialog.
		builder.setNegativeButton(mode == -3 ? "退出" : "以后再说", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mode == -3) {
					activity.finish();
				}
			}
		});
		builder.show();
	}

	private void download() {
		final ProgressDialog progress = new ProgressDialog(activity);
		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progress.setMessage("正在下载新版本");
		progress.setCancelable(false);
		progress.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				boolean done = false;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(NetworkTaskStarter.resolveUrl(downloadUrl))
							.openConnection();
					try {
						// Each written chunk adds its byte count. A 4194304-byte file read in full
						// 8192-byte chunks reaches the maximum after 512 reads.
						progress.setMax(conn.getContentLength());
						File dir = new File(Environment.getExternalStorageDirectory(), dirName);
						dir.mkdirs();
						try (InputStream in = conn.getInputStream();
								FileOutputStream out = new FileOutputStream(new File(dir, apkFileName))) {
							byte[] buffer = new byte[8192];
							for (int n; (n = in.read(buffer)) > 0;) {
								out.write(buffer, 0, n);
								progress.incrementProgressBy(n);
							}
						}
					} finally {
						conn.disconnect();
					}
					// Reached only after the file is fully written, the streams closed and the
					// connection dropped; any exception leaves it false.
					done = true;
				} catch (Exception e) {
					CommonUtils.logError("下载新版本失败：" + e);
				}
				// A final copy is needed for the UI-thread Runnable to read the outcome.
				final boolean downloaded = done;
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						progress.dismiss();
						if (downloaded) {
							// The install uses the same directory and file name the download wrote
							// to.
							CommonUtils.installApk(activity, "/" + dirName + "/" + apkFileName);
						} else {
							ToastHelper.showToast(activity, "下载失败，请稍后再试");
						}
					}
				});
			}
		}).start();
	}
}
