/*
 * Reuses the single-highlight class column of ListViewMethodClassAdapter for markup classes by
 * mapping each class to its name.
 */
package com.zaltaren.app.adapter;

import android.content.Context;

import com.zaltaren.app.bean.MarkupClass;

import java.util.ArrayList;
import java.util.List;

/**
 * 菜式备注分类，选中的分类高亮，显示方式与ListViewMethodClassAdapter相同
 */
public class ListViewMarkupClassAdapter extends ListViewMethodClassAdapter {

	public ListViewMarkupClassAdapter(Context context, List<MarkupClass> data) {
		// Names come first here to reach the protected constructor; a (Context, List) form of it
		// would clash with the public one after erasure.
		super(names(data), context);
	}

	private static List<String> names(List<MarkupClass> data) {
		List<String> names = new ArrayList<String>();
		for (MarkupClass m : data) {
			names.add(m.getName());
		}
		return names;
	}
}
