/*
 * Lets the user pick merged tables to detach from one table and sends that removal to the server.
 * The three-argument constructor builds the view and starts a background fetch of the other
 * tables. The dialog shows itself only once a non-empty list arrives, with one checkbox per table.
 * OK joins the checked ids with "-" and posts them. On "success" the subclass's reloadMyOrderList
 * runs. Worker threads pass results to Handlers, which run on the looper of the thread that
 * created them.
 */
package com.zaltaren.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltaren.app.bean.MixTables;
import com.zaltaren.app.bean.URLs;
import com.zaltaren.app.common.HttpUtil;
import com.zaltaren.app.common.UiHelper;
import com.zaltaren.hotel.R;

import java.util.ArrayList;
import java.util.List;

/** 去除台号Dialog */
public abstract class RemoveTablesDialog extends Dialog {
	private Context mContext;
	private LinearLayout checkBoxList;
	private List<CheckBox> checkBoxViewList = null;
	/**
	 * Id of the table being split; it is the tid path segment of the removal request and the
	 * suffix of the lookup URL.
	 */
	private String tableID;
	/**
	 * Holds whichever loading dialog is current; the fetch and the removal each create a new one,
	 * and their handlers dismiss it.
	 */
	private Dialog loading;
	/**
	 * Written by the fetch thread and read afterwards on the handler's thread; removeCheckedTables
	 * uses its size as the number of checkboxes to scan.
	 */
	private List<MixTables> tableList;
	
	public RemoveTablesDialog(Context mContext) {
		super(mContext);
	}
	
	/**
	 * Only this constructor stores the context and table id and builds the content; both must be
	 * set first because initDialogContent and the fetch read them.
	 */
	public RemoveTablesDialog(Context context, int theme, String tid) {
		super(context, theme);
		this.mContext = context;
		this.tableID = tid;
		initDialogContent();
	}

	public RemoveTablesDialog(Context context, boolean cancelable,DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	private void initDialogContent(){
		LayoutInflater inflater=(LayoutInflater)mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		View view= inflater.inflate(R.layout.remove_table_dialog, null);
		
		TextView dialogTitle=(TextView)view.findViewById(R.id.dialog_title);
		checkBoxList=(LinearLayout)view.findViewById(R.id.checkbox_list);
		dialogTitle.setText("去除选中的台号");
		Button cancelBT=(Button)view.findViewById(R.id.dialog_cancel);
		cancelBT.setOnClickListener(cancelDialog());
		Button okBT=(Button)view.findViewById(R.id.dialog_ok);
		okBT.setOnClickListener(okDialog()); 
		setContentView(view);
		// Runs after checkBoxList is looked up, since the fetch handler adds one checkbox per
		// table to it.
		initTablesData();
	}
	
	/**
	 * 关闭dialog
	 */
	private View.OnClickListener cancelDialog() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 dismiss();
			}
		};
	}
	
	/***
	 * 确定按钮点击事件
	 */
	private View.OnClickListener okDialog()  {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeCheckedTables();
			}
		};
	}
	/**
	 * 重新加载用户订单列表
	 */
	public abstract void reloadMyOrderList();
	/**
	 * 去除选中的台号
	 */
	private void removeCheckedTables(){
		int num=tableList.size();
		String tableIDStr="";
		// Child i is the checkbox for table i, because the fetch handler adds nothing but those
		// checkboxes, in list order.
		for(int i=0;i<num;i++){
			CheckBox cb=(CheckBox)checkBoxList.getChildAt(i);
			if(cb.isChecked()){
				// The hint carries the table id; with ids 3 and 7 checked this builds "3-7-".
				tableIDStr+=cb.getHint()+"-";
			}
		}
		if(tableIDStr.length()>0){
			// Drops the trailing dash, so "3-7-" becomes "3-7".
			tableIDStr=tableIDStr.substring(0, tableIDStr.length()-1);
		}
		// With nothing checked no request is made and the dialog just closes.
		if(!tableIDStr.equals("")){
			postRemoveTables(tableIDStr);
		}else{
			dismiss();
		}
	}
	/***
	 * 提交去台号信息
	 * @param tableIDStr
	 */
	private void postRemoveTables(final String tableIDStr){
		loading = UiHelper.createLoadingDialog(mContext, "正在处理~");
		loading.show();
		final Handler removeTableHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				loading.dismiss();
				// A reply of exactly "success" closes the dialog after the subclass reloads its
				// list. Any other reply keeps the dialog open with a failure toast. A thrown
				// request or a null reply gives the data error toast.
				if(msg.what==1 && msg.obj != null){
					String result=(String)msg.obj;
					if(result.equals("success")){
						UiHelper.ToastMessage(mContext,"减台成功！");
						reloadMyOrderList();
						dismiss();
					}else{
						UiHelper.ToastMessage(mContext,"操作失败！");
					}
				}else
					UiHelper.ToastMessage(mContext, R.string.data_error);
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// For table 12 and selection "3-7" the path ends in /tid/12/tabs/3-7.
					String url = URLs.REMOVE_CHECKED_TABLE+"/tid/"+tableID+"/tabs/"+tableIDStr;
					msg.obj=HttpUtil.getRequest(url);
					msg.what = 1;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
				}
				removeTableHandler.sendMessage(msg);
			}
		}.start();
	}
	private void initTablesData() {
		loading = UiHelper.createLoadingDialog(mContext, "获取信息~");
		loading.show();
		final Handler getTablesHandler=new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				loading.dismiss();
				if (msg.what == 1 && tableList != null) {
					if(tableList.isEmpty()){
						UiHelper.ToastMessage(mContext, "哎呀，没有任何并台哦。");
					}else{
						// The dialog is shown only here, so an error or an empty list produces a
						// toast and the dialog never appears.
						RemoveTablesDialog.this.show();
                        checkBoxViewList=new ArrayList<CheckBox>();					
							for (MixTables table : tableList) {
								CheckBox checkBox = new CheckBox(mContext);
								checkBox.setText(table.getTableName());
								// 用hint保存台号ID
								checkBox.setHint(table.getId());
								checkBox.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
								checkBoxViewList.add(checkBox);
								checkBoxList.addView(checkBox);
							}
					}
				} else {
					UiHelper.ToastMessage(mContext, R.string.data_error);
				}
			}
		};
		new Thread(){
			public void run() {
				Message msg=new Message();
				try {
					tableList=MixTables.parse(HttpUtil.getRequest(URLs.GET_OTHER_TABLES+tableID));
					msg.what=1;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what=-1;
				}
				getTablesHandler.sendMessage(msg);
			}
		}.start();
	}
}
