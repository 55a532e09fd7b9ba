/*
 * Lets the user pick a dish markup note and applies it to a caller-supplied text field and price
 * button. The constructor takes a snapshot of the field's text and the button's amount. exc() then
 * fetches markup classes in the background, and its handler builds a dialog with a class grid and
 * an item list, loading the first class's items. Picking an item appends either its name, or
 * formatted text plus a surcharge added to the snapshot amount. The surcharge is either fixed or
 * multiplied by a number typed into a further dialog. Because the snapshot is taken once, each
 * choice made through one instance replaces the previous one rather than adding to it.
 */
package com.zaltaren.app.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltaren.app.AppException;
import com.zaltaren.app.adapter.ListViewMarkupClassAdapter;
import com.zaltaren.app.adapter.MarkupListAdapter;
import com.zaltaren.app.bean.FoodMarkupItem;
import com.zaltaren.app.bean.FoodMarkupList;
import com.zaltaren.app.bean.MarkupClass;
import com.zaltaren.app.bean.URLs;
import com.zaltaren.hotel.R;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;

public class FoodMarkManager {

	private Context mContext;
	private List<MarkupClass> markupClass;
	private ListViewMarkupClassAdapter markupClassAdapter;
	private ListView markupListView;
	private List<FoodMarkupItem> foodMarkupList;
	private EditText speEditText;
	private Button addButton;
	private Dialog loading;
	private String originalText;
	private float originalMoney;
	/**
	 * "#.#" keeps at most one decimal and drops a trailing zero: 12.0 becomes "12" and 12.34
	 * becomes "12.3".
	 */
	private DecimalFormat decimal = new DecimalFormat("#.#");	//保留一位小数
	
	/**
	 * One loading dialog is created here and reused by both the class request and every item
	 * request.
	 */
	public FoodMarkManager (Context ctx, EditText speET, Button addBTN) {
		this.mContext = ctx;
		this.speEditText = speET;
		this.addButton = addBTN;
		this.loading = UiHelper.createLoadingDialog(ctx, "正在获取...");
		this.originalText = speET.getText().toString();
		// originalMoney is the base amount to which every surcharge is added.
		this.originalMoney = StringUtils.toFloat(addBTN.getText().toString());
	}
	
	/**
	 * Each call starts a new class request and, on success, builds and shows a new markup dialog.
	 */
	public void exc () {
		loading.show();
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = -1;
				try {
					markupClass = MarkupClass.parse(HttpUtil.getRequest(URLs.GET_MARKUP_CLASS));
					msg.what = 1;
				} catch (IOException e) {
					e.printStackTrace();
				} catch (AppException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Held in a field so the item click handlers can close the markup dialog after a choice.
	 */
	private Dialog mQuickDialog;
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(loading != null){
				loading.dismiss();
			}
			if(msg.what == 1 && markupClass != null && !markupClass.isEmpty()){
				final View view = LayoutInflater.from(mContext).inflate(R.layout.food_markup_dialog, null);
				GridView markupClassGridView = (GridView) view.findViewById(R.id.method_class_hListview);
				TextView dialogTitle = (TextView) view.findViewById(R.id.dialog_title);
				markupListView = (ListView) view.findViewById(R.id.food_markup_list);
				markupClassAdapter = new ListViewMarkupClassAdapter(mContext, markupClass);
				markupClassGridView.setAdapter(markupClassAdapter);
				markupClassGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// The highlight position is set before the refresh so the tapped class
						// appears selected.
						markupClassAdapter.setPositionItem(arg2);
						markupClassAdapter.notifyDataSetChanged();
						getMarkupItems(markupClass.get(arg2).getId());
					}
				});
				
				// Loads the first class's items up front; this shows the shared loading dialog
				// again while they load.
				getMarkupItems(markupClass.get(0).getId());
				dialogTitle.setText("选择菜式备注");
				mQuickDialog = new Dialog(mContext, R.style.common_dialog);
				mQuickDialog.setContentView(view);
				mQuickDialog.show();
			} else {
				UiHelper.ToastMessage(mContext, "获取数据失败，请重试！");
			}
		}
	};
	
	private MarkupListAdapter adapter;
	private void getMarkupItems (final int markupClassId) {
		loading.show();
		// This local Handler shadows the mHandler field, so the worker below posts here and not to
		// the class-list handler.
		Handler mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				loading.dismiss();
				// Unlike the class list, an empty item list is accepted and simply shows no rows.
				if (msg.what == 1 && foodMarkupList != null) {
					adapter = new MarkupListAdapter(mContext, foodMarkupList);
					markupListView.setAdapter(adapter);
					markupListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								final int arg2, long arg3) {
							// ifAdd 0 adds text only; ifAdd 1 also adds a surcharge. The two
							// checks are separate, so any other value does nothing.
							if(foodMarkupList.get(arg2).getIfAdd() == 0){
								if(originalText.equals("")){
									speEditText.setText(foodMarkupList.get(arg2).getMarkName());
								} else {
									// Text joins with a full-width comma: "A" plus "B" gives
									// "A，B".
									speEditText.setText(originalText + "，" + foodMarkupList.get(arg2).getMarkName());
								}
								mQuickDialog.dismiss();
							}
							if(foodMarkupList.get(arg2).getIfAdd() == 1){
								if(foodMarkupList.get(arg2).getAddModel() == 0){
									float addMoney = StringUtils.toFloat(foodMarkupList.get(arg2).getAddMoney());
									// A fixed surcharge: originalMoney 20 and addMoney "3" show
									// "23".
									addButton.setText(decimal.format(originalMoney + addMoney));
									if(originalText.equals("")){
										speEditText.setText(foodMarkupList.get(arg2).getFormat());
									} else {
										speEditText.setText(originalText + "，" + foodMarkupList.get(arg2).getFormat());
									}
									mQuickDialog.dismiss();
								}
								// addModel 1 asks for a quantity before the surcharge is known.
								if(foodMarkupList.get(arg2).getAddModel() == 1){
									final View inputView = LayoutInflater.from(mContext).inflate(R.layout.input_food_num, null);
									
									TextView inputTitle = (TextView) inputView.findViewById(R.id.dialog_title);
									Button cancelBT = (Button) inputView.findViewById(R.id.dialog_cancel);
									Button okBT = (Button) inputView.findViewById(R.id.dialog_ok);
									inputTitle.setText(foodMarkupList.get(arg2).getTips());
									final Dialog inputDialog = new Dialog(mContext, R.style.common_dialog);
									inputDialog.setContentView(inputView);
									// The input dialog cannot be dismissed with back; only its
									// cancel and OK buttons close it.
									inputDialog.setCancelable(false);
									cancelBT.setOnClickListener(new View.OnClickListener(){
										@Override
										public void onClick(View v) {
											inputDialog.dismiss();
										}
									});
									okBT.setOnClickListener(new View.OnClickListener(){
										@Override
										public void onClick(View v) {
											EditText priceTV = (EditText) inputView.findViewById(R.id.input_people_num);
											String num = priceTV.getText().toString();
											// Only an empty entry or exactly "0" is rejected; any
											// other entry goes on to the calculation.
											if(!(num.equals("") || num.equals("0"))){
												// Every "X" in the format is replaced with the
												// entered number, so "X extra" becomes "2 extra" for
												// an entry of 2.
												String cSpecialText = foodMarkupList.get(arg2).getFormat().replaceAll("X", num);
												float numFloat = StringUtils.toFloat(num);
												// Example: num "2" and addMoney "5" give a money
												// value of 10, so with originalMoney 20 the button
												// shows "30".
												float money = numFloat * StringUtils.toFloat(foodMarkupList.get(arg2).getAddMoney());
												addButton.setText(decimal.format(originalMoney + money));
												if(originalText.equals("")){
													speEditText.setText(cSpecialText);
												} else {
													speEditText.setText(originalText + "，" + cSpecialText);
												}
												// Both the input dialog and the markup dialog close,
												// ending the selection.
												inputDialog.dismiss();
												mQuickDialog.dismiss();
											} else {
												// The item's tips text doubles as the validation
												// message.
												UiHelper.ToastMessage(mContext, foodMarkupList.get(arg2).getTips());
											}
										}
									});
									inputDialog.show();
								}
							}
						}
					});
				} else {
					UiHelper.ToastMessage(mContext, R.string.re_do_msg);
				}
			}
		};
		
		new Thread(){
			@Override
			public void run() {
				Message msg = new Message();
				// -1 stays as the value if the fetch or parse throws, which leads to the retry
				// toast.
				msg.what = -1;
				try {
					// For markup class 4, the request path is GET_FOOD_MARKUP followed by
					// "/class_id/4".
					foodMarkupList = FoodMarkupList.parse(HttpUtil.getRequest(URLs.GET_FOOD_MARKUP + "/class_id/" + markupClassId));
					msg.what = 1;
				} catch (Exception e) {
					e.printStackTrace();
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}
	
}
