/*
 * Checks for a newer build. A worker thread downloads the version XML, and parse stores its fields
 * in this object. The result then goes as a Message to a Handler created on the calling thread,
 * and that Handler alone shows the dialog. The fields are written on the worker and read in
 * showNoticeDialog only after sendMessage.
 */
package com.zaltaren.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;

import com.zaltaren.app.bean.URLs;
import com.zaltaren.app.common.HttpUtil;
import com.zaltaren.app.common.StringUtils;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/**
 * 应用程序更新：读取服务器上的版本文件，有新版本时提示下载
 */
public class UpdateManager {
	private Context mContext;
	private int versionCode;
	private String versionName, downloadUrl, updateLog;

	public UpdateManager(Context context) {
		mContext = context;
	}

	/**
	 * 检查App更新
	 */
	public void checkUpdate() {
		// The no-argument Handler binds to the calling thread's Looper, so checkUpdate must be
		// called from a thread that has one, such as the main thread.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					showNoticeDialog();
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					parse(HttpUtil.getRequest(URLs.UPDATE_APP));
					int current = mContext.getPackageManager().getPackageInfo(
							mContext.getPackageName(), 0).versionCode;
					// what is 1 only when the server's code is higher, for example server 2
					// against installed 1. Equal, lower or unparsable codes (read as 0) give 0,
					// and any exception gives -1; neither value shows a dialog.
					msg.what = versionCode > current ? 1 : 0;
				} catch (Exception e) {
					msg.what = -1;
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	private void parse(String xml) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		int evtType = parser.getEventType();
		while (evtType != XmlPullParser.END_DOCUMENT) {
			if (evtType == XmlPullParser.START_TAG) {
				String tag = parser.getName();
				if (tag.equalsIgnoreCase("versionCode")) {
					versionCode = StringUtils.toInt(parser.nextText(), 0);
				} else if (tag.equalsIgnoreCase("versionName")) {
					versionName = parser.nextText();
				} else if (tag.equalsIgnoreCase("downloadUrl")) {
					downloadUrl = parser.nextText();
				} else if (tag.equalsIgnoreCase("updateLog")) {
					updateLog = parser.nextText();
				}
			}
			evtType = parser.next();
		}
	}

	/**
	 * 显示版本更新通知对话框
	 */
	private void showNoticeDialog() {
		new AlertDialog.Builder(mContext)
				.setTitle("发现新版本 " + versionName)
				.setMessage(updateLog)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
					}
				})
				.setNegativeButton("以后再说", null)
				.show();
	}
}
