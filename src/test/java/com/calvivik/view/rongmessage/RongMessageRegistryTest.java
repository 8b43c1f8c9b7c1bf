/*
 * Checks the Rong IM SDK as the application leaves it at start. Each app message type must survive
 * encode followed by RongIMClient.decode, and each app item provider must be the template
 * registered for the content type its ProviderTag names. Types and providers are listed by hand,
 * so a new one must be added to TYPES or to the providers array to be covered.
 */
package com.calvivik.view.rongmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.calvivik.view.widget.AttachmentDownloadMsgProvider;
import com.calvivik.view.widget.CancelCloudMessageProvider;
import com.calvivik.view.widget.CustomShareMsgProvider;
import com.calvivik.view.widget.DingCommondMsgProvider;
import com.calvivik.view.widget.NewImageMessageProvider;
import com.calvivik.view.widget.NewRichContentMessage;
import com.calvivik.view.widget.NewRichContentMsgProvider;
import com.calvivik.view.widget.NewTextMessageItemProvider;
import com.calvivik.view.widget.NewVoiceMessageItemProvider;
import com.calvivik.view.widget.NoticeMessageItemProvider;
import com.calvivik.view.widget.ShakeMessageProvider;
import com.calvivik.view.widget.ShareUserInfoCardMsgProvider;
import com.calvivik.view.widget.VoteInfomationMsgProvider;
import com.calvivik.view.widget.VoteMessageProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import io.rong.imkit.RongContext;
import io.rong.imkit.model.ProviderTag;
import io.rong.imlib.MessageTag;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.MessageContent;

/** The app's own message types and item providers, as the application registers them at start. */
@RunWith(RobolectricTestRunner.class)
public class RongMessageRegistryTest {

	/**
	 * Each listed class needs a no-argument constructor for newInstance and a MessageTag
	 * annotation, or the loop throws instead of asserting.
	 */
	@SuppressWarnings("unchecked")
	private static final Class<? extends MessageContent>[] TYPES = new Class[]{AttachmentDownLoadMsg.class,
			CancelCloudShareMessage.class, ClearUnReadCountMessage.class, CommonNotifyMsg.class, CommonTypeMessage.class,
			CustomShareMessage.class, MsgStatusTagMessage.class, QuiteDiscussionMsg.class, RCPublicNoticeMessage.class,
			ShakeMessage.class, ShareUserInfoCardMsg.class, SystemMessage.class, VoteInfomationNotifyMessage.class,
			VoteMessage.class, NewRichContentMessage.class};

	/** Every app type, sent as its objectName and encode()d JSON, comes back as itself with all its fields. */
	@Test
	public void everyAppTypeDecodesToItselfWithAllFields() throws Exception {
		for (Class<? extends MessageContent> type : TYPES) {
			MessageContent out = type.newInstance();
			for (Field f : fields(type)) {
				// Each String field gets text made from its own name, with a space, non-ASCII
				// characters and quotes. A dropped or swapped field, or escaping lost in the JSON,
				// therefore shows up as a mismatch. "extra" instead gets a JSON object text
				// holding msg_id and name.
				f.set(out, f.getName().equals("extra") ? "{\"msg_id\":\"u-1\",\"name\":\"张三\"}" : f.getName() + " 值 \"q\"");
			}
			String objectName = type.getAnnotation(MessageTag.class).value();
			// The MessageTag value is what selects the class on decode, as for a message received
			// by name and bytes.
			MessageContent in = RongIMClient.getInstance().decode(objectName, out.encode());
			assertNotNull(objectName, in);
			assertSame(type, in.getClass());
			for (Field f : fields(type)) {
				// The assertion message names type and field, e.g. "objectName.content", so a
				// failure points at the lost field.
				assertEquals(objectName + "." + f.getName(), f.get(out), f.get(in));
			}
		}
		// An unregistered objectName must decode to null rather than throw or return a default
		// type.
		assertNull(RongIMClient.getInstance().decode("FW:NoSuchMsg", "{}".getBytes("UTF-8")));
	}

	/** Each message type is drawn by the app's provider, the SDK's text/image/voice ones replaced by the app's. */
	@Test
	public void eachProviderIsTheTemplateOfItsType() {
		Class<?>[] providers = {AttachmentDownloadMsgProvider.class, CancelCloudMessageProvider.class,
				CustomShareMsgProvider.class, DingCommondMsgProvider.class, NewImageMessageProvider.class,
				NewRichContentMsgProvider.class, NewTextMessageItemProvider.class, NewVoiceMessageItemProvider.class,
				NoticeMessageItemProvider.class, ShakeMessageProvider.class, ShareUserInfoCardMsgProvider.class,
				VoteInfomationMsgProvider.class, VoteMessageProvider.class};
		for (Class<?> p : providers) {
			// The provider's ProviderTag names the content type it draws. The template registered
			// for that type must be exactly this class, so an SDK default left in place fails
			// assertSame.
			Class<? extends MessageContent> type = p.getAnnotation(ProviderTag.class).messageContent();
			assertNotNull(p.getSimpleName(), RongContext.getInstance().getMessageTemplate(type));
			assertSame(p.getSimpleName(), p, RongContext.getInstance().getMessageTemplate(type).getClass());
		}
	}

	/**
	 * Only non-static String fields declared on the type itself are returned; inherited ones are
	 * not. setAccessible lets private fields be written and read.
	 */
	private static java.util.List<Field> fields(Class<?> type) {
		java.util.List<Field> r = new java.util.ArrayList<Field>();
		for (Field f : type.getDeclaredFields()) {
			if (f.getType() == String.class && !Modifier.isStatic(f.getModifiers())) {
				f.setAccessible(true);
				r.add(f);
			}
		}
		return r;
	}
}
