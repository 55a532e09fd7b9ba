package com.zaltaren.app.ui;

import android.os.Handler;
import android.os.Message;

import com.zaltaren.app.adapter.ListViewSendQuire;
import com.zaltaren.app.common.UiHelper;
import com.zaltaren.hotel.R;

/**
 * Runs on the UI thread after the requirement options load and shows the send dialog with the
 * first option, if any, filled in.
 */
class RequireHandler extends Handler {
    final MyOrderList.GetRequire owner;

    RequireHandler(MyOrderList.GetRequire getrequire) {
        super();
        owner = getrequire;
    }

    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        owner.PD.dismiss();
        if (msg.what == 1 && owner.data != null) {
            owner.dialog.show();
            ListViewSendQuire adapter = new ListViewSendQuire(owner.context, owner.data);
            owner.lv.setAdapter(adapter);
            // An empty option list still opens the dialog, with nothing filled in.
            if (!owner.data.isEmpty()) {
                owner.editText.setText(owner.data.get(0).getName());
            }
            owner.lv.setOnItemClickListener(new RequireItemClickListener(this));
        } else {
            UiHelper.ToastMessage(owner.context, R.string.network_not_connected);
        }
    }
}
