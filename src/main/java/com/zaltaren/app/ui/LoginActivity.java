/*
 * Drives the login screen. On start it registers the activity with AppManager and checks for
 * updates. When AppStart.domain is set, it also runs getDuty on a worker thread, which posts the
 * device ID to URLs.CHECK_DERIVER; the answer comes back through getConfigHandler and enables or
 * disables the login button. A connectivity receiver repeats that check whenever Wi-Fi reports
 * connected. Pressing login validates the fields and runs login on a worker thread, whose result
 * returns through handler, which saves credentials and opens IndexActivity on success. With no
 * domain set, both buttons open the resetSystem dialog, which ends in a restart prompt.
 */
package com.zaltaren.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.DialerKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltaren.app.AppContext;
import com.zaltaren.app.AppException;
import com.zaltaren.app.AppManager;
import com.zaltaren.app.AppStart;
import com.zaltaren.app.UpdateManager;
import com.zaltaren.app.bean.URLs;
import com.zaltaren.app.common.HttpUtil;
import com.zaltaren.app.common.StringUtils;
import com.zaltaren.app.common.UiHelper;
import com.zaltaren.hotel.R;
import com.zaltaren.util.CheckCompanyInfoThread;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends Activity {
	private EditText usrText, pwdText;
	/**
	 * loginPd is created anew on each accepted login press and dismissed by handler; dutyPD is
	 * created once in onCreate, only when a domain is set, and is reshown by the connectivity
	 * receiver.
	 */
	private Dialog loginPd = null, dutyPD = null;
	private Button loginBtn, systemConfigBtn;

	private AppContext appContext;

	private Handler handler, getConfigHandler;

	private CheckBox rememberCheck;
	/**
	 * Mirrors the remember checkbox, and handler reads it after a successful login to decide
	 * whether the password is stored.
	 */
	private Boolean rememberBoolean = false;

	private BroadcastReceiver connectionReceiver;

	/**
	 * Request body for the device check, holding only the device ID under "dev_no"; it is built
	 * once here and reused by every getDuty call.
	 */
	private Map<String, String> devNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		devNo=new HashMap<String, String>();
		devNo.put("dev_no", StringUtils.getDevID(this));
		setContentView(R.layout.login);
		setTheme(R.style.mainTheme);

		usrText = (EditText) findViewById(R.id.username);
		pwdText = (EditText) findViewById(R.id.pwd);
		// The dialer key listener restricts the password field to dialer characters such as
		// digits.
		pwdText.setKeyListener(DialerKeyListener.getInstance());
		loginBtn = (Button) findViewById(R.id.login_system);
		systemConfigBtn = (Button) findViewById(R.id.system_config);

		AppManager.getAppManager().addActivity(this);// 添加Activity方便关闭
		appContext = (AppContext) getApplication();
		rememberCheck = (CheckBox) findViewById(R.id.remember);

		new UpdateManager(LoginActivity.this).checkUpdate();

		systemConfigBtn.setOnClickListener(resetSystem());

		// Runs on the UI thread with getDuty's message and dismisses dutyPD first, whatever the
		// outcome. Only what 1 with a RESULT string changes the button: "FAIL" disables it and
		// shows the no-workstation text, "SUCCESS" restores the login text and enables it, and any
		// other text leaves it untouched. Any other message shows the network toast.
		getConfigHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				dutyPD.dismiss();
				Bundle b = msg.getData();
				if (msg.what == 1
						&& b.getString("RESULT") != null) {

					if (b.getString("RESULT").equals("FAIL")) {
						loginBtn.setText(R.string.no_workstation);
						loginBtn.setBackgroundResource(R.drawable.button_selector_21);
						loginBtn.setTextColor(getResources().getColor(R.color.red));
						loginBtn.setEnabled(false);
					} else if (b.getString("RESULT").equals(
							"SUCCESS")) {
						loginBtn.setText(R.string.login_button);
						loginBtn.setEnabled(true);
					}

				} else {
					UiHelper.ToastMessage(LoginActivity.this,
							R.string.network_not_connected);
				}
			}
		};

		// The device check only runs once a server domain is configured; without one, the login
		// button is rewired further down to open system settings instead.
		if (AppStart.domain != null) {
			dutyPD = UiHelper.createLoadingDialog(LoginActivity.this, "载入环境…");
			dutyPD.show();
			getDuty().start();
		}

		// Fires on any connectivity change. Only a connected Wi-Fi network starts a new device
		// check; every other state shows the not-connected toast.
		connectionReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo wifiNetInfo = connectivityManager
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

				if (!wifiNetInfo.isConnected()) {
					UiHelper.ToastMessage(LoginActivity.this,
							R.string.network_not_connected);
				} else {
					if (AppStart.domain != null) {
						dutyPD.show();
						getDuty().start();
					}

				}
			}
		};

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(connectionReceiver, intentFilter);

		// Receives login's message on the UI thread. what 3 means the server answered with
		// anything other than "error_usr" or "error_pwd", and that raw answer goes to
		// appContext.loginSystem with duty number "1". Every other value carries a string resource
		// in arg1 for the toast.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				loginPd.dismiss();

				if (msg.what == 3) {
					UiHelper.ToastMessage(LoginActivity.this, "登陆成功！");

					Bundle bundle = msg.getData();
					String dutyNo = "1";
					appContext.loginSystem(bundle.getString("info"), dutyNo);

					// The username is always saved. The password is saved only while the remember
					// box is checked, and is removed otherwise. isRemember records the choice so
					// the next onCreate can refill the fields.
					SharedPreferences preferences = getSharedPreferences(
							"remember", Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("username", bundle.getString("username"));
					if (rememberBoolean) {
						editor.putString("password", bundle.getString("password"));
					} else {
						editor.remove("password");
					}
					editor.putBoolean("isRemember", rememberBoolean);
					editor.commit();

					Intent intent = new Intent(LoginActivity.this,
							IndexActivity.class);
					startActivity(intent);

					// Finishing removes the login screen from the back stack once IndexActivity
					// has been started.
					finish();
				} else {
					UiHelper.ToastMessage(LoginActivity.this, msg.arg1);
				}
			}
		};

		// Checks run in a fixed order: empty fields first, then network state. Only after both
		// pass is loginPd created and shown and the worker started, so the dialog exists before
		// handler dismisses it.
		loginBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String username = usrText.getText().toString();
				String password = pwdText.getText().toString();

				if (!check_login(username, password)) {
					UiHelper.ToastMessage(LoginActivity.this, "请完整输入登陆信息！");
				} else if (appContext.isNetworkConnected() == false) {
					UiHelper.ToastMessage(LoginActivity.this,
							R.string.network_not_connected);
				} else {
					loginPd = UiHelper.createLoadingDialog(LoginActivity.this,
							"正在登陆~");
					loginPd.show();

					login(username, password).start();
				}
			}
		});

		// Replaces the login listener set above, so without a domain the login button opens the
		// same settings dialog as systemConfigBtn.
		if (AppStart.domain == null) {
			loginBtn.setText("点击进行系统设置");
			loginBtn.setTextColor(Color.RED);
			loginBtn.setBackgroundResource(R.drawable.button_selector_21);
			loginBtn.setOnClickListener(resetSystem());
		}

		// The prefill runs before the checkbox listener is attached, so setChecked here does not
		// reach that listener; rememberBoolean is therefore copied by hand.
		SharedPreferences preferences = getSharedPreferences(
				"remember", Activity.MODE_PRIVATE);
		Boolean isRemember = preferences.getBoolean("isRemember", false);

		rememberCheck.setChecked(isRemember);
		if (isRemember) {
			rememberBoolean = isRemember;
			usrText.setText(preferences.getString("username", ""));
			pwdText.setText(preferences.getString("password", ""));
		}

		rememberCheck
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						rememberBoolean = isChecked;
					}
				});
	}

	/**
	 * 简单验证
	 */
	private Boolean check_login(String usr, String pwd) {
		// Nothing is trimmed, so a whitespace-only name or password passes; only exactly empty
		// strings fail.
		if (usr.equals("")) {
			return false;
		}

		if (pwd.equals("")) {
			return false;
		}

		return true;
	}

	/**
	 * Returns an unstarted thread; the click listener starts it. The server reply is compared
	 * exactly: "error_usr" gives what 1, "error_pwd" gives what 2, and anything else counts as
	 * success (what 3). Any exception, including a null reply reaching equals, becomes what -1
	 * with the network message.
	 */
	private Thread login(final String username, final String password) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					Map<String, String> postMap = new HashMap<String, String>();
					postMap.put("username", username);
					postMap.put("password", password);

					Bundle bundle = new Bundle();

					String data = HttpUtil.postRequest(URLs.LOGIN, postMap);

					bundle.putString("info", data);

					// The credentials ride in the bundle so handler can write them to preferences
					// after a success.
					bundle.putString("username", username);
					bundle.putString("password", password);

					msg.setData(bundle);

					if (data.equals("error_usr")) {
						msg.what = 1;
						msg.arg1 = R.string.error_usr;
					} else if (data.equals("error_pwd")) {
						msg.what = 2;
						msg.arg1 = R.string.error_pwd;
					} else {
						msg.what = 3;
					}
				} catch (Exception e) {
					AppException.http(e);
					msg.what = -1;
					msg.arg1 = R.string.network_not_connected;
				}
				handler.sendMessage(msg);
			}
		});

		return thread;
	}

	/**
	 * Returns an unstarted thread. On success the message is what 1 with the reply under "RESULT".
	 * Any exception sets what -1 and attaches no bundle, which sends getConfigHandler to its
	 * network toast branch.
	 */
	private Thread getDuty() {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				try {
					msg.what = 1;

					Bundle bundle = new Bundle();

					String checkResult = HttpUtil.postRequest(
							URLs.CHECK_DERIVER, devNo);

					bundle.putString("RESULT", checkResult);

					msg.setData(bundle);
				} catch (IOException e) {
					msg.what = -1;
					e.printStackTrace();
				} catch (AppException e) {
					msg.what = -1;
					e.printStackTrace();
				} catch (Exception e) {
					msg.what = -1;
					e.printStackTrace();
				}

				getConfigHandler.sendMessage(msg);
			}
		});

		return thread;
	}

	/**
	 * Unregisters the receiver that onCreate registered.
	 */
	protected void onDestroy() {
		super.onDestroy();

		if (connectionReceiver != null) {
			unregisterReceiver(connectionReceiver);
		}
	}

	/**
	 * Returns a new listener on each call, and each click inflates a fresh dialog that cannot be
	 * cancelled. OK requires all three trimmed fields to be non-empty, then posts them through
	 * CheckCompanyInfoThread on a new thread.
	 */
	private View.OnClickListener resetSystem() {
		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				View quickLite = LayoutInflater.from(LoginActivity.this)
						.inflate(R.layout.reset_system_dialog, null);
				TextView dialogTitle = (TextView) quickLite
						.findViewById(R.id.dialog_title);
				final EditText acount = (EditText) quickLite
						.findViewById(R.id.acount);
				final EditText password = (EditText) quickLite
						.findViewById(R.id.pwd);
				final EditText devName = (EditText) quickLite
						.findViewById(R.id.dev_name);
				Button cancelBT = (Button) quickLite
						.findViewById(R.id.dialog_cancel);
				Button okBT = (Button) quickLite.findViewById(R.id.dialog_ok);

				dialogTitle.setText(R.string.action_settings);

				final Dialog mQuickDialog = new Dialog(LoginActivity.this,
						R.style.common_dialog);
				mQuickDialog.setContentView(quickLite);
				mQuickDialog.setCancelable(false);

				cancelBT.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mQuickDialog.dismiss();
					}
				});

				okBT.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						String acountTxt = acount.getText().toString().trim();
						String pwdTxt = password.getText().toString().trim();
						String devNameTxt = devName.getText().toString().trim();

						if (acountTxt.equals("") || pwdTxt.equals("")
								|| devNameTxt.equals("")) {
							UiHelper.ToastMessage(LoginActivity.this,
									R.string.system_error_info_empty);
						} else {
							Map<String, String> postData = new HashMap<String, String>();
							postData.put("acount", acountTxt);
							postData.put("pwd", pwdTxt);
							postData.put("dev_name", devNameTxt);

							CheckCompanyInfoThread cThread = new CheckCompanyInfoThread(
									LoginActivity.this, postData) {
								// Closes the settings dialog before showing the restart prompt.
								public void callBack() {
									mQuickDialog.dismiss();
									rebootApp();
								}
							};

							new Thread(cThread).start();
						}

					}
				});
				mQuickDialog.show();
			}
		};

		return listener;
	}

	/**
	 * Shows a dialog that cannot be cancelled, whose single button starts the package's launch
	 * intent with FLAG_ACTIVITY_CLEAR_TOP and then calls AppExit for this activity.
	 */
	private void rebootApp() {
		View quickLite = LayoutInflater.from(LoginActivity.this).inflate(
				R.layout.reboot_app_dialog, null);
		TextView dialogTitle = (TextView) quickLite
				.findViewById(R.id.dialog_title);
		Button okBT = (Button) quickLite.findViewById(R.id.dialog_ok);

		dialogTitle.setText(R.string.reboot_app);

		final Dialog mQuickDialog = new Dialog(LoginActivity.this,
				R.style.common_dialog);
		mQuickDialog.setContentView(quickLite);
		mQuickDialog.setCancelable(false);

		okBT.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = getBaseContext().getPackageManager()
						.getLaunchIntentForPackage(getBaseContext().getPackageName());
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);

				AppManager app = AppManager.getAppManager();
				app.AppExit(LoginActivity.this);
			}
		});
		mQuickDialog.show();
	}

	/**
	 * 返回键弹出退出确认，屏蔽Home键
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back key-down events are consumed without action, and the confirmation opens only on
		// key-up, so one press gives one dialog. Confirming calls AppExit; the neutral button just
		// closes it.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() != KeyEvent.ACTION_UP) {
				return true;
			}
			new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_menu_info_details)
					.setTitle("确定要退出吗？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									AppManager.getAppManager().AppExit(LoginActivity.this);
								}

							}).setNeutralButton("取消", null).show();
			return true;
		}

		// Any Home key event delivered here is consumed instead of being passed to the superclass.
		if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
}
