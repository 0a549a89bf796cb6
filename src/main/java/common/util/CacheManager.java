/*
 * Deletes the contents of the app's internal and external cache directories and measures what is
 * left in them, in kilobytes. getTotalCacheSize runs both clears first and then
 * calculateCacheSize, so the figure it returns is the size remaining after cleaning. The clearing
 * recurses through subfolders, while the size calculation counts only files that sit directly
 * inside each cache directory.
 */
package common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 该类主要用于计算及清理缓存
 * 
 */
public class CacheManager {

	// 清除应用内部缓存
	public static void clearInternalCache(Context context) {
		clearDirectory(context.getCacheDir());
	}

	// 清除应用外部缓存
	public static void clearExternalCache(Context context) {
		// External storage is touched only when it is mounted; getExternalCacheDir can still
		// return null, which clearDirectory tolerates.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			clearDirectory(context.getExternalCacheDir());
		}
	}

	// 清除缓存后获取应用总的缓存size
	public static long getTotalCacheSize(Context context) {
		long totalCacheSize = 0;
		// A null context skips both clearing and measuring, and the result is 0.
		if (null != context) {
			// 清除原来缓存
			clearInternalCache(context);
			clearExternalCache(context);
			// 计算后的缓存
			totalCacheSize = calculateCacheSize(context);

		}
		return totalCacheSize;

	}

	/**
	 * Recursive: each child is emptied before it is deleted, because File.delete fails on a
	 * non-empty directory; the directory passed in is kept and only its contents go. A null,
	 * missing or non-directory argument does nothing, and a null listFiles result counts as no
	 * children.
	 */
	private static void clearDirectory(File dir) {
		if (dir != null && dir.exists() && dir.isDirectory()) {
			File file[] = dir.listFiles();
			for (int i = 0, length = file == null ? 0 : file.length; i < length; i++) {
				clearDirectory(file[i]);
				file[i].delete();
			}
		}

	}

	@SuppressLint("SdCardPath")
	public static long calculateCacheSize(Context context) {

		long cacheInternalSize = 0;
		long cacheExternalSize = 0;
		File filesInternal = context.getCacheDir();
		File filesExternal = context.getExternalCacheDir();
		File databases = new File("/data/data/" + context.getPackageName()
				+ "/databases");
		File sharedPrefs = new File("/data/data/" + context.getPackageName()
				+ "/shared_prefs");


		// 获取内部存储应用的缓存数据
		if (filesInternal != null && filesInternal.exists()
				&& filesInternal.isDirectory()) {
			File[] files = filesInternal.listFiles();
			if (files != null && files.length != 0) {
				for (int i = 0, length = files.length; i < length; i++) {
					File currentFile = files[i];
					// Subdirectories are skipped, so their contents add nothing to the size.
					if (currentFile.isFile()) {
						cacheInternalSize += files[i].length();
					}

				}
				CommonUtils.logDebug("应用内部缓存大小:" + cacheInternalSize / 1024);
			}
		} else {
			CommonUtils.logDebug("应用内部缓存大小:" + 0);
		}

		// 获取外部存储的缓存数据
		if (filesExternal != null && filesExternal.exists()
				&& filesExternal.isDirectory()) {
			File[] files = filesExternal.listFiles();
			if (files != null && files.length != 0) {
				for (int i = 0, length = files.length; i < length; i++) {
					File file = files[i];
					if (file.isFile()) {
						cacheExternalSize += file.length();
					}

				}
				CommonUtils.logDebug("应用外部缓存大小:" + cacheExternalSize / 1024);
			} else {
				CommonUtils.logDebug("应用外部缓存file不存在");
			}
		} else {
			CommonUtils.logDebug("应用外部缓存externalcacheRoom为空");
		}

		// Bytes are summed first and then divided once with integer division, e.g. 3000 + 2000 =
		// 5000 bytes gives 4 KB; a total under 1024 bytes reports 0.
		return (cacheInternalSize + cacheExternalSize) / 1024;
	}


}
