/*
 * Sends group and one-to-one chat messages, delivery receipts and a set of custom IQ requests over
 * the shared XmppConnection, and tracks a callback for each request until it succeeds or times
 * out. Most public methods follow one pattern: check the connection, build the packet, copy its
 * packet ID into the callback, register the callback, then send. Replies are matched back through
 * operationMessageCallBackList with code 2, which calls onScuccess for the callback whose
 * messageId equals the reply's "messageId". A background TimeOutThread posts to a Handler every
 * minute, and code 3 fails any callback pending longer than 120 seconds. Most request methods are
 * synchronized on the singleton, so they serialize with the callback list updates.
 */
package com.calvivik.view.push.xmpp;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.calvivik.view.exception.ServerMessageException;
import com.calvivik.view.exception.TimeOutException;
import com.calvivik.view.push.xmppIQ.AddGroupMembersIQ;
import com.calvivik.view.push.xmppIQ.ChangeGroupAdminIQ;
import com.calvivik.view.push.xmppIQ.ChangeGroupIconIQ;
import com.calvivik.view.push.xmppIQ.ChangeGroupNameIQ;
import com.calvivik.view.push.xmppIQ.CreateGroupIQ;
import com.calvivik.view.push.xmppIQ.DeleteGroupMembersIQ;
import com.calvivik.view.push.xmppIQ.ExitGroupIQ;
import com.calvivik.view.push.xmppIQ.GetGroupMembersIQ;
import com.calvivik.view.push.xmppIQ.GetPushSettingIQ;
import com.calvivik.view.push.xmppIQ.GetUserOnLineStatusIQ;
import com.calvivik.view.push.xmppIQ.PCLoginMsgIQ;
import com.calvivik.view.push.xmppIQ.PushRegisterIQ;
import com.calvivik.view.push.xmppIQ.PushSettingIQ;
import com.calvivik.view.push.xmppIQ.SetAppPushIQ;
import com.calvivik.view.push.xmppIQ.UnRegisterPushIQ;
import com.calvivik.view.push.xmppIQ.requestGroupPerssmionIQ;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.StringUtil;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.LinkedList;
import java.util.List;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.IQ;
import org.json.JSONObject;

/**
 * 发送消息/IQ
 * 1.群组消息
 * 2.个人消息
 * 3.各种IQ
 */
public class XmppClient {

	/**
	 * Lazily created single instance; getInstance creates it on first use and returns the same
	 * object after that.
	 */
	private static XmppClient instance;
	/**
	 * Callbacks waiting for a reply, matched by messageId. Code 1 adds entries; code 2 removes an
	 * entry on success and code 3 removes entries on timeout, always inside the synchronized
	 * operationMessageCallBackList.
	 */
	private List<OnMessageSendStatueCallBack> messagesCallBackList = new LinkedList<>();
	/**
	 * Non-null while a timeout sweeping thread is running. Code 1 starts one if none exists, and
	 * code 3 interrupts and clears it once the pending list is empty.
	 */
	private Thread timeOutThread;

	/**
	 * Creates the instance on the first call and returns that same instance on every later call.
	 */
	public static XmppClient getInstance(){
		if(instance == null){
			instance = new XmppClient();
		}
		return instance;
	}

	/**
	 * The field initializers run as part of construction, so outTimeHandler is created here and
	 * bound to the Looper of whichever thread makes the first getInstance call.
	 */
	private XmppClient(){
		
	}

	/**
	 * 创建群组
	 */
	public synchronized void createGroup(String groupName,List<String> userIds,OnMessageSendStatueCallBack callBack){
		// The same connect, register and send pattern is repeated, with a different IQ, in the
		// group, push, PC login and status methods below.
		try{
			// Both checks must pass; if either fails, the request is not sent and the callback is
			// failed at once instead.
			if(XmppConnection.isConnected() && XmppConnection.getConnection() != null){
				CreateGroupIQ createGroupIQ = new CreateGroupIQ(groupName, userIds);
				createGroupIQ.setType(IQ.Type.SET);
				if(callBack!=null){
					// The IQ's packet ID becomes the key that a reply must carry in its
					// "messageId" for code 2 to find this callback.
					callBack.messageId = createGroupIQ.getPacketID();
					// Registration happens before sendPacket so that a reply arriving immediately
					// after sending already finds the callback in the list.
					operationMessageCallBackList(1, callBack);
				}
				XmppConnection.getConnection().sendPacket(createGroupIQ);
			}else{
				if(callBack!=null){
					ServerMessageException exception = new ServerMessageException("xmpp is not connected");
					// This method has not assigned callBack.messageId on this path, so onFailed
					// receives whatever value the caller left in it.
					callBack.onFailed(callBack.messageId, exception);
				}
			}
		}catch(Exception e){
			// If sendPacket throws after registration, the exception is only printed; the callback
			// stays pending until the timeout sweep fails it.
			e.printStackTrace();
		}
		
	}
	
	/*
	 * 获取群组成员
	 */
	public synchronized void getGroupMembers(String tenantGroupId,OnMessageSendStatueCallBack callBack){
		try{
			if(XmppConnection.isConnected() && XmppConnection.getConnection() != null){
				GetGroupMembersIQ getGroupMembersIQ = new GetGroupMembersIQ(tenantGroupId);
				// GET because this request reads the member list, while the group-changing calls
				// around it use SET.
				getGroupMembersIQ.setType(IQ.Type.GET);
				if(callBack!=null){
					callBack.messageId = getGroupMembersIQ.getPacketID();
					operationMessageCallBackList(1, callBack);
				}
				XmppConnection.getConnection().sendPacket(getGroupMembersIQ);
			}else{
				if(callBack!=null){
					ServerMessageException exception = new ServerMessageException("xmpp is not connected");
					callBack.onFailed(callBack.messageId, exception);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 修改群名称
	 */
	public synchronized void changeGroupName(String groupId,String name , OnMessageSendStatueCallBack callBack){
		try{
			if(XmppConnection.isConnected() && XmppConnection.getConnection() != null){
				// Builds the rename request from the group id and the new name, then follows the
				// same register-then-send order.
				ChangeGroupNameIQ changeGroupNameIQ = new ChangeGroupNameIQ(groupId,name);
				changeGroupNameIQ.setType(IQ.Type.SET);
				if(callBack!=null){
					callBack.messageId = changeGroupNameIQ.getPacketID();
					operationMessageCallBackList(1, callBack);
				}
				XmppConnection.getConnection().sendPacket(changeGroupNameIQ);
				
			}else{
				if(callBack!=null){
					ServerMessageException exception = new ServerMessageException("xmpp is not connected");
					callBack.onFailed(callBack.messageId, exception);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 添加群成员
	 */
	public synchronized void addGroupMembers(String groupId , List<String> userIds , OnMessageSendStatueCallBack callBack){
		
		try{
		
			if(XmppConnection.isConnected() && XmppConnection.getConnection() != null){
				// The whole userIds list goes into one IQ, so the single callback covers the
				// entire batch rather than each user.
				AddGroupMembersIQ addGroupMembersIQ = new AddGroupMembersIQ(groupId,userIds);
				addGroupMembersIQ.setType(IQ.Type.SET);
				if(callBack!=null){
					callBack.messageId = addGroupMembersIQ.getPacketID();
					operationMessageCallBackList(1, callBack);
				}
				XmppConnection.getConnection().sendPacket(addGroupMembersIQ);
				
			}else{
				if(callBack!=null){
					ServerMessageException exception = new ServerMessageException("xmpp is not connected");
					callBack.onFailed(callBack.messageId, exception);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 删除群成员
	 */
	public synchronized void deleteGroupMembers(String groupId , List<String> userIds , OnMessageSendStatueCallBack callBack){
		
		try{
			
			if(XmppConnection.isConnected() && XmppConnection.getConnection() != null){
				
				// Removal is also sent as one SET IQ for the whole list, with a single callback
				// for the batch.
				DeleteGroupMembersIQ deleteGroupMembersIQ = new DeleteGroupMembersIQ(groupId,userIds);
				deleteGroupMembersIQ.setType(IQ.Type.SET);
				if(callBack!=null){
					callBack.messageId = deleteGroupMembersIQ.getPacketID();
					operationMessageCallBackList(1, callBack);
				}
				
				XmppConnection.getConnection().sendPacket(deleteGroupMembersIQ);
				
			}else{
				if(callBack!=null){
					ServerMessageException exception = new ServerMessageException("xmpp is not connected");
					callBack.onFailed(callBack.messageId, exception);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 退出群
	*/
	public synchronized void exitGroupMembers(String groupId, OnMessageSendStatueCallBack callBack){

			try{

				if(XmppConnection.isConnected() && XmppConnection.getConnection() != null){

					// Leaving a group needs only the group id.
					ExitGroupIQ exitGroupIQ = new ExitGroupIQ(groupId);
					exitGroupIQ.setType(IQ.Type.SET);
					if(callBack!=null){
						callBack.messageId = exitGroupIQ.getPacketID();
						operationMessageCallBackList(1, callBack);
					}

					XmppConnection.getConnection().sendPacket(exitGroupIQ);

				}else{
					if(callBack!=null){
						ServerMessageException exception = new ServerMessageException("xmpp is not connected");
						callBack.onFailed(callBack.messageId, exception);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
	 }

	/**
	 * 注册推送类型
	 */
	public synchronized void registPushType(Context context,OnMessageSendStatueCallBack callBack){
			try {
				if(XmppConnection.isConnected() && XmppConnection.getConnection() != null){
					// The request is built from the Android Context; its type is set after
					// registration, which does not matter because nothing is sent until
					// sendPacket.
					PushRegisterIQ endClientSetIQ = new PushRegisterIQ(context);

					if(callBack!=null){
						callBack.messageId = endClientSetIQ.getPacketID();
						operationMessageCallBackList(1, callBack);
					}

					endClientSetIQ.setType(IQ.Type.SET);
					XmppConnection.getConnection().sendPacket(endClientSetIQ);
				}else{
					if(callBack!=null){
						ServerMessageException exception = new ServerMessageException("xmpp is not connected");
						callBack.onFailed(callBack.messageId, exception);
					}
				}
			} catch (SmackException.NotConnectedException e) {
				e.printStackTrace();
			}
	}

	/* 
	 * 设置推送开关
	 */
	public synchronized void setIsPush(String token, String os, int isPush,OnMessageSendStatueCallBack callBack){

		// With an empty token or os the method returns without sending and without calling the
		// callback, so the caller gets no result at all.
		if(StringUtil.isEmpty(token) || StringUtil.isEmpty(os)){

			return;
		}
		try {
			if(XmppConnection.isConnected() && XmppConnection.getConnection() != null){
				
				// isPush is passed through unchanged as the switch value.
				PushSettingIQ pushSettingIQ = new PushSettingIQ(token, os, isPush);
				if(callBack!=null){
					callBack.messageId = pushSettingIQ.getPacketID();
					operationMessageCallBackList(1, callBack);
				}
				
				pushSettingIQ.setType(IQ.Type.SET);
				XmppConnection.getConnection().sendPacket(pushSettingIQ);
				
			}else{
				if(callBack!=null){
					ServerMessageException exception = new ServerMessageException("xmpp is not connected");
					callBack.onFailed(callBack.messageId, exception);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查询推送设置
	 * */
	public synchronized void getPushSetting(String token, String os,OnMessageSendStatueCallBack callBack){
		
		// Same silent early return as setIsPush when token or os is empty.
		if(StringUtil.isEmpty(token) || StringUtil.isEmpty(os)){
			
			return;
		}
		
		try {
			if(XmppConnection.isConnected() && XmppConnection.getConnection() != null){
				
				// A GET request carrying the same token and os pair that setIsPush uses.
				GetPushSettingIQ pushSettingIQ = new GetPushSettingIQ(token, os);
				
				if(callBack!=null){
					callBack.messageId = pushSettingIQ.getPacketID();
					operationMessageCallBackList(1, callBack);
				}
				
				pushSettingIQ.setType(IQ.Type.GET);
				XmppConnection.getConnection().sendPacket(pushSettingIQ);
				
			}else{
				if(callBack!=null){
					ServerMessageException exception = new ServerMessageException("xmpp is not connected");
					callBack.onFailed(callBack.messageId, exception);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * 应用消息列表设置推送开关
	 */
	public synchronized void setAppMessagePushSetting(String appIdToPublish, OnMessageSendStatueCallBack callBack){
		try {
			if(XmppConnection.isConnected() && XmppConnection.getConnection() != null){
				
				// Builds a SET request for the given app id, with a callback registered under its
				// packet ID.
				SetAppPushIQ endpointSetAppPushIQ = new SetAppPushIQ(appIdToPublish);
				if(callBack!=null){
					callBack.messageId = endpointSetAppPushIQ.getPacketID();
					operationMessageCallBackList(1, callBack);
				}
				
				endpointSetAppPushIQ.setType(IQ.Type.SET);
				XmppConnection.getConnection().sendPacket(endpointSetAppPushIQ);
			}else{
				if(callBack!=null){
					ServerMessageException exception = new ServerMessageException("xmpp is not connected");
					callBack.onFailed(callBack.messageId, exception);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
		
	/**
	 * 发送群组消息
	 */
	public void sendMulMessage(String tenantGroupId, String body, OnMessageSendStatueCallBack callBack){
		// A null body is ignored with no callback. Plain text is wrapped in a TextMessage with
		// extra "extra" and goes through the MessageContent overload.
		if(body == null){
			return ;
		}
		TextMessage textMessage = new TextMessage(body);
  		textMessage.setExtra("extra");
  		sendMulMessage(tenantGroupId, textMessage, callBack);
	}

	
	/**
	 * 发送群组消息
	 */
	public synchronized void sendMulMessage(String tenantGroupId, MessageContent content, OnMessageSendStatueCallBack callBack){
		if(content == null){
			return ;
		}
		if(XmppConnection.isConnected() && XmppConnection.getConnection() != null){
  			Chat chat = null;
  			ChatManager cm = ChatManager.getInstanceFor(XmppConnection.getConnection());
	            // Group chats are addressed to the group subdomain; for example, tenantGroupId
	            // "g1" becomes "g1@group." followed by SERVER_DOMAIN.
	            chat = cm.createChat(tenantGroupId + "@group." + XmppConnection.SERVER_DOMAIN, null);
	    	// Chat messages get a fresh id from StringUtil.getUid rather than an IQ packet ID;
	    	// this id is both the packet ID and the callback key.
	    	String messageId = StringUtil.getUid();
	    	try {
	    		// The object name comes from the content class's MessageTag annotation; a class
	    		// without it makes messageTag null, and the resulting exception is caught below
	    		// before the callback is registered.
	    		MessageTag messageTag = content.getClass().getAnnotation(MessageTag.class);
	    		String objectName = messageTag.value();
	    		// encode() yields JSON bytes, which are decoded with the platform default charset
	    		// and then extended with "objectName" and "sendTime" fields.
	    		String contentJson = new String(content.encode());
	    		JSONObject jsonObject = new JSONObject(contentJson);
	    		jsonObject.putOpt("objectName", objectName);
	    		jsonObject.putOpt("sendTime", System.currentTimeMillis());
	    		// For location, image and voice messages, the "content" field is replaced with the
	    		// Base64 text of a local file: the location image, the image thumbnail, or the
	    		// voice file.
	    		if("RC:LBSMsg".equals(objectName) || "RC:ImgMsg".equals(objectName) || "RC:VcMsg".equals(objectName)){
	    			if("RC:LBSMsg".equals(objectName)){
	    				LocationMessage messageItem = (LocationMessage)content;
	    				String filePath = messageItem.getImgUri().getPath().replace("file:///", "");
	    				String base64 = ActivityUtil.imageToBase64(filePath);
	    				jsonObject.put("content",base64);
	    			}else if("RC:ImgMsg".equals(objectName)){
	    				ImageMessage messageItem = (ImageMessage)content;
						String localPath = messageItem.getThumUri().getPath().replace("file:///", "");
						String base64 = ActivityUtil.imageToBase64(localPath);
						jsonObject.put("content",base64);
	    			}else{
	    				// Voice files are also read through ActivityUtil.imageToBase64.
	    				VoiceMessage messageItem = (VoiceMessage)content;
	    				String localPath = messageItem.getUri().getPath().replace("file:///", "");
						String base64 = ActivityUtil.imageToBase64(localPath);
						jsonObject.put("content",base64);
	    			}
	    		}
	    		// Sent as a Smack chat-type message to the chat participant with the chat's thread
	    		// id, and the JSON string as body.
	    		org.jivesoftware.smack.packet.Message msg = new org.jivesoftware.smack.packet.Message(chat.getParticipant(), org.jivesoftware.smack.packet.Message.Type.chat);
				msg.setPacketID(messageId);
				msg.setThread(chat.getThreadID());
				msg.setBody(jsonObject.toString());
				// The callback is registered just before sendMessage, for the same early-reply
				// reason as the IQ methods.
				if(callBack!=null){
					callBack.messageId = messageId;
					operationMessageCallBackList(1, callBack);
				}
	    		chat.sendMessage(msg);
	    	} catch (Exception e) {
	    		try{
	    			e.printStackTrace();
	    		}catch(Exception ex){
	    			ex.printStackTrace();
	    		}
	    	}
        }else{
        	// Offline path: the message is built exactly as above but not sent, and only when a
        	// callback exists to receive it.
        	if(callBack!=null){
				ServerMessageException exception = new ServerMessageException("xmpp is not connected");
				try{
					Chat chat = null;
		  			ChatManager cm = ChatManager.getInstanceFor(XmppConnection.getConnection());
			            chat = cm.createChat(tenantGroupId + "@group." + XmppConnection.SERVER_DOMAIN, null);
			    	String messageId = StringUtil.getUid();
					MessageTag messageTag = content.getClass().getAnnotation(MessageTag.class);
		    		String objectName = messageTag.value();
		    		String contentJson = new String(content.encode());
		    		JSONObject jsonObject = new JSONObject(contentJson);
		    		jsonObject.putOpt("objectName", objectName);
		    		jsonObject.putOpt("sendTime", System.currentTimeMillis());
		    		if("RC:LBSMsg".equals(objectName) || "RC:ImgMsg".equals(objectName) || "RC:VcMsg".equals(objectName)){
		    			if("RC:LBSMsg".equals(objectName)){
		    				LocationMessage messageItem = (LocationMessage)content;
		    				String filePath = messageItem.getImgUri().getPath().replace("file:///", "");
		    				String base64 = ActivityUtil.imageToBase64(filePath);
		    				jsonObject.put("content",base64);
		    			}else if("RC:ImgMsg".equals(objectName)){
		    				ImageMessage messageItem = (ImageMessage)content;
							String localPath = messageItem.getThumUri().getPath().replace("file:///", "");
							String base64 = ActivityUtil.imageToBase64(localPath);
							jsonObject.put("content",base64);
		    			}else{
		    				VoiceMessage messageItem = (VoiceMessage)content;
		    				String localPath = messageItem.getUri().getPath().replace("file:///", "");
							String base64 = ActivityUtil.imageToBase64(localPath);
							jsonObject.put("content",base64);
		    			}
		    		}
		    		org.jivesoftware.smack.packet.Message msg = new org.jivesoftware.smack.packet.Message(chat.getParticipant(), org.jivesoftware.smack.packet.Message.Type.chat);
					msg.setPacketID(messageId);
					msg.setThread(chat.getThreadID());
					msg.setBody(jsonObject.toString());
					// On this path onFailed receives the fully built Smack Message instead of an
					// exception, so the caller gets the unsent packet.
					callBack.onFailed(callBack.messageId, msg);
				}catch(Exception ex){
					ex.printStackTrace();
					// If building the message fails, the callback falls back to the plain
					// not-connected exception.
					callBack.onFailed(callBack.messageId, exception);
				}
			}
        }
	}
	
	/**
	 * Text overload for one-to-one messages; it mirrors the group version, with the same null
	 * check and "extra" value.
	 */
	public void sendSingleMessage(String tenantUserId, String body, OnMessageSendStatueCallBack callBack){
		if(body == null){
			return ;
		}
		TextMessage textMessage = new TextMessage(body);
  		textMessage.setExtra("extra");
  		sendSingleMessage(tenantUserId, textMessage, callBack);
	}
	
	/**
	 * 发送个人消息
	 */
	public synchronized void sendSingleMessage(String tenantUserId, MessageContent content, OnMessageSendStatueCallBack callBack){
		if(content == null){
			return ;
		}
		
		if(XmppConnection.isConnected() && XmppConnection.getConnection() != null){
			String messageId = StringUtil.getUid();
			Chat chat = null;
	        ChatManager cm = ChatManager.getInstanceFor(XmppConnection.getConnection());
	        // Personal chats use the bare server domain; for example, tenantUserId "u1" becomes
	        // "u1@" followed by SERVER_DOMAIN.
	        chat = cm.createChat(tenantUserId + "@" + XmppConnection.SERVER_DOMAIN, null);
	        try {
	        	MessageTag messageTag = content.getClass().getAnnotation(MessageTag.class);
	    		String objectName = messageTag.value();
	    		String contentJson = new String(content.encode());
	    		JSONObject jsonObject = new JSONObject(contentJson);
	    		jsonObject.putOpt("objectName", objectName);
	    		jsonObject.putOpt("sendTime", System.currentTimeMillis());
	    		if("RC:LBSMsg".equals(objectName) || "RC:ImgMsg".equals(objectName) || "RC:VcMsg".equals(objectName)){
	    			if("RC:LBSMsg".equals(objectName)){
	    				LocationMessage messageItem = (LocationMessage)content;
	    				String filePath = messageItem.getImgUri().getPath().replace("file:///", "");
	    				String base64 = ActivityUtil.imageToBase64(filePath);
	    				jsonObject.put("content",base64);
	    			}else if("RC:ImgMsg".equals(objectName)){
	    				ImageMessage messageItem = (ImageMessage)content;
						String localPath = messageItem.getThumUri().getPath().replace("file:///", "");
						String base64 = ActivityUtil.imageToBase64(localPath);
						jsonObject.put("content",base64);
	    			}else{
	    				VoiceMessage messageItem = (VoiceMessage)content;
	    				String localPath = messageItem.getUri().getPath().replace("file:///", "");
						String base64 = ActivityUtil.imageToBase64(localPath);
						jsonObject.put("content",base64);
	    			}
	    		}
	    		org.jivesoftware.smack.packet.Message msg = new org.jivesoftware.smack.packet.Message(chat.getParticipant(), org.jivesoftware.smack.packet.Message.Type.chat);
				msg.setPacketID(messageId);
				msg.setThread(chat.getThreadID());
				msg.setBody(jsonObject.toString());
				if(callBack!=null){
					callBack.messageId = messageId;
					operationMessageCallBackList(1, callBack);
				}
	        	// Unlike the group variant, the connection and chat are created before the try, so
	        	// exceptions from those steps are not caught here.
	        	chat.sendMessage(msg);
	        } catch (Exception e) {
				e.printStackTrace();
			}
        }else{
        	// Same offline handling as the group method: the built Message goes to onFailed, or
        	// the not-connected exception if building fails.
        	if(callBack!=null){
				ServerMessageException exception = new ServerMessageException("xmpp is not connected");
				try{
					String messageId = StringUtil.getUid();
					Chat chat = null;
			        ChatManager cm = ChatManager.getInstanceFor(XmppConnection.getConnection());
			        chat = cm.createChat(tenantUserId + "@" + XmppConnection.SERVER_DOMAIN, null);
			        
					MessageTag messageTag = content.getClass().getAnnotation(MessageTag.class);
		    		String objectName = messageTag.value();
		    		String contentJson = new String(content.encode());
		    		JSONObject jsonObject = new JSONObject(contentJson);
		    		jsonObject.putOpt("objectName", objectName);
		    		jsonObject.putOpt("sendTime", System.currentTimeMillis());
		    		
		    		if("RC:LBSMsg".equals(objectName) || "RC:ImgMsg".equals(objectName) || "RC:VcMsg".equals(objectName)){
		    			if("RC:LBSMsg".equals(objectName)){
		    				LocationMessage messageItem = (LocationMessage)content;
		    				String filePath = messageItem.getImgUri().getPath().replace("file:///", "");
		    				String base64 = ActivityUtil.imageToBase64(filePath);
		    				jsonObject.put("content",base64);
		    			}else if("RC:ImgMsg".equals(objectName)){
		    				ImageMessage messageItem = (ImageMessage)content;
							String localPath = messageItem.getThumUri().getPath().replace("file:///", "");
							String base64 = ActivityUtil.imageToBase64(localPath);
							jsonObject.put("content",base64);
		    			}else{
		    				VoiceMessage messageItem = (VoiceMessage)content;
		    				String localPath = messageItem.getUri().getPath().replace("file:///", "");
							String base64 = ActivityUtil.imageToBase64(localPath);
							jsonObject.put("content",base64);
		    			}
		    		}
		    		org.jivesoftware.smack.packet.Message msg = new org.jivesoftware.smack.packet.Message(chat.getParticipant(), org.jivesoftware.smack.packet.Message.Type.chat);
					msg.setPacketID(messageId);
					msg.setThread(chat.getThreadID());
					msg.setBody(jsonObject.toString());
					callBack.onFailed(callBack.messageId, msg);
				}catch(Exception ex){
					ex.printStackTrace();
					callBack.onFailed(callBack.messageId, exception);
				}
			}
        }
	}
	
	/**
	 * 发送消息回执确认
	 */
	public synchronized void sendSureMessage(String address, String messageId){
		
		try{
			if(XmppConnection.isConnected() && XmppConnection.getConnection() != null){
				// Stays empty if a group address contains no "@", and the receipt is then sent
				// with an empty recipient.
				String confrimAddress = "";
				
				// Any address containing "group" takes the group branch; the bare id before the
				// marker is sent to the confirm subdomain.
				if(address.contains("group")){//群组消息
					
					if(address.contains("@group")){
						confrimAddress = address.split("@group")[0] + "@confirm." + XmppConnection.SERVER_DOMAIN;
					}else if(address.contains("@confirm.group")){
						confrimAddress = address.split("@confirm.group")[0] + "@confirm." + XmppConnection.SERVER_DOMAIN;
					}else if(address.contains("@")){
						confrimAddress = address.split("@")[0] + "@confirm." + XmppConnection.SERVER_DOMAIN;
					}
				}else{
					if(!address.contains("@confirm")){
						address = address.replaceFirst("@", "@confirm.");
					}
					confrimAddress = address;
					if(confrimAddress.endsWith("/mobile")){
						confrimAddress = confrimAddress.replace("/mobile", "");
					}
					if(confrimAddress.contains("auxiliaryservice")){
						String des1 = confrimAddress.replace("auxiliaryservice.", "");
						if(des1.contains("/")){
							confrimAddress = des1.split("/")[0];
						}
					}
				}
				// The receipt is a headline message with no body; the packet ID set to messageId
				// is what identifies the message being confirmed.
				org.jivesoftware.smack.packet.Message msg = new org.jivesoftware.smack.packet.Message(confrimAddress, org.jivesoftware.smack.packet.Message.Type.headline);
				msg.setPacketID(messageId);
				
				try {
					XmppConnection.getConnection().sendPacket(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Single synchronized entry point for the callback list: 1 registers a callback, 2 resolves
	 * one from a reply Message, and 3 runs the timeout sweep. Every list change goes through here.
	 */
	public synchronized void operationMessageCallBackList(int what, Object object){
		try{
			switch (what) {
			case 1:
				// The sweeping thread is started lazily by the first registration after it was
				// stopped, so at most one thread is referenced at a time.
				if(timeOutThread == null){
					timeOutThread = new TimeOutThread();
					timeOutThread.start();
				}
				messagesCallBackList.add((OnMessageSendStatueCallBack)object);
				break;
				
			case 2:
				// Code 2 expects an android.os.Message whose data Bundle holds the id under
				// "messageId"; the reply payload is taken from message.obj.
				Message message = (Message)object;
				String id = "";
				if(message.getData() == null){
					
				}else{
					// A missing key yields "", which matches only a callback whose messageId is
					// "".
					id = message.getData().getString("messageId","");
				}
				// 复制一份列表再遍历，避免ConcurrentModificationException
				List<OnMessageSendStatueCallBack> originalMessagesCallBackList = new LinkedList<OnMessageSendStatueCallBack>();
				originalMessagesCallBackList.addAll(messagesCallBackList);
				for(OnMessageSendStatueCallBack callBack : originalMessagesCallBackList){
					if(id.equals(callBack.messageId)){
						callBack.onScuccess(id, message.obj);
						// Only the first callback with a matching id is resolved and removed; a
						// duplicate id would stay pending until it times out.
						messagesCallBackList.remove(callBack);
						break;
					}
				}
				break;

			case 3:
				if(messagesCallBackList != null && !messagesCallBackList.isEmpty()){
					long currentTime = System.currentTimeMillis();
					List<OnMessageSendStatueCallBack> callBacks = new LinkedList<OnMessageSendStatueCallBack>();
					for(OnMessageSendStatueCallBack item : messagesCallBackList){
						// A callback times out once more than 120000 ms (2 minutes) have passed
						// since its sendTime. With a sweep every 60 seconds, a callback is failed
						// between about 120 and 180 seconds after sendTime.
						if(currentTime - item.sendTime > 120000){
							Exception exception= new TimeOutException("send xmpp message time out");
							item.onFailed(item.messageId, exception);
							callBacks.add(item);
						}
					}
					// Removal happens after the loop, from a separate list, so the list is not
					// modified while it is being iterated.
					for(OnMessageSendStatueCallBack callBack : callBacks){
						messagesCallBackList.remove(callBack);
					}
				}else{
					// 没有等待的回调时停止超时检查线程
					if(timeOutThread != null){
						// Interrupting a sleeping TimeOutThread throws inside sleep and ends its
						// loop; the thread stops only on a tick that finds the list empty.
						timeOutThread.interrupt();
					}
					timeOutThread = null;
				}
			// Case 3 has no break and falls through to default, which only breaks.
			default:
				break;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Created with the no-argument Handler constructor, so handleMessage runs on the Looper of the
	 * thread that constructed the singleton, and timeout callbacks fire there.
	 */
	private Handler outTimeHandler = new Handler(){

		@Override
		public void handleMessage(android.os.Message msg) {
			// The message content is ignored; every tick simply triggers the code 3 sweep.
			operationMessageCallBackList(3, null);
		}
		
	};
	
	/**
	 * 每分钟触发一次回调超时检查
	 */
	class TimeOutThread extends Thread{
		@Override
		public void run() {
			try{
				while(true){
					// Sleeps one minute between ticks; the loop has no exit other than an
					// exception such as the InterruptedException raised by code 3's interrupt.
					Thread.sleep(60000);
					outTimeHandler.sendEmptyMessage(0);
				}
			}catch(Exception e){
				// An interrupt ends up here and the thread finishes after printing the trace.
				e.printStackTrace();
			}
		}
	}
	

	/**
	 * 设置PC登录状态
	 */
	public synchronized void setPCloginstatus(String status , OnMessageSendStatueCallBack callBack){
		
		try{
			
			if(XmppConnection.isConnected() && XmppConnection.getConnection() != null){
				
				PCLoginMsgIQ pcLoginMsgIQ = new PCLoginMsgIQ(status);
				
				// "login" is sent as GET and "close" as SET; any other status leaves the IQ's type
				// as constructed.
				if("login".equals(status)){
					
					pcLoginMsgIQ.setType(IQ.Type.GET);
					
				}else if("close".equals(status)){
					
					pcLoginMsgIQ.setType(IQ.Type.SET);
				}
				
				if(callBack!=null){
					callBack.messageId = pcLoginMsgIQ.getPacketID();
					operationMessageCallBackList(1, callBack);
				}
				
				XmppConnection.getConnection().sendPacket(pcLoginMsgIQ);
				
			}else{
				if(callBack!=null){
					ServerMessageException exception = new ServerMessageException("xmpp is not connected");
					callBack.onFailed(callBack.messageId, exception);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 注销推送
	 */
	public synchronized void unRegisterPush(OnMessageSendStatueCallBack callBack){
		try{
			if(XmppConnection.isConnected() && XmppConnection.getConnection() != null){
				// A SET request with no arguments; it uses the same register-then-send pattern.
				UnRegisterPushIQ unRegisterPushIQ = new UnRegisterPushIQ();
				unRegisterPushIQ.setType(IQ.Type.SET);
				if(callBack!=null){
					callBack.messageId = unRegisterPushIQ.getPacketID();
					operationMessageCallBackList(1, callBack);
				}
				XmppConnection.getConnection().sendPacket(unRegisterPushIQ);
			}else{
				if(callBack!=null){
					ServerMessageException exception = new ServerMessageException("xmpp is not connected");
					callBack.onFailed(callBack.messageId, exception);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 修改组管理员
	 */
	public synchronized void changeGroupAdmin(String groupId,String userId,OnMessageSendStatueCallBack callBack){
		
		try{
			if(XmppConnection.isConnected() && XmppConnection.getConnection() != null){
				// Builds a SET request naming the group and the user it assigns as admin.
				ChangeGroupAdminIQ changeGroupAdminIQ = new ChangeGroupAdminIQ(groupId,userId);
				changeGroupAdminIQ.setType(IQ.Type.SET);
				if(callBack!=null){
					callBack.messageId = changeGroupAdminIQ.getPacketID();
					operationMessageCallBackList(1, callBack);
				}
				XmppConnection.getConnection().sendPacket(changeGroupAdminIQ);
			}else{
				if(callBack!=null){
					ServerMessageException exception = new ServerMessageException("xmpp is not connected");
					callBack.onFailed(callBack.messageId, exception);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 修改组图标
	 */
	public synchronized void changeGroupIcon(String groupId,String imgUrl,OnMessageSendStatueCallBack callBack){
		try{
			if(XmppConnection.isConnected() && XmppConnection.getConnection() != null){
				// Sends the new icon URL for the group as a SET request.
				ChangeGroupIconIQ changeGroupIconIQ = new ChangeGroupIconIQ(groupId,imgUrl);
				changeGroupIconIQ.setType(IQ.Type.SET);
				if(callBack!=null){
					callBack.messageId = changeGroupIconIQ.getPacketID();
					operationMessageCallBackList(1, callBack);
				}
				XmppConnection.getConnection().sendPacket(changeGroupIconIQ);
			}else{
				if(callBack!=null){
					ServerMessageException exception = new ServerMessageException("xmpp is not connected");
					callBack.onFailed(callBack.messageId, exception);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/*
	 * 请求组权限设置
	 */
	public synchronized void getGroupPremission(OnMessageSendStatueCallBack callBack){
		try{
			if(XmppConnection.isConnected() && XmppConnection.getConnection() != null){
				
				// GET request with no arguments; the reply is delivered to the callback through
				// code 2.
				requestGroupPerssmionIQ requestGroupPerssmionIQ = new requestGroupPerssmionIQ();
				
				requestGroupPerssmionIQ.setType(IQ.Type.GET);
				
				if(callBack!=null){
					callBack.messageId = requestGroupPerssmionIQ.getPacketID();
					operationMessageCallBackList(1, callBack);
				}
				XmppConnection.getConnection().sendPacket(requestGroupPerssmionIQ);
			}else{
				if(callBack!=null){
					ServerMessageException exception = new ServerMessageException("xmpp is not connected");
					callBack.onFailed(callBack.messageId, exception);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/*
	 * 获取用户在线状态
	 */
    public synchronized void getUserOnLineStatus(List<String> userId, OnMessageSendStatueCallBack xmppCallBack){
    	try{
			if(XmppConnection.isConnected() && XmppConnection.getConnection() != null){
				
				// One GET request carries the whole list of user ids, so a single callback
				// receives the status for all of them.
				GetUserOnLineStatusIQ getUserOnLineStatus = new GetUserOnLineStatusIQ(userId);
				
				getUserOnLineStatus.setType(IQ.Type.GET);
				
				if(xmppCallBack!=null){
					xmppCallBack.messageId = getUserOnLineStatus.getPacketID();
					operationMessageCallBackList(1, xmppCallBack);
				}
				XmppConnection.getConnection().sendPacket(getUserOnLineStatus);
			}else{
				if(xmppCallBack!=null){
					ServerMessageException exception = new ServerMessageException("xmpp is not connected");
					xmppCallBack.onFailed(xmppCallBack.messageId, exception);
				}
			}
    	}catch(Exception e){
    		e.printStackTrace();
    	}
	}

}
