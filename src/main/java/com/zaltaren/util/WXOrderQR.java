/*
 * Lets staff print an ordering QR code for one table on a chosen floor printer. loadPrinterList
 * builds a picker dialog and hands it to GetPrinters. GetPrinters fetches the printer list on a
 * worker thread, shows the dialog only when that list is non-empty and preselects the first entry.
 * The chosen printer's address and name live in static fields, so every instance shares them and
 * they persist between uses. Confirming the picker calls printQr, which posts the table id and
 * printer address and, on success, calls the subclass's load.
 */
package com.zaltaren.util;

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
import com.zaltaren.app.adapter.ListViewFloorPrinter;
import com.zaltaren.app.bean.FloorPrinters;
import com.zaltaren.app.bean.URLs;
import com.zaltaren.app.common.HttpUtil;
import com.zaltaren.app.common.UiHelper;
import com.zaltaren.hotel.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class WXOrderQR {
	private AppContext app;
	private Context mContext;
	private Dialog waiting;
	private LayoutInflater inflater;
	private String table;
	private int discount;
	/**
	 * Written only by GetPrinters, first from the first list entry and then on each tap. printQr
	 * reads it when it builds the request and the success toast.
	 */
	private static String printIP="";
	private static String printerName="";	
	
	/**
	 * Keeps the table id that every print request sends, and prepares the loading dialog that
	 * printQr shows while its request runs.
	 */
	public WXOrderQR(Context ctx, String tid){
		this.table=tid;
		this.mContext=ctx;
		app = (AppContext) this.mContext.getApplicationContext();
		this.waiting=UiHelper.createLoadingDialog(ctx, "处理中..");
		this.inflater=(LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * 加载打印机列表
	 */
	public void loadPrinterList(){
		View view = this.inflater.inflate(R.layout.send_order_dialog, null);
		final TextView dialogTitle = (TextView) view.findViewById(R.id.dialog_title);
		ListView listview=(ListView) view.findViewById(R.id.send_require_listview);
		final EditText ed=(EditText) view.findViewById(R.id.send_require);
		Button cancelBT = (Button) view.findViewById(R.id.dialog_cancel);
		Button okBT = (Button) view.findViewById(R.id.dialog_ok);
		dialogTitle.setText("选择点餐二维码打印点");		
		final Dialog printerDialog = new Dialog(this.mContext, R.style.common_dialog);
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
            	printerDialog.dismiss();
            	printQr();
            }
        });
		
		// The picker is not shown here; GetPrinters shows it only after the printer list has
		// arrived and is non-empty.
		new GetPrinters(this.mContext, listview, printerDialog, ed).getData();
	}
	
	/**
	 * 执行二维码打印
	 */
	public void printQr(){
		this.waiting.show();
		
		// Created on the calling thread, so handleMessage runs there rather than on the worker
		// below, along with the dialog dismissal, the toast and load. That thread needs a Looper.
		final Handler mHandler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if(WXOrderQR.this.waiting!=null)WXOrderQR.this.waiting.dismiss();
                    if(msg.what==1){
                    	UiHelper.ToastMessage(WXOrderQR.this.mContext, "请到【"+printerName+"】取点餐二维码。");
                    	load();
                    }else{
                    	UiHelper.ToastMessage(WXOrderQR.this.mContext, R.string.network_not_connected);
                    }
            }
        };
        new Thread(){
            @Override
            public void run() {
                    Message msg=new Message();
                    Map<String,String> postData=new HashMap<String, String>();
                    postData.put("tid", table);
                    // Sends the address GetPrinters stored last, whether the pick was made in this
                    // instance or an earlier one.
                    postData.put("ip", printIP);
                    
                    try {
                            // Set before the request, so only an exception, which resets it to -1,
                            // leads to the network error toast.
                            msg.what=1;
                            msg.obj= HttpUtil.postRequest(URLs.PRINT_WX_ORDER_QR,postData);
                    } catch (Exception e) {
                            msg.what=-1;
                            e.printStackTrace();
                    }
                    mHandler.sendMessage(msg);
            }
        }.start();
	}
	
	/**
	 * 获取楼层打印机
	 */ 
	private static class GetPrinters{
		List<FloorPrinters> data;
		Handler handler=null;
		Dialog PD = null;
		Context context;
		Dialog dialog;
		EditText editText;
		ListView lv;
		
		GetPrinters(Context ctx, ListView listview, Dialog printerDialog, EditText ed){
			this.lv=listview;
			this.context=ctx;
			this.dialog=printerDialog;
			this.editText=ed;
			PD = UiHelper.createLoadingDialog(ctx, "正在处理~");
		}
		/**
		 * Fetches the printer list off the calling thread and fills the picker when the reply
		 * comes back through handler.
		 */
		private void getData(){
			PD.show();
	        // Assigned before the worker starts, because the worker's run reads this field to send
	        // its result.
	        handler = new Handler(){
	            @Override
	            public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    PD.dismiss();
	            	// The worker sets what to 1 before the request and its catch blocks leave it
	            	// there, so a failed fetch arrives as 1 with data still null. The null and
	            	// empty checks send that case to the error toast.
	            	if(msg.what==1 && data!=null && !data.isEmpty()){
	            		dialog.show();
	            		ListViewFloorPrinter adapter=new ListViewFloorPrinter(context,data);
	            		lv.setAdapter(adapter);
	            		// The first printer is preselected, so confirming without a tap prints
	            		// there.
	            		editText.setText(data.get(0).getPrinterName());
	            		printIP=data.get(0).getPrinterIp();
	            		printerName=data.get(0).getPrinterName();
	            		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
	            			@Override
	            			public void onItemClick(AdapterView<?> parent, View view,int position, long id){
	            				// position indexes data directly, which matches the adapter built
	            				// from the same list.
	            				editText.setText(data.get(position).getPrinterName());
	            				printIP=data.get(position).getPrinterIp();
	            				printerName=data.get(position).getPrinterName();
	            			}
	            		});
	
	            	}else {
	                    UiHelper.ToastMessage(context, R.string.data_error);
	            	}
	            }
	        };

	        new Thread(){
	        	@Override
                public void run() {
                    Message msg=new Message();
                    msg.what=-1;
                    try {
                            msg.what=1;
                            data=FloorPrinters.parse(HttpUtil.getRequest(URLs.FLOOR_PRINTERS));
                    } catch (IOException e) {
                            e.printStackTrace();
                    } catch (AppException e) {
                            e.printStackTrace();
                    } catch (Exception e) {
                            e.printStackTrace();
                    }
                    handler.sendMessage(msg);
                }
	        }.start();
		}
	}
	
	/**
	 * 加载后执行
	 */
	public abstract void load();
}
