/*
 * List adapter for dishes with an order button. The button reads "已点" once the dish is ordered,
 * and sold-out names turn red. When the application allows it, a long press on the button opens a
 * two-option dialog to mark the dish sold out or cancel that. The choice starts a worker thread
 * that sends an HTTP request. Its reply comes back as a Message to the sellOut Handler. The fields
 * currentSelloutItem and foodStatus carry the row and requested state from the long press, through
 * the thread, to the handler. The handler updates the model and redraws only on a "success" reply.
 */
package com.zaltaren.app.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltaren.app.AppContext;
import com.zaltaren.app.bean.MenuListData;
import com.zaltaren.app.bean.URLs;
import com.zaltaren.app.common.HttpUtil;
import com.zaltaren.app.common.UiHelper;
import com.zaltaren.hotel.R;

import java.util.ArrayList;
import java.util.List;

public class ListViewFoodList2 extends BaseAdapter {
	
	private LayoutInflater inflater;
	private Context context;
	private List<MenuListData> food;
	private Dialog waiting;
	/**
	 * Row of the last long press. The dialog title, the request URL and the handler all read it,
	 * so a second long press before the reply arrives changes which dish gets updated.
	 */
	private int currentSelloutItem;
	/**
	 * Requested state, "1" for sold out and "0" for available; written to the model only after a
	 * "success" reply.
	 */
	private String foodStatus="0";
	
	public ListViewFoodList2(Context context,List<MenuListData> food){
		this.food = food;
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Built once and reused: switchSelloutThread shows it and the handler dismisses it.
		waiting = UiHelper.createLoadingDialog(context, "处理中...");
	}
	
	@Override
	public int getCount() {
		return food.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	//每个Item都会调用该方法
	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder = new ViewHolder();
		// Every row is freshly inflated, so the ordered and stripe branches below need no else:
		// the layout's defaults already apply.
		convertView = inflater.inflate(R.layout.food_list_item2, null,false);
		holder.foodLine = (RelativeLayout)convertView.findViewById(R.id.tab_item_id2);
		holder.foodNameTV = (TextView)convertView.findViewById(R.id.food_name_2);
		holder.foodPriceTV = (TextView)convertView.findViewById(R.id.food_price_2);
		holder.orderBT = (Button) convertView.findViewById(R.id.order_food_2);
		convertView.setTag(holder);
		
		holder.foodNameTV.setText(food.get(position).getName());
		// Wrapped in brackets, e.g. price 28 with unit 份 gives "(28元/份)".
		String foodPrice = "("+food.get(position).getPrice()+"元/"+food.get(position).getUnit()+")";
		holder.foodPriceTV.setText(foodPrice);
		
		if(food.get(position).getIsOrder().equals("1")){
			holder.orderBT.setText("已点");
			holder.orderBT.setTextColor(Color.rgb(235, 101, 12));
		}

		// (position+1)%2 is 1 for positions 0, 2, 4..., so the 1st, 3rd, 5th rows get light blue
		// and the rest keep the layout background.
		if((position+1)%2 == 1){
			holder.foodLine.setBackgroundColor(Color.rgb(228, 243, 252));
		}

		final String isSellOut = food.get(position).getIsSellOut();
		if(isSellOut.equals("1")){
			holder.foodNameTV.setTextColor(context.getResources().getColor(R.color.red));
			holder.orderBT.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					UiHelper.ToastMessage(context, R.string.is_sell_out);
				}
			});
		}else{
			holder.orderBT.setOnClickListener(UiHelper.goFoodInfo((Activity)context, food.get(position).getId()));
		}
		// Returning true consumes the long press, so the button's normal click listener does not
		// also fire.
		holder.orderBT.setOnLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				AppContext app = (AppContext) context.getApplicationContext();
				//允许沽清时，长按可设置沽清状态
				if(app.getIsAllowSellout() != 0){
					// position is final, so each row's listener records its own index before the
					// dialog opens.
					currentSelloutItem = position;
					markSellOut();
				}
				return true;
			}
		});
		
		return convertView;
	}
	
	class ViewHolder {
		RelativeLayout foodLine;
		public TextView foodNameTV;
		public TextView foodPriceTV;
		public Button orderBT;
	}
	
	private void markSellOut() {
		// Builds a dialog titled with the dish name whose list holds the two labels from
		// getAdanceItem.
		View view = inflater.inflate(R.layout.order_list_item_menu, null);
		TextView dialogTitle = (TextView) view.findViewById(R.id.dialog_title);
		ListView advItemMenu = (ListView) view.findViewById(R.id.order_item_menu);
		ListViewMenuItem adapter = new ListViewMenuItem(context, getAdanceItem());
		advItemMenu.setAdapter(adapter);
		final Dialog advanceDialog = new Dialog(context,R.style.common_dialog);  
		advanceDialog.setContentView(view);
		dialogTitle.setText(food.get(currentSelloutItem).getName());
		advanceDialog.show();
		advItemMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				advanceDialog.dismiss();
				// Positions match getAdanceItem's order: 0 is "沽清操作" and sends "1", 1 is "取消沽清"
				// and sends "0". The dialog closes before the request starts.
				if (position == 0) {
					switchSelloutThread("1");
				} else if (position == 1) {
					switchSelloutThread("0");
				}
			}

		});
	}
	  
	/**
	 * Created without a Looper argument, so it handles messages on the thread that built the
	 * adapter; the worker thread only posts to it.
	 */
	private Handler sellOut = new Handler(){
		 @Override
		 public void handleMessage(Message msg) {
			 super.handleMessage(msg);  
			 if(waiting!=null) waiting.dismiss();
			 // If getRequest throws, what is already 1 but obj stays null, so this falls to the
			 // network error toast. A reply other than "success" means the dish was already in the
			 // requested state.
			 if (msg.what == 1 && msg.obj != null) {
	        	String errorStr = (String) msg.obj;
	        	if(errorStr.equals("success")){
	        		UiHelper.ToastMessage(context, "操作成功！");
					// The model is updated only now, and notifyDataSetChanged redraws the row with
					// its new sold-out colour.
					food.get(currentSelloutItem).setIsSellOut(foodStatus);
	        		notifyDataSetChanged();
	        	}else{
	        		UiHelper.ToastMessage(context, "已经是你要的了！");
	        	}
	        } else {
	        	UiHelper.ToastMessage(context, R.string.network_not_connected);
	        }
		 }
	 };
	 
	private void switchSelloutThread(final String curFoodStatus){
		waiting.show();
		// Saved before the thread starts so the handler knows which state to store on success.
		foodStatus = curFoodStatus;
		new Thread() {
			@Override
			public void run() {  
				Message msg = new Message();
				msg.what = -1;
				try {
					msg.what = 1;
					// URL is SET_SELLOUT + "/fid/" + id + "/sell/" + status, e.g. dish 15 marked
					// sold out gives ".../fid/15/sell/1".
					msg.obj = HttpUtil.getRequest(URLs.SET_SELLOUT+"/fid/"+ food.get(currentSelloutItem).getId() + "/sell/"+ curFoodStatus);
				} catch (Exception e) {
					e.printStackTrace();
				}
				sellOut.sendMessage(msg);
			}   
		}.start();  
	}
	    
	/**
	 * Labels for the sell-out menu; their order fixes the position-to-status mapping in
	 * markSellOut.
	 */
	private List<String> getAdanceItem() {
		List<String> data = new ArrayList<String>();
		data.add("沽清操作");
		data.add("取消沽清");
		return data;
	}
}
