/*
 * Records microphone audio to a raw 16-bit PCM file, converts it to MP3 through native encoder
 * methods, and plays saved recordings back, with the mode chosen by the "flag" intent extra.
 * During recording a background AsyncTask reads the shared AudioRecord into mBuffer, writes each
 * sample to disk and reports a loudness level that drives the microphone icon; stopRecorder waits
 * for that task before encoding. Playback uses a MediaPlayer whose state is tracked in playState,
 * while VoiceRunnable re-posts itself on mHandler to animate the speaker icon. A delayed
 * LimitRecordTime caps recording, and finish, onDestroy and the back key stop recording and
 * playback and release the recorder.
 */
package com.calvivik.view;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvivik.view.base.BaseActivity;
import com.calvivik.view.http.EMobileHttpClient;
import com.calvivik.view.task.Callback;
import com.calvivik.view.task.EMobileTask;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.StringUtil;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * @说明： 调用录音功能，停止。
 */
public class AudioRecordActivity extends BaseActivity {
	private TextView  audioInfo,pleaseSpeak;
	/**
	 * Volatile because the background write loop polls it on another thread; setting it false is
	 * what ends that loop.
	 */
	private volatile boolean mIsRecording = false;
	private int mPreviousVUMax;
	private ImageView mMicPlayImage;
	private AudioRecord recorder;
	/**
	 * Sized in initRecorder to the minimum AudioRecord buffer and reused for every read in the
	 * write task.
	 */
	private short[] mBuffer;
	private VoiceRunnable voiceRunnable;
	private Button mSure,mReset,mStartStop;
	private View mClose;
	private String flag,uploadKey,uploadFailure,currentRecordPath;
	private boolean isRecordClicked;
	public static final int STOP_PLAY = 0;
    public static final int START_PLAY = 1;
    public static final int PLAYING = 2;
    public static final int PAUSE_PLAY = 3;
    /**
     * Moves between STOP_PLAY, PLAYING and PAUSE_PLAY; START_PLAY is never assigned in this class.
     */
    private int playState = STOP_PLAY;
    private int playVU = 0;
    private LinearLayout mVUMeterLayout;
    private final Handler mHandler = new Handler();
    private AudioRecordActivity context;
    private MyClick mMyClick;
    private MediaPlayer mPlayer;
    /**
     * Static so it outlives the instance; reset to false on each create and set true only when the
     * time limit ends a recording.
     */
    public static boolean isLimited = false;
    private LimitRecordTime limitTimeRunnable;
    private AsyncTask<Void, Integer, Void> writeTask;
	public static final int SAMPLE_RATE = 16000;
	public static final int BITRATE = 128; 
	public static final int NUM_CHANNELS = 1;
	public static final int MODE = 1;
	public static final int QUALITY = 2;//0=BEST,9=Worst
	static {  
    	// Loads the native library once when the class is initialized, before any of the native
    	// encoder methods below can be called.
    	System.loadLibrary("mp3lame");
    }  
    
    @Override
    protected boolean returnedOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.audio_record);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		// Intent extras are read before the superclass check so the fields are set even when setup
		// is skipped.
		isLimited = false;
		context = this;
		mMyClick = new MyClick();
		Intent intent = getIntent();
		flag = intent.getStringExtra("flag");
		uploadKey = intent.getStringExtra("uploadID");
		uploadFailure = intent.getStringExtra("uploadFailure");
		currentRecordPath = intent.getStringExtra("currentRecordPath");
		playState = STOP_PLAY;
		// The recorder, encoder and views are set up only when the superclass create succeeds, yet
		// this method still returns true either way.
		if (super.returnedOnCreate(savedInstanceState)) {
			initRecorder();
			initEncoder(MODE,SAMPLE_RATE,BITRATE,NUM_CHANNELS,QUALITY);
			findViews();
			mMyClick = new MyClick();
		
		}
		return true;
	}
	private void initRecorder(){
		// Mono 16-bit PCM at 16000 Hz; the minimum size is used both for the recorder and as the
		// length of the short array, which holds that many samples.
		int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        mBuffer = new short[bufferSize];
        recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
        		AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize);
	}
	@Override
	public void onPause() {
		if (playState == PLAYING) {
			pausePlayer();
		}

		super.onPause();
	}
	
	 @Override 
   	public void finish() {
    	// Recording and playback are torn down here as well as in onDestroy; recorder is nulled
    	// after release so the second pass skips it.
    	if(playState == PLAYING || playState == PAUSE_PLAY){
   			stopPlayer();
   		}
   		if(mPlayer != null){
   			mPlayer.release();
   		}
   		stopRecorder();
   		if(recorder != null){
   			recorder.release();
			recorder=null;
		}
   		super.finish();
   	}  
	@Override
	protected void onDestroy(){
		if (playState == PLAYING || playState == PAUSE_PLAY) {
			stopPlayer();
		}
		if(mPlayer != null){
			mPlayer.release();
		}
		stopRecorder();
		if(recorder != null){
			recorder.release();
			recorder=null;
		}
	    super.onDestroy();
	}
	
	private void findViews()
	{
		mSure = (Button) findViewById(R.id.audio_record_sure);
		mClose = findViewById(R.id.audio_record_close);
		mStartStop = (Button) findViewById(R.id.audio_record_startstop);
	
		mMicPlayImage = (ImageView) findViewById(R.id.micPlayImageView);
		voiceRunnable = new VoiceRunnable(mMicPlayImage);
		audioInfo = (TextView) findViewById(R.id.audio_infor);
		mVUMeterLayout = (LinearLayout) findViewById(R.id.vumeter_layout);
		pleaseSpeak = (TextView) findViewById(R.id.please_speak);
		
		// Three modes: "record" shows the power meter and a start label, "play" plays the given
		// file with a clear button, and any other flag plays it with both action buttons hidden.
		if("record".equals(flag)){
			mMicPlayImage.setImageResource(R.drawable.icon_power_0);
			mStartStop.setText(this.getResources().getString(R.string.begin_audio));
			
		}else if("play".equals(flag)){
			mMicPlayImage.setImageResource(R.drawable.icon_micro_sound0);
			pleaseSpeak.setText(this.getResources().getString(R.string.playing));
			// In "play" mode the confirm button reads upload when the "uploadFailure" extra is
			// "1", otherwise close.
			if("1".equals(uploadFailure)){
				mSure.setText(this.getResources().getString(R.string.upload));
			}else{
				mSure.setText(this.getResources().getString(R.string.close));
			}
			startPlayer(currentRecordPath);			
			mStartStop.setText(this.getResources().getString(R.string.clear_audio));
			
		}else{
			//语音详情播放录音
			mMicPlayImage.setImageResource(R.drawable.icon_micro_sound0);
			pleaseSpeak.setText(getResources().getString(R.string.playing));
			mStartStop.setVisibility(View.GONE);
			mSure.setVisibility(View.GONE);
			startPlayer(currentRecordPath);
			mStartStop.setText(this.getResources().getString(R.string.clear_audio));
		}
	
		mSure.setOnClickListener(mMyClick);
		mClose.setOnClickListener(mMyClick);
		mStartStop.setOnClickListener(mMyClick);
	}  
	public void startRecorder (){
	    	try{
	    		mIsRecording = true;
		    	// The raw PCM is written beside the target name, so "rec.mp3" becomes "rec.raw";
		    	// stopRecorder later swaps the extension back after encoding.
		    	if(currentRecordPath.endsWith(".mp3")){
		    		currentRecordPath = currentRecordPath.substring(0,currentRecordPath.lastIndexOf(".")) + ".raw";
		    	}
				recorder.startRecording();
				File  file = new File(currentRecordPath);
				startBufferedWrite(file);  
				limitTimeRunnable = new LimitRecordTime();
				// Posted on the main-thread handler, so the limit runs on the UI thread and
				// stopRecorder removes it when recording ends earlier.
				mHandler.postDelayed(limitTimeRunnable, 1000 * 60 * 5);//录制5分钟上限
	    	}catch (Exception e) { 
	    		e.printStackTrace();
	    		// If starting fails the flag is cleared and the labels go back to the idle text so
	    		// the button offers recording again.
	    		mIsRecording = false;
	    		mStartStop.setText(getResources().getString(R.string.begin_audio));
	    		pleaseSpeak.setText(getResources().getString(R.string.begin_to_speak));
			}
		}
	//采集音频
	private void startBufferedWrite(final File file) {
		writeTask = new AsyncTask<Void, Integer, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				DataOutputStream output = null;
				try {
					output = new DataOutputStream(new BufferedOutputStream(
							new FileOutputStream(file)));
					while (mIsRecording) {
						double sum = 0 ;
						// A negative read result skips both the loop and the progress update, so
						// nothing is written for that pass.
						int readSize = recorder.read(mBuffer , 0, mBuffer .length);
						for (int i = 0; i < readSize ; i++) {
							output.writeShort(mBuffer[i]);
							sum += mBuffer[i] * mBuffer[i];
						}
						if (readSize  > 0) {
							// Mean of squared samples; its square root is the RMS level, so a
							// block where every sample is 1000 gives 1,000,000 and then 1000.
							final double amplitude = sum / readSize ;
							publishProgress((int) Math.sqrt(amplitude));
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}  finally {
					if (output != null) {
						try {
							output.flush();
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							try {
								output.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
				return null;
			}

			@Override
			protected void onProgressUpdate(Integer... progress) {
				// RMS up to 500 shows level 0, up to 1500 level 1, up to 2000 level 2, anything
				// louder level 3; the 1000 example lands on level 1.
				if(progress[0] <= 500){
					mMicPlayImage.setImageResource(R.drawable.icon_power_0);
				}else if(progress[0] <= 1500){
					mMicPlayImage.setImageResource(R.drawable.icon_power_1);
				}else if(progress[0] <= 2000){
					mMicPlayImage.setImageResource(R.drawable.icon_power_2);
				}else{
					mMicPlayImage.setImageResource(R.drawable.icon_power_3);
				}
				super.onProgressUpdate(progress);
			}

		}.execute();
	}
	
	public void stopRecorder(){
	    	try {
				if (mIsRecording){
					// Cleared before stopping so the background loop exits after its current read
					// instead of starting another.
					mIsRecording = false; 
					recorder.stop();//Stop recording.
					// Waits until the write loop has closed the raw file before encoding it.
					writeTask.get();
					String newFileName = currentRecordPath.substring(0,currentRecordPath.lastIndexOf(".")) + ".mp3";
					// The native encoder returns 0 on success; only then is the raw file deleted
					// and the path switched to the MP3, otherwise the raw file and its path are
					// kept.
					int status = encodeFile(currentRecordPath,newFileName);
					if(status == 0){
						new File(currentRecordPath).delete();
						currentRecordPath = newFileName;
					}
					mHandler.removeCallbacks(limitTimeRunnable);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }
	private void clearAudio() {
		EMobileTask.doAsync(this, null, null, new Callable<String>() {
			@Override
			public String call() throws Exception {
				uploadKey = StringUtil.getUid();
				EMobileHttpClient httpClient = EMobileApplication.mClient;
				String url = Constants.serverAdd + "?sessionkey=" + Constants.sessionKey;
				Map<String, String> params = new HashMap<String, String>();
				params.put("uploadID", uploadKey);
				params.put("method", "delupload");
				return httpClient.uploadMediaFile(url, params, null).getString("result");
			}
		}, new Callback<String>() {
			@Override
			public void onCallback(String result) {
				if (result.equals("1")) {
				}else{
				}
			}
		});
	}
	public void startPlayer(String path){
			Uri myUri = Uri.parse(path);	
			// A player that is still playing is stopped and released so a new one is created for
			// the given path.
			if(mPlayer != null && mPlayer.isPlaying()){
				mPlayer.stop();
				mPlayer.release();
				mPlayer = null;
			}
			if(null != myUri ){
				if(mPlayer == null){
					mPlayer = MediaPlayer.create(this, myUri);
				}
				try {
					// From STOP_PLAY or PAUSE_PLAY the player starts and the icon animation
					// begins; from PLAYING the same call pauses instead.
					if(playState == STOP_PLAY){
						mPlayer.start();
						voiceRunnable.updatePlayerVUM(voiceRunnable);
						mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								voiceRunnable.removeRun(voiceRunnable);								
								mMicPlayImage.setImageResource(R.drawable.icon_micro_sound0);								
								pleaseSpeak.setText(getResources().getString(R.string.play_over));
								// Only outside "play" mode does completion reset the state to
								// STOP_PLAY and relabel the button, so a later tap can replay.
								if(!flag.equals("play")) {
									playState = STOP_PLAY;
									mStartStop.setText(getResources().getString(R.string.play));
								}
							}
						});
						playState = PLAYING; 
					}else if(playState == PAUSE_PLAY){
						mPlayer.start();
						voiceRunnable.updatePlayerVUM(voiceRunnable);
						mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								voiceRunnable.removeRun(voiceRunnable);
							}
						});
						playState = PLAYING;
					}else if(playState == PLAYING){
						pausePlayer();
					}					
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(this, getResources().getString(R.string.playing_exception), Toast.LENGTH_LONG).show();
				}
			}
	 }
	 public void pausePlayer() {
		 // Callers check playState first, since this assumes a player exists.
		 mPlayer.pause();
		 voiceRunnable.removeRun(voiceRunnable);
		 playState = PAUSE_PLAY;
	 }
	 public void stopPlayer() {
		if(playState == PLAYING || playState == PAUSE_PLAY){
			mPlayer.stop();
			// reset returns the MediaPlayer to its idle state, so it must be prepared again before
			// another start.
			mPlayer.reset();
			voiceRunnable.removeRun(voiceRunnable);
			playState = STOP_PLAY;
		}
	 }
	class VoiceRunnable implements Runnable {
		final ImageView view;
		VoiceRunnable voiceRun;
		public VoiceRunnable(ImageView view) {
			this.view = view;
		}
		@Override
		public void run() {
			updatePlayerVUM(voiceRun);
		}
		/**
		 * Stores the runnable it is given and posts it after 500 ms; run calls back here, so
		 * passing the runnable itself cycles the icon through four frames every 500 ms until
		 * removeRun cancels the pending post.
		 */
		public void updatePlayerVUM(VoiceRunnable voiceRun) {
			this.voiceRun = voiceRun;
			if(playVU == 0){
			view.setImageResource(R.drawable.icon_micro_sound0);
			}else if(playVU == 1){
				view.setImageResource(R.drawable.icon_micro_sound1);
			}else if(playVU == 2){
				view.setImageResource(R.drawable.icon_micro_sound2);
			}else{
				view.setImageResource(R.drawable.icon_micro_sound3);
			}
			playVU = playVU + 1;
			// Wraps the frame counter so it runs 0, 1, 2, 3 and back to 0.
			if (playVU > 3) {
				playVU = 0;
			}
			mHandler.postDelayed(voiceRun, 500);
		}
		public void removeRun(VoiceRunnable voiceRun) {
			mHandler.removeCallbacks(voiceRun);
			view.setImageResource(R.drawable.icon_micro_sound0);
		}
	}
	
	class MyClick implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// Disabled views are ignored so their clicks have no effect.
			if (!view.isEnabled()) {
				return;
			}
			switch (view.getId()) {
			case R.id.audio_record_sure:
				// The shared path is kept only when recording was used or the upload had failed;
				// when not recording the else branch clears it anyway, so this check only decides
				// the recording case.
				if(!(isRecordClicked) && !("1".equals(uploadFailure))){
						WebViewActivity.currentRecordPath = null;
					}
				if(mIsRecording){
					// Stopping first encodes the MP3 before the screen closes.
					stopRecorder();
					mStartStop.setText(getResources().getString(R.string.start));
					context.finish();
				}else{
					context.finish();
					WebViewActivity.currentRecordPath = null;
					}
				break;
			case R.id.audio_record_close:
				// Closing always discards the shared recording path, whatever the mode.
				WebViewActivity.currentRecordPath = null;
				if("record".equals(flag)){
					if(mIsRecording){
						stopRecorder();
						mStartStop.setText(getResources().getString(R.string.start));
						context.finish();
					}else{
						context.finish();
					}
				
				}else if("play".equals(flag)){
					if(playState == STOP_PLAY){
						context.finish();
					}else{
						stopPlayer();
						mMicPlayImage.setImageResource(R.drawable.icon_micro_sound0);
						mStartStop.setText(getResources().getString(R.string.play));
						context.finish();
					}
				}else{
					stopPlayer();
					mMicPlayImage.setImageResource(R.drawable.icon_micro_sound0);
					context.finish();
				}
				break;
			case R.id.audio_record_startstop:
				if("record".equals(flag)){
					isRecordClicked = true;
					if(mIsRecording){
						stopRecorder();
						mStartStop.setText(getResources().getString(R.string.begin_audio));
						pleaseSpeak.setText(getResources().getString(R.string.begin_to_speak));
					}else{
						mStartStop.setText(getResources().getString(R.string.true_stop));
						pleaseSpeak.setText(getResources().getString(R.string.please_speak));
						 startRecorder();
					}
			    }
			    if("play".equals(flag)){
				   if(playState == STOP_PLAY){
				 		startPlayer(currentRecordPath);
				 		mStartStop.setText(getResources().getString(R.string.stop));
				 		
				    }else{
				    	if(playState != STOP_PLAY){
					 		stopPlayer();
					 	}else{
					 		mPlayer.reset();
					 		mPlayer.release();
					 	}
				    	// Leaving "play" mode this way returns RESULT_OK with "playerResult" set
				    	// to "clearAudio" to the calling activity.
				    	Intent intent = new Intent();
						intent.putExtra("playerResult", "clearAudio");
						setResult(Activity.RESULT_OK, intent);
				 		finish();
				    }
				  }
				   break;
			default:
				break;
			}			
		}
		
	}
	public class LimitRecordTime implements Runnable {

		@Override
		public void run() {
			// Called by the handler when the recording limit expires; isLimited is set before
			// finishing so it reads true once this screen is gone.
			stopRecorder();
			isLimited = true;
			mStartStop.setText(getResources().getString(R.string.start));
			context.finish();
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is handled, not long-press repeats; the event is consumed so
		// the default back handling does not run too.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			WebViewActivity.currentRecordPath = null;
			// Both stop calls check state first, so they do nothing when idle.
			stopRecorder();
			stopPlayer();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
    
    
    @Override
	public boolean canUseStatueBar() {
		return false;
	}
    
	 /**
	  * Returns a status where 0 means success, as used in stopRecorder.
	  */
	 private native int  encodeFile(String source,String target);
	 /**
	  * Called once from returnedOnCreate with MODE, SAMPLE_RATE, BITRATE, NUM_CHANNELS and QUALITY
	  * in that order.
	  */
	 private native void initEncoder(int mode, int inSamplerate,int outSamplerate, int numChannels, int quality);
	 private native void  destroyEncoder();
    
}
