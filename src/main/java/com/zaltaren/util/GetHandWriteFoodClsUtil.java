/*
 * Multi-select dialog for choosing food classes, which shows itself once the class list arrives.
 * The constructor builds the view and starts LoadFoodClass. Its worker thread fetches the list
 * into foodClass, and its handler adds one CheckBox per class, pre-checking the ids named in
 * nowdata. OK writes the checked ids joined by "||" to the hidden button and their names joined by
 * "," to the shown button, then closes. An empty list or a failed fetch ends in a toast, and the
 * dialog is not shown.
 */
package com.zaltaren.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltaren.app.AppException;
import com.zaltaren.app.bean.FoodClass;
import com.zaltaren.app.bean.URLs;
import com.zaltaren.app.common.HttpUtil;
import com.zaltaren.app.common.UiHelper;
import com.zaltaren.hotel.R;

import java.io.IOException;
import java.util.List;

public class GetHandWriteFoodClsUtil extends Dialog {
    private List<FoodClass> foodClass;
    private Context myContext;
    private Button myShowField;
    private Button myHiddenField;
    /**
     * Current selection as ids joined by "||", the same form that OK writes to myHiddenField.
     */
    private String myNowData;
    /**
     * Filled with one check box per class, in foodClass order; OK reads them back by index.
     */
    private LinearLayout checkBoxList;

    public GetHandWriteFoodClsUtil(Context context, Button showField, Button hiddenField, String nowdata, int theme) {
        super(context, theme);
        myContext = context;
        myShowField = showField;
        myHiddenField = hiddenField;
        myNowData = nowdata;
        this.initDialogContent();
    }

    private void initDialogContent() {
        LayoutInflater inflater = (LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.remove_table_dialog, null);

        TextView dialogTitle = (TextView) view.findViewById(R.id.dialog_title);
        this.checkBoxList = (LinearLayout) view.findViewById(R.id.checkbox_list);
        dialogTitle.setText("选择类别(可多选)");

        Button cancelBT = (Button) view.findViewById(R.id.dialog_cancel);
        cancelBT.setOnClickListener(cancelDialog());
        Button okBT = (Button) view.findViewById(R.id.dialog_ok);
        okBT.setOnClickListener(okDialog());
        this.setContentView(view);
        // Starts the fetch from the constructor; the handler calls show() itself once classes
        // arrive.
        new LoadFoodClass(myContext).data();

    }

    private View.OnClickListener cancelDialog() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        };
    }

    private View.OnClickListener okDialog() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Relies on foodClass being loaded and on child i being the box for class i.
                int num = foodClass.size();
                String hiddenStr = "";
                String showStr = "";
                for (int i = 0; i < num; i++) {
                    CheckBox cb = (CheckBox) checkBoxList.getChildAt(i);
                    if (cb.isChecked()) {
                        // The hint carries the class id and the text carries its name, so both
                        // strings are built from the same boxes.
                        hiddenStr += cb.getHint() + "||";
                        showStr += cb.getText() + ",";
                    }
                }
                if (hiddenStr.length() > 0) {
                    // Drops the trailing "||" and ","; with ids 3 and 7, named A and B, checked,
                    // hidden becomes "3||7" and shown becomes "A,B".
                    hiddenStr = hiddenStr.substring(0, hiddenStr.length() - 2);
                    showStr = showStr.substring(0, showStr.length() - 1);
                    myShowField.setText(showStr);
                    myHiddenField.setText(hiddenStr);
                } else {
                    // Nothing checked clears both buttons.
                    myShowField.setText("");
                    myHiddenField.setText("");
                }
                dismiss();
            }
        };
    }

    /**
     * Inner class, so it can write the dialog's foodClass and reach show() and checkBoxList.
     */
    class LoadFoodClass {
        private Context context;
        private Handler handler;
        private Dialog PD;

        LoadFoodClass(Context ctx) {
            context = ctx;
            PD = UiHelper.createLoadingDialog(ctx, "获取类别...");
        }

        private void data() {
            PD.show();
            Thread thread = new Thread() {
                public void run() {
                    Message message = new Message();
                    message.what = -1;
                    try {
                        // Written on the worker thread; message.what becomes 1 only after parsing
                        // succeeds.
                        foodClass = FoodClass.parse(HttpUtil.getRequest(URLs.Hand_PRINTER));
                        message.what = 1;
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (AppException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    handler.sendMessage(message);
                }
            };
            // Created after the thread object but before start(), so it exists when the thread
            // sends.
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    PD.dismiss();
                    if (msg.what == 1 && foodClass != null) {
                        // An empty list shows a toast, and the dialog is never shown.
                        if (foodClass.isEmpty()) {
                            UiHelper.ToastMessage(context, "没有类别可以选择。");
                        } else {
                            show();
                            // With nowdata "3||7", classes 3 and 7 start checked.
                            String[] checkedStr = myNowData.split("\\|\\|");
                            for (FoodClass fc : foodClass) {
                                CheckBox cb = new CheckBox(context);
                                int checkedStrLength = checkedStr.length;
                                for (int i = 0; i < checkedStrLength; i++) {
                                    // Matched by the id's string form, ignoring case.
                                    if (checkedStr[i].equalsIgnoreCase(fc.getId() + "")) {
                                        cb.setChecked(true);
                                    }
                                }
                                cb.setText(fc.getClassName());
                                cb.setHint(fc.getId() + "");

                                cb.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                checkBoxList.addView(cb);
                            }
                        }
                    } else {
                        UiHelper.ToastMessage(context, R.string.network_not_connected);
                    }
                }
            };
            thread.start();
        }
    }
}
