/*
 * Shows a dialog that edits the card number kept under "card_no" in the default shared
 * preferences. Pressing OK needs both a card number and a password. Only the password is sent to
 * the server, on a background thread, and mHandler receives the outcome. When the first parsed
 * result has code 1, the card number is saved and the dialog closes. Otherwise the server's
 * message or a connection error is shown and the dialog stays open.
 */
package com.zaltaren.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltaren.app.bean.ResultByChangeIP;
import com.zaltaren.app.bean.URLs;
import com.zaltaren.app.common.HttpUtil;
import com.zaltaren.app.common.UiHelper;
import com.zaltaren.hotel.R;

import java.util.List;

/**
 * 设置卡号
 * 
 */
public class SetCard {
	private LayoutInflater inflater;
	private Context mContext;
	private Dialog mQuickDialog;
	private List<ResultByChangeIP> result;
	private String cardNo;
	/**
	 * Created once in the constructor and reused for each OK press.
	 */
	private Dialog Waiting;
	private SharedPreferences sharedPreferences;

	public SetCard(Context ctx) {
		mContext = ctx;
		Waiting = UiHelper.createLoadingDialog(ctx, "处理中..");
		inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
	}

	@SuppressLint("InflateParams")
	public void exc() {
		// 加载自定义视图
		final View view = inflater.inflate(R.layout.change_ip, null);
		TextView dialogTitle = (TextView) view.findViewById(R.id.dialog_title);
		Button cancelBT = (Button) view.findViewById(R.id.dialog_cancel);
		Button okBT = (Button) view.findViewById(R.id.dialog_ok);
		dialogTitle.setText("设置卡号");
		final EditText cardTV = (EditText) view.findViewById(R.id.IP);
		cardTV.setText(sharedPreferences.getString("card_no", ""));
		cardTV.setHint("卡号");
		mQuickDialog = new Dialog(mContext, R.style.common_dialog);
		// Not cancelable, so it closes only through the cancel button or a successful check.
		mQuickDialog.setCancelable(false);
		mQuickDialog.setContentView(view);
		cancelBT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mQuickDialog.dismiss();
			}
		});
		okBT.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EditText pwdTV = (EditText) view.findViewById(R.id.IP_PWD);
				// Kept in a field because mHandler saves this value once the reply arrives, rather
				// than reading the box again.
				cardNo = cardTV.getText().toString().trim();
				final String pwd = pwdTV.getText().toString().trim();
				if (cardNo.equals("") || pwd.equals("")) {
					UiHelper.ToastMessage(mContext, "请完整输入信息");
				} else {
					Waiting.show();
					new Thread() {
						public void run() {
							Message msg = new Message();
							msg.what = -1;
							try {
								result = ResultByChangeIP.parse(HttpUtil
										.getRequest(URLs.CHECK_CHANGE_IP_PWD
												+ "/pwd/" + HttpUtil.encodeSegment(pwd)));
								// what is set to 1 only after the reply is parsed, so a thrown
								// exception never shows the result an earlier call left.
								msg.what = 1;
							} catch (Exception e) {
								e.printStackTrace();
							}
							mHandler.sendMessage(msg);
						}
					}.start();
				}
			}
		});
		mQuickDialog.show();
	}

	/**
	 * Created with the instance, so it delivers on the looper of the thread that constructed
	 * SetCard; the worker thread only posts to it.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Waiting.dismiss();
			if (msg.what == 1 && result != null) {
				// Only the first parsed entry decides success.
				if (result.get(0).getCode() == 1) {
					UiHelper.ToastMessage(mContext, "设置成功！");
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString("card_no", cardNo);
					// commit writes synchronously, so the new number is stored before the dialog
					// closes.
					editor.commit();
					mQuickDialog.dismiss();
				} else {
					UiHelper.ToastMessage(mContext, result.get(0).getMsg());
				}

			} else {
				UiHelper.ToastMessage(mContext, "无法连接服务器，稍后重试！");
			}
		}
	};
	
}
