/*
 * Fetches the send-requirement options on a worker thread, stores them in the owner's data field
 * and posts to the owner's handler.
 */
package com.zaltaren.app.ui;

import android.os.Message;

import com.zaltaren.app.AppException;
import com.zaltaren.app.bean.SendRequire;
import com.zaltaren.app.bean.URLs;
import com.zaltaren.app.common.HttpUtil;

import java.io.IOException;

class RequireLoadThread extends Thread {
    final MyOrderList.GetRequire owner;

    RequireLoadThread(MyOrderList.GetRequire getrequire) {
        super();
        owner = getrequire;
    }

    public void run() {
        Message msg = new Message();
        msg.what = -1;
        try {
            // what is 1 even when the request fails; RequireHandler then finds data still null and
            // shows the network toast.
            msg.what = 1;
            owner.data = SendRequire.parse(HttpUtil.getRequest(URLs.SEND_REQUIRE));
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
