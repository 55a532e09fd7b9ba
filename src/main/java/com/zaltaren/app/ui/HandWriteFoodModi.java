/*
 * Edits a saved merged dish made of up to eight rows, each pairing a chosen dish with its price,
 * quantity, note and extra charge, under one project name, set of print classes, overall charge
 * and overall note. On create the views are wired, then a background load of the class list runs;
 * only when it succeeds is the saved merge record fetched, and modiDataBaseHandler fills the
 * header fields and rows from it. Submitting runs checkData, then AnalysisData, which packs the
 * filled rows into postTableData and sums totalMoney, then builds the post map and sends it with
 * postData. Network calls run on plain threads and report back through Handlers created on the
 * main thread, which are the only places that touch views.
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
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.zaltaren.app.bean.FoodClass;
import com.zaltaren.app.bean.MergeData;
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

public class HandWriteFoodModi extends Activity {
	private Button goBack;
	private Button goIndex;
	private Button myOrderBT;
	private InputMethodManager imm;
	private Dialog getBaseDataLoading;
	/**
	 * Filled on a worker thread by LoadFoodClass; the load handler iterates it to turn saved class
	 * ids into names, which is why the merge record is fetched only after this list has arrived.
	 */
	private List<FoodClass> foodClass;
	/**
	 * Request body for the update, rebuilt on every submit click from the current fields plus the
	 * ids held in mergeInfo.
	 */
	private Map<String, String> post;
	/**
	 * The three ids taken from the launching intent's extras; getModiData splices them into the
	 * fetch URL.
	 */
	private Map<String, String> postData;
	/**
	 * Built by AnalysisData and sent as the merge parameter; it holds one encoded segment per row
	 * that has a dish id.
	 */
	private String postTableData;
	/**
	 * Running sum of price times quantity plus extra charge over the filled rows; AnalysisData
	 * resets it to 0 first, so repeated submits do not accumulate.
	 */
	private float totalMoney;
	/**
	 * totalMoney formatted with at most one decimal place and sent as the price of the whole
	 * merged item.
	 */
	private String totalMoneyText;
	private Button foodClsButton;
	/**
	 * Holds the selected class ids as raw "||"-separated text; checkData treats an empty value as
	 * no class chosen, and the class picker is given its current text when opened.
	 */
	private Button hiddenClsField;
	// foodUnit
	private Button projectName;
	// add money
	private Button allAddMoney;
	// allMarkUP
	private EditText allMarkUp;
	private Button getMarkupBtn;
	private Button orderBT;
	// 清除数据
	private LinearLayout lineView1, lineView2, lineView3, lineView4, lineView5,
			lineView6, lineView7, lineView8;
	private Button clearBT1, clearBT2, clearBT3, clearBT4, clearBT5, clearBT6,
			clearBT7, clearBT8;
	// lineName,lineNumberPrice, lineAddMoney,lineMarkup
	private Button lineMarkup1, lineMarkup2, lineMarkup3, lineMarkup4,
			lineMarkup5, lineMarkup6, lineMarkup7, lineMarkup8;
	private Button lineAdd1, lineAdd2, lineAdd3, lineAdd4, lineAdd5, lineAdd6,
			lineAdd7, lineAdd8;
	private Button lineNum1, lineNum2, lineNum3, lineNum4, lineNum5, lineNum6,
			lineNum7, lineNum8;
	private Button foodName1, foodName2, foodName3, foodName4, foodName5,
			foodName6, foodName7, foodName8;
	private Button foodPrice1, foodPrice2, foodPrice3, foodPrice4, foodPrice5,
			foodPrice6, foodPrice7, foodPrice8;
	private Button foodInfo1, foodInfo2, foodInfo3, foodInfo4, foodInfo5,
			foodInfo6, foodInfo7, foodInfo8;
	/**
	 * Saved record from the server; set by the load handler and later read by the submit click for
	 * the base, info and order ids of the update request.
	 */
	private MergeData mergeInfo;
	/**
	 * Created with the activity, so it is bound to the main thread's looper and may update views.
	 * getModiData's worker always posts what 1 here, with obj null when fetching or parsing
	 * failed, so the null check below is the branch that reports failure.
	 */
	private Handler modiDataBaseHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// getModiData creates and shows this dialog before starting its thread, so it exists
			// by the time any message arrives.
			getBaseDataLoading.dismiss();
			if (msg.what == 1) {
				mergeInfo = (MergeData) msg.obj;
				if (mergeInfo != null) {
					projectName.setText(mergeInfo.getFoodName());
					allAddMoney.setText(mergeInfo.getAddMoney());
					allMarkUp.setText(mergeInfo.getOrderMarkup());
					String printPoint = mergeInfo.getPrintPoint();
					// The argument is a regex, so the escaped pipes match a literal "||"; for
					// example "3||7" yields {"3", "7"}.
					String[] checkedStr = printPoint.split("\\|\\|");
					// The raw id string goes into the hidden button so checkData and the submit
					// work with ids, while the visible button shows names.
					hiddenClsField.setText(printPoint);
					String showStr = "";
					// Names are collected in the order of the loaded class list, not the order of
					// ids in the saved string; if ids 3 and 7 belong to classes A and B, showStr
					// becomes "A,B," and the trim below makes it "A,B".
					for (FoodClass classItem : foodClass) {
						for (int k = 0; k < checkedStr.length; k++) {
							if (checkedStr[k].equalsIgnoreCase(classItem
									.getId() + "")) {
								showStr += classItem.getClassName() + ",";
							}
						}
					}
					// Guards the trim when no saved id matches a loaded class, which leaves the
					// label empty.
					if (showStr.length() > 0) {
						showStr = showStr.substring(0, showStr.length() - 1);
					}

					foodClsButton.setText(showStr);
					// Rows in screen order, so the index of an encoded segment picks the row it
					// fills.
					List<LinearLayout> lineViewArr = new ArrayList<LinearLayout>();
					lineViewArr.add(lineView1);
					lineViewArr.add(lineView2);
					lineViewArr.add(lineView3);
					lineViewArr.add(lineView4);
					lineViewArr.add(lineView5);
					lineViewArr.add(lineView6);
					lineViewArr.add(lineView7);
					lineViewArr.add(lineView8);
					// Fields are read by position. In the order AnalysisData writes them (id,
					// name, bare price, price text, quantity, note, extra charge), fields 0, 1, 3,
					// 4, 5 and 6 land in the six child buttons and the bare price at index 2 is
					// skipped. String.split drops trailing empty strings, so the final "###"
					// produces no empty last segment.
					String encodedLines[] = mergeInfo.getMergeInfo().split(
							"###");
					// An empty note in the middle still keeps its slot after splitting on "__",
					// because only trailing empties are dropped; the extra charge comes last and
					// AnalysisData never leaves it empty.
					for (int step = 0; step < encodedLines.length; step++) {
						String lineDataArr[] = StringUtils.getFromBASE64(
								encodedLines[step]).split("__");

						((Button) (lineViewArr.get(step).getChildAt(0)))
								.setText(lineDataArr[0]);
						((Button) (lineViewArr.get(step).getChildAt(1)))
								.setText(lineDataArr[1]);
						((Button) (lineViewArr.get(step).getChildAt(2)))
								.setText(lineDataArr[3]);
						((Button) (lineViewArr.get(step).getChildAt(3)))
								.setText(lineDataArr[4]);
						((Button) (lineViewArr.get(step).getChildAt(4)))
								.setText(lineDataArr[5]);
						((Button) (lineViewArr.get(step).getChildAt(5)))
								.setText(lineDataArr[6]);
					}

				} else {
					UiHelper.ToastMessage(HandWriteFoodModi.this,
							"获取数据失败，请重试!");
				}
			} else {
				// Reached for any what other than 1; getModiData only ever sends 1, so failed
				// loads are reported by the null branch above.
				UiHelper.ToastMessage(HandWriteFoodModi.this, "获取数据失败，请重试!");
			}
		}
	};

	/**
	 * The launching intent must carry modiID, foodInfoID and foodBaseID extras. initButtons must
	 * run before LoadFoodClass starts, because the load handlers write into the row fields it
	 * assigns.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.mainTheme);
		setContentView(R.layout.hand_write2);
		// This instance is registered only after the finish call, so that call does not include
		// it.
		AppManager.getAppManager().finishAllActivity();
		AppManager.getAppManager().addActivity(this);
		imm = (InputMethodManager) HandWriteFoodModi.this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		goBack = (Button) findViewById(R.id.go_back);
		goIndex = (Button) this.findViewById(R.id.go_index);
		// The back button shares the order-list listener used by myOrderBT.
		goBack.setOnClickListener(UiHelper.myOrderList(this));
		goIndex.setOnClickListener(UiHelper.goIndex(this));
		myOrderBT = (Button) this.findViewById(R.id.my_order_list);
		myOrderBT.setOnClickListener(UiHelper.myOrderList(this));

		// foodCLS
		foodClsButton = (Button) this.findViewById(R.id.cus_food_cls_btn);
		hiddenClsField = (Button) this.findViewById(R.id.hidden_cls);
		// 项目名称
		projectName = (Button) this.findViewById(R.id.cus_food_unit);
		// orderButton;
		orderBT = (Button) this.findViewById(R.id.order_food);
		// add money
		allAddMoney = (Button) this.findViewById(R.id.advance_all_add_money);
		allAddMoney.setOnClickListener(UiHelper.fillFloatForButton(this,
				allAddMoney, null, "输入加收金额", "请输入金额", imm, 0));
		// all markup
		allMarkUp = (EditText) this.findViewById(R.id.advance_all_markup);
		// The submit button is relabelled for editing; its click posts to the update URL through
		// postData.
		orderBT.setText("修改");

		// 获取做法备注码
		getMarkupBtn = (Button) this.findViewById(R.id.get_food_markup);
		getMarkupBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				FoodMarkManager fmm = new FoodMarkManager(HandWriteFoodModi.this,
						allMarkUp, allAddMoney);
				fmm.exc();
			}
		});

		foodClsButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				new GetHandWriteFoodClsUtil(HandWriteFoodModi.this , foodClsButton , hiddenClsField , hiddenClsField.getText().toString() , R.style.common_dialog);
			}
		});

		
		
		postData = new HashMap<String, String>();
		// getExtras() must be non-null here. These values are only used to build the fetch URL;
		// the update request takes its ids from mergeInfo.
		postData.put("order_id", getIntent().getExtras().getString("modiID"));
		postData.put("food_info_id", getIntent().getExtras()
				.getString("foodInfoID"));
		postData.put("base_id", getIntent().getExtras().getString("foodBaseID"));

		initButtons();

		orderBT.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Validation runs first. AnalysisData then rebuilds postTableData and
				// totalMoneyText, which the map below reads, so the two calls must stay in this
				// order.
				if (checkData()) {
					AnalysisData();
					try {
						AppContext appContext = ((AppContext) getApplication());
						String clsID = hiddenClsField.getText().toString();
						String foodName = projectName.getText().toString();
						String duty = appContext.getDutyNo();
						String tabID = appContext.getCurrentTab() + "";
						String tradeNo = appContext.getTradeNo();
						String uid = appContext.getLoginUid() + "";
						String markUp = allMarkUp.getText().toString();
						// An empty overall note is sent as "0"; otherwise the trimmed text is
						// sent.
						markUp = markUp.trim().equals("") ? "0" : allMarkUp.getText()
								.toString().trim();

						post = new HashMap<String, String>();
						post.put("clsID", clsID);
						post.put("foodName", foodName);
						// The whole merge is sent as a single item of one portion priced at the
						// sum of its rows; for rows 12.5 × 2 and 8 × 1 with an extra charge of 3,
						// foodPrice is "36".
						post.put("foodPrice", totalMoneyText);
						post.put("foodUnit", "份");
						post.put("add_money", allAddMoney.getText().toString());
						post.put("food_spe_method", markUp);
						post.put("num", "1");
						post.put("table_id", tabID);
						post.put("duty", duty);
						post.put("order_staff", uid);
						post.put("trade_no", tradeNo);
						post.put("merge", postTableData);

						// mergeInfo is still null when loading the saved record failed; the
						// NullPointerException from these calls is caught below and shown as a
						// toast, so nothing is posted.
						post.put("base_food_id", mergeInfo.getFoodBaseID());
						post.put("food_info_id", mergeInfo.getFoodInfoID());
						post.put("order_id", mergeInfo.getOrderID());
						postData();

					} catch (NullPointerException e) {
						UiHelper.ToastMessage(HandWriteFoodModi.this,
								"哎呦喂，菜式组装不好，请重试！");
					}

				}
			}
		});
		// Starts the load chain: first the class list, then, from its handler, the saved merge
		// record.
		new LoadFoodClass(this).data();
		projectName.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Each click inflates a fresh dialog. Its text field starts with the first preset,
				// tapping a list item copies that preset into it, and OK accepts any non-empty
				// text, hiding the keyboard before setting the project name.
				View view = LayoutInflater.from(HandWriteFoodModi.this).inflate(
						R.layout.send_order_dialog, null);
				TextView dialogTitle = (TextView) view
						.findViewById(R.id.dialog_title);
				ListView listview = (ListView) view
						.findViewById(R.id.send_require_listview);
				final EditText ed = (EditText) view
						.findViewById(R.id.send_require);
				Button cancelBT = (Button) view.findViewById(R.id.dialog_cancel);
				Button okBT = (Button) view.findViewById(R.id.dialog_ok);
				dialogTitle.setText("选择或输入");
				final Dialog projectDialog = new Dialog(HandWriteFoodModi.this,
						R.style.common_dialog);
				projectDialog.setContentView(view);
				cancelBT.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						projectDialog.dismiss();
					}
				});
				okBT.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// Only the exactly empty string is rejected; text made only of spaces
						// passes here, but checkData later trims it and rejects it.
						if (ed.getText().toString().equals("")) {
							UiHelper.ToastMessage(HandWriteFoodModi.this,
									"请输入项目名称！");
						} else {
							imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
							projectDialog.dismiss();
							projectName.setText(ed.getText().toString());
						}
					}
				});
				final List<String> projectTypes = projectTypeData();
				ListViewFoodUnit adapter = new ListViewFoodUnit(
						HandWriteFoodModi.this, projectTypes);
				listview.setAdapter(adapter);
				// projectTypeData must return at least one entry, because the first one is read as
				// the default.
				ed.setText(projectTypes.get(0));
				listview.setOnItemClickListener(new OnItemClickListener() {

					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						ed.setText(projectTypes.get(arg2));
					}
				});
				projectDialog.show();
			}
		});
	}

	/**
	 * Fixed presets offered in the project-name dialog, in display order; index 0 is the default.
	 */
	private List<String> projectTypeData() {
		List<String> unit = new ArrayList<String>();
		unit.add("一起煲粥");
		unit.add("一起干煎");
		unit.add("一起煲汤");
		unit.add("一起油泡");
		return unit;
	}



	/**
	 * Looks up the eight rows' views and gives each row listeners that hold that row's own
	 * buttons, so rows are handled independently. It must run before the load handler fills rows
	 * and before any submit reads them.
	 */
	private void initButtons() {
		// markup
		lineMarkup1 = (Button) this.findViewById(R.id.line_markup_1);
		lineMarkup2 = (Button) this.findViewById(R.id.line_markup_2);
		lineMarkup3 = (Button) this.findViewById(R.id.line_markup_3);
		lineMarkup4 = (Button) this.findViewById(R.id.line_markup_4);
		lineMarkup5 = (Button) this.findViewById(R.id.line_markup_5);
		lineMarkup6 = (Button) this.findViewById(R.id.line_markup_6);
		lineMarkup7 = (Button) this.findViewById(R.id.line_markup_7);
		lineMarkup8 = (Button) this.findViewById(R.id.line_markup_8);

		// lineAdd
		lineAdd1 = (Button) this.findViewById(R.id.line_add_1);
		lineAdd2 = (Button) this.findViewById(R.id.line_add_2);
		lineAdd3 = (Button) this.findViewById(R.id.line_add_3);
		lineAdd4 = (Button) this.findViewById(R.id.line_add_4);
		lineAdd5 = (Button) this.findViewById(R.id.line_add_5);
		lineAdd6 = (Button) this.findViewById(R.id.line_add_6);
		lineAdd7 = (Button) this.findViewById(R.id.line_add_7);
		lineAdd8 = (Button) this.findViewById(R.id.line_add_8);

		// lineMarkup1
		lineMarkup1.setOnClickListener(UiHelper.fillFloatForButton(this,
				lineMarkup1, null, "输入备注", "请输入备注", imm, 1));
		lineMarkup2.setOnClickListener(UiHelper.fillFloatForButton(this,
				lineMarkup2, null, "输入备注", "请输入备注", imm, 1));
		lineMarkup3.setOnClickListener(UiHelper.fillFloatForButton(this,
				lineMarkup3, null, "输入备注", "请输入备注", imm, 1));
		lineMarkup4.setOnClickListener(UiHelper.fillFloatForButton(this,
				lineMarkup4, null, "输入备注", "请输入备注", imm, 1));
		lineMarkup5.setOnClickListener(UiHelper.fillFloatForButton(this,
				lineMarkup5, null, "输入备注", "请输入备注", imm, 1));
		lineMarkup6.setOnClickListener(UiHelper.fillFloatForButton(this,
				lineMarkup6, null, "输入备注", "请输入备注", imm, 1));
		lineMarkup7.setOnClickListener(UiHelper.fillFloatForButton(this,
				lineMarkup7, null, "输入备注", "请输入备注", imm, 1));
		lineMarkup8.setOnClickListener(UiHelper.fillFloatForButton(this,
				lineMarkup8, null, "输入备注", "请输入备注", imm, 1));

		// 清除数据
		clearBT1 = (Button) findViewById(R.id.clear_line_1);
		clearBT2 = (Button) findViewById(R.id.clear_line_2);
		clearBT3 = (Button) findViewById(R.id.clear_line_3);
		clearBT4 = (Button) findViewById(R.id.clear_line_4);
		clearBT5 = (Button) findViewById(R.id.clear_line_5);
		clearBT6 = (Button) findViewById(R.id.clear_line_6);
		clearBT7 = (Button) findViewById(R.id.clear_line_7);
		clearBT8 = (Button) findViewById(R.id.clear_line_8);

		// lineView
		lineView1 = (LinearLayout) this.findViewById(R.id.line_1);
		lineView2 = (LinearLayout) this.findViewById(R.id.line_2);
		lineView3 = (LinearLayout) this.findViewById(R.id.line_3);
		lineView4 = (LinearLayout) this.findViewById(R.id.line_4);
		lineView5 = (LinearLayout) this.findViewById(R.id.line_5);
		lineView6 = (LinearLayout) this.findViewById(R.id.line_6);
		lineView7 = (LinearLayout) this.findViewById(R.id.line_7);
		lineView8 = (LinearLayout) this.findViewById(R.id.line_8);

		// Each clear button gets a handler bound to its own row layout.
		clearBT1.setOnClickListener(clearLineData(lineView1));
		clearBT2.setOnClickListener(clearLineData(lineView2));
		clearBT3.setOnClickListener(clearLineData(lineView3));
		clearBT4.setOnClickListener(clearLineData(lineView4));
		clearBT5.setOnClickListener(clearLineData(lineView5));
		clearBT6.setOnClickListener(clearLineData(lineView6));
		clearBT7.setOnClickListener(clearLineData(lineView7));
		clearBT8.setOnClickListener(clearLineData(lineView8));

		// line-num
		lineNum1 = (Button) findViewById(R.id.line_num_1);
		lineNum2 = (Button) findViewById(R.id.line_num_2);
		lineNum3 = (Button) findViewById(R.id.line_num_3);
		lineNum4 = (Button) findViewById(R.id.line_num_4);
		lineNum5 = (Button) findViewById(R.id.line_num_5);
		lineNum6 = (Button) findViewById(R.id.line_num_6);
		lineNum7 = (Button) findViewById(R.id.line_num_7);
		lineNum8 = (Button) findViewById(R.id.line_num_8);

		// 设置加收
		lineAdd1.setOnClickListener(selectAddMoneyType(lineAdd1, lineNum1));
		lineAdd2.setOnClickListener(selectAddMoneyType(lineAdd2, lineNum2));
		lineAdd3.setOnClickListener(selectAddMoneyType(lineAdd3, lineNum3));
		lineAdd4.setOnClickListener(selectAddMoneyType(lineAdd4, lineNum4));
		lineAdd5.setOnClickListener(selectAddMoneyType(lineAdd5, lineNum5));
		lineAdd6.setOnClickListener(selectAddMoneyType(lineAdd6, lineNum6));
		lineAdd7.setOnClickListener(selectAddMoneyType(lineAdd7, lineNum7));
		lineAdd8.setOnClickListener(selectAddMoneyType(lineAdd8, lineNum8));

		// The quantity input also receives the row's extra-charge button.
		lineNum1.setOnClickListener(UiHelper.fillFloatForButton(this, lineNum1,
				lineAdd1, "输入数量", "输入数量", imm, 0));
		lineNum2.setOnClickListener(UiHelper.fillFloatForButton(this, lineNum2,
				lineAdd2, "输入数量", "输入数量", imm, 0));
		lineNum3.setOnClickListener(UiHelper.fillFloatForButton(this, lineNum3,
				lineAdd3, "输入数量", "输入数量", imm, 0));
		lineNum4.setOnClickListener(UiHelper.fillFloatForButton(this, lineNum4,
				lineAdd4, "输入数量", "输入数量", imm, 0));
		lineNum5.setOnClickListener(UiHelper.fillFloatForButton(this, lineNum5,
				lineAdd5, "输入数量", "输入数量", imm, 0));
		lineNum6.setOnClickListener(UiHelper.fillFloatForButton(this, lineNum6,
				lineAdd6, "输入数量", "输入数量", imm, 0));
		lineNum7.setOnClickListener(UiHelper.fillFloatForButton(this, lineNum7,
				lineAdd7, "输入数量", "输入数量", imm, 0));
		lineNum8.setOnClickListener(UiHelper.fillFloatForButton(this, lineNum8,
				lineAdd8, "输入数量", "输入数量", imm, 0));

		// 菜名
		foodName1 = (Button) this.findViewById(R.id.food_name_1);
		foodName2 = (Button) this.findViewById(R.id.food_name_2);
		foodName3 = (Button) this.findViewById(R.id.food_name_3);
		foodName4 = (Button) this.findViewById(R.id.food_name_4);
		foodName5 = (Button) this.findViewById(R.id.food_name_5);
		foodName6 = (Button) this.findViewById(R.id.food_name_6);
		foodName7 = (Button) this.findViewById(R.id.food_name_7);
		foodName8 = (Button) this.findViewById(R.id.food_name_8);
		// 价格
		foodPrice1 = (Button) this.findViewById(R.id.line_price_1);
		foodPrice2 = (Button) this.findViewById(R.id.line_price_2);
		foodPrice3 = (Button) this.findViewById(R.id.line_price_3);
		foodPrice4 = (Button) this.findViewById(R.id.line_price_4);
		foodPrice5 = (Button) this.findViewById(R.id.line_price_5);
		foodPrice6 = (Button) this.findViewById(R.id.line_price_6);
		foodPrice7 = (Button) this.findViewById(R.id.line_price_7);
		foodPrice8 = (Button) this.findViewById(R.id.line_price_8);
		// 菜ID
		foodInfo1 = (Button) this.findViewById(R.id.food_info_1);
		foodInfo2 = (Button) this.findViewById(R.id.food_info_2);
		foodInfo3 = (Button) this.findViewById(R.id.food_info_3);
		foodInfo4 = (Button) this.findViewById(R.id.food_info_4);
		foodInfo5 = (Button) this.findViewById(R.id.food_info_5);
		foodInfo6 = (Button) this.findViewById(R.id.food_info_6);
		foodInfo7 = (Button) this.findViewById(R.id.food_info_7);
		foodInfo8 = (Button) this.findViewById(R.id.food_info_8);

		// Each name button opens a dish search wired to its own row's name, price and id buttons.
		foodName1.setOnClickListener(bindSearchFood(foodName1, foodPrice1,
				foodInfo1));
		foodName2.setOnClickListener(bindSearchFood(foodName2, foodPrice2,
				foodInfo2));
		foodName3.setOnClickListener(bindSearchFood(foodName3, foodPrice3,
				foodInfo3));
		foodName4.setOnClickListener(bindSearchFood(foodName4, foodPrice4,
				foodInfo4));
		foodName5.setOnClickListener(bindSearchFood(foodName5, foodPrice5,
				foodInfo5));
		foodName6.setOnClickListener(bindSearchFood(foodName6, foodPrice6,
				foodInfo6));
		foodName7.setOnClickListener(bindSearchFood(foodName7, foodPrice7,
				foodInfo7));
		foodName8.setOnClickListener(bindSearchFood(foodName8, foodPrice8,
				foodInfo8));

	}

	/**
	 * foodNameBtn, priceBtn and foodInfoIDBtn are the name, price and id buttons of the same row.
	 * The dialog fills all three from the chosen dish.
	 */
	private OnClickListener bindSearchFood(final Button foodNameBtn, final Button priceBtn,
			final Button foodInfoIDBtn) {
		return new OnClickListener() {

			public void onClick(View v) {
				FindFoodDialog startSearch = new FindFoodDialog(
						HandWriteFoodModi.this, foodNameBtn, priceBtn, foodInfoIDBtn);
				startSearch.show();
			}
		};
	}



	/**
	 * Builds the clear handler for one row. The tapped clear button turns orange while the confirm
	 * dialog is open and returns to grey on either answer. The dialog is not cancelable, so it
	 * closes only through one of its two buttons and the colour is always reset.
	 */
	private OnClickListener clearLineData(final LinearLayout lly) {
		return new OnClickListener() {

			public void onClick(View v) {
				final Button thisButton = (Button) v;
				thisButton.setTextColor(Color.rgb(242, 116, 14));
				// 设置dialog
				View view = LayoutInflater.from(HandWriteFoodModi.this).inflate(
						R.layout.confirm_dialog, null);
				TextView dialogTitle = (TextView) view
						.findViewById(R.id.dialog_title);
				TextView dialogCont = (TextView) view
						.findViewById(R.id.confirm_text);
				Button cancelBT = (Button) view.findViewById(R.id.dialog_cancel);
				Button okBT = (Button) view.findViewById(R.id.dialog_ok);
				dialogTitle.setText(R.string.comfirm);
				dialogCont.setText("确认要清除这行数据吗？");
				final Dialog mQuickDialog = new Dialog(HandWriteFoodModi.this,
						R.style.common_dialog);
				mQuickDialog.setCancelable(false);
				mQuickDialog.setContentView(view);
				cancelBT.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						mQuickDialog.dismiss();
						thisButton.setTextColor(Color.rgb(71, 74, 75));
					}
				});
				okBT.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// Empties children 0 to 5, the same positions the load handler fills and
						// from which AnalysisData reads the extra charge at position 5.
						Button button1 = (Button) lly.getChildAt(0);
						Button button2 = (Button) lly.getChildAt(1);
						Button button3 = (Button) lly.getChildAt(2);
						Button button4 = (Button) lly.getChildAt(3);
						Button button5 = (Button) lly.getChildAt(4);
						Button button6 = (Button) lly.getChildAt(5);
						button1.setText("");
						button2.setText("");
						button3.setText("");
						button4.setText("");
						button5.setText("");
						button6.setText("");
						mQuickDialog.dismiss();
						thisButton.setTextColor(Color.rgb(71, 74, 75));
					}
				});
				mQuickDialog.show();
			}
		};
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, which is shown as a toast: a
	 * class is chosen, a project name is set, at least one row has a dish id, and each row with an
	 * id has a quantity. For example, if only row 3 has an id and its quantity is blank, the
	 * result is false with the quantity message. A row with a quantity but no id is not checked
	 * here, and AnalysisData ignores it.
	 */
	private boolean checkData() {
		boolean returns = false;
		if (hiddenClsField.getText().toString().trim().equals("")) {
			UiHelper.ToastMessage(this, "请选择至少一个类别");
		} else if (projectName.getText().toString().trim().equals("")) {
			UiHelper.ToastMessage(this, "请输入项目名称");
		} else if (foodInfo1.getText().toString().trim().equals("")
				&& foodInfo2.getText().toString().trim().equals("")
				&& foodInfo3.getText().toString().trim().equals("")
				&& foodInfo4.getText().toString().trim().equals("")
				&& foodInfo5.getText().toString().trim().equals("")
				&& foodInfo6.getText().toString().trim().equals("")
				&& foodInfo7.getText().toString().trim().equals("")
				&& foodInfo8.getText().toString().trim().equals("")) {
			UiHelper.ToastMessage(this, "至少要有一项数据");
		} else if (!foodInfo1.getText().toString().trim().equals("")
				&& lineNum1.getText().toString().trim().equals("")) {
			UiHelper.ToastMessage(this, "请填入数量");
		} else if (!foodInfo2.getText().toString().trim().equals("")
				&& lineNum2.getText().toString().trim().equals("")) {
			UiHelper.ToastMessage(this, "请填入数量");
		} else if (!foodInfo3.getText().toString().trim().equals("")
				&& lineNum3.getText().toString().trim().equals("")) {
			UiHelper.ToastMessage(this, "请填入数量");
		} else if (!foodInfo4.getText().toString().trim().equals("")
				&& lineNum4.getText().toString().trim().equals("")) {
			UiHelper.ToastMessage(this, "请填入数量");
		} else if (!foodInfo5.getText().toString().trim().equals("")
				&& lineNum5.getText().toString().trim().equals("")) {
			UiHelper.ToastMessage(this, "请填入数量");
		} else if (!foodInfo6.getText().toString().trim().equals("")
				&& lineNum6.getText().toString().trim().equals("")) {
			UiHelper.ToastMessage(this, "请填入数量");
		} else if (!foodInfo7.getText().toString().trim().equals("")
				&& lineNum7.getText().toString().trim().equals("")) {
			UiHelper.ToastMessage(this, "请填入数量");
		} else if (!foodInfo8.getText().toString().trim().equals("")
				&& lineNum8.getText().toString().trim().equals("")) {
			UiHelper.ToastMessage(this, "请填入数量");
		} else {
			returns = true;
		}
		return returns;
	}

	// 每行数据各字段以"__"连接后做BASE64编码，行与行之间以"###"分隔
	private void AnalysisData() {
		// Both accumulators restart here, so each submit reflects only the current rows.
		postTableData = "";
		totalMoney = 0;
		// line1
		if (!foodInfo1.getText().toString().trim().equals("")) {
			String foodInfoID = foodInfo1.getText().toString().trim();
			String foodNameStr = foodName1.getText().toString().trim();
			String unitPrice = foodPrice1.getText().toString().trim();
			// The bare number is the text before the first 元; for example "12.5元" gives "12.5",
			// and text without 元 is kept whole.
			String unitPriceNum = unitPrice.split("元")[0];
			String markupText = lineMarkup1.getText().toString().trim();
			// The extra charge is read through the row layout's sixth child rather than a named
			// field; a blank value becomes "0", so it is never empty in the encoded row and adds
			// nothing to the sum.
			String itemAdd = ((Button) (lineView1.getChildAt(5))).getText()
					.toString().trim();
			if (itemAdd.equals("")) {
				itemAdd = "0";
			}
			String itemNum = lineNum1.getText().toString().trim();
			// Field order: id, name, bare price, price text, quantity, note, extra charge. The
			// load handler relies on these positions.
			String itemData = foodInfoID + "__" + foodNameStr + "__"
					+ unitPriceNum + "__" + unitPrice + "__" + itemNum + "__"
					+ markupText + "__" + itemAdd;
			postTableData += StringUtils.getBASE64(itemData) + "###";
			// Adds price times quantity plus the extra charge; for example "12.5元", quantity 2 and
			// a blank charge add 25.
			totalMoney = totalMoney
					+ (StringUtils.toFloat(unitPriceNum) * StringUtils
							.toFloat(itemNum)) + StringUtils.toFloat(itemAdd);
		}
		// line2
		if (!foodInfo2.getText().toString().trim().equals("")) {
			String foodInfoID = foodInfo2.getText().toString().trim();
			String foodNameStr = foodName2.getText().toString().trim();
			String unitPrice = foodPrice2.getText().toString().trim();
			String unitPriceNum = unitPrice.split("元")[0];
			String markupText = lineMarkup2.getText().toString().trim();
			String itemAdd = ((Button) (lineView2.getChildAt(5))).getText()
					.toString().trim();
			if (itemAdd.equals("")) {
				itemAdd = "0";
			}
			String itemNum = lineNum2.getText().toString().trim();
			String itemData = foodInfoID + "__" + foodNameStr + "__"
					+ unitPriceNum + "__" + unitPrice + "__" + itemNum + "__"
					+ markupText + "__" + itemAdd;
			postTableData += StringUtils.getBASE64(itemData) + "###";
			totalMoney = totalMoney
					+ (StringUtils.toFloat(unitPriceNum) * StringUtils
							.toFloat(itemNum)) + StringUtils.toFloat(itemAdd);
		}
		// line3
		if (!foodInfo3.getText().toString().trim().equals("")) {
			String foodInfoID = foodInfo3.getText().toString().trim();
			String foodNameStr = foodName3.getText().toString().trim();
			String unitPrice = foodPrice3.getText().toString().trim();
			String unitPriceNum = unitPrice.split("元")[0];
			String markupText = lineMarkup3.getText().toString().trim();
			String itemAdd = ((Button) (lineView3.getChildAt(5))).getText()
					.toString().trim();
			if (itemAdd.equals("")) {
				itemAdd = "0";
			}
			String itemNum = lineNum3.getText().toString().trim();
			String itemData = foodInfoID + "__" + foodNameStr + "__"
					+ unitPriceNum + "__" + unitPrice + "__" + itemNum + "__"
					+ markupText + "__" + itemAdd;
			postTableData += StringUtils.getBASE64(itemData) + "###";
			totalMoney = totalMoney
					+ (StringUtils.toFloat(unitPriceNum) * StringUtils
							.toFloat(itemNum)) + StringUtils.toFloat(itemAdd);
		}
		// line4
		if (!foodInfo4.getText().toString().trim().equals("")) {
			String foodInfoID = foodInfo4.getText().toString().trim();
			String foodNameStr = foodName4.getText().toString().trim();
			String unitPrice = foodPrice4.getText().toString().trim();
			String unitPriceNum = unitPrice.split("元")[0];
			String markupText = lineMarkup4.getText().toString().trim();
			String itemAdd = ((Button) (lineView4.getChildAt(5))).getText()
					.toString().trim();
			if (itemAdd.equals("")) {
				itemAdd = "0";
			}
			String itemNum = lineNum4.getText().toString().trim();
			String itemData = foodInfoID + "__" + foodNameStr + "__"
					+ unitPriceNum + "__" + unitPrice + "__" + itemNum + "__"
					+ markupText + "__" + itemAdd;
			postTableData += StringUtils.getBASE64(itemData) + "###";
			totalMoney = totalMoney
					+ (StringUtils.toFloat(unitPriceNum) * StringUtils
							.toFloat(itemNum)) + StringUtils.toFloat(itemAdd);
		}
		// line5
		if (!foodInfo5.getText().toString().trim().equals("")) {
			String foodInfoID = foodInfo5.getText().toString().trim();
			String foodNameStr = foodName5.getText().toString().trim();
			String unitPrice = foodPrice5.getText().toString().trim();
			String unitPriceNum = unitPrice.split("元")[0];
			String markupText = lineMarkup5.getText().toString().trim();
			String itemAdd = ((Button) (lineView5.getChildAt(5))).getText()
					.toString().trim();
			if (itemAdd.equals("")) {
				itemAdd = "0";
			}
			String itemNum = lineNum5.getText().toString().trim();
			String itemData = foodInfoID + "__" + foodNameStr + "__"
					+ unitPriceNum + "__" + unitPrice + "__" + itemNum + "__"
					+ markupText + "__" + itemAdd;
			postTableData += StringUtils.getBASE64(itemData) + "###";
			totalMoney = totalMoney
					+ (StringUtils.toFloat(unitPriceNum) * StringUtils
							.toFloat(itemNum)) + StringUtils.toFloat(itemAdd);
		}
		// line6
		if (!foodInfo6.getText().toString().trim().equals("")) {
			String foodInfoID = foodInfo6.getText().toString().trim();
			String foodNameStr = foodName6.getText().toString().trim();
			String unitPrice = foodPrice6.getText().toString().trim();
			String unitPriceNum = unitPrice.split("元")[0];
			String markupText = lineMarkup6.getText().toString().trim();
			String itemAdd = ((Button) (lineView6.getChildAt(5))).getText()
					.toString().trim();
			if (itemAdd.equals("")) {
				itemAdd = "0";
			}
			String itemNum = lineNum6.getText().toString().trim();
			String itemData = foodInfoID + "__" + foodNameStr + "__"
					+ unitPriceNum + "__" + unitPrice + "__" + itemNum + "__"
					+ markupText + "__" + itemAdd;
			postTableData += StringUtils.getBASE64(itemData) + "###";
			totalMoney = totalMoney
					+ (StringUtils.toFloat(unitPriceNum) * StringUtils
							.toFloat(itemNum)) + StringUtils.toFloat(itemAdd);
		}
		// line7
		if (!foodInfo7.getText().toString().trim().equals("")) {
			String foodInfoID = foodInfo7.getText().toString().trim();
			String foodNameStr = foodName7.getText().toString().trim();
			String unitPrice = foodPrice7.getText().toString().trim();
			String unitPriceNum = unitPrice.split("元")[0];
			String markupText = lineMarkup7.getText().toString().trim();
			String itemAdd = ((Button) (lineView7.getChildAt(5))).getText()
					.toString().trim();
			if (itemAdd.equals("")) {
				itemAdd = "0";
			}
			String itemNum = lineNum7.getText().toString().trim();
			String itemData = foodInfoID + "__" + foodNameStr + "__"
					+ unitPriceNum + "__" + unitPrice + "__" + itemNum + "__"
					+ markupText + "__" + itemAdd;
			postTableData += StringUtils.getBASE64(itemData) + "###";
			totalMoney = totalMoney
					+ (StringUtils.toFloat(unitPriceNum) * StringUtils
							.toFloat(itemNum)) + StringUtils.toFloat(itemAdd);
		}
		// line8
		if (!foodInfo8.getText().toString().trim().equals("")) {
			String foodInfoID = foodInfo8.getText().toString().trim();
			String foodNameStr = foodName8.getText().toString().trim();
			String unitPrice = foodPrice8.getText().toString().trim();
			String unitPriceNum = unitPrice.split("元")[0];
			String markupText = lineMarkup8.getText().toString().trim();
			String itemAdd = ((Button) (lineView8.getChildAt(5))).getText()
					.toString().trim();
			if (itemAdd.equals("")) {
				itemAdd = "0";
			}
			String itemNum = lineNum8.getText().toString().trim();
			String itemData = foodInfoID + "__" + foodNameStr + "__"
					+ unitPriceNum + "__" + unitPrice + "__" + itemNum + "__"
					+ markupText + "__" + itemAdd;
			postTableData += StringUtils.getBASE64(itemData) + "###";
			// Same accumulation as the rows above; with eight rows done, totalMoney holds the full
			// sum.
			totalMoney = totalMoney
					+ (StringUtils.toFloat(unitPriceNum) * StringUtils
							.toFloat(itemNum)) + StringUtils.toFloat(itemAdd);
		}
		// For example 36.27 formats as "36.3" and 25.0 as "25", because the # pattern drops a zero
		// fraction.
		DecimalFormat decimal = new DecimalFormat("#.#");// 只保留一位小数
		totalMoneyText = decimal.format(totalMoney);
	}

	/**
	 * Sends the post map built by the submit click to the update URL on a worker thread. The
	 * handler is created here on the main thread, so its toasts and navigation run there. The
	 * worker sends what -1 if the request throws, and otherwise what 1 with the server's reply
	 * text.
	 */
	private void postData() {
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bundle bundle = msg.getData();
				if (msg.what == 1) {
					String result = bundle.getString("result");
					// Only the exact reply "success" counts; any other reply is appended to the
					// failure message.
					if (result != null && result.equals("success")) {
						UiHelper.ToastMessage(HandWriteFoodModi.this,"更改成功！");
						UiHelper.goMyOrderList(HandWriteFoodModi.this);
					} else {
						UiHelper.ToastMessage(HandWriteFoodModi.this,
								"更改失败，请重试!" + result);
					}
				} else {
					UiHelper.ToastMessage(HandWriteFoodModi.this, R.string.network_not_connected);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				msg.what = -1;
				Bundle bundle = new Bundle();
				try {
					String result = HttpUtil.postRequest(URLs.MODI_MERGE_DATA,
							post);
					msg.what = 1;
					bundle.putString("result", result);
				} catch (Exception e) {
					e.printStackTrace();
				}
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Shows a loading dialog, then fetches the saved record on a worker thread, with the three ids
	 * appended as path segments, for example .../order_id/5/food_info_id/9/base_id/2.
	 */
	private void getModiData(final Map<String, String> params) {
		getBaseDataLoading = UiHelper.createLoadingDialog(
				HandWriteFoodModi.this, "获取数据...");
		getBaseDataLoading.show();
		new Thread() {
			public void run() {
				Message msg = new Message();
				msg.what = -1;
				try {
					// what is set before the request, so a failure also arrives as 1, and the
					// handler tells success from failure by whether obj holds a parsed record.
					msg.what = 1;
					String url = URLs.GET_MERGE_DATA + "/order_id/"
							+ params.get("order_id") + "/food_info_id/"
							+ params.get("food_info_id") + "/base_id/"
							+ params.get("base_id");
					String returnData = HttpUtil.getRequest(url);
					msg.obj = MergeData.parse(returnData);
				} catch (Exception e) {
					e.printStackTrace();
				}
				modiDataBaseHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Shows a two-item menu for one row's extra charge. The chosen position decides between typing
	 * the amount into the row's charge button and computing it from the row's quantity button.
	 */
	private OnClickListener selectAddMoneyType(final Button button,
			final Button numButton) {
		return new OnClickListener() {

			public void onClick(View v) {
				View view = LayoutInflater.from(HandWriteFoodModi.this).inflate(
						R.layout.order_list_item_menu, null);
				TextView dialogTitle = (TextView) view
						.findViewById(R.id.dialog_title);
				dialogTitle.setText("你需要...");
				final Dialog itemAddMoenyDialog = new Dialog(
						HandWriteFoodModi.this, R.style.common_dialog);
				itemAddMoenyDialog.setContentView(view);
				ListView advItemMenu = (ListView) view
						.findViewById(R.id.order_item_menu);
				List<String> advMenuData = getMenuItem();
				ListViewMenuItem adapter = new ListViewMenuItem(
						HandWriteFoodModi.this, advMenuData);
				advItemMenu.setAdapter(adapter);
				itemAddMoenyDialog.show();
				advItemMenu.setOnItemClickListener(new OnItemClickListener() {

					public void onItemClick(AdapterView<?> arg0, View arg1,
							int menuPos, long arg3) {
						itemAddMoenyDialog.dismiss();
						// Positions follow the order of getMenuItem, so reordering that list
						// changes which branch runs.
						switch (menuPos) {
						case 0: // 直接输入加工费
							UiHelper.fillFloatForText(HandWriteFoodModi.this,
									button, "请输入具体加工费", "请输入加工费", imm, 0);
							break;
						case 1: // 按菜品数量计算加工费
							UiHelper.countAddMoneyByNum(HandWriteFoodModi.this, button,
									numButton, imm);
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
	 * The order must match the switch positions in selectAddMoneyType.
	 */
	private List<String> getMenuItem() {
		List<String> data = new ArrayList<String>();
		data.add("直接输入加工费");
		data.add("按数量计算加工费");
		return data;
	}

	/**
	 * Back and home key events are consumed without being passed on, so these keys do not close
	 * the screen; navigation goes through the header buttons.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				|| event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	// 获取类别基础数据
	// =========================================================================
	class LoadFoodClass {

		/**
		 * Assigned in data() before the worker starts, so the worker's sendMessage always finds it
		 * set.
		 */
		private Handler handler;
		private Context context;
		private Dialog PD;

		/**
		 * The loading dialog is created at construction and shown by data().
		 */
		LoadFoodClass(Context ctx) {
			context = ctx;
			PD = UiHelper.createLoadingDialog(ctx, "获取基础数据~");
		}

		/**
		 * Fetches and parses the class list into the activity's foodClass on a worker thread.
		 * Success requires both what 1 and a non-null list; only then is getModiData called with
		 * the intent ids, so the saved record is always read against a loaded class list.
		 */
		private void data() {
			PD.show();
			Thread thread = new Thread() {

				public void run() {
					Message msg = new Message();
					msg.what = -1;
					try {
						foodClass = FoodClass.parse(HttpUtil
								.getRequest(URLs.Hand_PRINTER));
						// Set only after parsing returns, so any exception leaves -1 and the
						// handler shows the network message.
						msg.what = 1;
					} catch (IOException e) {
						e.printStackTrace();
					} catch (AppException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					handler.sendMessage(msg);
				}
			};
			// Created inside data(), which onCreate calls on the main thread, so handleMessage
			// runs there and may dismiss the dialog and show toasts.
			handler = new Handler() {

				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					PD.dismiss();
					if (msg.what == 1 && foodClass != null) {
						getModiData(postData);
					} else {
						UiHelper.ToastMessage(context,
								R.string.network_not_connected);
					}
				}
			};
			thread.start();
		}
	}

	// 上传数据
	// =========================================================================
	class PostFoodData {
		/**
		 * Parameters posted unchanged to the hand-write URL.
		 */
		private Map<String, String> rawParams;
		private Context ctx;
		private Dialog PD;
		private Handler handler;

		PostFoodData(Context context, Map<String, String> data) {
			ctx = context;
			rawParams = data;
			PD = UiHelper.createLoadingDialog(ctx, "提交中，请稍后~");
		}

		/**
		 * Posts rawParams on a worker thread while a loading dialog is shown. A reply of "success"
		 * leads to the order list and any other reply shows a failure toast; a thrown exception
		 * leaves what -1, which shows the network message.
		 */
		public void postData() {
			PD.show();
			Thread thread = new Thread() {
				public void run() {
					Message msg = new Message();
					msg.what = -1;
					Bundle bundle = new Bundle();
					try {
						String result = HttpUtil.postRequest(
								URLs.HAND_WRITE_FOOD, rawParams);
						msg.what = 1;
						bundle.putString("result", result);
					} catch (Exception e) {
						e.printStackTrace();
					}
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
			};

			// Assigned before thread.start(), so the handler exists when the worker sends its
			// message.
			handler = new Handler() {
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					PD.dismiss();
					Bundle bundle = msg.getData();
					if (msg.what == 1) {
						String result = bundle.getString("result");
						if (result != null && result.equals("success")) {
							UiHelper.goMyOrderList(HandWriteFoodModi.this);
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
