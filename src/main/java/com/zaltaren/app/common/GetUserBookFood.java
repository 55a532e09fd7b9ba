/*
 * Prompts for a pickup code, fetches the matching order text from the server, asks the user to
 * confirm it, and then posts the table, trade number and code to claim it before calling the
 * subclass's load(). exc() shows the input dialog. Its OK button stores the code in getCode and
 * starts a background GET whose reply reaches mHandler. On success mHandler opens a confirm
 * dialog, whose OK button runs getFood(), and that POST's reply reaches getHandler. getCode,
 * mQuickDialog and the waiting dialog are shared across these steps, so exc() must run first.
 */
package com.zaltaren.app.common;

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
import com.zaltaren.hotel.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Subclasses supply load(), which runs only after the claim POST returns text that is neither null
 * nor ERROR.
 */
abstract public class GetUserBookFood {
	private LayoutInflater inflater = null;
	private AppContext app;
	private Dialog mQuickDialog;
	/**
	 * Written when OK is tapped with non-empty text and read later by getFood() on a worker
	 * thread, so a second OK tap before the claim replaces the code that is sent.
	 */
	private String getCode;
	private Context mContext;
	private Dialog waiting = null;
	
	
	/**
	 * The cast needs an application context of type AppContext. Both Handler fields are created
	 * while this object is built, so replies run on the looper of the constructing thread.
	 */
	public GetUserBookFood(Context ctx){
		mContext = ctx;
		app = (AppContext) mContext.getApplicationContext();
		waiting = UiHelper.createLoadingDialog(ctx, "处理中..");
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void exc(){
		View view = inflater.inflate(R.layout.input_getcode, null);
		TextView dialogTitle = (TextView) view.findViewById(R.id.dialog_title);
		Button cancelBT = (Button) view.findViewById(R.id.dialog_cancel);
		Button okBT = (Button) view.findViewById(R.id.dialog_ok);
		dialogTitle.setText("请输入");
		mQuickDialog= new Dialog(mContext, R.style.common_dialog);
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
				EditText codeED = (EditText) view.findViewById(R.id.discount_num);
				String code = codeED.getText().toString();
				// Only a completely empty string is rejected; any other text, spaces included, is
				// appended to the URL as it is.
				if(code.equals("")){
					UiHelper.ToastMessage(mContext, "请输入提取码。");
				}else{
					getCode = code;
					waiting.show();
					/**
					 * 联网获取数据
					 */
					new Thread() {
				        public void run() {
				            Message msg = new Message();
				            msg.what = -1;
				            try {
				                // what becomes 1 before the request, so if getRequest throws, the
				                // message still carries 1 but no bundle, and the handler finds
				                // null data and shows the toast ending in 200.
				                msg.what = 1;
				                String resultCode = HttpUtil.getRequest(URLs.WHERE7_GET_BOOK_FOOD + getCode);
				                Bundle bundle = new Bundle();
				                bundle.putString("data", resultCode);
				                msg.setData(bundle);
				            } catch (Exception e) {
				                e.printStackTrace();
				            }
				            // Views cannot be touched from this worker thread, so the reply is
				            // handed to mHandler.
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
            if (msg.what == 1) {
            	Bundle bundle = msg.getData();
            	if(bundle.getString("data")!=null){
            		// A reply of exactly fail means the code is unknown; any other text is shown
            		// verbatim as the order to confirm.
            		if(!bundle.getString("data").equals("fail")){
            			// The input dialog stays open after an unknown code, so the user can edit
            			// the code and tap OK again.
            			mQuickDialog.dismiss();
            			/**
        				 * 第一个dialog，用于请用户确认菜单
        				 */
        				View view = inflater.inflate(R.layout.comfirm_user_info, null);
        				TextView dialogTitle = (TextView) view.findViewById(R.id.dialog_title);
        				TextView UserInfo = (TextView) view.findViewById(R.id.user_info);
        				UserInfo.setText(bundle.getString("data"));
        				Button cancelBT = (Button) view.findViewById(R.id.dialog_cancel);
        				Button okBT = (Button) view.findViewById(R.id.dialog_ok);
        				dialogTitle.setText("请确认菜单");
        				final Dialog comfirmDialog= new Dialog(mContext, R.style.common_dialog);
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
        						// Starts the claim POST in the background and closes the confirm
        						// dialog right away, without waiting for the reply.
        						getFood();
        						comfirmDialog.dismiss();
        					}
        				});
        				comfirmDialog.show();
            		}else{
            			UiHelper.ToastMessage(mContext, "获取码不存在。");
            		}
            	}else{
            		UiHelper.ToastMessage(mContext, "抱歉，网络异常，请重试！200");
            	}
            }else{
            	UiHelper.ToastMessage(mContext, "抱歉，网络异常，请重试！201");
            }
        }
    };
    
    /**
     * Sends table_id and trade_no by concatenating the getters' values with an empty string, so a
     * table id of 12 is posted as "12", together with the saved pickup code.
     */
    private void getFood(){
		new Thread() {

            public void run() {
                Message msg = new Message();
                msg.what = -1;
                try {
                    msg.what = 1;
                    Map<String, String> postData = new HashMap<String,String>();
                    postData.put("table_id", app.getCurrentTab()+"");
                    postData.put("trade_no", app.getTradeNo()+"");
                    postData.put("code", getCode);
                    String resultCode = HttpUtil.postRequest(URLs.WHERE7_GET_BOOK_FOOD_LIST, postData);
                    Bundle bundle = new Bundle();
                    bundle.putString("data", resultCode);
                    msg.setData(bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                getHandler.sendMessage(msg);
            }
        }.start();
	}
    
    private Handler getHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            waiting.dismiss();
            if (msg.what == 1) {
            	Bundle bundle = msg.getData();
            	if(bundle.getString("data")!=null){
            		// ERROR is reported as the table not being open; any other non-null reply
            		// counts as success and triggers load() so the subclass can refresh.
            		if(!bundle.getString("data").equals("ERROR")){
            			mQuickDialog.dismiss();
        				load();
            		}else{
            			UiHelper.ToastMessage(mContext, "请确认是在开台状态。");
            		}
            	}else{
            		UiHelper.ToastMessage(mContext, "抱歉，网络异常，请重试！200");
            	}
            }else{
            	UiHelper.ToastMessage(mContext, "抱歉，网络异常，请重试！201");
            }
        }
    };
    
    /**
	 * 刷新界面
	 */
	abstract public void load();
}
