/*
 * Stand-in for the Baidu speech SDK's EventListener (the real SDK is not on the classpath).
 * Only the member BaiduSpeechManager uses.
 */
package com.baidu.speech;

public interface EventListener {
	void onEvent(String name, String params, byte[] data, int offset, int length);
}
