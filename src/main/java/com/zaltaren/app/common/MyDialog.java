package com.zaltaren.app.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaltaren.hotel.R;

/**
 * Dialog whose content is a layout resource, with a title set from a string resource and cancel/OK
 * handlers.
 */
public class MyDialog extends Dialog {
	/**
	 * 上下文
	 */
	private Context mContext;
	/**
	 * 自定义xml文件
	 */
	private int mView;
	/**
	 * 对话框
	 */
	private Dialog mDialog;
	
	public MyDialog(Context context) {
		super(context);
	}

	public MyDialog(Context context, int theme) {
		super(context, theme);
	}

	public MyDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	
	/**
	 * 初始化，需传入对话框的标题，xml文件的view
	 * @param titleResId 对话框的标题id， R.string.XXX
	 * @param view 自定义的xml文件id，R.layout.XXX;
	 */
	public MyDialog(Context context, int titleResId, int view) {
		super(context);
		// setContentView inflates its own copy of the layout; getView() inflates a second,
		// separate copy each time, so title and button changes made through getView() affect a
		// view that is never shown.
		setContentView(view);
		this.mContext = context;
		this.mView = view;
		setDialogTitle(titleResId);
		// The four-argument constructor is the only one that sets mContext, mView and mDialog;
		// with the others, getView() and clickCancel() lack the context and layout they need.
		setCancelable(false);
		mDialog = this;
	}
	
	/**
	 * 返回根据xml的view
	 * @return View :对话框
	 */
	private View getView(){
		LayoutInflater  layout = LayoutInflater.from(mContext);
		View view = layout.inflate(mView, null);
		return view;
	}
	
	/**
	 * 设置对话框标题
	 * @param titleResId 标题文字
	 */
	protected void setDialogTitle(int titleResId){
		TextView title = (TextView) getView().findViewById(R.id.dialog_title);
		title.setText(titleResId);
	}
	
	/**
	 * 设置取消按钮点击事件
	 */
	public void clickCancel(){
		Button cancel =  (Button) getView().findViewById(R.id.dialog_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
	}
	
	/**
	 * 设置确定按钮点击事件
	 */
	public void clickOK(View.OnClickListener fun){
		Button ok =  (Button) getView().findViewById(R.id.dialog_ok);
		ok.setOnClickListener(fun);
	}
	
}
