/*
 * Two string values of a speech-recognition partial result; there are no setters, so only
 * reflective filling sets them.
 */
package com.zaltaren.app.bean;

/**
 * 语音识别"asr.partial"事件的参数，由Gson按字段名填充
 */
public class AsrPartialJsonData {
	private String result_type;
	private String best_result;

	public String getResult_type() {
		return result_type;
	}

	public String getBest_result() {
		return best_result;
	}
}
