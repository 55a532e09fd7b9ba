/*
 * A three-level food picker dialog that fills three caller-supplied buttons with the chosen food's
 * name, price/unit and id. Building it starts a chain of background fetches: food classes, then
 * the first class's child classes, then that child's food list. Each tap on a level reloads the
 * levels below it. A separate search dialog can replace the food list with query results through
 * the same result handler. Worker threads write the shared list fields and then post a Message.
 * Each Handler reads those fields on the thread that created it, and every request reassigns the
 * shared `loading` field to a new loading dialog.
 */
package com.zaltaren.app.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.zaltaren.app.adapter.ListViewFoodChildClassForDialog;
import com.zaltaren.app.adapter.ListViewFoodClassForDialog;
import com.zaltaren.app.adapter.ListViewFoodListDialog;
import com.zaltaren.app.bean.FoodChildClass;
import com.zaltaren.app.bean.FoodClass;
import com.zaltaren.app.bean.MenuListData;
import com.zaltaren.app.bean.URLs;
import com.zaltaren.hotel.R;

import java.io.IOException;
import java.util.List;

public class FindFoodDialog extends Dialog {

	private Dialog loading = null;
	private Button foodNameButton;
	private Button priceButton;
	private Button foodInfoIDButton;
	private ListView dialogMenuClassListView;
	private Context mContent;
	private List<FoodClass> foodClass;
	private ListViewFoodClassForDialog foodClassAdapter;
	private GridView foodChildListView;
	private List<FoodChildClass> foodChildCls;
	private ListViewFoodChildClassForDialog listViewFoodChildClass;
	private List<MenuListData> foodList;
	private ListView foodListView;
	private TextView searchTextView;

	public FindFoodDialog(Context context) {
		super(context);
	}

	public FindFoodDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Only this constructor stores the target buttons and builds the content; the other three just
	 * call the Dialog constructors, leaving the dialog without this layout.
	 */
	public FindFoodDialog(Context context, Button foodName, Button priceBtn,
			Button foodInfoIDBtn) {
		super(context, R.style.common_dialog);
		this.foodNameButton = foodName;
		this.priceButton = priceBtn;
		this.foodInfoIDButton = foodInfoIDBtn;
		this.mContent = context;
		// Network loading begins here, during construction, so it runs before the caller calls
		// show().
		initDialogContent();
	}

	public FindFoodDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	private void initDialogContent() {
		LayoutInflater inflater = (LayoutInflater) mContent
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.find_food_dialog, null);
		TextView dialogTitle = (TextView) view.findViewById(R.id.dialog_title);
		dialogTitle.setText("查找食材");
		dialogMenuClassListView = (ListView) view
				.findViewById(R.id.dialog_menu_class);
		foodChildListView = (GridView) view
				.findViewById(R.id.menu_child_cls_listview);
		foodListView = (ListView) view.findViewById(R.id.food_list_listview2);
		searchTextView = (TextView) view.findViewById(R.id.dialog_search_food);
		// The search field works as a button: tapping it opens a second, separate dialog rather
		// than accepting typed text here.
		searchTextView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				//弹出搜索对话框
				final View view = LayoutInflater.from(mContent).inflate(
						R.layout.search_food_dialog, null);
				TextView dialogTitle = (TextView) view
						.findViewById(R.id.dialog_title);
				Button cancelBT = (Button) view.findViewById(R.id.dialog_cancel);
				Button okBT = (Button) view.findViewById(R.id.dialog_ok);
				dialogTitle.setText(R.string.search_food_label);
				final Dialog mQuickDialog = new Dialog(mContent,
						R.style.common_dialog);
				mQuickDialog.setContentView(view);
				cancelBT.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						mQuickDialog.dismiss();
					}
				});
				okBT.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						EditText queryET = (EditText) view.findViewById(R.id.search_food_edit_text);
						String query = queryET.getText().toString().trim();
						// The text is trimmed first, so whitespace-only input also counts as
						// empty; the search dialog then stays open with a toast.
						if(query.equals("")){
							UiHelper.ToastMessage(mContent, "请输入查询内容！");
						} else {
							// The search dialog is closed before the request so the loading dialog
							// is not left underneath it.
							mQuickDialog.dismiss();
							searchFood(query);
						}
					}
				});
				mQuickDialog.show();
			}
		});
		// The fetch runs asynchronously and its handler fills the views, so starting it before
		// setContentView is fine.
		getMenuClassData();
		this.setContentView(view);
	}

	private void mClose() {
		this.dismiss();
	}

	private void getMenuClassData() {
		loading = UiHelper.createLoadingDialog(mContent, "获取菜式类别~");
		loading.show();
		final Handler getMenuClassHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				loading.dismiss();
				// Success needs both a parsed result (what == 1) and a non-empty list; an empty
				// class list is reported as a data error.
				if (msg.what == 1 && foodClass != null && !foodClass.isEmpty()) {
					foodClassAdapter = new ListViewFoodClassForDialog(mContent,
							0, foodClass);
					dialogMenuClassListView.setAdapter(foodClassAdapter);
					// The first class's children load automatically, so the grid and food list are
					// filled without a tap.
					getFoodClassChild(foodClass.get(0).getId());

					dialogMenuClassListView
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								public void onItemClick(AdapterView<?> arg0,
										View arg1, int arg2, long arg3) {
									getFoodClassChild(foodClass.get(arg2)
											.getId());
									// The selected position is stored in a static field of the
									// adapter class, shared by every adapter instance, and the
									// refresh redraws the highlight.
									ListViewFoodClassForDialog.curFoodClssPos = arg2;
									foodClassAdapter.notifyDataSetChanged();
								}
							});
				} else {
					UiHelper.ToastMessage(mContent, R.string.data_error);
				}
			}
		};

		// The worker assigns foodClass before sending the message, so the handler sees the new
		// list when it runs.
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					foodClass = FoodClass.parse(HttpUtil
							.getRequest(URLs.FOOD_CLASS));
					msg.what = 1;
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = -1;
				}
				getMenuClassHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * classPID is kept final so the item listeners below can pass it on to getFoodList with the
	 * tapped child id.
	 */
	private void getFoodClassChild(final int classPID) {
		loading = UiHelper.createLoadingDialog(mContent, "请稍后~");
		loading.show();
		Handler handleChildClass = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1 && foodChildCls != null
						&& !foodChildCls.isEmpty()) {
					loading.dismiss();
					listViewFoodChildClass = new ListViewFoodChildClassForDialog(
							mContent, 0, foodChildCls);
					foodChildListView.setAdapter(listViewFoodChildClass);
					// As with classes, the first child's food list loads without a tap.
					getFoodList(classPID, foodChildCls.get(0).getId());

					foodChildListView
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								public void onItemClick(AdapterView<?> arg0,
										View arg1, int arg2, long arg3) {
									getFoodList(classPID, foodChildCls.get(arg2)
											.getId());
									ListViewFoodChildClassForDialog.curFoodClssPos = arg2;
									listViewFoodChildClass
											.notifyDataSetInvalidated();
								}
							});
				} else {
					loading.dismiss();
					UiHelper.ToastMessage(mContent, R.string.data_error);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				// The default of 0 means any exception leaves a value other than 1, so the handler
				// shows the error toast.
				msg.what = 0;
				try {
					// For a class id of 5, the request path is FOOD_CHILD_CLASS followed by
					// "/pid/5".
					foodChildCls = FoodChildClass.parse(HttpUtil
							.getRequest(URLs.FOOD_CHILD_CLASS + "/pid/"
									+ classPID));
					msg.what = 1;
				} catch (IOException e) {
					e.printStackTrace();
				} catch (AppException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				handleChildClass.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Food lists are filtered by both the parent class and the child class. For example, pid 3 and
	 * cid 7 request FOOD_INFO_ALL + "/foodClsID/3/cid/7". The result goes to the same handler as
	 * search results, so whichever response arrives last fills the list.
	 */
	private void getFoodList(final int pid, final int cid) {
		loading = UiHelper.createLoadingDialog(mContent, "请稍后~");
		loading.show();
		new Thread() {
			public void run() {
				Message msg = new Message();
				msg.what = -1;
				try {
					foodList = MenuListData.parse(HttpUtil
							.getRequest(URLs.FOOD_INFO_ALL + "/foodClsID/" + pid + "/cid/" + cid));
					msg.what = 1;
				} catch (IOException e) {
					e.printStackTrace();
				} catch (AppException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				getFoodInfoHandler.sendMessage(msg);
			}
		}.start();
	}
	
	private void searchFood(final String query){
		loading = UiHelper.createLoadingDialog(mContent, "请稍后~");
		loading.show();
		new Thread(){
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = -1;
				try {
					// The query goes through HttpUtil.encodeSegment and is then appended directly
					// to SEARCH_FOOD_ALL, with no separator added here.
					foodList = MenuListData.parse(HttpUtil.getRequest(URLs.SEARCH_FOOD_ALL + HttpUtil.encodeSegment(query)));
					msg.what = 1;
				} catch (IOException e) {
					e.printStackTrace();
				} catch (AppException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				getFoodInfoHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * This field is initialised as the object is constructed, after the super call and before the
	 * constructor body, so it is bound to the constructing thread.
	 */
	private Handler getFoodInfoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (loading != null) {
				loading.dismiss();
			}
			if (msg.what == 1 && foodList != null && !foodList.isEmpty()) {
				ListViewFoodListDialog adapter = new ListViewFoodListDialog(
						mContent, foodList) {
					@Override
					public void goBack(MenuListData item) {
						// For example, a price of "12" and a unit of "kg" set the text to
						// "12元/kg".
						priceButton.setText(item.getPrice() + "元/"
								+ item.getUnit());
						foodNameButton.setText(item.getName());
						// Concatenating with "" turns the id into a string before it is shown.
						foodInfoIDButton.setText(item.getId() + "");
						// Only this picker is dismissed; the buttons keep the values just written.
						mClose();
					}
				};
				foodListView.setAdapter(adapter);
			} else {
				UiHelper.ToastMessage(mContent, R.string.data_error);
			}
		}
	};
}
