/*
 * Builds one display string per markup for ListViewFoodUnit, adding the surcharge only when ifAdd
 * is 1.
 */
package com.zaltaren.app.adapter;

import android.content.Context;

import com.zaltaren.app.bean.FoodMarkupItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 菜式备注列表，每行显示备注名称(加收时附上金额)
 */
public class MarkupListAdapter extends ListViewFoodUnit {

	public MarkupListAdapter(Context context, List<FoodMarkupItem> data) {
		super(context, texts(data));
	}

	private static List<String> texts(List<FoodMarkupItem> data) {
		List<String> texts = new ArrayList<String>();
		for (FoodMarkupItem m : data) {
			// For example, name Spicy with addMoney 2 and ifAdd 1 gives "Spicy +2元"; any other
			// ifAdd value shows the bare name.
			texts.add(m.getIfAdd() == 1 ? m.getMarkName() + " +" + m.getAddMoney() + "元" : m.getMarkName());
		}
		return texts;
	}
}
