/*
 * Stand-in for the Baidu speech SDK's EventManagerFactory (the real SDK is not on the classpath).
 * Gives a stand-in recognizer, see EventManager.
 */
package com.baidu.speech;

import android.content.Context;

public class EventManagerFactory {
	public static EventManager create(Context context, String name) {
		// name is ignored here; the Baidu SDK picks the kind of manager by it.
		return new EventManager();
	}
}
