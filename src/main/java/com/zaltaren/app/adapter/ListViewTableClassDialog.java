/*
 * Adapter for table classes inside a dialog, which marks the row at curPos with orange text and
 * gives all other rows near-white text. This curPos is a separate static from the one in
 * ListViewTableClass; every instance of this adapter shares it, and each constructor call resets
 * it.
 */
package com.zaltaren.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltaren.app.bean.TableClass;
import com.zaltaren.hotel.R;

import java.util.List;

public class ListViewTableClassDialog extends BaseAdapter {
	public static int curPos = 0;
	private List<TableClass> tabCls;
	private LayoutInflater inflater;
	private Context context;//上下文
	public ListViewTableClassDialog(Context context, int curP,List<TableClass> data) {
		tabCls = data;
		this.context  = context;
		curPos = curP;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return tabCls.size();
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

		// A new row is inflated on every call; only the text colour marks the selected row here,
		// with no change of background.
		view = inflater.inflate(R.layout.tab_class_item_dialog, null, false);
		TextView tv = (TextView) view.findViewById(R.id.tab_cls_item_id);
		tv.setText(tabCls.get(position).getTabClsName());

		if(curPos == position){
			tv.setTextColor(Color.rgb(242,116,14));
		}else{
			tv.setTextColor(Color.rgb(254,253,252));
		}
		return view;
	}

}
