/*
 * Adapts take-back reasons for ListViewFoodUnit by copying each reason's text into a new list at
 * construction, so later changes to data are not shown.
 */
package com.zaltaren.app.adapter;

import android.content.Context;

import com.zaltaren.app.bean.DelFoodReason;

import java.util.ArrayList;
import java.util.List;

/**
 * 退菜原因列表，每行一个原因，显示方式与ListViewFoodUnit相同
 */
public class ListViewDelFoodReason extends ListViewFoodUnit {

	public ListViewDelFoodReason(Context context, List<DelFoodReason> data) {
		super(context, texts(data));
	}

	private static List<String> texts(List<DelFoodReason> data) {
		List<String> texts = new ArrayList<String>();
		for (DelFoodReason m : data) {
			texts.add(m.getReason());
		}
		return texts;
	}
}
