/*
 * Gathers app-wide helpers: logging under the Test tag, keyboard hiding, screen metrics, progress
 * and alert dialogs, MD5 hashing, string checks, CJK detection, version and device lookups, and
 * starting an APK install. Much of it is shared static state. initScreenMetrics fills the screen
 * sizes, and LoginHelper.initDeviceInfo fills the device fields. The current progress dialog,
 * loading dialog, alert builder and alert each have a single slot, so every show call overwrites
 * its slot and the matching dismiss clears it. The loading pair relies on LoadingDialog.create,
 * and cjkTrimWatcher relies on isEmptyValue and isChineseChar.
 */
package common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

public class CommonUtils {

	public static boolean isDebug = false;
	/**
	 * These three fields are set by LoginHelper.initDeviceInfo and stay null until it runs.
	 */
	public static String platform;
	public static String deviceId;
	public static String versionName;	
	
	/**
	 * 	日志以Test标签输出
	 */
	public final static void logDebug(String message) {
		Log.d("Test", message);
	}
	public final static void logError(String message) {
		Log.e("Test", message);
	}
	

	public final static void hideKeyboard(Context context, View view) {
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}




	public static int screenWidth;
	public static int screenHeight;
	
	
	public static int statusBarHeight;
	/**
	 * Expects at least 14 digits laid out as year (4), then month, day, hour, minute and second (2
	 * each), and rebuilds them as "yyyy-MM-dd HH:mm:ss". A shorter string throws
	 * StringIndexOutOfBoundsException.
	 */
	public final static String formatDateTime(String source) {
		String year = source.substring(0, 4);
		String month = source.substring(4, 6);
		String date = source.substring(6, 8);
		String hour = source.substring(8, 10);
		String miniute = source.substring(10, 12);
		String second = source.substring(12, 14);
		logDebug("YEAR:" + year);
		logDebug("MONTH:" + month);
		logDebug("DATE:" + date);
		logDebug("HOUR:" + hour);
		return year + "-" + month + "-" + date + " " + hour + ":" + miniute + ":" + second;
	}
	
	public final static void initScreenMetrics(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		
		// 获取状态栏的高度
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// frame.top is the offset of the window's visible area from the screen top, taken as the
		// status bar height.
		statusBarHeight = frame.top;
	}
	
	public static ProgressDialog progressDialog;
	
	/**
	 * Each call builds a new spinner dialog and overwrites progressDialog, so dismissProgress
	 * reaches only the latest one. Outside touches never close it; cancelable governs only the
	 * back key.
	 */
	public static void showProgress(Context context, String title, String message,
			boolean cancelable) {
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle(title);
		progressDialog.setMessage(message);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(cancelable);
		progressDialog.setCanceledOnTouchOutside(false);
		if (cancelable) {
			progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
				}
			});
		}
		progressDialog.show();
	}
	
	public static void showDefaultProgress(Context context) {
		showProgress(context, "提示", "正在努力加载数据...", false);
	}

	/**
	 * The slot is cleared even after a failed cancel, so a repeated call does nothing.
	 */
	public static void dismissProgress() {
		if (progressDialog != null) {
			try {
				progressDialog.cancel();
			} catch (Exception e) {
				e.printStackTrace();
				CommonUtils.logDebug("cancelLoading exception , message is " + e.getMessage());
			} 
			progressDialog = null;
		}
	}
	public static LoadingDialog loadingDialog;
	/**
	 * LoadingDialog.create returns null for a finishing activity, so loadingDialog may be null
	 * afterwards; dismissLoading checks for that.
	 */
	public static void showLoading(Context context, boolean blockBack) {
		loadingDialog = LoadingDialog.create(context, "努力加载中...", blockBack);
	}
	
	static DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
		
		@Override
		public void onCancel(DialogInterface dialog) {
			
		}
	};
	static DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
		public void onDismiss(DialogInterface dialog) {
			CommonUtils.logDebug("Stop  When  DissmissLoding");
			CommonUtils.logDebug("killTask When  DissmissLoding");
			CommonUtils.logDebug("killConnection When  DissmissLoding");
			System.gc();
		}
	};
	public static void showLoadingMessage(Context context, String message, boolean blockBack) {
		loadingDialog = LoadingDialog.create(context, message, blockBack);
	}
	public static void dismissLoading() {
		if (loadingDialog != null) {
			try {
				loadingDialog.cancel();
				loadingDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
				CommonUtils.logDebug("cancelLoading exception , message is " + e.getMessage());
			}
			loadingDialog = null;
		}
	}
	
	/**
	 * Returns the MD5 of the UTF-8 bytes as 32 uppercase hex digits.
	 */
	public static String md5(String content) {
		MessageDigest digest = null;
        try { 
            digest = MessageDigest.getInstance("MD5");
            digest.reset(); 
            digest.update(content.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        byte[] md5 = digest.digest();
        StringBuffer hexValue = new StringBuffer();
        for (int i = 0; i < md5.length; i++) {
            // Masking turns the signed byte into 0–255, and single-digit values are zero-padded.
            // For example, byte 0x0A gives "a", padded to "0a" and then "0A", while byte -1
            // becomes 255, which is "ff" and then "FF".
            int val = md5[i] & 0xff;
            if (Integer.toHexString(val).length() == 1) 
                hexValue.append("0").append(Integer.toHexString(val));
            else 
                hexValue.append(Integer.toHexString(val));

        }

        return hexValue.toString().toUpperCase();
	}
	/**
	 * Null, "", "0" and "0.00" all count as empty, so zero amounts are treated as missing; "0.0"
	 * or " " are not empty.
	 */
	public static boolean isEmptyValue(String value){
		if (value == null || "".equals(value)||"0".equals(value)||"0.00".equals(value)) {
			return true;
		} else {
			return false;
		}
	}


	/**
	 * After each edit, removes the last character if isChineseChar accepts it; only the end is
	 * checked, so such a character inserted mid-text stays.
	 */
	public static TextWatcher cjkTrimWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			String chars = s.toString();
			if (!CommonUtils.isEmptyValue(chars) && CommonUtils.isChineseChar(chars.charAt(chars.length() - 1))) {
				// The delete fires afterTextChanged again, so a trailing run is removed one
				// character at a time until the last character is not CJK or isEmptyValue treats
				// the rest as empty.
				s.delete(chars.length() - 1, chars.length());
			}
			
		}
	};
	private static HashMap<String, String> stringCache = null;

	
	

	public static void showAlert(Context context, String title, String message) {
		showDialog(context, title, message, false);
	}
	/**
	 * A null or finishing activity gets no dialog, so no window is added for an activity being
	 * torn down.
	 */
	public static void showAlertDialog(Activity context, String message) {
		if(context != null) {
			if(context.isFinishing()) {
				logDebug("-----------is finishing, will stop showing alert dialog.-----");
			} else {
				showDialog(context, "提示", message, false);
			}
		}
	}
	
	
	public static AlertDialog.Builder alertBuilder;
	public static Dialog currentDialog;
	
	
	/**
	 * The single 返回 button cancels the dialog and then calls callback.onSuccess, and any failure
	 * in either is swallowed; closing the dialog any other way skips the callback.
	 */
	public static void showConfirmDialog(Activity context, String message, final LoginCallback callback) {
		alertBuilder = new AlertDialog.Builder(context);
		alertBuilder.setTitle("提示").setMessage(message).setCancelable(true).setNegativeButton("返回", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					dialog.cancel();
					callback.onSuccess();
				} catch (Exception e) {
					
				}
			}
		});
		alertBuilder.show();

	}
	
	public static void showDialog(Context context, String title, String message, boolean isTimeOut) {
		alertBuilder = new AlertDialog.Builder(context);
		alertBuilder.setTitle(title).setMessage(message).setCancelable(true).setNegativeButton("返回", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					dialog.cancel();
				} catch (Exception e) {
					e.printStackTrace();

				}
			}
		});
		// With isTimeOut, a back-key event whose repeat count is 0 cancels the dialog and is
		// consumed, while held-key repeats fall through to the default handling.
		if(isTimeOut) {
			alertBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 0) {
						try {
							dialog.cancel();
						} catch (Exception e) {
							e.printStackTrace();

						}
						return true;
					} else {
						return false;
					}
				}
			});
		}
		currentDialog = alertBuilder.show();
	}



	public static final boolean isSdCardMounted() {
		return Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
	}

	// 判断字符是否为中文字符
	public static boolean isChineseChar(char c) {
		// Tests the Unicode block, so besides ideographs it accepts general punctuation, CJK
		// symbols and full-width forms: '，' (U+FF0C) and '—' (U+2014) give true, and 'a' gives
		// false.
		Character.UnicodeBlock unicodeBlock = Character.UnicodeBlock.of(c);
		if ((unicodeBlock == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS)
				|| (unicodeBlock == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS)
				|| (unicodeBlock == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A)
				|| (unicodeBlock == Character.UnicodeBlock.GENERAL_PUNCTUATION)
				|| (unicodeBlock == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION)
				|| (unicodeBlock == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS)) {
			return true;
		}
		return false;
	}

	/**
	 * Appending null to a StringBuilder yields the text "null", so null input maps to null, as do
	 * "", "null" and " null ". Values such as "  " or "abc" come back unchanged.
	 */
	public static String nullIfEmpty(String s) {
		String text = new StringBuilder().append(s).toString();
		String result = s;
		if (text.trim().equals("null")) {
			result = null;
		} else if ("".equals(s)) {
			result = null;
		}
		return result;
	}

	public static String nullIfBlank(String s) {
		String text = new StringBuilder().append(s).toString();
		String result = s;
		if (s == null) {
			result = null;
		} else if ("".equals(s)) {
			result = null;
		} else if ("null".equals(text.trim())) {
			result = null;
		}
		return result;
	}

	/**
	 * 返回获取的Version 返回AndroidManifest.xml文件中的子元素<manifest>中android:versionName的值
	 */
	public static String getVersionName(Context context) {
		// Falls back to "" when the package lookup fails.
		String versionName = "";
		try {
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getApplicationInfo().packageName, 0);
			versionName = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		logDebug("VersionName = " + versionName);
		return versionName;
	}
	
	/**
	   * 根据手机的分辨率从 dip 的单位 转成为 px(像素)
	   */
	  public static int dipToPx(Context context, float dpValue) {
	    final float scale = context.getResources().getDisplayMetrics().density;
	    // Adding 0.5 before the int cast rounds positive results: 3 dp at density 1.5 is 4.5, plus
	    // 0.5 gives 5 px.
	    return (int) (dpValue * scale + 0.5f);
	  }

	  /**
	   * 获取设备ID
	   */
	  public static String getDeviceId(Context context) {
		  TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		  String imei = tm.getDeviceId();
		  String tel = tm.getLine1Number();
		  String simSerialNo = tm.getSimSerialNumber();
		  String IMSI= tm.getSubscriberId();
		  return imei;
	  }

	  public static final void installApk(Activity activity, String apkName) {
		  try {
			  // 执行动作
			  String path = Environment.getExternalStorageDirectory().getPath() + apkName;
			  CommonUtils.logDebug("apk path = " + path);
			  File apkFile = new File(path);
			  Intent intent = new Intent();
			  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			  intent.setAction(Intent.ACTION_VIEW);
			  intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
			  activity.startActivity(intent);
		  } catch(Exception e) {
			  CommonUtils.logDebug("installAPK Exception = " + e.toString());
		  }
	  }
	}
