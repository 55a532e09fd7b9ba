/*
 * Speech input through the iFlytek SDK. runSpeech stores the caller's listener and creates the SDK
 * utility, a recognizer and a synthesizer, then sets their parameters and shows the SDK's
 * recognizer dialog. Each result callback parses the JSON word list, joins the words without full
 * stops, and passes any non-empty text to the listener.
 */
package com.zaltaren.app.common;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 讯飞语音
 * 包含了语音识别，语音合成
 */
public class SpeechManager {
	private Context mContext;
	private SpeechRecognizer recognizer;
	private SpeechSynthesizer speaker;
	/**
	 * Rebuilt on every result callback, so it holds only the text of the latest callback.
	 */
	private StringBuilder speechString;
	public interface SpeechResultListener{
		public void onResult(String speechResult);
	}
	/**
	 * 识别结果回调对象
	 */
	private SpeechResultListener speechResultListener;

	public SpeechManager(){
		
	}
	/**
	 *执行语音
	 *@param context 上下文对象
	 *@param _speechResultListener 语音返回函数
	 */
	public void runSpeech(Context context,SpeechResultListener _speechResultListener){
		// Stored first because the init and result callbacks read the context and listener.
		this.speechResultListener = _speechResultListener;
		this.mContext = context;
		//初始化讯飞
		SpeechUtility.createUtility(context, "appid=YOUR_APP_ID");
		//初始化识别
        recognizer = SpeechRecognizer.createRecognizer(context,mInitListener);
        //初始化合成
        speaker = SpeechSynthesizer.createSynthesizer(context,mInitListener);
		//设置语音域
		recognizer.setParameter("domain", "iat");
		//设置语言
		recognizer.setParameter("language","zh_cn");
		//设置方言
		recognizer.setParameter("accent", "cantonese");
		
		//设置合成语音效果
		speaker.setParameter("voice_name","xiaoyan");
    	//设置合成速度
    	speaker.setParameter("speed", "30");
    	//设置合成音量
    	speaker.setParameter("volume", "200");
    	//设置合成引擎
    	speaker.setParameter("engine_type","cloud");
    	// Each runSpeech call creates a new recognizer, synthesizer and dialog, and results reach
    	// this object only through mRecognizerDialogListener.
    	RecognizerDialog mDialog = new RecognizerDialog(mContext, mInitListener);
        //设置监听
		mDialog.setListener(mRecognizerDialogListener);
	    mDialog.show();
	}
	/**
     * 初始化监听器。
     */
    private InitListener mInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            Log.d("TAG", "SpeechRecognizer init() code = " + code);
            // Any nonzero code is shown to the user together with the code.
            if (code != 0) {
                Toast.makeText(mContext, "初始化失败，错误码："+code, Toast.LENGTH_SHORT).show();
            }
        }        
    };
    
    /**
    * 听写监听器。
    */
    private RecognizerDialogListener mRecognizerDialogListener = new RecognizerDialogListener(){
        // 取得识别的字符串
		public void onResult(RecognizerResult recognizerResult, boolean isLast) {
			String result = recognizerResult.getResultString();
			try {
				// Each ws entry holds a cw array of candidates, and only the first candidate's w
				// text is kept; for ws [{cw:[{w:"ab"}]},{cw:[{w:"。"}]}] the result is ab.
				JSONArray words = new JSONObject(result).getJSONArray("ws");
				// 取得识别字符串
				speechString = new StringBuilder("");
				for (int i = 0; i < words.length(); i++) {
					String character = words.getJSONObject(i).getJSONArray("cw").getJSONObject(0).getString("w");
					// Only entries that are exactly the full-width full stop are dropped; all
					// other punctuation is kept.
					if (!character.equals("。")) {
						// 拼接识别后字符串
						speechString.append(character);
					}
				}
				// isLast is not checked, so the listener can run more than once for one utterance;
				// a callback whose text is empty is skipped.
				if(!speechString.toString().equals("")){
					//调用监听器
					speechResultListener.onResult(speechString.toString());
				}
				Log.e("TAG", speechString.toString());
			} catch (JSONException e) {
				// For malformed JSON the stack trace is printed and the listener is not called.
				e.printStackTrace();
			}
		}
		
		@Override
		public void onError(SpeechError arg0) {
			
		}
		
	};
	
}
