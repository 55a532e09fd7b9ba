/*
 * Launcher step: loads the saved server domain into the static field, opens the login screen, and
 * finishes itself so that Back does not return here.
 */
package com.zaltaren.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zaltaren.app.ui.LoginActivity;

/**
 * 应用程序启动类：读取商户的服务器地址，然后进入登陆界面
 */
public class AppStart extends Activity {
	/** 商户服务器地址，URLs由它生成；尚未进行系统设置时为null */
	public static String domain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		domain = getSharedPreferences("company", MODE_PRIVATE).getString("domain", null);
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}
}
