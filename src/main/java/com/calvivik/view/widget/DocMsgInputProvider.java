/*
 * Adds a document entry to the extension panel that opens either a web document chooser or the
 * native document list, depending on server configuration. Both the launch and the intent target
 * use the context captured in obtainPluginDrawable, so that call must precede a click.
 */
package com.calvivik.view.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.calvivik.view.EMobileApplication;
import com.calvivik.view.ListDocRongActivity;
import com.calvivik.view.R;
import com.calvivik.view.WebViewActivity;
import com.calvivik.view.util.Constants;

import io.rong.imkit.RongContext;
import io.rong.imkit.widget.provider.InputProvider;

public class DocMsgInputProvider extends InputProvider.ExtendProvider {

	public DocMsgInputProvider(RongContext context) {
		super(context);
	}

	private Context context ;
	
	@Override
	public Drawable obtainPluginDrawable(Context context) {
		this.context = context ;
		return context.getResources().getDrawable(R.drawable.doc_msg_tip);
	}

	@Override
	public CharSequence obtainPluginTitle(Context context) {
		return context.getResources().getString(R.string.document);
	}

	@Override
	public void onPluginClick(View view) {
		// commit writes the SelectFlowOrDoc flag synchronously, so it is stored before the next
		// screen starts.
		EMobileApplication.mPref.edit().putBoolean("SelectFlowOrDoc",true).commit();
		Intent intent=new Intent();
		// A null config, or hasWebDoc set to false, falls back to ListDocRongActivity.
		if(Constants.config!=null&&Constants.config.hasWebDoc){
			intent.putExtra("url", Constants.serverAdd.replace("/client.do", "")+"/mobile/plugin/networkdisk/list.jsp?viewType=ChooseSystemDoc");
			intent.setClass(context, WebViewActivity.class);
		}else{
			intent.setClass(context,ListDocRongActivity.class);
		}
		
		// This uses startActivity, so no result comes back through the conversation screen.
		context.startActivity(intent);
	}
}
