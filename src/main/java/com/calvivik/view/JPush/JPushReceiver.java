/*
 * Turns JPush custom messages into system notifications. onReceive reads the title, message text
 * and JSON extras from the broadcast, and acts only on ACTION_MESSAGE_RECEIVED. In that case it
 * builds an Intent; when the JSON parses, the Intent is aimed at NotifyingService and carries
 * module, detail, scope, url, id and alert. It then posts a notification whose tap starts that
 * Intent as a service through a PendingIntent. The same custom RemoteViews layout serves as both
 * the collapsed and the expanded view.
 */
package com.calvivik.view.JPush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import cn.jpush.android.api.JPushInterface;

import com.calvivik.view.R;
import com.calvivik.view.service.NotifyingService;
import com.calvivik.view.util.ActivityUtil;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class JPushReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		final Bundle bundle = intent.getExtras();
		// EXTRA_EXTRA holds the JSON payload, while EXTRA_MESSAGE is the message body shown as the
		// notification text.
		final String json = bundle.getString(JPushInterface.EXTRA_EXTRA);
		final String alert = bundle.getString(JPushInterface.EXTRA_MESSAGE);
		final String title = bundle.getString(JPushInterface.EXTRA_TITLE);
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction()))
		{
			// Unless setClass runs below (it does not for blank or unparseable JSON, or for an
			// isshowform other than "1"), this Intent keeps only its action string and no extras.
			final Intent notifyIntent = new Intent("com.calvivik.view.service.NotifyingService");
			if (!StringUtils.isBlank(json)) 
			{
				JSONObject jsonObj = null;
				try
				{
					jsonObj = new JSONObject(json);
					final String module = ActivityUtil.getDataFromJson(jsonObj, "module");
					final String detail = ActivityUtil.getDataFromJson(jsonObj, "detail");
					final String scope = ActivityUtil.getDataFromJson(jsonObj, "scope");
					final String url = ActivityUtil.getDataFromJson(jsonObj, "url");
					final String id = ActivityUtil.getDataFromJson(jsonObj, "id");
					Log.i("pushlog", "推送过来的json=" + jsonObj.toString());
					// The key check scans the serialized JSON text; if the key is absent every
					// payload is routed to the service, and if present only the value "1" is.
					if (jsonObj.toString().contains("isshowform")) 
					{
						final String isshowform = ActivityUtil.getDataFromJson(jsonObj, "isshowform");
						if (isshowform != null && isshowform.equals("1")) 
						{
							notifyIntent.setClass(context,NotifyingService.class);
							notifyIntent
									.putExtra("isFromJPush", true);
							notifyIntent.putExtra("detail", detail);
							notifyIntent.putExtra("module", module);
							notifyIntent.putExtra("scope", scope);
							notifyIntent.putExtra("url", url);
							notifyIntent.putExtra("alert", alert);
							notifyIntent.putExtra("id", id);
						}
					} 
					else
					{
						notifyIntent.setClass(context,NotifyingService.class);
						notifyIntent
								.putExtra("isFromJPush", true);
						notifyIntent.putExtra("detail", detail);
						notifyIntent.putExtra("module", module);
						notifyIntent.putExtra("scope", scope);
						notifyIntent.putExtra("url", url);
						notifyIntent.putExtra("alert", alert);
						notifyIntent.putExtra("id", id);
					}
				}
				catch (JSONException e) 
				{
					e.printStackTrace();
				}

			}
			// Casting milliseconds to int keeps only the low 32 bits and may give a negative
			// number. The value serves as both the notification id and the PendingIntent request
			// code, so each message gets its own notification and PendingIntent rather than
			// replacing the last.
			final int notificationId = (int) System.currentTimeMillis();
			final RemoteViews contentView = new RemoteViews(context.getPackageName(),R.layout.push);
			contentView.setImageViewResource(R.id.icon, R.drawable.icon);
			contentView.setTextViewText(R.id.title, title);
			contentView.setTextViewText(R.id.content, alert);

			final Notification.Builder builder = new Notification.Builder(context);
			
			Notification notification  = builder.setContentTitle(title)
			.setContentText(alert)
			.setSmallIcon(R.drawable.icon)
			.setContentIntent(PendingIntent.getService(context, notificationId, notifyIntent,
			 PendingIntent.FLAG_UPDATE_CURRENT))
			.setWhen(System.currentTimeMillis())// 设置时间发生变化
			.setTicker(title)
			.setPriority(Notification.PRIORITY_DEFAULT)
			.setOngoing(false)
			.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),R.drawable.icon))
			.setContent(contentView)
			.build();
			// These are assigned after build(), so they overwrite whatever defaults and flags the
			// builder produced; FLAG_AUTO_CANCEL removes the notification once it is tapped.
			notification.defaults = Notification.DEFAULT_SOUND|Notification.DEFAULT_LIGHTS;	
			notification.flags = Notification.FLAG_AUTO_CANCEL;//自动删除，点开后起作用
			
			// The expanded view uses the same RemoteViews, so expanding shows the same icon, title
			// and text as the collapsed one.
			notification.bigContentView = contentView;
			final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(notificationId, notification);
		}
	}
}
