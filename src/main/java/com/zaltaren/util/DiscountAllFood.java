/*
 * Applies one discount to a whole table's order through three server round trips, each driven by a
 * dialog. exc() fetches the logged-in user's lowest allowed discount on a worker thread and hands
 * it to initHandler, which opens an entry dialog. An accepted entry is kept in discount, and
 * loadReasonList() opens a reason picker that GetDiscountReason fills from the server, setting the
 * static reasonID. OK in the picker calls excDiscount(), which posts the table, reasonID, discount
 * and user id, then calls the subclass's load() on a "success" reply. exc() is the entry point,
 * and each later step reads the fields that earlier steps set.
 */
package com.zaltaren.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltaren.app.AppContext;
import com.zaltaren.app.AppException;
import com.zaltaren.app.adapter.ListViewDiscountReason;
import com.zaltaren.app.bean.DiscountReason;
import com.zaltaren.app.bean.URLs;
import com.zaltaren.app.common.HttpUtil;
import com.zaltaren.app.common.StringUtils;
import com.zaltaren.app.common.UiHelper;
import com.zaltaren.hotel.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//全单折扣
public abstract class DiscountAllFood {
    /**
     * Table id, sent as tabID when the discount is posted.
     */
    private String table;
    private Context mContext;
    private Dialog waiting;
    private LayoutInflater inflater;
    private AppContext app;
    /**
     * Discount accepted in the entry dialog; excDiscount reads it after a reason is picked, so it
     * must be set before that call.
     */
    private int discount;

    /**
     * Creates the loading dialog and inflater up front; the context's application context must be
     * an AppContext, or the cast throws ClassCastException.
     */
    public DiscountAllFood(Context ctx, String tid) {
        table = tid;
        mContext = ctx;
        app = (AppContext) mContext.getApplicationContext();
        waiting = UiHelper.createLoadingDialog(ctx, "处理中..");
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Entry dialog, held in a field so the button listeners can close it.
     */
    private Dialog mQuickDialog;

    /**
     * Bound to the Looper of the thread that builds this object, so constructing it on the UI
     * thread makes the dialog code below run there. what 1 means the request returned, and the
     * reply string arrives in the bundle under "data".
     */
    private Handler initHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            waiting.dismiss();
            if (msg.what == 1) {
                Bundle bundle = msg.getData();
                if (bundle.getString("data") != null) {
                    // The reply is read as the lowest discount this user may give, with 100 passed
                    // to StringUtils.toInt as the fallback.
                    final int discountINT = StringUtils.toInt(bundle.getString("data"), 100);
                    //折扣输入框
                    View view_IN = inflater.inflate(R.layout.input_user_info, null);
                    TextView dialogTitle = (TextView) view_IN.findViewById(R.id.dialog_title);
                    Button cancelBT = (Button) view_IN.findViewById(R.id.dialog_cancel);
                    Button okBT = (Button) view_IN.findViewById(R.id.dialog_ok);
                    final EditText discountED = (EditText) view_IN.findViewById(R.id.discount_num);
                    discountED.setHint("输入折扣");
                    dialogTitle.setText("你最低可打【" + discountINT + "】折。");

                    mQuickDialog = new Dialog(mContext, R.style.common_dialog);
                    // Not cancelable, so only the two buttons close the entry dialog.
                    mQuickDialog.setCancelable(false);
                    mQuickDialog.setContentView(view_IN);

                    cancelBT.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            mQuickDialog.dismiss();
                        }
                    });
                    okBT.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            String discountNum = discountED.getText().toString();
                            if (discountNum.equals("")) {
                                UiHelper.ToastMessage(mContext, "请输入折扣");
                            } else {
                                int discountNumINT = StringUtils.toInt(discountNum, -1);
                                // Values below the floor are refused; a non-numeric entry parses
                                // as -1 and is refused too.
                                if (discountNumINT < discountINT) {
                                    UiHelper.ToastMessage(mContext, "你最低只可以打" + discountINT + "折。");
                                } else {
                                    // With a floor of 80, entering 75 shows the toast and 85 is
                                    // kept; no upper limit is checked here.
                                    discount = discountNumINT;

                                    //全单同折
                                    loadReasonList();

                                    // The entry dialog closes after the reason dialog is built,
                                    // and the reason dialog itself appears only once its list
                                    // loads.
                                    mQuickDialog.dismiss();
                                }
                            }
                        }
                    });
                    mQuickDialog.show();
                } else {
                    // A request that returned no string ends the flow here with code 202.
                    UiHelper.ToastMessage(mContext, "抱歉，网络异常，请重试！202");
                }
            } else {
                // what is not 1 when the request threw; code 201 tells this case apart from 202.
                UiHelper.ToastMessage(mContext, "抱歉，网络异常，请重试！201");
            }
        }
    };


    /**
     * Loads the reason list and wires it into the dialog built by loadReasonList; that dialog is
     * shown only when at least one reason arrives.
     */
    private static class GetDiscountReason {

        Context context;
        Dialog dialog;
        EditText editText;
        ListView lv;
        /**
         * Written by the worker thread in getData and read by the handler after the message is
         * delivered.
         */
        List<DiscountReason> data;

        GetDiscountReason(Context ctx, ListView listview, Dialog reasonDialog, EditText ed) {
            lv = listview;
            context = ctx;
            dialog = reasonDialog;
            editText = ed;
            PD = UiHelper.createLoadingDialog(ctx, "正在处理~");
        }

        /**
         * Creates the handler before starting the thread, so the thread finds it set when it
         * sends.
         */
        private void getData() {
            PD.show();
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    PD.dismiss();
                    // Shows the reason dialog only with a non-empty list; otherwise the data_error
                    // toast appears and no discount is posted.
                    if (msg.what == 1 && data != null && !data.isEmpty()) {
                        dialog.show();
                        final ListViewDiscountReason adapter = new ListViewDiscountReason(context, data);
                        lv.setAdapter(adapter);
                        // The first reason is preselected, its name in the text box.
                        editText.setText(data.get(0).getName());
                        reasonID = data.get(0).getId();
                        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                                // arg2 is the tapped row's position, which indexes data because
                                // the adapter was built from the same list.
                                editText.setText(data.get(arg2).getName());
                                reasonID = data.get(arg2).getId();
                            }
                        });
                    } else {
                        UiHelper.ToastMessage(context, R.string.data_error);
                    }
                }

            };
            new Thread() {
                public void run() {
                    Message message = new Message();
                    message.what = -1;
                    try {
                        message.what = 1;
                        // Parsed on the worker thread; the handler checks data itself, so a fetch
                        // that leaves data null still takes the error path.
                        data = DiscountReason.parse(HttpUtil.getRequest(URLs.GET_DISCOUNT_REASON));
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (AppException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    handler.sendMessage(message);
                }
            }.start();
        }

        /**
         * Loading dialog shown for the fetch and dismissed by the handler.
         */
        private Dialog PD = null;
        Handler handler = null;

    }

    /**
     * The first reason until a reason row is tapped.
     */
    private static int reasonID;

    //获取原因列表
    private void loadReasonList() {
        // Builds the reason dialog but does not show it; GetDiscountReason shows it after the list
        // loads, and its OK button posts the discount.
        final Dialog reasonDialog;
        View view = inflater.inflate(R.layout.send_order_dialog, null);

        TextView dialogTitle = (TextView) view.findViewById(R.id.dialog_title);
        final ListView listview = (ListView) view.findViewById(R.id.send_require_listview);
        // Shows the chosen reason's name; only reasonID is posted.
        final EditText ed = (EditText) view.findViewById(R.id.send_require);
        Button cancelBT = (Button) view.findViewById(R.id.dialog_cancel);
        Button okBT = (Button) view.findViewById(R.id.dialog_ok);
        dialogTitle.setText("请选择操作原因");

        reasonDialog = new Dialog(mContext, R.style.common_dialog);
        reasonDialog.setContentView(view);

        cancelBT.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                reasonDialog.dismiss();
            }
        });

        okBT.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                // Posts with whatever reasonID holds: the first reason, or the last tapped row.
                reasonDialog.dismiss();
                excDiscount();
            }
        });

        new GetDiscountReason(mContext, listview, reasonDialog, ed).getData();

    }

    /**
     * Called after a "success" reply, on the handler's thread, so the subclass can refresh what it
     * shows.
     */
    public abstract void load();

    //全单折扣
    private void excDiscount() {
        waiting.show();
        // Created on the thread that calls excDiscount, which is the UI thread when it is reached
        // from the OK click.
        final Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (waiting != null) {
                    waiting.dismiss();
                }
                // Only a reply of exactly "success" counts as applied; any other string is shown
                // as the server's message, and a thrown request or a null reply shows the
                // not-connected toast.
                if (msg.what == 1 && msg.obj != null) {
                    String result = (String) msg.obj;
                    if (result.equals("success")) {
                        UiHelper.ToastMessage(mContext, "打折成功");
                        load();
                    } else {
                        UiHelper.ToastMessage(mContext, result);
                    }
                } else {
                    UiHelper.ToastMessage(mContext, R.string.network_not_connected);
                }
            }
        };
        new Thread() {
            public void run() {
                Message msg = new Message();
                Map<String, String> postData = new HashMap<String, String>();
                postData.put("tabID", table);                  //桌号
                postData.put("reason", reasonID + "");                   //变更操作原因ID
                postData.put("discount", discount + "");                    //折扣
                postData.put("uid", app.getLoginUid() + "");
                try {
                    msg.what = 1;
                    msg.obj = HttpUtil.postRequest(URLs.DISCOUNT_BY_USERCARD, postData);
                } catch (Exception e) {
                    // Any exception from the post lands here, so the handler shows the network
                    // toast.
                    msg.what = -1;
                    e.printStackTrace();
                }
                mHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Entry point: shows the waiting dialog and asks the server for the user's floor; initHandler
     * dismisses the dialog and continues the flow.
     */
    public void exc() {
        waiting.show();
        new Thread() {
            public void run() {
                Message message = new Message();
                message.what = -1;
                try {
                    message.what = 1;
                    // The user id goes in the path, as in ".../uid/42".
                    String result = HttpUtil.getRequest(URLs.GET_USER_DISCOUNT + "/uid/" + app.getLoginUid());
                    Bundle bundle = new Bundle();
                    bundle.putString("data", result);
                    message.setData(bundle);
                } catch (Exception e) {
                    // Reset after a throw, since what was already set to 1 before the request.
                    message.what = -1;
                    e.printStackTrace();
                }
                initHandler.sendMessage(message);
            }
        }.start();
    }

}
