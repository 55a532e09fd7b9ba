/*
 * Feeds send-requirement names to ListViewFoodUnit as a newly built string list, one entry per
 * requirement in input order.
 */
package com.zaltaren.app.adapter;

import android.content.Context;

import com.zaltaren.app.bean.SendRequire;

import java.util.ArrayList;
import java.util.List;

/**
 * 发送要求列表，每行一个要求，显示方式与ListViewFoodUnit相同
 */
public class ListViewSendQuire extends ListViewFoodUnit {

	public ListViewSendQuire(Context context, List<SendRequire> data) {
		super(context, texts(data));
	}

	private static List<String> texts(List<SendRequire> data) {
		List<String> texts = new ArrayList<String>();
		for (SendRequire m : data) {
			texts.add(m.getName());
		}
		return texts;
	}
}
