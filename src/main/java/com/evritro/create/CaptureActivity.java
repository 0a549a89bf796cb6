/*
 * Scans QR codes from camera preview frames to open a store. onResume opens a CameraManager and
 * requests one preview frame, which arrives at the handler as a decode message. decode runs zxing
 * over the frame and then either opens the store or shows a toast. In the toast case it posts
 * restart_preview two seconds later to request the next frame. onPause closes the camera and drops
 * pending messages.
 */
package com.evritro.create;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.jallano.sidepurchase.R;

import com.evritro.application.SysApplication;
import com.evritro.bean.UmengEvent;
import com.evritro.create.camera.CameraManager;
import com.evritro.view.NearShopActivity;
import com.evritro.view.SosHaveActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import common.util.ToastHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 扫描店铺二维码：相机预览帧交给zxing解码，店铺码（带storeId的链接）打开该店铺，店铺页记下扫描记录
 */
public class CaptureActivity extends Activity implements View.OnClickListener {
	/**
	 * Captures the word characters after storeId= in a query. For example, "...?storeId=a12&x=1"
	 * gives a12, because & is not a word character.
	 */
	private static final Pattern STORE_CODE = Pattern.compile("[?&]storeId=(\\w+)");
	private CameraManager cameraManager;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case R.id.decode:
				// The frame bytes arrive in obj, with the width in arg1 and the height in arg2.
				decode((byte[]) msg.obj, msg.arg1, msg.arg2);
				break;
			case R.id.restart_preview:
				cameraManager.requestPreviewFrame(handler, R.id.decode);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.qr_code_scan);
		findViewById(R.id.create_back).setOnClickListener(this);
		findViewById(R.id.create_host).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		cameraManager = new CameraManager(this);
		cameraManager.requestPreviewFrame(handler, R.id.decode);
	}

	@Override
	protected void onPause() {
		super.onPause();
		cameraManager.closeDriver();
		// Removing pending messages means neither a decode nor a new frame request runs after the
		// camera is closed.
		handler.removeMessages(R.id.restart_preview);
		handler.removeMessages(R.id.decode);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.create_back:
			finish();
			break;
		case R.id.create_host: // 扫描记录
			startActivity(new Intent(this, SosHaveActivity.class));
			break;
		default:
			break;
		}
	}

	/** 解出店铺码就打开店铺（FROM=1：店铺页保存扫描记录并收藏），否则提示并稍后再扫 */
	private void decode(byte[] frame, int width, int height) {
		// Stays null when zxing finds no code. Both "no code" and "not a store link" then take the
		// same retry path.
		Matcher storeCode = null;
		try {
			String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
					new PlanarYUVLuminanceSource(frame, width, height, 0, 0, width, height, false)))).getText();
			storeCode = STORE_CODE.matcher(text);
		} catch (ReaderException e) {
		}
		if (storeCode == null || !storeCode.find()) {
			ToastHelper.showToast(this, "未识别到店铺二维码");
			// Waits two seconds before asking the camera for another frame.
			handler.sendEmptyMessageDelayed(R.id.restart_preview, 2000);
			return;
		}
		// group(1) is the store id. It is recorded through UmengEvent and passed to the store page
		// as STORID.
		UmengEvent.getInstance().getQRCodeStoreId(this, storeCode.group(1));
		Intent intent = new Intent(this, NearShopActivity.class);
		intent.putExtra("STORID", storeCode.group(1));
		intent.putExtra("FROM", 1);
		startActivity(intent);
		// Finishing here means leaving the store page skips the scanner.
		finish();
	}
}
