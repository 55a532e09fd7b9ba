/*
 * Runs a two-step member discount for one table. exc shows an input dialog, and OK sends the
 * entered card or phone number to the member lookup on a background thread. mHandler reads the
 * reply from the message's Bundle. A reply containing "###" replaces the input dialog with a
 * confirmation dialog. Confirming calls excDiscount, which posts the table, discount and logged-in
 * user id, then calls the subclass's load after a "success" reply. The discount passes from the
 * lookup to the post through the discount field.
 */
package com.zaltaren.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltaren.app.AppContext;
import com.zaltaren.app.bean.URLs;
import com.zaltaren.app.common.HttpUtil;
import com.zaltaren.app.common.UiHelper;
import com.zaltaren.hotel.R;

import java.util.HashMap;
import java.util.Map;

public abstract class UserCheckForDiscount {
	private LayoutInflater inflater;
	private Context mContext;
	private Dialog mQuickDialog;
	/**
	 * Set on OK and read by the worker thread that builds the lookup URL.
	 */
	private String userCard;
	/**
	 * Table id from the constructor, sent as tabID when the discount is posted.
	 */
	private String table;
	/**
	 * Filled from the lookup reply before the confirmation dialog appears, so excDiscount posts
	 * the value shown for confirmation.
	 */
	private String discount;
	private Dialog waiting;

	public UserCheckForDiscount(Context ctx, String tid) {
		table = tid;
		mContext = ctx;
		waiting = UiHelper.createLoadingDialog(ctx, "处理中..");
		inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@SuppressLint("InflateParams")
	public void exc() {
		// 加载自定义视图
		final View view = inflater.inflate(R.layout.input_user_info, null);
		TextView dialogTitle = (TextView) view.findViewById(R.id.dialog_title);
		Button cancelBT = (Button) view.findViewById(R.id.dialog_cancel);
		Button okBT = (Button) view.findViewById(R.id.dialog_ok);
		dialogTitle.setText("请输入");
		mQuickDialog = new Dialog(mContext, R.style.common_dialog);
		// Not cancelable; only the cancel button or a matched member closes it.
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
				EditText cardED = (EditText) view
						.findViewById(R.id.discount_num);
				String cardText = cardED.getText().toString();
				// Only an empty string is refused; the text is not trimmed, so spaces are sent as
				// typed.
				if (cardText.equals("")) {
					UiHelper.ToastMessage(mContext, "会员卡号或手机号码");
				} else {
					userCard = cardText;
					waiting.show();
					new Thread() {
						public void run() {
							Message msg = new Message();
							msg.what = -1;
							try {
								// what is reset to -1 when the request throws, which yields the
								// "201" message.
								msg.what = 1;
								String result = HttpUtil
										.getRequest(URLs.GET_USER_INFO
												+ "/userCard/" + userCard);
								Bundle bundle = new Bundle();
								bundle.putString("data", result);
								msg.setData(bundle);
							} catch (Exception e) {
								msg.what = -1;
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

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			waiting.dismiss();
			// A null reply string yields the "200" toast, distinct from the "201" toast of a
			// thrown request.
			if (msg.what == 1) {
				Bundle bundle = msg.getData();
				if (bundle.getString("data") != null) {
					// "fail" means no such member. A reply "A###B" gives the discount A and shows
					// B for confirmation; any other reply is shown to the user as-is.
					if (bundle.getString("data").contains("###")) {
						// The input dialog closes as soon as a member matches; cancelling the
						// confirmation then ends the flow without a discount.
						mQuickDialog.dismiss();
						// For "85###card 1001" this gives discount "85" and shows "card 1001"; any
						// text after a second "###" is not shown.
						String[] userString = bundle.getString("data").split(
								"###");
						discount = userString[0];
						// 加载自定义视图
						final View view = inflater.inflate(
								R.layout.comfirm_user_info, null);
						TextView dialogTitle = (TextView) view
								.findViewById(R.id.dialog_title);
						TextView UserInfo = (TextView) view
								.findViewById(R.id.user_info);
						UserInfo.setText(userString[1]);
						Button cancelBT = (Button) view
								.findViewById(R.id.dialog_cancel);
						Button okBT = (Button) view.findViewById(R.id.dialog_ok);
						dialogTitle.setText("请确认会员信息");
						final Dialog comfirmDialog = new Dialog(mContext,
								R.style.common_dialog);
						comfirmDialog.setCancelable(false);
						comfirmDialog.setContentView(view);
						cancelBT.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								comfirmDialog.dismiss();
							}
						});
						okBT.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Starts the post before closing; the waiting dialog that
								// excDiscount shows stays up until its own handler replies.
								excDiscount();
								comfirmDialog.dismiss();
							}
						});
						comfirmDialog.show();
					} else {
						UiHelper.ToastMessage(mContext, bundle.getString("data")
								.equals("fail") ? "会员不存在。" : bundle.getString("data"));
					}
				} else {
					UiHelper.ToastMessage(mContext, "抱歉，网络异常，请重试！200");
				}

			} else {
				UiHelper.ToastMessage(mContext, "抱歉，网络异常，请重试！201");
			}
		}
	};

	private void excDiscount() {
		waiting.show();
		// A local handler that shadows the lookup field mHandler, so the discount reply never goes
		// through the lookup logic.
		final Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (waiting != null) {
					waiting.dismiss();
				}
				if (msg.what == 1 && msg.obj != null) {
					String result = (String) msg.obj;
					if (result.equals("success")) {
						UiHelper.ToastMessage(mContext, "打折成功");
						load();
					} else {
						UiHelper.ToastMessage(mContext, result);
					}
				} else {
					UiHelper.ToastMessage(mContext,
							R.string.network_not_connected);
				}
			}
		};

		new Thread() {
			public void run() {
				AppContext app = (AppContext) mContext
						.getApplicationContext();
				Message msg = new Message();
				Map<String, String> postData = new HashMap<String, String>();
				postData.put("tabID", table);
				postData.put("reason", "4");
				postData.put("discount", discount);
				postData.put("uid", String.valueOf(app.getLoginUid()));
				try {
					// Set before the request and reset to -1 if it throws; a null reply with what
					// 1 still gets the network toast.
					msg.what = 1;
					msg.obj = HttpUtil.postRequest(URLs.DISCOUNT_BY_USERCARD,
							postData);
				} catch (Exception e) {
					msg.what = -1;
					e.printStackTrace();
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}
	/**
	 * Called on the handler's thread after the server answers "success" to the discount post.
	 */
	public abstract void load();
}
