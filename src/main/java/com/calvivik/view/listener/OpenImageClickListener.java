/*
 * Click handler that opens the image at a path fixed at construction, doing nothing when
 * ActivityUtil.isNull reports the path as empty.
 */
package com.calvivik.view.listener;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;

import com.calvivik.view.util.ActivityUtil;

public class OpenImageClickListener implements OnClickListener{
	private Context context ;
	private String imagePath ;
	public OpenImageClickListener(Context context,String imagePath){
		this.context = context ;
		this.imagePath = imagePath ;
	}

	@Override
	public void onClick(View v) {
		if(!ActivityUtil.isNull(imagePath)){
			ActivityUtil.openPicture(context, imagePath) ;
		}
	}

}
