/*
 * Lists candidate tables as checkboxes and records the ticked ones in a map keyed by table id.
 * Rows are rebuilt on every getView call and take their ticked state from the map.
 * getCheckedTables returns that same live map, not a copy.
 */
package com.zaltaren.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.zaltaren.app.bean.MixTables;
import com.zaltaren.hotel.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 并台对话框的台号列表，每行一个勾选框；勾选的台号记在checkedTables(台号id -> 台名)
 */
public class ListViewTableListDialog extends BaseAdapter {
	private List<MixTables> tables;
	private LayoutInflater inflater;
	private Map<String,String> checkedTables = new HashMap<String,String>();

	public ListViewTableListDialog(Context context, List<MixTables> data) {
		tables = data;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public Map<String,String> getCheckedTables() {
		return checkedTables;
	}

	@Override
	public int getCount() {
		return tables.size();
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
		final MixTables table = tables.get(position);
		// 每次重新生成一行，勾选状态只取自checkedTables
		CheckBox cb = (CheckBox) inflater.inflate(R.layout.table_list_dialog_item, null, false);
		cb.setText(table.getTableName());
		// The state is restored before the listener is attached, so setting it here never writes
		// back into the map.
		cb.setChecked(checkedTables.containsKey(table.getId()));
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// Tables that share an id collapse into one entry, and the last ticked name
					// wins; unticking any of them removes the entry.
					checkedTables.put(table.getId(), table.getTableName());
				} else {
					checkedTables.remove(table.getId());
				}
			}
		});
		return cb;
	}
}
