package com.zaltaren.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltaren.app.bean.SendRequire;
import com.zaltaren.hotel.R;

import java.util.List;

/**
 * 发送要求列表，每行一个要求
 */
public class ListViewSendQuire extends BaseAdapter {

	private List<SendRequire> requires;
	private LayoutInflater inflater;

	public ListViewSendQuire(Context context, List<SendRequire> data) {
		requires = data;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return requires.size();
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
		holder.methodNameTV.setText(requires.get(position).getName());
		return view;
	}

	class ViewHolder {
		public TextView methodNameTV;
	}
}
