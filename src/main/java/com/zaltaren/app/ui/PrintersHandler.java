/*
 * Runs on the UI thread after PrintersLoadThread posts. It dismisses the loading dialog, then
 * either opens the owner's dialog with the printer list and the first printer preselected, or
 * shows data_error.
 */
package com.zaltaren.app.ui;

import android.os.Handler;
import android.os.Message;

import com.zaltaren.app.adapter.ListViewFloorPrinter;
import com.zaltaren.app.common.UiHelper;
import com.zaltaren.hotel.R;

class PrintersHandler extends Handler {
    final MyOrderList.GetPrinters owner;

    PrintersHandler(MyOrderList.GetPrinters getprinters) {
        super();
        owner = getprinters;
    }

    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        owner.PD.dismiss();
        // A non-empty list is required because the first entry is preselected. A failed load
        // leaves data null, and the dialog never opens.
        if (msg.what == 1 && owner.data != null && !owner.data.isEmpty()) {
            owner.dialog.show();
            ListViewFloorPrinter adapter = new ListViewFloorPrinter(owner.context, owner.data);
            owner.lv.setAdapter(adapter);
            owner.editText.setText(owner.data.get(0).getPrinterName());
            owner.printerIP.setText(owner.data.get(0).getPrinterIp());
            owner.lv.setOnItemClickListener(new PrinterItemClickListener(this));
        } else {
            UiHelper.ToastMessage(owner.context, R.string.data_error);
        }
    }
}
