/*
 * Builds a black full-screen frame holding one VideoView that is vertically centred, picks a
 * source from the intent, and starts playback at once under the platform MediaController.
 */
package com.calvivik.view;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.calvivik.view.util.StringUtil;

import java.io.File;

/**
 * 视频播放
 * Plays a chat video: the local file (extra video_path) when it exists, else the download URL (extra url).
 */
public class VideoPlayerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		VideoView video = new VideoView(this);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		root.addView(video, params);
		setContentView(root);
		// The optional name only sets the window title.
		String name = getIntent().getStringExtra("video_name");
		if (StringUtil.isNotEmpty(name)) {
			setTitle(name);
		}

		String path = getIntent().getStringExtra("video_path");
		String url = getIntent().getStringExtra("url");
		Uri uri = null;
		// A local path wins only when the file exists; a stale path with a url falls back to
		// streaming the url.
		if (StringUtil.isNotEmpty(path) && new File(path).exists()) {
			uri = Uri.fromFile(new File(path));
		} else if (StringUtil.isNotEmpty(url)) {
			uri = Uri.parse(url);
		}
		// With neither source, the screen closes before any player setup.
		if (uri == null) {
			finish();
			return;
		}
		video.setMediaController(new MediaController(this));
		video.setVideoURI(uri);
		video.start();
	}
}
