/*
 * Passes the caller's string list on to ListViewFoodUnit as it is, with no conversion or copy.
 */
package com.zaltaren.app.adapter;

import android.content.Context;

import java.util.List;

/**
 * 长按弹出的操作菜单，每行一个菜单项，显示方式与ListViewFoodUnit相同
 */
public class ListViewMenuItem extends ListViewFoodUnit {

	public ListViewMenuItem(Context context, List<String> data) {
		super(context, data);
	}
}
