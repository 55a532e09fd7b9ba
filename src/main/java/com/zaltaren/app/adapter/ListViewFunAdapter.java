/*
 * Adapter for a menu of functions in which each row pairs a label with the icon resource at the
 * same position. The label list sets the row count, so the icon list must hold at least as many
 * entries or getView throws an index error.
 */
package com.zaltaren.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltaren.hotel.R;

import java.util.List;

public class ListViewFunAdapter extends BaseAdapter {
	private List<String> menu;
	private List<Integer> icon;
	private LayoutInflater inflater;

	public ListViewFunAdapter(Context context, List<String> data,
			List<Integer> img) {
		icon = img;
		menu = data;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return menu.size();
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

		view = inflater.inflate(R.layout.more_fun_item, null, false);
		ImageView menuImg = (ImageView) view.findViewById(R.id.img_shoukuan);

		TextView menuTV = (TextView) view.findViewById(R.id.txt_shoukuan);
		menuTV.setText(menu.get(position));
		menuImg.setImageResource(icon.get(position));
		// Two fixed positions get their own label colour: the eighth row (index 7) is blue and the
		// eleventh (index 10) is green. All other rows keep the layout's colour.
		if (position == 7) {
			menuTV.setTextColor(Color.rgb(51, 102, 255));
		}
		if (position == 10) {
			menuTV.setTextColor(Color.rgb(0, 153, 0));
		}
		return view;
	}
}
