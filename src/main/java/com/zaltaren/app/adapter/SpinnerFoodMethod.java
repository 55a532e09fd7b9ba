package com.zaltaren.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltaren.app.bean.FoodItemMethod;
import com.zaltaren.app.common.StringUtils;
import com.zaltaren.hotel.R;

import java.util.List;

/**
 * 菜品做法列表，对话框列表与做法下拉框共用，每行显示做法名称(有加收时附上价格)
 */
public class SpinnerFoodMethod extends BaseAdapter {

	private List<FoodItemMethod> methods;
	private LayoutInflater inflater;

	public SpinnerFoodMethod(Context context, List<FoodItemMethod> data) {
		methods = data;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return methods.size();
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
	public View getView(int position, View view, ViewGroup group) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.order_menu_item, null, false);
			holder.methodNameTV = (TextView) view.findViewById(R.id.order_menu_item_tv);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.methodNameTV.setText(getText(methods.get(position)));
		return view;
	}

	private String getText(FoodItemMethod m) {
		if (StringUtils.toFloat(m.getPrice()) == 0) {
			return m.getName();
		}
		return m.getName() + " " + m.getPrice() + "元";
	}

	class ViewHolder {
		public TextView methodNameTV;
	}
}
