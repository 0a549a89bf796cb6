/*
 * Builds and shows a full-width login dialog from the exit_dialog layout. It exposes the dialog,
 * the activity and the username and password fields through static fields, so other code reaches
 * the most recently shown one. Clear buttons, prompt text, password toggle and stored username are
 * wired through helper classes. Every clickable view gets its own LoginClickListener carrying the
 * same activity, fields, dialog and callback.
 */
package common.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jallano.sidepurchase.R;

public class LoginDialog {

	public static Dialog dialog;
	public static boolean isVisible;
	public static Activity activity;

	public static EditText usernameEdit;
	public static EditText passwordEdit;

	public static void show(Activity activity, int loginPrompt, LoginCallback callback) {
		LoginDialog.activity = activity;
		// The previous dialog reference, if any, is overwritten without being closed.
		dialog = new Dialog(activity, R.style.my_dialog);
		LayoutInflater inflate = LayoutInflater.from(activity);
		// Inflating with a null root drops the root view's own layout parameters, so the width
		// comes from DialogSizer after show().
		View layout	= inflate.inflate(R.layout.exit_dialog, null);
		usernameEdit = (EditText) layout.findViewById(R.id.dialog_edit_username);
		passwordEdit = (EditText) layout.findViewById(R.id.dialog_edit_pwd);
		TextView loginPromptText    = (TextView) layout.findViewById(R.id.login_title);//取得登录界面的提示文字
		ImageView usernameClear     = (ImageView)layout.findViewById(R.id.dialog_username_delete);//取得用户名清除按钮
		ImageView passwordClear     = (ImageView)layout.findViewById(R.id.login_password_delete);//取得密码清除按钮
		CheckBox showPwdCheckBox    = (CheckBox)layout.findViewById(R.id.dialog_login_showPwd);//取得显示密码多选按钮
		TextView loginCommit        = (TextView)layout.findViewById(R.id.dialog_login_commit);//取得登陆执行按钮
		TextView registerQuickly    = (TextView)layout.findViewById(R.id.register_quickly);//取得快速注册按钮
		TextView findPass           = (TextView) layout.findViewById(R.id.find_pass);//取得找回密码按钮
		ImageView exit              = (ImageView)layout.findViewById(R.id.dialog_imageview_exit);
		
		//绑定用户名EditText和清除用户名按钮
		InputClearBinder.bind(usernameEdit, usernameClear);
		//同上，针对密码
		InputClearBinder.bind(passwordEdit, passwordClear);
		//设置当前界面提示信息
		LoginPromptHelper.setLoginPrompt(loginPromptText, loginPrompt);
		//处理这些按钮的点击事件
		loginCommit.setOnClickListener(new LoginClickListener(LoginDialog.activity, usernameEdit, passwordEdit, dialog, callback));
		// Each listener is a separate instance built from identical arguments.
		registerQuickly.setOnClickListener(new LoginClickListener(LoginDialog.activity, usernameEdit, passwordEdit, dialog, callback));
		findPass.setOnClickListener(new LoginClickListener(LoginDialog.activity, usernameEdit, passwordEdit, dialog, callback));
		exit.setOnClickListener(new LoginClickListener(LoginDialog.activity, usernameEdit, passwordEdit, dialog, callback));
		passwordClear.setOnClickListener(new LoginClickListener(LoginDialog.activity, usernameEdit, passwordEdit, dialog, callback));
		usernameClear.setOnClickListener(new LoginClickListener(LoginDialog.activity, usernameEdit, passwordEdit, dialog, callback));

		dialog.setContentView(layout);
		dialog.show();

		//设置dialog宽度为全屏
		DialogSizer.setDialogFullWidth(LoginDialog.activity, dialog);
		//绑定显示密码多选框和密码文本框
		PasswordToggle.bind(showPwdCheckBox, passwordEdit);
		//填充用户名文本框
		UsernameFiller.fillLoginName(LoginDialog.activity, usernameEdit);

		//将光标移到用户名末尾
		usernameEdit.setSelection(usernameEdit.getText().toString().trim().length());
	}

}
