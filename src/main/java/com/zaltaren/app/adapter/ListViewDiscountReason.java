/*
 * Turns discount reasons into the plain string list that ListViewFoodUnit takes, one row per
 * reason name in input order. The list is built once, so the adapter does not follow later edits
 * to data.
 */
package com.zaltaren.app.adapter;

import android.content.Context;

import com.zaltaren.app.bean.DiscountReason;

import java.util.ArrayList;
import java.util.List;

/**
 * 打折原因列表，每行一个原因，显示方式与ListViewFoodUnit相同
 */
public class ListViewDiscountReason extends ListViewFoodUnit {

	public ListViewDiscountReason(Context context, List<DiscountReason> data) {
		super(context, texts(data));
	}

	private static List<String> texts(List<DiscountReason> data) {
		List<String> texts = new ArrayList<String>();
		for (DiscountReason m : data) {
			texts.add(m.getName());
		}
		return texts;
	}
}
