/*
 * Shows a dimmed, centred loading dialog with an animated spinner and an optional message, tied to
 * the activity that created it. create() returns null for a finishing activity, so callers such as
 * CommonUtils.showLoading must allow for that. The back key is routed through the static
 * backHomeState, which is read on each back press and reset to -1 afterwards.
 */
package common.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jallano.sidepurchase.R;

import com.evritro.view.HomesActivity;

/**
 * 带动画的加载对话框
 */
public class LoadingDialog extends Dialog {
	private Activity ownerActivity;
	public static int backHomeState = -1;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCanceledOnTouchOutside(false);
	}
	public LoadingDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * 启动加载动画
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The spinner is the image view's AnimationDrawable background, and it is started from
		// focus changes once the window exists.
		ImageView imageView = (ImageView) findViewById(R.id.spinnerImageView);
		AnimationDrawable spinner = (AnimationDrawable) imageView.getBackground();
		spinner.start();
	}
	/**
	 * 当blockBack为true时，处理过程禁止返回键
	 */
	public static LoadingDialog create(Context context, CharSequence message, final boolean blockBack) {
		// A context that is not an Activity fails this cast with ClassCastException; a null
		// context leads to a null return.
		Activity ownerActivity = ((Activity) context);
		if(ownerActivity != null) {
			if(ownerActivity.isFinishing()) {
				return null;
			}
		} else {
			return null;
		}

		LoadingDialog loadingDialog = new LoadingDialog(context, R.style.Custom_Progress);
		loadingDialog.ownerActivity = ownerActivity;
		loadingDialog.setTitle("");
		loadingDialog.setContentView(R.layout.progress_custom);
		if (message == null || message.length() == 0) {
			loadingDialog.findViewById(R.id.messagedsd).setVisibility(View.GONE);
		} else {
			TextView txt = (TextView) loadingDialog.findViewById(R.id.messagedsd);
			txt.setText(message);
		}

		boolean cancelable = blockBack ? false : true;
		loadingDialog.setCancelable(cancelable);
		if(cancelable) {
			loadingDialog.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {

				}
			});
		}
		WindowManager.LayoutParams windowParams = loadingDialog.getWindow().getAttributes();
		windowParams.gravity = Gravity.CENTER;
		windowParams = loadingDialog.getWindow().getAttributes();
		windowParams.dimAmount = 0.2f;
		loadingDialog.getWindow().setAttributes(windowParams);

		loadingDialog.show();
		return loadingDialog;

	}
	/**
	 * 按返回键：状态为-1时关闭所属Activity，为0或1时回到首页
	 */
	@Override
	public void onBackPressed() {
		CommonUtils.logDebug("--------------ISBACKHOMNE"+backHomeState);
		// -1 finishes the owner activity, 0 and 1 call switchTab(0) on a newly constructed
		// HomesActivity, and other values do nothing. In every case the dialog is then closed, the
		// shared CommonUtils slot is cleared and the state is reset to -1.
		switch(backHomeState) {
		case -1:
			ownerActivity.finish();
			break;
		case 0:
		case 1:
			//回到首页
			new HomesActivity ().switchTab(0);
			break;
		default:
			break;
		}

		cancel();
		CommonUtils.dismissLoading();
		backHomeState = -1;
	}
}
