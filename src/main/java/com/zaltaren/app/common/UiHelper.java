/*
 * Static helpers used by the app's screens for navigation, small input dialogs, loading
 * indicators, toasts and price arithmetic. The navigation helpers either return click listeners or
 * act at once; most start a target activity and then call finishAllActivity on the AppManager
 * singleton. The ordering entries first read the table status from the AppContext application
 * object and refuse with a toast when it is "2". The input helpers each inflate a layout, build a
 * Dialog with the common_dialog style and wire cancel and OK buttons; they read the text field
 * input_people_num only when OK is pressed and write the result into a caller's Button or
 * EditText. Network work (crash upload, price change) runs on a plain new Thread through HttpUtil,
 * and the price change reports back only through the caller's Handler.
 */
package com.zaltaren.app.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltaren.app.AppContext;
import com.zaltaren.app.AppManager;
import com.zaltaren.app.adapter.ListViewMenuItem;
import com.zaltaren.app.bean.URLs;
import com.zaltaren.app.ui.ChangeFoodDetail;
import com.zaltaren.app.ui.ErcOrderList;
import com.zaltaren.app.ui.FoodDetail;
import com.zaltaren.app.ui.HandWriteFood;
import com.zaltaren.app.ui.HandWriteFood2;
import com.zaltaren.app.ui.IndexActivity;
import com.zaltaren.app.ui.Main;
import com.zaltaren.app.ui.MenuList;
import com.zaltaren.app.ui.MyOrderList;
import com.zaltaren.hotel.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * UI 帮助类
 */
public class UiHelper {
	/**
	 * Shows msg as a long toast; the other overloads differ only in the message type or the
	 * duration.
	 */
	public static void ToastMessage(Context cont, String msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * The int goes to Toast.makeText as a string resource id, not as text, so a plain number must
	 * be turned into a String and passed to the overload above.
	 */
	public static void ToastMessage(Context cont, int msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * time is handed straight to Toast as the duration, so callers pass Toast.LENGTH_SHORT or
	 * Toast.LENGTH_LONG.
	 */
	public static void ToastMessage(Context cont, String msg, int time) {
		Toast.makeText(cont, msg, time).show();
	}

	public static void ToastMessage(Context cont, int msg, int type) {
		Toast.makeText(cont, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * 返回上一页
	 * @param activity
	 * @return
	 */
	public static View.OnClickListener finish(final Activity activity){
		// The returned listener keeps a reference to activity and finishes it on each click,
		// returning to whatever screen lies beneath it.
		return new View.OnClickListener() {
			public void onClick(View v) {
				activity.finish();
			}
		};
	}
	
	/**
	 * 返回主页面
	 * @param activity
	 * @return
	 */
	public static View.OnClickListener goIndex(final Activity activity){
		return new View.OnClickListener() {
			public void onClick(View v) {
				// Starts IndexActivity first and only then calls finishAllActivity; every helper
				// here that clears screens uses this same order.
				Intent intent = new Intent(activity, IndexActivity.class);
		        activity.startActivity(intent);
		        AppManager.getAppManager().finishAllActivity();
			}
		};
	}
	
	/**
	 * 开台
	 * @param activity
	 * @return
	 */
	public static View.OnClickListener goOpenTable(final Activity activity){
		return new View.OnClickListener() {
			public void onClick(View v) {
				// Same start-then-finishAllActivity sequence as goIndex, with Main as the target.
				Intent intent = new Intent(activity, Main.class);
		        activity.startActivity(intent);
		        AppManager.getAppManager().finishAllActivity();
			}
		};
	}
	
	/**
	 * 跳转到手写单输入界面
	 * @param activity
	 * @return
	 */
	public static View.OnClickListener goHandWriteFood(final Activity activity){
		return new View.OnClickListener() {
            public void onClick(View v) {
            	// The application object must be an AppContext; the table status and name are read
            	// when the view is clicked, not when the listener is created.
            	AppContext appContext = (AppContext)activity.getApplication();
            	// Status "2" blocks ordering: the user sees the table name with a notice, and no
            	// screen change happens.
            	if(appContext.getTableStatus().equals("2")){
            		UiHelper.ToastMessage(activity, appContext.getTableName() + "已暂结，无法点菜！");
				}else{
					Intent intent = new Intent(activity, HandWriteFood.class);
				    activity.startActivity(intent);
				    AppManager.getAppManager().finishAllActivity();
				}
            }
        };
	}
	
	/**
	 * 选择手写单类型后跳转到对应的手写单输入界面
	 * @param activity
	 * @return
	 */
	public static View.OnClickListener selectHandWriteType(final Activity activity){
		return new View.OnClickListener() {
			public void onClick(View v) {
				// The two labels are shown in this order, so list position 0 maps to HandWriteFood
				// and position 1 to HandWriteFood2 in the item handler below.
				final List<String> data = new ArrayList<String>();
				data.add("单品手写单");
				data.add("混合手写单");
				
				// A fresh layout and Dialog are built on every click, so each tap shows a new
				// menu.
				View view = LayoutInflater.from(activity).inflate(R.layout.order_list_item_menu, null);
		        TextView dialogTitle = (TextView) view.findViewById(R.id.dialog_title);
				final ListView itemMenu = (ListView) view.findViewById(R.id.order_item_menu);
				final ListViewMenuItem adapter = new ListViewMenuItem(activity, data);
				itemMenu.setAdapter(adapter);
				dialogTitle.setText("手写单");
				
				final Dialog foodToolMenu = new Dialog(activity, R.style.common_dialog);
				foodToolMenu.setContentView(view);
				foodToolMenu.show();
				
				itemMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Dismissing first means the menu closes even when the status check below
						// refuses the choice.
						foodToolMenu.dismiss();
						
						// Each branch repeats the table status check of goHandWriteFood, so
						// neither handwriting screen opens for status "2".
						if(position == 0){
							AppContext appContext = (AppContext)activity.getApplication();
			            	if(appContext.getTableStatus().equals("2")){
			            		UiHelper.ToastMessage(activity, appContext.getTableName() + "已暂结，无法点菜！");
			            	}else{
			            		Intent intent = new Intent(activity, HandWriteFood.class);
				            	activity.startActivity(intent);
				                AppManager.getAppManager().finishAllActivity();
			            	}
						}
						
						if(position == 1){
							AppContext appContext = (AppContext)activity.getApplication();
			            	if(appContext.getTableStatus().equals("2")){
			            		UiHelper.ToastMessage(activity, appContext.getTableName() + "已暂结，无法点菜！");
			            	}else{
			            		Intent intent = new Intent(activity, HandWriteFood2.class);
				            	activity.startActivity(intent);
				                AppManager.getAppManager().finishAllActivity();
			            	}
						}
					}
				});
			}
		};
	}
	
	/**
	 * 开启高级别的手写单
	 * @param activity
	 * @return
	 */
	public static View.OnLongClickListener goAdvantWriteFood(final Activity activity){
		return new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				// Goes straight to HandWriteFood2, skipping the type menu of selectHandWriteType,
				// under the same table status check.
				AppContext appContext = (AppContext)activity.getApplication();
            	if(appContext.getTableStatus().equals("2")){
            		UiHelper.ToastMessage(activity, appContext.getTableName() + "已暂结，无法点菜！");
				}else{
					Intent intent = new Intent(activity, HandWriteFood2.class);
				    activity.startActivity(intent);
				    AppManager.getAppManager().finishAllActivity();
				}
				// Returning true consumes the long press, so the view's ordinary click listener is
				// not also fired after it.
				return true;
			}
		};
	}
	
	/**
	 * 跳转到我的订单
	 * @param activity
	 */
	public static void goMyOrderList(final Activity activity){
		// Acts at once instead of returning a listener; myOrderList below wraps the same three
		// steps in a click listener.
		Intent intent = new Intent(activity, MyOrderList.class);
        activity.startActivity(intent);
        AppManager.getAppManager().finishAllActivity();
	}
	
	/**
	 * 跳转到二次订单
	 * @param activity
	 */
	public static void goErcOrder(final Activity activity){
		// Same immediate start-then-finishAllActivity sequence as goMyOrderList, targeting
		// ErcOrderList.
		Intent intent = new Intent(activity, ErcOrderList.class);
        activity.startActivity(intent);
        AppManager.getAppManager().finishAllActivity();
	}
	
	/**
	 * 跳转到订单列表
	 * @param activity
	 * @return
	 */
	public static View.OnClickListener myOrderList(final Activity activity){
		return new View.OnClickListener() {
            public void onClick(View v) {
            	Intent intent = new Intent(activity, MyOrderList.class);
                activity.startActivity(intent);
                AppManager.getAppManager().finishAllActivity();
            }
        };
	}
	
	/**
	 * 跳转到菜单列表
	 * @param activity
	 * @return
	 */
	public static View.OnClickListener goOrderFood(final Activity activity){
		return new View.OnClickListener() {
            public void onClick(View v) {
            	// Same steps as dumpOrderFood, but deferred until the view is clicked.
            	Intent intent = new Intent(activity, MenuList.class);
                activity.startActivity(intent);
                AppManager.getAppManager().finishAllActivity();
            }
        };
	}
	
	/**
	 * 跳转到菜单列表
	 * @param activity
	 */
	public static void dumpOrderFood(final Activity activity){
    	Intent intent = new Intent(activity, MenuList.class);
        activity.startActivity(intent);
        AppManager.getAppManager().finishAllActivity();
	}
	
	/**
	 * 跳转到菜品详情页面
	 * @param activity
	 * @param foodID
	 * @return
	 */
	public static View.OnClickListener goFoodInfo(final Activity activity, final int foodID){
		return new View.OnClickListener() {
            public void onClick(View v) {
            	AppContext appContext = (AppContext)activity.getApplication();
            	// Unlike the other navigation helpers, this one never calls finishAllActivity, so
            	// the current activity stays under FoodDetail.
            	if(appContext.getTableStatus().equals("2")){
            		UiHelper.ToastMessage(activity, appContext.getTableName() + "已暂结，无法点菜！");
            	}else{
            		Intent intent = new Intent(activity, FoodDetail.class);
            		// FoodDetail receives the id as an int extra under the key "foodID"; the value
            		// is fixed when the listener is created.
            		intent.putExtra("foodID", foodID);
                	activity.startActivity(intent);
            	}
            }
        };
	}
	
	/**
	 * 跳转到修改菜转详情页面
	 * @param activity
	 * @param foodID
	 * @param modiID
	 */
	public static void goModiFoodInfo(final Activity activity, final int foodID, final int modiID){
		// Both ids travel as int extras "foodID" and "modiID"; unlike goFoodInfo, there is no
		// table status check, and finishAllActivity runs afterwards.
		Intent intent = new Intent(activity, ChangeFoodDetail.class);
		intent.putExtra("foodID", foodID);
		intent.putExtra("modiID", modiID);
    	activity.startActivity(intent);
    	AppManager.getAppManager().finishAllActivity();
	}
	
	/** 
	 * 获取进度对话框 
	 * @param ctx
	 * @param title
	 * @param content
	 * @return
	 */
	public static ProgressDialog getProDialog(Context ctx, String title, String content) {
		// Returned unshown; because setCancelable(false) stops the back key from closing it, the
		// caller must dismiss it when its work ends.
		ProgressDialog pd = new ProgressDialog(ctx);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);  
        pd.setTitle(title);  
        pd.setMessage(content);
        pd.setCancelable(false);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setIndeterminate(false);
        return pd;
	}
	
	/**
	 * 加载过程，一个详情的加载对话框
	 * @param context
	 * @param msg
	 * @return
	 */
	public static Dialog createLoadingDialog(Context context, String msg) { 
    	
        LayoutInflater inflater = LayoutInflater.from(context);
        // The loading_dialog layout must hold the views img and tipTextView that are looked up
        // next.
        View v = inflater.inflate(R.layout.loading_dialog, null);// 得到加载view
        ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
        TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);// 提示文字
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
        // The animation starts on the image before the dialog exists, so it is already running
        // when the caller calls show().
        spaceshipImage.startAnimation(hyperspaceJumpAnimation);
        tipTextView.setText(msg);// 设置加载信息
       
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog
        loadingDialog.setCancelable(true);// 是否可以按“返回键”消失
        loadingDialog.setContentView(v);// 设置布局
        // Returned unshown; the caller is responsible for show() and dismiss().
        return loadingDialog;

    }
	
	/**
	 * 得到自定义的progressDialog
	 * 
	 * @param context
	 * @param msg
	 * @return
	 */
    public static Dialog createLoadingDialog(Context context, int msg) {

        LayoutInflater inflater = LayoutInflater.from(context);
       
        View v = inflater.inflate(R.layout.loading_dialog, null);// 得到加载view
        
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
        
        ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
        TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);// 提示文字
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
        spaceshipImage.startAnimation(hyperspaceJumpAnimation);
        // setText with an int treats msg as a string resource id, not as a number to display.
        tipTextView.setText(msg);// 设置加载信息
       
        Dialog loadingDialog = new Dialog(context,R.style.loading_dialog);// 创建自定义样式dialog
        loadingDialog.setCancelable(true);// 是否可以按“返回键”消失
        // Only the dialog_view LinearLayout found inside the inflated view becomes the content,
        // sized to fill the window in both directions.
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
        return loadingDialog;

    }
    
    /** 
	 * 获取基本的dialog 
	 * @param ctx
	 * @param layoutID
	 * @return
	 */
	public static AlertDialog.Builder  getDialog(Context ctx, int layoutID, String title, DialogInterface.OnClickListener okFun) {
		LayoutInflater layout = LayoutInflater.from(ctx);
        // The view is inflated without a parent and is not returned, so its fields can only be
        // reached through the dialog the caller builds.
        View view = layout.inflate(layoutID, null);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);// 得到AlertDialog构造器
        builder.setTitle(title);// 设置标题
        builder.setView(view);// 设置布局文件
        builder.setPositiveButton("确定", okFun);               
        builder.setNegativeButton("取消", null);
        // The built dialog is discarded; the caller gets the builder and must create or show the
        // dialog itself. OK runs okFun and closes the dialog; cancel only closes it.
        builder.create();// AlertDialog创建
        
        return builder;
	}
	
	/**
	 * 发送App异常崩溃报告
	 * 
	 * @param cont
	 * @param crashReport
	 */
	public static void sendAppCrashReport(final Context cont,
			final String crashReport) {
		// The reboot_app_dialog layout must hold dialog_title, dialog_ok and message.
		View view = LayoutInflater.from(cont).inflate(R.layout.reboot_app_dialog, null);
		        TextView dialogTitle = (TextView) view.findViewById(R.id.dialog_title);
				Button okBT = (Button) view.findViewById(R.id.dialog_ok);
				TextView message = (TextView) view.findViewById(R.id.message);
				okBT.setText(R.string.sure);
				dialogTitle.setText(R.string.app_error);
				message.setText(R.string.app_error_message);
				message.setTextColor(Color.WHITE);
				
				final Dialog mQuickDialog = new Dialog(cont, R.style.common_dialog);
				mQuickDialog.setContentView(view);
				// Not cancelable, so the only way out is OK, which dismisses the dialog and calls
				// AppExit on the AppManager.
				mQuickDialog.setCancelable(false);
				okBT.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mQuickDialog.dismiss();
						AppManager.getAppManager().AppExit(cont);
					}
				});
				mQuickDialog.show();
				// The upload starts right after show() on its own thread and does not depend on
				// the OK button being pressed.
				new Thread() {
					public void run() {
						// The whole report goes as one form field named "log"; any failure is only
						// printed as a stack trace, and the user sees no difference.
						Map<String, String> postExc = new HashMap<String, String>();
						postExc.put("log", crashReport);
						try {
							HttpUtil
									.postRequest(
											"http://crash-log.example/Admin/index.php/Utils/uploadLog",
											postExc);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
	}
	
	/**
	 * 对一个模块自动计算单元的价格
	 * 
	 * @param cont
	 * @param objButton
	 * @param addButton
	 * @param title
	 * @param imm
	 * @param type
	 * @return
	 */
	public static View.OnClickListener fillFloatForButton(final Context cont,
			final Button objButton, final Button addButton,
			final String title, final String msg, final InputMethodManager imm,
			final int type) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				LayoutInflater layout = LayoutInflater.from(cont);
				// type 1 selects input_text and any other value input_food_num; both layouts must
				// provide dialog_title, dialog_cancel, dialog_ok and input_people_num, since the
				// same ids are looked up for either.
				int res = R.layout.input_food_num;
				if(type == 1){
					res = R.layout.input_text;
				}
				final View view = layout.inflate(res, null);
				        TextView dialogTitle = (TextView) view.findViewById(R.id.dialog_title);
						Button cancelBT = (Button) view.findViewById(R.id.dialog_cancel);
						Button okBT = (Button) view.findViewById(R.id.dialog_ok);
						
						dialogTitle.setText(title);
						
						// A new Dialog is created per click, so repeated clicks each open a fresh,
						// empty input.
						final Dialog mQuickDialog = new Dialog(cont, R.style.common_dialog);
						mQuickDialog.setContentView(view);
						
						cancelBT.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								// v here is the cancel button; its window token lets imm close the
								// soft keyboard before the dialog goes away.
								imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
								mQuickDialog.dismiss();
							}
						});
						
						okBT.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								
								// The field is read only when OK is pressed, from the view
								// captured when the dialog was built.
								EditText inputED = (EditText) view
										.findViewById(R.id.input_people_num);
								String input = inputED.getText()
										.toString();

								// An empty entry shows the caller's msg and leaves the dialog open
								// for another try; any other text, even spaces, is accepted as is.
								if (input.equals("")) {
									UiHelper.ToastMessage(cont, msg);
								} else {
									mQuickDialog.dismiss();

									imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
									// The raw text goes onto objButton unparsed; autoCal runs with
									// it to fill the second button only when addButton is given.
									objButton.setText(input);
									if(addButton != null){
										autoCal(input, addButton);
									}
								}
							}
						});
						mQuickDialog.show();
			}
		};
	}
	
	/**
	 * 弹出输入框，把输入的内容填到按钮上
	 * 
	 * @param cont
	 * @param objButton
	 * @param title
	 * @param imm
	 * @param type
	 */
	public static void fillFloatForText(final Context cont,
			final Button objButton, final String title, final String msg,
			final InputMethodManager imm, final int type) {
		
				// Builds the same dialog as fillFloatForButton, but shows it at once rather than
				// on a click, and has no second button to update.
				LayoutInflater layout = LayoutInflater.from(cont);
				int res = R.layout.input_food_num;
				if(type == 1){
					res = R.layout.input_text;
				}
				final View view = layout.inflate(res, null);
				        TextView dialogTitle = (TextView) view.findViewById(R.id.dialog_title);
						Button cancelBT = (Button) view.findViewById(R.id.dialog_cancel);
						Button okBT = (Button) view.findViewById(R.id.dialog_ok);
						
						dialogTitle.setText(title);
						
						final Dialog mQuickDialog = new Dialog(cont, R.style.common_dialog);
						mQuickDialog.setContentView(view);
						
						cancelBT.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
								mQuickDialog.dismiss();
							}
						});
						
						okBT.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								
								EditText inputED = (EditText) view
										.findViewById(R.id.input_people_num);
								String input = inputED.getText()
										.toString();

								// Empty text keeps the dialog open with msg as a toast; otherwise
								// the text replaces objButton's label and the keyboard is hidden.
								if (input.equals("")) {
									UiHelper.ToastMessage(cont, msg);
								} else {
									mQuickDialog.dismiss();

									imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
									objButton.setText(input);
								}
							}
						});
						mQuickDialog.show();
	}
	
	/**
	 * 自动计算单价
	 * 
	 * @param num
	 * @param bt
	 */
	public static void autoCal(String num, Button bt) {
		// Parses num with StringUtils.toFloat and writes priceFee times numFee, formatted with
		// "#.#", into bt.
		float priceFee = StringUtils.toFloat(num);
		float numFee = 0;

		// 格式化为最多1位小数
		DecimalFormat decimal = new DecimalFormat("#.#");
		String str = decimal.format(priceFee * numFee);
		bt.setText(str);
	}
	
	/**
	 * 通过数量计算价格 一次性前加
	 */
	public static void countAddMoneyByNum(final Context cont,
			final Button objButton, final Button numberButton,
			final InputMethodManager imm) {
		// The quantity comes from numberButton's label; an empty label stops here with a toast,
		// and no dialog is shown.
		if (numberButton.getText().toString().equals("")) {
			ToastMessage(cont, "该项没有输入数量，无法执行！");
		} else {
			final View view = LayoutInflater.from(cont).inflate(R.layout.input_food_num, null);
			TextView dialogTitle = (TextView) view.findViewById(R.id.dialog_title);
			Button cancelBT = (Button) view.findViewById(R.id.dialog_cancel);
			Button okBT = (Button) view.findViewById(R.id.dialog_ok);
			dialogTitle.setText("输入加工费的单价");
			EditText unitFeeED = (EditText) view.findViewById(R.id.input_people_num);
			// The hint is set on this instance; the OK handler looks up the same field again by
			// id.
			unitFeeED.setHint("加工费单价");
			
			final Dialog mQuickDialog = new Dialog(cont, R.style.common_dialog);
			mQuickDialog.setContentView(view);
			
			cancelBT.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					mQuickDialog.dismiss();
				}
			});
			
			okBT.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					// 一次性加价
					EditText unitFeeED = (EditText) view
							.findViewById(R.id.input_people_num);
					String unitFee = unitFeeED.getText().toString();

					// An empty unit fee keeps the dialog open and asks again.
					if (unitFee.equals("")) {
						UiHelper.ToastMessage(cont, "请输入加工费的单价！");
					} else {
						mQuickDialog.dismiss();
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						// 用加价的算法，加价=单价*（点单加价份数）
						float priceFee = StringUtils.toFloat(unitFee);
						// The quantity label is read again at OK time, so an edit to numberButton
						// made while the dialog is open is used.
						float numFee = StringUtils.toFloat(numberButton
								.getText().toString());
						// 格式化为最多1位小数
						DecimalFormat decimal = new DecimalFormat("#.#");
						// For example, a unit fee of "1.5" and a quantity of "3" give 4.5 and the
						// label "4.5"; "10" and "2" give 20 and "20", because "#.#" drops a zero
						// fraction.
						String str = decimal.format(priceFee * numFee);
						objButton.setText(str);
					}
				}
			});
			mQuickDialog.show();
		}
	}
	
	/**
	 * 修改一个普通菜式的价格
	 * 
	 * @param imm
	 * @param mContext
	 * @param foodInfoID
	 * @param hander
	 */
	public static void modiFoodPrice(final InputMethodManager imm,
			final Context mContext, final String foodInfoID,
			final Handler hander) {
		
		// The input_food_num layout supplies the title, both buttons and the price field
		// input_people_num.
		final  View view = LayoutInflater.from(mContext).inflate(R.layout.input_food_num, null);
		        TextView dialogTitle = (TextView) view.findViewById(R.id.dialog_title);
                Button cancelBT = (Button) view.findViewById(R.id.dialog_cancel);
                Button okBT = (Button) view.findViewById(R.id.dialog_ok);
				
				dialogTitle.setText("修改目前单位下的单价");
				
				final Dialog mQuickDialog = new Dialog(mContext, R.style.common_dialog);
				mQuickDialog.setContentView(view);
				
				cancelBT.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						mQuickDialog.dismiss();
					}
				});
				
				okBT.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						EditText priceTV = (EditText) view
								.findViewById(R.id.input_people_num);
						// The price is sent as typed; only the empty string is rejected here.
						final String price = priceTV.getText().toString();
						if (price.equals("")) {
							UiHelper.ToastMessage(mContext, "请输入单价！");
						} else {
							// The request runs on a new thread, and the dialog is dismissed right
							// after start(), so it closes before the server replies.
							new Thread() {
								public void run() {
									Message message = new Message();
									// 向服务器传送修改价格
									Map<String, String> post = new HashMap<String, String>();
									post.put("fid", foodInfoID);
									post.put("price", price);
									String msg;
									try {
										msg = HttpUtil.postRequest(URLs.MODI_PRICE, post);
										// On success the Handler gets what=1 with a Bundle holding
										// fid (converted by StringUtils.toInt with 0 as its
										// default argument), the server reply as msg, and the
										// price that was sent.
										message.what = 1;
										Bundle bundle = new Bundle();
										bundle.putInt("fid",
												StringUtils.toInt(foodInfoID, 0));
										bundle.putString("msg", msg);
										bundle.putString("price", price);
										message.setData(bundle);
									} catch (Exception e) {
										e.printStackTrace();
										// On any exception what is -1 and no data is attached, so
										// the caller's Handler must check what before reading the
										// Bundle.
										message.what = -1;
									}
									// sendMessage hands the Message to the Handler's own thread,
									// so UI updates belong in the caller's handleMessage, not in
									// this worker.
									hander.sendMessage(message);
								}
							}.start();
							mQuickDialog.dismiss();
						}
					}
				});
				
				mQuickDialog.show();
	}
	
	/**
	 * 执行计算加价数量盒子
	 * 
	 * @param imm
	 * @param mContext
	 * @param moneyBox
	 * @param specialTextBox
	 * @param tips
	 * @param specialText
	 * @param isRelateNum
	 * @param baseMoney
	 */
	public static void excAdvAddNumBox(final InputMethodManager imm,
			final Context mContext, final Button moneyBox,
			final EditText specialTextBox, final String tips,
			final String specialText, final int isRelateNum,
			final String baseMoney) {
		// Both amounts are read once, when the method is called; the dialog result later adds to
		// this captured original, not to whatever moneyBox shows at OK time.
		final float originalAddMoney = StringUtils.toFloat(moneyBox.getText()
				.toString());
		final float advBaseMoney = StringUtils.toFloat(baseMoney);
		// 格式化为最多1位小数
		final DecimalFormat decimal = new DecimalFormat("#.#");
		// 判断是数量关联加价还是价格加价
		if (isRelateNum == 0) { // 独立价格加价组，直接固定价格和加价组名称
			// isRelateNum 0 applies the fixed surcharge at once with no dialog; 1 asks for a count
			// first; any other value leaves both boxes untouched.
			specialTextBox.setText(specialText);
			// 计算价格，并显示到UI
			String newAddMoney = decimal.format(originalAddMoney
					+ advBaseMoney);
			// With moneyBox "5" and baseMoney "2" this writes "7"; "#.#" keeps at most one decimal
			// and drops a zero fraction.
			moneyBox.setText(newAddMoney);
		} else if (isRelateNum == 1) { // 调用关联数量的加价组，需要多次点击操作
			// 先弹出调用的标题框
			LayoutInflater layout = LayoutInflater.from(mContext);
			final View view = layout.inflate(R.layout.input_food_num, null);
			        TextView dialogTitle = (TextView) view.findViewById(R.id.dialog_title);
					Button cancelBT = (Button) view.findViewById(R.id.dialog_cancel);
					Button okBT = (Button) view.findViewById(R.id.dialog_ok);
					
					// tips serves as both the title text and its hint, and again as the toast for
					// a refused count.
					dialogTitle.setText(tips);
					dialogTitle.setHint(tips);
					
					final Dialog mQuickDialog = new Dialog(mContext, R.style.common_dialog);
					mQuickDialog.setContentView(view);
					// Not cancelable, so only the two buttons close it; cancel leaves moneyBox and
					// specialTextBox as they were.
					mQuickDialog.setCancelable(false);
					
					cancelBT.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
							mQuickDialog.dismiss();
						}
					});
					
					okBT.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							EditText priceTV = (EditText) view
									.findViewById(R.id.input_people_num);
							String num = priceTV.getText().toString();
							// Only the exact strings "" and "0" are refused; any other text goes
							// on to the replace and the parse.
							if (num.equals("") || num.equals("0")) {
								UiHelper.ToastMessage(mContext, tips);
							} else {
								// 根据选择的数量替换相应的文本
								String cSpecialText = specialText.replaceAll(
										"X", num);
								// Every "X" in specialText becomes the typed count; for example,
								// "X portions" with "3" gives "3 portions".
								specialTextBox.setText(cSpecialText);
								float numFloat = StringUtils.toFloat(num);
								// Continuing the example, baseMoney "2" and count "3" give 6,
								// which is added to an original "5" for a label of "11".
								float money = advBaseMoney * numFloat;
								// 计算价格，并显示到UI
								String newAddMoney = decimal
										.format(originalAddMoney + money);
								moneyBox.setText(newAddMoney);
								// 隐藏键盘
								imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
								mQuickDialog.dismiss();
							}
						}
					});
					
					mQuickDialog.show();
			
		}
	}
	
	/**
	 * 展示详情的对话框
	 * @param ctx
	 * @param info
	 */
	public static void showInfoByDialog(Context ctx, String info, String title, String tip){
		// The show_tips layout must hold dialog_title, merge_body and tip; no button is wired
		// here, so the dialog closes only through the usual Dialog cancel paths.
		View view = LayoutInflater.from(ctx).inflate(R.layout.show_tips, null);
		         TextView dialogTitle = (TextView) view.findViewById(R.id.dialog_title);
				 TextView body = (TextView) view.findViewById(R.id.merge_body);
				 TextView tipsTV = (TextView) view.findViewById(R.id.tip);
				 body.setText(info);
				 dialogTitle.setText(title);
				 tipsTV.setText(tip);
				
				final Dialog mergeDialog = new Dialog(ctx, R.style.common_dialog);
				mergeDialog.setContentView(view);
				mergeDialog.show();
	}
}
