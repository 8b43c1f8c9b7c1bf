/*
 * Adds a voice-input plugin to the chat input panel. A click checks the microphone permission,
 * opens a bottom popup sized to the message input area, and starts a fresh SpeechRecognizer
 * session. The shared recognizerListener takes that session's callbacks: it animates a
 * ClipDrawable volume meter, shows a loading animation once speech ends, and writes the merged
 * recognized text into the primary text input provider. Dismissing the popup cancels a session
 * that is still listening, while the popup's button and a final result end the session by stopping
 * it. The context field is set in obtainPluginDrawable and must be set before onPluginClick runs.
 */
package com.calvivik.view.widget;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.calvivik.view.ConversationActivity;
import com.calvivik.view.EMobileApplication;
import com.calvivik.view.R;
import com.calvivik.view.common.JsonParser;
import com.calvivik.view.util.ActivityUtil;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;

import io.rong.imkit.RongContext;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.fragment.MessageInputFragment;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imkit.widget.provider.TextInputProvider;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NewVoiceInputProvider extends InputProvider.ExtendProvider {
	/**
	 * Captured when the plugin icon is requested; onPluginClick casts it to both Activity and
	 * ConversationActivity.
	 */
	private Context context;
	private View frame_loading;
	private ImageView voiceInputLoading;
	private Animation voiceLoadAnimation;
	private TextView tipTextView;
	private ClipDrawable mClipDrawable;
	private SpeechRecognizer iatRecognizer;
	/**
	 * Partial recognition texts keyed by each result's sn field. The LinkedHashMap keeps arrival
	 * order, so joining its values rebuilds the sentence. It is cleared on every click.
	 */
	private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();
	private PopupWindow pop=null;
	
	public NewVoiceInputProvider(RongContext context) {
		super(context);
	}

	@Override
	public Drawable obtainPluginDrawable(Context context) {
		this.context=context;
		return context.getResources().getDrawable(R.drawable.new_voice_input);
	}

	@Override
	public CharSequence obtainPluginTitle(Context context) {
		return context.getString(R.string.voice_input);
	}

	@Override
	public void onPluginClick(View view) {
		if(!ActivityUtil.hasPermission((Activity)context, Manifest.permission.RECORD_AUDIO, EMobileApplication.mApplication.getString(R.string.no_audio_permission))){
			return;
		};
				
		// Popup height is the input fragment's height minus the chat title height. If any lookup
		// or cast throws, it stays -1, which is the value of MATCH_PARENT.
		int her=-1;
		try{
			ConversationActivity cDialog=(ConversationActivity)context;				
			ConversationFragment f1=(ConversationFragment)cDialog.getSupportFragmentManager().findFragmentById(R.id.fr_fragment);
			FragmentManager fm= f1.getChildFragmentManager();
			MessageInputFragment  iF=(MessageInputFragment)fm.findFragmentById(android.R.id.toggle);
			View inputview=iF.getView();
			her=inputview.getHeight()-cDialog.getResources().getDimensionPixelSize(R.dimen.chat_title_height);
		}catch(Exception e){
			e.printStackTrace();
		}
		if(mIatResults==null){
			mIatResults = new LinkedHashMap<String, String>();	
		}
		mIatResults.clear();
		View menuView = View.inflate(context, R.layout.voice_pop_layout, null);
		pop = new PopupWindow(menuView, LayoutParams.MATCH_PARENT ,her, true);
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
        pop.setBackgroundDrawable(new BitmapDrawable());
		// Closing the popup any other way, such as an outside touch or an error, cancels a session
		// that is still listening.
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				if (null != iatRecognizer
						&& iatRecognizer.isListening()) {
					iatRecognizer.cancel();
				}
			}
		});
		pop.showAtLocation((View) ((Activity)context).findViewById(R.id.ll_conversation), Gravity.BOTTOM, 0, 0);
		ImageButton btn_record_start = (ImageButton)menuView.findViewById(R.id.btn_record_start);
		btn_record_start.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (null != iatRecognizer
						&& iatRecognizer.isListening()) {
					iatRecognizer.stopListening();
				}
				// The dismiss listener is removed first so that dismissing does not call cancel
				// right after stopListening.
				pop.setOnDismissListener(null);
				pop.dismiss();
			}
		});
		frame_loading = menuView.findViewById(R.id.frame_loading);
		voiceInputLoading = (ImageView) menuView.findViewById(R.id.image_loading);
		voiceLoadAnimation = AnimationUtils.loadAnimation(context,  R.anim.voiceinput_loading);
		tipTextView = (TextView)menuView.findViewById(R.id.blog_write_blog_tv_tip_textview);
		ImageView mImageView1 = (ImageView) menuView.findViewById(R.id.image_volume1);
    	mClipDrawable = (ClipDrawable) mImageView1.getDrawable();
		// Must run after tipTextView is found, because it sets the tip text.
		showIatInvisble();
	}
	
	private RecognizerListener recognizerListener = new RecognizerListener() {

		@Override
		public void onBeginOfSpeech() {
		}

		@Override
		public void onEndOfSpeech() {
			if (null != iatRecognizer
					&& iatRecognizer.isListening()) {
				iatRecognizer.stopListening();
			}
			startLoadingAnimation();
		}

		@Override
		public void onError(SpeechError arg0) {
			// Only error code 10118 is handled: it shows a toast, stops listening and closes the
			// popup. Any other error is ignored and leaves the popup open.
			if(arg0.getErrorCode()==10118){
				Toast.makeText(context, context.getString(R.string.you_do_not_seem_to_have_a_talk), Toast.LENGTH_LONG).show();
				if (null != iatRecognizer
						&& iatRecognizer.isListening()) {
					iatRecognizer.stopListening();
				}
				pop.dismiss();
			}
		}
		// Meter state carried across volume callbacks: the previous volume and the current clip
		// level. The level starts at 3000 of ClipDrawable's 0 to 10000 range.
		int oldvolume=0;
		int level=3000;
		@Override
		public void onEvent(int arg0, int arg1, int arg2, Bundle arg3) {
		}

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			String text = JsonParser.parseIatResult(results.getResultString());
			String sn = null;
			try {
				JSONObject resultJson = new JSONObject(results.getResultString());
				sn = resultJson.optString("sn");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// If parsing failed, sn is null and the text is stored under the null key.
			mIatResults.put(sn, text);
			StringBuffer resultBuffer = new StringBuffer();
			for (String key : mIatResults.keySet()) {
				resultBuffer.append(mIatResults.get(key));
			}
			((TextInputProvider) RongContext.getInstance().getPrimaryInputProvider()).setEditTextContent(resultBuffer.toString());
			if(isLast) {
				tipTextView.setText(context.getResources().getString(R.string.click_speak));
				stopLoadingAnimation();
				// Drops the meter back to a low level once the last result has arrived.
				mClipDrawable.setLevel(1000);
				pop.dismiss();
			}
		}

		@Override
		public void onVolumeChanged(int volume, byte[] arg1) {
			// A rise in volume adds 700 to the level, and anything else subtracts 150. The level
			// is then clamped to 3000..8000 and moved up or down by 100 at random. Example: level
			// 3000 with a louder sample becomes 3700, then 3600 or 3800.
			if(volume>oldvolume){
				level=level+700;
			}else if(volume<=oldvolume){
				level=level-150;
			}
			if(level>8000){
				level=8000;
			}
			if(level<3000){
				level=3000;
			}
			int s=(int)(Math.random()*10);
			if(level<=8000&&level>=3000){
				if(s<5){
					level=level+100;
				}else{
					level=level-100;
				}
			}
	    	mClipDrawable.setLevel(level);
			oldvolume=volume;
		}
	};
	/**
	 * Destroys any earlier recognizer so each click drives one new session. It then sets dictation
	 * parameters with a 16000 sample rate and starts listening with the shared listener.
	 */
	private void showIatInvisble() {
		if (null != iatRecognizer) {
			iatRecognizer.destroy();
		}
		iatRecognizer = SpeechRecognizer.createRecognizer(context, null);
		iatRecognizer.setParameter("cloud_grammar", null);
		iatRecognizer.setParameter("domain", "iat");
		iatRecognizer.setParameter("sample_rate", "16000");
		tipTextView.setText(context.getResources().getString(R.string.click_over));
		iatRecognizer.startListening(recognizerListener);
	}
	private void startLoadingAnimation() {
		voiceInputLoading.clearAnimation();
		frame_loading.setVisibility(View.VISIBLE);
		voiceInputLoading.startAnimation(voiceLoadAnimation);
	}
	
	private void stopLoadingAnimation() {
		frame_loading.setVisibility(View.GONE);
		voiceInputLoading.clearAnimation();
	}
}
