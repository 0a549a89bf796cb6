/*
 * Runs the settings screen: cache size display and cache dialog, help and about pages, dialing the
 * service number, and the app version check. Worker threads and network callbacks never touch
 * views directly. Instead they post Messages to one Handler, created in onCreate before
 * loadCacheSize starts its thread, and the handler switches on msg.what. Codes 0 and 1 carry a
 * Long cache size, -2 means already up to date, and -1 carries the version response. For -1 the
 * handler also reads the versionState field, which handleVersionState sets before posting.
 */
package com.evritro.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.jallano.sidepurchase.R;

import com.alibaba.fastjson.JSON;
import com.evritro.application.SysApplication;

import common.http.NetworkTaskStarter;
import common.http.RequestParams;
import common.http.ResultCallback;
import common.util.ApkUpdater;
import common.util.AppState;
import common.util.CacheManager;
import common.util.CommonUtils;
import common.util.DialogSizer;
import common.util.HomeNavigator;
import common.util.ToastHelper;

import info.response.ResponseM_PC_VersionUpdate;

import java.util.HashMap;
import java.util.Map;

/**
 *设置
 */
public class PC_Set_Activity extends Activity {
	
	private TextView	exitButton;
	private TextView	cacheSizeView;
	/**
	 * Built with the no-argument constructor in onCreate, so it handles messages on the main
	 * thread's looper.
	 */
	private Handler	handler;
	
	private	long						cacheSize;
	/**
	 * Copied from AppState.isLoggedIn; when it is false the exit button is made invisible,
	 * although it still takes up its space in the layout.
	 */
	private Boolean 				exitEnabled;
	private String 					versionState;
	
	/**
	 * Reused by the help and about clicks; the dial branch declares its own local intent and does
	 * not change this one.
	 */
	private Intent 		intent = new Intent();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(PC_Set_Activity.this);
		setContentView(R.layout.pc_set);
		setupExitButton();
		initCacheView();
		// initHandler must run before loadCacheSize, because the worker thread posts to handler as
		// soon as it finishes.
		initHandler();
		loadCacheSize();
	}
	
	private void setupExitButton() {
		exitButton = (TextView) findViewById(R.id.bt_pc_set_exit);
		exitEnabled = AppState.isLoggedIn;
		if (!exitEnabled) {
			exitButton.setVisibility(View.INVISIBLE);
		}
	}
	
	private void initCacheView() {
		cacheSizeView = (TextView) findViewById(R.id.tv_pc_set_cache);
	}
	
	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				// Codes -5 to -3 only show toasts; -2 and -1 come from handleVersionState, and 0
				// and 1 come from the two cache threads.
				case -5:
					Toast.makeText(PC_Set_Activity.this,"JSON解析出错", Toast.LENGTH_SHORT).show();
					break;
				
				case -4:
					Toast.makeText(PC_Set_Activity.this,"网络异常", Toast.LENGTH_SHORT).show();
					break;
					
				case -3:
					Toast.makeText(getApplicationContext(), "URL错误",Toast.LENGTH_SHORT).show();
					break;

				case -2:
					showLatestVersionDialog();
					break;

				case -1:
					// The loading indicator is dismissed here as well as in checkVersion's
					// callback.
					CommonUtils.dismissLoading();
					
					Log.i("CheckActivity", "显示升级的对话框");
					ResponseM_PC_VersionUpdate info = (ResponseM_PC_VersionUpdate) msg.obj;
					String apkurl = info.data.newDownloadUrl;
					
					CommonUtils.logDebug("apkurl:" + info.data.newDownloadUrl);
					
					CommonUtils.logDebug("接受的oldState:" + versionState);
					CommonUtils.logDebug("版本信息提示的info.data.newVersionInfo:" + info.data.newVersionInfo);
					
					// 调用升级组件
					ApkUpdater apkUpdater = ApkUpdater.getInstance();
					
					// The updater is set up with the download URL from the response before any
					// dialog is shown.
					apkUpdater.init(PC_Set_Activity.this, "SidePurchase.apk", "JallaNoTeJia", apkurl);
					
					// The server's newVersionInfo is replaced by fixed text before display. State
					// "2" passes -3 to showUpdateDialog and state "1" passes -2; any other non-"0"
					// state initialises the updater but shows no dialog.
					if (versionState.equals("2")) {
						info.data.newVersionInfo = "检测到新版本,旧版本已过期";
						apkUpdater.showUpdateDialog(-3,info.data.newVersionInfo);
					} else if (versionState.equals("1")) {
						info.data.newVersionInfo = "检测到新版本";
						apkUpdater.showUpdateDialog(-2,info.data.newVersionInfo);
					}
					break;
					
				case 0: 
					cacheSize = (Long) msg.obj;
					cacheSizeView.setText(cacheSize+ "  " + "KB");
					break;
					
				case 1:
					// Code 1 follows the clear-cache confirm, so it also dismisses the loading
					// indicator shown there.
					CommonUtils.dismissLoading();
					cacheSize = (Long) msg.obj;
					cacheSizeView.setText(cacheSize+ "  " + "KB");
					break;
				default:
					break;
				}
			}
		};
	}
	
	private void loadCacheSize() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Computed off the main thread; the size reaches the view only through the
				// handler, under code 0.
				long cacheSize = CacheManager.calculateCacheSize(getApplicationContext());
				Message message = new Message();
				message.what = 0;
				message.obj = cacheSize;
				handler.sendMessage(message);
				
			}
		}).start();
	}
	
	private void clearCacheAsync() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs when the confirm button is pressed; it reads CacheManager.getTotalCacheSize
				// and posts that value under code 1.
				long cacheSize = CacheManager.getTotalCacheSize(getApplicationContext());
				Message message = new Message();
				message.what = 1;
				message.obj = cacheSize;
				handler.sendMessage(message);
			}	
		}).start();
	}

	
	public void clickButton(View v) {
		switch (v.getId()) {
		
		case R.id.personalcenter_set_back:
			onBackPressed();
			break;
				
		case R.id.layout_besideIntro:
			intent.setClass(getApplicationContext(), PC_UseHelp_detailActivity.class);
			// The help page receives its title from a string resource and FLAG 0 as extras.
			intent.putExtra("TITLE", getResources().getString(R.string.tv_hc_besideIntro));
			intent.putExtra("FLAG", 0);
			startActivity(intent);
			break;
					
		case R.id.layout_clearCache:
			showClearCacheDialog();
			break;
		
		case R.id.layout_about:
			intent.setClass(getApplicationContext(), PC_About_Activity.class);
			startActivity(intent);
			break;
			
		case R.id.layout_checedUpdate:
			// The loading message is dismissed in both branches of checkVersion's callback.
			CommonUtils.showLoadingMessage(PC_Set_Activity.this, "正在检测版本更新...",true);
			checkVersion();
			break;
		
		case R.id.service_phone_rl:
			TextView	text = (TextView) findViewById(R.id.service_phone);
			String		telnum = text.getText().toString();
			
			// A non-empty number dials "tel:" plus the displayed text; an empty one falls back to
			// ACTION_CALL_BUTTON.
			boolean		isValidTel = CommonUtils.nullIfEmpty(telnum) != null;
			Intent		intent = isValidTel ?
					new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telnum)) :
					new Intent(Intent.ACTION_CALL_BUTTON);
			startActivity(intent);
			break;
			
		default:
			break;
		}
	}
	
	private void showClearCacheDialog() {
		final Dialog dialog = new Dialog(this,R.style.my_dialog);
		View view = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.alertdialog_pc_is_clearcache, null);
		
		TextView clearConfirm = (TextView) view.findViewById(R.id.pc_clear_confirm);
		TextView clearCancel = (TextView) view.findViewById(R.id.pc_clear_cancel);
		
		dialog.setContentView(view);
		
		View.OnClickListener clickListener = new View.OnClickListener() {
	
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.pc_clear_confirm :
						CommonUtils.showLoadingMessage(PC_Set_Activity.this, "正在清理中...",true);
						// The dialog is dismissed right after the worker thread starts; the
						// loading message stays up until code 1 arrives.
						clearCacheAsync();
						dialog.dismiss();
						break;
					case R.id.pc_clear_cancel :
						dialog.dismiss();
						break;
				}
		
			}
		};
		clearConfirm.setOnClickListener(clickListener);
		clearCancel.setOnClickListener(clickListener);
		
		dialog.show();
		// The width is applied after show().
		DialogSizer.setDialogWidthSixSevenths(this,dialog);

	}
	
	/**
	 *版本升级 
	 */
     public void checkVersion() {
		RequestParams params = new RequestParams();
		params.url = "https://www.shop.example/webapi/system/versionInfo";
		params.useEncryption = false;

		final Map<String,Object> paramMap = new HashMap<String, Object>();
		paramMap.put("type", "ANDROID");
	
		params.params = paramMap;

		NetworkTaskStarter.execute(PC_Set_Activity.this,params,new ResultCallback() {
			@Override
			public void onResult(String response) {
				CommonUtils.logDebug("版本更新：response = " + response);
				
				if (!CommonUtils.isEmptyValue(response)) {
					ResponseM_PC_VersionUpdate versionInfo = JSON.parseObject(response, ResponseM_PC_VersionUpdate.class);	
					CommonUtils.dismissLoading();
		            // A non-200 code only toasts the server message; the version state is read
		            // only after a 200.
		            if (versionInfo.code != 200) {			
		        		ToastHelper.showToast(PC_Set_Activity.this, versionInfo.msg);
		            } else {
		            	handleVersionState(versionInfo);
		            }
				} else {
					CommonUtils.dismissLoading();
					ToastHelper.showNoDataToast(PC_Set_Activity.this);
				}
			}
		}, 1);
	}
     
     private void handleVersionState(ResponseM_PC_VersionUpdate versionMsg) {
			Message message = Message.obtain();
			// Stored in a field because the handler's -1 branch reads it when it shows the update
			// dialog.
			versionState = versionMsg.data.state;
			
			// State "0" means no update, so code -2 opens the latest-version dialog; any other
			// state sends code -1 with the whole response as msg.obj.
			if (versionState.equals("0")) {				
				message.what = -2;
			} else {
				message.what = -1;
				message.obj = versionMsg;
			}
			
			handler.sendMessage(message);
     }
	
		protected void showLatestVersionDialog() {
			
		
			AlertDialog.Builder builder = new AlertDialog.Builder(PC_Set_Activity.this);
			builder.setTitle("提示");
			builder.setMessage("您所使用的已是最新版本,无需更新！");
			builder.setNegativeButton("返回", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.show();
			
		}
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the default back handling, the home screen is opened with argument 4 and this
		// activity is finished.
		HomeNavigator.openHome(PC_Set_Activity.this,4);
		finish();
	}
}
