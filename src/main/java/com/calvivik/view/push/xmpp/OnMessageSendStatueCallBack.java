/*
 * Base class for send-result callbacks; it carries a messageId and the time at which the callback
 * object was created.
 */
package com.calvivik.view.push.xmpp;

public  abstract class OnMessageSendStatueCallBack {
	public String messageId;
	protected long sendTime=System.currentTimeMillis();
	
	public abstract void onFailed(String messageId,Object bean);
	public abstract void onScuccess(String messageId,Object bean);
}
