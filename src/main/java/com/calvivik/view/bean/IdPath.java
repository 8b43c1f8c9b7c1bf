/*
 * Ties an image id and local path to upload progress and the RongIM listener watching that upload.
 */
package com.calvivik.view.bean;

import io.rong.imlib.RongIMClient;

public class IdPath {
	public String imageId;
	
	public String path;
	
	public int progress;
	
	public RongIMClient.UploadImageStatusListener uploadListener;
}
