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
		// setContentView inflates the layout that is shown; the title and the buttons are looked up
		// in it, not in a copy from getView().
		setContentView(view);
		this.mContext = context;
		this.mView = view;
		setDialogTitle(titleResId);
		// This constructor is the only one that sets the layout, mContext, mView and mDialog;
		// with the others, the title and buttons cannot be found and clickCancel() lacks mDialog.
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
		TextView title = (TextView) findViewById(R.id.dialog_title);
		title.setText(titleResId);
	}
	
	/**
	 * 设置取消按钮点击事件
	 */
	public void clickCancel(){
		Button cancel =  (Button) findViewById(R.id.dialog_cancel);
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
		Button ok =  (Button) findViewById(R.id.dialog_ok);
		ok.setOnClickListener(fun);
	}
	
}
