/*
 * Runs the main menu screen, linking buttons to table opening, printer IP setup, card setup, app
 * exit and the update check, and shows the installed version name. Its language dialog saves the
 * picked radio button's view id and a numeric id taken from that button's hint under two
 * SharedPreferences keys. When the dialog reopens, the saved id is read back to restore the
 * selection. Back and Home keys are swallowed, as on the hand-written dish screen.
 */
package com.zaltaren.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltaren.app.AppManager;
import com.zaltaren.app.UpdateManager;
import com.zaltaren.app.common.StringUtils;
import com.zaltaren.app.common.UiHelper;
import com.zaltaren.hotel.R;
import com.zaltaren.util.HskjChangePrintIP;
import com.zaltaren.util.SetCard;

/**
 * 首页菜单
 *
 */
public class IndexActivity extends Activity {

	private Button tableBtn, buffetBtn, lockPrinter, exitApp;
	private TextView updateBT;
	private Button speechBtn;
	/**
	 * Default shared preferences. select_speech_id holds the chosen radio button's view id, and
	 * select_speech_pid holds the number parsed from its hint.
	 */
	private SharedPreferences sharedPreferences;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.index);
		
		tableBtn = (Button) findViewById(R.id.open_table);
		buffetBtn = (Button) findViewById(R.id.set_user_crad);
		lockPrinter = (Button) findViewById(R.id.lock_printer);
		exitApp = (Button) findViewById(R.id.exit_app);
		updateBT = (TextView) findViewById(R.id.update_app);
		
		// 语种选择
		speechBtn = (Button) findViewById(R.id.speech_select);
		speechBtn.setOnClickListener(selectSpeech());
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		/**
		 * 版本号显示
		 */
		try {
			// The package name is written out here, so the version text is only shown while the
			// app's package id stays "com.zaltaren.hotel". If the lookup fails, the label keeps its
			// layout text.
			updateBT.setText("版本号：" + getPackageManager().getPackageInfo("com.zaltaren.hotel", 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		AppManager.getAppManager().addActivity(this);
		
		// 进入开单界面
		tableBtn.setOnClickListener(UiHelper.goOpenTable(this));
		
		// 设置打印机IP
		lockPrinter.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				new HskjChangePrintIP(IndexActivity.this).exc();
			}
		});
		
		buffetBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new SetCard(IndexActivity.this).exc();
			}
		});
		
		exitApp.setOnClickListener(new View.OnClickListener() {        
			public void onClick(View v) {  
				
				 // The neutral button has no listener, so pressing it only closes the dialog. Only
				 // the positive button calls AppExit.
				 AlertDialog.Builder alertDialog = new AlertDialog.Builder(IndexActivity.this)
							.setIcon(android.R.drawable.ic_menu_info_details)  
							.setTitle("确定要退出吗？")  
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									AppManager.getAppManager().AppExit(IndexActivity.this);
								}
							})
							.setNeutralButton("取消",null);  
					  
					 alertDialog.show();
						
			         
			    }   
		});
		
		// 更新版本
		updateBT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the version label starts the update check, so this TextView works as the
				// update button.
				UpdateManager manager = new UpdateManager(IndexActivity.this);
				// 检查软件更新
				manager.checkUpdate();
			}
		});
	}

	/**
	 * 语种选择
	 */
	private View.OnClickListener selectSpeech() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is inflated anew on each tap, so the checked state shown comes only
				// from the saved preference below.
				View view = LayoutInflater.from(IndexActivity.this).inflate(R.layout.select_speech, null);  
				TextView dialogTitle = (TextView) view.findViewById(R.id.dialog_title);
				RadioGroup speechRadio = (RadioGroup) view.findViewById(R.id.speech_list);
				final RadioButton maButton = (RadioButton) view.findViewById(R.id.ma);
				final RadioButton ceButton = (RadioButton) view.findViewById(R.id.ce);
				final RadioButton scButton = (RadioButton) view.findViewById(R.id.sc);
				Button cancelBT = (Button)view.findViewById(R.id.dialog_cancel);
				Button okBT = (Button)view.findViewById(R.id.dialog_ok);
				dialogTitle.setText(R.string.select_speech_title);
				// 恢复上次选中的语种
				int checkedId = sharedPreferences.getInt("select_speech_id", 0);
				if (checkedId != 0) {
					if (maButton.getId() == checkedId)
						maButton.setChecked(true);
					if (ceButton.getId() == checkedId)
						ceButton.setChecked(true);
					if (scButton.getId() == checkedId)
						scButton.setChecked(true);
				}
				
				// 语种选择按钮
				speechRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
					 public void onCheckedChanged(RadioGroup group, int checkedId) {
						 String shuchu = null;
						 SharedPreferences.Editor editor = sharedPreferences.edit();
						 editor.putInt("select_speech_id", checkedId);
						 if (maButton.getId() == checkedId) {
							 shuchu = maButton.getText().toString();
							 // The id saved is the button's hint parsed as an int, with 0 passed
							 // as the default; the label text is used only for the toast.
							 editor.putInt("select_speech_pid", StringUtils.toInt(maButton.getHint().toString(), 0));
						 }
						 if (ceButton.getId() == checkedId) {
							 shuchu = ceButton.getText().toString();
							 editor.putInt("select_speech_pid", StringUtils.toInt(ceButton.getHint().toString(), 0));
						 }
						 if (scButton.getId() == checkedId) {
							 shuchu = scButton.getText().toString();
							 editor.putInt("select_speech_pid", StringUtils.toInt(scButton.getHint().toString(), 0));
						 }
						 // commit() writes synchronously on the UI thread, so the choice is saved
						 // as soon as a radio button changes.
						 editor.commit();
						 Toast.makeText(IndexActivity.this, "选中的语种为："+shuchu, Toast.LENGTH_SHORT).show();
					 }
				});
				final Dialog mQuickDialog = new Dialog(IndexActivity.this, R.style.common_dialog);
				mQuickDialog.setContentView(view);
				cancelBT.setOnClickListener(new View.OnClickListener() {        
					public void onClick(View v) {  
						mQuickDialog.dismiss();
					} 
				});
				
				// OK and Cancel both only dismiss the dialog, since each change of selection has
				// already been saved.
				okBT.setOnClickListener(new View.OnClickListener() {        
					public void onClick(View v) {  
						mQuickDialog.dismiss();
					} 
				});
				mQuickDialog.show();
			}
		};
	}
	

	/**
	 * Consuming Back and Home keeps this menu open, so leaving the app goes through the exit
	 * button's confirmation dialog.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {  
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_HOME) {  
            return true;
        }  
        return super.dispatchKeyEvent(event);
    }  
}
