/*
 * Builds and fills the rows of the Rong IM conversation list for private conversations. newView
 * inflates a row and caches its child views in a ViewHolder kept as the view's tag; bindView reads
 * that holder back and sets the title, time, preview text, send-status icon, read mark and
 * do-not-disturb icon from a UIConversation. The title comes from a name lookup keyed by the
 * message's extra field, from a notice type list, or from the conversation title as given. The
 * preview depends on the target id: drafts, workflow items, "|notice|-2" items and
 * "@auxiliaryservice" items each get their own text. getTitle and getPortraitUri answer from
 * Rong's user-info cache.
 */
package com.calvivik.view.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvivik.view.EMobileApplication;
import com.calvivik.view.R;
import com.calvivik.view.rongmessage.AttachmentDownLoadMsg;
import com.calvivik.view.rongmessage.CustomShareMessage;
import com.calvivik.view.rongmessage.RCPublicNoticeMessage;
import com.calvivik.view.rongmessage.ShakeMessage;
import com.calvivik.view.rongmessage.ShareUserInfoCardMsg;
import com.calvivik.view.sqlite.SQLTransaction;
import com.calvivik.view.util.ActivityUtil;
import com.calvivik.view.util.Constants;
import com.calvivik.view.util.StringUtil;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.ConversationProviderTag;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.utils.AndroidEmoji;
import io.rong.imkit.utils.RongDateUtils;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.DiscussionNotificationMessage;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;

@ConversationProviderTag(conversationType = "private", portraitPosition = 1)
public class NewPrivateConversationProvider implements IContainerItemProvider.ConversationProvider<UIConversation> {
	/**
	 * Holds the row's child views so bindView can reach them through the tag without searching the
	 * layout again.
	 */
	class ViewHolder {
		TextView title;
		TextView time;
		TextView content;
		ImageView notificationBlockImage;
		ImageView readStatus;

	}
	/**
	 * Current user's id from the "ryudid" preference. It is loaded on the first bind that has a
	 * non-empty title and reused by later binds of this provider.
	 */
	private String ryudid;
	@Override
	public View newView(Context context, ViewGroup parent) {
		// Inflates without a parent and stores the holder as the view tag; bindView casts that tag
		// back, so every view it binds must come from here.
		View view = LayoutInflater.from(context).inflate(R.layout.rc_item_base_conversation, null);
		ViewHolder holder = new ViewHolder();
		holder.title = (TextView) view.findViewById(R.id.rc_conversation_title);
		holder.time = (TextView) view.findViewById(R.id.rc_conversation_time);
		holder.content = (TextView) view.findViewById(R.id.rc_conversation_content);
		holder.notificationBlockImage = (ImageView) view.findViewById(R.id.rc_conversation_msg_block);
		holder.readStatus = (ImageView) view.findViewById(R.id.rc_conversation_status);
		view.setTag(holder);
		return view;
	}

	@Override
	public void bindView(View v, int position, UIConversation data) {
		// A null conversation only clears the three text fields; icon visibilities keep whatever a
		// previous bind set.
		ViewHolder holder = (ViewHolder) v.getTag();
		if (data == null) {
			holder.title.setText((CharSequence) null);
			holder.time.setText((CharSequence) null);
			holder.content.setText((CharSequence) null);
		} else {
			/**
			 * 会话界面 名称显示 通过 userid转换为 用户名显示
			 */
			String title = data.getUIConversationTitle();
			String name = "";
			// With no title, the name is resolved from the extra field of the last message's
			// content; an unmatched content type leaves the id null.
			if (StringUtil.isEmpty(title)) {
				String ryid = null;
				MessageContent content = data.getMessageContent();
				if (content instanceof TextMessage) {
					TextMessage textMessage = (TextMessage) content;
					ryid = textMessage.getExtra();
				} else if (content instanceof ImageMessage) {
					ImageMessage imageMessage = (ImageMessage) content;
					ryid = imageMessage.getExtra();
				} else if (content instanceof LocationMessage) {
					LocationMessage locationMessage = (LocationMessage) content;
					ryid = locationMessage.getExtra();
				} else if (content instanceof CustomShareMessage) {
					CustomShareMessage customShareMessage = (CustomShareMessage) content;
					ryid = customShareMessage.getExtra();
				} else if (content instanceof VoiceMessage) {
					VoiceMessage voiceMessage = (VoiceMessage) content;
					ryid = voiceMessage.getExtra();
				} else if (content instanceof RCPublicNoticeMessage) {
					RCPublicNoticeMessage rcPublicNoticeMessage = (RCPublicNoticeMessage) content;
					ryid = rcPublicNoticeMessage.getExtra();
				} else if (content instanceof AttachmentDownLoadMsg) {
					AttachmentDownLoadMsg attachmentDownLoadMsg = (AttachmentDownLoadMsg) content;
					ryid = attachmentDownLoadMsg.getExtra();
				} else if (content instanceof ShareUserInfoCardMsg) {
					ShareUserInfoCardMsg shareUserInfoCardMsg = (ShareUserInfoCardMsg) content;
					ryid = shareUserInfoCardMsg.getExtra();
				} else if (content instanceof NewRichContentMessage) {
					NewRichContentMessage newRichContentMessage = (NewRichContentMessage) content;
					ryid = newRichContentMessage.getExtra();
				} else if (content instanceof ShakeMessage) {
					ShakeMessage shakeMessage = (ShakeMessage) content;
					ryid = shakeMessage.getExtra();
				}

				// The lookup gets both the conversation target id and the extra value, which may
				// be null.
				name = ActivityUtil.getNameByRYID(data.getConversationTargetId(), ryid);
				holder.title.setText(name);
			} else {
				if (ryudid == null) {
					ryudid = EMobileApplication.mPref.getString("ryudid", "");
				}
				// Titles containing the current user's id are replaced with a name looked up from
				// the message extra, using the same type checks as above.
				if (title.contains(ryudid)) {
					MessageContent content = data.getMessageContent();
					String ryid = null;
					if (content instanceof TextMessage) {
						TextMessage textMessage = (TextMessage) content;
						ryid = textMessage.getExtra();
					} else if (content instanceof ImageMessage) {
						ImageMessage imageMessage = (ImageMessage) content;
						ryid = imageMessage.getExtra();
					} else if (content instanceof LocationMessage) {
						LocationMessage locationMessage = (LocationMessage) content;
						ryid = locationMessage.getExtra();
					} else if (content instanceof CustomShareMessage) {
						CustomShareMessage customShareMessage = (CustomShareMessage) content;
						ryid = customShareMessage.getExtra();
					} else if (content instanceof VoiceMessage) {
						VoiceMessage voiceMessage = (VoiceMessage) content;
						ryid = voiceMessage.getExtra();
					} else if (content instanceof RCPublicNoticeMessage) {
						RCPublicNoticeMessage rcPublicNoticeMessage = (RCPublicNoticeMessage) content;
						ryid = rcPublicNoticeMessage.getExtra();
					} else if (content instanceof AttachmentDownLoadMsg) {
						AttachmentDownLoadMsg attachmentDownLoadMsg = (AttachmentDownLoadMsg) content;
						ryid = attachmentDownLoadMsg.getExtra();
					} else if (content instanceof ShareUserInfoCardMsg) {
						ShareUserInfoCardMsg shareUserInfoCardMsg = (ShareUserInfoCardMsg) content;
						ryid = shareUserInfoCardMsg.getExtra();
					} else if (content instanceof NewRichContentMessage) {
						NewRichContentMessage newRichContentMessage = (NewRichContentMessage) content;
						ryid = newRichContentMessage.getExtra();
					}

					name = ActivityUtil.getNameByRYID(data.getConversationTargetId(), ryid);
					holder.title.setText(name);
				} else {
					String titleName = title;
					//提醒类会话的标题取自消息类型列表
					if(data.getConversationTargetId().contains("|notice") && titleName.equals(v.getContext().getString(R.string.remind)) && (!data.getConversationTargetId().endsWith("|notice|-2") && !data.getConversationTargetId().endsWith("|notice|-1"))){
						List<Map<String, String>> typeList = Constants.messageTypes;
						if(typeList!=null && typeList.size()>0){
							for (Map<String, String> item : typeList) {
								if(data.getConversationTargetId().equals(item.get("id"))){
									titleName = item.get("typename");
									break;
								}
							}
						}
					}
					holder.title.setText(titleName);
				}
			}

			// Set to false only in the "|notice|-2" branch with no unread messages, which hides
			// the time at the end of the bind.
			boolean showContent=true;
			// A time of 0 means there is none to show, so the field is hidden but keeps its space
			// in the layout.
			if (0==data.getUIConversationTime()) {
				holder.time.setVisibility(View.INVISIBLE);
			} else {
				holder.time.setVisibility(View.VISIBLE);
				/**
				 * 会话列表日期格式化
				 */
				String date_str = RongDateUtils.getConversationListFormatDate(new Date(data.getUIConversationTime()));
				holder.time.setText(date_str);
			}

			// 草稿
			boolean draft = !StringUtil.isEmpty(data.getDraft());

			// A draft replaces the preview: a colored draft label, a space, then the draft text,
			// with the read mark hidden.
			if (draft) {
				SpannableStringBuilder builder = new SpannableStringBuilder();
				SpannableString draftSpannable = new SpannableString(v.getContext().getString(R.string.rc_message_content_draft));
				// The color span covers just the label, from 0 to its length, so the draft text
				// after it keeps the default color.
				draftSpannable.setSpan(new ForegroundColorSpan(v.getContext().getResources().getColor(R.color.rc_draft_color)), 0, draftSpannable.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				builder.append(draftSpannable).append(" ").append(data.getDraft());

				try {
					if (data.getMessageContent() instanceof TextMessage) {
						// Emoji are converted only when the last message is a TextMessage; any
						// exception here is printed and the builder is still shown.
						AndroidEmoji.ensure((Spannable) builder);
					}
				} catch (Exception e) {

					e.printStackTrace();
				}

				holder.content.setText(builder);
				holder.readStatus.setVisibility(View.GONE);
			} else {


				/**
				 * 是否设置了开启已读回执的功能
				 */
				boolean readReceipt = RongIMClient.getInstance().getReadReceipt();
				// When read receipts are off, the read mark's visibility is not touched by this
				// bind.
				if (readReceipt) {
					// 单聊已读显示
					if (data.getSentStatus() == Message.SentStatus.READ && data.getConversationType().getName().equals(Conversation.ConversationType.PRIVATE.getName()) && data.getConversationSenderId().equals(RongIM.getInstance().getRongIMClient().getCurrentUserId())) {
						holder.readStatus.setVisibility(View.VISIBLE);
					} else {
						holder.readStatus.setVisibility(View.GONE);
					}
				}

				//工作流通知内容反转义HTML
				if (data.getConversationTargetId() != null && data.getConversationTargetId().contains("wf|")) {
					// Workflow target ids containing "wf|" get HTML entities decoded, so "&amp;"
					// shows as "&"; setting a String drops any spans the content had.
					String contentRet = StringEscapeUtils.unescapeHtml4(data.getConversationContent().toString());
					holder.content.setText(contentRet);
				} else if(data.getConversationTargetId().endsWith("|notice|-2")) {//小e消息过滤
					// With no unread messages a fixed tip replaces the content and the time is
					// hidden later; otherwise the content is shown with emoji handling.
					if (data.getUnReadMessageCount() <= 0) {
						holder.content.setText(v.getContext().getString(R.string.samll_e_tip));
						showContent = false;
					} else {
						Spannable spannable = data.getConversationContent();
						try {
							if (data.getMessageContent() instanceof TextMessage) {
								AndroidEmoji.ensure(spannable);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						holder.content.setText(spannable);
					}
				} else if (data.getConversationTargetId().endsWith("@auxiliaryservice")) {// 特殊功能处理
					MessageContent auxiliaryservicemsg = data.getMessageContent();
					// For a shake message the sender's name, read from the local database, is put
					// before the "shake you" text; without a name only that text is shown.
					if (auxiliaryservicemsg instanceof ShakeMessage) {
						String userid = data.getConversationSenderId();
						String name1 = SQLTransaction.getInstance().queryNameByID(userid);
						if (StringUtil.isNotEmpty(name1)) {
							holder.content.setText(name1 + EMobileApplication.mApplication.getApplicationContext().getString(R.string.shake_you));
						} else {
							holder.content.setText(EMobileApplication.mApplication.getApplicationContext().getString(R.string.shake_you));
						}
					} else if (auxiliaryservicemsg instanceof DiscussionNotificationMessage) {
						Spannable spannable = data.getConversationContent();
						// An empty discussion-notification preview is rebuilt from the message
						// itself.
						if (StringUtil.isEmpty(spannable.toString())) {
							holder.content.setText(ActivityUtil.getDiscussionNotifyMessageContent(v.getContext(), (DiscussionNotificationMessage) auxiliaryservicemsg));
						} else {
							holder.content.setText(spannable);
						}
					} else {
						String userid = data.getConversationSenderId();
						String name1 = SQLTransaction.getInstance().queryNameByID(userid);
						Spannable spannable = data.getConversationContent();
						if (StringUtil.isNotEmpty(name1)) {
							// Other auxiliary messages are shown as "name:content" when the sender
							// has a local name, e.g. "Ann:hello"; the concatenation turns the
							// content into plain text before emoji handling.
							SpannableStringBuilder builder = SpannableStringBuilder.valueOf(name1 + ":" + spannable);
							try {
								if (data.getMessageContent() instanceof TextMessage) {
									AndroidEmoji.ensure(builder);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							holder.content.setText(builder);
						} else {
							try {
								if (auxiliaryservicemsg instanceof TextMessage) {
									AndroidEmoji.ensure(spannable);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							holder.content.setText(spannable);
						}
					}
				} else {
					// All other conversations show the content as given, with emoji handling for
					// text messages.
					Spannable spannable = data.getConversationContent();
					try {
						if (data.getMessageContent() instanceof TextMessage) {
							AndroidEmoji.ensure(spannable);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					holder.content.setText(spannable);
				}
			}

			ProviderTag tag = null;
			// The provider tag of the message's class decides whether a send-status warning may be
			// shown; with no context or no content it stays null.
			if (RongContext.getInstance() != null && data.getMessageContent() != null) {
				tag = RongContext.getInstance().getMessageProviderTag(data.getMessageContent().getClass());
			}

			// An icon is considered only while sending or after a failure, and only if the tag
			// asks for warnings.
			if (data.getSentStatus() != null && (data.getSentStatus() == Message.SentStatus.FAILED || data.getSentStatus() == Message.SentStatus.SENDING) && tag != null && tag.showWarning()) {
				int size = (int) v.getContext().getResources().getDimension(R.dimen.rc_message_send_status_image_size);
				Drawable drawable = null;

				// A draft suppresses both icons, because the draft label then leads the preview.
				if (data.getSentStatus() == Message.SentStatus.FAILED && TextUtils.isEmpty(data.getDraft())) {
					drawable = v.getContext().getResources().getDrawable(R.drawable.rc_conversation_list_msg_send_failure);
				} else if (data.getSentStatus() == Message.SentStatus.SENDING && TextUtils.isEmpty(data.getDraft())) {
					drawable = v.getContext().getResources().getDrawable(R.drawable.rc_conversation_list_msg_sending);
				}
				if (drawable != null) {
					// Bounds must be set because setCompoundDrawables, unlike its intrinsic-bounds
					// variant, draws with the bounds already on the drawable.
					drawable.setBounds(0, 0, size, size);
					holder.content.setCompoundDrawablePadding(10);
					holder.content.setCompoundDrawables(drawable, null, null, null);
				}
			} else {

				// Clears any icon left on a reused row from an earlier bind.
				holder.content.setCompoundDrawables(null, null, null, null);
			}

			// The notification status is read from a second tag key on the row; when none is
			// stored the block icon is hidden.
			Conversation.ConversationNotificationStatus status = (Conversation.ConversationNotificationStatus) v.getTag(R.id.tag_first);

			if (status != null && status.equals(Conversation.ConversationNotificationStatus.DO_NOT_DISTURB)) {
				// A gathered conversation hides the block icon even under do-not-disturb.
				if(data.getConversationGatherState()){
					holder.notificationBlockImage.setVisibility(View.GONE);
				} else {
					holder.notificationBlockImage.setVisibility(View.VISIBLE);
				}
			} else {
				holder.notificationBlockImage.setVisibility(View.GONE);
			}

			// Runs after the time was set above, so the visibility chosen here is the one the row
			// ends with.
			if (showContent) {
				holder.time.setVisibility(View.VISIBLE);
			} else {
				holder.time.setVisibility(View.INVISIBLE);
			}

		}
	}

	/**
	 * Always returns null; no summary is built from the conversation.
	 */
	public Spannable getSummary(UIConversation data) {
		return null;
	}

	/**
	 * 会话界面 名称显示 通过 userid转换为 用户名显示
	 */
	@Override
	public String getTitle(String userId) {
		// Returns the cached user's name, or the user id itself when the cache has no entry.
		String name = "";
		if (RongContext.getInstance().getUserInfoFromCache(userId) != null) {
			name = RongContext.getInstance().getUserInfoFromCache(userId).getName();
		} else {
			name = userId;
		}
		return name;
	}

	@Override
	public Uri getPortraitUri(String userId) {
		// Returns null when the user is not in the cache; otherwise the cached portrait URI.
		if (RongContext.getInstance().getUserInfoFromCache(userId) == null) {
			return null;
		} else
			return RongContext.getInstance().getUserInfoFromCache(userId).getPortraitUri();
	}

}
