/*
 * Runs a table payment in three network steps. Each step runs on a worker thread and hands its
 * result to a Handler on the thread that built the object. exc fetches the table's total fee, and
 * a dialog lets the user pick an amount from 1 up to that total. loadPrinterList then fetches
 * printers so the user can choose where the payment QR code prints. printQr posts the table,
 * printer IP, amount and trade number, and then calls the subclass's load. The chosen printer
 * lives in two static fields shared by every instance; GetPrinters writes them and printQr reads
 * them.
 */
package com.zaltaren.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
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
import com.zaltaren.app.adapter.ListViewFloorPrinter;
import com.zaltaren.app.bean.FloorPrinters;
import com.zaltaren.app.bean.URLs;
import com.zaltaren.app.common.HttpUtil;
import com.zaltaren.app.common.StringUtils;
import com.zaltaren.app.common.UiHelper;
import com.zaltaren.hotel.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AliPay {
	private AppContext app;
	private Context mContext;
	private Dialog waiting;
	private String table;
	private int fee;
	private LayoutInflater inflater;
	private Dialog mQuickDialog;
	/**
	 * Called only after the QR print request returns without an exception.
	 */
	public abstract void load();
	
	/**
	 * Static, so the last printer picked in any instance carries over to every other instance
	 * until a new printer list replaces it.
	 */
	private static String printerName = "";
	private static String printIP = "";
	
	public AliPay(Context ctx, String tid) {
		table = tid;
		mContext = ctx;
		app = (AppContext) mContext.getApplicationContext();
		waiting = UiHelper.createLoadingDialog(ctx, "处理中..");
		inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Created with the no-argument Handler constructor, so it is tied to the Looper of the thread
	 * that constructs AliPay; that thread must be able to show dialogs.
	 */
	private Handler initHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			waiting.dismiss();
			if(msg.what==1) {
				Bundle bundle = msg.getData();
				if(bundle.getString("data")!=null) {
					// The response text becomes the whole-number total, with 100 passed to toInt
					// as the second argument; that total caps the amount the user may enter and
					// prefills the field.
					final int totalFee = StringUtils.toInt(bundle.getString("data"), 100);
					View view = inflater.inflate(R.layout.pay_online, null);
					TextView dialogTitle = (TextView) view.findViewById(R.id.dialog_title);
					Button cancelBT = (Button) view.findViewById(R.id.dialog_cancel);
					Button okBT = (Button) view.findViewById(R.id.dialog_ok);
					final EditText feeED = (EditText) view.findViewById(R.id.discount_num);
					feeED.setText(totalFee+"");
					dialogTitle.setText("支付宝支付（1~"+totalFee+"元）");
					feeED.setSelectAllOnFocus(true);
					mQuickDialog = new Dialog(mContext, R.style.common_dialog);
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
			     			String feeNum = feeED.getText().toString();
			     			if(feeNum.equals("")) {
			     				UiHelper.ToastMessage(mContext, "请输入支付金额");
			     			} else {
			     			    int feeNumINT = StringUtils.toInt(feeNum, 0);
				     		    // Only 1 through the total passes. With a total of 250, entering 0
				     		    // or 300 shows the error toast, while 120 sets fee to 120 and
				     		    // opens printer selection.
				     		    if(feeNumINT>0 && feeNumINT<=totalFee) {
				     		    	fee = feeNumINT;
						     		loadPrinterList();
				     			    mQuickDialog.dismiss();
				     		    } else {
					   		        UiHelper.ToastMessage(mContext, "请正确输入支付金额！");
				     		    }
			     			}
			     		 }
			     	  });
					mQuickDialog.show();
				} else {
					UiHelper.ToastMessage(mContext, "抱歉，网络异常，请重试！202");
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
					// Set to 1 before the request so that any exception in the try turns it back
					// to -1, which the handler reports with the 201 toast.
					msg.what = 1;
					String url = URLs.GET_TABLE_TOTAL_FEE + "/tid/" + table;
					String data = HttpUtil.getRequest(url);
					Bundle bundle = new Bundle();
					bundle.putString("data", data);
					msg.setData(bundle);
				} catch (Exception e) {
					msg.what = -1;
					e.printStackTrace();
				}
				initHandler.sendMessage(msg);
			};
		}.start();
	}
	
	/**
	 * Builds the printer dialog but does not show it; GetPrinters shows it only after a non-empty
	 * printer list arrives, and shows a data-error toast otherwise.
	 */
	private void loadPrinterList() {
		View view = inflater.inflate(R.layout.send_order_dialog, null);
		TextView dialogTitle = (TextView) view.findViewById(R.id.dialog_title);
		ListView listview = (ListView) view.findViewById(R.id.send_require_listview);
		EditText ed = (EditText) view.findViewById(R.id.send_require);
		Button cancelBT = (Button) view.findViewById(R.id.dialog_cancel);
		Button okBT = (Button) view.findViewById(R.id.dialog_ok);
		dialogTitle.setText("支付二维码打印处");
		final Dialog printerDialog = new Dialog(mContext, R.style.common_dialog);
		printerDialog.setContentView(view);
		cancelBT.setOnClickListener(new View.OnClickListener() {
     		 @Override
     		 public void onClick(View v) {
   		        printerDialog.dismiss();
     		 }
     	  });	
		okBT.setOnClickListener(new View.OnClickListener() {
     		 @Override
     		 public void onClick(View v) {
     			// Prints to whichever printer the static fields hold at the moment of the tap.
     			printerDialog.dismiss();
     			printQr();
     		 }
     	  });
		new GetPrinters(mContext, listview, printerDialog, ed).getData();
	}
	
	private void printQr() {
		waiting.show();
		final Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(waiting!=null) {
					waiting.dismiss();
				}
				// The response in msg.obj is not inspected; any post that completes without an
				// exception counts as success and triggers load.
				if(msg.what == 1) {
					UiHelper.ToastMessage(mContext, "请到【" + printerName+"】取二维码。");
					load();
				} else {
					UiHelper.ToastMessage(mContext, R.string.network_not_connected);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String, String> postData = new HashMap<String, String>();
				postData.put("tid", table);
				postData.put("ip", printIP);
				postData.put("fee", fee+"");
				postData.put("trade_no", app.getTradeNo());
				try {
					msg.what = 1;
					msg.obj = HttpUtil.postRequest(URLs.PRINT_ALI_QR_CODE,postData);
				} catch (Exception e) {
					msg.what = -1;
					e.printStackTrace();
				}
				mHandler.sendMessage(msg);
			};
		}.start();
	}
	
	/**
	 * Static nested class, so it can write the outer static printer fields but has no outer
	 * instance; it keeps the parsed list in data for the item click listener.
	 */
	private static class GetPrinters{
		Context context;
		Dialog dialog;
		ListView lv;
		List<FloorPrinters> data;
		EditText editText;
		Dialog PD = null;
		Handler handler = null;
		
		GetPrinters(Context ctx, ListView listview, Dialog printerDialog, EditText ed) {
			this.lv = listview;
			this.context = ctx;
			dialog = printerDialog;
			editText = ed;
			PD = UiHelper.createLoadingDialog(ctx, "正在处理~");
		}
		
		private void getData() {
			PD.show();
			Thread thread = new Thread() {
				public void run() {
					Message msg = new Message();
					msg.what = -1;
					try {
						// Stays 1 even when fetching or parsing throws, because every catch only
						// logs; the handler therefore also requires data to be non-null and
						// non-empty.
						msg.what = 1;
						data = com.zaltaren.app.bean.FloorPrinters.parse(HttpUtil
								.getRequest(URLs.FLOOR_PRINTERS));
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

			// Assigned before thread.start below, because run sends through this field and would
			// find it null if the thread ran first.
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					PD.dismiss();
					if (msg.what == 1 && data!=null && !data.isEmpty()){
						dialog.show();
						ListViewFloorPrinter adapter = new ListViewFloorPrinter(
								context, data);
						lv.setAdapter(adapter);
						editText.setText(data.get(0).getPrinterName());
						// Preselects the first printer so OK works without a tap; tapping a list
						// item overwrites both fields.
						printIP = data.get(0).getPrinterIp();
						printerName = data.get(0).getPrinterName();
						lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
								editText.setText(data.get(position).getPrinterName());
								printIP = data.get(position).getPrinterIp();
								printerName = data.get(position).getPrinterName();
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
}
