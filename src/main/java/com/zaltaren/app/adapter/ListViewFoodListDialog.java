/*
 * Adapter that lists dishes for a dialog, with one freshly inflated row per item showing the name,
 * the price per unit and an order button. Each row's button either shows a sold-out toast or
 * passes that row's dish to goBack. goBack does nothing in this class, so the choice only has an
 * effect when a subclass overrides it. getItem returns null, so callers must read the list by
 * position themselves.
 */
package com.zaltaren.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltaren.app.bean.MenuListData;
import com.zaltaren.app.common.UiHelper;
import com.zaltaren.hotel.R;

import java.util.List;

public class ListViewFoodListDialog extends BaseAdapter {
	private List<MenuListData> food;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Empty hook that the order button of a row that is not sold out calls with that row's item;
	 * an overriding subclass receives the choice here.
	 */
	public void  goBack( MenuListData menuData){}

	public ListViewFoodListDialog(Context context, List<MenuListData> data) {
		food = data;
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return food.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder = new ViewHolder();
		View view = inflater.inflate(R.layout.food_list_item3, null, false);
		holder.foodLine = (RelativeLayout) view.findViewById(R.id.tab_item_id2);
		holder.foodNameTV = (TextView) view.findViewById(R.id.food_name_2);
		holder.foodPriceTV = (TextView) view.findViewById(R.id.food_price_2);
		holder.orderBT = (Button) view.findViewById(R.id.order_food_2);
		view.setTag(holder);
		holder.foodNameTV.setText(food.get(position).getName());
		// Shows the price and unit in parentheses: a price of 28 with unit 份 gives "(28元/份)".
		holder.foodPriceTV.setText("("+ food.get(position).getPrice() + "元/" + food.get(position).getUnit() + ")");
		// Only the exact string "1" marks an item as sold out; any other value takes the else
		// branch and lets the order go through.
		if(food.get(position).getIsSellOut().equals("1")){
			holder.foodNameTV.setTextColor(context.getResources().getColor(R.color.red));
			holder.orderBT.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UiHelper.ToastMessage(context,R.string.is_sell_out);
				}
			});
		}else{
			holder.orderBT.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goBack(food.get(position));
				}
			});
		}
		return view;
	}

	class ViewHolder {
		public TextView foodNameTV,foodPriceTV;
		public Button orderBT;
		RelativeLayout foodLine;
	}
}
