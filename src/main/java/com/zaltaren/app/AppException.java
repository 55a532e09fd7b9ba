/*
 * Plays two roles. Instances made by xml and http wrap a parsing or network failure along with a
 * type code. The instance from getAppExceptionHandler acts as the default uncaught-exception
 * handler. On a crash it builds a text report and passes it, with the last activity pushed on
 * AppManager's stack, to UiHelper on a new thread that has its own looper.
 */
package com.zaltaren.app;

import android.content.Context;
import android.os.Looper;

import com.zaltaren.app.common.UiHelper;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 应用程序异常类：用于捕获异常和提示错误信息，也是程序未捕获异常的处理者（显示并上传崩溃报告）
 */
public class AppException extends Exception implements Thread.UncaughtExceptionHandler {
	public final static byte TYPE_XML = 0x03;
	public final static byte TYPE_HTTP = 0x04;
	public final static byte TYPE_RUN = 0x07;

	private byte type;

	private AppException() {
	}

	private AppException(byte type, Exception excp) {
		super(excp);
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public static AppException xml(Exception e) {
		return new AppException(TYPE_XML, e);
	}

	public static AppException http(Exception e) {
		return new AppException(TYPE_HTTP, e);
	}

	/**
	 * 获取APP异常崩溃处理对象
	 */
	public static AppException getAppExceptionHandler() {
		return new AppException();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		ex.printStackTrace();
		// With no tracked activity there is nothing to show the report on, so it is dropped once
		// the stack trace has been printed.
		final Context context = AppManager.getAppManager().currentActivity();
		if (context == null) {
			return;
		}
		StringWriter writer = new StringWriter();
		ex.printStackTrace(new PrintWriter(writer));
		final String crashReport = "Android: " + android.os.Build.VERSION.RELEASE + "\n"
				+ "Thread: " + thread.getName() + "\n" + writer.toString();
		// 主线程崩溃后主线程的Looper不再运行，报告在自己的线程上显示
		new Thread() {
			public void run() {
				Looper.prepare();
				UiHelper.sendAppCrashReport(context, crashReport);
				// loop() keeps this thread alive, so the report UI created on it keeps handling
				// messages until its looper is quit.
				Looper.loop();
			}
		}.start();
	}
}
