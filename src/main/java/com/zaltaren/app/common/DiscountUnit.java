/*
 * Runs a discount on one order item in three steps: startDiscount asks for a rate, loadReasonList
 * fetches reasons and shows a picker, and excDiscount posts item, reason, rate and user id to the
 * server. Network calls run on worker threads and report to Handlers that update dialogs and show
 * toasts. The chosen reason lives in a static field shared by every instance and set by the nested
 * loader. A successful post calls the abstract load().
 */
package com.zaltaren.app.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltaren.app.AppContext;
import com.zaltaren.app.AppException;
import com.zaltaren.app.adapter.ListViewDiscountReason;
import com.zaltaren.app.bean.DiscountReason;
import com.zaltaren.app.bean.URLs;
import com.zaltaren.hotel.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class DiscountUnit {
	/**
	 * itemID comes from the constructor's foodID; discount keeps the accepted rate text as typed
	 * and is sent unchanged.
	 */
	private String itemID,discount;
	/**
	 * Static, so it is shared across all instances; GetDiscountReason sets it to the first reason
	 * when the list loads and to the clicked reason afterwards.
	 */
	private static int reasonID;
	private Context mContext;
	private Dialog waiting;
	private LayoutInflater inflater;
	
	public DiscountUnit(Context ctx,String foodID){
		itemID=foodID;
		waiting=UiHelper.createLoadingDialog(ctx, "处理中..");
		mContext=ctx;
		inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	
	}
	
	public void startDiscount(){
		View view = inflater.inflate(R.layout.input_discount,null);

		TextView dialogTitle = (TextView) view.findViewById(R.id.dialog_title);
		Button cancelBT = (Button) view.findViewById(R.id.dialog_cancel);
		Button okBT = (Button) view.findViewById(R.id.dialog_ok);

		dialogTitle.setText("打折赠送");
		final Dialog mQuickDialog = new Dialog(mContext, R.style.common_dialog);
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
				EditText discountED = (EditText) view.findViewById(R.id.discount_num);
				String discountText = discountED.getText().toString();
				if (discountText.equals("")) {
					UiHelper.ToastMessage(mContext, "请输入折扣！");
				} else {
					// Parsed with default 0, so "85" passes and "120" is rejected; only values
					// above 100 are refused.
					if(StringUtils.toInt(discountText, 0)>100){
						UiHelper.ToastMessage(mContext, "折扣应该在0~100之间！");
					}else{
						discount=discountText;
						// The rate dialog closes as the reason fetch starts; the reason dialog
						// appears only if reasons load.
						loadReasonList();
						mQuickDialog.dismiss();
					}
				}
			}
		});
		mQuickDialog.show();
	}
	
	private void loadReasonList(){
		View view = inflater.inflate(R.layout.send_order_dialog,null);
		TextView dialogTitle = (TextView) view.findViewById(R.id.dialog_title);
		ListView listview = (ListView) view.findViewById(R.id.send_require_listview);
		EditText ed = (EditText) view.findViewById(R.id.send_require);
		Button cancelBT = (Button) view.findViewById(R.id.dialog_cancel);
		Button okBT = (Button) view.findViewById(R.id.dialog_ok);
		dialogTitle.setText("请选择操作原因");
		final Dialog reasonDialog = new Dialog(mContext, R.style.common_dialog);
		reasonDialog.setContentView(view);
		cancelBT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reasonDialog.dismiss();
			}
		});
		okBT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming posts the discount with whatever reasonID holds at that moment.
				reasonDialog.dismiss();
				excDiscount();
			}
		});
		new GetDiscountReason(mContext, listview, reasonDialog, ed).getData();
	}
	
	private void excDiscount(){
		waiting.show();
		final Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (waiting != null) {
					waiting.dismiss();
				}
				if (msg.what == 1 && msg.obj != null) {
					String result = (String) msg.obj;
					// Any other server text is shown as the toast, and load() runs only on
					// "success".
					if (result.equals("success")) {
						UiHelper.ToastMessage(mContext, "打折成功");
						load();
					} else {
						UiHelper.ToastMessage(mContext, result);
					}
				} else {
					// Reached when the post threw, leaving what at -1.
					UiHelper.ToastMessage(mContext, R.string.network_not_connected);
				}
			}
		};
		new Thread() {
			public void run() {
				AppContext app=(AppContext)mContext.getApplicationContext();
				Message msg = new Message();// 消息
				Map<String, String> postData = new HashMap<String, String>();
				postData.put("itemID", itemID);
				postData.put("reason", reasonID+"");
				postData.put("discount", discount);
				postData.put("uid", app.getLoginUid()+"");
				try {
					String requestXmlResult = HttpUtil.postRequest(URLs.DISCOUNT_FOOD, postData);
					msg.what = 1;
					msg.obj = requestXmlResult;
				} catch (Exception e) {
					msg.what = -1;
					e.printStackTrace();
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	
	}

	
	/**
	 * 获取打折原因的数据
	 */
	private static class GetDiscountReason {
		List<DiscountReason> data;
		ListView lv;
		Context context;
		Dialog dialog, PD;
		EditText editText;
		Handler handler = null;
		GetDiscountReason(Context ctx, ListView listview, Dialog reasonDialog,
				EditText ed) {
			lv = listview;
			context = ctx;
			dialog = reasonDialog;
			editText = ed;
			PD = UiHelper.createLoadingDialog(ctx, "正在处理~");
		}

		/**
		 * The handler is assigned before thread.start(), so the worker always finds it set.
		 */
		private void getData() {
			PD.show();
			Thread thread = new Thread() {
				Message msg = new Message();

				public void run() {
					msg.what = -1;
					try {
						// what becomes 1 before the request, so a failure shows up as data staying
						// null or empty rather than through what.
						msg.what = 1;
						data = DiscountReason.parse(HttpUtil
								.getRequest(URLs.GET_DISCOUNT_REASON));
					} catch (IOException e) {
						e.printStackTrace();
					} catch (AppException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					handler.sendMessage(msg);
				}
			};
			handler = new Handler() {
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					PD.dismiss();
					if (msg.what == 1 && data != null && !data.isEmpty()) {
						dialog.show();
						ListViewDiscountReason adapter = new ListViewDiscountReason(
								context, data);
						lv.setAdapter(adapter);
						// The edit text and reasonID start on the first reason, so OK works
						// without a click.
						editText.setText(data.get(0).getName());
						// 默认选中第一个原因
						reasonID = data.get(0).getId();
						lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> arg0,
									View arg1, int arg2, long arg3) {
								editText.setText(data.get(arg2).getName());
								reasonID = data.get(arg2).getId();
							}
						});

					} else {
						UiHelper.ToastMessage(context, R.string.data_error);
					}
				}
			};
			thread.start();
		}

	}

	/**
	 * Called after the server confirms the discount with "success".
	 */
	public abstract void load();

}
