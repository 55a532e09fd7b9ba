/*
 * Runs a screen for entering one combined order of up to eight dish rows, and posts that order as
 * a single item priced at the rows' total. Each row's dish name, price and id are filled by a
 * search dialog. Its quantity, note and surcharge are filled by helper dialogs. On the order
 * button, checkData validates the rows, AnalysisData packs each filled row into a Base64 string
 * and sums the money, the click handler builds the post map, and postData sends it. These steps
 * share the fields postTableData, totalMoneyText and post, so they must run in that order. Tapping
 * the project name loads project types on a worker thread and offers them in a pick-or-type
 * dialog.
 */
package com.zaltaren.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltaren.app.AppContext;
import com.zaltaren.app.AppException;
import com.zaltaren.app.AppManager;
import com.zaltaren.app.adapter.ListViewFoodUnit;
import com.zaltaren.app.adapter.ListViewMenuItem;
import com.zaltaren.app.bean.MixProject;
import com.zaltaren.app.bean.URLs;
import com.zaltaren.app.common.FindFoodDialog;
import com.zaltaren.app.common.FoodMarkManager;
import com.zaltaren.app.common.HttpUtil;
import com.zaltaren.app.common.StringUtils;
import com.zaltaren.app.common.UiHelper;
import com.zaltaren.hotel.R;
import com.zaltaren.util.GetHandWriteFoodClsUtil;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows are kept as eight parallel sets of fields, numbered 1 to 8. A row takes part in validation
 * and submission only when its foodInfo button has non-blank text.
 */
public class HandWriteFood2 extends Activity{
	private Button goBack;
	private Button goIndex;
	private Button myOrderBT;
	private Button orderBT;
	private Button foodClsButton;
	private Button hiddenClsField;
	private Button projectName;
	private Button allAddMoney;
	private Button getMarkupBtn;
	private InputMethodManager imm;
	
	private Button lineMarkup1;
	private Button lineMarkup2;
	private Button lineMarkup3;
	private Button lineMarkup4;
	private Button lineMarkup5;
	private Button lineMarkup6;
	private Button lineMarkup7;
	private Button lineMarkup8;
	
	private Button lineAdd1;
	private Button lineAdd2;
	private Button lineAdd3;
	private Button lineAdd4;
	private Button lineAdd5;
	private Button lineAdd6;
	private Button lineAdd7;
	private Button lineAdd8;
	
	/**
	 * Row containers; clearLineData empties their first six children, and AnalysisData reads child
	 * index 5 of each as the row surcharge.
	 */
	private LinearLayout lineView1;
	private LinearLayout lineView2;
	private LinearLayout lineView3;
	private LinearLayout lineView4;
	private LinearLayout lineView5;
	private LinearLayout lineView6;
	private LinearLayout lineView7;
	private LinearLayout lineView8;
	
	private Button clearBT1;
	private Button clearBT2;
	private Button clearBT3;
	private Button clearBT4;
	private Button clearBT5;
	private Button clearBT6;
	private Button clearBT7;
	private Button clearBT8;
	
	private Button lineNum1;
	private Button lineNum2;
	private Button lineNum3;
	private Button lineNum4;
	private Button lineNum5;
	private Button lineNum6;
	private Button lineNum7;
	private Button lineNum8;
	
	/**
	 * The dish name is sent as displayed, so whatever the search dialog wrote onto this button is
	 * what reaches the server.
	 */
	private Button foodName1;
	private Button foodName2;
	private Button foodName3;
	private Button foodName4;
	private Button foodName5;
	private Button foodName6;
	private Button foodName7;
	private Button foodName8;
	
	/**
	 * Price text is expected to carry the number before a "元" suffix, which AnalysisData splits
	 * off.
	 */
	private Button foodPrice1;
	private Button foodPrice2;
	private Button foodPrice3;
	private Button foodPrice4;
	private Button foodPrice5;
	private Button foodPrice6;
	private Button foodPrice7;
	private Button foodPrice8;
	
	/**
	 * The dish id is held as button text; a blank id means the row is unused.
	 */
	private Button foodInfo1;
	private Button foodInfo2;
	private Button foodInfo3;
	private Button foodInfo4;
	private Button foodInfo5;
	private Button foodInfo6;
	private Button foodInfo7;
	private Button foodInfo8;
	
	/**
	 * Built anew on every valid order click and read by postData's worker thread.
	 */
	private Map<String,String> post;
	/**
	 * Reset to zero at the start of each AnalysisData call; the overall surcharge is not included.
	 */
	private float totalMoney; //各行合计金额
	/**
	 * The formatted total sent as foodPrice, written by AnalysisData.
	 */
	private String totalMoneyText;
	private EditText allMarkUp; //全部附加说明
	/**
	 * Replaced by the worker thread on each project-name click, first with the defaults and then
	 * with the parsed server list; the Handler and the list item clicks read it afterwards.
	 */
	private List<String> projectTypes; //项目类型列表
	
	/**
	 * One Base64 chunk per filled row, each followed by "###"; empty when no row is filled.
	 */
	private String postTableData;
	
	/**
	 * Loading dialog for the project type fetch; created per click and dismissed by that click's
	 * Handler.
	 */
	private Dialog loading;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.mainTheme);
		setContentView(R.layout.hand_write2);
		
		//保存打开的界面列表
		AppManager.getAppManager().finishAllActivity(); 
		AppManager.getAppManager().addActivity(this);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		//页头导航跳转
		goBack = (Button) findViewById(R.id.go_back);
		goIndex = (Button) findViewById(R.id.go_index);
		goBack.setOnClickListener(UiHelper.goOrderFood(this));
		goIndex.setOnClickListener(UiHelper.goIndex(this));
		
		myOrderBT = (Button) findViewById(R.id.my_order_list);
		myOrderBT.setOnClickListener(UiHelper.myOrderList(this));
		foodClsButton = (Button) findViewById(R.id.cus_food_cls_btn);
		hiddenClsField = (Button) findViewById(R.id.hidden_cls);
		projectName = (Button) findViewById(R.id.cus_food_unit);
		orderBT = (Button) findViewById(R.id.order_food);
		allAddMoney = (Button) findViewById(R.id.advance_all_add_money);
		// The overall surcharge is typed into this button's text and later posted unchanged as
		// add_money.
		allAddMoney.setOnClickListener(UiHelper.fillFloatForButton(this, allAddMoney, null,"输入加收金额", "请输入金额",imm,0));
		allMarkUp = (EditText) findViewById(R.id.advance_all_markup);
		
		getMarkupBtn = (Button) findViewById(R.id.get_food_markup);
		
		foodClsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current hidden category value is passed in together with both buttons. The
				// hidden field's text is what checkData requires to be non-blank and what is
				// posted as clsID.
				new GetHandWriteFoodClsUtil(HandWriteFood2.this, foodClsButton, hiddenClsField, hiddenClsField.getText().toString(), R.style.common_dialog);
			}
		});
		
		
		
		//附加说明获取
		getMarkupBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Gets the overall note box and the overall surcharge button, the same two views
				// the order click later reads for food_spe_method and add_money.
				FoodMarkManager fmm = new FoodMarkManager(HandWriteFood2.this, allMarkUp, allAddMoney);
				fmm.exc();
			}
		});
		
		//按钮等控件的绑定初始化
		initButtons();
		
		//下单里面的点菜
		orderBT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//检查数据
				if(checkData()){
					// Must run before totalMoneyText is read below, because it recomputes both
					// that text and postTableData from the current rows.
					AnalysisData(); //取数据
					AppContext app = (AppContext)getApplication();
					//数据处理
					String clsID = hiddenClsField.getText().toString();
					String foodName = projectName.getText().toString();
					String duty = app.getDutyNo();
					String tabID = app.getCurrentTab()+"";
					String tradeNo = app.getTradeNo();
					String uid = app.getLoginUid()+"";
					// A blank overall note is sent as "0" rather than as an empty string.
					String markUp = allMarkUp.getText().toString().trim().equals("") ? "0" : allMarkUp.getText().toString().trim(); //全部附加说明
					// The row sum formatted to at most one decimal, for example "81.2". The
					// overall surcharge travels separately in add_money and is not added here.
					String foodPrice = totalMoneyText; //总金额
					
					//合并数据
					post = new HashMap<String,String>();
					post.put("clsID", clsID);
					post.put("foodName", foodName);
					post.put("foodPrice", foodPrice);
					post.put("foodUnit", "份");
					// Sent as raw button text with no default, so an untouched surcharge goes out
					// as an empty string.
					post.put("add_money", allAddMoney.getText().toString()); //加收金额
					post.put("food_spe_method", markUp); //附加说明
					// The whole set of rows is ordered as one item of quantity one, priced at the
					// total above.
					post.put("num", "1"); //数量恒定为1
					post.put("table_id", tabID);
					post.put("duty", duty);
					post.put("order_staff", uid);
					post.put("trade_no", tradeNo);
					// The per-row detail, so the server can break the single item back into its
					// dishes.
					post.put("merge", postTableData); //merge数据
					
					//发送
					postData();
				}
			}
		});
		
		//设置餐饮项目种类
		projectName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//显示加载的等待
				loading = UiHelper.createLoadingDialog(HandWriteFood2.this, "获取项目类型~");
				//异步获取项目类型，可选择或自行输入
				final Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						// Dismissed before branching, so the spinner closes on success and failure
						// alike.
						loading.dismiss();
						// what is 1 only when the request and parse both finished without
						// throwing. On failure the default list was already set but is not shown;
						// a network toast appears instead.
						if(msg.what == 1 && projectTypes != null){
							//加载对话框
							View view = LayoutInflater.from(HandWriteFood2.this).inflate(R.layout.send_order_dialog, null);
							TextView dialogTitle = (TextView) view.findViewById(R.id.dialog_title);
							final ListView listview = (ListView) view.findViewById(R.id.send_require_listview);
							final EditText ed = (EditText) view.findViewById(R.id.send_require);
							Button cancelBT = (Button) view.findViewById(R.id.dialog_cancel);
							Button okBT = (Button) view.findViewById(R.id.dialog_ok);
							dialogTitle.setText("选择或输入");
							final Dialog projectDialog = new Dialog(HandWriteFood2.this,R.style.common_dialog);
							projectDialog.setContentView(view);
							cancelBT.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									projectDialog.dismiss();
								}
							});
							okBT.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Only an exactly empty string is refused. The text is not
									// trimmed here, while checkData later trims the project name.
									if(ed.getText().toString().equals("")){
										UiHelper.ToastMessage(HandWriteFood2.this, "请输入项目名称！");
									}else{
										// Hides the keyboard using the OK button's window token
										// before the dialog goes away.
										imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘
										projectDialog.dismiss();
										projectName.setText(ed.getText().toString());
									}
								}
							});
							ListViewFoodUnit adapter = new ListViewFoodUnit(HandWriteFood2.this, projectTypes);
							listview.setAdapter(adapter);
							// The input box starts with the first entry, if any; picking a list item
							// overwrites it, and the user may still type a free name.
							if(!projectTypes.isEmpty()){
								ed.setText(projectTypes.get(0));
							}
							listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
									// The click position indexes projectTypes directly, which
									// relies on the adapter showing that same list in order.
									ed.setText(projectTypes.get(arg2));
								}
							});
							projectDialog.show();
						}else{
							UiHelper.ToastMessage(HandWriteFood2.this, R.string.network_not_connected);
						}
					}
				};
				loading.show();
				new Thread() { 
					@Override
					public void run() {
						// Starts at -1 so that any exception below leaves the message marked as
						// failed.
						Message msg = new Message();
						msg.what = -1;
						String result = "";		
						// The defaults are set first so projectTypes is non-null even if the
						// request throws. They are replaced only when parsing returns.
						projectTypes = projectTypeData(); //默认项目类型
						//异步网络数据获取
						try {
							result = HttpUtil.getRequest(URLs.GET_MIX_PRO);
							projectTypes = MixProject.parse(result);
							// Prints the raw server response to standard output.
							System.out.println("=====result========"+result);
							msg.what = 1;
						} catch (IOException e) {
							e.printStackTrace();
						} catch (AppException e) {
							e.printStackTrace();
						}catch(Exception e){
							e.printStackTrace();
						}
						// Sent on every path, so the loading dialog is always dismissed.
						handler.sendMessage(msg);
				   }
				}.start();
			}
		});
	}
	
	/**
	 * Built-in project type names, used as the list when the server fetch does not replace them.
	 */
	private List<String> projectTypeData(){
		List<String> unit = new ArrayList<String>();
		unit.add("一起煲粥");
		unit.add("一起干煎");
		unit.add("一起煲汤");
		unit.add("一起油泡");
		unit.add("一起刺身");
		return unit;
	}
	
	/**
	 * 初始化各行按钮并绑定单击事件
	 */
	private void initButtons(){
		//绑定附加说明
		lineMarkup1 = (Button) findViewById(R.id.line_markup_1);
		lineMarkup2 = (Button) findViewById(R.id.line_markup_2);
		lineMarkup3 = (Button) findViewById(R.id.line_markup_3);
		lineMarkup4 = (Button) findViewById(R.id.line_markup_4);
		lineMarkup5 = (Button) findViewById(R.id.line_markup_5);
		lineMarkup6 = (Button) findViewById(R.id.line_markup_6);
		lineMarkup7 = (Button) findViewById(R.id.line_markup_7);
		lineMarkup8 = (Button) findViewById(R.id.line_markup_8);
		
		lineAdd1 = (Button) findViewById(R.id.line_add_1);
		lineAdd2 = (Button) findViewById(R.id.line_add_2);
		lineAdd3 = (Button) findViewById(R.id.line_add_3);
		lineAdd4 = (Button) findViewById(R.id.line_add_4);
		lineAdd5 = (Button) findViewById(R.id.line_add_5);
		lineAdd6 = (Button) findViewById(R.id.line_add_6);
		lineAdd7 = (Button) findViewById(R.id.line_add_7);
		lineAdd8 = (Button) findViewById(R.id.line_add_8);
		
		// Each row's note is typed into its own markup button, whose text AnalysisData sends as
		// that row's note.
		lineMarkup1.setOnClickListener(UiHelper.fillFloatForButton(this, lineMarkup1, null,"输入备注", "请输入备注",imm,1));
		lineMarkup2.setOnClickListener(UiHelper.fillFloatForButton(this, lineMarkup2, null,"输入备注", "请输入备注",imm,1));
		lineMarkup3.setOnClickListener(UiHelper.fillFloatForButton(this, lineMarkup3, null,"输入备注", "请输入备注",imm,1));
		lineMarkup4.setOnClickListener(UiHelper.fillFloatForButton(this, lineMarkup4, null,"输入备注", "请输入备注",imm,1));
		lineMarkup5.setOnClickListener(UiHelper.fillFloatForButton(this, lineMarkup5, null,"输入备注", "请输入备注",imm,1));
		lineMarkup6.setOnClickListener(UiHelper.fillFloatForButton(this, lineMarkup6, null,"输入备注", "请输入备注",imm,1));
		lineMarkup7.setOnClickListener(UiHelper.fillFloatForButton(this, lineMarkup7, null,"输入备注", "请输入备注",imm,1));
		lineMarkup8.setOnClickListener(UiHelper.fillFloatForButton(this, lineMarkup8, null,"输入备注", "请输入备注",imm,1));
		//清空行
		clearBT1 = (Button) findViewById(R.id.clear_line_1);
		clearBT2 = (Button) findViewById(R.id.clear_line_2);
		clearBT3 = (Button) findViewById(R.id.clear_line_3);
		clearBT4 = (Button) findViewById(R.id.clear_line_4);
		clearBT5 = (Button) findViewById(R.id.clear_line_5);
		clearBT6 = (Button) findViewById(R.id.clear_line_6);
		clearBT7 = (Button) findViewById(R.id.clear_line_7);
		clearBT8 = (Button) findViewById(R.id.clear_line_8);
		
		lineView1 = (LinearLayout) findViewById(R.id.line_1);
		lineView2 = (LinearLayout) findViewById(R.id.line_2);
		lineView3 = (LinearLayout) findViewById(R.id.line_3);
		lineView4 = (LinearLayout) findViewById(R.id.line_4);
		lineView5 = (LinearLayout) findViewById(R.id.line_5);
		lineView6 = (LinearLayout) findViewById(R.id.line_6);
		lineView7 = (LinearLayout) findViewById(R.id.line_7);
		lineView8 = (LinearLayout) findViewById(R.id.line_8);
		
		// Each clear button gets a listener bound to its own row container, so clearing one row
		// cannot touch another.
		clearBT1.setOnClickListener(clearLineData(lineView1));
		clearBT2.setOnClickListener(clearLineData(lineView2));
		clearBT3.setOnClickListener(clearLineData(lineView3));
		clearBT4.setOnClickListener(clearLineData(lineView4));
		clearBT5.setOnClickListener(clearLineData(lineView5));
		clearBT6.setOnClickListener(clearLineData(lineView6));
		clearBT7.setOnClickListener(clearLineData(lineView7));
		clearBT8.setOnClickListener(clearLineData(lineView8));
		
		//数量
		lineNum1 = (Button) findViewById(R.id.line_num_1);
		lineNum2 = (Button) findViewById(R.id.line_num_2);
		lineNum3 = (Button) findViewById(R.id.line_num_3);
		lineNum4 = (Button) findViewById(R.id.line_num_4);
		lineNum5 = (Button) findViewById(R.id.line_num_5);
		lineNum6 = (Button) findViewById(R.id.line_num_6);
		lineNum7 = (Button) findViewById(R.id.line_num_7);
		lineNum8 = (Button) findViewById(R.id.line_num_8);
		
		//行加收
		lineAdd1.setOnClickListener(selectAddMoneyType(lineAdd1, lineNum1));
		lineAdd2.setOnClickListener(selectAddMoneyType(lineAdd2, lineNum2));
		lineAdd3.setOnClickListener(selectAddMoneyType(lineAdd3, lineNum3));
		lineAdd4.setOnClickListener(selectAddMoneyType(lineAdd4, lineNum4));
		lineAdd5.setOnClickListener(selectAddMoneyType(lineAdd5, lineNum5));
		lineAdd6.setOnClickListener(selectAddMoneyType(lineAdd6, lineNum6));
		lineAdd7.setOnClickListener(selectAddMoneyType(lineAdd7, lineNum7));
		lineAdd8.setOnClickListener(selectAddMoneyType(lineAdd8, lineNum8));
		//协助完成加收
		lineNum1.setOnClickListener(UiHelper.fillFloatForButton(this, lineNum1, lineAdd1, "输入数量", "输入数量",imm,0));
		lineNum2.setOnClickListener(UiHelper.fillFloatForButton(this, lineNum2, lineAdd2, "输入数量", "输入数量",imm,0));
		lineNum3.setOnClickListener(UiHelper.fillFloatForButton(this, lineNum3, lineAdd3, "输入数量", "输入数量",imm,0));
		lineNum4.setOnClickListener(UiHelper.fillFloatForButton(this, lineNum4, lineAdd4, "输入数量", "输入数量",imm,0));
		lineNum5.setOnClickListener(UiHelper.fillFloatForButton(this, lineNum5, lineAdd5, "输入数量", "输入数量",imm,0));
		lineNum6.setOnClickListener(UiHelper.fillFloatForButton(this, lineNum6, lineAdd6, "输入数量", "输入数量",imm,0));
		lineNum7.setOnClickListener(UiHelper.fillFloatForButton(this, lineNum7, lineAdd7, "输入数量", "输入数量",imm,0));
		lineNum8.setOnClickListener(UiHelper.fillFloatForButton(this, lineNum8, lineAdd8, "输入数量", "输入数量",imm,0));
		
		//绑定菜名
		foodName1 = (Button) findViewById(R.id.food_name_1);
		foodName2 = (Button) findViewById(R.id.food_name_2);
		foodName3 = (Button) findViewById(R.id.food_name_3);
		foodName4 = (Button) findViewById(R.id.food_name_4);
		foodName5 = (Button) findViewById(R.id.food_name_5);
		foodName6 = (Button) findViewById(R.id.food_name_6);
		foodName7 = (Button) findViewById(R.id.food_name_7);
		foodName8 = (Button) findViewById(R.id.food_name_8);
		
		//绑定价格
		foodPrice1 = (Button) findViewById(R.id.line_price_1);
		foodPrice2 = (Button) findViewById(R.id.line_price_2);
		foodPrice3 = (Button) findViewById(R.id.line_price_3);
		foodPrice4 = (Button) findViewById(R.id.line_price_4);
		foodPrice5 = (Button) findViewById(R.id.line_price_5);
		foodPrice6 = (Button) findViewById(R.id.line_price_6);
		foodPrice7 = (Button) findViewById(R.id.line_price_7);
		foodPrice8 = (Button) findViewById(R.id.line_price_8);
		
		//绑定ID
		foodInfo1 = (Button) findViewById(R.id.food_info_1);
		foodInfo2 = (Button) findViewById(R.id.food_info_2);
		foodInfo3 = (Button) findViewById(R.id.food_info_3);
		foodInfo4 = (Button) findViewById(R.id.food_info_4);
		foodInfo5 = (Button) findViewById(R.id.food_info_5);
		foodInfo6 = (Button) findViewById(R.id.food_info_6);
		foodInfo7 = (Button) findViewById(R.id.food_info_7);
		foodInfo8 = (Button) findViewById(R.id.food_info_8);
		
		//绑定单击事件
		foodName1.setOnClickListener(bindSearchFood(foodName1, foodPrice1, foodInfo1));
		foodName2.setOnClickListener(bindSearchFood(foodName2, foodPrice2, foodInfo2));
		foodName3.setOnClickListener(bindSearchFood(foodName3, foodPrice3, foodInfo3));
		foodName4.setOnClickListener(bindSearchFood(foodName4, foodPrice4, foodInfo4));
		foodName5.setOnClickListener(bindSearchFood(foodName5, foodPrice5, foodInfo5));
		foodName6.setOnClickListener(bindSearchFood(foodName6, foodPrice6, foodInfo6));
		foodName7.setOnClickListener(bindSearchFood(foodName7, foodPrice7, foodInfo7));
		foodName8.setOnClickListener(bindSearchFood(foodName8, foodPrice8, foodInfo8));
	}
	
	/**
	 * 通用方法，绑定单击事件
	 * @param foodNameBtn 菜名按钮
	 * @param priceBtn 价格按钮
	 * @param foodInfoIDBtn 菜品ID按钮
	 * @return 单击执行的事件
	 */
	private View.OnClickListener bindSearchFood(final Button foodNameBtn, final Button priceBtn, final Button foodInfoIDBtn){
		// A new FindFoodDialog is built on every tap, so no search state carries over between taps
		// or rows.
		return  new View.OnClickListener() {
            @Override
            public void onClick(View v) {
   				FindFoodDialog startSearch = new FindFoodDialog(HandWriteFood2.this, foodNameBtn, priceBtn, foodInfoIDBtn);
  				startSearch.show();
            }
        };
	}
	
	/**
	 * 清除该 linearlayout 里面的数据信息，即 该子项的数字等内容清空还原
	 * @param lly 行的linearlayout布局
	 * @return view.onClickListener 单击事件
	 */
	private View.OnClickListener clearLineData(final LinearLayout lly){
		return  new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Kept so that both dialog buttons can reset the highlight on the tapped clear
            	// button.
            	final Button thisButton = (Button) v; //本 button，便于还原
            	thisButton.setTextColor(Color.rgb(242, 116, 14)); //橙色 - 选择样式
            	//对话框询问是否清除
            	View view = LayoutInflater.from(HandWriteFood2.this).inflate(R.layout.confirm_dialog, null);
				TextView dialogTitle = (TextView) view.findViewById(R.id.dialog_title);
				TextView dialogCont = (TextView) view.findViewById(R.id.confirm_text);
				Button cancelBT = (Button) view.findViewById(R.id.dialog_cancel);
			    Button okBT = (Button) view.findViewById(R.id.dialog_ok);
			    dialogTitle.setText(R.string.comfirm);
			    dialogCont.setText("确认要清除这行数据吗？");
			    final Dialog mQuickDialog = new Dialog(HandWriteFood2.this,R.style.common_dialog);
			    // Back or outside taps cannot close it. Only Cancel and OK dismiss it, and both
			    // restore the normal text colour, so the orange highlight is not left behind.
			    mQuickDialog.setCancelable(false);
			    mQuickDialog.setContentView(view);
			    cancelBT.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mQuickDialog.dismiss();
						thisButton.setTextColor(Color.rgb(71, 74, 75)); //黑色，普通样式  #474a4b
					}
				});
			    okBT.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Assumes the row layout's first six children are all Buttons; a different
						// child type at these positions would throw ClassCastException.
						Button button1 = (Button) lly.getChildAt(0);
						Button button2 = (Button) lly.getChildAt(1);
						Button button3 = (Button) lly.getChildAt(2);
						Button button4 = (Button) lly.getChildAt(3);
						Button button5 = (Button) lly.getChildAt(4);
						Button button6 = (Button) lly.getChildAt(5);
						// Only these six children are cleared. Row fields outside the first six
						// positions keep their text, and whether the row still counts as filled
						// depends on whether its foodInfo button is among them.
						button1.setText("");
						button2.setText("");
						button3.setText("");
						button4.setText("");
						button5.setText("");
						button6.setText("");
						mQuickDialog.dismiss();
						thisButton.setTextColor(Color.rgb(71, 74, 75)); //黑色，普通样式  #474a4b
					}
				});
			    mQuickDialog.show();
            }
        };
	}
	
	/**
	 * 检查数据：
	 * 类别和项目名称必须填写
	 * 至少要有一行数据
	 * 有数据的行必须填写数量
	 * @return 是否通过检查
	 */
	private boolean checkData(){
		// Checks run in a fixed order, and only the first failure is reported.
		boolean isSucc = false; //返回结果
		if(hiddenClsField.getText().toString().trim().equals("")){
			UiHelper.ToastMessage(HandWriteFood2.this, "请选择至少一个类别");
		}else if(projectName.getText().toString().trim().equals("")){
			UiHelper.ToastMessage(HandWriteFood2.this, "请输入项目名称");
		}else if(foodInfo1.getText().toString().trim().equals("")&&foodInfo2.getText().toString().trim().equals("")&&foodInfo3.getText().toString().trim().equals("")
				&&foodInfo4.getText().toString().trim().equals("")&&foodInfo5.getText().toString().trim().equals("")&&foodInfo6.getText().toString().trim().equals("")
				&&foodInfo7.getText().toString().trim().equals("")&&foodInfo8.getText().toString().trim().equals("")){
			UiHelper.ToastMessage(HandWriteFood2.this, "至少要有一项数据");
		}else if(!foodInfo1.getText().toString().trim().equals("") && lineNum1.getText().toString().trim().equals("")){ //行数据不为空即获取其数量，一定要有
				UiHelper.ToastMessage(HandWriteFood2.this, "请填入数量");
		}else if(!foodInfo2.getText().toString().trim().equals("") && lineNum2.getText().toString().trim().equals("")){
				UiHelper.ToastMessage(HandWriteFood2.this, "请填入数量");
		}else if(!foodInfo3.getText().toString().trim().equals("") && lineNum3.getText().toString().trim().equals("")){
				UiHelper.ToastMessage(HandWriteFood2.this, "请填入数量");
		}else if(!foodInfo4.getText().toString().trim().equals("") && lineNum4.getText().toString().trim().equals("")){
				UiHelper.ToastMessage(HandWriteFood2.this, "请填入数量");
		}else if(!foodInfo5.getText().toString().trim().equals("") && lineNum5.getText().toString().trim().equals("")){
				UiHelper.ToastMessage(HandWriteFood2.this, "请填入数量");
		}else if(!foodInfo6.getText().toString().trim().equals("") && lineNum6.getText().toString().trim().equals("")){
				UiHelper.ToastMessage(HandWriteFood2.this, "请填入数量");
		}else if(!foodInfo7.getText().toString().trim().equals("") && lineNum7.getText().toString().trim().equals("")){
				UiHelper.ToastMessage(HandWriteFood2.this, "请填入数量");
		}else if(!foodInfo8.getText().toString().trim().equals("") && lineNum8.getText().toString().trim().equals("")){
				UiHelper.ToastMessage(HandWriteFood2.this, "请填入数量");
		}else{
			isSucc = true;
		}
		return isSucc;
	}
	
	/**
	 * 获取各种数据，并且合并
	 */
	private void AnalysisData(){
		// Both accumulators are reset so that pressing order again after an edit does not add rows
		// twice.
		postTableData = "";
		totalMoney = 0.0f; //初始聚合金额为0
		//第一行数据
		if(!foodInfo1.getText().toString().trim().equals("")){ //如果这行数据存在，则进行解析
			String foodInfoID = foodInfo1.getText().toString().trim(); //菜品ID
			String foodNameStr = foodName1.getText().toString().trim();  //菜名，取自显示值
			String unitPrice = foodPrice1.getText().toString().trim(); //单价
			// "38元" splits to "38". A price with no "元" is used whole, and a price starting with
			// "元" yields an empty string.
			String unitPriceNum = unitPrice.split("元")[0]; //单价 - 只取数字
			String markupText = lineMarkup1.getText().toString().trim(); //附加说明，在按钮文本上
			// Reads the surcharge by position, not by field, so the row layout must keep the
			// surcharge button as child 5.
			String itemAdd = ((Button)lineView1.getChildAt(5)).getText().toString().trim(); //行加收
			// A blank surcharge becomes "0", so the packed string and the sum always carry a
			// value.
			itemAdd = itemAdd.equals("") ? "0" : itemAdd;
			String itemNum = lineNum1.getText().toString().trim(); //本行数量
			// Packs seven fields joined by "__": id, name, numeric price, price as shown,
			// quantity, note and surcharge. A "__" inside the name or note would add extra fields
			// for whoever splits this.
			String itemData = foodInfoID+"__"+foodNameStr+"__"+unitPriceNum+"__"+unitPrice+"__"+itemNum+"__"+markupText+"__"+itemAdd;
			// Every packed row, including the last, is followed by "###", so the receiver splits
			// on that marker and ignores the trailing empty piece.
			postTableData += (StringUtils.getBASE64(itemData)+"###");
			// Row total is price times quantity plus surcharge. Price "38", quantity "2" and
			// surcharge "5" give 38 × 2 + 5 = 81. Parsing is left to StringUtils.toFloat.
			totalMoney += ((StringUtils.toFloat(unitPriceNum)*StringUtils.toFloat(itemNum))+StringUtils.toFloat(itemAdd));
		}
		if(!foodInfo2.getText().toString().trim().equals("")){ //如果这行数据存在，则进行解析
			String foodInfoID = foodInfo2.getText().toString().trim(); //菜品ID
			String foodNameStr = foodName2.getText().toString().trim();  //菜名，取自显示值
			String unitPrice = foodPrice2.getText().toString().trim(); //单价
			String unitPriceNum = unitPrice.split("元")[0]; //单价 - 只取数字
			String markupText = lineMarkup2.getText().toString().trim(); //附加说明，在按钮文本上
			String itemAdd = ((Button)lineView2.getChildAt(5)).getText().toString().trim(); //行加收
			itemAdd = itemAdd.equals("") ? "0" : itemAdd;
			String itemNum = lineNum2.getText().toString().trim(); //本行数量
			String itemData = foodInfoID+"__"+foodNameStr+"__"+unitPriceNum+"__"+unitPrice+"__"+itemNum+"__"+markupText+"__"+itemAdd;
			postTableData += (StringUtils.getBASE64(itemData)+"###");
			totalMoney += ((StringUtils.toFloat(unitPriceNum)*StringUtils.toFloat(itemNum))+StringUtils.toFloat(itemAdd));
		}
		if(!foodInfo3.getText().toString().trim().equals("")){ //如果这行数据存在，则进行解析
			String foodInfoID = foodInfo3.getText().toString().trim(); //菜品ID
			String foodNameStr = foodName3.getText().toString().trim();  //菜名，取自显示值
			String unitPrice = foodPrice3.getText().toString().trim(); //单价
			String unitPriceNum = unitPrice.split("元")[0]; //单价 - 只取数字
			String markupText = lineMarkup3.getText().toString().trim(); //附加说明，在按钮文本上
			String itemAdd = ((Button)lineView3.getChildAt(5)).getText().toString().trim(); //行加收
			itemAdd = itemAdd.equals("") ? "0" : itemAdd;
			String itemNum = lineNum3.getText().toString().trim(); //本行数量
			String itemData = foodInfoID+"__"+foodNameStr+"__"+unitPriceNum+"__"+unitPrice+"__"+itemNum+"__"+markupText+"__"+itemAdd;
			postTableData += (StringUtils.getBASE64(itemData)+"###");
			totalMoney += ((StringUtils.toFloat(unitPriceNum)*StringUtils.toFloat(itemNum))+StringUtils.toFloat(itemAdd));
		}
		if(!foodInfo4.getText().toString().trim().equals("")){ //如果这行数据存在，则进行解析
			String foodInfoID = foodInfo4.getText().toString().trim(); //菜品ID
			String foodNameStr = foodName4.getText().toString().trim();  //菜名，取自显示值
			String unitPrice = foodPrice4.getText().toString().trim(); //单价
			String unitPriceNum = unitPrice.split("元")[0]; //单价 - 只取数字
			String markupText = lineMarkup4.getText().toString().trim(); //附加说明，在按钮文本上
			String itemAdd = ((Button)lineView4.getChildAt(5)).getText().toString().trim(); //行加收
			itemAdd = itemAdd.equals("") ? "0" : itemAdd;
			String itemNum = lineNum4.getText().toString().trim(); //本行数量
			String itemData = foodInfoID+"__"+foodNameStr+"__"+unitPriceNum+"__"+unitPrice+"__"+itemNum+"__"+markupText+"__"+itemAdd;
			postTableData += (StringUtils.getBASE64(itemData)+"###");
			totalMoney += ((StringUtils.toFloat(unitPriceNum)*StringUtils.toFloat(itemNum))+StringUtils.toFloat(itemAdd));
		}
		if(!foodInfo5.getText().toString().trim().equals("")){ //如果这行数据存在，则进行解析
			String foodInfoID = foodInfo5.getText().toString().trim(); //菜品ID
			String foodNameStr = foodName5.getText().toString().trim();  //菜名，取自显示值
			String unitPrice = foodPrice5.getText().toString().trim(); //单价
			String unitPriceNum = unitPrice.split("元")[0]; //单价 - 只取数字
			String markupText = lineMarkup5.getText().toString().trim(); //附加说明，在按钮文本上
			String itemAdd = ((Button)lineView5.getChildAt(5)).getText().toString().trim(); //行加收
			itemAdd = itemAdd.equals("") ? "0" : itemAdd;
			String itemNum = lineNum5.getText().toString().trim(); //本行数量
			String itemData = foodInfoID+"__"+foodNameStr+"__"+unitPriceNum+"__"+unitPrice+"__"+itemNum+"__"+markupText+"__"+itemAdd;
			postTableData += (StringUtils.getBASE64(itemData)+"###");
			totalMoney += ((StringUtils.toFloat(unitPriceNum)*StringUtils.toFloat(itemNum))+StringUtils.toFloat(itemAdd));
		}
		if(!foodInfo6.getText().toString().trim().equals("")){ //如果这行数据存在，则进行解析
			String foodInfoID = foodInfo6.getText().toString().trim(); //菜品ID
			String foodNameStr = foodName6.getText().toString().trim();  //菜名，取自显示值
			String unitPrice = foodPrice6.getText().toString().trim(); //单价
			String unitPriceNum = unitPrice.split("元")[0]; //单价 - 只取数字
			String markupText = lineMarkup6.getText().toString().trim(); //附加说明，在按钮文本上
			String itemAdd = ((Button)lineView6.getChildAt(5)).getText().toString().trim(); //行加收
			itemAdd = itemAdd.equals("") ? "0" : itemAdd;
			String itemNum = lineNum6.getText().toString().trim(); //本行数量
			String itemData = foodInfoID+"__"+foodNameStr+"__"+unitPriceNum+"__"+unitPrice+"__"+itemNum+"__"+markupText+"__"+itemAdd;
			postTableData += (StringUtils.getBASE64(itemData)+"###");
			totalMoney += ((StringUtils.toFloat(unitPriceNum)*StringUtils.toFloat(itemNum))+StringUtils.toFloat(itemAdd));
		}
		if(!foodInfo7.getText().toString().trim().equals("")){ //如果这行数据存在，则进行解析
			String foodInfoID = foodInfo7.getText().toString().trim(); //菜品ID
			String foodNameStr = foodName7.getText().toString().trim();  //菜名，取自显示值
			String unitPrice = foodPrice7.getText().toString().trim(); //单价
			String unitPriceNum = unitPrice.split("元")[0]; //单价 - 只取数字
			String markupText = lineMarkup7.getText().toString().trim(); //附加说明，在按钮文本上
			String itemAdd = ((Button)lineView7.getChildAt(5)).getText().toString().trim(); //行加收
			itemAdd = itemAdd.equals("") ? "0" : itemAdd;
			String itemNum = lineNum7.getText().toString().trim(); //本行数量
			String itemData = foodInfoID+"__"+foodNameStr+"__"+unitPriceNum+"__"+unitPrice+"__"+itemNum+"__"+markupText+"__"+itemAdd;
			postTableData += (StringUtils.getBASE64(itemData)+"###");
			totalMoney += ((StringUtils.toFloat(unitPriceNum)*StringUtils.toFloat(itemNum))+StringUtils.toFloat(itemAdd));
		}
		if(!foodInfo8.getText().toString().trim().equals("")){ //如果这行数据存在，则进行解析
			String foodInfoID = foodInfo8.getText().toString().trim(); //菜品ID
			String foodNameStr = foodName8.getText().toString().trim();  //菜名，取自显示值
			String unitPrice = foodPrice8.getText().toString().trim(); //单价
			String unitPriceNum = unitPrice.split("元")[0]; //单价 - 只取数字
			String markupText = lineMarkup8.getText().toString().trim(); //附加说明，在按钮文本上
			String itemAdd = ((Button)lineView8.getChildAt(5)).getText().toString().trim(); //行加收
			itemAdd = itemAdd.equals("") ? "0" : itemAdd;
			String itemNum = lineNum8.getText().toString().trim(); //本行数量
			String itemData = foodInfoID+"__"+foodNameStr+"__"+unitPriceNum+"__"+unitPrice+"__"+itemNum+"__"+markupText+"__"+itemAdd;
			postTableData += (StringUtils.getBASE64(itemData)+"###");
			totalMoney += ((StringUtils.toFloat(unitPriceNum)*StringUtils.toFloat(itemNum))+StringUtils.toFloat(itemAdd));
		}
		// The pattern "#.#" keeps at most one decimal and drops a trailing zero. 81.0 becomes
		// "81", and 81.25 becomes "81.2" under DecimalFormat's default half-even rounding.
		DecimalFormat decimal = new DecimalFormat("#.#"); //最多保留1位小数
		totalMoneyText = decimal.format(totalMoney);
	}
	
	/**
	 * 提交数据
	 */
	private void postData(){
		// Created on the caller's main thread, so the result handling below may show toasts and
		// navigate.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bundle bundle = msg.getData();
				// 1 means the HTTP call returned. Only a body equal to "success" counts as a
				// placed order; any other body, including null, asks the user to retry.
				if (msg.what == 1) {
					String result = bundle.getString("result");
					if (result != null && result.equals("success")) {
						UiHelper.ToastMessage(HandWriteFood2.this, "点菜成功！");
						// Leaves for the order list only on success; on failure the screen and all
						// its row data stay as entered.
						UiHelper.goMyOrderList(HandWriteFood2.this);
					} else {
						UiHelper.ToastMessage(HandWriteFood2.this, "提交失败，请重试!");
					}
					
				} else {
					UiHelper.ToastMessage(HandWriteFood2.this, R.string.network_not_connected);
				}
			}
		};
		new Thread() { 
			@Override
			public void run() {
				Message msg = new Message();
				// Stays -1 if postRequest throws, which leads to the network-error toast.
				msg.what = -1;
				Bundle bundle = new Bundle();
				try {
					// Reads the post field, which the order click filled just before calling this
					// method.
					String result = HttpUtil.postRequest(URLs.HAND_WRITE_FOOD_ALL, post);
					msg.what = 1;
					bundle.putString("result", result);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The bundle is attached on every path, so the Handler's getData never sees a
				// missing result key on success.
				msg.setData(bundle);
				handler.sendMessage(msg);
		   }
		}.start();
	}

	/**
	 * 绑定加收单击事件
	 * @param button 按钮（目标按钮文本）
	 * @param numButton 绑定按钮的输入数量框 - 用于计算
	 * @return 单击事件
	 */
	private View.OnClickListener selectAddMoneyType(final Button button, final Button numButton){
		return  new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A fresh menu dialog per tap; its list comes from getMenuItem, and the item
				// positions drive the switch below.
				View view = LayoutInflater.from(HandWriteFood2.this).inflate(R.layout.order_list_item_menu, null);
				TextView dialogTitle = (TextView) view.findViewById(R.id.dialog_title);
				dialogTitle.setText("你需要...");
				final Dialog itemAddMoenyDialog = new Dialog(HandWriteFood2.this,R.style.common_dialog);
				itemAddMoenyDialog.setContentView(view);
				ListView advItemMenu = (ListView) view.findViewById(R.id.order_item_menu);
				List<String> advMenuData = getMenuItem();
				ListViewMenuItem adapter = new ListViewMenuItem(HandWriteFood2.this, advMenuData);
				advItemMenu.setAdapter(adapter);
				 itemAddMoenyDialog.show();
				advItemMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
  					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int menuPos,long arg3) {
						// The menu closes first, then the chosen helper opens its own input on the
						// row's add button.
						itemAddMoenyDialog.dismiss();
						switch (menuPos) {
						case 0:
							// Position 0 asks for the surcharge amount directly and writes it onto
							// the add button.
							UiHelper.fillFloatForText(HandWriteFood2.this, button, "请输入具体加工费", "请输入加工费",imm,0);
							break;
						case 1:
							// Position 1 works the surcharge out from the row's quantity button.
							UiHelper.countAddMoneyByNum(HandWriteFood2.this, button, numButton,imm);
							break;
						default:
							break;
						}
					}
  				});
			}
		};
	}
	/**
	 * 加收的菜单类型
	 */
	private List<String> getMenuItem(){
		// The order of these entries must match the case numbers in selectAddMoneyType, because
		// the handler switches on the click position.
		List<String> data = new ArrayList<String>();
			data.add("直接输入加工费");
			data.add("按数量计算加工费");
		return data;
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back and Home key events are consumed before normal dispatch, so this screen is left
		// through the header buttons or after a successful order.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_HOME) //返回、主页
			return true;
		else
			return super.dispatchKeyEvent(event);
	}
	
	/**
	 * Sends a prepared parameter map to the HAND_WRITE_FOOD address while a loading dialog is
	 * shown, then reports back on the thread that created its Handler.
	 */
	class PostFoodData{
		private Context ctx;
		private Map<String, String> rawParams; //原始数据
		private Dialog PD;
		private Handler handler;
		
		/**
		 * The loading dialog is built here from the given context, while the Handler is created
		 * later in postData.
		 */
		PostFoodData(Context context, Map<String, String> data) {
			this.ctx = context;
			this.rawParams = data;
			PD = UiHelper.createLoadingDialog(ctx, "提交中，请稍后~");
		}
		
		/**
		 * The Handler is assigned before thread.start(), so it is set by the time the worker's run
		 * calls sendMessage. Calling this off the main thread would need a Looper there for the
		 * Handler.
		 */
		public void postData() {
			PD.show();
			Thread thread = new Thread() {
				@Override
				public void run() {
					Message msg = new Message();
					msg.what = -1;
					Bundle bundle = new Bundle();
					try {
						// what becomes 1 only when this call returns, and the body is kept for the
						// "success" check.
						String result = HttpUtil.postRequest(URLs.HAND_WRITE_FOOD, rawParams);
						msg.what = 1;
						bundle.putString("result", result);

					} catch (Exception e) {
						e.printStackTrace();
					}
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
			};
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// The dialog is dismissed before any branch, so it closes on every outcome.
					PD.dismiss();
					Bundle bundle = msg.getData();
					if (msg.what == 1) {
						String result = bundle.getString("result");
						// Comparing from the literal side means a null result just counts as a
						// failure.
						if ("success".equals(result)) {
							UiHelper.goMyOrderList(HandWriteFood2.this);
						} else {
							UiHelper.ToastMessage(ctx, "操作失败，请重试！");
						}
					} else {
						UiHelper.ToastMessage(ctx, R.string.network_not_connected);
					}
				}
			};
			thread.start();
		}
	}
}
