/*
 * Draws each TableInfo as a grid cell whose label, detail lines and background depend on its
 * status code. Cells are recycled through a ViewHolder kept in the view's tag. For that reason
 * every branch of getView rewrites all four text fields and the color, so a reused cell never
 * keeps another table's people count or money.
 */
package com.zaltaren.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltaren.app.bean.TableInfo;
import com.zaltaren.hotel.R;

import java.util.List;

/**
 * 餐台格子：台名、状态(0空闲 / 2暂结 / 其余就餐)、人数、金额，底色区分状态
 */
public class ListViewTableList extends BaseAdapter {
	private List<TableInfo> tables;
	private LayoutInflater inflater;

	public ListViewTableList(Context context, List<TableInfo> data) {
		tables = data;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return tables.size();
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
		// A null view means there is no cell to recycle, so the layout is inflated and its four
		// TextViews are looked up once and cached in the tag.
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.table_list_item, null, false);
			holder.nameTV = (TextView) view.findViewById(R.id.table_item_name);
			holder.stateTV = (TextView) view.findViewById(R.id.table_item_state);
			holder.peopleTV = (TextView) view.findViewById(R.id.table_item_people);
			holder.moneyTV = (TextView) view.findViewById(R.id.table_item_money);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		TableInfo table = tables.get(position);
		holder.nameTV.setText(table.getTabName());
		if (table.getStatus() == 0) {
			holder.stateTV.setText("空闲");
			holder.peopleTV.setText("");
			holder.moneyTV.setText("");
			view.setBackgroundColor(Color.rgb(46,125,50));
		} else {
			// Status 2 reads 暂结 on blue. Any other nonzero value, such as 1, reads 就餐 on red, with
			// the people count and money filled in.
			holder.stateTV.setText(table.getStatus() == 2 ? "暂结" : "就餐");
			holder.peopleTV.setText("人数：" + table.getPeopleNum());
			holder.moneyTV.setText("金额：" + table.getTotalMoney() + "元");
			view.setBackgroundColor(table.getStatus() == 2 ? Color.rgb(21,101,192) : Color.rgb(198,40,40));
		}
		return view;
	}

	class ViewHolder {
		public TextView nameTV, stateTV, peopleTV, moneyTV;
	}
}
