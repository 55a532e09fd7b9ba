/*
 * Adapter for the current order's dishes, plus the flow for attaching a requirement to a single
 * dish. Each row shows a running number, name, method, amount with unit, price with extra, status,
 * and a button holding the current requirement. For a not-yet-ordered dish the button opens a
 * dialog: GetRequire first fetches the stock requirements on a background thread and only then
 * shows the dialog. OK then posts the dish id and the chosen text through setSingleFoodRequire on
 * another thread. Both threads report back through Handlers created on the UI thread.
 */
package com.zaltaren.app.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltaren.app.AppException;
import com.zaltaren.app.bean.OrderList;
import com.zaltaren.app.bean.SendRequire;
import com.zaltaren.app.bean.URLs;
import com.zaltaren.app.common.HttpUtil;
import com.zaltaren.app.common.UiHelper;
import com.zaltaren.hotel.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListViewMyOrder extends BaseAdapter {
    private List<OrderList> food;
    private LayoutInflater inflater;
    private Context context;

    public ListViewMyOrder(Context context, List<OrderList> data) {
        food = data;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return food.size();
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
    public View getView(final int pos, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and the recycled view is ignored, so no listener or
        // colour from an earlier row can carry over.
        ViewHolder holder = new ViewHolder();
        View view = inflater.inflate(R.layout.order_list_item, null, false);
        holder.row = (LinearLayout)view.findViewById(R.id.order_list_item_row);
        holder.noTV = (TextView)view.findViewById(R.id.order_list_item_no);
        holder.nameTV = (TextView)view.findViewById(R.id.order_list_item_name);
        holder.doMethodTV = (TextView)view.findViewById(R.id.order_list_item_method);
        holder.numTV = (TextView)view.findViewById(R.id.order_list_item_num);
        holder.priceTV = (TextView)view.findViewById(R.id.order_list_item_price);
        holder.statusTV = (TextView)view.findViewById(R.id.order_list_item_status);
        holder.singleRequireBT = (Button)view.findViewById(R.id.order_list_item_do);

        view.setTag(holder);

        holder.noTV.setText((pos + 1)+"");
        holder.nameTV.setText(food.get(pos).getFoodName());
        holder.doMethodTV.setText(food.get(pos).getDoMethod());
        // Amount and unit are joined with no space, so 2 and 份 give "2份"; price and its extra are
        // joined the same way.
        holder.numTV.setText(food.get(pos).getNum()+""+food.get(pos).getUnit());
        holder.priceTV.setText(food.get(pos).getPrice()+""+food.get(pos).getPlus());
        holder.statusTV.setText(food.get(pos).getStatus());
        holder.singleRequireBT.setText(food.get(pos).getSingleRequire());

        // Only the two known statuses change the button: not-yet-ordered enables it and wires the
        // requirement dialog with this dish's name and id, while already-ordered disables it. Any
        // other status leaves the button as the layout defines it, with no listener.
        if(food.get(pos).getStatus().equals("未下单")){
            holder.singleRequireBT.setEnabled(true);

            holder.singleRequireBT.setOnClickListener(sendOrder(context, food.get(pos).getFoodName(), food.get(pos).getId()+"", holder.singleRequireBT));

            holder.statusTV.setTextColor(Color.rgb(21,173,179));
        }else if(food.get(pos).getStatus().equals("已下单")){
            holder.singleRequireBT.setEnabled(false);
            holder.statusTV.setTextColor(Color.rgb(246,124, 35));
        }
        // The background alternates by row parity: index 0 and other even rows get the grey tone,
        // and odd rows such as index 1 get the light blue one.
        if (pos % 2 == 1) {
            holder.row.setBackgroundColor(Color.rgb(242, 248, 252));
        }else{
            holder.row.setBackgroundColor(Color.rgb(244, 244, 243));
        }

        return view;
    }

    /**
     * Builds the click listener for one dish's requirement button. title becomes the dialog
     * heading, foodID is posted to the server, and bt receives the saved text after a successful
     * reply.
     */
    public View.OnClickListener sendOrder(final Context ctx,final String title,final String foodID,final Button bt) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view = LayoutInflater.from(ctx).inflate(R.layout.send_order_dialog, null);

                TextView dialogTitle = (TextView) view.findViewById(R.id.dialog_title);
                ListView listview = (ListView) view.findViewById(R.id.send_require_listview);
                final EditText ed = (EditText) view.findViewById(R.id.send_require);
                final Dialog PD = UiHelper.createLoadingDialog(context,"正在处理~");

                Button cancelBT = (Button) view.findViewById(R.id.dialog_cancel);
                Button okBT = (Button) view.findViewById(R.id.dialog_ok);

                dialogTitle.setText(title);

                // The dialog is built but not shown here; GetRequire shows it only once the
                // requirement list has loaded and is non-empty.
                final Dialog sendOrderPrint = new Dialog(ctx, R.style.common_dialog);
                sendOrderPrint.setContentView(view);

                cancelBT.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendOrderPrint.dismiss();
                    }
                });
                okBT.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendOrderPrint.dismiss();

                        // The handler is created on the click thread, so handleMessage runs there
                        // and may update the button and show toasts. A what of 1 means the request
                        // returned; any other value means it threw.
                        final Handler handler = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                PD.dismiss();
                                if (msg.what == 1) {
                                    // Only a reply of exactly "success" copies the trimmed text
                                    // onto the button; any other reply shows a server-error toast
                                    // and leaves the button unchanged.
                                    if (msg.getData().getString("data").equals("success")) {
                                        bt.setText(ed.getText().toString().trim());
                                        UiHelper.ToastMessage(context, "操作成功！");
                                    }else {
                                        UiHelper.ToastMessage(context, "服务器异常！");
                                    }
                                } else {
                                    UiHelper.ToastMessage(context, R.string.network_not_connected);
                                }
                            }
                        };
                        PD.show();
                        Map<String, String> postData = new HashMap<String, String>();

                        postData.put("foodID", foodID);
                        // The text is read and trimmed when OK is tapped, so it may be a picked
                        // list entry or anything typed into the field.
                        postData.put("data", ed.getText().toString().trim());

                        setSingleFoodRequire(postData, handler).start();
                    }
                });
                GetRequire getRequire = new GetRequire(ctx,listview,sendOrderPrint,ed);
                getRequire.getData();
            }
        };
    }

    /**
     * Returns an unstarted thread that posts postData to the single-requirement URL and sends one
     * message to handler. The message has what 1 with the reply under the key "data", or what -1
     * with no data when the request throws.
     */
    Thread setSingleFoodRequire(final Map<String, String> postData, final Handler handler) {
        return new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                Bundle data = new Bundle();
                msg.what = 1;
                try {
                    String result = HttpUtil.postRequest(URLs.SET_SINGLE_REQUIRE, postData);
                    data.putString("data", result);

                    msg.setData(data);
                } catch (Exception e) {
                    msg.what = -1;
                    e.printStackTrace();
                }
                handler.sendMessage(msg);
            }
        };
    }

    /**
     * Loads the stock requirements for one dialog and fills its list view. It holds the dialog,
     * the list view and the text field that it updates once the data arrive.
     */
    static class GetRequire {
        Handler handler;
        Context context;
        Dialog PD = null, dialog;
        List<SendRequire> data;
        ListView lv;
        EditText editText;

        GetRequire(Context ctx, ListView listview, Dialog dialog, EditText ed) {
            handler = null;
            PD = null;
            lv = listview;
            context = ctx;
            this.dialog = dialog;
            editText = ed;
            PD = UiHelper.createLoadingDialog(context,"正在处理~");
        }

        private void getData() {
            PD.show();
            Thread thread = new Thread() {
                @Override
                public void run() {
                    Message msg = new Message();
                    msg.what = -1;
                    try {
                        // what is set to 1 before the request, so a failed request still reports
                        // 1. The handler's null and empty check on data is what turns a failure
                        // into the error toast.
                        msg.what = 1;
                        data = SendRequire.parse(HttpUtil.getRequest(URLs.SINGLE_REQUIRE));
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (AppException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    handler.sendMessage(msg);
                }
            };
            // The handler is assigned before thread.start below, so the thread always finds it set
            // when it sends its message.
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    PD.dismiss();
                    if (msg.what == 1 && data != null && !data.isEmpty()) {
                        dialog.show();
                        ListViewSendQuire adapter = new ListViewSendQuire(context, data);
                        lv.setAdapter(adapter);
                        // The first requirement is preselected in the text field, so pressing OK
                        // at once sends that entry.
                        editText.setText(data.get(0).getName());
                        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Tapping an entry replaces whatever is in the text field with
                                // that entry's name; the user can still edit it before pressing
                                // OK.
                                editText.setText(data.get(position).getName());
                            }
                        });
                    } else {
                        UiHelper.ToastMessage(context, R.string.data_error);
                    }
                }
            };
            thread.start();
        }
    };

    class ViewHolder {
        LinearLayout row;
        TextView noTV, nameTV, doMethodTV, numTV, priceTV,statusTV;
        Button singleRequireBT;
    }
}
