/*
 * Lets the user change the stored printer IP once the server accepts a password. exc() opens a
 * non-cancelable dialog prefilled with the "ip" value from the default SharedPreferences. OK
 * requires both fields, keeps the typed IP in printIP and checks only the password on a worker
 * thread. mHandler saves printIP under "ip" and closes the dialog when the first parsed result has
 * code 1. Otherwise it shows the server's message or a connection toast, and the dialog stays
 * open.
 */
package com.zaltaren.util;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltaren.app.bean.ResultByChangeIP;
import com.zaltaren.app.bean.URLs;
import com.zaltaren.app.common.HttpUtil;
import com.zaltaren.app.common.UiHelper;
import com.zaltaren.hotel.R;

import java.util.List;

public class HskjChangePrintIP {
    private Context mContext;
    private Dialog Waiting;
    private Dialog mQuickDialog;
    private SharedPreferences sharedPreferences;
    private LayoutInflater inflater;
    /**
     * Parsed server reply, written by the worker thread and read by mHandler.
     */
    private List<ResultByChangeIP> result;
    /**
     * IP typed at the last OK press; it is saved only when the password is accepted.
     */
    private String printIP;

    public HskjChangePrintIP(Context ctx) {
        mContext = ctx;
        Waiting = UiHelper.createLoadingDialog(ctx, "处理中..");
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    /**
     * Bound to the Looper of the thread that constructs this object, so build the object on the UI
     * thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Waiting.dismiss();
            if (msg.what == 1 && result != null) {
                // Only the first entry is read; code 1 means the password was accepted.
                if (result.get(0).getCode() == 1) {
                    UiHelper.ToastMessage(mContext, "设置成功！");
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("ip", printIP);
                    // commit writes synchronously, so the new IP is stored before the dialog
                    // closes.
                    editor.commit();
                    mQuickDialog.dismiss();
                } else {
                    // The dialog stays open so the user can retry.
                    UiHelper.ToastMessage(mContext, result.get(0).getMsg());
                }
            } else {
                UiHelper.ToastMessage(mContext, "无法连接服务器，稍后重试！");
            }
        }
    };

    public void exc() {
        final View view = inflater.inflate(R.layout.change_ip, null);

        TextView dialogTitle = (TextView) view.findViewById(R.id.dialog_title);
        Button cancelBT = (Button) view.findViewById(R.id.dialog_cancel);
        Button okBT = (Button) view.findViewById(R.id.dialog_ok);
        dialogTitle.setText("设置出单机IP");


        final EditText ipTV = (EditText) view.findViewById(R.id.IP);
        // Prefilled with the saved IP, or left empty when none is stored.
        ipTV.setText(sharedPreferences.getString("ip", ""));


        mQuickDialog = new Dialog(mContext, R.style.common_dialog);
        mQuickDialog.setCancelable(false);
        mQuickDialog.setContentView(view);

        cancelBT.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                mQuickDialog.dismiss();
            }
        });

        okBT.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                EditText pwdTV = (EditText) view.findViewById(R.id.IP_PWD);
                printIP = ipTV.getText().toString().trim();
                final String pwd = pwdTV.getText().toString().trim();
                // Both values are trimmed first, so a field holding only spaces counts as empty.
                if (printIP.equals("")
                        || pwd.equals("")) {
                    UiHelper.ToastMessage(mContext, "请完整输入信息");
                } else {
                    Waiting.show();
                    new Thread() {
                        @Override
                        public void run() {
                            Message msg = new Message();
                            msg.what = -1;
                            try {
                                // Only the password is sent, encoded as a path segment; the typed
                                // IP is not part of the request.
                                result = ResultByChangeIP.parse(HttpUtil.getRequest(URLs.CHECK_CHANGE_IP_PWD + "/pwd/" + HttpUtil.encodeSegment(pwd)));
                                // Set only after the reply is parsed, so a failed request never
                                // shows the result of an earlier attempt.
                                msg.what = 1;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            mHandler.sendMessage(msg);
                        }
                    }.start();

                }
            }
        });


        mQuickDialog.show();
    }

}
