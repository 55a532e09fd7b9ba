/*
 * Shows the current table's ordered dishes and runs the table-level actions on them. A long press
 * on a dish opens a per-dish menu. The more-functions button opens a grid of table operations, and
 * two buttons send the order or print an open-table slip. Each server call runs on a new Thread
 * and reports back through a Handler created on the UI thread; that Handler dismisses the matching
 * loading dialog and updates the views. Most successful actions restart loadOrderList, whose
 * handler replaces myOrderList and the adapter and refreshes the summary views. Table, people
 * count, staff and duty data come from AppContext, and a table change writes back to it.
 */
package com.zaltaren.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltaren.app.AppContext;
import com.zaltaren.app.AppException;
import com.zaltaren.app.AppManager;
import com.zaltaren.app.adapter.ListViewDelFoodReason;
import com.zaltaren.app.adapter.ListViewFunAdapter;
import com.zaltaren.app.adapter.ListViewMenuItem;
import com.zaltaren.app.adapter.ListViewMyOrder;
import com.zaltaren.app.bean.DelFoodReason;
import com.zaltaren.app.bean.FloorPrinters;
import com.zaltaren.app.bean.OrderList;
import com.zaltaren.app.bean.SendOrderResult;
import com.zaltaren.app.bean.SendRequire;
import com.zaltaren.app.bean.URLs;
import com.zaltaren.app.common.AddMoreTableDialog;
import com.zaltaren.app.common.DiscountUnit;
import com.zaltaren.app.common.GetUserBookFood;
import com.zaltaren.app.common.HttpUtil;
import com.zaltaren.app.common.StringUtils;
import com.zaltaren.app.common.UiHelper;
import com.zaltaren.hotel.R;
import com.zaltaren.util.AliPay;
import com.zaltaren.util.DiscountAllFood;
import com.zaltaren.util.RemoveTablesDialog;
import com.zaltaren.util.UserCheckForDiscount;
import com.zaltaren.util.WXOrderQR;
import com.zaltaren.util.WXPay;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 我的已点菜单
 */
public class MyOrderList extends Activity {

	/**
	 * Opens the more-functions grid. Its labels come from getAdanceItem and its icons from
	 * getAdanceItemImg, and the two lists are paired by position.
	 */
	private Button advancedBT;

	private Button continueOrderBT;
	private Button continueOrderBT2;

	/**
	 * Loading dialog shared by the single-dish send, the seats change, the people-count change and
	 * the table change; each of those result paths dismisses it.
	 */
	private Dialog advPD;

	/**
	 * Replaced by a freshly inflated grid each time the more-functions dialog opens.
	 */
	private GridView moreFunGV;

	private ListView orderList;

	/**
	 * Rows delivered by the last successful load. It is null until then and is replaced, not
	 * edited, on each reload, so a long-press menu that captured the old list keeps working on
	 * that list.
	 */
	private List<OrderList> myOrderList;

	/**
	 * Receives what 1 plus the parsed rows in obj from loadOrderList, or what -1 when either
	 * request failed.
	 */
	private Handler loadOrderHandler;

	/**
	 * Shown before most reloads and dismissed by loadOrderHandler. Reloads started from the
	 * add-table, remove-table and seats callbacks do not show it.
	 */
	private Dialog loadOrderPD;

	/**
	 * Raw summary text written by the loadOrderList worker before it posts, and read by
	 * loadOrderHandler once the message arrives.
	 */
	private String orderSumary;

	/**
	 * Labels for the more-functions grid; the click handler's index checks rely on this order.
	 */
	private List<String> advMenuData;

	private TextView orderTableNameTV;

	private TextView orderPeopleNumTV;

	private TextView orderSumNumTV;

	private TextView orderSumMoneyTV;

	private TextView orderSingleMoneyTV;

	private TextView payInfo;

	/**
	 * Loading dialog for deleting a dish and for 补单不出; delHandler or the delete-reason result
	 * handler dismisses it.
	 */
	private Dialog delPD;

	/**
	 * Rebuilt on every long press, so the merged-dish entry added for one row does not carry over
	 * to the next.
	 */
	private List<String> menuData;

	private ListView itemMenu;

	/**
	 * Shared by delOrderItem and addItemByHand. what 1 means success, -2 means the server answered
	 * "fail", and -1 means the request threw.
	 */
	private Handler delHandler;

	/**
	 * Gets what 1 with the new count in arg1 on success, otherwise -1.
	 */
	private Handler modiPeopleNumHandler;

	/**
	 * Written by the worker thread in delOrderItemHadPrint and read by its reasonsHandler after
	 * the message is posted.
	 */
	private List<DelFoodReason> reasons;

	private Button send_order;
	private Button print_card;

	/**
	 * Loading dialog for sending the order, printing the open-table slip and printing a temporary
	 * bill; sendOrderHandler or printCardHandler dismisses it.
	 */
	private Dialog sendPD;

	private Handler sendOrderHandler;

	/**
	 * Shared by printOpenCard and printTmpPay. arg1 is set to 1 only by a successful
	 * temporary-bill print, and that value sends the user back to Main.
	 */
	private Handler printCardHandler;

	/**
	 * Kept in a field so the OK listener can dismiss it. Each tap on the print button assigns a
	 * new dialog here.
	 */
	private Dialog printCard;

	private AppContext appContext;

	private Handler changeTabHandler;

	/**
	 * Written by the worker threads of sendOrder and the single-dish send, then read by their
	 * handlers. Those handlers check what as well, because the field keeps the last parsed result
	 * across sends.
	 */
	private SendOrderResult sendDataResult = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.mainTheme);
		setContentView(R.layout.my_order_list);
		// Registers this activity so the finishAllActivity calls used after going home, changing
		// table or ending a temporary bill also close it.
		AppManager.getAppManager().addActivity(this);
		appContext = (AppContext) getApplication();

		continueOrderBT = (Button) findViewById(R.id.continue_order);
		continueOrderBT2 = (Button) findViewById(R.id.continue_order2);
		advancedBT = (Button) findViewById(R.id.modi_tab_data);

		send_order = (Button) findViewById(R.id.send_order);
		print_card = (Button) findViewById(R.id.print_open_tab_card);

		orderList = (ListView) findViewById(R.id.order_listview);
		loadOrderPD = UiHelper.createLoadingDialog(this, "加载菜式...");
		advPD = UiHelper.createLoadingDialog(this, "正在处理...");
		sendPD = UiHelper.createLoadingDialog(this, "正在发送处理...");

		orderTableNameTV = (TextView) findViewById(R.id.order_info_table_name);
		orderPeopleNumTV = (TextView) findViewById(R.id.order_info_people_num);

		payInfo = (TextView) findViewById(R.id.pay_info);

		orderSumNumTV = (TextView) findViewById(R.id.order_sum_num);

		orderSumMoneyTV = (TextView) findViewById(R.id.order_sum_money);

		orderSingleMoneyTV = (TextView) findViewById(R.id.order_single_money);

		delPD = UiHelper.createLoadingDialog(this, "正在处理...");

		// Plain table name for now; loadOrderHandler later appends the third summary part.
		orderTableNameTV.setText(appContext.getTableName());

		// Takes the first run of CJK characters or digits from the stored people count. For
		// example, "4位" yields "4", because "4" is not CJK and the digit branch matches it.
		Pattern p = Pattern.compile("[\\u4e00-\\u9fa5]+|\\d+");
		Matcher m = p.matcher(appContext.getPeopleNum());
		// find is not checked, so the stored people count must contain a digit or CJK run for
		// group to return a match.
		m.find();
		String peopleNum = m.group();

		orderPeopleNumTV.setText(peopleNum);

		// The title and the tab id are fixed here when the activity is created, not read again
		// when the button is pressed.
		send_order.setOnClickListener(sendOrder(this, "发送下单" + "("
				+ appContext.getTableName() + "，" + peopleNum + "人)", appContext
				.getCurrentTab()));
		print_card.setOnClickListener(printOpenCard(this, "印开台纸" + "("+appContext.getTableName() + "，" + peopleNum + "人)", appContext
				.getCurrentTab()));

		// Built once; each time the grid dialog opens it reuses these labels with a new image
		// list.
		advMenuData = getAdanceItem();

		continueOrderBT.setOnClickListener(UiHelper.goOrderFood(this));
		continueOrderBT2.setOnClickListener(UiHelper.goOrderFood(this));

		/**
		 * 订单列表操作
		 */
		orderList
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(
							final AdapterView<?> parent, View view,
							final int position, long id) {

						// The first five entries map to indexes 0 to 4 in the item handler below.
						menuData = getMenuItem();
						// Reads the list shown when the row was pressed. A reload that finishes
						// while the menu is open replaces only the field, so the position keeps
						// referring to the pressed dish.
						final List<OrderList> myOrderList = MyOrderList.this.myOrderList;
						// Only merged dishes get the sixth entry, index 5, which opens
						// scanMergeInfo.
						if (myOrderList.get(position).getIsMerge().equals("1")) {

							menuData.add("查看详细");
						}
						final View itemView = LayoutInflater
								.from(MyOrderList.this).inflate(
								R.layout.order_list_item_menu, null);
						TextView dialogTitle = (TextView) itemView
								.findViewById(R.id.dialog_title);
						itemMenu = (ListView) itemView
								.findViewById(R.id.order_item_menu);

						ListViewMenuItem adapter = new ListViewMenuItem(
								MyOrderList.this, menuData);

						itemMenu.setAdapter(adapter);

						dialogTitle.setText(myOrderList.get(position)
								.getFoodName());

						// A new dialog for each long press; the item listener below dismisses it
						// before acting.
						final Dialog foodToolMenu = new Dialog(
								MyOrderList.this, R.style.common_dialog);

						foodToolMenu.setContentView(itemView);
						foodToolMenu.show();

						// index is the position in menuData, so the branches follow getMenuItem's
						// order, plus index 5 for merged dishes.
						itemMenu.setOnItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View itemView, int index, long id) {

								foodToolMenu.dismiss();

								if (index == 0) {
									// A value of 0 blocks discounting for this login and shows a
									// toast instead.
									if (appContext.getIsAllowDiscount() == 0) {

										UiHelper.ToastMessage(MyOrderList.this,
												"该账号无权限打折赠送");

									} else {

										/**
										 * 单菜打折工具
										 */
										DiscountUnit dct = new DiscountUnit(
												MyOrderList.this,
												myOrderList
														.get(position).getId()
														+ "") {

											// Refresh hook handed to DiscountUnit: shows
											// loadOrderPD and restarts the order load.
											@Override
											public void load() {
												loadOrderPD.show();
												loadOrderList().start();
											}

										};
										dct.startDiscount();

									}
								} else if (index == 1) {
									// Only rows whose status is "未下单" can be sent on their own;
									// others get a toast.
									if (myOrderList.get(position).getStatus()
											.equals("未下单")) {
										advPD.show();

										// Created on the UI thread so the worker below can post to
										// it and the dialogs open on that thread.
										final Handler handler = new Handler() {

											@Override
											public void handleMessage(
													Message msg) {
												super.handleMessage(msg);

												advPD.dismiss();
												// what stays 0 when the post or the parse throws,
												// and the network error is shown. A stale
												// sendDataResult from an earlier send is ignored
												// only because what is not 1.
												if (msg.what == 1
														&& sendDataResult != null) {

													if (sendDataResult.OK()) {

														if (sendDataResult
																.getIsCall() == 1) {
															UiHelper.showInfoByDialog(
																	MyOrderList.this,
																	sendDataResult
																			.getInfo(),
																	"菜品剩余数量不足", "请重新选择！");
														} else {

															UiHelper.ToastMessage(
																	MyOrderList.this,
																	R.string.operate_success);
															loadOrderPD
																	.show();
															loadOrderList()
																	.start();

														}
													} else {

														UiHelper.ToastMessage(
																MyOrderList.this,
																"发送数据错误！");
													}
												} else {
													UiHelper.ToastMessage(MyOrderList.this,
															R.string.network_not_connected);
												}
											}

										};

										// Posts this dish's id together with the staff, people,
										// duty and trade values to the single-send URL.
										new Thread() {

											public void run() {

												Message msg = new Message();
												Map<String, String> postData = new HashMap<String, String>();
												postData.put(
														"itemID",
														myOrderList
																.get(position)
																.getId()
																+ "");
												postData.put("staff_id",
														appContext
																.getLoginUid()
																+ "");
												postData.put("people_num",
														appContext
																.getPeopleNum());
												postData.put("duty_no",
														appContext
																.getDutyNo());
												postData.put("trade_no",
														appContext
																.getTradeNo());
												// Stays 0 unless the post and the parse both finish,
												// so any exception leads to the network toast.
												msg.what = 0;

												try {

													String returnString = HttpUtil
															.postPrintRequest(
																	URLs.SEND_SINFLE_FOOD,
																	postData);

													// Overwrites the shared field that sendOrderHandler
													// also reads.
													sendDataResult = SendOrderResult
															.parse(returnString);
													msg.what = 1;

												} catch (Exception e) {
													e.printStackTrace();

												}

												handler.sendMessage(msg);

											};
										}.start();

									} else {

										UiHelper.ToastMessage(MyOrderList.this,
												"该菜式已经下单！");

									}

								} else if (index == 2) {

									// A "0" merge flag opens ChangeFoodDetail with the base food
									// id as an int (fallback 0). Any other flag opens
									// HandWriteFoodModi with string ids.
									if (myOrderList.get(position)
											.getIsMerge().equals("0")) {

										Intent intent = new Intent(
												MyOrderList.this,
												ChangeFoodDetail.class);
										intent.putExtra(
												"foodID",
												StringUtils
														.toInt(myOrderList
																.get(position)
																.getBaseFoodID(),
																0));

										intent.putExtra(
												"modiID",
												myOrderList.get(position)
														.getId());

										startActivity(intent);

										// Finishes this screen after launching the editor, so this
										// list does not stay underneath it.
										finish();

									} else {

										Intent intent = new Intent(
												MyOrderList.this,
												HandWriteFoodModi.class);
										intent.putExtra(
												"foodInfoID",
												myOrderList.get(position)
														.getFoodID());

										intent.putExtra(
												"foodBaseID",
												myOrderList.get(position)
														.getBaseFoodID());

										intent.putExtra(
												"modiID",
												myOrderList.get(position)
														.getId()
														+ "");

										startActivity(intent);

										finish();

									}

								} else if (index == 3) {

									// Unsent dishes are deleted directly. Sent dishes need the
									// delete permission and a reason picked in
									// delOrderItemHadPrint.
									if (myOrderList.get(position).getStatus()
											.equals("未下单")) {
										// 删除未下单菜式
										delPD.show();

										delOrderItem(
												myOrderList.get(position)
														.getId()).start();
									} else if (appContext.getIsAllowDelete() == 0) {
										UiHelper.ToastMessage(MyOrderList.this,
												"该账号无权限删除菜式");
									} else {
										// 删除已下单菜式
										delOrderItemHadPrint(myOrderList.get(
												position).getId());

									}

								} else if (index == 4) {
									// Shares delPD and delHandler with the delete path, so its
									// result toasts and reload are the same.
									delPD.show();

									// 补单不出
									addItemByHand(
											myOrderList.get(position).getId())
											.start();
								} else if (index == 5) {
									// 查看菜式合并详情,合并菜式有详情查看，
									scanMergeInfo(
											myOrderList.get(position)
													.getFoodName(),
											myOrderList.get(position)
													.getFoodID());
								}

							}
						});

						// Returning true consumes the long press, so no item click fires as well.
						return true;
					}

				});

		/**
		 * 订单操作处理
		 */
		delHandler = new Handler() {

			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				delPD.dismiss();
				// The reload starts whatever the result was, but loadOrderPD is shown only on
				// success, so after a failure the list refreshes without a loading dialog.
				loadOrderList().start();
				if (msg.what == 1) {
					UiHelper.ToastMessage(MyOrderList.this, "操作成功！");
					loadOrderPD.show();
				} else {
					// -2 means the server refused, and -1 means the request threw.
					UiHelper.ToastMessage(MyOrderList.this,
							msg.what == -2 ? R.string.re_do_msg : R.string.network_not_connected);
				}

			};

		};

		/**
		 * 加载订单处理
		 */
		loadOrderPD.show();

		// Must be assigned before loadOrderList is first started, because the worker posts to this
		// field.
		loadOrderHandler = new Handler() {

			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				loadOrderPD.dismiss();
				// Both checks are needed: a failed load can still carry a parsed list in obj while
				// what stays -1.
				if (msg.what == 1 && msg.obj != null) {

					// obj holds what OrderList.parse returned in the worker.
					myOrderList = (List<OrderList>) msg.obj;

					ListViewMyOrder adapter = new ListViewMyOrder(
							MyOrderList.this, myOrderList);

					orderList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

					// A new adapter on each load replaces the previous rows in full.
					orderList.setAdapter(adapter);

					// The summary is a "###"-separated string, and indexes 1 through 5 are read.
					// For example, "x###120.00###(2台)###8###15.00###已付0" shows count 8, single
					// amount 15.00, total 120.00 and pay info "已付0", and appends "(2台)" to the
					// table name. Empty parts are kept, and a summary of fewer than six parts
					// leaves the four sums as they were.
					String[] sumary = orderSumary.split("###", -1);

					if (sumary.length >= 6) {

						orderSumNumTV.setText(sumary[3]);

						orderSingleMoneyTV.setText(sumary[4]);

						orderSumMoneyTV.setText(sumary[1]);

						payInfo.setText(sumary[5]);
					}

					if (sumary.length >= 3) {

						orderTableNameTV.setText(appContext.getTableName()
								+ sumary[2]);
					} else {

						// An empty summary splits into a single part and lands here. So do
						// summaries with only two parts.
						orderTableNameTV.setText(appContext.getTableName());
					}

				} else {
					// On failure the old rows and sums stay on screen.
					UiHelper.ToastMessage(MyOrderList.this, R.string.data_error);

				}

			}

		};
		// First load; loadOrderPD was already shown above.
		loadOrderList().start();

		/**
		 * 点击按钮弹出对话框()
		 */
		advancedBT.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The grid layout is inflated again on each click, so no state from an earlier
				// dialog remains.
				LayoutInflater inflater = LayoutInflater
						.from(MyOrderList.this);
				View view = inflater.inflate(R.layout.more_fun_dialog, null);

				moreFunGV = (GridView) view.findViewById(R.id.funs_gridview);

				// Both lists hold 19 entries, and the adapter pairs label and icon by position.
				ListViewFunAdapter adapter = new ListViewFunAdapter(
						MyOrderList.this, advMenuData, getAdanceItemImg());

				moreFunGV.setAdapter(adapter);

				final Dialog advanceDialog = new Dialog(MyOrderList.this,
						R.style.white_dialog);

				advanceDialog.setContentView(view);
				advanceDialog.show();

				// 给GridView的item设置点击侦听
				moreFunGV.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View itemView,
							int index, long id) {
						advanceDialog.dismiss();

						// index is the position in advMenuData. The checks are separate ifs, but
						// only one can match a given index.
						if (index == 0) {
							// 会员卡
							new UserCheckForDiscount(MyOrderList.this, appContext
									.getCurrentTab() + "") {

								@Override
								public void load() {

									loadOrderPD.show();
									loadOrderList().start();
								}
							}.exc();

						}
						// Asks for a seat count in a small dialog and hands it to modiSeats.
						if (index == 1) {
							// 修改席数
							LayoutInflater factory = LayoutInflater
									.from(MyOrderList.this);

							final View view = factory.inflate(
									R.layout.adv_peonum_dialog, null);
							TextView dialogTitle = (TextView) view
									.findViewById(R.id.dialog_title);

							Button cancelBT = (Button) view
									.findViewById(R.id.dialog_cancel);
							Button okBT = (Button) view
									.findViewById(R.id.dialog_ok);

							dialogTitle.setText("输入席数");

							final Dialog modiNumDialog = new Dialog(
									MyOrderList.this, R.style.common_dialog);

							modiNumDialog.setContentView(view);

							cancelBT.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									modiNumDialog.dismiss();

								}
							});

							okBT.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {

									final EditText numTV = (EditText) view
											.findViewById(R.id.adv_people_num);
									String num = numTV.getText().toString();

									// A value that StringUtils.toInt turns into 0 is rejected, so
									// "0" or an empty field shows the prompt again.
									if (num.equals("")
											|| StringUtils.toInt(num, 0) == 0) {
										UiHelper.ToastMessage(MyOrderList.this,
												"请输入席数");

									} else {
										modiNumDialog.dismiss();
										advPD.show();
										// modiSeats starts its own thread, while modiPeopleNum
										// returns one that the caller starts.
										modiSeats(
												appContext.getCurrentTab() + "",
												num.trim());

									}

								}
							});

							modiNumDialog.show();

						}
						// Same dialog layout as the seats change, but it sends the count to
						// modiPeopleNum.
						if (index == 2) {
							// 修改人数
							LayoutInflater factory = LayoutInflater
									.from(MyOrderList.this);

							final View view = factory.inflate(
									R.layout.adv_peonum_dialog, null);
							TextView dialogTitle = (TextView) view
									.findViewById(R.id.dialog_title);

							Button cancelBT = (Button) view
									.findViewById(R.id.dialog_cancel);
							Button okBT = (Button) view
									.findViewById(R.id.dialog_ok);

							dialogTitle.setText("修改人数");

							final Dialog modiNumDialog = new Dialog(
									MyOrderList.this, R.style.common_dialog);

							modiNumDialog.setContentView(view);

							cancelBT.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									modiNumDialog.dismiss();

								}
							});

							okBT.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {

									final EditText numTV = (EditText) view
											.findViewById(R.id.adv_people_num);
									String num = numTV.getText().toString();

									if (num.equals("")
											|| StringUtils.toInt(num, 0) == 0) {
										UiHelper.ToastMessage(MyOrderList.this,
												"请输入完整人数");

									} else {
										modiNumDialog.dismiss();
										advPD.show();

										// The trimmed text goes to the server, and the handler
										// shows the parsed number from arg1.
										modiPeopleNum(
												appContext.getCurrentTab() + "",
												num.trim()).start();
									}

								}
							});

							modiNumDialog.show();

						}

						// Table change: the new table name is sent with the current tab id, and
						// changeTabHandler interprets the reply.
						if (index == 3) {
							// 转台
							LayoutInflater factory = LayoutInflater
									.from(MyOrderList.this);

							final View view = factory.inflate(
									R.layout.adv_change_tab_dialog, null);
							TextView dialogTitle = (TextView) view
									.findViewById(R.id.dialog_title);

							Button cancelBT = (Button) view
									.findViewById(R.id.dialog_cancel);
							Button okBT = (Button) view
									.findViewById(R.id.dialog_ok);

							dialogTitle.setText("转台");

							final Dialog changeTabDialog = new Dialog(
									MyOrderList.this, R.style.common_dialog);

							changeTabDialog.setContentView(view);

							cancelBT.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									changeTabDialog.dismiss();

								}
							});

							okBT.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {

									final EditText tableName = (EditText) view
											.findViewById(R.id.adv_change_tab);

									String newTab = tableName.getText()
											.toString();

									if (newTab.equals("")) {

										UiHelper.ToastMessage(MyOrderList.this,
												"请输入完整台号");
									} else {
										// The loading dialog is shown before the input dialog is
										// dismissed, so the screen is never left without a dialog.
										advPD.show();
										changeTabDialog.dismiss();
										changeTabThread(
												appContext.getCurrentTab() + "",
												newTab.trim()).start();
									}

								}
							});

							changeTabDialog.show();

						}
						// AddMoreTableDialog receives the current tab id; its callBack reloads
						// without showing loadOrderPD.
						if (index == 4) {
							// 加台，使用公共方法,传入当前台号ID
							new AddMoreTableDialog(MyOrderList.this,
									appContext.getCurrentTab()
											+ "") {

								@Override
								public void callBack() {
									// 回调刷新订单列表
									loadOrderList().start();

								}

							};

						}
						// RemoveTablesDialog receives the common dialog style and the tab id;
						// reloadMyOrderList refreshes the rows afterwards.
						if (index == 5) {
							// 减台，使用公共方法,传入当前台号ID
							new RemoveTablesDialog(MyOrderList.this,
									R.style.common_dialog,
									appContext.getCurrentTab()
											+ "") {

								@Override
								public void reloadMyOrderList() {
									// 回调刷新订单列表
									loadOrderList().start();

								}

							};

						}

						// Opens the printer picker for the temporary bill; the title includes the
						// table name.
						if (index == 6) {
							// 暂结

							printTmpPay(MyOrderList.this, "请选择打印机(台号："
									+ appContext.getTableName() + ")",
									appContext.getCurrentTab());

						}
						if (index == 7) {

							// 取消暂结

							cancelTmpPay(MyOrderList.this);

						}

						// Reprints the whole order. It runs without a loading dialog, and the
						// reply is ignored; a failure is only printed to the log.
						if (index == 8) {
							// 重印总单
							final Map<String, String> post = new HashMap<String, String>();

							// The post values are read on the UI thread before the thread starts.
							post.put("tabID", appContext.getCurrentTab() + "");
							post.put("who", appContext.getLoginUid() + "");
							post.put("tabName", appContext.getTableName());
							post.put("pNum", appContext.getPeopleNum());
							post.put("trade", appContext.getTradeNo());
							post.put("duty", appContext.getDutyNo());

							new Thread() {

								public void run() {

									try {

										HttpUtil.postRequest(
												URLs.PRINT_SUM_ORDER, post);
									} catch (Exception e) {
										e.printStackTrace();

									}

								};
							}.start();

						}
						// Launches Main first, then closes every registered activity, this one
						// included.
						if (index == 9) {
							// 返回首页

							Intent intent = new Intent(MyOrderList.this,
									Main.class);

							startActivity(intent);

							AppManager.getAppManager().finishAllActivity();

						}

						if (index == 10) {
							// 落单详细列表

							scanOrderDetail(appContext.getCurrentTab() + "");

						}
						if (index == 11) {
							// 客人自点菜

							UiHelper.goErcOrder(MyOrderList.this);

						}
						if (index == 12) {
							// 全单打折
							new DiscountAllFood(MyOrderList.this, appContext
									.getCurrentTab() + "") {

								@Override
								public void load() {

									loadOrderPD.show();
									loadOrderList().start();
								}
							}.exc();

						}
						// WXPay and AliPay get an empty load hook, so the order list is not
						// refreshed after them.
						if (index == 13) {
							// 微信支付
							new WXPay(MyOrderList.this, appContext
									.getCurrentTab() + "") {

								@Override
								public void load() {

								
								}
							}.exc();

						}

						if (index == 14) {
							// 支付宝支付
							new AliPay(MyOrderList.this, appContext
									.getCurrentTab() + "") {

								@Override
								public void load() {

								
								}
							}.exc();

						}
						
						if (index == 15) {
							// 线上支付结果

							scanOnlinePayDetail();

						}

						// Fetches and shows the QR image for the current tab.
						if (index == 16) {
							// Where7 二维码

							scanWhere7QR();

						}

						if (index == 17) {
							// 客人预点菜

							new GetUserBookFood(MyOrderList.this) {

								@Override
								public void load() {
									loadOrderPD.show();
									loadOrderList().start();
								}
							}.exc();

						}

						// WXOrderQR is started through loadPrinterList, not exc like the other
						// helpers.
						if (index == 18) {
							// 自点二维码
							new WXOrderQR(MyOrderList.this, appContext
									.getCurrentTab()+"") {
								
								@Override
								public void load() {

								
								}
							}.loadPrinterList();

						}
						

					}
				});

			}
		});

		/**
		 * 处理修改人数结果
		 */
		modiPeopleNumHandler = new Handler() {

			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				advPD.dismiss();
				if (msg.what == 1) {
					UiHelper.ToastMessage(MyOrderList.this, "修改人数成功");
					// Shows the new count and stores it in AppContext with the "位" suffix. For
					// example, 6 is stored as "6位", which the regex in onCreate reads back as "6".
					orderPeopleNumTV.setText(msg.arg1 + "");
					appContext.setPeopleNum(msg.arg1 + "位");

				} else {
					UiHelper.ToastMessage(MyOrderList.this,
							R.string.network_not_connected);
				}
			}

		};

		/**
		 * 转台结果处理
		 */
		changeTabHandler = new Handler() {

			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				advPD.dismiss();

				Bundle bundle = msg.getData();

				// what 1 with a filled bundle means the server replied. what -1 means the request
				// threw.
				if (msg.what == 1 && bundle != null && bundle.isEmpty() == false) {

					// The server replies "0", "1", "2" or "4" for refusals and any other value for
					// success.
					String data = bundle.getString("data");

					if (data.equals("0")) {
						UiHelper.ToastMessage(MyOrderList.this,
								"输入的台号不存在。");
					} else if (data.equals("1")) {
						UiHelper.ToastMessage(MyOrderList.this,
								"不能和自身台号转换。");
					} else if (data.equals("2")) {

						UiHelper.ToastMessage(MyOrderList.this,
								"转入的台号正在被使用。");

					} else if (data.equals("4")) {
						UiHelper.ToastMessage(MyOrderList.this,
								"服务器异常，操作失败。");

					} else {

						// A successful reply has the form "id###name". For example, "12###A05"
						// sets tab 12 and table name A05.
						String[] m = data.split("###");

						// A non-numeric id part becomes tab 0 through the fallback.
						appContext.setCurrentTab(StringUtils.toInt(m[0], 0));

						appContext.setTableName(m[1]);

						orderTableNameTV.setText(m[1]);

						UiHelper.ToastMessage(MyOrderList.this, "转台成功！");

						// After the switch the app goes back to Main and closes all activities,
						// since this screen was showing the old table.
						Intent intent = new Intent(MyOrderList.this, Main.class);

						startActivity(intent);

						AppManager.getAppManager().finishAllActivity();
					}

				} else if (msg.what == -1) {
					UiHelper.ToastMessage(MyOrderList.this,
							R.string.network_not_connected);
				}

			}

		};

		/**
		 * 发送订单到厨房处理
		 */
		sendOrderHandler = new Handler() {

			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				sendPD.dismiss();
				loadOrderPD.show();
				// The reload starts before the result is checked, so the list refreshes even when
				// sending failed.
				loadOrderList().start();
				Bundle data = msg.getData();
				if (msg.what == 1 && sendDataResult != null) {

					if (sendDataResult.OK()) {

						// getIsCall 1 means some dishes are short; the stock dialog is shown and
						// nothing is printed.
						if (sendDataResult.getIsCall() == 1) {
							UiHelper.showInfoByDialog(MyOrderList.this,
									sendDataResult.getInfo(), "菜品剩余数量不足",
									"请重新选择！");
						} else {

							// Only an accepted send with enough stock starts the kitchen print,
							// using the requirement text carried in the bundle.
							printOrder(data.getString("require")).start();
						}
					} else {

						UiHelper.ToastMessage(MyOrderList.this, "发送数据错误！");
					}

				} else {
					UiHelper.ToastMessage(MyOrderList.this,
							R.string.network_not_connected);
				}

			}

		};

		/**
		 * 印开台纸处理
		 */
		printCardHandler = new Handler() {

			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				sendPD.dismiss();

				if (msg.what == 1) {

					UiHelper.ToastMessage(MyOrderList.this, "打印成功，请到相应打印机处取单");

					// Only printTmpPay sets arg1 to 1, so a temporary-bill print returns to Main
					// and an open-table print stays here.
					if (msg.arg1 == 1) {

						Intent intent = new Intent(MyOrderList.this, Main.class);
						startActivity(intent);
						AppManager.getAppManager().finishAllActivity();

					}

				} else {
					UiHelper.ToastMessage(MyOrderList.this,
							R.string.network_not_connected);
				}

			}

		};
	}

	/**
	 * 打印厨房订单
	 * 
	 * @param require
	 *            下单要求
	 */
	public Thread printOrder(final String require) {

		// The caller must start the returned thread. The reply is ignored, and only an exception
		// shows a toast, through runOnUiThread because no Handler is involved.
		Thread thread = new Thread() {

			public void run() {
				Map<String, String> postData = new HashMap<String, String>();
				postData.put("tabID", appContext.getCurrentTab() + "");
				postData.put("tabName", appContext.getTableName());
				postData.put("require", require);
				postData.put("staff_id", appContext.getLoginUid() + "");
				postData.put("people_num", appContext.getPeopleNum());
				postData.put("duty_no", appContext.getDutyNo());
				postData.put("trade_no", appContext.getTradeNo());

				try {

					HttpUtil.postPrintRequest(URLs.SEND_ORDER, postData);
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							UiHelper.ToastMessage(MyOrderList.this,
									R.string.network_not_connected);
						}
					});
				}

			};
		};

		return thread;
	}

	/**
	 * Fetches the list into the message and orderSumary from a worker thread and then always
	 * posts to loadOrderHandler, which puts the list in myOrderList with its adapter. what is 1
	 * only when both requests succeed.
	 */
	public Thread loadOrderList() {

		Thread thread = new Thread() {
			public void run() {
				Message msg = new Message();
				// Stays -1 if either request throws. A list already parsed into obj is then
				// ignored by the handler.
				msg.what = -1;
				try {
					AppContext app = (AppContext) getApplication();
					String tabID = app.getCurrentTab() + "";

					msg.obj = OrderList.parse(HttpUtil.getRequest(URLs.MY_ORDER
							+ "/tabID/" + tabID));
					// The summary is requested after the list, so a failure here still leaves what
					// at -1.
					orderSumary = HttpUtil.getRequest(URLs.ORDER_SUM
							+ "/tabID/" + tabID);

					msg.what = 1;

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
	 * 获取菜式List的数据源
	 */
	private List<String> getMenuItem() {
		// Order matters: the long-press handler maps indexes 0 to 4 to these entries.
		List<String> data = new ArrayList<String>();
		data.add("打折赠送");
		data.add("单独下单");
		data.add("修改");
		data.add("删除");
		data.add("补单不出");

		return data;
	}

	/**
	 * 获取更多面板List的数据源
	 */
	private List<String> getAdanceItem() {
		// 19 entries, handled as indexes 0 to 18 by the grid handler; they must stay aligned with
		// getAdanceItemImg.
		List<String> data = new ArrayList<String>();
		data.add("会员卡");
		data.add("席数");
		data.add("改人数");
		data.add("转台");
		data.add("加台");
		data.add("减台");
		data.add("暂结");
		data.add("取消暂结");
		data.add("重印总单");
		data.add("返回首页");
		data.add("落单详细");
		data.add("客人自点菜");
		data.add("全单打折");
		data.add("微信支付");
		data.add("支付宝支付");
		data.add("支付结果");
		data.add("会员优惠券");
		data.add("客人预点菜");
		data.add("自点二维码");

		return data;
	}

	/**
	 * 获取对应的图片
	 */
	private List<Integer> getAdanceItemImg() {
		// One icon per label in getAdanceItem, in the same order.
		List<Integer> data = new ArrayList<Integer>();
		data.add(R.drawable.usercard);
		data.add(R.drawable.more_tables);
		data.add(R.drawable.change_peo_num);
		data.add(R.drawable.change_table);
		data.add(R.drawable.add_table);
		data.add(R.drawable.mix_table);
		data.add(R.drawable.wait_pay);
		data.add(R.drawable.cancel_wait_pay);
		data.add(R.drawable.redo_print_all);
		data.add(R.drawable.go_home);
		data.add(R.drawable.order_detail);
		data.add(R.drawable.customer_foods);
		data.add(R.drawable.all_discount);
		data.add(R.drawable.print_wx_pay_qr);
		data.add(R.drawable.print_ali_pay_qr);
		data.add(R.drawable.pay_result);
		
		data.add(R.drawable.user_coupons);
		data.add(R.drawable.customer_book_food);
		data.add(R.drawable.customer_order_qr);
		

		return data;
	}

	/**
	 * 删除未下单菜式
	 * 
	 * @param itemId
	 */
	private Thread delOrderItem(final int itemId) {

		Thread thread = new Thread() {
			public void run() {
				Message msg = new Message();
				// Stays -1 when the request throws; delHandler then shows the network toast.
				msg.what = -1;
				try {

					// "fail" means the server refused it, e.g. the dish was sent meanwhile
					msg.what = HttpUtil.getRequest(URLs.DEL_FOOD + "/itemID/" + itemId).equals("fail") ? -2 : 1;

				} catch (Exception e) {
					e.printStackTrace();
				}

				delHandler.sendMessage(msg);
			}
		};

		return thread;
	}

	/**
	 * 删除已下单菜式
	 * 
	 * @param itemId
	 */

	private void delOrderItemHadPrint(final int itemId) {

		final Handler reasonsHandler = new Handler() {

			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// A non-empty list is required because the first reason is preselected below. On
				// failure no dialog opens, and data_error is shown instead.
				if (msg.what == 1 && reasons != null && !reasons.isEmpty()) {
					LayoutInflater factory = LayoutInflater
							.from(MyOrderList.this);

					final View view = factory.inflate(
							R.layout.send_order_dialog, null);

					TextView dialogTitle = (TextView) view
							.findViewById(R.id.dialog_title);

					ListView listview = (ListView) view
							.findViewById(R.id.send_require_listview);

					Button cancelBT = (Button) view
							.findViewById(R.id.dialog_cancel);
					Button okBT = (Button) view.findViewById(R.id.dialog_ok);

					dialogTitle.setText(R.string.select_del_reason);

					ListViewDelFoodReason adapter = new ListViewDelFoodReason(
							MyOrderList.this, reasons);

					listview.setAdapter(adapter);

					final EditText ed = (EditText) view
							.findViewById(R.id.send_require);
					// The gome_ip view here holds the selected reason id, which is sent as
					// reasonID when OK is pressed.
					final TextView tv = (TextView) view
							.findViewById(R.id.gome_ip);

					// Preselects the first reason, so OK works without tapping the list.
					ed.setText(reasons.get(0).getReason());
					tv.setText(reasons.get(0).getId() + "");
					
					// 给listview设置事件监听
					listview.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View itemView, int index, long arg3) {

							// Tapping a reason replaces both the shown text and the id that will
							// be posted.
							ed.setText(reasons.get(index).getReason());
							tv.setText(reasons.get(index).getId() + "");
						}
					});

					final Dialog deleteFoodDialog = new Dialog(MyOrderList.this,
							R.style.common_dialog);
					deleteFoodDialog.setContentView(view);

					// Button监听
					cancelBT.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							deleteFoodDialog.dismiss();
						}
					});
					okBT.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							deleteFoodDialog.dismiss();
							final Map<String, String> post = new HashMap<String, String>();
							post.put("itemID", itemId + "");
							// reasonID is the id text stored in tv by the preselection or the last
							// tap.
							post.put("reasonID", tv.getText().toString());
							post.put("uid", appContext.getLoginUid() + "");
							post.put("tid", appContext.getCurrentTab() + "");
							
							System.out.println("UID=========>"+appContext.getLoginUid());
							System.out.println("tid=========>"+appContext.getCurrentTab());

							delPD.show();
							final Handler handler = new Handler() {

								public void handleMessage(Message message) {
									super.handleMessage(message);
									delPD.dismiss();
									// Reloads whatever the result was; loadOrderPD is shown only
									// on success.
									loadOrderList().start();

									switch (message.what) {
									case 1:
										UiHelper.ToastMessage(MyOrderList.this,
												R.string.operate_success);
										loadOrderPD.show();

										break;
									case -1:
										UiHelper.ToastMessage(MyOrderList.this,
												R.string.error_connect_system);
										break;
									case -2:
										UiHelper.ToastMessage(MyOrderList.this,
												R.string.del_food_fail);
										break;

									}

								}
							};

							new Thread() {
								public void run() {

									// what starts at 0. A reply that is neither "success" nor
									// "fail" matches no case, so only the reload happens.
									Message message = new Message();

									try {

										String result = HttpUtil.postRequest(
												URLs.DEL_FOOD_HAD_ORDER, post);

										if (result.equals("success")) {

											message.what = 1;

										} else if (result.equals("fail")) {

											message.what = -2;
										}

									} catch (Exception e) {
										// A thrown request maps to -1 and the error_connect_system
										// toast.
										message.what = -1;

										e.printStackTrace();

									}
									handler.sendMessage(message);

								};
							}.start();

						}
					});

					deleteFoodDialog.show();

				} else {
					UiHelper.ToastMessage(MyOrderList.this, R.string.data_error);
				}

			}

		};

		new Thread() {

			public void run() {
				Message msg = new Message();
				msg.what = -1;

				try {

					// what is set to 1 only after the request, so a failure posts -1 even when
					// an earlier call filled reasons.
					reasons = DelFoodReason.parse(HttpUtil
							.getRequest(URLs.DEL_REASON));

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
	 * 补单不出
	 * 
	 * @param itemId
	 */
	private Thread addItemByHand(final int itemId) {
		// Same flow as delOrderItem but against ADD_ITEM; the result goes to delHandler as well.
		Thread thread = new Thread() {
			public void run() {
				Message msg = new Message();
				msg.what = -1;
				try {

					// "fail" means the server refused it, e.g. the dish was sent meanwhile
					msg.what = HttpUtil.getRequest(URLs.ADD_ITEM + "/itemID/" + itemId).equals("fail") ? -2 : 1;

				} catch (Exception e) {
					e.printStackTrace();
				}

				delHandler.sendMessage(msg);
			}
		};

		return thread;

	}

	private void modiSeats(final String tabID, final String num) {

		final Handler seatsHandler = new Handler() {

			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Shows the result toast, and on "success" reloads without loadOrderPD.
				if (advPD != null) {
					advPD.dismiss();
				}

				if (msg.what == 1 && msg.obj != null) {
					// Any reply other than "success" counts as a refusal. A thrown request leaves
					// what at -1 and shows the retry message.
					if (((String) msg.obj).equals("success")) {
						UiHelper.ToastMessage(MyOrderList.this, "修改席数成功");
						loadOrderList().start();
					} else {
						UiHelper.ToastMessage(MyOrderList.this, "修改席数失败");
					}

				} else {
					UiHelper.ToastMessage(MyOrderList.this, "修改失败，请重试或检查餐台再重做！");
				}

			}

		};

		new Thread() {

			public void run() {

				Message msg = new Message();
				msg.what = -1;
				try {
					msg.obj = HttpUtil.getRequest(URLs.MODI_SEATS + "/tabID/"
							+ tabID + "/num/" + num);
					msg.what = 1;
				} catch (Exception e) {
					e.printStackTrace();
				}
				seatsHandler.sendMessage(msg);
			};
		}.start();

	}

	/**
	 * 修改或增加人数操作
	 * 
	 * @param tabID
	 *            台号
	 * @param num
	 *            人数
	 * @return 带有 int 类型数据 1 成功
	 */
	private Thread modiPeopleNum(final String tabID, final String num) {

		Thread thread = new Thread() {
			public void run() {
				Message msg = new Message();
				msg.what = -1;
				try {
					// Only the reply "1" counts as success. Any other reply leaves what at -1 and
					// shows the network toast.
					if (HttpUtil.getRequest(
							URLs.MODI_PEOPLE_NUM + "/tabID/" + tabID + "/num/"
									+ num).equals("1")) {
						msg.what = 1;

						// The count is parsed again so the handler receives it as an int.
						msg.arg1 = StringUtils.toInt(num, 0);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				modiPeopleNumHandler.sendMessage(msg);
			}
		};

		return thread;

	}

	/**
	 * 转换台号
	 * 
	 * @param tabID
	 * @param tabName
	 * @return 转台线程
	 */
	private Thread changeTabThread(final String tabID, final String tabName) {
		Thread thread = new Thread() {
			public void run() {
				Message msg = new Message();
				// Preset to 1, so any reply counts as a result to interpret; only an exception
				// switches it to -1.
				msg.what = 1;
				Bundle bundle = new Bundle();

				try {

					String returnData = HttpUtil.getRequest(URLs.CHANGE_TABLE
							+ "/tabID/" + tabID + "/tabName/" + tabName
							+ "/uid/" + appContext.getLoginUid());
					bundle.putString("data", returnData);
					msg.setData(bundle);
				} catch (Exception e) {
					msg.what = -1;
					e.printStackTrace();
				}

				changeTabHandler.sendMessage(msg);
			}
		};

		return thread;

	}

	/**
	 * 发送下单
	 * 
	 * @param ctx
	 * @param title
	 * @param tabID
	 * @return 点击监听
	 */
	public OnClickListener sendOrder(final Context ctx, final String title,
			final int tabID) {
		OnClickListener click = new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The dialog is not shown here. GetRequire shows it once the requirement options
				// have loaded.
				LayoutInflater factory = LayoutInflater.from(ctx);

				final View view = factory.inflate(R.layout.send_order_dialog,
						null);

				TextView dialogTitle = (TextView) view
						.findViewById(R.id.dialog_title);

				final ListView listview = (ListView) view
						.findViewById(R.id.send_require_listview);
				final EditText ed = (EditText) view
						.findViewById(R.id.send_require);

				Button cancelBT = (Button) view
						.findViewById(R.id.dialog_cancel);
				Button okBT = (Button) view.findViewById(R.id.dialog_ok);

				dialogTitle.setText(title);

				final Dialog sendOrderPrint = new Dialog(MyOrderList.this,
						R.style.common_dialog);
				sendOrderPrint.setContentView(view);

				// Button监听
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
						new Thread() {
							public void run() {

								Message msg = new Message();
								final Bundle bundle = new Bundle();
								try {
									// Set before the request and switched to -1 only on an
									// exception.
									msg.what = 1;
									// Asks the server to mark the tab's dishes as sent, then
									// parses the reply into the shared result.
									String returnString = HttpUtil
											.getRequest(URLs.UPDATE_ORDER
													+ "/tabID/" + tabID);

									sendDataResult = SendOrderResult
											.parse(returnString);

									// The typed requirement travels in the bundle to
									// sendOrderHandler, which hands it to printOrder.
									bundle.putString("require", ed.getText()
											.toString().trim());
									msg.setData(bundle);

								} catch (Exception e) {
									msg.what = -1;
									e.printStackTrace();
								}
								sendOrderHandler.sendMessage(msg);

							};
						}.start();
					}

				});

				// Loads the requirement options; RequireHandler then shows sendOrderPrint and
				// fills ed.
				new GetRequire(ctx, listview, sendOrderPrint, ed).getData();

			}
		};
		return click;
	}

	/**
	 * 获取下单要求列表
	 */

	static class GetRequire {

		/**
		 * Filled by RequireLoadThread, then read by RequireHandler and RequireItemClickListener;
		 * it stays null if loading fails.
		 */
		List<SendRequire> data;

		/**
		 * Must be set before the load thread starts, because the thread posts to this field.
		 */
		Handler handler = null;

		Dialog PD = null;
		ListView lv;
		Context context;
		Dialog dialog;
		EditText editText;

		/**
		 * Holds the views of one open send dialog; a new instance is made for each tap.
		 */
		GetRequire(Context ctx, ListView listview, Dialog dialog,
				EditText ed) {
			lv = listview;
			context = ctx;
			this.dialog = dialog;
			this.editText = ed;
			PD = UiHelper.createLoadingDialog(ctx, "正在处理~");
		}

		private void getData() {
			PD.show();
			// The handler is created on the calling UI thread, before the worker that uses it is
			// started.
			handler = new RequireHandler(this);

			new RequireLoadThread(this).start();
		}

	}

	/**
	 * 印开台纸
	 * 
	 * @param ctx
	 * @param title
	 * @param tabID
	 * @return 点击监听
	 */
	public OnClickListener printOpenCard(final Context ctx, final String title,
			final int tabID) {
		OnClickListener click = new OnClickListener() {

			@Override
			public void onClick(View v) {

				LayoutInflater factory = LayoutInflater.from(ctx);

				final View view = factory.inflate(R.layout.send_order_dialog,
						null);

				TextView dialogTitle = (TextView) view
						.findViewById(R.id.dialog_title);

				final ListView listview = (ListView) view
						.findViewById(R.id.send_require_listview);

				final EditText ed = (EditText) view
						.findViewById(R.id.send_require);

				// Holds the IP of the chosen printer; PrintersHandler and PrinterItemClickListener
				// fill it in.
				final TextView TV = (TextView) view
						.findViewById(R.id.gome_ip);

				Button cancelBT = (Button) view
						.findViewById(R.id.dialog_cancel);
				Button okBT = (Button) view.findViewById(R.id.dialog_ok);

				dialogTitle.setText(title);

				printCard = new Dialog(MyOrderList.this,
						R.style.common_dialog);
				printCard.setContentView(view);

				// Button监听
				cancelBT.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						printCard.dismiss();
					}
				});
				okBT.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						if (printCard != null) {
							printCard.dismiss();
						}

						// The IP is read from the view, so it is whatever printer was last
						// selected.
						String IP = TV.getText().toString();

						final Map<String, String> post = new HashMap<String, String>();

						// 台号，发卡人,台名，人数,单号-流水，营业天数
						post.put("ip", IP);
						post.put("tabID", tabID + "");
						// The staff value is sent as who here, while the temporary bill sends the
						// login uid.
						post.put("who", appContext.getStaff());
						post.put("tabName", appContext.getTableName());
						post.put("pNum", appContext.getPeopleNum());
						post.put("trade", appContext.getTradeNo());
						post.put("duty", appContext.getDutyNo());

						sendPD.show();
						new Thread() {
							public void run() {

								Message msg = new Message();
								try {
									// Preset to 1; the server reply is not checked, and only an
									// exception switches it to -1.
									msg.what = 1;

									HttpUtil.postRequest(URLs.PRINT_OPEN_CARD,
											post);

								} catch (Exception e) {
									msg.what = -1;

									e.printStackTrace();
								}
								printCardHandler.sendMessage(msg);
							}

						}.start();

					}

				});

				// printCard opens only once the printer list has loaded and is not empty.
				new GetPrinters(ctx, listview, printCard, ed, TV).getData();

			}
		};

		return click;
	}

	/**
	 * 获取打印机列表
	 */

	static class GetPrinters {

		/**
		 * Filled by PrintersLoadThread; it stays null if the request fails.
		 */
		List<FloorPrinters> data;

		/**
		 * Set in getData before PrintersLoadThread starts, because the thread posts to it.
		 */
		Handler handler = null;

		Dialog PD = null;
		ListView lv;
		Context context;
		Dialog dialog;
		EditText editText;

		/**
		 * View that receives the selected printer's IP.
		 */
		TextView printerIP;

		GetPrinters(Context ctx, ListView listview, Dialog dialog,
				EditText ed, TextView tvIP) {
			lv = listview;
			context = ctx;
			this.dialog = dialog;
			this.editText = ed;
			this.printerIP = tvIP;
			PD = UiHelper.createLoadingDialog(ctx, "正在处理~");
		}

		private void getData() {
			PD.show();
			// Created on the calling UI thread, then the loader is started.
			handler = new PrintersHandler(this);

			new PrintersLoadThread(this).start();
		}

	}

	/**
	 * 打印暂结
	 * 
	 * @param ctx
	 * @param title
	 * @param tabID
	 */
	public void printTmpPay(final Context ctx, final String title,
			final int tabID) {

		LayoutInflater factory = LayoutInflater.from(ctx);

		final View view = factory.inflate(R.layout.send_order_dialog, null);

		TextView dialogTitle = (TextView) view.findViewById(R.id.dialog_title);

		final ListView listview = (ListView) view
				.findViewById(R.id.send_require_listview);

		final EditText ed = (EditText) view.findViewById(R.id.send_require);
		final TextView TV = (TextView) view.findViewById(R.id.gome_ip);

		Button cancelBT = (Button) view.findViewById(R.id.dialog_cancel);
		Button okBT = (Button) view.findViewById(R.id.dialog_ok);

		dialogTitle.setText(title);

		final Dialog tmpPayDialog = new Dialog(this, R.style.common_dialog);
		tmpPayDialog.setContentView(view);

		// Button监听
		cancelBT.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				tmpPayDialog.dismiss();
			}
		});
		okBT.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String IP = TV.getText().toString();

				final Map<String, String> post = new HashMap<String, String>();

				// 台号，发卡人,台名，人数,单号-流水，营业天数
				post.put("ip", IP);
				post.put("tabID", tabID + "");
				// who is the login uid for the temporary bill.
				post.put("who", appContext.getLoginUid() + "");
				post.put("tabName", appContext.getTableName());
				post.put("pNum", appContext.getPeopleNum());
				post.put("trade", appContext.getTradeNo());
				post.put("duty", appContext.getDutyNo());

				tmpPayDialog.dismiss();

				sendPD.show();

				new Thread() {
					public void run() {

						Message msg = new Message();
						try {
							msg.what = 1;

							HttpUtil.postRequest(URLs.TMP_PAY, post);
							// arg1 is set only after the post returns, so printCardHandler
							// navigates home only on success.
							msg.arg1 = 1;

						} catch (Exception e) {
							msg.what = -1;

							e.printStackTrace();
						}
						printCardHandler.sendMessage(msg);
					}

				}.start();

			}

		});

		// The dialog appears only after the printer list has loaded.
		new GetPrinters(ctx, listview, tmpPayDialog, ed, TV).getData();

	}

	/**
	 * 取消暂结
	 * 
	 * @param ctx
	 */
	public void cancelTmpPay(final Context ctx) {

		// This local value shadows the field of the same name; the tab id is read once, when the
		// method is called.
		AppContext appContext = (AppContext) getApplication();

		final int tabID = appContext.getCurrentTab();

		final Dialog pd = UiHelper.createLoadingDialog(ctx, "正在处理...");
		pd.show();
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				pd.dismiss();
				super.handleMessage(msg);

				if (msg.what == 1) {

					// "success" ends the temporary bill and returns to Main. Any other reply means
					// the bill was already not temporary.
					if (msg.getData().getString("MSG").equals("success")) {
						UiHelper.ToastMessage(ctx, "取消暂结成功");

						Intent intent = new Intent(MyOrderList.this, Main.class);

						startActivity(intent);

						AppManager.getAppManager().finishAllActivity();
					} else {
						UiHelper.ToastMessage(ctx, "已经是非暂结状态");
					}

				} else {
					UiHelper.ToastMessage(ctx, R.string.network_not_connected);
				}

			}

		};

		new Thread() {
			public void run() {
				Message msg = new Message();
				// Preset to 1, so the handler reads the MSG entry, which is set only when the
				// request returns.
				msg.what = 1;

				try {

					String message = HttpUtil.getRequest(URLs.CANCEL_TMP_PAY
							+ "/tid/" + tabID);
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

	private void scanOnlinePayDetail() {
		final Dialog loding = UiHelper.createLoadingDialog(MyOrderList.this, "正在获取...");
		loding.show();
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				// obj is the reply text, or null when the request threw.
				final String msgs = (String) msg.obj;
				loding.dismiss();

				if (msg.what == 1) {

					if (msgs != null) {

						LayoutInflater inflater = LayoutInflater.from(MyOrderList.this);
						View view = inflater.inflate(R.layout.scan_merge_info,
								null);
						TextView dialogTitle = (TextView) view
								.findViewById(R.id.dialog_title);
						TextView body = (TextView) view
								.findViewById(R.id.merge_body);
						body.setText(msgs);
						dialogTitle.setText("查看移动支付结果");

						Dialog mergeDialog = new Dialog(MyOrderList.this,
								R.style.common_dialog);

						mergeDialog.setContentView(view);
						mergeDialog.show();

					} else {
						UiHelper.ToastMessage(MyOrderList.this, "哎呀~网络不好，请重试！");
					}

				} else {
					UiHelper.ToastMessage(MyOrderList.this, "哎呀~网络不好，请重试！");

				}

			}

		};

		new Thread() {
			public void run() {

				Message msg = new Message();
				msg.what = 1;
				try {
					// The tab id is appended directly to the URL, without a "/tid/" segment.
					msg.obj = HttpUtil
							.getRequest(URLs.SCAN_ONLINE_PAY_DETAIL
									+ appContext.getCurrentTab());

				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
				}

				handler.sendMessage(msg);

			};
		}.start();

	}

	private void scanWhere7QR() {
		final Dialog loding = UiHelper.createLoadingDialog(MyOrderList.this, "正在获取...");
		loding.show();
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				// The image is null when decodeStream could not decode the data, and that case
				// shows the retry toast.
				final Bitmap qrImage = (Bitmap) msg.obj;
				loding.dismiss();

				if (msg.what == 1) {

					if (qrImage != null) {

						LayoutInflater inflater = LayoutInflater.from(MyOrderList.this);
						View view = inflater.inflate(R.layout.scan_where7_qr, null);
						TextView dialogTitle = (TextView) view
								.findViewById(R.id.dialog_title);
						
						ImageView body = (ImageView) view
								.findViewById(R.id.ing_qr);
						body.setImageBitmap(qrImage);
						dialogTitle.setText("二维码");

						Dialog mergeDialog = new Dialog(MyOrderList.this,
								R.style.common_dialog);

						mergeDialog.setContentView(view);
						mergeDialog.show();

					} else {
						UiHelper.ToastMessage(MyOrderList.this, "哎呀~网络不好，请重试！");
					}

				} else {
					UiHelper.ToastMessage(MyOrderList.this, "哎呀~网络不好，请重试！");

				}

			}

		};

		new Thread() {
			public void run() {

				Message msg = new Message();
				msg.what = 1;
				try {

					// Reads the raw image through HttpURLConnection with a 6000 ms connect timeout
					// and decodes it with BitmapFactory.
					URL myFileURL = new URL(URLs.WHERE7_VOUCHER_QR
							+ appContext.getCurrentTab());
					// 获得连接
					HttpURLConnection conn = (HttpURLConnection) myFileURL
							.openConnection();

					// 设置超时时间为6000毫秒
					conn.setConnectTimeout(6000);
					// 连接设置获得数据流
					conn.setDoInput(true);
					// 不使用缓存
					conn.setUseCaches(false);
					// 得到数据流
					InputStream is = conn.getInputStream();
					// 解析得到图片
					Bitmap bitmap = BitmapFactory.decodeStream(is);

					// The stream is closed only after decoding succeeds.
					msg.obj = bitmap;

					// 关闭数据流
					is.close();

				} catch (Exception e) {
					msg.what = -1;
					e.printStackTrace();
				}

				handler.sendMessage(msg);

			};
		}.start();

	}

	private void scanMergeInfo(final String title, final String foodInfoID) {
		final Dialog loding = UiHelper.createLoadingDialog(MyOrderList.this, "正在获取...");
		loding.show();
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				// The title comes from the dish name chosen in the long-press menu.
				final String msgs = (String) msg.obj;
				loding.dismiss();

				if (msg.what == 1) {

					if (msgs != null) {

						LayoutInflater inflater = LayoutInflater.from(MyOrderList.this);
						View view = inflater.inflate(R.layout.scan_merge_info,
								null);
						TextView dialogTitle = (TextView) view
								.findViewById(R.id.dialog_title);
						TextView body = (TextView) view
								.findViewById(R.id.merge_body);
						body.setText(msgs);
						dialogTitle.setText(title);

						Dialog mergeDialog = new Dialog(MyOrderList.this,
								R.style.common_dialog);

						mergeDialog.setContentView(view);
						mergeDialog.show();

					} else {
						UiHelper.ToastMessage(MyOrderList.this, "哎呀~网络不好，请重试！");
					}

				} else {
					UiHelper.ToastMessage(MyOrderList.this, "哎呀~网络不好，请重试！");

				}

			}

		};

		new Thread() {
			public void run() {

				Message msg = new Message();
				msg.what = 1;
				try {
					// The food info id is appended directly to the URL.
					msg.obj = HttpUtil
							.getRequest(URLs.SCAN_MERGE_INFO + foodInfoID);

					System.out.println(URLs.SCAN_MERGE_INFO + foodInfoID);

				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
				}

				handler.sendMessage(msg);

			};
		}.start();

	}

	/**
	 * 查询落单详情
	 * 
	 * @param tid
	 */
	private void scanOrderDetail(final String tid) {

		final Dialog loding = UiHelper.createLoadingDialog(MyOrderList.this, "正在获取...");
		loding.show();
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				final String msgs = (String) msg.obj;
				loding.dismiss();

				if (msg.what == 1) {

					if (msgs != null) {

						LayoutInflater inflater = LayoutInflater.from(MyOrderList.this);
						View view = inflater.inflate(R.layout.scan_merge_info,
								null);
						TextView dialogTitle = (TextView) view
								.findViewById(R.id.dialog_title);
						TextView body = (TextView) view
								.findViewById(R.id.merge_body);
						body.setText(msgs);
						dialogTitle.setText("下单详细");

						Dialog mergeDialog = new Dialog(MyOrderList.this,
								R.style.common_dialog);

						mergeDialog.setContentView(view);
						mergeDialog.show();

					} else {
						UiHelper.ToastMessage(MyOrderList.this, "哎呀~网络不好，请重试！");
					}

				} else {
					UiHelper.ToastMessage(MyOrderList.this, "哎呀~网络不好，请重试！");

				}

			}

		};

		new Thread() {
			public void run() {

				Message msg = new Message();
				msg.what = 1;
				try {
					// The tid comes from the current tab at the moment of the click.
					msg.obj = HttpUtil.getRequest(URLs.SCAN_ORDER_INFO
							+ "/tid/" + tid);
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
				}

				handler.sendMessage(msg);

			};
		}.start();

	}

	/**
	 * 屏蔽掉手机的home键和返回键
	 * 
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Returning true consumes back and home key events here, so leaving the screen goes
		// through its own buttons, such as go-home or continue ordering.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				|| event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
			return true;
		}

		return super.dispatchKeyEvent(event);
	}

}
