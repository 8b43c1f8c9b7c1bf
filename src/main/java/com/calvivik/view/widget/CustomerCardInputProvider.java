/*
 * Adds a customer-picker entry to the conversation's extension panel. Tapping it builds a
 * delimited request string, splits it into fields, and starts CommonListActivity for a result from
 * the hosting ConversationActivity. The activity reference is captured only when the panel asks
 * for the icon, so obtainPluginDrawable must run before onPluginClick.
 */
package com.calvivik.view.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.calvivik.view.CommonListActivity;
import com.calvivik.view.ConversationActivity;
import com.calvivik.view.EMobileApplication;
import com.calvivik.view.R;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;

import io.rong.imkit.RongContext;
import io.rong.imkit.widget.provider.InputProvider;

import java.net.URLDecoder;

public class CustomerCardInputProvider extends InputProvider.ExtendProvider{
	private ConversationActivity activity ;
	public CustomerCardInputProvider(RongContext context) {
		super(context);
	}

	@Override
	public Drawable obtainPluginDrawable(Context context) {
		// The cast throws ClassCastException if the panel is hosted by any other kind of context.
		activity = (ConversationActivity)context;
		return context.getResources().getDrawable(R.drawable.customer_icon);
	}

	@Override
	public CharSequence obtainPluginTitle(Context context) {
		return context.getString(R.string.customer);
	}

	@Override
	public void onPluginClick(View view) {
		// Fields are separated by the marker token. After the split, index 2 is the browser.jsp
		// path and query, 3 is "1", 4 and 9 are empty, 8 is the URL-encoded title and 10 is
		// "UTF-8".
		String customerRequestData = Constants.serverAdd.replace("/client.do", "")
				+ "/mobile/plugin/1/emobile@@TYLLKFGF@@Browser@@TYLLKFGF@@/mobile/plugin/1/browser.jsp?r=1483067044126&returnIdField=field173&returnShowField=field173_span&method=listCustomer&isMuti=1&f_weaver_belongto_userid=&f_weaver_belongto_usertype=@@TYLLKFGF@@1@@TYLLKFGF@@@@TYLLKFGF@@setBrowserData@@TYLLKFGF@@field173@@TYLLKFGF@@field173_span@@TYLLKFGF@@%E7%9B%B8%E5%85%B3%E5%AE%A2%E6%88%B7%20%20%20%20@@TYLLKFGF@@@@TYLLKFGF@@UTF-8";
		try{
			// The colon split is only a fallback for strings without the marker; the literal above
			// always contains it, so the marker split is the one used.
			String[] array = customerRequestData.split(":") ;
            if(customerRequestData.indexOf("@@TYLLKFGF@@")!=-1) {
                array = customerRequestData.split("@@TYLLKFGF@@") ;
            }
			String customerBrowserAdd = ActivityUtil.getStringFromArray(array,2);
			customerBrowserAdd = Constants.serverAdd.replace("/client.do", "")+customerBrowserAdd ;
			String customerTitle = ActivityUtil.getStringFromArray(array,8) ;
			// The title is decoded before use so CommonListActivity receives readable text rather
			// than percent-escapes.
			customerTitle = URLDecoder.decode(customerTitle, "UTF-8");
			Intent customerIntent = new Intent(activity, CommonListActivity.class) ;
			customerIntent.putExtra("title", customerTitle);
			customerIntent.putExtra("url", customerBrowserAdd);
			// With field 3 equal to "1", this extra is false.
			customerIntent.putExtra("isSingleSelecte", "0".equals(ActivityUtil.getStringFromArray(array,3)));
			customerIntent.putExtra("selectedPeople", ActivityUtil.getStringFromArray(array,4));
			// The variable is reused here: it now holds decoded field 9, which is empty for this
			// request, and is sent as selectedName.
			customerTitle = URLDecoder.decode(ActivityUtil.getStringFromArray(array,9), "UTF-8");
			if("UTF-8".equalsIgnoreCase(ActivityUtil.getStringFromArray(array,10))){
				customerIntent.putExtra("enCode","UTF-8");
			}
			customerIntent.putExtra("selectedName", customerTitle);

			// The result is delivered to ConversationActivity.onActivityResult with request code
			// 2345.
			activity.startActivityForResult(customerIntent, 2345);
			// The application-wide selection list is reset to null after the launch.
			EMobileApplication.mApplication1.setSelectedList(null);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
