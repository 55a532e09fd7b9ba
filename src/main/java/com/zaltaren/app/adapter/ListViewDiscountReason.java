package com.zaltaren.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltaren.app.bean.DiscountReason;
import com.zaltaren.hotel.R;

import java.util.List;

/**
 * 打折原因列表，每行一个原因
 */
public class ListViewDiscountReason extends BaseAdapter {

	private List<DiscountReason> reasons;
	private LayoutInflater inflater;

	public ListViewDiscountReason(Context context, List<DiscountReason> data) {
		reasons = data;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return reasons.size();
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
		holder.methodNameTV.setText(reasons.get(position).getName());
		return view;
	}

	class ViewHolder {
		public TextView methodNameTV;
	}
}
