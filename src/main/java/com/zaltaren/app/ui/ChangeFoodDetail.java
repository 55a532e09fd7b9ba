/*
 * Edits a dish line that is already on an order. onCreate finds the views and attaches the
 * listeners, then starts getFoodResourceData. That worker thread stores the saved order line in
 * myFoodItem and sends the dish data through getResourceDataHandler, which fills foodBaseData,
 * foodPriceUnit and foodMethod and then the form on the UI thread. The user changes quantity,
 * unit, cooking method, special-method text and extra charge. The order button copies those values
 * into postData and starts postFoodData, whose result returns through postFoodDataHandler. The
 * unit buttons and setButtonArrNormal read foodPriceUnit, which stays null until a successful load
 * has been handled.
 */
package com.zaltaren.app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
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
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltaren.app.AppContext;
import com.zaltaren.app.AppManager;
import com.zaltaren.app.adapter.SpinnerFoodMethod;
import com.zaltaren.app.bean.FoodItemAllData;
import com.zaltaren.app.bean.FoodItemBaseData;
import com.zaltaren.app.bean.FoodItemMethod;
import com.zaltaren.app.bean.FoodItemPrice;
import com.zaltaren.app.bean.MyFoodItem;
import com.zaltaren.app.bean.URLs;
import com.zaltaren.app.common.FoodMarkManager;
import com.zaltaren.app.common.HttpUtil;
import com.zaltaren.app.common.MySpinner;
import com.zaltaren.app.common.StringUtils;
import com.zaltaren.app.common.UiHelper;
import com.zaltaren.hotel.R;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChangeFoodDetail extends Activity {

	/**
	 * Receives the load result: what == 1 carries a FoodItemAllData in obj, and any other value
	 * means one of the two requests threw.
	 */
	private Handler getResourceDataHandler;
	private Dialog getFoodBaseDataPD;
	private InputMethodManager imm;
	private TextView foodNameTV;
	private TextView foodPriceTV;
	private TextView foodUnitTV;
	private ImageView foodImgIV;
	private Button numberMinus;
	private Button numberAdd;
	private TextView numberTV;
	private TextView foodCount;
	private Button unit1;
	private Button unit2;
	private Button unit3;
	/**
	 * Holds unit1, unit2 and unit3 in that order, so arrButton[i] stands for foodPriceUnit entry i
	 * and at most three units have a button.
	 */
	private Button[] arrButton;
	private TextView foodPrice;
	private MySpinner foodMethodSpinner;
	private EditText speMethodTV;
	private Button addMoneyBT;
	private Button myOrderBT;
	private Button orderBT;
	private Handler postFoodDataHandler;
	private Dialog postFoodDataPD;
	private Button goBack;
	private Button goIndex;
	/**
	 * A hidden view that stores the id of the selected price/unit entry; the order button sends
	 * its text as food_info_id.
	 */
	private TextView postFoodInfoID;

	private List<FoodItemBaseData> foodBaseData;
	private List<FoodItemMethod> foodMethod;
	/**
	 * Stays null until getResourceDataHandler stores the price list; the unit handlers index into
	 * it directly.
	 */
	private List<FoodItemPrice> foodPriceUnit;
	/**
	 * Assigned on the load thread before the success message is sent; only the handler reads it,
	 * and entry 0 is the line being edited.
	 */
	private List<MyFoodItem> myFoodItem;
	private Button processFeeBT;
	private Button getMarkupBtn;

	private int foodID;
	/**
	 * The id of the order line being edited: it goes into both load URLs and is sent back as
	 * itemID.
	 */
	private int modiID;
	/**
	 * Reused on every submit; each one overwrites the same six keys, so no value from an earlier
	 * attempt is left behind.
	 */
	private Map<String, String> postData = new HashMap<String, String>();
	private Bitmap foodBigImgBitmap;
	private AppContext appContext;
	/**
	 * 创建一个Activity，Android系统在初始化程序时会调用该方法·在该方法中我们定义我们要显示的界面·并且定义我们这个屏幕要初始化哪些组件
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.mainTheme);
		setContentView(R.layout.food_detail);
		AppManager.getAppManager().addActivity(this);
		this.appContext = (AppContext) getApplicationContext();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		foodNameTV = (TextView) findViewById(R.id.food_detail_name);
		foodPriceTV = (TextView) findViewById(R.id.food_detail_price);
		foodUnitTV = (TextView) findViewById(R.id.food_detail_unit);
		foodImgIV = (ImageView) findViewById(R.id.food_big_img);

		numberMinus = (Button) findViewById(R.id.num_minus);
		numberAdd = (Button) findViewById(R.id.num_add);
		numberTV = (TextView) findViewById(R.id.num_text);
		foodCount = (TextView) findViewById(R.id.food_count);

		unit1 = (Button) findViewById(R.id.unit_1);
		unit2 = (Button) findViewById(R.id.unit_2);
		unit3 = (Button) findViewById(R.id.unit_3);

		foodPrice = (TextView) findViewById(R.id.food_price);
		foodMethodSpinner = (MySpinner) findViewById(R.id.food_do_method_spinner);
		speMethodTV = (EditText) findViewById(R.id.food_spe_method_tv);
		addMoneyBT = (Button) findViewById(R.id.spe_method_add_money_bt);
		myOrderBT = (Button) findViewById(R.id.my_order_list);
		myOrderBT.setOnClickListener(UiHelper.myOrderList(this));
		orderBT = (Button) findViewById(R.id.order_food);
		orderBT.setBackgroundResource(R.drawable.button_selector_22);
		postFoodInfoID = (TextView) findViewById(R.id.mix_info_info_id_hidden);
		processFeeBT = (Button) findViewById(R.id.processing_fee_btn);
		getMarkupBtn = (Button) findViewById(R.id.get_food_markup);

		Bundle bundle = this.getIntent().getExtras();
		// Bundle.getInt returns 0 for a missing key, so both ids fall back to 0 if the caller left
		// them out.
		this.foodID = bundle.getInt("foodID");
		this.modiID = bundle.getInt("modiID");

		this.getMarkupBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new manager is built on each click and given the special-method field and the
				// charge button to work on.
				FoodMarkManager fmm = new FoodMarkManager(
						ChangeFoodDetail.this, speMethodTV, addMoneyBT);
				fmm.exc();
			}
		});
		this.foodCount.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A flag of 0 means the account may not change quantities; the plus and minus
				// buttons make the same check.
				if (appContext.getIsAllowModiNum() == 0) {
					UiHelper.ToastMessage(ChangeFoodDetail.this,
							"该账号无权限修改数量！");
					return;
				}
				final View view = LayoutInflater.from(ChangeFoodDetail.this)
						.inflate(R.layout.input_food_num, null);
				TextView dialogTitle = (TextView) view
						.findViewById(R.id.dialog_title);
				Button cancelBT = (Button) view.findViewById(R.id.dialog_cancel);
				Button okBT = (Button) view.findViewById(R.id.dialog_ok);
				dialogTitle.setText("输入数量");
				final Dialog mQuickDialog = new Dialog(ChangeFoodDetail.this,
						R.style.common_dialog);
				mQuickDialog.setContentView(view);

				cancelBT.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						mQuickDialog.dismiss();
					}
				});
				okBT.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						EditText numED = (EditText) view
								.findViewById(R.id.input_people_num);
						String num = numED.getText().toString();
						// Only empty input is rejected; any other text goes into numberTV exactly
						// as typed.
						if (num.equals("")) {
							UiHelper.ToastMessage(ChangeFoodDetail.this, "请输入数量！");
						} else {
							mQuickDialog.dismiss();
							imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
							numberTV.setText(num);
						}
					}
				});
				mQuickDialog.show();
			}
		});
		// Sets the extra charge to a per-unit processing fee times the current quantity.
		this.processFeeBT.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final View view = LayoutInflater.from(ChangeFoodDetail.this)
						.inflate(R.layout.input_food_num, null);
				TextView dialogTitle = (TextView) view
						.findViewById(R.id.dialog_title);
				Button cancelBT = (Button) view.findViewById(R.id.dialog_cancel);
				Button okBT = (Button) view.findViewById(R.id.dialog_ok);
				dialogTitle.setText("输入加工费的单价");
				final EditText unitFeeED = (EditText) view
						.findViewById(R.id.input_people_num);
				unitFeeED.setHint("加工费单价");
				final Dialog mQuickDialog = new Dialog(ChangeFoodDetail.this,
						R.style.common_dialog);
				mQuickDialog.setContentView(view);
				cancelBT.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						mQuickDialog.dismiss();
					}
				});
				okBT.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String unitFee = unitFeeED.getText().toString();
						if (unitFee.equals("")) {
							UiHelper.ToastMessage(ChangeFoodDetail.this,
									"请输入加工费的单价！");
						} else {
							mQuickDialog.dismiss();
							imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
							// 求解
							float priceFee = StringUtils.toFloat(unitFee);
							float numFee = StringUtils.toFloat(numberTV
									.getText().toString());
							// 相乘保留一位小数
							DecimalFormat decimal = new DecimalFormat("#.#");
							String str = decimal.format(priceFee * numFee);
							addMoneyBT.setText(str);
						}
					}
				});
				mQuickDialog.show();
			}
		});
		// Submits the edited line. The quantity, unit id and text fields may be empty and are sent
		// as they are.
		this.orderBT.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// 求解可以为空的参数
					String num = numberTV.getText().toString();
					String foodInfoID = postFoodInfoID.getText().toString();
					// The catch covers the case where the method list has not loaded yet (null) or
					// nothing is selected (position -1); the user is asked to retry and no request
					// is sent.
					String methodID = foodMethodSpinner
							.getList().get(
									foodMethodSpinner
											.getSelectedItemPosition())
							.getId()
							+ "";
					String speMethod = speMethodTV.getText().toString();
					String addMoney = addMoneyBT.getText().toString();
					// post
					postData.put("itemID", modiID + "");
					postData.put("food_info_id", foodInfoID);
					postData.put("food_method_id", methodID);
					postData.put("food_spe_method", speMethod);
					postData.put("add_money", addMoney);
					postData.put("num", num);
					// Shown before the thread starts and dismissed by postFoodDataHandler, which
					// hides it whatever the outcome.
					postFoodDataPD = UiHelper.createLoadingDialog(
							ChangeFoodDetail.this, "正在处理~");
					postFoodDataPD.show();
					// Each click builds and starts a new thread, which reads postData when it
					// runs.
					postFoodData().start();
				} catch (NullPointerException | IndexOutOfBoundsException e) {
					UiHelper.ToastMessage(ChangeFoodDetail.this,
							R.string.re_do_msg);
				}
			}
		});
		// Opens a dialog where the user types the extra service charge by hand.
		this.addMoneyBT.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final View view = LayoutInflater.from(ChangeFoodDetail.this)
						.inflate(R.layout.add_money_dialog, null);
				TextView dialogTitle = (TextView) view
						.findViewById(R.id.dialog_title);
				Button cancelBT = (Button) view.findViewById(R.id.dialog_cancel);
				Button okBT = (Button) view.findViewById(R.id.dialog_ok);
				dialogTitle.setText("加收服务费");
				final Dialog mQuickDialog = new Dialog(ChangeFoodDetail.this,
						R.style.common_dialog);
				mQuickDialog.setContentView(view);
				cancelBT.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						mQuickDialog.dismiss();
					}
				});
				okBT.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						mQuickDialog.dismiss();
						EditText money = (EditText) view
								.findViewById(R.id.add_money_dialog_ed);
						String m = money.getText().toString();
						// An empty entry is stored as "0", so this dialog never leaves the button
						// blank.
						if (m.equals("")) {
							addMoneyBT.setText("0");
						} else {
							addMoneyBT.setText(m);
						}
					}
				});
				mQuickDialog.show();
			}
		});
		// what == 1 means the POST returned a reply. arg1 == 1 means the server accepted it, and
		// any other value is reported as a server error.
		this.postFoodDataHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Dismissed first so the loading dialog closes on success, server error and
				// network failure alike.
				postFoodDataPD.dismiss();
				if (msg.what == 1) {
					if (msg.arg1 == 1) {
						UiHelper.ToastMessage(ChangeFoodDetail.this, "修改成功！");
						UiHelper.goMyOrderList(ChangeFoodDetail.this);
					} else {
						UiHelper
								.ToastMessage(ChangeFoodDetail.this,
										"服务器异常，请联系维护技术人员！");
					}
				} else {
					UiHelper.ToastMessage(ChangeFoodDetail.this,
							R.string.network_not_connected);
				}
			}
		};
		this.arrButton = new Button[3];
		this.arrButton[0] = unit1;
		this.arrButton[1] = unit2;
		this.arrButton[2] = unit3;
		// Created here but shown only at the end of onCreate, right before the load thread starts.
		this.getFoodBaseDataPD = UiHelper.createLoadingDialog(this, "获取基础数据~");
		this.goBack = (Button) this.findViewById(R.id.go_back);
		this.goIndex = (Button) this.findViewById(R.id.go_index);
		// The back button goes to the order list, the same action as myOrderBT.
		this.goBack.setOnClickListener(UiHelper.myOrderList(this));
		this.goIndex.setOnClickListener(UiHelper.goIndex(this));
		this.numberAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (appContext.getIsAllowModiNum() == 0) {
					UiHelper.ToastMessage(ChangeFoodDetail.this,
							"该账号无权限修改数量！");
					return;
				}
				// Parses the current text as a long and writes it back plus one.
				numberTV.setText((StringUtils.toLong(numberTV.getText()
						.toString()) + 1)
						+ "");
			}
		});
		this.numberMinus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (appContext.getIsAllowModiNum() == 0) {
					UiHelper.ToastMessage(ChangeFoodDetail.this,
							"该账号无权限修改数量！");
					return;
				}
				// The count drops only while it is above 1, so this button never takes it below 1.
				// Text that cannot be read counts as 1 and stays unchanged.
				if (StringUtils.toInt(numberTV.getText().toString(), 1) > 1)
					numberTV.setText((StringUtils.toLong(numberTV.getText()
							.toString()) - 1)
							+ "");
				return;
			}
		});
		// Selects the first price entry. The unit2 and unit3 handlers do the same for indexes 1
		// and 2, and each needs that entry loaded.
		this.unit1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setButtonArrNormal();
				// Orange marks the selected unit; setButtonArrNormal puts every button back to the
				// pale shade first.
				unit1.setBackgroundColor(Color.rgb(240, 116, 40));
				foodPrice.setText(foodPriceUnit.get(0).getPrice() + "元");
				// Updates the hidden id so the next submit sends this unit's price entry.
				postFoodInfoID.setText(foodPriceUnit.get(0).getId() + "");
				// foodPriceTV shows the bare price next to the "元/unit" label, while foodPrice
				// shows it with "元" appended.
				foodPriceTV.setText(foodPriceUnit.get(0).getPrice());
				foodUnitTV.setText("元/" + unit1.getText().toString());
			}
		});
		this.unit2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setButtonArrNormal();
				unit2.setBackgroundColor(Color.rgb(240, 116, 40));
				foodPrice.setText(foodPriceUnit.get(1).getPrice() + "元");
				postFoodInfoID.setText(foodPriceUnit.get(1).getId() + "");
				foodPriceTV.setText(foodPriceUnit.get(1).getPrice());
				foodUnitTV.setText("元/" + unit2.getText().toString());
			}
		});

		this.unit3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setButtonArrNormal();
				unit3.setBackgroundColor(Color.rgb(240, 116, 40));
				foodPrice.setText(foodPriceUnit.get(2).getPrice() + "元");
				postFoodInfoID.setText(foodPriceUnit.get(2).getId() + "");
				foodPriceTV.setText(foodPriceUnit.get(2).getPrice());
				foodUnitTV.setText("元/" + unit3.getText().toString());

			}
		});
		// Runs on the UI thread once the load thread finishes, and fills the form from the server
		// data and the saved order line.
		this.getResourceDataHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				getFoodBaseDataPD.dismiss();
				if (msg.what == 1) {
					FoodItemAllData foodItemAllData = (FoodItemAllData) msg.obj;
					// If any of the three lists is missing, the user gets a data-error toast and
					// is sent back to the order list, and this screen closes.
					if (foodItemAllData == null
							|| foodItemAllData.getFoodItemBaseDataList() == null
							|| foodItemAllData.getFoodItemMethodList() == null
							|| foodItemAllData.getFoodItemPriceList() == null) {
						UiHelper.ToastMessage(ChangeFoodDetail.this,
								R.string.data_error);
						UiHelper.goMyOrderList(ChangeFoodDetail.this);
						ChangeFoodDetail.this.finish();
						return;
					}
					foodBaseData = foodItemAllData.getFoodItemBaseDataList();
					foodPriceUnit = foodItemAllData.getFoodItemPriceList();
					foodMethod = foodItemAllData.getFoodItemMethodList();
					// ----------初始化界面----------//
					// 初始化食品名
					foodNameTV.setText(foodBaseData.get(0).getFoodName());
					// 初始化数量、加收金额和特殊做法
					numberTV.setText(myFoodItem.get(0).getNum());
					// The quantity, extra charge and special method start with the values saved on
					// the order line.
					addMoneyBT.setText(myFoodItem.get(0).getAddMoney());
					speMethodTV.setText(myFoodItem.get(0).getSpeMethod());

					// 获取图片
					foodBigImgBitmap = foodBaseData.get(0).getImgBitmap();
					// 显示图片
					foodImgIV.setImageBitmap(foodBigImgBitmap);
					// 根据数据加载单位按钮
					for (int i = 0; i < foodPriceUnit.size(); i++) {
						// Shows one button per price entry, labelled in list order.
						arrButton[i].setVisibility(View.VISIBLE);
						arrButton[i].setText(foodPriceUnit.get(i).getUnitName());
					}
					// Resets all colours before the loop below highlights the saved unit.
					setButtonArrNormal();
					// 根据foodInfoID初始化单价、按钮颜色、单位
					for (int i = 0; i < foodPriceUnit.size(); i++) {
						// The saved foodInfoID is parsed with a default of 0. Example: saved "12"
						// with entry ids 10 and 12 highlights the second button. With no match,
						// nothing is highlighted and the price labels stay unchanged.
						if (foodPriceUnit.get(i).getId() == StringUtils
								.toInt(myFoodItem.get(0).getFoodInfoID(), 0)) {
							arrButton[i].setBackgroundColor(Color.rgb(240, 116,
									40));
							foodPrice.setText(foodPriceUnit.get(i).getPrice()
									+ "元");
							postFoodInfoID.setText(foodPriceUnit.get(i).getId()
									+ "");
							foodPriceTV.setText(foodPriceUnit.get(i).getPrice());
							foodUnitTV.setText("元/"
									+ foodPriceUnit.get(i).getUnitName());
						}
					}
					// 初始化加工方法
					// 重写spinner的一些属性
					SpinnerFoodMethod adapter = new SpinnerFoodMethod(
							ChangeFoodDetail.this, foodMethod);
					// The same list is given both to the adapter and to MySpinner, because the
					// order button reads the selection through getList().
					foodMethodSpinner.setAdapter(adapter);
					foodMethodSpinner.setList(foodMethod);
					foodMethodSpinner.setMyAdapter(adapter);
					// 初始化spinner信息
					for (int i = 0; i < foodMethod.size(); i++) {
						// Selects the spinner row whose id matches the saved method id, parsed
						// with a default of 0.
						if (foodMethod.get(i).getId() == StringUtils.toInt(
								myFoodItem.get(0).getMethodID(), 0)) {
							foodMethodSpinner.setSelection(i, true);
						}
					}
					// 额外加收费
					foodMethodSpinner
							.setOnItemSelectedListener(new OnItemSelectedListener() {
								// A model of 1 sets the charge to method price × quantity, a model
								// of 0 copies the flat price, and any other model leaves the
								// charge as it was.
								@Override
								public void onItemSelected(
										AdapterView<?> arg0, View arg1,
										int arg2, long arg3) {
									// 判断加工方法是否需要乘以数量
									// 判断加工方法是否需要增加金额输入框
									// 获取被选中的项的金额
									if (foodMethodSpinner.getList().get(arg2)
											.getModel() == 1) {
										// 求解
										float priceFee = StringUtils
												.toFloat(foodMethodSpinner
														.getList().get(arg2)
														.getPrice());
										// Example: a method price of "3" and quantity "4" give 12,
										// shown as "12".
										float numFee = StringUtils
												.toFloat(numberTV.getText()
														.toString());
										// 相乘保留一位小数
										DecimalFormat decimal = new DecimalFormat(
												"#.#");
										String str = decimal.format(priceFee
												* numFee);
										addMoneyBT.setText(str);
									} else if (foodMethodSpinner.getList()
											.get(arg2).getModel() == 0) {
										addMoneyBT.setText(foodMethodSpinner
												.getList().get(arg2).getPrice());
									}
                                    // When the selected method has isOpenAdv == 1, its extra
                                    // settings and both editable views go to
                                    // UiHelper.excAdvAddNumBox. This happens after the charge has
                                    // been set above.
                                    if(foodMethodSpinner.getList()
                                            .get(arg2).getIsOpenAdv()==1){
										UiHelper.excAdvAddNumBox(imm,
												ChangeFoodDetail.this,
                                                addMoneyBT,
                                                speMethodTV,
												foodMethodSpinner.getList()
														.get(arg2).getAdvTips(),
												foodMethodSpinner.getList()
														.get(arg2).getAdvSpecialText(),
												foodMethodSpinner.getList()
														.get(arg2).getIsAdvRelateNum(),
												foodMethodSpinner.getList()
														.get(arg2).getAdvAddMoney()
                                        );
									}
								 }
								 @Override
								  public void onNothingSelected(
										AdapterView<?> arg0) {
									// With no method selected, the extra charge goes back to "0".
									addMoneyBT.setText("0");
								}
							});
					// Writes the saved foodInfoID again, so the submit keeps the original unit
					// even when no price entry matched it.
					postFoodInfoID.setText(myFoodItem.get(0).getFoodInfoID()
							+ "");
					return;
				} else {
					// The load failed: a long toast is shown, the user goes to the order list and
					// this screen closes.
					UiHelper.ToastMessage(ChangeFoodDetail.this,
							R.string.modi_fail, Toast.LENGTH_LONG);
					UiHelper.goMyOrderList(ChangeFoodDetail.this);
					ChangeFoodDetail.this.finish();
				}
			}
		};
		// started once its handler exists: the worker posts through it
		this.getFoodBaseDataPD.show();
		// The result arrives at getResourceDataHandler, which also dismisses the dialog shown just
		// above.
		this.getFoodResourceData().start();
	}

	/**
	 * 获取食品所有需要的基础数据
	 */
	private Thread getFoodResourceData() {
		// Makes two GET requests one after the other, both keyed by modiID.
		return new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				// Stays -1 unless both requests and both parses finish without throwing.
				msg.what = -1;
				try {
					// If this request succeeds but the next one throws, what stays -1 and the
					// handler treats the load as failed.
					msg.obj = FoodItemAllData.parse(HttpUtil
							.getRequest(URLs.FOOD_ITEM_DATA + "/foodID/" + foodID
									+ "/itemID/" + modiID));
					myFoodItem = MyFoodItem.parse(HttpUtil.getRequest(URLs.MY_FOOD_ITEM
							+ "/itemID/" + modiID));
					msg.what = 1;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sent on both paths, so the handler always runs and always closes the loading
				// dialog.
				getResourceDataHandler.sendMessage(msg);
			}
		};
	}

	/**
	 * 单位数组按钮复原
	 */
	private void setButtonArrNormal() {
		// Loops only over the loaded price entries, so it needs foodPriceUnit set and leaves any
		// unused buttons as they are.
		for (int i = 0; i < foodPriceUnit.size(); i++) {
			arrButton[i].setBackgroundColor(Color.rgb(240, 201, 178));
		}
	}

	/**
	 * Posts postData to the update URL on a new thread and sends the outcome to
	 * postFoodDataHandler.
	 */
	private Thread postFoodData() {
		return new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				// Starts at 1 because a reply, even an unreadable one, counts as a completed
				// request.
				msg.what = 1;
				try {
					// A reply that cannot be read as an int counts as 0, which the handler reports
					// as a server error; only a thrown exception turns this into msg.what = -1 and
					// the network message.
					msg.arg1 = StringUtils.toInt(HttpUtil.postRequest(
							URLs.UPDATE_MY_FOOD_ITEM, postData), 0);
				} catch (Exception e) {
					msg.what = -1;
					e.printStackTrace();
				}
				postFoodDataHandler.sendMessage(msg);
			}
		};
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null and isRecycled checks let this run when no image was ever loaded.
		if (foodBigImgBitmap != null && !foodBigImgBitmap.isRecycled()) {
			foodBigImgBitmap.recycle();
			foodBigImgBitmap = null;
			System.gc();
		}
	}
	@Override
	public boolean dispatchKeyEvent(android.view.KeyEvent event) {
		// Returning true consumes Back and Home, so the user leaves only through the on-screen
		// buttons.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				|| event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	};
}
