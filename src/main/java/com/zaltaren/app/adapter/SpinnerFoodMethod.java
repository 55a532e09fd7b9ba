/*
 * Formats each cooking method as a label for ListViewFoodUnit, showing the price only when it is
 * nonzero.
 */
package com.zaltaren.app.adapter;

import android.content.Context;

import com.zaltaren.app.bean.FoodItemMethod;
import com.zaltaren.app.common.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 菜品做法列表，对话框列表与做法下拉框共用，每行显示做法名称(有加收时附上价格)
 */
public class SpinnerFoodMethod extends ListViewFoodUnit {

	public SpinnerFoodMethod(Context context, List<FoodItemMethod> data) {
		super(context, texts(data));
	}

	private static List<String> texts(List<FoodItemMethod> data) {
		List<String> texts = new ArrayList<String>();
		for (FoodItemMethod m : data) {
			// toFloat turns an unparsable price into 0, so "abc" and "0.00" both show only the
			// name, while "5" gives the name followed by " 5元".
			texts.add(StringUtils.toFloat(m.getPrice()) == 0 ? m.getName() : m.getName() + " " + m.getPrice() + "元");
		}
		return texts;
	}
}
