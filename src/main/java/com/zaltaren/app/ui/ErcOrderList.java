/*
 * Shows the kitchen the list of dishes fetched from the server for the current tab, lets one dish
 * be deleted by long-press, and sends every listed dish id in one confirm request. Each network
 * call runs on a new thread that posts a Message to one of three Handlers built in onCreate on the
 * main thread; those handlers close the shared loading dialog and then update the list or show a
 * toast. The checkFoods field is the shared state: the fetch thread replaces it, the delete
 * handler removes from it, and the confirm action reads it.
 */
package com.zaltaren.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltaren.app.AppContext;
import com.zaltaren.app.AppManager;
import com.zaltaren.app.adapter.ListViewErcOrder;
import com.zaltaren.app.adapter.ListViewMenuItem;
import com.zaltaren.app.bean.CheckFood;
import com.zaltaren.app.bean.URLs;
import com.zaltaren.app.common.HttpUtil;
import com.zaltaren.app.common.UiHelper;
import com.zaltaren.hotel.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 厨房展示点餐list情况
 */
public class ErcOrderList extends Activity {
	
	/**
	 * Supplies the current tab that is appended to the fetch request.
	 */
	private AppContext appContext;
	
	private ListView orderListListView;
	
	/**
	 * One loading dialog shared by all three requests; each handler dismisses it first, so it
	 * closes on success and on failure alike.
	 */
	private Dialog PD;
	
	private Handler orderListHandler;
	
	// 待选菜单list
	private List<CheckFood> checkFoods;
	
	// orderListListView的adapter
	private ListViewErcOrder listAdapter;
	
	// 返回我的订单
	private Button myOrderBtn;
	
	// 取菜品信息
	private Button getFoodBtn;
	
	// 完成确认
	private Button comfrimFoodBtn;
	
	// 删除点击处理
	private Handler deleteHandler;
	
	// 发送订单
	private Handler confirmHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is set before setContentView so that the layout is inflated with it.
		this.setTheme(R.style.mainTheme);
		setContentView(R.layout.erc_order_list);

		AppManager.getAppManager().addActivity(this);

		appContext = (AppContext) getApplication();
		
		PD = UiHelper.createLoadingDialog(this, "正在处理...");
		
		myOrderBtn = (Button) findViewById(R.id.my_orders);
		getFoodBtn = (Button) findViewById(R.id.getFood);
		comfrimFoodBtn = (Button) findViewById(R.id.comfirmFood);
		
		myOrderBtn.setOnClickListener(UiHelper.myOrderList(this));
		getFoodBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getCheckFoodList();
			}
		});
		
		
		orderListListView = (ListView) findViewById(R.id.order_listview);
		
		// 确认点餐
		comfrimFoodBtn.setOnClickListener(confirmOrder(ErcOrderList.this));
		
		// A Handler built with no Looper binds to the main thread here, so its handleMessage runs
		// on the UI thread only after onCreate returns, when deleteHandler and confirmHandler are
		// already assigned.
		orderListHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				PD.dismiss();
				
				// A successful reply that parses to an empty list also ends up in the empty-list
				// toast, and the rows of an earlier fetch are taken off the list.
				if(msg.what == 1 && checkFoods != null && !checkFoods.isEmpty()) {
					listAdapter = new ListViewErcOrder(ErcOrderList.this, checkFoods);
					orderListListView.setAdapter(listAdapter);
					// 长按订单出现删除等备用按钮
					orderListListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
						@Override
						public boolean onItemLongClick(AdapterView<?> parent,
								View view, final int position, long id) {
							// The list shown when the row was pressed: a fetch that finishes while
							// the menu is open replaces only the field, so position keeps its dish.
							final List<CheckFood> checkFoods = ErcOrderList.this.checkFoods;
							View foodMenuItemView = LayoutInflater.from(ErcOrderList.this).inflate(R.layout.order_list_item_menu,null);
							
							TextView dialogTitle = (TextView) foodMenuItemView.findViewById(R.id.dialog_title);
							
							ListView itemMenu = (ListView) foodMenuItemView.findViewById(R.id.order_item_menu);
							ListViewMenuItem adapter = new ListViewMenuItem(ErcOrderList.this, getMenuItem());
							itemMenu.setAdapter(adapter);
							
							// The dialog title is the name of the pressed dish.
							dialogTitle.setText(checkFoods.get(position).getFoodName());
							
							final Dialog foodToolMenu = new Dialog(ErcOrderList.this, R.style.common_dialog);
							foodToolMenu.setContentView(foodMenuItemView);
							foodToolMenu.show();
							
							itemMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view,
										int menuPosition, long id) {
									foodToolMenu.dismiss();
									// Index 0 is the only entry that getMenuItem supplies, the
									// delete item.
									if(menuPosition == 0) {
										// 调用del行为
										PD.show();
										// The request runs off the main thread because Android
										// rejects network calls on the UI thread.
										new Thread(){
											@Override
											public void run() {
												Message msg = new Message();
												// what starts at 1 and only an exception sets it to
												// 0; arg1 carries the row index back so the handler
												// knows which dish to drop.
												msg.what = 1;
												try {
													msg.obj = HttpUtil.getRequest("https://m.orderhost.example/API/Chefqq/apiDeleteUnCheckFood/id/"+checkFoods.get(position).getId());
													msg.arg1 = position;
												} catch (Exception e) {
													msg.what = 0;
													e.printStackTrace();
												}
												deleteHandler.sendMessage(msg);
											}
										}.start();
									}
								}
							});
							return false;
						}
					});
				} else {
					if(msg.what == 1) {
						// A successful but empty reply clears the list instead of leaving the old
						// rows.
						orderListListView.setAdapter(null);
					}
					UiHelper.ToastMessage(ErcOrderList.this, msg.what == 1 ? R.string.check_food_empty : R.string.http_exception_error);
				}
			}
		};
		getCheckFoodList();
		
		deleteHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				PD.dismiss();
				if(msg.what == 1) {
					// Only the exact reply "success" removes the row; any other text gets a retry
					// toast and leaves the list as it is.
					if(((String)msg.obj).equals("success")) {
						// 去除del list和更新UI
						checkFoods.remove(msg.arg1);
						listAdapter.notifyDataSetChanged();

						UiHelper.ToastMessage(ErcOrderList.this, R.string.check_food_del_ok);
					} else {
						UiHelper.ToastMessage(ErcOrderList.this, R.string.re_do_msg);
					}
				} else {
					UiHelper.ToastMessage(ErcOrderList.this, R.string.http_exception_error);
				}
			}
		};
		
		confirmHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				PD.dismiss();
				Bundle bundle = msg.getData();
				// On an exception setData is never called, so getData returns an empty Bundle and
				// this branch shows the network error.
				if(msg.what == 1 && bundle != null && !bundle.isEmpty()) {
					if(bundle.getString("MSG").equals("success")) {
						// 下订单成功，跳转到我的订单
						UiHelper.goMyOrderList(ErcOrderList.this);
					} else {
						UiHelper.ToastMessage(ErcOrderList.this, R.string.error_connect_system);
					}
				} else {
					UiHelper.ToastMessage(ErcOrderList.this, R.string.http_exception_error);
				}
			}
			
		};
		
	}
	/**
	 * 功能对话框中显示的条目
	 */
	private List<String> getMenuItem() {
		List<String> data = new ArrayList<String>();
		data.add("删除");
		return data;
	}
	
	/**
	 * 确认点餐功能（取all）
	 * view.OnClickListener
	 */
	public View.OnClickListener confirmOrder(final Context ctx) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setTitle(R.string.confirm_order_title);
				builder.setMessage(R.string.confirm_order_content);
				builder.setIcon(R.drawable.card);
				builder.setNegativeButton("取消", null);
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if(checkFoods == null || checkFoods.isEmpty()) {
									UiHelper.ToastMessage(ErcOrderList.this, R.string.check_food_empty);
								} else {
									PD.show();
									// 拼接最终点的菜品string1,2..
									StringBuffer foodIdItem = new StringBuffer();
									// Ids follow the list order, each with a trailing comma, for
									// example ids 3 and 7 give "3,7,".
									for(CheckFood itemFood: checkFoods) {
										foodIdItem.append(itemFood.getId()+",");
									}
									// 处理post需要的数据
									final Map<String, String> postData = new HashMap<String, String>();
									// Drops the last comma, so "3,7," becomes "3,7"; this is only
									// reached after the empty check, so the buffer holds at least
									// one comma.
									postData.put("ids", foodIdItem.toString().substring(0, foodIdItem.toString().length()-1));
									
									new Thread(){
										@Override
										public void run() {
											Message msg = new Message();
											msg.what = 1;
											Bundle bundle = new Bundle();
											try {
												// The server reply is passed back in the Bundle
												// under "MSG" and compared with "success" in
												// confirmHandler.
												String result = HttpUtil.postRequest("https://m.orderhost.example/API/Chefqq/apiSendCheckFood",postData);
												bundle.putString("MSG", result);
												msg.setData(bundle);
											} catch (Exception e) {
												msg.what = 0;
												e.printStackTrace();
											}

											confirmHandler.sendMessage(msg);
										}
									}.start();
								}
							}
						});
				builder.create();
				builder.show();
			}
		};
	}
	/**
	 * 取得orderList
	 */
	public void getCheckFoodList() {
		PD.show();
		new Thread(){
			@Override
			public void run() {
				Message msg = new Message();
				try {
					// what is set to 1 before the request, so only an exception changes it (to
					// -1). The handler reports anything other than 1 as a network error.
					msg.what = 1;
					String xmlData = HttpUtil.getRequest(URLs.PAD_ORDER_LIST+appContext.getCurrentTab());
					// The field is assigned before the message is sent, so orderListHandler reads
					// the new list when it runs.
					checkFoods = CheckFood.parse(xmlData);
					System.out.println(xmlData);
					msg.obj = xmlData;
				} catch (Exception e) {
					msg.what = -1;
					e.printStackTrace();
				}
				orderListHandler.sendMessage(msg);
			}
		}.start();
	}
}
