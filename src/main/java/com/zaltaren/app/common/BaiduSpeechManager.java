/*
 * Wraps the Baidu speech recognizer: runSpeech shows a prompt dialog, creates the recognizer once
 * and starts recognition with the language model id read from shared preferences. Recognizer
 * events arrive at baiduEventListener; a finish event hides the prompt, and a partial event whose
 * result type is final_result passes its best result to the listener given to runSpeech. stopSpeeh
 * hides the prompt and sends a stop to the recognizer.
 */
package com.zaltaren.app.common;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.google.gson.Gson;
import com.zaltaren.app.bean.AsrPartialJsonData;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class BaiduSpeechManager {
	private Context mContext;
	private SharedPreferences sharedPreferences;
	private int speech_pid;
	private EventManager asr = null;
	private Dialog speeching;
	private String speechTips;
	private SpeechBaiduResultListener speechBaiduResultListener;
	public interface SpeechBaiduResultListener{
		void onResult(String speechMsg);
	}
	
	public BaiduSpeechManager(Context ctx){
		mContext=ctx;
		sharedPreferences=PreferenceManager.getDefaultSharedPreferences(mContext);
		// The stored pid picks both the prompt text and the model sent in startRecognition; an
		// unset value of 0 sends pid 0 with the Mandarin prompt.
		speech_pid=sharedPreferences.getInt("select_speech_pid",0);
		if(speech_pid!=0){
			if(speech_pid==1537){
				speechTips="请说普通话~";
			}
			if(speech_pid==1637){
				speechTips="请说粤语~";
			}
			if(speech_pid==1837){
				speechTips="请说四川话~";
			}
		}else{
			speechTips="请说普通话~";
		}
		speeching = UiHelper.createLoadingDialog(ctx, speechTips);
	}
	public void runSpeech(SpeechBaiduResultListener listener) {
		speechBaiduResultListener=listener;
		speeching.show();
		// The recognizer and its listener registration are kept across calls, so repeated runs
		// don't register the listener twice.
		if (asr == null) {
		    // 初始化识别器
		    asr = EventManagerFactory.create(mContext, "asr");
		    // 注册事件监听器
		    asr.registerListener(baiduEventListener);
		}  
		startRecognition();
	}
	private EventListener baiduEventListener = new EventListener() {
        @Override
        public void onEvent(String name, String params, byte[] data, int offset, int length) {
            if(name.equals("asr.finish")){
            	//录音结束	
            	if(speeching!=null){
            		speeching.hide();
            	}
            }else if(name.equals("asr.partial")){
                //识别结果
            	parseAsrPartialJsonData(params);
            }    
        }
    };

	public void stopSpeeh(){
    	if(speeching!=null){
    		speeching.hide();
    	}
    	if(asr!=null){
    		asr.send("asr.stop", null, null, 0, 0);
    	}
	}
	
	private void startRecognition() {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("pid", speech_pid);// 语言模型
		params.put("decoder", 0);
		JSONObject json = new JSONObject(params);
		String param = json.toString();
		// 发送指令，开始语音识别
		asr.send("asr.start", param, null, 0, 0);
	}
	
	private void parseAsrPartialJsonData(String jsonData) {
        Gson gson = new Gson();
        AsrPartialJsonData data = gson.fromJson(jsonData, AsrPartialJsonData.class);
        String resultType = data.getResult_type();
        Log.d("parseAsrPartialJsonData", "resultType:" + resultType);
        // Intermediate results are only logged; just the final result reaches the listener, which
        // is the one from the latest runSpeech call.
        if (resultType != null && resultType.equals("final_result")) {
        	String speechMsg=data.getBest_result();
        	speechBaiduResultListener.onResult(speechMsg); 
        }
    }
}
