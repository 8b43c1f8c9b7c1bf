/*
 * Registers with RongIM in one pass. It registers fifteen message content classes so incoming
 * bodies decode to them, thirteen message templates that draw messages, and one conversation
 * template. It then sets the "+" panel for private chats and for discussions. The two panels share
 * eleven providers; private chats add three of their own and discussions add two.
 */
package com.calvivik.view.rongmessage;

import com.calvivik.view.voice.SwVoiceInputProvider;
import com.calvivik.view.widget.AttachmentDownloadMsgProvider;
import com.calvivik.view.widget.CancelCloudMessageProvider;
import com.calvivik.view.widget.CloudShareInputProvider;
import com.calvivik.view.widget.CollectionExtendProvider;
import com.calvivik.view.widget.CustomShareMsgProvider;
import com.calvivik.view.widget.CustomerCardInputProvider;
import com.calvivik.view.widget.DingCommondMsgProvider;
import com.calvivik.view.widget.DiscussionTouPiaoExtendProvider;
import com.calvivik.view.widget.DocMsgInputProvider;
import com.calvivik.view.widget.FileInputProvider;
import com.calvivik.view.widget.FlowMsgInputProvider;
import com.calvivik.view.widget.MiConversationExtendProvider;
import com.calvivik.view.widget.NewImageExtendProvider;
import com.calvivik.view.widget.NewImageMessageProvider;
import com.calvivik.view.widget.NewPrivateConversationProvider;
import com.calvivik.view.widget.NewRichContentMessage;
import com.calvivik.view.widget.NewRichContentMsgProvider;
import com.calvivik.view.widget.NewTextMessageItemProvider;
import com.calvivik.view.widget.NewVideoExtendProvider;
import com.calvivik.view.widget.NewVoiceInputProvider;
import com.calvivik.view.widget.NewVoiceMessageItemProvider;
import com.calvivik.view.widget.NoticeInputProvider;
import com.calvivik.view.widget.NoticeMessageItemProvider;
import com.calvivik.view.widget.PenPaintInputProvider;
import com.calvivik.view.widget.ShakeExtendProvider;
import com.calvivik.view.widget.ShakeMessageProvider;
import com.calvivik.view.widget.ShareUserInfoCardMsgProvider;
import com.calvivik.view.widget.UserCardInputProvider;
import com.calvivik.view.widget.VoteInfomationMsgProvider;
import com.calvivik.view.widget.VoteMessageProvider;

import android.content.Context;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.model.Conversation;

/**
 * 注册自定义消息类型、消息展示模板、会话模板和“+”面板的扩展功能（RongIM.init 之后调用一次）。
 * Private chats get shake, secret chat and voice call; discussions get notices and votes; both get the rest.
 */
public class RongMessageRegistry {

	public static void register(Context context) {
		// The ContentExtraMessage subclasses registered here each have the MessageTag and the
		// byte[] constructor that RongIM uses to turn an incoming body into an object.
		RongIM.registerMessageType(AttachmentDownLoadMsg.class);
		RongIM.registerMessageType(CustomShareMessage.class);
		RongIM.registerMessageType(VoteMessage.class);
		RongIM.registerMessageType(ShakeMessage.class);
		RongIM.registerMessageType(ShareUserInfoCardMsg.class);
		// MsgStatusTagMessage, QuiteDiscussionMsg and ClearUnReadCountMessage use flag NONE.
		// Registering them lets them be decoded on receipt even though they are never saved or
		// counted.
		RongIM.registerMessageType(MsgStatusTagMessage.class);
		RongIM.registerMessageType(RCPublicNoticeMessage.class);
		RongIM.registerMessageType(CommonNotifyMsg.class);
		RongIM.registerMessageType(QuiteDiscussionMsg.class);
		RongIM.registerMessageType(ClearUnReadCountMessage.class);
		RongIM.registerMessageType(CommonTypeMessage.class);
		RongIM.registerMessageType(VoteInfomationNotifyMessage.class);
		RongIM.registerMessageType(CancelCloudShareMessage.class);
		RongIM.registerMessageType(SystemMessage.class);
		RongIM.registerMessageType(NewRichContentMessage.class);

		// Message templates are registered after the message types. NewVoiceMessageItemProvider is
		// the only template built with the Context passed in; the others take no arguments.
		RongIM.registerMessageTemplate(new NewTextMessageItemProvider());
		RongIM.registerMessageTemplate(new NewImageMessageProvider());
		RongIM.registerMessageTemplate(new NewVoiceMessageItemProvider(context));
		RongIM.registerMessageTemplate(new AttachmentDownloadMsgProvider());
		RongIM.registerMessageTemplate(new CustomShareMsgProvider());
		RongIM.registerMessageTemplate(new VoteMessageProvider());
		RongIM.registerMessageTemplate(new VoteInfomationMsgProvider());
		RongIM.registerMessageTemplate(new ShakeMessageProvider());
		RongIM.registerMessageTemplate(new ShareUserInfoCardMsgProvider());
		RongIM.registerMessageTemplate(new NoticeMessageItemProvider());
		RongIM.registerMessageTemplate(new DingCommondMsgProvider());
		RongIM.registerMessageTemplate(new CancelCloudMessageProvider());
		RongIM.registerMessageTemplate(new NewRichContentMsgProvider());
		// A conversation template sets how a conversation entry is drawn, as distinct from the
		// message templates above.
		RongIM.registerConversationTemplate(new NewPrivateConversationProvider());

		// Fetched once and passed to all twenty-seven extension providers below; it has to exist
		// already when this runs.
		RongContext rc = RongContext.getInstance();
		// resetInputExtensionProvider replaces the whole panel for the type, so the panel holds
		// exactly the providers in this array, in this order. Each type gets its own provider
		// instances; none are shared with the discussion list.
		RongIM.resetInputExtensionProvider(Conversation.ConversationType.PRIVATE, new InputProvider.ExtendProvider[]{
				new NewImageExtendProvider(rc), new NewVideoExtendProvider(rc), new FileInputProvider(rc),
				new NewVoiceInputProvider(rc), new PenPaintInputProvider(rc), new DocMsgInputProvider(rc),
				new FlowMsgInputProvider(rc), new CloudShareInputProvider(rc), new UserCardInputProvider(rc),
				new CustomerCardInputProvider(rc), new CollectionExtendProvider(rc), new ShakeExtendProvider(rc),
				new MiConversationExtendProvider(rc), new SwVoiceInputProvider(rc)});
		// The first eleven entries repeat the private list, and NoticeInputProvider and
		// DiscussionTouPiaoExtendProvider are the discussion-only ones. A provider meant for both
		// panels has to be added to both arrays.
		RongIM.resetInputExtensionProvider(Conversation.ConversationType.DISCUSSION, new InputProvider.ExtendProvider[]{
				new NewImageExtendProvider(rc), new NewVideoExtendProvider(rc), new FileInputProvider(rc),
				new NewVoiceInputProvider(rc), new PenPaintInputProvider(rc), new DocMsgInputProvider(rc),
				new FlowMsgInputProvider(rc), new CloudShareInputProvider(rc), new UserCardInputProvider(rc),
				new CustomerCardInputProvider(rc), new CollectionExtendProvider(rc), new NoticeInputProvider(rc),
				new DiscussionTouPiaoExtendProvider(rc)});
	}
}
