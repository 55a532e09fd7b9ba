/*
 * Runs the hand-written dish screen, where staff enter a dish that is not on the menu (category,
 * name, price, unit and quantity) and send it to the server. Each field button opens a small
 * dialog and, on confirm, writes the entered value back as its own text. The submit handler later
 * reads those texts back as the order data. Only the quantity label is changed by the +/- buttons.
 * Submission goes through PostFoodData: a background thread sends the request, and a Handler shows
 * the outcome on the UI thread.
 */
package com.zaltaren.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltaren.app.AppContext;
import com.zaltaren.app.AppManager;
import com.zaltaren.app.adapter.ListViewFoodUnit;
import com.zaltaren.app.bean.URLs;
import com.zaltaren.app.common.HttpUtil;
import com.zaltaren.app.common.StringUtils;
import com.zaltaren.app.common.UiHelper;
import com.zaltaren.hotel.R;
import com.zaltaren.util.GetHandWriteFoodClsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HandWriteFood extends Activity {
	
	private Button goBack, goIndex, myOrderBT;
	private Button numberMinus, numberAdd;
	private TextView numberTV;
	private Button clickInputFoodName, clickInputFoodPrice, clickInputFoodUnit, orderBT, foodClsButton;
	private TextView handWriteNumber;
	private InputMethodManager imm;
	/**
	 * Its text is sent as clsID on submit. It is handed, with its current text, to
	 * GetHandWriteFoodClsUtil when the category button is tapped.
	 */
	private Button hiddenClsField;
	
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setTheme(R.style.mainTheme);
        setContentView(R.layout.hand_write);
        
        // This activity registers itself only after finishAllActivity has run, so that call cannot
        // include this instance.
        AppManager.getAppManager().finishAllActivity();
        AppManager.getAppManager().addActivity(this);
        
        // Every dialog's buttons use this manager to close the soft keyboard, passing the clicked
        // button's window token.
        imm =  (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
        
        goBack = (Button) findViewById(R.id.go_back);
        goIndex = (Button) findViewById(R.id.go_index);
        goBack.setOnClickListener(UiHelper.goOrderFood(this));
        goIndex.setOnClickListener(UiHelper.goIndex(this));
        
        myOrderBT = (Button) findViewById(R.id.my_order_list);
		myOrderBT.setOnClickListener(UiHelper.myOrderList(this));
		
		/* 声明手写菜页面公用变量 */
		numberMinus = (Button) findViewById(R.id.num_minus);
		numberAdd = (Button) findViewById(R.id.num_add);
		numberTV= (TextView) findViewById(R.id.num_text);
		clickInputFoodName = (Button) findViewById(R.id.cus_food_name);
		clickInputFoodPrice = (Button) findViewById(R.id.cus_food_price);
		clickInputFoodUnit = (Button) findViewById(R.id.cus_food_unit);
		orderBT = (Button) findViewById(R.id.order_food);
		handWriteNumber = (TextView) findViewById(R.id.hand_write_num);
		foodClsButton = (Button) findViewById(R.id.cus_food_cls_btn);
		hiddenClsField = (Button) findViewById(R.id.hidden_cls);
		
		// 点击获取餐厅菜品类型
		foodClsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A new helper object is built on every tap; this activity keeps no reference to
				// it.
				new GetHandWriteFoodClsUtil(HandWriteFood.this, foodClsButton, hiddenClsField, hiddenClsField.getText().toString(), R.style.common_dialog);
			}
		});
		
		// 手写菜的数量
		handWriteNumber.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				// The dialog and its view are inflated fresh on each tap, so text typed into an
				// earlier quantity dialog is not kept.
				final View view = LayoutInflater.from(HandWriteFood.this).inflate(R.layout.input_food_num, null);  
				TextView dialogTitle = (TextView) view.findViewById(R.id.dialog_title);
				Button cancelBT = (Button)view.findViewById(R.id.dialog_cancel);
				Button okBT = (Button)view.findViewById(R.id.dialog_ok);
				dialogTitle.setText("输入数量");
				final Dialog mQuickDialog = new Dialog(HandWriteFood.this, R.style.common_dialog);
				mQuickDialog.setContentView(view);
				
				cancelBT.setOnClickListener(new View.OnClickListener() {        
					public void onClick(View v) {  
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						mQuickDialog.dismiss();
					} 
				});
				
				okBT.setOnClickListener(new View.OnClickListener() {        
					public void onClick(View v) {  
						// Looked up in the captured dialog view, not the activity, because the
						// EditText belongs to the inflated layout.
						EditText numED =  (EditText) view.findViewById(R.id.input_people_num);
						String num = numED.getText().toString();
						// 此时必须填写数字
						if (num.equals("")) {
							UiHelper.ToastMessage(HandWriteFood.this, "请输入数量！");
						} else {
							// The dialog closes only on non-empty input. The text goes into
							// numberTV as typed, and the +/- handlers and the submit request read
							// it from there.
							mQuickDialog.dismiss();
							imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
							numberTV.setText(num);
						}
					} 
				});
				mQuickDialog.show();

			}
		});
		
		// 提交手写菜
		orderBT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every value is read from the text of a widget, so whatever a dialog last wrote
				// is what gets submitted.
				String clsID = hiddenClsField.getText().toString();
				String foodName = clickInputFoodName.getText().toString();
				String foodPrice = clickInputFoodPrice.getText().toString();
				String foodUnit = clickInputFoodUnit.getText().toString();
				String num = numberTV.getText().toString();
				
				// Submission proceeds only when none of the three buttons still shows its prompt
				// text. The category id and quantity are not checked here and are sent as they
				// are.
				if (foodName.equals("点击输入菜名") || foodPrice.equals("点击输入单价") || foodUnit.equals("点击输入单位")) {
					UiHelper.ToastMessage(HandWriteFood.this, "请完整信息再提交");
				} else {
					
					AppContext app = (AppContext)getApplication();
					String duty = app.getDutyNo();
					// The table id and login uid are numbers in AppContext; appending "" turns
					// them into strings for the parameter map.
					String tabID = app.getCurrentTab() + "";
					String tradeNo = app.getTradeNo();
					String uid = app.getLoginUid() + "";
					
					Map<String, String> post = new HashMap<String, String>();
					post.put("clsID", clsID);
					post.put("foodName", foodName);                            // 菜式名称
					post.put("foodPrice", foodPrice);						   // 手写菜单价格
					post.put("foodUnit", foodUnit); 
					post.put("num", num);                                      // 数量
					post.put("table_id", tabID);
					post.put("duty", duty);
					post.put("order_staff", uid);
					// These nine keys make up the request body that PostFoodData posts to
					// URLs.HAND_WRITE_FOOD.
					post.put("trade_no", tradeNo);
					
					/* 提交数据到服务器，成功则跳转到我的订单界面 */
					new PostFoodData(HandWriteFood.this, post).postData();
				}
				
			}
		});
		
		// 点击菜式名称的对话框
		clickInputFoodName.setOnClickListener(new View.OnClickListener() {        
			public void onClick(View v) {  
				final View view = LayoutInflater.from(HandWriteFood.this).inflate(R.layout.input_food_name_dialog, null);  
				TextView dialogTitle = (TextView) view.findViewById(R.id.dialog_title);
				Button cancelBT = (Button)view.findViewById(R.id.dialog_cancel);
				Button okBT = (Button)view.findViewById(R.id.dialog_ok);
				dialogTitle.setText("输入菜名");
				final Dialog mQuickDialog = new Dialog(HandWriteFood.this, R.style.common_dialog);
				mQuickDialog.setContentView(view);
				
				cancelBT.setOnClickListener(new View.OnClickListener() {        
					public void onClick(View v) {  
						// 隐藏输入法
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						
						mQuickDialog.dismiss();
					} 
				});
				
				okBT.setOnClickListener(new View.OnClickListener() {        
					public void onClick(View v) {  
						EditText foodNameDialogED =  (EditText) view.findViewById(R.id.dialog_food_name);
						String foodName = foodNameDialogED.getText().toString();
						// 此时必须填写菜名
						if (foodName.equals("")) {
							// On empty input the button is reset to its prompt text and the dialog
							// stays open, so the submit check keeps blocking until a name is
							// given.
							clickInputFoodName.setText("点击输入菜名");
							UiHelper.ToastMessage(HandWriteFood.this, "请输入菜式名称！");
						} else {
							// 隐藏输入法
							imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
							
							mQuickDialog.dismiss();
							clickInputFoodName.setText(foodName);
						}
					} 
				});
				mQuickDialog.show();

			}
		});
		
		// 点击输入单价
		clickInputFoodPrice.setOnClickListener(new View.OnClickListener() {        
			public void onClick(View v) {  
				final View view = LayoutInflater.from(HandWriteFood.this).inflate(R.layout.input_food_price_dialog, null);  
				TextView dialogTitle = (TextView) view.findViewById(R.id.dialog_title);
				Button cancelBT = (Button)view.findViewById(R.id.dialog_cancel);
				Button okBT = (Button)view.findViewById(R.id.dialog_ok);
				dialogTitle.setText("输入单价");
				final Dialog mQuickDialog = new Dialog(HandWriteFood.this, R.style.common_dialog);
				mQuickDialog.setContentView(view);
				
				cancelBT.setOnClickListener(new View.OnClickListener() {        
					public void onClick(View v) {  
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						mQuickDialog.dismiss();
					} 
				});
				
				okBT.setOnClickListener(new View.OnClickListener() {        
					public void onClick(View v) {  
						EditText foodPriceDialogED =  (EditText) view.findViewById(R.id.dialog_food_price);
						String foodPrice = foodPriceDialogED.getText().toString();
						// 此时必须填写价格
						if (foodPrice.equals("")) {
							// Same rule as the name dialog: an empty price puts the prompt back
							// and leaves the dialog open.
							clickInputFoodPrice.setText("点击输入单价");
							UiHelper.ToastMessage(HandWriteFood.this, "请输入单价！");
						} else {
							imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
							mQuickDialog.dismiss();
							clickInputFoodPrice.setText(foodPrice);
						}
					} 
				});
				mQuickDialog.show();

			}
		});
		
		// 点击输入单位
		clickInputFoodUnit.setOnClickListener(new View.OnClickListener() {        
			public void onClick(View v) {  
				// Reuses the send_order_dialog layout: its list shows the preset units and its
				// text field holds the chosen or typed unit.
				final View view = LayoutInflater.from(HandWriteFood.this).inflate(R.layout.send_order_dialog, null);  
				TextView dialogTitle = (TextView) view.findViewById(R.id.dialog_title);
				ListView listview = (ListView)view.findViewById(R.id.send_require_listview);
				final EditText ed = (EditText)view.findViewById(R.id.send_require);
				Button cancelBT = (Button)view.findViewById(R.id.dialog_cancel);
				Button okBT = (Button)view.findViewById(R.id.dialog_ok);
				dialogTitle.setText("选择或输入单位");
				final Dialog unitDialog = new Dialog(HandWriteFood.this, R.style.common_dialog);
				unitDialog.setContentView(view);
				
				cancelBT.setOnClickListener(new View.OnClickListener() {        
					public void onClick(View v) {  
						unitDialog.dismiss();
					} 
				});
				
				okBT.setOnClickListener(new View.OnClickListener() {        
					public void onClick(View v) {  
						// OK takes whatever is in the text field, so a unit typed by hand is
						// accepted as well as one picked from the list.
						String unitED = ed.getText().toString();
						
						// 此时必须填写单位
						if (unitED.equals("")) {
							clickInputFoodUnit.setText("点击输入单位");
							UiHelper.ToastMessage(HandWriteFood.this, "请输入单位！");
						} else {
							// 隐藏软键盘
							imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
							
							unitDialog.dismiss();
							clickInputFoodUnit.setText(unitED);
						}
						
					} 
				});
				
				// ListView的对应菜的单位
				final List<String> units = unitData();
				ListViewFoodUnit adapter = new ListViewFoodUnit(HandWriteFood.this, units);
				listview.setAdapter(adapter);
				// unitData always returns twelve entries, so index 0 exists and the field starts
				// filled with the first unit.
				ed.setText(units.get(0));
				listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// The adapter is built from the same units list, so the clicked position
						// arg2 indexes straight into it.
						ed.setText(units.get(arg2));
					}
				});
				
				unitDialog.show();

			}
		});
		
		numberAdd.setOnClickListener(new View.OnClickListener() {        
			public void onClick(View v) {  
				// Parses the current quantity with 1 passed as the default and adds one. For
				// example, "3" becomes "4".
				int orderNum = StringUtils.toInt(numberTV.getText().toString(), 1);
				orderNum++;
				numberTV.setText(orderNum + "");
			}
		});
		
		numberMinus.setOnClickListener(new View.OnClickListener() {        
			public void onClick(View v) {  
				int orderNum = StringUtils.toInt(numberTV.getText().toString(), 1);
				// The quantity never goes below 1: when it is "1", Minus leaves the label
				// unchanged.
				if (orderNum > 1) {
					orderNum--;
					numberTV.setText(orderNum + "");
				}
			}
		});
    }
    
    /**
	 * 手写菜可选的单位
	 * 
	 * @return 单位列表
	 */
	private List<String> unitData() {
		// A new list is built on each call, so the adapter of each unit dialog gets its own copy.
		List<String> unit = new ArrayList<String>();
		unit.add("份");
		unit.add("例");
		unit.add("中");
		unit.add("大");
		unit.add("斤");
		unit.add("只");
		unit.add("个");
		unit.add("条");
		unit.add("盒");
		unit.add("碗");
		unit.add("碟");
		unit.add("席");
		return unit;
	}
    
    /**
     * Back and Home key events are consumed here, so Back does not close this screen and leaving
     * goes through the on-screen buttons.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {  
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_HOME) {  
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

	/**
	 * Sends one hand-written dish to the server: a loading dialog is shown, a worker thread posts
	 * rawParams, and the reply is passed back through a Message to handler on the UI thread.
	 */
	class PostFoodData {

		private Context ctx;
		private Dialog PD;
		private Handler handler;
		private Map<String, String> rawParams;
		
		PostFoodData(Context context, Map<String, String> data) {
			ctx = context;
			rawParams = data;
			// The loading dialog is only created here. postData shows it and the handler dismisses
			// it.
			PD = UiHelper.createLoadingDialog(ctx, "提交中，请稍后~");
		}
		
		public void postData() {
			PD.show();
			
			// The no-argument Handler binds to the calling thread's Looper; postData runs from a
			// click listener, so that is the UI thread. It must be assigned before the thread
			// starts, because run() uses this field.
			handler = new Handler() {
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// Dismissed before the result is checked, so the loading dialog closes on
					// success, on a server error and on a network failure alike.
					PD.dismiss();
					Bundle bundle = msg.getData();
					
					// what is 1 only when postRequest returned without throwing. Even then, the
					// screen moves to the order list only if the body is exactly "success"; any
					// other reply shows the server-error toast.
					if (msg.what == 1) { 
						
						String result = bundle.getString("result");
						
						if (result != null && result.equals("success")) {
							UiHelper.goMyOrderList(HandWriteFood.this);
						} else {
							UiHelper.ToastMessage(ctx, "服务器异常!");
						}
					} else
						UiHelper.ToastMessage(ctx, R.string.network_not_connected);
				}
			};
			
			new Thread() {
				public void run() {
					
					/* 定义消息 */
					Message msg = new Message();
					// -1 is the failure marker. It stays set if postRequest throws, and the
					// handler then shows the network message.
					msg.what = -1;
					
					/* 定义消息数据 */
					Bundle bundle = new Bundle();
					
					try {
						String result = HttpUtil.postRequest(URLs.HAND_WRITE_FOOD, rawParams);
						msg.what = 1;
						bundle.putString("result", result);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The bundle is attached in both cases; after an exception it is empty, and
					// the handler does not read it.
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
			}.start();
		}
	}
}
