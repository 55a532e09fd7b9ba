/*
 * A Spinner whose click opens a custom dialog instead of the built-in dropdown. The dialog shows a
 * grid of method classes fetched from the server and a list of the methods in the selected class.
 * The class reply fills the grid and loads the items of the first class, and tapping a class loads
 * that class's items. Each item reply installs one adapter on both the dialog list and the
 * spinner. Tapping a list row records its position, selects it in the spinner and closes the
 * dialog. The lists are written on worker threads and read by handlers after their message
 * arrives.
 */
package com.zaltaren.app.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zaltaren.app.adapter.ListViewMethodClassAdapter;
import com.zaltaren.app.adapter.SpinnerFoodMethod;
import com.zaltaren.app.bean.FoodItemMethod;
import com.zaltaren.app.bean.FoodMethod;
import com.zaltaren.app.bean.MethodClass;
import com.zaltaren.app.bean.URLs;
import com.zaltaren.hotel.R;

import java.util.List;

public class MySpinner extends Spinner implements AdapterView.OnItemClickListener{
	/**
	 * Replaced on every successful item fetch; the same instance backs the dialog list and the
	 * spinner, so a list row position equals the spinner selection.
	 */
	private SpinnerFoodMethod adapter;
	private Dialog mQuickDialog;
	/**
	 * Assigned on worker threads before the success message is sent, then read by the handlers and
	 * by the grid click listener.
	 */
	private List<FoodItemMethod> foodMethod;
	private List<MethodClass> methodClass;
	/**
	 * Recreated on every click and shared by both fetch methods, each of which shows it and
	 * dismisses it in its handler.
	 */
	private Dialog lodding = null;
	private ListView listView;
	/**
	 * Changes only through setCurrentPosition, which onItemClick calls; it stays 0 until a row in
	 * the dialog list is tapped.
	 */
	private int currentPosition = 0;
	private ListViewMethodClassAdapter listViewMethodClassAdapter;

	public MySpinner(Context context) {
		super(context);
	}

	public MySpinner(Context context, int mode) {
		super(context, mode);
	}

	public MySpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MySpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MySpinner(Context context, AttributeSet attrs, int defStyle,
			int mode) {
		super(context, attrs, defStyle, mode);
	}

	/**
     * override 此方法，当点击时显示自定义的dialog。
     */
	@Override
	public boolean performClick() {
		// Returns true without calling super, which replaces the built-in dropdown; each click
		// builds a new loading dialog, layout and dialog and fetches the classes again.
		lodding = UiHelper.createLoadingDialog(getContext(),"请稍后...");
		View view = LayoutInflater.from(getContext()).inflate(R.layout.select_food_method, null);
		GridView methodClassListViews = (GridView)view.findViewById(R.id.method_class_hListview);
		getMethodClassAndFitView(methodClassListViews);
		
		methodClassListViews.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid has items only once the class fetch has set methodClass and the
				// adapter, so both are non-null here; the tapped class is highlighted and its
				// items are reloaded.
				listViewMethodClassAdapter.setPositionItem(position);
				listViewMethodClassAdapter.notifyDataSetChanged();
				getMethodItems(methodClass.get(position).getId());
			}
		});
		TextView dialogTitle = (TextView) view.findViewById(R.id.dialog_title); 
		listView = (ListView) view.findViewById(R.id.food_method_listview);
		dialogTitle.setText(R.string.food_do_method_tip);
		listView.setOnItemClickListener(this);
		
		mQuickDialog= new Dialog(getContext(), R.style.common_dialog);
		mQuickDialog.setContentView(view);
		mQuickDialog.show();
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// The position indexes the adapter shared with the spinner, so setSelection shows the same
		// item in the closed spinner; the dialog reference is then cleared.
		setCurrentPosition(position);
		setSelection(position);
		if(mQuickDialog!=null){
			mQuickDialog.dismiss();
			mQuickDialog = null;
		}
		
	}
	
	public List<FoodItemMethod> getList(){
		return this.foodMethod;
	}
	
	public void setList(List<FoodItemMethod> foodMethod){
		this.foodMethod = foodMethod;
	}
	
	public void setCurrentPosition(int position){
		currentPosition = position;
	}
	
	public int getCurrentPosition(){
		return currentPosition;
	}
	
	public void setMyAdapter(SpinnerFoodMethod adapter){
		this.adapter = adapter;
	}
	
	public SpinnerFoodMethod getMyAdapter(){
		return adapter;
	}
	
	/**
	 * The Handler binds to the looper of the thread calling this method, and the reply is applied
	 * there.
	 */
	private void getMethodClassAndFitView(final GridView methodClassListViews){
		lodding.show();
		Handler mHandler = new Handler() {
	        public void handleMessage(Message msg) {
	            super.handleMessage(msg);
	            lodding.dismiss();
	            if (msg.what == 1) {
	                // A null or empty class list is treated like a failed request; on success the
	                // first class's items are loaded, so the list fills without a tap on the grid.
	                if(methodClass!=null&&!methodClass.isEmpty()){
	                	listViewMethodClassAdapter = new ListViewMethodClassAdapter(getContext(), methodClass);
	                	methodClassListViews.setAdapter(listViewMethodClassAdapter);
	                	getMethodItems(methodClass.get(0).getId());
	                }else{
	                	UiHelper.ToastMessage(getContext(), R.string.re_do_msg);
	                }
	            }else{
	            	UiHelper.ToastMessage(getContext(), R.string.re_do_msg);
	            }
	        }
	    };
	    new Thread() {

		    public void run() {
		        Message msg = new Message();
		        msg.what = -1;
		        try {
		            // what becomes 1 only after parsing succeeds, so an exception leaves it at -1
		            // and leaves methodClass at its earlier value.
		            methodClass = MethodClass.parse(HttpUtil.getRequest(URLs.GET_METHOD_CLASS));
		            msg.what = 1;
		        } catch (Exception e) {
		            e.printStackTrace();
		        }
		        mHandler.sendMessage(msg);
		    }
		}.start();
	}
	/**
	 * Every call starts its own thread and handler, so after quick taps on several classes the
	 * reply that arrives last decides the adapter.
	 */
	private void getMethodItems(int methodClassId){
		lodding.show();
		Handler mHandler = new Handler() {
	        public void handleMessage(Message msg) {
	            super.handleMessage(msg);
	            lodding.dismiss();
	            if (msg.what == 1) {
	                // Only null is rejected; an empty list still becomes an adapter with no rows.
	                if(foodMethod!=null){
	                	adapter = new SpinnerFoodMethod(getContext(),foodMethod);
                    	listView.setAdapter(adapter);
                    	// Giving the spinner the dialog list's adapter keeps positions aligned for
                    	// onItemClick and setSelection.
                    	setAdapter(adapter);
                    	setList(foodMethod);
	                }else{
	                	UiHelper.ToastMessage(getContext(), R.string.re_do_msg);
	                }
	            }else{
	            	UiHelper.ToastMessage(getContext(), R.string.re_do_msg);
	            }
	        }
	    };
	    new Thread() {

		    public void run() {
		        Message msg = new Message();
		        msg.what = -1;
		        try {
		            // For class id 3 the request goes to GET_METHOD_ITEMS followed by /mcs/3.
		            foodMethod = FoodMethod.parse(HttpUtil.getRequest(URLs.GET_METHOD_ITEMS+"/mcs/"+methodClassId));
		            msg.what = 1;
		        } catch (Exception e) {
		            e.printStackTrace();
		        }
		        mHandler.sendMessage(msg);
		    }
		}.start();
	}
	
}
