/*
 * Verifies merchant details with a server, then registers this device under the merchant's domain.
 * It saves the merchant id, domain and token only when both checks pass. The constructor shows a
 * loading dialog at once, so the caller then runs this Runnable on a worker thread, and mHandler
 * receives its result on the constructing thread's Looper. A good merchant reply starts CheckDev,
 * whose own thread and handler do the device step and end in callBack.
 */
package com.zaltaren.util;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.zaltaren.app.bean.Result;
import com.zaltaren.app.common.HttpUtil;
import com.zaltaren.app.common.StringUtils;
import com.zaltaren.app.common.UiHelper;
import com.zaltaren.hotel.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 异步请求验证商户信息
 * 
 */
public abstract class CheckCompanyInfoThread implements Runnable {
	private Context mContext;
	private Map<String, String> postData;
	/**
	 * Kept from the first step because CheckDev's thread reads its domain and the save step reads
	 * its id, domain and token.
	 */
	private Result result;
	private Result devCheckResult;
	private Dialog waiting;

	public abstract void callBack();

	public CheckCompanyInfoThread(Context ctx, Map<String, String> data) {
		mContext = ctx;
		postData = data;
		waiting = UiHelper.createLoadingDialog(ctx, "验证商户信息..");
		waiting.show();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			waiting.dismiss();
			if (msg.what == 1) {
				result = (Result) msg.obj;
				if (result != null && result.OK()) {
					CheckDev();
				} else {
					UiHelper.ToastMessage(mContext,
							R.string.check_company_error_login);
				}
			} else {
				UiHelper.ToastMessage(mContext,
						R.string.check_company_server_bussy);
			}
		}
	};

	@Override
	public void run() {
		Message msg = new Message();
		try {
			// Set to 1 before the post so that a thrown request or parse turns it to -1, which the
			// handler reports as a busy server.
			msg.what = 1;
			String data = HttpUtil.postRequest("https://www.vendor-portal.example/Company/",
					postData);
			msg.obj = Result.parse(data);
		} catch (Exception e) {
			msg.what = -1;
			e.printStackTrace();
		}
		mHandler.sendMessage(msg);
	}
	
	/**
	 * 验证pad是否可以添加
	 */
	private void CheckDev() {
		// Replaces the shared waiting field with a new dialog, so the dismissal in pHandler
		// reaches this one; mHandler has already dismissed the first dialog.
		waiting = UiHelper.createLoadingDialog(mContext, "验证设备..");
		waiting.show();
		final Handler pHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				waiting.dismiss();
				if (msg.what == 1) {
					devCheckResult = (Result) msg.obj;
					if (devCheckResult != null && devCheckResult.OK()) {
						SharedPreferences companyInfoSharedPreferences = mContext
								.getSharedPreferences("company",
										mContext.MODE_PRIVATE);
						SharedPreferences.Editor editor = companyInfoSharedPreferences
								.edit();
						editor.putString("cid", result.getCompanyId());
						editor.putString("domain", result.getDomain());
						editor.putString("taken", result.getCompanyTaken());
						// commit writes synchronously before the success toast and callBack run.
						editor.commit();
						UiHelper.ToastMessage(mContext,
								R.string.check_company_setting_success);
						callBack();
					} else if (devCheckResult != null && devCheckResult.getErrorCode() == 5) {
						UiHelper.ToastMessage(mContext,
								R.string.check_company_pad_name_rename);
					} else {
						UiHelper.ToastMessage(mContext,
								R.string.check_company_pad_manage_bussy);
					}
				} else {
					UiHelper.ToastMessage(mContext,
							R.string.check_company_illegal);
				}
			}
		};
		new Thread() {
			public void run() {
				// 生成待验证參数
				Map<String, String> devPost = new HashMap<String, String>();
				devPost.put("uuid", StringUtils.getDevID(mContext));
				// dev_name comes from the caller's original map, so that map must contain it.
				devPost.put("dev_name", postData.get("dev_name"));
				Message msg = new Message();
				try {
					msg.what = 1;
					// The path is appended straight to the domain, with no separator added.
					String data = HttpUtil.postRequest(result.getDomain()
							+ "Admin/index.php/PadDevManager/addDevInterface",
							devPost);
					msg.obj = Result.parse(data);
				} catch (Exception e) {
					msg.what = -1;
					e.printStackTrace();
				}
				pHandler.sendMessage(msg);
			};
		}.start();
	}
}
