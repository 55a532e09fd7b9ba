/*
 * Shows a modal for adding more tables to the table given by tid, and reports success through the
 * abstract callBack(). Building the dialog starts a background fetch of table areas; the dialog
 * only appears once a non-empty area list arrives, and the first area's tables are then fetched at
 * once, with each later area click fetching that area's tables. Each network call runs on a plain
 * Thread and hands its result to a Handler, which updates the lists on the thread that created it.
 * The OK button joins the checked table keys and sends them in a single request, dismissing on
 * success.
 */
package com.zaltaren.app.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltaren.app.AppException;
import com.zaltaren.app.adapter.ListViewTableClassDialog;
import com.zaltaren.app.adapter.ListViewTableListDialog;
import com.zaltaren.app.bean.MixTables;
import com.zaltaren.app.bean.TableClass;
import com.zaltaren.app.bean.URLs;
import com.zaltaren.hotel.R;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public  abstract class AddMoreTableDialog extends Dialog {

	private Context mContent;
	/**
	 * Id of the table that the checked tables are added to; it forms the /tid/ path segment of the
	 * add request.
	 */
	private String tableID;
	private ListViewTableClassDialog tableClassAdapter;
	private ListView dialogTableClassListView,tableListView;
	// ---------------- 异步加载 ----------------
	private Dialog loading;

	// ---------------- 数据 ----------------
	private List<TableClass> tableClass;
	/**
	 * Written on the worker thread in getTableList and read by getTableListHandler only after the
	 * message arrives.
	 */
	private List<MixTables> tableList;
	/**
	 * Null until the first table list loads; the OK button treats null as nothing checked.
	 */
	private ListViewTableListDialog tableListViewAdapter;
	
	/**
	 * Neither this nor the (Context, boolean, OnCancelListener) constructor sets the context or
	 * table id or builds content; only the (Context, String) constructor does.
	 */
	public AddMoreTableDialog(Context context, int theme) {
		super(context, theme);
	}

	
	/**
	 * Field initializers, including getTableListHandler, run after super(...) and before this
	 * body, so the handler exists when initDialogContent starts a request.
	 */
	public AddMoreTableDialog(Context context, String tid) {
		super(context, R.style.common_dialog);
		this.mContent = context;
		this.tableID = tid;
		initDialogContent();
	}

	public AddMoreTableDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	private void initDialogContent() {
		View view = ((LayoutInflater) mContent
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.add_table_dialog, null);
		TextView title = (TextView) view.findViewById(R.id.dialog_title);
		title.setText("加台操作");

		dialogTableClassListView = (ListView) view.findViewById(R.id.dialog_menu_class);
		tableListView = (ListView) view.findViewById(R.id.table_list);

		Button cancelBT = (Button) view.findViewById(R.id.dialog_cancel);
		cancelBT.setOnClickListener(this.cancelDialog());
		Button okBT = (Button) view.findViewById(R.id.dialog_ok);
		okBT.setOnClickListener(this.okDialog());
		// Starts the area fetch before the view is attached; the handler calls show() later, so an
		// empty or failed fetch leaves the dialog unshown with only a toast.
		getTableClassData();
		// 设置内容
		super.setContentView(view);
	}

	private android.view.View.OnClickListener cancelDialog() {
		return new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		};
	}

	private android.view.View.OnClickListener okDialog() {
		return new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String,String> checkedTables=tableListViewAdapter==null?null:tableListViewAdapter.getCheckedTables();
				if(checkedTables==null||checkedTables.isEmpty()){
					dismiss();
				}else{
					// Joins the checked map's keys with dashes, e.g. keys "3" and "7" give "3-7-",
					// trimmed to "3-7"; the order follows the map's key iteration.
					String tableString="";
					Iterator it = checkedTables.keySet().iterator();
					while(it.hasNext()){
						tableString+=it.next()+"-";
					}
					if(tableString.length()>0){
						tableString=tableString.substring(0,tableString.length()-1);
					}
					postAddTables(tableString);
				}
				
			}
		};
	}



	/**
	 * On a response of exactly "success" it calls callBack() before dismissing; any other response
	 * leaves the dialog open so the user can try again.
	 */
	private void postAddTables(final String tableIDStr) {
		loading = UiHelper.createLoadingDialog(mContent, "正在处理~");
		loading.show();
		final Handler addTableHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				loading.dismiss();
				// what is 1 only when the request returned; a thrown exception leaves -1 and shows
				// the data error toast.
				if (msg.what == 1&& msg.obj != null) {
					String checkResult = (String) msg.obj;
					if (checkResult.equals("success")) {
						UiHelper.ToastMessage(mContent,"加台成功！");
						callBack();
						dismiss();
					} else {
						UiHelper.ToastMessage(mContent,"加台失败！");
					}
				} else {
					UiHelper.ToastMessage(mContent, R.string.data_error);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// E.g. tableID 12 and tableIDStr "3-7" give ADD_TABLES + "/tid/12/tabs/3-7".
					String requestURL=URLs.ADD_TABLES+"/tid/"+tableID+"/tabs/"+tableIDStr;
					msg.obj = HttpUtil.getRequest(requestURL);
					msg.what = 1;
					
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
				}
				addTableHandler.sendMessage(msg);
			}
		}.start();
	}
	
	private void getTableClassData() {
		loading = UiHelper.createLoadingDialog(mContent, "获取区域~");
		loading.show();
		Handler getTableClassHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				loading.dismiss();
				if (msg.what == 1&& tableClass != null && !tableClass.isEmpty()) {
					// The dialog is first shown here, and only once areas are available.
					show();
					tableClassAdapter = new ListViewTableClassDialog(mContent,
							0, tableClass);
					dialogTableClassListView.setAdapter(tableClassAdapter);
					dialogTableClassListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
								long arg3) {
							getTableList(tableClass.get(arg2).getId());
							// Stores the clicked position in the adapter's static curPos, then
							// refreshes so the area list redraws with it.
							ListViewTableClassDialog.curPos = arg2;
							tableClassAdapter.notifyDataSetChanged();
						}
						
					});
					// Loads the first area's tables right away, so a table list is visible without
					// a click.
					getTableList(tableClass.get(0).getId());
				} else {
					UiHelper.ToastMessage(mContent, R.string.data_error);
				}
			}
		};

		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					String requestXmlResult = HttpUtil
							.getRequest(URLs.GET_TABLE_CLASS_FOR_ADD);
					// tableClass is assigned on this worker thread; the handler reads it only
					// after the message is delivered.
					tableClass = TableClass.parse(requestXmlResult);
					msg.what = 1;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
				}
				getTableClassHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Created with the dialog, so it posts back to the thread that constructed it; each successful
	 * load installs a new adapter, and the OK button reads checks from whichever adapter is
	 * current.
	 */
	private Handler getTableListHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (loading != null) {
				loading.dismiss();
			}
			if (msg.what == 1&& tableList != null && !tableList.isEmpty()) {
				tableListViewAdapter = new ListViewTableListDialog(mContent,
						tableList);
				tableListView.setAdapter(tableListViewAdapter);
			} else {
				UiHelper.ToastMessage(mContent, R.string.data_error);
			}
		}
	};

	private void getTableList(int aid) {
		loading = UiHelper.createLoadingDialog(mContent, "请稍后~");
		loading.show();
		new Thread() {
			Message msg = new Message();

			public void run() {
				// Starts as -1 so any exception from the request or the parse reaches the handler
				// as a failure.
				msg.what = -1;
				try {
					String requestXmlResult = HttpUtil
							.getRequest(URLs.GET_TABLE_LIST_FOR_ADD + aid);
					tableList = MixTables.parse(requestXmlResult);
					msg.what = 1;
				} catch (IOException e) {
					e.printStackTrace();
				} catch (AppException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				getTableListHandler.sendMessage(msg);
			}
		}.start();
	
	}


	/**
	 * Called after a successful add, just before the dialog is dismissed.
	 */
	abstract public void callBack();
}
