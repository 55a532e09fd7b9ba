/*
 * Stand-in for the Baidu speech SDK's EventManager (the real SDK is not on the classpath).
 * What the microphone "hears" is the system property stub.speech.heard. On "asr.start" the
 * registered listener gets, posted to the main looper, "asr.partial" with a final result of that
 * text (only when the property is set and non-empty), then "asr.finish". "asr.stop" does nothing
 * more.
 */
package com.baidu.speech;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class EventManager {
	private final List<EventListener> listeners = new ArrayList<EventListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public void registerListener(EventListener listener) {
		listeners.add(listener);
	}

	/**
	 * params is ignored here; the Baidu SDK reads its recognition settings from that JSON.
	 */
	public void send(String name, String params, byte[] data, int offset, int length) {
		if (!"asr.start".equals(name)) {
			return;
		}
		String heard = System.getProperty("stub.speech.heard");
		if (heard != null && heard.length() > 0) {
			try {
				JSONObject partial = new JSONObject();
				partial.put("result_type", "final_result");
				partial.put("best_result", heard);
				partial.put("results_recognition", new JSONArray().put(heard));
				post("asr.partial", partial.toString());
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
		post("asr.finish", "{\"error\":0}");
	}

	private void post(final String name, final String params) {
		handler.post(new Runnable() {
			public void run() {
				for (EventListener l : new ArrayList<EventListener>(listeners)) {
					l.onEvent(name, params, null, 0, 0);
				}
			}
		});
	}
}
