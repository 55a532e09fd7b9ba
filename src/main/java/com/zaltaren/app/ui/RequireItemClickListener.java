/*
 * Copies the tapped requirement's name into the send dialog's EditText, reading the owner's data
 * list through RequireHandler.
 */
package com.zaltaren.app.ui;

import android.view.View;
import android.widget.AdapterView;

class RequireItemClickListener implements AdapterView.OnItemClickListener {
	final RequireHandler handler;

	RequireItemClickListener(RequireHandler requirehandler) {
		handler = requirehandler;
	}

	public void onItemClick(AdapterView<?> parent, View arg1, int index,
			long arg3) {

		handler.owner.editText.setText(handler.owner.data.get(index).getName());

	}
}
