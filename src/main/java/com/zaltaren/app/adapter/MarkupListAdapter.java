package com.zaltaren.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltaren.app.bean.FoodMarkupItem;
import com.zaltaren.hotel.R;

import java.util.List;

/**
 * 菜式备注列表，每行显示备注名称(加收时附上金额)
 */
public class MarkupListAdapter extends BaseAdapter {

	private List<FoodMarkupItem> markups;
	private LayoutInflater inflater;

	public MarkupListAdapter(Context context, List<FoodMarkupItem> data) {
		markups = data;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return markups.size();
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
		holder.methodNameTV.setText(getText(markups.get(position)));
		return view;
	}

	private String getText(FoodMarkupItem m) {
		if (m.getIfAdd() == 1) {
			return m.getMarkName() + " +" + m.getAddMoney() + "元";
		}
		return m.getMarkName();
	}

	class ViewHolder {
		public TextView methodNameTV;
	}
}
