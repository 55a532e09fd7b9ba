/*
 * Shows a column of class names with at most one row highlighted. The names come from MethodClass
 * objects, or from any string list through the protected constructor, and curPos picks the
 * highlighted row. Callers change it with setPositionItem and then refresh, because getView reads
 * curPos only while rows are drawn.
 */
package com.zaltaren.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltaren.app.bean.MethodClass;
import com.zaltaren.hotel.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 做法分类，选中的分类高亮
 */
public class ListViewMethodClassAdapter extends BaseAdapter {
	/**
	 * Starts at 0, so the first row stays highlighted until a caller picks another row; a value
	 * outside 0..count-1 highlights no row.
	 */
	private int curPos = 0;
	private List<String> classes;
	private LayoutInflater inflater;
	private Context context;//上下文

	public ListViewMethodClassAdapter(Context context, List<MethodClass> data) {
		// The delegated constructor takes its arguments in the other order because a (Context,
		// List<String>) overload would erase to the same signature as this one and not compile.
		this(names(data), context);
	}

	/**
	 * 按分类名称显示，ListViewMarkupClassAdapter也用它
	 */
	protected ListViewMethodClassAdapter(List<String> names, Context context) {
		classes = names;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	private static List<String> names(List<MethodClass> data) {
		List<String> names = new ArrayList<String>();
		for (MethodClass m : data) {
			names.add(m.getName());
		}
		return names;
	}

	/**
	 * 设置选中项，调用后需notifyDataSetChanged()
	 */
	public void setPositionItem(int position) {
		curPos = position;
	}

	@Override
	public int getCount() {
		return classes.size();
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
		// A fresh row is inflated on every call, so the text color and background are both set
		// from scratch each time.
		view = inflater.inflate(R.layout.tab_class_item, null, false);
		TextView tv = (TextView) view.findViewById(R.id.tab_cls_item_id);
		tv.setText(classes.get(position));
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
