/*
 * Singleton whose methods reach the store through db(), which chooses the store on every call, so
 * a change of getCoverInstall switches store between calls. Received messages go through
 * MessageOperate, which inserts the row and then lets touchConversation keep the conversation's
 * unread count and last time. Read paths rebuild IM SDK Message and Conversation objects from
 * string columns, using parseInt/parseLong that never throw. Discussion records come from message
 * bodies or from the XMPP server via requestDiscussionToLocation, which writes the group, its
 * conversation and its title.
 */
package com.calvivik.view.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calvivik.view.push.xmpp.OnMessageSendStatueCallBack;
import com.calvivik.view.push.xmpp.XmppClient;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.InformationNotificationMessage;

/**
 * Openfire 模式下的本地消息存储
 * Keeps conversations (RCT_CONVERSATION), messages (RCT_MESSAGE) and discussions (RCT_GROUP) of the Openfire
 * mode. The tables live in the IM SDK's storage file when ActivityUtil.getCoverInstall() is set, otherwise in
 * the EM database (EM_DataBase creates them). Conversation columns used: extra_column1 = unread count,
 * extra_column2 = notification status ("0" do not disturb, else notify). Message columns: extra_column1 = the
 * message's uid (packet id); read_status "1" = read.
 */
public class MessageDatabaseManager {
	private static final String CONVERSATION = "RCT_CONVERSATION";
	private static final String MESSAGE = "RCT_MESSAGE";
	private static final String GROUP = "RCT_GROUP";

	private static MessageDatabaseManager instance;

	public static MessageDatabaseManager getInstance() {
		if (instance == null) {
			instance = new MessageDatabaseManager();
		}
		return instance;
	}

	/** Result of a discussion lookup. */
	public interface CreateDiscussionCallback {
		void onComplete(Discussion discussion);

		void onFailure(int errorCode);
	}

	/** Hears each message the Openfire receiver stores; left = messages still to come. */
	public interface OnReceiveMessageListener {
		void onReceived(Message message, int left);
	}

	/**
	 * The result may be null; every method that calls this checks for null and returns an empty
	 * value or does nothing.
	 */
	private SQLiteDatabase db() {
		if (ActivityUtil.getCoverInstall()) {
			return RongIM_DBHelper.getRongIM_DBHelper().getSQLDatabase();
		}
		return EM_DBHelper.getEMDBHelper().getSQLDatabase();
	}

	/** Primary key column of RCT_MESSAGE: "id" in the SDK's storage, "recodeId" in the EM database. */
	public String getMessagePrimaryKey() {
		return ActivityUtil.getCoverInstall() ? "id" : "recodeId";
	}

	// ------------------------------------------------------------------ messages

	/**
	 * Stores a received message and moves its conversation to the top with one more unread. Returns the new
	 * message's id (0 when it could not be stored).
	 */
	public int MessageOperate(Message message, String categoryId) {
		SQLiteDatabase db = db();
		if (db == null || message == null) {
			return 0;
		}
		String targetId = message.getTargetId();
		long now = System.currentTimeMillis();
		ContentValues v = new ContentValues();
		v.put("target_id", targetId);
		v.put("category_id", categoryId);
		// Direction is stored as "1" for sent and "2" for everything else, received included.
		v.put("message_direction", message.getMessageDirection() == Message.MessageDirection.SEND ? "1" : "2");
		v.put("clazz_name", message.getObjectName());
		byte[] data = message.getContent() == null ? null : message.getContent().encode();
		// content holds the encoded body as text; getMessageAfterId decodes it again using
		// clazz_name, so both columns must be written together.
		v.put("content", data == null ? "" : new String(data));
		v.put("sender_id", message.getSenderUserId());
		// A zero sent time falls back to now, so rows stored here never carry a send_time of 0.
		v.put("send_time", Long.toString(message.getSentTime() == 0 ? now : message.getSentTime()));
		v.put("receive_time", Long.toString(now));
		// "30" is written when the message has no sent status.
		v.put("send_status", message.getSentStatus() == null ? "30" : Integer.toString(message.getSentStatus().getValue()));
		v.put("read_status", "0");
		v.put("extra_content", message.getExtra());
		// The uid in extra_column1 is the key that the withdraw, send-time and card-cancel updates
		// use later.
		v.put("extra_column1", message.getUId());
		long id = db.insert(MESSAGE, null, v);
		// A failed insert returns 0 before the conversation is touched, so the unread count only
		// moves for stored rows.
		if (id < 0) {
			return 0;
		}
		// Only messages not sent by this user add an unread; a sent one still updates last_time,
		// which moves the conversation up the list.
		boolean counted = message.getMessageDirection() != Message.MessageDirection.SEND;
		touchConversation(db, targetId, categoryId, now, counted);
		return (int) id;
	}

	/**
	 * Upsert keyed by target_id alone. An existing row keeps its category and only gets last_time
	 * and the unread count, for example "4" becomes "5" when addUnread is set. A missing row is
	 * created unpinned with 1 or 0 unread.
	 */
	private void touchConversation(SQLiteDatabase db, String targetId, String categoryId, long time, boolean addUnread) {
		Cursor c = db.rawQuery("select extra_column1 from " + CONVERSATION + " where target_id=?", new String[]{targetId});
		try {
			if (c.moveToFirst()) {
				// An empty or non-numeric count reads as 0, so a bad value restarts the count
				// instead of throwing.
				int unread = parseInt(c.getString(0));
				ContentValues v = new ContentValues();
				v.put("last_time", Long.toString(time));
				v.put("extra_column1", Integer.toString(addUnread ? unread + 1 : unread));
				db.update(CONVERSATION, v, "target_id=?", new String[]{targetId});
			} else {
				ContentValues v = new ContentValues();
				v.put("target_id", targetId);
				v.put("category_id", categoryId);
				v.put("is_top", "0");
				v.put("last_time", Long.toString(time));
				v.put("extra_column1", addUnread ? "1" : "0");
				db.insert(CONVERSATION, null, v);
			}
		} finally {
			c.close();
		}
	}

	/**
	 * Null or unparsable text gives 0 instead of an exception.
	 */
	private static int parseInt(String s) {
		try {
			return s == null ? 0 : Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Replaces a message (found by its uid, in the store and among the IM client's messages of the
	 * conversation) by the withdraw notice. Returns whether a message was replaced.
	 */
	public boolean updateMessageForWithDraw(InformationNotificationMessage notice, String msgId, String targetId) {
		if (StringUtil.isEmpty(msgId) || notice == null) {
			return false;
		}
		boolean updated = false;
		SQLiteDatabase db = db();
		if (db != null) {
			ContentValues v = new ContentValues();
			v.put("clazz_name", "RC:InfoNtf");
			v.put("content", new String(notice.encode()));
			// Matches within the given target by stored uid, or by the id appearing anywhere in
			// the stored body text; any SQL error counts as no update.
			try {
				updated = db.update(MESSAGE, v, "target_id=? and (extra_column1=? or content like ?)",
						new String[]{targetId, msgId, "%" + msgId + "%"}) > 0;
			} catch (Exception e) {
				updated = false;
			}
		}
		// This pass runs even without a database, over the private and discussion history of
		// targetId, and any match here also makes the result true.
		for (Conversation.ConversationType type : new Conversation.ConversationType[]{Conversation.ConversationType.PRIVATE, Conversation.ConversationType.DISCUSSION}) {
			for (Message m : RongIMClient.getInstance().getHistoryMessages(type, targetId, -1, Integer.MAX_VALUE)) {
				if (matches(m, msgId)) {
					m.setContent(notice);
					m.setObjectName("RC:InfoNtf");
					updated = true;
					Conversation c = RongIMClient.getInstance().getConversation(type, targetId);
					// Compared by message id so that only a conversation whose latest message is
					// this one gets its preview replaced.
					if (c != null && c.getLatestMessageId() == m.getMessageId()) {
						// the conversation list's preview no longer shows the withdrawn message
						c.setLatestMessage(notice);
						c.setObjectName("RC:InfoNtf");
					}
				}
			}
		}
		return updated;
	}

	/**
	 * Tries three matches, cheapest first: the uid equals msgId, the extra contains it as a
	 * substring, or the encoded content contains it.
	 */
	private static boolean matches(Message m, String msgId) {
		if (msgId.equals(m.getUId()) || (m.getExtra() != null && m.getExtra().contains(msgId))) {
			return true;
		}
		MessageContent content = m.getContent();
		byte[] data = content == null ? null : content.encode();
		return data != null && new String(data).contains(msgId);
	}

	/** A shared object's card was cancelled: the stored message becomes the "FW:InfoNtf" notice. */
	public void updateMessageForCommonTypeMsg(String msgId) {
		SQLiteDatabase db = db();
		if (db == null || StringUtil.isEmpty(msgId)) {
			return;
		}
		ContentValues v = new ContentValues();
		v.put("clazz_name", "FW:InfoNtf");
		// msgId is compared with both the primary key column and the uid column, so a caller may
		// pass either; only clazz_name changes, and the stored content stays.
		db.update(MESSAGE, v, getMessagePrimaryKey() + "=? or extra_column1=?", new String[]{msgId, msgId});
	}

	/** The server's time stamp of a sent message (by uid) replaces the local one. */
	public void updateMessageSendTime(long time, String msgId, String objectName) {
		SQLiteDatabase db = db();
		if (db == null || StringUtil.isEmpty(msgId)) {
			return;
		}
		ContentValues v = new ContentValues();
		v.put("send_time", Long.toString(time));
		// Matches uid and object name together, so a message of another type that shares the uid
		// keeps its time.
		db.update(MESSAGE, v, "extra_column1=? and clazz_name=?", new String[]{msgId, objectName});
	}

	/** Messages of a conversation sent at or after sendTime, oldest first. */
	public List<Message> getMessageAfterId(String targetId, String sendTime) {
		List<Message> list = new ArrayList<Message>();
		SQLiteDatabase db = db();
		if (db == null) {
			return list;
		}
		// send_time is stored as text, so the filter and the ordering cast it to integer;
		// otherwise "999" would sort after "1000". A null sendTime means from 0, which returns the
		// whole conversation.
		Cursor c = db.rawQuery("select " + getMessagePrimaryKey() + ", target_id, category_id, message_direction, clazz_name, content, sender_id, send_time, extra_content, extra_column1, read_status from "
				+ MESSAGE + " where target_id=? and cast(send_time as integer)>=? order by cast(send_time as integer)",
				new String[]{targetId, sendTime == null ? "0" : sendTime});
		try {
			while (c.moveToNext()) {
				Message m = new Message();
				m.setMessageId(c.getInt(0));
				m.setTargetId(c.getString(1));
				// category_id and message_direction are parsed back into the SDK enums; a bad
				// value reaches setValue as 0.
				m.setConversationType(Conversation.ConversationType.setValue(parseInt(c.getString(2))));
				m.setMessageDirection(Message.MessageDirection.setValue(parseInt(c.getString(3))));
				m.setObjectName(c.getString(4));
				String content = c.getString(5);
				// The stored object name chooses the content class for decoding; a null content
				// decodes from an empty array.
				m.setContent(RongIMClient.getInstance().decode(c.getString(4), content == null ? new byte[0] : content.getBytes()));
				m.setObjectName(c.getString(4));
				m.setSenderUserId(c.getString(6));
				m.setSentTime(parseLong(c.getString(7)));
				m.setExtra(c.getString(8));
				m.setUId(c.getString(9));
				// read_status "1" becomes received status 1, and anything else becomes 0.
				m.setReceivedStatus(new Message.ReceivedStatus("1".equals(c.getString(10)) ? 1 : 0));
				list.add(m);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * Same rule as parseInt, used for time stamps.
	 */
	private static long parseLong(String s) {
		try {
			return s == null ? 0 : Long.parseLong(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	// ------------------------------------------------------------------ conversations

	/** Whether a conversation with this target is stored. */
	public boolean searchConversationByTargetId(String targetId) {
		SQLiteDatabase db = db();
		if (db == null || targetId == null) {
			return false;
		}
		Cursor c = db.rawQuery("select count(*) from " + CONVERSATION + " where target_id=?", new String[]{targetId});
		try {
			return c.moveToFirst() && c.getInt(0) > 0;
		} finally {
			c.close();
		}
	}

	/** The stored conversation of this target and category, or an empty one. */
	public Conversation getConversionByTargetID(String targetId, String categoryId) {
		// Never returns null: with no row or no database, the result carries only the target and
		// the type parsed from categoryId.
		Conversation conversation = Conversation.obtain(Conversation.ConversationType.setValue(parseInt(categoryId)), targetId, "");
		SQLiteDatabase db = db();
		if (db == null) {
			return conversation;
		}
		Cursor c = db.rawQuery("select conversation_title, is_top, draft_message, last_time, extra_column1, extra_column2 from " + CONVERSATION
				+ " where target_id=? and category_id=?", new String[]{targetId, categoryId});
		try {
			if (c.moveToFirst()) {
				fill(conversation, c);
			}
		} finally {
			c.close();
		}
		return conversation;
	}

	/**
	 * Reads columns 0 to 5 by position, so every query passed here must select title, top, draft,
	 * last time, unread and notify in that order; later columns are ignored. A null title becomes
	 * "", and a missing or non-"0" notify value means NOTIFY.
	 */
	private static void fill(Conversation conversation, Cursor c) {
		conversation.setConversationTitle(c.getString(0) == null ? "" : c.getString(0));
		conversation.setTop("1".equals(c.getString(1)));
		conversation.setDraft(c.getString(2));
		conversation.setSentTime(parseLong(c.getString(3)));
		conversation.setUnreadMessageCount(parseInt(c.getString(4)));
		conversation.setNotificationStatus("0".equals(c.getString(5)) ? Conversation.ConversationNotificationStatus.DO_NOT_DISTURB
				: Conversation.ConversationNotificationStatus.NOTIFY);
	}

	/** Title of a stored conversation ("" when none). */
	public String getConversationTitle(String targetId) {
		SQLiteDatabase db = db();
		if (db == null || targetId == null) {
			return "";
		}
		Cursor c = db.rawQuery("select conversation_title from " + CONVERSATION + " where target_id=?", new String[]{targetId});
		try {
			return c.moveToFirst() && c.getString(0) != null ? c.getString(0) : "";
		} finally {
			c.close();
		}
	}

	/** Private and discussion conversations, top ones first, then the latest first. */
	public List<Conversation> getNewPriAndDisConversationList() {
		List<Conversation> list = new ArrayList<Conversation>();
		SQLiteDatabase db = db();
		if (db == null) {
			return list;
		}
		// Pinned rows (is_top "1") come first, then rows by last_time as a number; the type values
		// are bound as strings to match the text category_id.
		Cursor c = db.rawQuery("select conversation_title, is_top, draft_message, last_time, extra_column1, extra_column2, target_id, category_id from "
				+ CONVERSATION + " where category_id in (?, ?) order by is_top desc, cast(last_time as integer) desc",
				new String[]{Integer.toString(Conversation.ConversationType.PRIVATE.getValue()), Integer.toString(Conversation.ConversationType.DISCUSSION.getValue())});
		try {
			while (c.moveToNext()) {
				Conversation conversation = Conversation.obtain(Conversation.ConversationType.setValue(parseInt(c.getString(7))), c.getString(6), "");
				fill(conversation, c);
				list.add(conversation);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** The conversations a message can be forwarded to: private and discussion ones, leaving out secret chats. */
	public List<Conversation> getPriAndDisConversationListForResend() {
		List<Conversation> list = new ArrayList<Conversation>();
		for (Conversation c : getNewPriAndDisConversationList()) {
			// Targets ending in "|private" are left out, and so are null targets.
			if (c.getTargetId() != null && !c.getTargetId().endsWith("|private")) {
				list.add(c);
			}
		}
		return list;
	}

	/** Removes a conversation and its messages. */
	public boolean removeConversation(Conversation.ConversationType type, String targetId) {
		SQLiteDatabase db = db();
		if (db == null) {
			return false;
		}
		// Messages are deleted by target alone, whatever their type; the return value only reports
		// whether the conversation row was removed.
		db.delete(MESSAGE, "target_id=?", new String[]{targetId});
		return db.delete(CONVERSATION, "target_id=? and category_id=?", new String[]{targetId, Integer.toString(type.getValue())}) > 0;
	}

	/** content names the conversation whose unread messages another client of the user has read. */
	public void clearMessagesUnreadStatus(String targetId) {
		SQLiteDatabase db = db();
		if (db == null || targetId == null) {
			return;
		}
		// Both the unread counter and every message's read flag are reset, so the list badge and
		// getMessageAfterId agree.
		ContentValues v = new ContentValues();
		v.put("extra_column1", "0");
		db.update(CONVERSATION, v, "target_id=?", new String[]{targetId});
		ContentValues r = new ContentValues();
		r.put("read_status", "1");
		db.update(MESSAGE, r, "target_id=?", new String[]{targetId});
	}

	/** true when notifications of the conversation are on. */
	public boolean getConversationNotificationStatus(String targetId, Conversation.ConversationType type) {
		SQLiteDatabase db = db();
		if (db == null) {
			return true;
		}
		Cursor c = db.rawQuery("select extra_column2 from " + CONVERSATION + " where target_id=? and category_id=?",
				new String[]{targetId, Integer.toString(type.getValue())});
		try {
			// No row, or a null or non-"0" value, all read as notifications on; only an explicit
			// "0" means do not disturb.
			return !(c.moveToFirst() && "0".equals(c.getString(0)));
		} finally {
			c.close();
		}
	}

	/** Turns notifications of the conversation on (true) or off. */
	public void setConversationNotificationStatus(String targetId, Conversation.ConversationType type, boolean notify) {
		SQLiteDatabase db = db();
		if (db == null) {
			return;
		}
		ContentValues v = new ContentValues();
		v.put("extra_column2", notify ? "1" : "0");
		db.update(CONVERSATION, v, "target_id=? and category_id=?", new String[]{targetId, Integer.toString(type.getValue())});
	}

	/** A new conversation starts with notifications on. */
	public void insertConversationNotifyStatus(Conversation.ConversationType type, String targetId) {
		SQLiteDatabase db = db();
		if (db == null) {
			return;
		}
		ContentValues v = new ContentValues();
		v.put("extra_column2", "1");
		// Only rows whose extra_column2 is still null are set, so an earlier do-not-disturb choice
		// survives repeated calls; no row is created when the conversation is missing.
		db.update(CONVERSATION, v, "target_id=? and category_id=? and extra_column2 is null",
				new String[]{targetId, Integer.toString(type.getValue())});
	}

	// ------------------------------------------------------------------ discussions

	/** Stores a discussion named in a RC:DizNtf body (extension = member ids, operator = creator). */
	public void insertConversationAndDiscussionTable(JSONObject json, String groupId) {
		SQLiteDatabase db = db();
		if (db == null) {
			return;
		}
		// extension is a comma-separated id list, and the creator is put first unless already
		// listed. For example, extension "b,c" with operator "a" stores "a,b,c" with member_count
		// 3.
		String members = ActivityUtil.getDataFromJson(json, "extension");
		String creator = ActivityUtil.getDataFromJson(json, "operator");
		List<String> ids = new ArrayList<String>();
		if (StringUtil.isNotEmpty(members)) {
			ids.addAll(Arrays.asList(members.split(",")));
		}
		if (StringUtil.isNotEmpty(creator) && !ids.contains(creator)) {
			ids.add(0, creator);
		}
		saveGroup(db, groupId, ActivityUtil.getDataFromJson(json, "name"), creator, ids, null);
		// The conversation row is created or touched without an unread before the notify default
		// is applied, because that default only updates an existing row.
		touchConversation(db, groupId, Integer.toString(Conversation.ConversationType.DISCUSSION.getValue()), System.currentTimeMillis(), false);
		insertConversationNotifyStatus(Conversation.ConversationType.DISCUSSION, groupId);
	}

	/**
	 * Updates by group_id first and inserts only when no row matched. A null name, admin or icon
	 * leaves the old value in an update, while member_ids, member_count and create_time are
	 * rewritten on every save. A non-null name is also copied to the conversation title.
	 */
	private void saveGroup(SQLiteDatabase db, String groupId, String name, String adminId, List<String> members, String icon) {
		ContentValues v = new ContentValues();
		v.put("group_id", groupId);
		v.put("category_id", Integer.toString(Conversation.ConversationType.DISCUSSION.getValue()));
		if (name != null) {
			v.put("group_name", name);
		}
		if (adminId != null) {
			v.put("admin_id", adminId);
		}
		if (icon != null) {
			v.put("portrait_urls", icon);
		}
		v.put("member_ids", join(members));
		v.put("member_count", Integer.toString(members.size()));
		v.put("create_time", Long.toString(System.currentTimeMillis()));
		if (db.update(GROUP, v, "group_id=?", new String[]{groupId}) == 0) {
			db.insert(GROUP, null, v);
		}
		if (name != null) {
			ContentValues t = new ContentValues();
			t.put("conversation_title", name);
			db.update(CONVERSATION, t, "target_id=?", new String[]{groupId});
		}
	}

	/**
	 * Joins with commas and no spaces, the form that split(",") reads back; an empty list gives
	 * "".
	 */
	private static String join(List<String> ids) {
		StringBuilder sb = new StringBuilder();
		for (String id : ids) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(id);
		}
		return sb.toString();
	}

	/** The stored discussion, or null. */
	public Discussion getLocalDiscussion(String groupId) {
		SQLiteDatabase db = db();
		if (db == null || groupId == null) {
			return null;
		}
		Cursor c = db.rawQuery("select group_name, admin_id, member_ids from " + GROUP + " where group_id=?", new String[]{groupId});
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			List<String> ids = new ArrayList<String>();
			String members = c.getString(2);
			if (StringUtil.isNotEmpty(members)) {
				ids.addAll(Arrays.asList(members.split(",")));
			}
			return new Discussion(groupId, c.getString(0), c.getString(1), true, ids);
		} finally {
			c.close();
		}
	}

	/**
	 * Returns a modifiable copy, empty when the discussion is unknown, so callers can add and
	 * remove ids.
	 */
	private List<String> members(SQLiteDatabase db, String groupId) {
		Discussion d = getLocalDiscussion(groupId);
		return d == null ? new ArrayList<String>() : new ArrayList<String>(d.getMemberIdList());
	}

	public void addGroupMember(String groupId, List<String> userIds) {
		SQLiteDatabase db = db();
		if (db == null) {
			return;
		}
		List<String> ids = members(db, groupId);
		// Ids already present are skipped, so repeated adds do not raise member_count. If no group
		// row exists, the update changes nothing.
		for (String id : userIds) {
			if (!ids.contains(id)) {
				ids.add(id);
			}
		}
		ContentValues v = new ContentValues();
		v.put("member_ids", join(ids));
		v.put("member_count", Integer.toString(ids.size()));
		db.update(GROUP, v, "group_id=?", new String[]{groupId});
	}

	public void deleteGroupMember(String groupId, String userId) {
		SQLiteDatabase db = db();
		if (db == null) {
			return;
		}
		List<String> ids = members(db, groupId);
		// remove(Object) drops only the first equal id; an unknown id leaves the list unchanged,
		// but the list is still rewritten.
		ids.remove(userId);
		ContentValues v = new ContentValues();
		v.put("member_ids", join(ids));
		v.put("member_count", Integer.toString(ids.size()));
		db.update(GROUP, v, "group_id=?", new String[]{groupId});
	}

	public void updateGroupAdminById(String groupId, String adminId) {
		SQLiteDatabase db = db();
		if (db == null) {
			return;
		}
		ContentValues v = new ContentValues();
		v.put("admin_id", adminId);
		db.update(GROUP, v, "group_id=?", new String[]{groupId});
	}

	/** A discussion was renamed: group and conversation take the new name. */
	public void setGroupAndConversationTitle(String name, String groupId) {
		SQLiteDatabase db = db();
		if (db == null) {
			return;
		}
		ContentValues g = new ContentValues();
		g.put("group_name", name);
		db.update(GROUP, g, "group_id=?", new String[]{groupId});
		ContentValues t = new ContentValues();
		t.put("conversation_title", name);
		db.update(CONVERSATION, t, "target_id=?", new String[]{groupId});
	}

	/**
	 * Fetches a discussion from the XMPP server (members, name, admin, icon), stores it with its conversation
	 * and hands it to the callback (which may be null).
	 */
	public void requestDiscussionToLocation(final String groupId, final CreateDiscussionCallback callback) {
		XmppClient.getInstance().getGroupMembers(groupId, new OnMessageSendStatueCallBack() {
			@Override
			public void onScuccess(String messageId, Object bean) {
				try {
					// The reply may arrive as a JSONObject or as an object whose text is JSON; a
					// parse failure or any other exception reports -1.
					JSONObject json = bean instanceof JSONObject ? (JSONObject) bean : new JSONObject(String.valueOf(bean));
					List<String> ids = new ArrayList<String>();
					// members is read as a string holding a JSON array; a missing key gives an
					// empty list.
					JSONArray members = new JSONArray(json.optString("members", "[]"));
					for (int i = 0; i < members.length(); i++) {
						ids.add(members.optString(i));
					}
					String name = json.optString("groupName", "");
					String admin = json.optString("adminId", null);
					SQLiteDatabase db = db();
					if (db != null) {
						saveGroup(db, groupId, name, admin, ids, json.optString("icon", null));
						touchConversation(db, groupId, Integer.toString(Conversation.ConversationType.DISCUSSION.getValue()), System.currentTimeMillis(), false);
						// touchConversation has already run here, so the conversation row exists
						// for the title update and the notify default that follow.
						setGroupAndConversationTitle(name, groupId);
						insertConversationNotifyStatus(Conversation.ConversationType.DISCUSSION, groupId);
					}
					// The callback gets the fetched values even when nothing could be stored.
					if (callback != null) {
						callback.onComplete(new Discussion(groupId, name, admin, true, ids));
					}
				} catch (Exception e) {
					if (callback != null) {
						callback.onFailure(-1);
					}
				}
			}

			@Override
			public void onFailed(String messageId, Object bean) {
				if (callback != null) {
					callback.onFailure(-1);
				}
			}
		});
	}

	/** The stored discussion, else the one fetched from the server. */
	public void getDiscussionTitle(String groupId, CreateDiscussionCallback callback) {
		// The stored record is used only when it has a non-empty name; otherwise the server fetch
		// answers later. callback is called directly on this path, so it must be non-null here.
		Discussion d = getLocalDiscussion(groupId);
		if (d != null && StringUtil.isNotEmpty(d.getName())) {
			callback.onComplete(d);
		} else {
			requestDiscussionToLocation(groupId, callback);
		}
	}

	/**
	 * Makes sure the discussion's record (with its icon) is stored; fetches it from the server when it is
	 * missing or when the caller has no title for it. Returns the stored icon URL ("" when none).
	 */
	public String getDiscussionIcon(Context context, String groupId, boolean refresh) {
		SQLiteDatabase db = db();
		if (db == null || groupId == null) {
			return "";
		}
		String icon = null;
		Cursor c = db.rawQuery("select portrait_urls from " + GROUP + " where group_id=?", new String[]{groupId});
		try {
			if (c.moveToFirst()) {
				icon = c.getString(0);
			}
		} finally {
			c.close();
		}
		// The fetch is started but not awaited, so the icon returned is the one stored before the
		// call: a first call returns "", and later calls see the fetched URL.
		if (icon == null || refresh) {
			requestDiscussionToLocation(groupId, null);
		}
		return icon == null ? "" : icon;
	}
}
