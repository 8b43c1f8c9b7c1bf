/*
 * Records microphone audio to a raw 16-bit PCM file and converts it to MP3 through native encoder
 * methods, or plays back an existing recording, depending on the "flag" extra. returnedOnCreate
 * reads the intent extras, prepares the AudioRecord and the encoder, and findViews wires all three
 * buttons to one MyClick listener. While recording, a background AsyncTask drains the recorder
 * into the file and reports a level that drives the mic image. stopRecorder ends that loop, waits
 * for the task and then encodes. Playback moves playState among STOP_PLAY, PLAYING and PAUSE_PLAY,
 * and VoiceRunnable animates the image on mHandler every 500 ms until playback stops.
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
import android.widget.ImageButton;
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

public class VoiceActivity extends BaseActivity {
	private TextView audioInfoView;
	private ImageView mMicPlayImage;
	private LinearLayout mVUMeterLayout;
	/**
	 * "record" selects recording, and "play" plays with delete and confirm buttons; any other
	 * value plays with both buttons hidden.
	 */
	private String flag;
	
	private Button mStartStop;//开始录音结束录音按钮
	private Button mSure;//确定按钮
	private ImageButton mClose;
	private VoiceActivity context;
	private int mPreviousVUMax;
	/**
	 * Encoder settings passed to initEncoder; SAMPLE_RATE also sets the AudioRecord rate, so the
	 * raw capture and the encoder both use 16000 Hz mono.
	 */
	public static final int QUALITY = 2;
	public static final int SAMPLE_RATE = 16000;
	public static final int NUM_CHANNELS = 1;
	public static final int MODE = 1;
	public static final int BITRATE = 128;
	/**
	 * During recording this ends in ".raw", and it is switched to the ".mp3" path only when
	 * encodeFile returns 0.
	 */
	private String currentRecordPath;
	private MediaPlayer mPlayer = null;
	private AudioRecord recorder;
	private short[] mBuffer;
	/**
	 * Volatile because the write loop reads it on a background thread while UI-thread code clears
	 * it to end that loop.
	 */
	private volatile boolean mIsRecording = false;
	private AsyncTask<Void, Integer, Void> writeTask;
	private String uploadKey;
	public static final int VOICE_SUCESS_CODE = 4;
	private int playState;
	public static final int STOP_PLAY = 0;
	public static final int START_PLAY = 1;
	public static final int PLAYING = 2;
	public static final int PAUSE_PLAY = 3;
	private TextView pleaseSpeak;
	private MyClick mMyClick;
	/**
	 * Reset on create and set when the five-minute limit stops a recording; being public static,
	 * it stays readable after this activity finishes.
	 */
	public static boolean isLimited;
	/**
	 * Animation frame index for playback, cycling 0, 1, 2, 3 and back to 0.
	 */
	private int playVU = 0;
	/**
	 * Set once start/stop is pressed in record mode; the confirm button refuses to finish until it
	 * is set.
	 */
	private boolean isRecordClicked;
	private String uploadFailure;
	private LimitRecordTime limitTimeRunnable;
	private final Handler mHandler = new Handler(); 
	private VoiceRunnable voiceRunnable;
	static {
		System.loadLibrary("mp3lame");
	}
	@Override
	public boolean canUseStatueBar() {
		return false;
	}
	@Override
	protected boolean returnedOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.audio_record);
		isLimited =false;
		context=this;
		mMyClick = new MyClick();
		Intent intent=getIntent();
		flag= intent.getStringExtra("flag");
		uploadKey= intent.getStringExtra("uploadID");
		uploadFailure= intent.getStringExtra("uploadFailure");
		currentRecordPath= intent.getStringExtra("currentRecordPath");
		playState= STOP_PLAY;
		// The recorder, encoder and views are set up only when the base class accepts the create;
		// otherwise this still returns true with none of them initialised.
		if(super.returnedOnCreate(savedInstanceState)) {
			initRecorder();
			initEncoder(MODE, SAMPLE_RATE, BITRATE, NUM_CHANNELS, QUALITY);
			findViews();
			mMyClick = new MyClick();
		}
		return true;	
	}
	/**
	 * getMinBufferSize reports bytes, but mBuffer holds that many shorts, so each read may request
	 * up to twice the minimum byte count.
	 */
	private void initRecorder() {
		// Crearemos el Buffer para el grabador
		int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, 
				AudioFormat.ENCODING_PCM_16BIT);
		mBuffer = new short[minSize];
		// Creamos un objeto android.media.AudioRecord
		recorder = new AudioRecord(
				MediaRecorder.AudioSource.MIC, 
				SAMPLE_RATE, 
				AudioFormat.CHANNEL_IN_MONO,  
				AudioFormat.ENCODING_PCM_16BIT, 
				minSize);
	}
	@Override
	public void finish() {
		// Nulling the player and recorder after release lets a later onDestroy skip releasing them
		// a second time.
		if(playState == PLAYING || playState == PAUSE_PLAY ) {
			stopPlayer();
		}
		if( mPlayer != null ) {
			mPlayer.release();
			mPlayer = null;
		}
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
		super.finish();
	}
	@Override
	public void onPause() {
		// Only pauses, so playState becomes PAUSE_PLAY and a later startPlayer resumes rather than
		// restarts; nothing here resumes it automatically.
		if( playState == PLAYING ) {
			pausePlayer();;
		}
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		if(playState == PLAYING || playState == PAUSE_PLAY ) {
			stopPlayer();
		}
		if( mPlayer != null ) {
			mPlayer.release();
		}
		if (recorder != null) {
			// Clearing the flag first makes the write loop's next check exit rather than keep
			// reading from the released recorder.
			mIsRecording = false;
			recorder.release();
			recorder = null;
		}
		super.onDestroy();
	}
	private void findViews() {
		mSure = (Button) findViewById(R.id.audio_record_sure);
		mClose = (ImageButton)findViewById(R.id.audio_record_close);
		mStartStop = (Button) findViewById(R.id.audio_record_startstop);
		mMicPlayImage=(ImageView) findViewById(R.id.micPlayImageView);
		voiceRunnable = new VoiceRunnable(mMicPlayImage);
		audioInfoView = (TextView) findViewById(R.id.audio_infor);
		mVUMeterLayout = (LinearLayout) findViewById(R.id.vumeter_layout);
		pleaseSpeak= (TextView) findViewById(R.id.please_speak);
		if("record".equals(flag)) {//录音
			mMicPlayImage.setImageResource(R.drawable.icon_power_0);
			mStartStop.setText(getResources().getString(R.string.begin_audio));
		}else if("play".equals(flag)) {//播放
			mMicPlayImage.setImageResource(R.drawable.icon_micro_sound0);
			pleaseSpeak.setText(getString(R.string.playing));
			if("1".equals(uploadFailure)) {
				
			mSure.setText(getString(R.string.upload));
			}else {
				
				mSure.setText(getString(R.string.close));
			}
			// In play mode playback begins as soon as the views exist; the start/stop button is
			// relabelled as a delete action.
			startPlayer(currentRecordPath);
			mStartStop.setText(getResources().getString(R.string.clear_audio));
		}else {
			mMicPlayImage.setImageResource(R.drawable.icon_micro_sound0);
			pleaseSpeak.setText(getString(R.string.playing));
			mStartStop.setVisibility(View.GONE);
			mSure.setVisibility(View.GONE);
			startPlayer(currentRecordPath);
			mStartStop.setText(getResources().getString(R.string.clear_audio));
	}
		mSure.setOnClickListener(mMyClick);
		mClose.setOnClickListener(mMyClick);
		mStartStop.setOnClickListener(mMyClick);
	}
	class MyClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// A disabled view still closes the screen, stopping playback first unless it is
			// already stopped.
			if(!v.isEnabled()){
				if(playState == STOP_PLAY) {
					context.finish();
				}else {
					stopPlayer();
					context.finish();
				}
				return;
			}
			switch(v.getId()) {
				case R.id.audio_record_close : {
					if("record".equals(flag)) {
						if(mIsRecording){
							// Stopping here also runs the MP3 encoding, so the recording is kept
							// even when closing.
							stopRecorder();
							mStartStop.setText(getResources().getString(R.string.start));
							context.finish();
						}else {
							context.finish();
						} 
					}else if("play".equals(flag)) {
						if(playState == STOP_PLAY) {
							context.finish();
						}else {
							stopPlayer();
							mMicPlayImage.setImageResource(R.drawable.icon_micro_sound0);
							mStartStop.setText(getResources().getString(R.string.play));
							context.finish();
							
						}
					}else {
						stopPlayer();
						mMicPlayImage.setImageResource(R.drawable.icon_micro_sound0);
						context.finish();
					}
					break;
				}
				//开始读
				case R.id.audio_record_startstop : {
					if("record".equals(flag)) {
						isRecordClicked = true;
						if(mIsRecording){
							stopRecorder();
							mStartStop.setText(getResources().getString(R.string.begin_audio));
							pleaseSpeak.setText(getResources().getString(R.string.begin_to_speak));
						}else {
							mStartStop.setText(getResources().getString(R.string.true_stop));
							pleaseSpeak.setText(getResources().getString(R.string.please_speak));
							startRecorder();
						}
					}
					/**
					 * 删除录音
					 */
					if("play".equals(flag)) {
						// Marks the result OK and calls finish, which does not return early, so
						// the file deletion and the clearing of FlowActivity.currentRecordPath
						// below still run.
						setResult(Activity.RESULT_OK);
						if(playState == STOP_PLAY) {
							context.finish();
						}else {
							stopPlayer();
							context.finish();
						}
						File file = new File(currentRecordPath);
						if(file.exists()) {
							file.delete();
						}
						FlowActivity.currentRecordPath=null;
					}
					break;
				}
				case R.id.audio_record_sure : {
					/**
					 * 播放录音时点击确定按钮
					 */
					if("play".equals(flag)) {
						context.finish();
					}else {
					/**
					 * 录音时点击确定按钮
					 */
					if(!isRecordClicked) {
						DisplayToast(getString(R.string.no_recording));
						return;
					}
					setResult(Activity.RESULT_OK);
					if(mIsRecording){
						// stopRecorder waits for the writer and then encodes, so it is handed to
						// doAsync with a "creating file" message; the activity finishes only in
						// the success callback, and the empty error callback leaves it open.
						EMobileTask.doAsync(context, null, getString(R.string.creating_file), new Callable<Boolean>() {
							@Override
							public Boolean call() throws Exception {
								stopRecorder();
								return true;
							}
						}, new Callback<Boolean>() {
							@Override
							public void onCallback(Boolean t) {
								mStartStop.setText(getResources().getString(R.string.start));
								context.finish();
							}
						}, new Callback<Exception>() {

							@Override
							public void onCallback(Exception t) {
							}
						}, false,true);
					}else {
						context.finish();
					}
					}
					break;
				}
			}
		}
	}
	/**
	 * Inicia la grabacion
	 */

	public void startRecorder() {
		try {
			mIsRecording = true;
			// Frees the MP3 name for the encoder's output, for example "/x/a.mp3" becomes
			// "/x/a.raw" for the PCM capture.
			if( currentRecordPath.endsWith(".mp3") ) {
				currentRecordPath = currentRecordPath.substring(0, currentRecordPath.lastIndexOf("."))+".raw";
			}
			// Recording starts before the writer task so its first reads already return samples.
			recorder.startRecording();
			startBufferedWrite(new File(currentRecordPath));
			limitTimeRunnable = new LimitRecordTime();
			// 5 × 60000 = 300000 ms, so after five minutes LimitRecordTime stops, encodes and
			// closes as if the user had stopped.
			mHandler.postDelayed(limitTimeRunnable, 5*60000);
		} catch (Exception e) {
			e.printStackTrace();
			// A failure anywhere above, including a null path, resets both flags and the labels so
			// the user can try again.
			mIsRecording = false;
			isRecordClicked = false;
			mStartStop.setText(getResources().getString(R.string.begin_audio));
			pleaseSpeak.setText(getResources().getString(R.string.begin_to_speak));
		}
	}

	/**
	 * Runs on mHandler when the time limit expires; stopRecorder removes it when the user stops
	 * first.
	 */
	public class LimitRecordTime implements Runnable {
		@Override
		public void run() {
			stopRecorder();
			isLimited = true;
			mStartStop.setText(getResources().getString(R.string.start));
			context.finish();
		}
	}


	private void startBufferedWrite(final File file) {
		writeTask = new AsyncTask<Void, Integer, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				DataOutputStream output = null;
				try {
					output = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
					while (mIsRecording) {
						double sum = 0;
						// read returns the number of shorts filled, or a negative error code, in
						// which case the loop body is skipped and the flag is checked again.
						int readSize = recorder.read(mBuffer, 0, mBuffer.length);
						for (int i = 0; i < readSize; i++) {
							// DataOutputStream writes each sample high byte first, so the .raw
							// file holds big-endian 16-bit mono PCM.
							output.writeShort(mBuffer[i]);
							// The int product cannot overflow: the largest square, 32768 × 32768 =
							// 1073741824, fits in an int.
							sum += mBuffer[i] * mBuffer[i];
						}
						if (readSize > 0) {
							// Mean square, then its root below gives the RMS level; samples 1000,
							// -1000 and 0 give 2000000 / 3 ≈ 666667, whose root ≈ 816, which
							// selects icon_power_1.
							double amplitude = sum / readSize;
							publishProgress((int)Math.sqrt(amplitude));
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (output != null) {
						try {
							// Flush and close sit in nested finally blocks so close still runs
							// when flush throws.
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
			protected void onProgressUpdate(Integer... progress)  {
				// RMS bands: up to 500 gives power_0, up to 1500 power_1, up to 2000 power_2, and
				// anything above power_3.
				if(progress[0] <= 500)
					mMicPlayImage.setImageResource(R.drawable.icon_power_0);
				else if(progress[0] <= 1500)
					mMicPlayImage.setImageResource(R.drawable.icon_power_1);
				else if(progress[0] <= 2000)
					mMicPlayImage.setImageResource(R.drawable.icon_power_2);
				else
					mMicPlayImage.setImageResource(R.drawable.icon_power_3);
				super.onProgressUpdate(progress);
			}
		}.execute();
	}

	public void stopRecorder() {
		try {
			// The guard makes repeated calls (back key, close, timer) harmless once recording has
			// ended.
			if(mIsRecording) {
				mIsRecording = false;
				// Stopping the recorder lets a pending read return, and get() then blocks until
				// the writer has flushed and closed the file, so encoding never sees a partial
				// file.
				recorder.stop();
				if (writeTask != null) {
					writeTask.get();
				}
				// For example "/x/a.raw" becomes "/x/a.mp3"; on a non-zero encoder result the raw
				// file is kept and the path still ends in ".raw".
				String newPath = currentRecordPath.substring(0, currentRecordPath.lastIndexOf("."))+".mp3";
				if( encodeFile(currentRecordPath, newPath) == 0 ) {
					new File( currentRecordPath ).delete();
					currentRecordPath = newPath;
				}	
				mHandler.removeCallbacks(limitTimeRunnable);
			}		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 返回键时停止录音和播放并关闭
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {	
		// Only the first back event acts: it clears FlowActivity.currentRecordPath, ends recording
		// (which encodes) and playback, and closes.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			FlowActivity.currentRecordPath=null;
			stopRecorder();
			stopPlayer();
			finish();
			return true;
		}else {
			return super.onKeyDown(keyCode, event);
		}
	}	
	/**
	 *清空文件
	 */
	private void clearAudio() {
		// Generates a fresh uid into uploadKey and sends a "delupload" request with it to the
		// server; the result string is compared with "1".
		EMobileTask.doAsync(this, null, null, new Callable<String>() {
			@Override
			public String call() throws Exception {
				uploadKey= StringUtil.getUid();
				EMobileHttpClient mClient = EMobileApplication.mClient;
				String urlString = Constants.serverAdd + "?sessionkey=" + Constants.sessionKey;
				Map<String, String> params = new HashMap<String, String>();
				params.put("uploadID", uploadKey);
				params.put("method", "delupload");
				String result = mClient.uploadMediaFile(urlString, params, null).getString("result");
				return result;
			}
		}, new Callback<String>() {
			@Override
			public void onCallback(String t) {
				boolean success = t.equals("1");
			}
		});
	}

	/**
	 * Native LAME wrappers; encodeFile returns 0 on success, which stopRecorder relies on before
	 * deleting the raw file.
	 */
	private native int encodeFile(String source, String target);
	private native void initEncoder(int mode, int sampleRate, int bitrate, int numChannels, int quality);
	private native void destroyEncoder();

	/**
	 * Acts as a toggle on playState: stopped starts from the beginning, paused resumes, playing
	 * pauses. If MediaPlayer.create fails it returns null, and the resulting exception is caught
	 * and shown as a toast.
	 */
	public void startPlayer(String path) {
		final Uri audioUri = Uri.parse(path);
		if(mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
		if(audioUri == null) return;
		if(mPlayer == null) mPlayer = MediaPlayer.create( context, audioUri );
		try {
			if(playState == STOP_PLAY) {
				mPlayer.start();
				voiceRunnable.updatePlayerVUM(voiceRunnable);
				mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						voiceRunnable.removeRun(voiceRunnable);
						mMicPlayImage.setImageResource(R.drawable.icon_micro_sound0);
						pleaseSpeak.setText(getResources().getString(R.string.play_over));
						// Outside play mode the state returns to STOP_PLAY so the button can
						// replay; in play mode playState is left unchanged.
						if(!flag.equals("play")){
							playState = STOP_PLAY;
							mStartStop.setText(getResources().getString(R.string.play));
						}
					}
				});
				playState = PLAYING;
			}else if(playState == PAUSE_PLAY) {
				mPlayer.start();
				voiceRunnable.updatePlayerVUM(voiceRunnable);
				mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						voiceRunnable.removeRun(voiceRunnable);
					}
				});
				playState = PLAYING;
			}else if(playState == PLAYING) {
				pausePlayer();
			}
		}  catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, getString(R.string.playing_exception), Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Reschedules itself on mHandler every 500 ms through voiceRun, advancing playVU each time,
	 * until removeRun cancels it and restores the first frame.
	 */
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
		public void updatePlayerVUM(VoiceRunnable runnable) {
			voiceRun = runnable;
			if(playVU == 0 ) {
				view.setImageResource(R.drawable.icon_micro_sound0);
			} else if( playVU == 1 ) {
				view.setImageResource(R.drawable.icon_micro_sound1);
			} else if( playVU == 2 ) {
				view.setImageResource(R.drawable.icon_micro_sound2);
			} else {
				view.setImageResource(R.drawable.icon_micro_sound3);
			}
			playVU++;
			if( playVU > 3 ) {
				playVU = 0;
			}
			mHandler.postDelayed(voiceRun, 500);
		}
		public void removeRun(VoiceRunnable runnable) {
			mHandler.removeCallbacks(runnable);
			view.setImageResource(R.drawable.icon_micro_sound0);
		}
	}

	/**
	 * Assumes mPlayer exists; callers reach it only after playback has started.
	 */
	public void pausePlayer() {
		mPlayer.pause();
		playState = PAUSE_PLAY;
	}

	/**
	 * Does nothing when already stopped; reset returns the player to its idle state and the
	 * animation is cancelled.
	 */
	public void stopPlayer() {
		if(playState == PLAYING || playState == PAUSE_PLAY) {
			mPlayer.stop();
			mPlayer.reset();
			voiceRunnable.removeRun(voiceRunnable);
			playState = STOP_PLAY;
		}
	}
	
}
