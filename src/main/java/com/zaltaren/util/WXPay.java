/*
 * Takes a WeChat payment amount for one table and prints a payment QR code for it on a chosen
 * floor printer. exc fetches the table's total on a worker thread and passes it to initHandler,
 * which opens a non-cancelable amount dialog limited to 1 through that total. A valid amount is
 * kept in fee. loadPrinterList and GetPrinters then fetch and show the printer picker and store
 * the choice in static fields shared by every instance. Confirming calls printQr, which posts the
 * table, printer address, amount and a trade number and, on success, calls the subclass's load.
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

public abstract class WXPay {
	private AppContext app;
	private Context mContext;
	private Dialog waiting;
	private Dialog mQuickDialog;
	private LayoutInflater inflater;
	private String table;
	/**
	 * Amount accepted in the amount dialog, held here until printQr sends it.
	 */
	private int fee;
	/**
	 * Static and shared with every instance. It is written only by this file's GetPrinters and
	 * read by printQr.
	 */
	private static String printIP="";
	/**
	 * Paired with printIP and used only in the toast that tells staff where to collect the code.
	 */
	private static String printerName="";	
	
	/**
	 * Only stores the table id and context and prepares the loading dialog; exc starts the payment
	 * flow.
	 */
	public WXPay(Context ctx, String tid){
		this.table=tid;
		this.mContext=ctx;
		app = (AppContext) this.mContext.getApplicationContext();
		this.waiting=UiHelper.createLoadingDialog(ctx, "处理中..");
		this.inflater=(LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	
	/**
	 * Created in a field initializer, so it binds to the Looper of the thread that constructs
	 * WXPay. exc's result is handled on that thread, which is where the dialogs below are built.
	 */
	private Handler initHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
                super.handleMessage(msg);
                waiting.dismiss();
                if (msg.what == 1) {
                        Bundle bundle = msg.getData();
                        // A null reply shows error 202; a request that throws shows 201.
                        if (bundle.getString("data") != null) {
                                // The fetched total becomes both the upper limit and the prefilled
                                // value of the amount dialog. The 100 is toInt's fallback for a
                                // reply that does not parse, as 0 is below.
                                final int totalFee=StringUtils.toInt(bundle.getString("data"), 100);
                                
                		View view = inflater.inflate(R.layout.pay_online, null);
                		final TextView dialogTitle = (TextView) view.findViewById(R.id.dialog_title);
                		Button cancelBT = (Button) view.findViewById(R.id.dialog_cancel);
                		Button okBT = (Button) view.findViewById(R.id.dialog_ok);
                		final EditText feeED=(EditText) view.findViewById(R.id.discount_num);
                		feeED.setText(""+totalFee);
                		dialogTitle.setText("微信支付（1~"+totalFee+"元）");
                		// Selecting the prefilled total on focus lets the user type a smaller
                		// amount straight over it.
                		feeED.setSelectAllOnFocus(true);
                		
                		mQuickDialog = new Dialog(mContext, R.style.common_dialog);
                		// The back key does not close this dialog; only its two buttons do.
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
                        		// An empty field gets its own prompt; any other text goes through
                        		// the range check.
                        		if(feeNum.equals("")){
                        			UiHelper.ToastMessage(mContext, "请输入支付金额");
                        		}else{
                            		// Unparsable input becomes 0, which is refused.
                            		int feeNumINT=StringUtils.toInt(feeNum, 0);
                            		// Accepts 1 to totalFee inclusive. With a limit of 58, 0
                            		// and 59 are rejected and 58 passes.
                            		if(feeNumINT>0 && feeNumINT<=totalFee){
                            			fee=feeNumINT;
                                    	// The amount is stored before the printer picker opens,
                                    	// because printQr reads fee later.
                                    	loadPrinterList();
                                    	mQuickDialog.dismiss();
                            		}else{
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

	/**
	 * Printer picker for the payment QR code. Confirming sends the print request with the amount
	 * stored in fee.
	 */
	private void loadPrinterList(){
		View view = this.inflater.inflate(R.layout.send_order_dialog, null);
		final TextView dialogTitle = (TextView) view.findViewById(R.id.dialog_title);
		ListView listview=(ListView) view.findViewById(R.id.send_require_listview);
		final EditText ed=(EditText) view.findViewById(R.id.send_require);
		Button cancelBT = (Button) view.findViewById(R.id.dialog_cancel);
		Button okBT = (Button) view.findViewById(R.id.dialog_ok);
		dialogTitle.setText("支付二维码打印处");		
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
            	// printQr sends whatever address the picker last stored, including a tap made just
            	// before confirming.
            	printQr();
            }
        });
		
		// If the fetched list is empty or the fetch fails, only an error toast appears: fee stays
		// set but nothing is printed.
		new GetPrinters(mContext, listview, printerDialog, ed).getData();
	}
	
	/**
	 * Entry point of the payment flow: shows the waiting dialog and fetches the table total, and
	 * initHandler dismisses the dialog and continues.
	 */
	public void exc(){
		this.waiting.show();

        new Thread() {
                public void run() {
                        Message msg = new Message();
                        msg.what = -1;
                        try {
                                // Set before the request and reset to -1 in the catch.
                                msg.what = 1;                                                                
                                // The table id is appended to the total-fee address as a /tid/
                                // path segment.
                                String result=HttpUtil.getRequest(URLs.GET_TABLE_TOTAL_FEE+"/tid/"+table);
                                Bundle bundle = new Bundle();                                                                                
                                // The raw reply is stored under data, the key initHandler reads.
                                bundle.putString("data", result);
                                msg.setData(bundle);
                                
                        } catch (Exception e) {
                                msg.what = -1;
                                e.printStackTrace();
                        }
                        initHandler.sendMessage(msg);
                }
        }.start();
	}
	
	private void printQr(){
		this.waiting.show();
		
		// Built on the calling thread, normally the one handling the picker's confirm click, so
		// the toast and load run there.
		final Handler mHandler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if(waiting!=null)waiting.dismiss();
                    if(msg.what==1){
                    	UiHelper.ToastMessage(mContext, "请到【"+printerName+"】取二维码。");
                    	load();
                    }else{
                    	UiHelper.ToastMessage(mContext, R.string.network_not_connected);
                    }
            }
        };
        new Thread(){
            @Override
            public void run() {
                    Message msg=new Message();
                    Map<String,String> postData=new HashMap<String, String>();
                    postData.put("tid", table);
                    postData.put("ip", printIP);
                    // fee is read on the worker thread at send time and sent as text; an accepted
                    // amount of 58 goes out as 58.
                    postData.put("fee", fee+"");
                    // The trade number comes from the application object held in app.
                    postData.put("trade_no", app.getTradeNo());
                    
                    try {
                            // Set before the request, so only an exception, which resets it to -1,
                            // leads to the network error toast.
                            msg.what=1;
                            msg.obj= HttpUtil.postRequest(URLs.PRINT_WX_QR_CODE,postData);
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
		private void getData(){
			PD.show();
	        // Assigned before the thread starts, because run sends its message through this field.
	        handler = new Handler(){
	            @Override
	            public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    PD.dismiss();
	            	// A failed fetch still arrives with what equal to 1 because the catches keep
	            	// it, and the null and empty checks on data turn that case into the data error
	            	// toast.
	            	if(msg.what==1 && data!=null && !data.isEmpty()){
	            		dialog.show();
	            		ListViewFloorPrinter adapter=new ListViewFloorPrinter(context,data);
	            		lv.setAdapter(adapter);
	            		editText.setText(data.get(0).getPrinterName());
	            		// GetPrinters is a static nested class and these outer fields are static,
	            		// so it can write them. The first printer is the default choice.
	            		printIP=data.get(0).getPrinterIp();
	            		printerName=data.get(0).getPrinterName();
	            		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
	            			@Override
	            			public void onItemClick(AdapterView<?> parent, View view,int position, long id){
	            				editText.setText(data.get(position).getPrinterName());
	            				// Each tap overwrites the shared choice, so the row tapped last
	            				// before confirming is the printer used.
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
