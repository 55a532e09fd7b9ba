/*
 * Looks up a member by card number, asks the user to confirm the member, then charges the given
 * amount to the card. exc runs the lookup on a worker thread, and mHandler, tied to the
 * constructing thread's Looper, shows the confirmation dialog. Confirming calls consumption, which
 * posts the card, amount and a stored ip, then toasts the server's message. load is declared for
 * subclasses but is not called in this class.
 */
package com.zaltaren.util;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaltaren.app.bean.ResultByChangeIP;
import com.zaltaren.app.bean.URLs;
import com.zaltaren.app.common.HttpUtil;
import com.zaltaren.app.common.UiHelper;
import com.zaltaren.hotel.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class CheckCard {
	private Context mContext;
	private Dialog waiting;
	private String cardNO;
	private LayoutInflater inflater;
	/**
	 * Set by the consumption worker thread before it sends its message, and read in that message's
	 * handler.
	 */
	private List<ResultByChangeIP> result;
	private String mMoney;
	private SharedPreferences sharedPreferences;
	
	public abstract void load();
	public CheckCard(Context ctx, String card, String money) {
		cardNO = card;
		mMoney = money;
		mContext = ctx;
		waiting = UiHelper.createLoadingDialog(ctx, "处理中..");
		inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
	}
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			waiting.dismiss();
			if(msg.what==1) {
				Bundle bundle = msg.getData();
				if(bundle.getString("data")!=null) {
					// The literal reply fail means no member matches the card.
					if(!bundle.getString("data").equals("fail")) {
						// Reply fields are split on ### and the second field is shown: a reply of
						// a###b shows b.
						String[] userString = bundle.getString("data").split("###");
						View view = inflater.inflate(R.layout.comfirm_user_info, null);
						TextView dialogTitle = (TextView) view.findViewById(R.id.dialog_title);
						TextView UserInfo = (TextView) view.findViewById(R.id.user_info);
						UserInfo.setText(userString[1]);						
						Button cancelBT = (Button) view.findViewById(R.id.dialog_cancel);
						Button okBT = (Button) view.findViewById(R.id.dialog_ok);
						dialogTitle.setText("请确认会员信息");
						final Dialog comfirmDialog = new Dialog(mContext, R.style.common_dialog);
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
					     		comfirmDialog.dismiss();
					     		consumption();
				     		 }
				     	  });
						comfirmDialog.show();
					} else {
						UiHelper.ToastMessage(mContext, "会员不存在。");
					}
				} else {
					UiHelper.ToastMessage(mContext, "抱歉，网络异常，请重试！200");
				}
			} else {
				UiHelper.ToastMessage(mContext, "抱歉，网络异常，请重试！201");
			}
		}
	};
	
	public void exc() {
		waiting.show();
		new Thread() {
			public void run() {
				Message msg = new Message();
				msg.what = -1;
				try {
					// If the request throws, the catch only logs, so what stays 1 with no data
					// set; the handler then reads a null data string and shows the 200 toast.
					msg.what = 1;
					String url = URLs.GET_USER_INFO + "/userCard/" + cardNO;
					String data = HttpUtil.getRequest(url);
					Bundle bundle = new Bundle();
					bundle.putString("data", data);
					msg.setData(bundle);
				} catch (Exception e) {
					e.printStackTrace();
				}
				mHandler.sendMessage(msg);
			};
		}.start();
	}
	
	
	private void consumption() {
		waiting.show();
		final Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(waiting!=null) {
					waiting.dismiss();
				}
				// Shows only the first parsed entry's message.
				if(msg.what == 1 && result!=null) {
					UiHelper.ToastMessage(mContext, result.get(0).getMsg());
				} else {
					UiHelper.ToastMessage(mContext, R.string.network_not_connected);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String, String> postData = new HashMap<String, String>();
				postData.put("card", cardNO);
				postData.put("money", mMoney);
				// Takes ip from the app's default preferences, sending an empty string if it was
				// never saved.
				postData.put("ip",sharedPreferences.getString("ip", ""));
				try {
					msg.what = 1;
					result = ResultByChangeIP.parse(HttpUtil.postRequest(URLs.POST_CARD,postData));
				} catch (Exception e) {
					msg.what = -1;
					e.printStackTrace();
				}
				mHandler.sendMessage(msg);
			};
		}.start();
	}
}
