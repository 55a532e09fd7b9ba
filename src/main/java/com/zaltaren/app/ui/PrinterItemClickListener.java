/*
 * Copies the tapped printer's name into the owner's EditText and its IP into printerIP, reaching
 * the GetPrinters state through the PrintersHandler it was built with.
 */
package com.zaltaren.app.ui;

import android.view.View;
import android.widget.AdapterView;

class PrinterItemClickListener implements AdapterView.OnItemClickListener {
	final PrintersHandler handler;

	PrinterItemClickListener(PrintersHandler printershandler) {
		handler = printershandler;
	}

	public void onItemClick(AdapterView<?> parent, View arg1, int index,
			long arg3) {

		handler.owner.editText.setText(handler.owner.data.get(index).getPrinterName());
		handler.owner.printerIP.setText(handler.owner.data.get(index).getPrinterIp());

	}
}
