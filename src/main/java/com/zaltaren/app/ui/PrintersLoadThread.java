/*
 * Fetches the floor printer list on a worker thread, stores it in the owner's data field and posts
 * to the owner's handler.
 */
package com.zaltaren.app.ui;

import android.os.Message;

import com.zaltaren.app.AppException;
import com.zaltaren.app.bean.FloorPrinters;
import com.zaltaren.app.bean.URLs;
import com.zaltaren.app.common.HttpUtil;

import java.io.IOException;

class PrintersLoadThread extends Thread {
    final MyOrderList.GetPrinters owner;

    PrintersLoadThread(MyOrderList.GetPrinters getprinters) {
        super();
        owner = getprinters;
    }

    public void run() {
        Message msg = new Message();
        msg.what = -1;
        try {
            // what is set to 1 before the request, so a failure still posts 1, and PrintersHandler
            // tells it apart by data staying null.
            msg.what = 1;
            owner.data = FloorPrinters.parse(HttpUtil.getRequest(URLs.FLOOR_PRINTERS));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (AppException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        owner.handler.sendMessage(msg);
    }
}
