/*
 * Shows the order items and totals of the current table and lets the waiter act on them. Each
 * server call is made on a background thread whose result is posted to a Handler, and the Handler
 * updates the screen on the main thread. onCreate wires the buttons and builds the handlers, and
 * most actions end by starting loadOrderList, which fetches the item list and the "###" summary
 * and hands both to loadOrderHandler for display. A long press on a row opens a per-item menu, and
 * the advanced button opens a ten-entry table menu for discounts, people count, table moves, extra
 * tables, temporary payment and printing. Table id, name, people count, staff, duty and trade
 * numbers are read from the shared AppContext, and the people count and table data are written
 * back to it after a successful change; the nested GetRequire and GetPrinters classes fill the
 * send and print dialogs with server lists before showing them.
 */
package com.zaltaren.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltaren.app.AppContext;
import com.zaltaren.app.AppException;
import com.zaltaren.app.AppManager;
import com.zaltaren.app.adapter.ListViewDelFoodReason;
import com.zaltaren.app.adapter.ListViewFloorPrinter;
import com.zaltaren.app.adapter.ListViewMenuItem;
import com.zaltaren.app.adapter.ListViewMyOrder;
import com.zaltaren.app.adapter.ListViewSendQuire;
import com.zaltaren.app.bean.DelFoodReason;
import com.zaltaren.app.bean.FloorPrinters;
import com.zaltaren.app.bean.OrderList;
import com.zaltaren.app.bean.SendRequire;
import com.zaltaren.app.bean.URLs;
import com.zaltaren.app.common.AddMoreTableDialog;
import com.zaltaren.app.common.HttpUtil;
import com.zaltaren.app.common.StringUtils;
import com.zaltaren.app.common.UiHelper;
import com.zaltaren.hotel.R;
import com.zaltaren.util.RemoveTablesDialog;
import com.zaltaren.util.UserCheckForDiscount;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CopyOfMyOrderList_bak extends Activity { 
	private ListView orderList = null;
	private Button continueOrderBT = null;
	private Button continueOrderBT2 = null;
	private Button advancedBT = null;
	private Button send_order = null;
	private Button print_card = null;
	private ListView itemMenu = null;
	/**
	 * Rebuilt from getMenuItem on each long press, so the entry appended for merged rows never
	 * builds up across presses.
	 */
	private List<String> menuData = null;
	private List<DelFoodReason> reasons;
	/**
	 * Replaced only by loadOrderHandler on the main thread. The list view gets an adapter only at
	 * that point, so no row can be long-pressed before the first successful load.
	 */
	private List<OrderList> myOrderList = null;
	private AppContext appContext;
	private Dialog loadOrderPD = null;
	private Dialog delPD = null;
	/**
	 * Each handler is created in onCreate on the main thread and receives one kind of background
	 * result: deletes and add-by-hand, list reloads, card and temporary-payment printing, order
	 * sending, people count and table moves.
	 */
	private Handler delHandler,loadOrderHandler,printTabCardHandler,sendOrderHandler,modiPeopleNumHandler,changeTabHandler;
	private Dialog advPD = null;
	private Dialog sendPD = null;
	private ListView advItemMenu = null;
	private List<String> advMenuData = null;
	private TextView orderTableNameTV;
	private TextView orderPeopleNumTV;
	private TextView payInfo;
	private TextView orderSumNumTV;
	private TextView orderSumMoneyTV;
	/**
	 * Written by the loadOrderList thread just before it reports success, and read by
	 * loadOrderHandler only when the message says 1.
	 */
	private String orderSumary;
	/**
	 * Kept in a field so that the OK and cancel listeners of the open-card dialog dismiss the
	 * dialog built on the latest click.
	 */
	private Dialog printCard;
	/**
	 * Builds the screen from the AppContext table data, attaches the listeners, creates the
	 * handlers and starts the first order load. The handlers that other threads post to are all
	 * assigned before onCreate returns, so no click can start a thread whose handler is still
	 * null.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.mainTheme);
		setContentView(R.layout.my_order_list);
		AppManager.getAppManager().addActivity(this);
		appContext = (AppContext) getApplication();
		continueOrderBT = (Button)findViewById(R.id.continue_order);
		continueOrderBT2 = (Button)findViewById(R.id.continue_order2);
		advancedBT = (Button)findViewById(R.id.modi_tab_data);
		send_order = (Button)findViewById(R.id.send_order);
		print_card = (Button)findViewById(R.id.print_open_tab_card);
		orderList = (ListView)findViewById(R.id.order_listview);
		// Three of the four loading dialogs differ by use: loadOrderPD covers list reloads, advPD
		// covers single sends, people count and table moves, and sendPD covers sending and both
		// kinds of printing.
		loadOrderPD =UiHelper.createLoadingDialog(this, "加载菜式...");
		advPD = UiHelper.createLoadingDialog(this, "正在处理...");
		sendPD = UiHelper.createLoadingDialog(this, "正在发送处理...");
		orderTableNameTV= (TextView) findViewById(R.id.order_info_table_name);
		orderPeopleNumTV= (TextView) findViewById(R.id.order_info_people_num);
		payInfo = (TextView) findViewById(R.id.pay_info);
		orderSumNumTV = (TextView) findViewById(R.id.order_sum_num);
		orderSumMoneyTV= (TextView) findViewById(R.id.order_sum_money);
		delPD = UiHelper.createLoadingDialog(this, "正在处理...");
		//台号，用餐人数
		orderTableNameTV.setText(appContext.getTableName()); 
		// Takes the first run of either CJK characters or digits from the stored people count. For
		// the form written after a change, such as "12位", find() stops at "12", and that number is
		// shown and used in both button titles.
		Pattern p = Pattern.compile("[\\u4e00-\\u9fa5]+|\\d+");
		Matcher m = p.matcher(appContext.getPeopleNum());
		 m.find(); 
		String peopleNum = m.group();
		orderPeopleNumTV.setText(peopleNum);
		
		// The table name and people count are fixed into the titles at creation; a later
		// people-count change does not update these listeners, and a table move sets them anew.
		send_order.setOnClickListener(sendOrder(this,"发送下单("+appContext.getTableName()+"，"+peopleNum+"人)",appContext.getCurrentTab()));
		print_card.setOnClickListener(printOpenCard(this,"印开台纸("+appContext.getTableName()+"，"+peopleNum+"人)",appContext.getCurrentTab()));
		// Built once here; the index checks in the advanced-menu listener rely on this order.
		advMenuData = getAdanceItem();
		continueOrderBT.setOnClickListener(UiHelper.goOrderFood(this));
		continueOrderBT2.setOnClickListener(UiHelper.goOrderFood(this));
		// A long press opens a dialog of item actions for the pressed row. Returning true consumes
		// the press.
		orderList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View clickedView, final int position, long id) {
				menuData = getMenuItem();//首先列出菜单
				// The list shown when the row was pressed: a reload that finishes while the menu is
				// open replaces only the field, so the position keeps referring to the pressed item.
				final List<OrderList> myOrderList = CopyOfMyOrderList_bak.this.myOrderList;
				// Merged rows get a fifth entry, so index 4 below can only be chosen for them.
				if(myOrderList.get(position).getIsMerge().equals("1")){
					menuData.add("查看详细");
					
				}
				LayoutInflater inflater = LayoutInflater.from(CopyOfMyOrderList_bak.this);
				final View view = inflater.inflate(R.layout.order_list_item_menu, null);
				TextView dialogTitle = (TextView) view.findViewById(R.id.dialog_title);
				itemMenu = (ListView) view.findViewById(R.id.order_item_menu);
				ListViewMenuItem adapter = new ListViewMenuItem(CopyOfMyOrderList_bak.this, menuData);
				itemMenu.setAdapter(adapter);
				dialogTitle.setText(myOrderList.get(position).getFoodName());
//				弹出菜单显示
				final Dialog foodToolMenu = new Dialog(CopyOfMyOrderList_bak.this,R.style.common_dialog);
				foodToolMenu.setContentView(view);
				foodToolMenu.show();
//				添加事件
				itemMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View itemView, int index,long id) {
						foodToolMenu.dismiss();
						// Index 0 sends one not-yet-sent item on its own; an item with any other
						// status only gets a toast.
						if(index == 0){
							if(myOrderList.get(position).getStatus().equals("未下单")){
								advPD.show();
								// Whatever the result, the handler shows a toast for failure (0)
								// or success (1) and then reloads the list.
								final Handler handler = new Handler(){
									public void handleMessage(Message msg) {
										super.handleMessage(msg);
										advPD.dismiss();
										switch(msg.what){
										case 0:
											UiHelper.ToastMessage(CopyOfMyOrderList_bak.this, R.string.network_not_connected);
											break;
										case 1:
											UiHelper.ToastMessage(CopyOfMyOrderList_bak.this, R.string.operate_success);
											break;
										}
										loadOrderPD.show();
										loadOrderList().start();
									}
								};
								new Thread(){
									public void run() {
										Message msg = new Message();
										Map<String , String> postData = new HashMap<String,String>();
										postData.put("itemID", String.valueOf(myOrderList.get(position).getId()));
										postData.put("staff_id", String.valueOf(appContext.getLoginUid()));
										postData.put("people_num", appContext.getPeopleNum());
										postData.put("duty_no", appContext.getDutyNo());
										postData.put("trade_no",appContext.getTradeNo());
										// Stays 0 unless postPrintRequest returns without
										// throwing.
										msg.what = 0;
										try {
											HttpUtil.postPrintRequest(URLs.SEND_SINFLE_FOOD,postData);
											msg.what = 1;
										} catch (Exception e) {
											e.printStackTrace();
										}
										handler.sendMessage(msg);
									};
								}.start();
							}else {
								UiHelper.ToastMessage(CopyOfMyOrderList_bak.this,"该菜式已经下单！");
							}
							
						}else if(index == 1){
							if(myOrderList.get(position).getIsMerge().equals("0")){
								Intent intent = new Intent(CopyOfMyOrderList_bak.this,ChangeFoodDetail.class);
								intent.putExtra("foodID", StringUtils.toInt(myOrderList.get(position).getBaseFoodID(),0));
								intent.putExtra("modiID",myOrderList.get(position).getId());
								startActivity(intent);
								finish();
							}else{
								Intent intent = new Intent(CopyOfMyOrderList_bak.this,HandWriteFoodModi.class);
								intent.putExtra("foodInfoID", myOrderList.get(position).getFoodID());
								intent.putExtra("foodBaseID", myOrderList.get(position).getBaseFoodID());
								intent.putExtra("modiID",String.valueOf(myOrderList.get(position).getId()));
								startActivity(intent);
								finish();
							}
						}else if(index == 2){
							if(myOrderList.get(position).getStatus().equals("未下单")){
								delPD.show();
								delOrderItem(myOrderList.get(position).getId()).start();
							}else {
								delOrderItemHadPrint(myOrderList.get(position).getId());
							}
							
						}else if(index == 3){
							delPD.show();
							addItemByHand(myOrderList.get(position).getId()).start();
						}else if(index == 4){
							scanMergeInfo(myOrderList.get(position).getFoodName(),myOrderList.get(position).getFoodID());
						}
					}
				});
				
				return true;
			}
		});
		// Shared by delOrderItem and addItemByHand: 1 is success, -2 is the server's "fail" reply,
		// and anything else is a network error. The reload starts in every case, but the loading
		// dialog is shown only on success.
		delHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				delPD.dismiss();
				loadOrderList().start();
				if(msg.what==1){
					UiHelper.ToastMessage(CopyOfMyOrderList_bak.this, "操作成功！");
					loadOrderPD.show();
				}else {
					UiHelper.ToastMessage(CopyOfMyOrderList_bak.this, msg.what == -2 ? R.string.re_do_msg : R.string.network_not_connected);
				}
			}
		};
		// The thread starts only after loadOrderHandler is assigned, as it reads that field when it
		// finishes.
		loadOrderPD.show();
		// Runs on the main thread for each finished load. On success it swaps in the new list with
		// a fresh single-choice adapter and fills the totals from orderSumary; on -1 or a null
		// list it only shows a toast and keeps the old rows.
		loadOrderHandler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				loadOrderPD.dismiss();
				if(msg.what ==1&&msg.obj!=null){
					myOrderList = (List<OrderList>) msg.obj;
					ListViewMyOrder adapter = new ListViewMyOrder(CopyOfMyOrderList_bak.this, myOrderList);
					orderList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
					orderList.setAdapter(adapter);	 
					// The summary is "###"-separated: [0] is the count, [1] is the money and [5]
					// is the pay info, which a summary of fewer than 6 fields, such as the three
					// of the length == 3 branch below, does not have.
					String[] sumary = orderSumary.split("###", -1);
					orderSumNumTV.setText(sumary[0]);
					orderSumMoneyTV.setText(sumary[1]);
					if(sumary.length >= 6){
						payInfo.setText(sumary[5]);
					}
					if(sumary.length == 3){
						orderTableNameTV.setText(appContext.getTableName()+""+sumary[2]);
					}else{
						orderTableNameTV.setText(appContext.getTableName());
					}
					
		        }else{
		        	UiHelper.ToastMessage(CopyOfMyOrderList_bak.this, R.string.data_error);
		        }
			};
		};
		loadOrderList().start();
		// Opens the table menu; each index tested below matches a position in getAdanceItem.
		advancedBT.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				LayoutInflater utlilityInflater = LayoutInflater.from(CopyOfMyOrderList_bak.this);
				final View view = utlilityInflater.inflate(R.layout.order_list_item_menu, null);
				TextView dialogTitle = (TextView) view.findViewById(R.id.dialog_title);
				advItemMenu = (ListView) view.findViewById(R.id.order_item_menu);
				ListViewMenuItem adapter = new ListViewMenuItem(CopyOfMyOrderList_bak.this, advMenuData);
				advItemMenu.setAdapter(adapter);
				final Dialog advanceDialog = new Dialog(CopyOfMyOrderList_bak.this,R.style.common_dialog);
				advanceDialog.setContentView(view);
				dialogTitle.setText(R.string.modi_tab_data_title);
				advanceDialog.show();
				advItemMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View itemView, int index,long id) {
						advanceDialog.dismiss();
						// Index 0 hands the discount check to UserCheckForDiscount, whose load()
						// override here reloads the list behind the loading dialog.
						if(index == 0){
							UserCheckForDiscount ucfd = new UserCheckForDiscount(CopyOfMyOrderList_bak.this ,String.valueOf(appContext.getCurrentTab())){
							@Override
							public void load() {
								loadOrderPD.show();
								loadOrderList().start();
							}};
							ucfd.exc();
						}
						// Index 1 asks for a new people count. Empty input, or a count that
						// converts to 0, is refused with a toast and the dialog stays open.
						if(index == 1){
							LayoutInflater inflater = LayoutInflater.from(CopyOfMyOrderList_bak.this);
							final View view = inflater.inflate(R.layout.adv_peonum_dialog, null);
							TextView dialogTitle = (TextView) view.findViewById(R.id.dialog_title);
							Button cancelBT = (Button)view.findViewById(R.id.dialog_cancel);
							Button okBT = (Button)view.findViewById(R.id.dialog_ok);
							dialogTitle.setText("修改人数");
							final Dialog modiNumDialog = new Dialog(CopyOfMyOrderList_bak.this,R.style.common_dialog);
							modiNumDialog.setContentView(view);
							cancelBT.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									modiNumDialog.dismiss();
								}
							});
							okBT.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
								EditText numTV = (EditText) view.findViewById(R.id.adv_people_num);
								String num = numTV.getText().toString();
								if(num.equals("")||StringUtils.toInt(num,0)==0){
									UiHelper.ToastMessage(CopyOfMyOrderList_bak.this,"请输入完整人数");	
								}else{
									modiNumDialog.dismiss();
									advPD.show();
									// The trimmed text goes into the request path, and
									// modiPeopleNumHandler shows the result.
									modiPeopleNum(String.valueOf(appContext.getCurrentTab()),num.trim()).start();
									}
								}
							});
							modiNumDialog.show();
						}
						// Index 2 moves the orders to a table named in the dialog. An empty name
						// is refused and the dialog stays open; otherwise the result goes to
						// changeTabHandler.
						if(index == 2){
							LayoutInflater inflater = LayoutInflater.from(CopyOfMyOrderList_bak.this);
							final View view = inflater.inflate(R.layout.adv_change_tab_dialog, null);
							TextView dialogTitle = (TextView) view.findViewById(R.id.dialog_title);
							Button cancelBT = (Button)view.findViewById(R.id.dialog_cancel);
							Button okBT = (Button)view.findViewById(R.id.dialog_ok);
							dialogTitle.setText("转台");
							final Dialog changeTabDialog = new Dialog(CopyOfMyOrderList_bak.this,R.style.common_dialog);
							changeTabDialog.setContentView(view);
							cancelBT.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									changeTabDialog.dismiss();
								}
							});
							okBT.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
								EditText tableName = (EditText) view.findViewById(R.id.adv_change_tab);
								String newTab = tableName.getText().toString();
								if(newTab.equals("")){	
									UiHelper.ToastMessage(CopyOfMyOrderList_bak.this, "请输入完整台号");
								}else{
									advPD.show();
									changeTabDialog.dismiss();
									changeTabThread(String.valueOf(appContext.getCurrentTab()), newTab.trim()).start();
								}
								}
							});
							changeTabDialog.show();
						}
						// Indexes 3 and 4 build the add-table and remove-table dialogs, whose
						// callbacks reload the list without showing loadOrderPD.
						if(index ==3){
							new AddMoreTableDialog(CopyOfMyOrderList_bak.this ,String.valueOf(appContext.getCurrentTab())){
							@Override
							public void callBack() {
									loadOrderList().start();
							}
						};
						}
						if(index == 4){
//							移除副台
							new RemoveTablesDialog(CopyOfMyOrderList_bak.this,R.style.common_dialog,String.valueOf(appContext.getCurrentTab())){
								@Override
								public void reloadMyOrderList() {
									loadOrderList().start();
								}
							};
						}
						// Index 5 shows a printer picker whose OK button posts a temporary-payment
						// print for the current table.
						if(index == 5){
//							打印暂结
							printTmpPay(CopyOfMyOrderList_bak.this, "请选择打印机(台号："+appContext.getTableName()+")", appContext.getCurrentTab());
						}
						if(index == 6){
//							取消暂结
							cancelTmpPay(CopyOfMyOrderList_bak.this);
						}
						// Index 7 posts the summary print on a thread with no handler, so neither
						// success nor failure reaches the screen.
						if(index ==7){
//							打印总单
							final Map<String,String> post = new HashMap<String,String>();
							post.put("tabID", String.valueOf(appContext.getCurrentTab()));
							post.put("who", String.valueOf(appContext.getLoginUid()));
							post.put("tabName", appContext.getTableName());
							post.put("pNum",appContext.getPeopleNum());
							post.put("trade", appContext.getTradeNo());
							post.put("duty",appContext.getDutyNo());
							new Thread(){ 
								public void run() {
									try {
										HttpUtil.postRequest(URLs.PRINT_SUM_ORDER,post);
									} catch (Exception e) {
										e.printStackTrace();
									}
								};
							}.start();
						}
						// Index 8 starts Main and calls finishAllActivity on AppManager; index 9
						// hands off to UiHelper.goErcOrder.
						if(index ==8){
							Intent intent = new Intent(CopyOfMyOrderList_bak.this,Main.class);
							startActivity(intent);
							AppManager.getAppManager().finishAllActivity();
						}else if(index ==9){
//							电子菜谱
							 
							UiHelper.goErcOrder(CopyOfMyOrderList_bak.this);
						}
					}
				});
				
			}
		});
		// On 1 it shows arg1, the count the thread parsed, and stores it in AppContext with a
		// suffix character, which is the form the pattern in onCreate reads back; a count of 6 is
		// stored as "6位". The button titles keep the count they were built with.
		modiPeopleNumHandler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				advPD.dismiss();
				if(msg.what == 1){
					UiHelper.ToastMessage(CopyOfMyOrderList_bak.this, "修改人数成功");
					orderPeopleNumTV.setText(String.valueOf(msg.arg1));
					appContext.setPeopleNum(new StringBuilder(String.valueOf(msg.arg1)).append("位").toString());
					
				}else{
					UiHelper.ToastMessage(CopyOfMyOrderList_bak.this, R.string.network_not_connected);
				}
			}
		};
		// Maps the server reply. "0", "1", "2" and "4" are refusals, each with its own toast. Any
		// other reply is taken as the new table, stored in AppContext and shown, and the send and
		// print buttons get new listeners so that their titles and tab ids follow the move. A
		// message of 1 with an empty bundle changes nothing.
		changeTabHandler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				advPD.dismiss();
				Bundle bundle = msg.getData();
				if(msg.what == 1&&bundle!=null&&!bundle.isEmpty()){
					String data = bundle.getString("data");
					if(data.equals("0")){
						UiHelper.ToastMessage(CopyOfMyOrderList_bak.this,"输入的台号不存在。");
					}else if(data.equals("1")){		
						UiHelper.ToastMessage(CopyOfMyOrderList_bak.this,"不能和自身台号转换。");
					}else if(data.equals("2")){		
						UiHelper.ToastMessage(CopyOfMyOrderList_bak.this,"转入的台号正在被使用。");
					}else if(data.equals("4")){		
						UiHelper.ToastMessage(CopyOfMyOrderList_bak.this,"服务器异常，操作失败。");
					}else{
						// The reply is split on "###" into the new tab id and name: "57###A3"
						// gives tab id 57 and name A3.
						String[] m = data.split("###");
						appContext.setCurrentTab(StringUtils.toInt(m[0],0));
						appContext.setTableName(m[1]);
						orderTableNameTV.setText(m[1]);
						// The people count is read from the label, so it includes a count changed
						// earlier on this screen.
						send_order.setOnClickListener(sendOrder(CopyOfMyOrderList_bak.this,"发送下单("+m[1]+"，"+orderPeopleNumTV.getText()+"人)",appContext.getCurrentTab()));
						print_card.setOnClickListener(printOpenCard(CopyOfMyOrderList_bak.this,"印开台纸("+m[1]+"，"+orderPeopleNumTV.getText()+"人)",appContext.getCurrentTab()));
						UiHelper.ToastMessage(CopyOfMyOrderList_bak.this, "转台成功！");
					}
				}else if(msg.what == -1){
					UiHelper.ToastMessage(CopyOfMyOrderList_bak.this, R.string.network_not_connected);
				}
			}
		};
		// Reloads the list for every result; only a "success" reply starts printOrder, with the
		// requirement text that the send thread put in the bundle.
		sendOrderHandler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				sendPD.dismiss();
				loadOrderPD.show();
				loadOrderList().start();
				Bundle data =  msg.getData();
				if(msg.what==1&&data!=null&&!data.isEmpty()){
					if(data.getString("data").equals("success")){
						UiHelper.ToastMessage(CopyOfMyOrderList_bak.this, "发送下单成功！");
						printOrder(data.getString("require")).start();
					}else{
						UiHelper.ToastMessage(CopyOfMyOrderList_bak.this, "发送数据错误！");
					}

				}else{
					UiHelper.ToastMessage(CopyOfMyOrderList_bak.this, R.string.network_not_connected);
				}
			};
		};
//		印开台纸
		printTabCardHandler = new Handler(){
			// Shared by the open-card print and the temporary-payment print. Only the
			// temporary-payment thread sets arg1 to 1, so only its successful print goes back to
			// Main and calls finishAllActivity.
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				sendPD.dismiss();
				if(msg.what == 1 ){	
					UiHelper.ToastMessage(CopyOfMyOrderList_bak.this, "打印成功，请到相应打印机处取单");
					if(msg.arg1 == 1){
						Intent intent = new Intent(CopyOfMyOrderList_bak.this,Main.class);
						startActivity(intent);
						AppManager.getAppManager().finishAllActivity();
					}
				}else{
					UiHelper.ToastMessage(CopyOfMyOrderList_bak.this, R.string.network_not_connected);
				}
			};
		};
	}
	/**
	 * Returns an unstarted thread that posts the sent order to the print endpoint. The table,
	 * staff, people count, duty and trade values are read from AppContext when the thread runs,
	 * and the requirement is passed in. Failures are only printed and no handler is told.
	 */
	public Thread printOrder(final String require){
		
		Thread thread = new Thread(){
			public void run() {
				Map<String , String> postData = new HashMap<String,String>();
				postData.put("tabID", String.valueOf(appContext
						.getCurrentTab()));
				postData.put("tabName", appContext.getTableName());
				postData.put("require", require);
				postData.put("staff_id", String.valueOf(appContext.getLoginUid()));
				postData.put("people_num", appContext.getPeopleNum());
				postData.put("duty_no", appContext.getDutyNo());
				postData.put("trade_no", appContext.getTradeNo());
				try {
					HttpUtil.postPrintRequest(URLs.SEND_ORDER,postData);
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		};
		return thread;
	}

	/**
	 * Returns an unstarted thread that fetches both the item list and the "###" summary for the
	 * current tab. It carries the list in the message, which loadOrderHandler puts in myOrderList
	 * with its adapter, and signals loadOrderHandler: 1 on success, -1 on any failure.
	 */
	public Thread loadOrderList(){
		Thread thread = new Thread(){
			public void run() {
				Message msg = new Message();
				msg.what = -1;
				try {
					// getApplication() resolves to the enclosing activity, because Thread has no
					// such method.
					AppContext app = (AppContext) getApplication();
					String tabID =String.valueOf(app.getCurrentTab());
					msg.obj = OrderList.parse(HttpUtil.getRequest(new StringBuilder(URLs.MY_ORDER ).append("/tabID/").append(tabID).toString()));
					// The summary is fetched second, so if this request fails, what stays -1 even
					// though the list was parsed.
					orderSumary = HttpUtil.getRequest(new StringBuilder(URLs.ORDER_SUM).append("/tabID/").append(tabID).toString());
					msg.what =1;
				} catch (IOException e) {
					e.printStackTrace();
				} catch (AppException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				loadOrderHandler.sendMessage(msg);
			}
		};
		return thread;
	}
	/**
	 * Returns a fresh, modifiable list of the four row actions, whose positions the long-press
	 * listener tests as indexes 0 to 3.
	 */
	private List<String> getMenuItem(){
		List<String> data = new ArrayList<String>();
		data.add("单独下单");
		data.add("修改");
		data.add("删除");
		data.add("补单不出");
		return data;
		}
	/**
	 * Returns the ten advanced actions in the order the advanced-menu listener tests them, indexes
	 * 0 to 9.
	 */
	private List<String> getAdanceItem(){
		List<String> data = new ArrayList<String>();
		data.add("会员卡打折");
		data.add("修改人数");
		data.add("转台");
		data.add("加台");
		data.add("减台");
		data.add("暂结");
		data.add("取消暂结");
		data.add("打印总单");
		data.add("回到开台页面");
		data.add("获取电子菜谱菜式");
		return data;
		}
	/**
	 * Returns an unstarted thread that asks the server to delete an unsent item. It reports to
	 * delHandler: -2 for a "fail" reply, 1 for any other reply, and -1 when the request throws.
	 */
	private Thread delOrderItem(final int itemId){
		Thread thread = new Thread(){
			public void run() {
				Message msg = new Message();
				msg.what = -1;
				try {
					// "fail" means the server refused it, e.g. the dish was sent meanwhile
					msg.what = HttpUtil.getRequest(new StringBuilder(URLs.DEL_FOOD).append("/itemID/").append(itemId).toString()).equals("fail") ? -2 : 1;
				} catch (Exception e) {
					e.printStackTrace();
				}
				delHandler.sendMessage(msg);
			};
		};
		return thread;
	}
	/**
	 * Deletes an already sent item in two steps. A background fetch loads the delete reasons;
	 * then, on the main thread, a dialog lists them and posts the chosen reason with the item,
	 * user and table ids. The first reason is preselected, and the tv view holds the id of the
	 * selected reason, which the OK button sends.
	 */
	private void delOrderItemHadPrint(final int itemId){
		final Handler reasonsHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// An empty reason list is treated like a failed fetch, because the dialog
				// preselects entry 0.
				if(msg.what == 1 && reasons != null && !reasons.isEmpty()){
					LayoutInflater utlilityInflater = LayoutInflater.from(CopyOfMyOrderList_bak.this);
					final View view = utlilityInflater.inflate(R.layout.send_order_dialog, null);
					TextView dialogTitle = (TextView) view.findViewById(R.id.dialog_title);
					ListView listview = (ListView) view.findViewById(R.id.send_require_listview);
					Button cancelBT = (Button)view.findViewById(R.id.dialog_cancel);
					Button okBT = (Button)view.findViewById(R.id.dialog_ok);
					dialogTitle.setText(R.string.select_del_reason);
					ListViewDelFoodReason adapter = new ListViewDelFoodReason(CopyOfMyOrderList_bak.this, reasons);
					listview.setAdapter(adapter);
					final EditText ed = (EditText) view.findViewById(R.id.send_require);
					final TextView tv = (TextView) view.findViewById(R.id.gome_ip);
					ed.setText(reasons.get(0).getReason());
					tv.setText(String.valueOf(reasons.get(0).getId()));
					listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View itemView,int index, long id) {
							ed.setText(reasons.get(index).getReason());
							tv.setText(String.valueOf(reasons.get(index).getId()));
						}
					});
					final Dialog deleteFoodDialog = new Dialog(CopyOfMyOrderList_bak.this,R.style.common_dialog);
					deleteFoodDialog.setContentView(view);
					cancelBT.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							deleteFoodDialog.dismiss();
						}
					});
					okBT.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							deleteFoodDialog.dismiss();
							final Map<String,String> post = new HashMap<String,String>();
							post.put("itemID", String.valueOf(itemId));
							post.put("reasonID", tv.getText().toString());
							post.put("uid",String.valueOf(appContext.getLoginUid()));
							post.put("tid", String.valueOf(appContext.getCurrentTab()));
							System.out.println("UID=========>"+appContext.getLoginUid());
							System.out.println("tid=========>"+appContext.getCurrentTab());
							delPD.show();
							// Every result reloads the list. -2 is the server's "fail", -1 a
							// thrown request and 1 "success"; any other reply leaves what at 0,
							// which reloads without a toast.
							final Handler handler = new Handler(){
								public void handleMessage(Message msg) {
									super.handleMessage(msg);
									delPD.dismiss();
									loadOrderList().start();
									switch(msg.what){
									case -2:
										UiHelper.ToastMessage(CopyOfMyOrderList_bak.this, R.string.del_food_fail);
										break;
									case -1:
										UiHelper.ToastMessage(CopyOfMyOrderList_bak.this, R.string.error_connect_system);
										break;
									case 1:
										UiHelper.ToastMessage(CopyOfMyOrderList_bak.this, R.string.operate_success);
										loadOrderPD.show();
										break;
									}
								}
							};
							new Thread(){
								public void run() {
									Message msg = new Message();
									try {							
										String status = HttpUtil.postRequest(URLs.DEL_FOOD_HAD_ORDER,post);
										if(status.equals("success")){
											msg.what = 1;
										}else if(status.equals("fail")){
											msg.what = -2;
										}

									} catch (Exception e) {
										msg.what = -1;
										e.printStackTrace();
									}
									handler.sendMessage(msg);
								};
							}.start();
						
						}
					});
					deleteFoodDialog.show();
				}else{
					UiHelper.ToastMessage(CopyOfMyOrderList_bak.this, R.string.data_error);
				}
			};
		};
		new Thread(){
			public void run() {
				Message msg = new Message();
				msg.what = -1;
				try {
					// what is set to 1 only after the request, so a failure leaves it at -1
					// even when an earlier call filled reasons.
					reasons = DelFoodReason.parse(HttpUtil.getRequest(URLs.DEL_REASON));
					msg.what = 1;
				
				} catch (IOException e) {
					e.printStackTrace();
				} catch (AppException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				reasonsHandler.sendMessage(msg);
			};
		}.start();
		
	}
	/**
	 * Works like delOrderItem but against the add-item endpoint, reporting to the same delHandler
	 * with the same 1, -2 and -1 codes.
	 */
	private Thread addItemByHand(final int itemId){
		Thread thread = new Thread(){
			public void run() {
				Message msg = new Message();
				msg.what = -1;
				try {
					// "fail" means the server refused it, e.g. the dish was sent meanwhile
					msg.what = HttpUtil.getRequest(new StringBuilder(URLs.ADD_ITEM).append("/itemID/").append(itemId).toString()).equals("fail") ? -2 : 1;
				} catch (Exception e) {
					e.printStackTrace();
				}
				delHandler.sendMessage(msg);
			};
		};
		return thread;
	}
	/**
	 * Returns an unstarted thread that sends the new count in the request path. Only a reply of
	 * exactly "1" counts as success, and then arg1 carries the count as an int: "8" gives arg1 8.
	 */
	private Thread modiPeopleNum(final String tabID,final String num){
		Thread thread = new Thread(){
			public void run() {
				Message msg = new Message();
				msg.what = -1;
				try {
					String data = HttpUtil.getRequest(new StringBuilder(URLs.MODI_PEOPLE_NUM).append("/tabID/").append(tabID).append("/num/").append(num).toString());
					if(data.equals("1")){
						msg.what = 1;
						msg.arg1 = StringUtils.toInt(num, 0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				modiPeopleNumHandler.sendMessage(msg);
			};
		};
		return thread;
	}
	/**
	 * Returns an unstarted thread that sends the current tab id, the new table name and the login
	 * uid. what starts at 1 and drops to -1 only when the request throws. The raw reply travels in
	 * the "data" bundle entry for changeTabHandler to interpret.
	 */
	private Thread changeTabThread(final String tabID,final String tabName){
		Thread thread = new Thread(){
			public void run() {
				Message msg = new Message();
				msg.what = 1;
				Bundle bundle = new Bundle();
				String returnData;
				try {
					returnData = HttpUtil.getRequest(new StringBuilder(URLs.CHANGE_TABLE).append("/tabID/").append(tabID).append("/tabName/").append(tabName).append("/uid/").append(appContext.getLoginUid()).toString());	
					bundle.putString("data", returnData);
					msg.setData(bundle);
				} catch (Exception e) {
					msg.what = -1;
					e.printStackTrace();
				}
				changeTabHandler.sendMessage(msg);
			};
		};
		return thread;
	}
	/**
	 * Builds a click listener that opens the send dialog for tabID; the dialog itself is shown by
	 * GetRequire only after the requirement list loads. OK asks the server to mark the tab's items
	 * as sent, and the reply and the typed requirement go to sendOrderHandler.
	 */
	public OnClickListener sendOrder(final Context ctx,final String title,final int tabID)
	{
		return  new OnClickListener() {
			@Override
			public void onClick(View v) {
				LayoutInflater utlilityInflater = LayoutInflater.from(ctx);
				final View view = utlilityInflater.inflate(R.layout.send_order_dialog, null);
				TextView dialogTitle = (TextView) view.findViewById(R.id.dialog_title);
				ListView listview= (ListView) view.findViewById(R.id.send_require_listview);
				final EditText ed = (EditText) view.findViewById(R.id.send_require);
				
				Button cancelBT = (Button)view.findViewById(R.id.dialog_cancel);
				Button okBT = (Button)view.findViewById(R.id.dialog_ok);
				dialogTitle.setText(title);
				final Dialog sendOrderPrint = new Dialog(CopyOfMyOrderList_bak.this,R.style.common_dialog);
				sendOrderPrint.setContentView(view);
				cancelBT.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
					sendOrderPrint.dismiss();
					}
				});
				okBT.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
							sendOrderPrint.dismiss();
							sendPD.show();
							new Thread(){
								public void run() {
									Message msg = new Message() ;
									Bundle bundle = new Bundle();
									try {
										msg.what = 1;
										String s=	HttpUtil.getRequest(new StringBuilder(URLs.UPDATE_ORDER).append("/tabID/").append(tabID).toString());	
										bundle.putString("data", s);
										bundle.putString("require", ed.getText().toString().trim());
										msg.setData(bundle);									
									}
									catch (Exception e) 
									{
										msg.what = -1;
										e.printStackTrace();
									}
									sendOrderHandler.sendMessage(msg);
								};
							}.start();
						}
				});
				// GetRequire shows sendOrderPrint only after a successful fetch, so a failed fetch
				// gives only a toast and the dialog never opens.
				new GetRequire(ctx, listview,sendOrderPrint,ed).getData();
				}
			
		};
	}
//	暂结  付款
	public void printTmpPay(final Context ctx,final String title,final int tabID)
	{
		// Builds the temporary-payment dialog: GetPrinters fills it with floor printers and shows
		// it, and OK posts the chosen printer IP and the table data to TMP_PAY. The result goes to
		// printTabCardHandler, with arg1 set to 1 on success so that the user is sent back to
		// Main.
		LayoutInflater utlilityInflater = LayoutInflater.from(ctx);
		final View view = utlilityInflater.inflate(R.layout.send_order_dialog, null);
		TextView dialogTitle = (TextView) view.findViewById(R.id.dialog_title);
		ListView listview= (ListView) view.findViewById(R.id.send_require_listview);
		final EditText ed = (EditText) view.findViewById(R.id.send_require);
		// TV holds the IP of the selected printer; GetPrinters sets it to the first printer and
		// then to each printer clicked.
		final TextView TV =  (TextView) view.findViewById(R.id.gome_ip);
		Button cancelBT = (Button)view.findViewById(R.id.dialog_cancel);
		Button okBT = (Button)view.findViewById(R.id.dialog_ok);
		dialogTitle.setText(title);
		final Dialog tmpPayDialog = new Dialog(this,R.style.common_dialog);
		tmpPayDialog.setContentView(view);
		cancelBT.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			tmpPayDialog.dismiss();
			}
		} );
		okBT.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String IP= TV.getText().toString();
				final Map<String,String> post=new HashMap<String, String>();
				post.put("ip", IP);
				post.put("tabID", String.valueOf(tabID));
				post.put("who", String.valueOf(appContext.getLoginUid()));
				post.put("tabName", appContext.getTableName());
				post.put("pNum", appContext.getPeopleNum());
				post.put("trade", appContext.getTradeNo());
				post.put("duty", appContext.getDutyNo());
				tmpPayDialog.dismiss();
					sendPD.show();
					new Thread(){
						public void run() {
							Message msg = new Message() ;
							try {
								// what is set to 1 before the post and arg1 only after it, so a
								// thrown request gives what -1 with arg1 0.
								msg.what = 1;
								HttpUtil.postRequest(URLs.TMP_PAY,post);
								msg.arg1= 1;
							}
							catch (Exception e) 
							{
								msg.what = -1;
								e.printStackTrace();
							}
							printTabCardHandler.sendMessage(msg);
						};
					}.start();
			}
	});
		new GetPrinters(ctx, listview,tmpPayDialog,ed,TV).getData();
		}
	
	/**
	 * Builds a click listener, like sendOrder's, for printing the table-opening card on a chosen
	 * printer. Unlike the temporary-payment print, it posts the staff value as "who" and leaves
	 * arg1 at 0, so a success only shows a toast.
	 */
	public OnClickListener printOpenCard(final Context ctx,final String title,final int tabID)
	{
		return  new OnClickListener() {
			@Override
			public void onClick(View v) {
				LayoutInflater utlilityInflater = LayoutInflater.from(ctx);
				final View view = utlilityInflater.inflate(R.layout.send_order_dialog, null);
				TextView dialogTitle = (TextView) view.findViewById(R.id.dialog_title);
				ListView listview= (ListView) view.findViewById(R.id.send_require_listview);
				final EditText ed = (EditText) view.findViewById(R.id.send_require);
				final TextView TV =  (TextView) view.findViewById(R.id.gome_ip);
				Button cancelBT = (Button)view.findViewById(R.id.dialog_cancel);
				Button okBT = (Button)view.findViewById(R.id.dialog_ok);
				dialogTitle.setText(title);
				printCard = new Dialog(CopyOfMyOrderList_bak.this,R.style.common_dialog);
				printCard.setContentView(view);
				cancelBT.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
					printCard.dismiss();
					}
				});
			okBT.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
					if(printCard!=null){
					printCard.dismiss();}
						String IP= TV.getText().toString();
						final Map<String,String> post = new HashMap<String,String>();
						post.put("ip", IP);
						post.put("tabID", String.valueOf(tabID));
						post.put("who", appContext.getStaff());
						post.put("tabName", appContext.getTableName());
						post.put("pNum", appContext.getPeopleNum());
						post.put("trade", appContext.getTradeNo());
						post.put("duty", appContext.getDutyNo());
							sendPD.show();
							new Thread(){
								public void run() {
									Message msg = new Message() ;
									try {
										msg.what = 1;
										HttpUtil.postRequest(URLs.PRINT_OPEN_CARD,post);
									}
									catch (Exception e) 
									{
										msg.what = -1;
										e.printStackTrace();
									}
									printTabCardHandler.sendMessage(msg);
								};
							}.start();
				}

});
			  new GetPrinters(ctx, listview,printCard,ed,TV).getData();
		}
			
	};
	}
	/**
	 * Asks the server to cancel the temporary payment of the current tab. A "success" reply shows
	 * a toast, starts Main and calls finishAllActivity; any other reply shows that the tab is
	 * already not in that state; a thrown request shows the network toast. The local appContext
	 * hides the field of the same name but is read from the same getApplication().
	 */
	public void cancelTmpPay(final Context context){
		
		 AppContext appContext = (AppContext) getApplication();
		 final int tabID = appContext.getCurrentTab();
		 final Dialog pd  = UiHelper.createLoadingDialog(context, "正在处理...");
		 pd.show();
		 final Handler handler = new Handler(){
			 public void handleMessage(Message msg) {
				 pd.dismiss();
				super.handleMessage(msg);
				if(msg.what==1){
					if(msg.getData().getString("MSG").equals("success")){
						UiHelper.ToastMessage(context, "取消暂结成功");
						Intent intent = new Intent(CopyOfMyOrderList_bak.this,Main.class);
						startActivity(intent);
						AppManager.getAppManager().finishAllActivity();
					}else {
						UiHelper.ToastMessage(context, "已经是非暂结状态");
					}
				}else{
					UiHelper.ToastMessage(context, R.string.network_not_connected);
				}
			 };
		 };
		 new Thread(){
			 public void run() {
				 Message msg = new Message() ;
				 msg.what = 1;
				 try {
					 String message = HttpUtil.getRequest(new StringBuilder(URLs.CANCEL_TMP_PAY).append("/tid/").append(tabID).toString());
					 Bundle bundle = new Bundle();
					 bundle.putString("MSG", message);
					 msg.setData(bundle);
				 } catch (Exception e) {
					 msg.what = -1;
					 e.printStackTrace();
				 }
				 handler.sendMessage(msg);
			};
		}.start();
	}
//扫描合单详情
	private void scanMergeInfo(final String title,final String foodInfoID){
		// Fetches the merge details of one food item, with its id appended directly onto
		// SCAN_MERGE_INFO, and shows the reply text in a dialog titled with the food name. A
		// thrown request and a null reply give the same retry toast.
		final Dialog loding  = UiHelper.createLoadingDialog(this, "正在获取...");
		loding.show();
		final Handler handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				String msgs = (String) msg.obj;
				loding.dismiss();
				if(msg.what == 1){
					if(msgs !=null){			
					LayoutInflater utlilityInflater = LayoutInflater.from(CopyOfMyOrderList_bak.this);
					final View view = utlilityInflater.inflate(R.layout.scan_merge_info, null);
					TextView dialogTitle = (TextView) view.findViewById(R.id.dialog_title);
					TextView body = (TextView) view.findViewById(R.id.merge_body);
					body .setText(msgs);
					dialogTitle.setText(title);
					final Dialog mergeDialog = new Dialog(CopyOfMyOrderList_bak.this,
							R.style.common_dialog);
					mergeDialog.setContentView(view); 
					mergeDialog.show();
					}else{
						UiHelper.ToastMessage(CopyOfMyOrderList_bak.this, "哎呀~网络不好，请重试！");
					}
				}else{
					UiHelper.ToastMessage(CopyOfMyOrderList_bak.this, "哎呀~网络不好，请重试！");
				}
			};
		};
		new Thread(){
			public void run() {
				Message msg = new Message();
				msg.what  = 1;
				try {
					msg.obj = HttpUtil.getRequest(new StringBuilder(URLs.SCAN_MERGE_INFO).append(foodInfoID).toString());
					System.out.println(new StringBuilder(URLs.SCAN_MERGE_INFO).append(foodInfoID).toString());
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
				}
				handler.sendMessage(msg);
			};
		}.start();
		
	}
	/**
	 * Returns true for back and home key events before the superclass sees them, so these keys do
	 * nothing on this screen.
	 */
	@Override 
    public boolean dispatchKeyEvent(KeyEvent event) { 
       
        if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){   
          return true;
        } 
        if(event.getKeyCode()==KeyEvent.KEYCODE_HOME){   
            return true;
          }
        return super.dispatchKeyEvent(event); 
    } 
	/**
	 * Loads the send-requirement list and, when it arrives, fills the given list view and text box
	 * and shows the given dialog. getData must run on the main thread, since its no-argument
	 * Handler binds to the calling thread's looper.
	 */
	static class GetRequire{
		List<SendRequire> data;
		Handler handler = null;
		Dialog PD = null;
		ListView lv;
		Context context;
		Dialog dialog;
		EditText editText;
		GetRequire(Context ctx,ListView listview,Dialog dialog,EditText ed){
			lv = listview;
			context=ctx;
			this.dialog = dialog;
			editText =ed;
			PD = UiHelper.createLoadingDialog(ctx, "正在处理~");
		}
		private void getData(){
			PD.show();
			// Started only after the handler below is assigned, as it reads that field when it ends.
			Thread thread = new Thread(){
				public void run() {
					Message msg = new Message();
					// what becomes 1 before the request, so success is decided by data being
					// non-null; each click builds a new instance, so data starts as null.
					msg.what = -1;
					try {
						msg.what  = 1;
						data = SendRequire.parse(HttpUtil.getRequest(URLs.SEND_REQUIRE));
				
					} catch (IOException e) {
						e.printStackTrace();
					} catch (AppException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					handler.sendMessage(msg);
				};
			};
			 handler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					PD.dismiss();
					if (msg.what==1 && data!=null) {
						dialog.show();
						final ListViewSendQuire adapter = new ListViewSendQuire(context, data);
						lv.setAdapter(adapter);
				    	// Takes the first entry as the default requirement; an empty list leaves the
				    	// requirement to be typed.
				    	editText.setText(data.isEmpty() ? "" : data.get(0).getName());
						lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View itemView,int index, long id) {
								editText.setText(data.get(index).getName());
								
							}
						});
					}else{
						UiHelper.ToastMessage(context, R.string.network_not_connected);
					}
				};
			};
			thread.start();
		}
	}
	/**
	 * Follows the same flow as GetRequire, for the floor printers, and also writes the IP of the
	 * selected printer into printerIP for the callers' OK buttons to read.
	 */
	static class GetPrinters{
		List<FloorPrinters> data;
		Handler handler = null;
		Dialog PD = null;
		ListView lv;
		Context context;
		Dialog dialog;
		EditText editText;
		TextView printerIP;
		GetPrinters(Context ctx,ListView listview,Dialog dialog,EditText ed,TextView tvIP){
			lv = listview;
			context=ctx;
			this.dialog = dialog;
			editText =ed;
			printerIP = tvIP;
			PD = UiHelper.createLoadingDialog(ctx, "正在处理~");
		}
		private void getData(){
			PD.show();
			// Started only after the handler below is assigned, as it reads that field when it ends.
			Thread thread = new Thread(){
				public void run() {
					Message msg = new Message();
					msg.what = -1;
					try {
						msg.what  = 1;
						data = FloorPrinters.parse(HttpUtil.getRequest(URLs.FLOOR_PRINTERS));
				
					} catch (IOException e) {
						e.printStackTrace();
					} catch (AppException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					handler.sendMessage(msg);
				};
			};
			 handler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					PD.dismiss();
					// An empty list counts as an error, because entry 0 is preselected below; in
					// that case the caller's dialog is never shown.
					if (msg.what==1 && data!=null && !data.isEmpty()) {
						dialog.show();
						final ListViewFloorPrinter adapter = new ListViewFloorPrinter(context, data);
						lv.setAdapter(adapter);
				    	// The first printer is preselected, so OK has an IP to post even if no row
				    	// is clicked.
				    	editText.setText(data.get(0).getPrinterName());
				    	printerIP.setText(data.get(0).getPrinterIp());
						lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View itemView,int index, long id) {
								editText.setText(data.get(index).getPrinterName());
								printerIP.setText(data.get(index).getPrinterIp());
								
							}
						});
					}else{
						UiHelper.ToastMessage(context, R.string.data_error);
					}
				};
			};
			thread.start();
		}	
	}
}
