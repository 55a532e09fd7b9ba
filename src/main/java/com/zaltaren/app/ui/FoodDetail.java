/*
 * Shows one dish's details and sends an order line for it. onCreate binds the views and listeners,
 * then starts a worker thread that fetches the dish data using the foodID intent extra.
 * getBaseDataHandler fills in the name, image, unit buttons and method spinner from the result.
 * The hidden postFoodInfoID view holds the selected price entry's id: the unit buttons set it, and
 * the order and price-change paths read it. Ordering copies the screen's values into postData and
 * posts them on a second thread, whose reply returns through postFoodDataHandler on the main
 * thread.
 */
package com.zaltaren.app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltaren.app.AppContext;
import com.zaltaren.app.AppException;
import com.zaltaren.app.AppManager;
import com.zaltaren.app.adapter.SpinnerFoodMethod;
import com.zaltaren.app.bean.FoodItemAllData;
import com.zaltaren.app.bean.FoodItemBaseData;
import com.zaltaren.app.bean.FoodItemMethod;
import com.zaltaren.app.bean.FoodItemPrice;
import com.zaltaren.app.bean.URLs;
import com.zaltaren.app.common.BaiduSpeechManager;
import com.zaltaren.app.common.FoodMarkManager;
import com.zaltaren.app.common.HttpUtil;
import com.zaltaren.app.common.MySpinner;
import com.zaltaren.app.common.StringUtils;
import com.zaltaren.app.common.UiHelper;
import com.zaltaren.hotel.R;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 菜品详情
 * 
 * 
 */
public class FoodDetail extends Activity {
	// 菜品的Data
	private List<FoodItemBaseData> foodBaseData;
	/**
	 * Price entries, one per unit, in the same order as unit1 to unit3. This stays null until
	 * getBaseDataHandler accepts a load, so the unit buttons, setButtonArrNormal and
	 * modiPriceHandler all need that load to have finished first.
	 */
	private List<FoodItemPrice> foodPriceUnit;
	/**
	 * Cooking methods handed to the spinner adapter. Each carries a price, a model that decides
	 * how that price becomes the extra charge, and the settings for the related-item prompt.
	 */
	private List<FoodItemMethod> foodMethod;
	// 图片
	private Bitmap foodBigImgBitmap;
	/**
	 * Read from the launching intent's extras; Bundle.getInt yields 0 when the key is absent.
	 */
	private int foodID;
	/**
	 * Created in onCreate on the main thread, so its handleMessage runs there even though the
	 * loading worker is the one that posts to it.
	 */
	private Handler getBaseDataHandler;
	private Dialog getFoodBaseDataPD;
	private Button goBack;
	private Button goIndex;
	private Button myOrderBT;
	// 输入法
	private InputMethodManager imm;

	// *--------------视图-----------------*
	// 内容
	private TextView foodNameTV;
	private TextView foodPriceTV;
	private TextView foodUnitTV;
	private ImageView foodImgIV;
	/**
	 * Holds unit1, unit2 and unit3 so that index i lines up with foodPriceUnit entry i.
	 */
	private Button[] arrButton; // 单位按钮

	// 数量的增减
	private TextView numberTV;
	private Button numberMinus;
	private Button numberAdd;
	private Button unit1;
	private Button unit2;
	private Button unit3;
	private TextView foodPrice;
	private TextView foodCount;
	// *------------------做法-------------------------*
	// 所有做法
	private MySpinner foodMethodSpinner;
	private EditText speMethodTV;
	/**
	 * Its text is the extra charge sent as add_money. It starts at 0 and can be rewritten by the
	 * method spinner, the fee dialog, the service-charge dialog, FoodMarkManager and the
	 * related-item prompt.
	 */
	private Button addMoneyBT;
	// 下单的按钮
	private Button orderBT;
	// 获取菜品备注的按钮
	private Button getMarkupBtn;
	private Button getMarkupBtnByVoice;
	private Dialog postFoodDataPD;
	private Handler postFoodDataHandler;

	/**
	 * One instance serves both halves of the voice button's gesture, so the release event stops
	 * the same recognition that the press started.
	 */
	private BaiduSpeechManager speechManager;

	private TextView limitNumTV;

	/**
	 * Hidden view holding the id of the selected price entry; the order and price-change paths
	 * send its text as the food info id.
	 */
	private TextView postFoodInfoID;

	private Button processFeeBT; // 加工费按钮

	/**
	 * Reused for every order: each tap overwrites the same nine keys before the post thread reads
	 * the map.
	 */
	private Map<String, String> postData = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置主题
		setTheme(R.style.mainTheme);

		// The layout must be set before any findViewById below, or those lookups find nothing.
		setContentView(R.layout.food_detail);
		AppManager.getAppManager().addActivity(this);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		speechManager = new BaiduSpeechManager(this);

		limitNumTV = (TextView) findViewById(R.id.limit_num);

		foodNameTV = (TextView) findViewById(R.id.food_detail_name);
		foodPriceTV = (TextView) findViewById(R.id.food_detail_price);
		foodUnitTV = (TextView) findViewById(R.id.food_detail_unit);

		foodImgIV = (ImageView) findViewById(R.id.food_big_img);
		foodCount = (TextView) findViewById(R.id.food_count);
		numberMinus = (Button) findViewById(R.id.num_minus);
		numberAdd = (Button) findViewById(R.id.num_add);

		numberTV = (TextView) findViewById(R.id.num_text);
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
		processFeeBT = (Button) findViewById(R.id.processing_fee_btn);
		getMarkupBtn = (Button) findViewById(R.id.get_food_markup);
		getMarkupBtnByVoice = (Button) findViewById(R.id.get_food_markup_by_voice);

		postFoodInfoID = (TextView) findViewById(R.id.mix_info_info_id_hidden);

		// The charge starts at 0, so an order placed before any method or fee is chosen sends 0.
		addMoneyBT.setText("0");

		getMarkupBtnByVoice.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Press and hold: pressing starts recognition and each result replaces the remark
				// text; releasing stops it. Returning false lets the button's own touch handling
				// carry on.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					speechManager
							.runSpeech(new BaiduSpeechManager.SpeechBaiduResultListener() {

								@Override
								public void onResult(String result) {
									speMethodTV.setText(result);
								}
							});
					break;
				case MotionEvent.ACTION_UP:
					speechManager.stopSpeeh();
					break;

				default:
					break;
				}
				return false;
			}
		});

		getMarkupBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new FoodMarkManager is built on each tap and given the remark field and the
				// charge button to write its output into.
				FoodMarkManager fmm = new FoodMarkManager(FoodDetail.this,
						speMethodTV, addMoneyBT);
				fmm.exc();
			}
		});

		foodPriceTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppContext mAppContext = (AppContext) getApplication();
				// Price changes run only when the app flag is 1; otherwise the tap does nothing.
				// The id sent belongs to the selected unit's price entry, and modiPriceHandler
				// receives the outcome.
				if (mAppContext.getIsAllowChangePrice() == 1) {
					String modiFoodInfoID = postFoodInfoID.getText().toString();
					UiHelper.modiFoodPrice(imm, FoodDetail.this,
							modiFoodInfoID, modiPriceHandler);
				}
			}
		});

		foodCount.setOnClickListener(new OnClickListener() {

			@SuppressLint("InflateParams")
			@Override
			public void onClick(final View v) {
				final View view = LayoutInflater.from(FoodDetail.this).inflate(
						R.layout.input_food_num, null);
				TextView dialogTitle = (TextView) view
						.findViewById(R.id.dialog_title);
				Button cancelBT = (Button) view.findViewById(R.id.dialog_cancel);
				Button okBT = (Button) view.findViewById(R.id.dialog_ok);
				dialogTitle.setText("输入数量");

				final Dialog mQuickDialog = new Dialog(FoodDetail.this,
						R.style.common_dialog);

				// 设置对话框的view
				mQuickDialog.setContentView(view);

				// 取消
				cancelBT.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Hides the keyboard through the button's window token before closing the
						// dialog.
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						mQuickDialog.dismiss();
					}
				});

				// 确定
				okBT.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						EditText numED = (EditText) view
								.findViewById(R.id.input_people_num);
						String num = numED.getText().toString();
						// An empty entry is refused; any other text is copied into the quantity as
						// typed, without parsing.
						if (num.equals("")) {
							UiHelper.ToastMessage(FoodDetail.this, "请输入数量！");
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

		processFeeBT.setOnClickListener(new OnClickListener() {

			@SuppressLint("InflateParams")
			@Override
			public void onClick(View v) {
				final View view = LayoutInflater.from(FoodDetail.this).inflate(
						R.layout.input_food_num, null);
				TextView dialogTitle = (TextView) view
						.findViewById(R.id.dialog_title);
				Button cancelBT = (Button) view.findViewById(R.id.dialog_cancel);
				Button okBT = (Button) view.findViewById(R.id.dialog_ok);
				dialogTitle.setText("输入加工费的单价");
				EditText unitFeeED = (EditText) view
						.findViewById(R.id.input_people_num);
				unitFeeED.setHint("加工费单价");

				final Dialog mQuickDialog = new Dialog(FoodDetail.this,
						R.style.common_dialog);

				// 设置对话框的view
				mQuickDialog.setContentView(view);

				// 取消
				cancelBT.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						mQuickDialog.dismiss();
					}
				});

				// 确定
				okBT.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						EditText unitFeeED = (EditText) view
								.findViewById(R.id.input_people_num);
						String unitFee = unitFeeED.getText().toString();
						if (unitFee.equals("")) {
							UiHelper.ToastMessage(FoodDetail.this,
									"请输入加工费的单价！");
						} else {
							mQuickDialog.dismiss();
							imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
							// Fee is the unit fee times the current quantity, shown with at most
							// one decimal: fee 2.5 and quantity 3 give "7.5", fee 2 and quantity 3
							// give "6".
							float priceFee = StringUtils.toFloat(unitFee);
							float numFee = StringUtils.toFloat(numberTV
									.getText().toString());
							DecimalFormat decimal = new DecimalFormat("#.#"); // 这里设置保留位数
							String str = decimal.format(priceFee * numFee);
							addMoneyBT.setText(str);
						}
					}
				});

				mQuickDialog.show();
			}
		});

		orderBT.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AppContext app = ((AppContext) getApplication());
				String num = numberTV.getText().toString();
				String foodInfoID = postFoodInfoID.getText().toString();
				// Requires the spinner list to be loaded. Tapping before the base data arrives
				// has no list to read; with no method shown the user is asked to retry.
				if (foodMethodSpinner.getSelectedItemPosition() < 0) {
					UiHelper.ToastMessage(FoodDetail.this, R.string.re_do_msg);
					return;
				}
				// The method id comes from the spinner's own list at the selected position, so it
				// matches the adapter built from foodMethod.
				String methodID = foodMethodSpinner.getList()
						.get(foodMethodSpinner.getSelectedItemPosition()).getId()
						+ "";
				String speMethod = speMethodTV.getText().toString();
				String duty = app.getDutyNo();
				
				// A blank charge is sent as 0 rather than as an empty value.
				String addMoney = addMoneyBT.getText().toString().trim();
				if (addMoney.equals("")) {
					addMoney = "0";
				}
				String tabID = app.getCurrentTab() + "";
				String tradeNo = app.getTradeNo();
				String uid = app.getLoginUid() + "";
				postData.put("table_id", tabID);
				postData.put("food_info_id", foodInfoID);
				postData.put("food_method_id", methodID);
				postData.put("food_spe_method", speMethod);
				postData.put("add_money", addMoney);
				postData.put("num", num);
				postData.put("duty", duty);
				postData.put("order_staff", uid);
				postData.put("trade_no", tradeNo);
				// The loading dialog stays up until postFoodDataHandler dismisses it.
				postFoodDataPD = UiHelper.createLoadingDialog(FoodDetail.this,
						"正在处理~");
				postFoodDataPD.show();
				// The map is fully filled before the thread starts, so the worker reads a complete
				// set of fields.
				postFoodData().start();
			}
		});

		addMoneyBT.setOnClickListener(new OnClickListener() {

			@SuppressLint("InflateParams")
			@Override
			public void onClick(View v) {
				final View view = LayoutInflater.from(FoodDetail.this).inflate(
						R.layout.add_money_dialog, null);
				TextView dialogTitle = (TextView) view
						.findViewById(R.id.dialog_title);
				Button cancelBT = (Button) view.findViewById(R.id.dialog_cancel);
				Button okBT = (Button) view.findViewById(R.id.dialog_ok);
				dialogTitle.setText("加收服务费");

				final Dialog mQuickDialog = new Dialog(FoodDetail.this,
						R.style.common_dialog);

				// 设置对话框的view
				mQuickDialog.setContentView(view);

				// 取消
				cancelBT.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						mQuickDialog.dismiss();
					}
				});

				// 确定
				okBT.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The dialog closes before the entry is read. A blank entry resets the
						// charge to 0; any other text is copied as typed.
						mQuickDialog.dismiss();
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						EditText money = (EditText) view
								.findViewById(R.id.add_money_dialog_ed);
						String m = money.getText().toString();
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

		// what is 1 when the request completed. arg1 is the parsed server reply, and only 1 counts
		// as success. Any other value, including a non-numeric reply, which toInt turns into 0,
		// leads to the error toast. what is -1 when the request threw.
		// The loading dialog is dismissed in every case.
		postFoodDataHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				postFoodDataPD.dismiss();
				if (msg.what == 1) {
					if (msg.arg1 == 1) {
						UiHelper.ToastMessage(FoodDetail.this, "下单成功！");
						// Only success closes the screen; every failure leaves it open so the
						// order can be sent again.
						FoodDetail.this.finish();
					} else {
						UiHelper.ToastMessage(FoodDetail.this, "服务器出现异常！");
					}
				} else {
					UiHelper.ToastMessage(FoodDetail.this, "网络异常，无法和服务器交接。");
				}
			}
		};

		arrButton = new Button[3];
		arrButton[0] = unit1;
		arrButton[1] = unit2;
		arrButton[2] = unit3;

		getFoodBaseDataPD = UiHelper.createLoadingDialog(this, "获取基础数据~");

		// 获取菜品的ID
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		// foodID must be set before getFoodBaseData starts, because the worker builds its URL from
		// it.
		foodID = b.getInt("foodID");
		goBack = (Button) findViewById(R.id.go_back);
		goIndex = (Button) findViewById(R.id.go_index);
		goBack.setOnClickListener(UiHelper.finish(this));
		goIndex.setOnClickListener(UiHelper.goIndex(this));

		// 点击增加，修改数量。
		numberAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Parses the quantity as a long and writes back one more, so 3 becomes 4.
				numberTV.setText((StringUtils.toLong(numberTV.getText()
						.toString()) + 1) + "");
			}
		});
		// 点击减少，修改数量。
		numberMinus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The quantity never drops below 1 through this button: "3" becomes 2 and "1"
				// stays. Text that does not parse as an int counts as 1, so it is left unchanged.
				if (StringUtils.toInt(numberTV.getText().toString(), 1) > 1) {
					numberTV.setText((StringUtils.toLong(numberTV.getText()
							.toString()) - 1) + "");
				}
			}
		});
		// 单位1
		unit1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resets every shown unit button to the unselected colour, then marks this one and
				// shows entry 0's price and id. The other two buttons do the same with entries 1
				// and 2.
				setButtonArrNormal();
				unit1.setBackgroundColor(Color.rgb(247, 147, 3)); // 选中的颜色.
				foodPrice
						.setText(foodPriceUnit.get(0).getPrice() + ((char) 0x5143) + "");
				postFoodInfoID.setText(foodPriceUnit.get(0).getId() + "");
				foodPriceTV.setText(foodPriceUnit.get(0).getPrice());
				foodUnitTV.setText(((char) 0x5143) + "/"
						+ unit1.getText().toString());
			}
		});
		// 单位2
		unit2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setButtonArrNormal();
				unit2.setBackgroundColor(Color.rgb(247, 147, 3)); // 选中的颜色.
				foodPrice
						.setText((foodPriceUnit.get(1).getPrice() + ((char) 0x5143))
								+ "");
				postFoodInfoID.setText(foodPriceUnit.get(1).getId() + "");
				foodPriceTV.setText(foodPriceUnit.get(1).getPrice());
				foodUnitTV.setText(((char) 0x5143) + "/"
						+ unit2.getText().toString());
			}
		});
		// 单位3
		unit3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setButtonArrNormal();
				unit3.setBackgroundColor(Color.rgb(247, 147, 3)); // 选中的颜色.
				foodPrice
						.setText((foodPriceUnit.get(2).getPrice() + ((char) 0x5143))
								+ "");
				postFoodInfoID.setText(foodPriceUnit.get(2).getId() + "");
				foodPriceTV.setText(foodPriceUnit.get(2).getPrice());
				foodUnitTV.setText(((char) 0x5143) + "/"
						+ unit3.getText().toString());
			}
		});

		// Fills the screen once the background load finishes. A null result or any null list
		// closes the activity. The load starts only after this handler exists, as the worker reads it.
		getBaseDataHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				getFoodBaseDataPD.dismiss();
				// getFoodBaseData always sends what 1, so the outer else runs only for a message
				// carrying another code.
				if (msg.what == 1) {
					FoodItemAllData foodItemAllData = (FoodItemAllData) msg.obj;
					if (foodItemAllData != null
							&& foodItemAllData.getFoodItemBaseDataList() != null
							&& foodItemAllData.getFoodItemMethodList() != null
							&& foodItemAllData.getFoodItemPriceList() != null) {
						foodBaseData = foodItemAllData.getFoodItemBaseDataList();
						foodPriceUnit = foodItemAllData.getFoodItemPriceList();
						foodMethod = foodItemAllData.getFoodItemMethodList();
						// Only the first base-data entry is shown.
						limitNumTV.setText(foodBaseData.get(0).getLimitNum());
						foodNameTV.setText(foodBaseData.get(0).getFoodName());
						foodPriceTV.setText(foodBaseData.get(0).getMinPirice());
						foodUnitTV.setText(((char) 0x5143) + "/"
								+ foodBaseData.get(0).getMinUnit());
						foodBigImgBitmap = foodBaseData.get(0).getImgBitmap();
						foodImgIV.setImageBitmap(foodBigImgBitmap);
						foodPrice
								.setText(foodBaseData.get(0).getMinPirice() + ((char) 0x5143)
										+ "");
						// Shows one unit button per price entry, in list order, each labelled with
						// its unit name.
						for (int i = 0; i < foodPriceUnit.size(); i++) {
							arrButton[i].setVisibility(View.VISIBLE);
							arrButton[i].setText(foodPriceUnit.get(i)
									.getUnitName());
						}
						// Button 0 is marked selected to match postFoodInfoID, which is set to
						// entry 0's id at the end of this branch.
						setButtonArrNormal();
						// 设置第一个按钮为选中状态.
						arrButton[0].setBackgroundColor(Color
								.rgb(247, 147, 3)); // 选中的颜色.
						SpinnerFoodMethod adapter = new SpinnerFoodMethod(
								FoodDetail.this, foodMethod);

						// The spinner gets both the adapter and the list; onItemSelected reads the
						// list by position to find the method at arg2.
						foodMethodSpinner.setAdapter(adapter);
						foodMethodSpinner.setList(foodMethod);
						foodMethodSpinner.setMyAdapter(adapter);
						foodMethodSpinner
								.setOnItemSelectedListener(new OnItemSelectedListener() {

									@Override
									public void onItemSelected(
											AdapterView<?> arg0, View arg1,
											int arg2, long arg3) {

										// Model 1 charges price times the current quantity,
										// formatted like the fee dialog, so price 1.5 and quantity
										// 4 give "6". Model 0 charges the price as it is. Other
										// models leave the charge unchanged. The quantity is read
										// only at selection, so changing it later does not
										// recompute the charge.
										if (foodMethodSpinner.getList()
												.get(arg2).getModel() == 1) {
											// 倍率计算钱的方式 加工费 = 做法单价*数量
											float priceFee = StringUtils
													.toFloat(foodMethodSpinner
															.getList()
															.get(arg2)
															.getPrice());
											float numFee = StringUtils
													.toFloat(numberTV.getText()
															.toString());
											DecimalFormat decimal = new DecimalFormat(
													"#.#"); // 这里设置保留位数
											String str = decimal
													.format(priceFee * numFee);
											addMoneyBT.setText(str);
										}
										if (foodMethodSpinner.getList()
												.get(arg2).getModel() == 0) {
											addMoneyBT.setText(foodMethodSpinner
													.getList().get(arg2)
													.getPrice());
										}

										// 开启了相关项提示
										if (foodMethodSpinner.getList()
												.get(arg2).getIsOpenAdv() == 1) {
											UiHelper.excAdvAddNumBox(
													imm,
													FoodDetail.this,
													addMoneyBT,
													speMethodTV,
													foodMethodSpinner.getList()
															.get(arg2)
															.getAdvTips(),
													foodMethodSpinner.getList()
															.get(arg2)
															.getAdvSpecialText(),
													foodMethodSpinner.getList()
															.get(arg2)
															.getIsAdvRelateNum(),
													foodMethodSpinner.getList()
															.get(arg2)
															.getAdvAddMoney());
										}

									}

									@Override
									public void onNothingSelected(
											AdapterView<?> arg0) {
										// With no method selected, the charge falls back to 0.
										addMoneyBT.setText("0");
									}
								});
						// Selects entry 0's id to match the highlighted first button.
						postFoodInfoID.setText(foodPriceUnit.get(0).getId()
								+ "");
					} else {
						UiHelper.ToastMessage(FoodDetail.this,
								R.string.data_error);
						FoodDetail.this.finish();
					}
				} else {
					UiHelper.ToastMessage(FoodDetail.this, R.string.data_error);
					FoodDetail.this.finish();
				}
			}
		};
		// 获取菜品基础数据的子线程
		getFoodBaseData().start();
		// The dialog is shown right after the thread starts, and the handler dismisses it on
		// whatever message arrives.
		getFoodBaseDataPD.show();
	}

	/**
	 * 获取基础数据
	 */
	public Thread getFoodBaseData() {
		// what is set to 1 whatever happens. On any exception obj stays null, and
		// getBaseDataHandler treats that as a data error. For foodID 42 the URL is FOOD_ITEM_DATA
		// followed by /foodID/42.
		return new Thread() {
			public void run() {
				Message msg = new Message();
				msg.what = 1;
				try {
					msg.obj = FoodItemAllData.parse(HttpUtil
							.getRequest(URLs.FOOD_ITEM_DATA
									+ "/foodID/"
									+ foodID));
				} catch (IOException e) {
					e.printStackTrace();
				} catch (AppException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sent in every case, so the loading dialog is always dismissed.
				getBaseDataHandler.sendMessage(msg);
			}
		};
	}

	/**
	 * 将所有的按钮设置正常
	 */
	public void setButtonArrNormal() {
		// Covers only as many buttons as there are price entries, which are the ones the loader
		// labelled.
		for (int i = 0; i < foodPriceUnit.size(); i++) {
			arrButton[i].setBackgroundColor(Color.rgb(255, 233, 184)); // 未选中的颜色.
		}
	}

	/**
	 * Posts postData to the order URL off the main thread. The reply is parsed as an int with
	 * default 0. A thrown exception sets what to -1 so the handler can tell a network failure from
	 * a server reply.
	 */
	public Thread postFoodData() {
		return new Thread() {
			public void run() {
				Message msg = new Message();
				msg.what = 1;
				try {
					msg.arg1 = StringUtils.toInt(
							HttpUtil.postRequest(URLs.FOOD_ORDER, postData), 0);
				} catch (Exception e) {
					msg.what = -1;
					e.printStackTrace();
				}
				postFoodDataHandler.sendMessage(msg);
			}
		};
	}

	/**
	 * A field initializer, so it exists before onCreate passes it to UiHelper.modiFoodPrice. The
	 * change is applied only when what is 1, the bundle is non-empty and its msg is success. The
	 * three failure toasts carry different codes: empty bundle, non-success reply, and any other
	 * what.
	 */
	private Handler modiPriceHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == 1) {
				Bundle data = msg.getData();
				if (data == null || data.isEmpty()) {
					UiHelper.ToastMessage(FoodDetail.this, "修改价格失败,1005！");
				} else {
					if (data.getString("msg").equals("success")) {
						int foodInfoID = data.getInt("fid");
						String newPrice = data.getString("price");
						foodPriceTV.setText(newPrice);
						// Updates every cached entry whose id equals fid, so a later unit tap
						// shows the new price instead of the old one.
						for (int nn = 0; nn < foodPriceUnit.size(); nn++) {
							if (foodPriceUnit.get(nn).getId() == foodInfoID) {
								foodPriceUnit.get(nn).setPrice(newPrice);
							}
						}
						UiHelper.ToastMessage(FoodDetail.this, "修改价格成功！");
					} else {
						UiHelper.ToastMessage(FoodDetail.this, "修改价格失败,1004！");
					}
				}
			} else {
				UiHelper.ToastMessage(FoodDetail.this, "修改价格失败,2500！");
			}
		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycles the image once; the null and isRecycled checks keep a second call from acting.
		if (foodBigImgBitmap != null && !foodBigImgBitmap.isRecycled()) {
			foodBigImgBitmap.recycle();
			foodBigImgBitmap = null;
			System.gc();
		}
	}

	// 返回键关闭页面，屏蔽Home键
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean dispatch = true;
		// Back finishes the screen and returns true. Home is consumed by returning true without
		// passing it on. All other keys go to the default dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			this.finish();
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
		} else {
			dispatch = super.dispatchKeyEvent(event);
		}
		return dispatch;
	}
}
