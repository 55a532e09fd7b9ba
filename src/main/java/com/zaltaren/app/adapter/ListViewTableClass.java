/*
 * Adapter for the left-hand list of table classes, which highlights the row whose index equals
 * curPos. curPos is static, so every instance of this class shares it, and each new adapter resets
 * it to the position passed in.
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

/**
 * 左侧菜单项
 * 
 */
public class ListViewTableClass extends BaseAdapter {
	/**
	 * Index of the highlighted row; a value outside the list, such as -1, leaves every row
	 * unhighlighted.
	 */
	public static int curPos = 0;
	private List<TableClass> tabCls;
	private LayoutInflater inflater;
	private Context context;//上下文
	public ListViewTableClass(Context context, int curP,List<TableClass> data) {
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

		// Each call inflates a new row, so the colour and background set below are the only state
		// a row carries.
		view = inflater.inflate(R.layout.tab_class_item, null, false);
		TextView tv = (TextView) view.findViewById(R.id.tab_cls_item_id);
		tv.setText(tabCls.get(position).getTabClsName());

		if(curPos == position){
			tv.setTextColor(Color.rgb(255,255,255));
			tv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.frag_left2));//设置点击高亮
		}else{
			tv.setTextColor(Color.rgb(70,70,70));
			tv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.frag_left));
		}
		return view;
	}

}
