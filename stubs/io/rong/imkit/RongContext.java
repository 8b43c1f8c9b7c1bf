// Stand-in for the IM cloud UI kit context io.rong.imkit.RongContext (vendor SDK served by no registry): the kit's
// context wrapper, event bus, background executor, provider registry and notification cache.
package io.rong.imkit;

import android.content.Context;
import android.content.ContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.rong.eventbus.EventBus;
import io.rong.imkit.model.ConversationProviderTag;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imkit.widget.provider.TextInputProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

public class RongContext extends ContextWrapper {
    private static RongContext sContext;

    private final EventBus eventBus = new EventBus();
    private final ExecutorService background = Executors.newSingleThreadExecutor();
    private final Map<Class<? extends MessageContent>, IContainerItemProvider.MessageProvider<?>> messageProviders =
            new HashMap<Class<? extends MessageContent>, IContainerItemProvider.MessageProvider<?>>();
    private final Map<String, IContainerItemProvider.ConversationProvider<UIConversation>> conversationProviders =
            new HashMap<String, IContainerItemProvider.ConversationProvider<UIConversation>>();
    private final Map<Conversation.ConversationType, List<InputProvider.ExtendProvider>> extendProviders =
            new HashMap<Conversation.ConversationType, List<InputProvider.ExtendProvider>>();
    private InputProvider.MainInputProvider primaryInputProvider;
    private InputProvider.MainInputProvider secondaryInputProvider;
    private RongIM.ConversationListBehaviorListener conversationListBehaviorListener;
    private String currentTargetId;

    /** Conversations whose notifications are held back, by ConversationKey.getKey(). */
    public final NotificationCache mNotificationCache = new NotificationCache();

    public static class NotificationCache {
        public final Map<String, Object> map = new ConcurrentHashMap<String, Object>();
    }

    private RongContext(Context base) {
        super(base);
    }

    static void init(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // one kit context a process (a new Application is a new process)
        if (sContext == null || sContext.getBaseContext() != app) {
            sContext = new RongContext(app);
            sContext.primaryInputProvider = new TextInputProvider(sContext);
            sContext.secondaryInputProvider = new io.rong.imkit.widget.provider.VoiceInputProvider(sContext);
            sContext.registerMessageTemplate(new io.rong.imkit.widget.provider.TextMessageItemProvider());
            sContext.registerMessageTemplate(new io.rong.imkit.widget.provider.ImageMessageItemProvider());
            sContext.registerMessageTemplate(new io.rong.imkit.widget.provider.InfoNotificationMsgItemProvider());
            sContext.registerMessageTemplate(new io.rong.imkit.widget.provider.LocationMessageItemProvider());
        }
    }

    public static RongContext getInstance() {
        return sContext;
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    public void executorBackground(Runnable runnable) {
        background.execute(runnable);
    }

    // ------------------------------------------------------------------ providers

    public void registerMessageTemplate(IContainerItemProvider.MessageProvider<?> provider) {
        ProviderTag tag = provider.getClass().getAnnotation(ProviderTag.class);
        if (tag != null) {
            messageProviders.put(tag.messageContent(), provider);
        }
    }

    public IContainerItemProvider.MessageProvider<?> getMessageTemplate(Class<? extends MessageContent> type) {
        return messageProviders.get(type);
    }

    public ProviderTag getMessageProviderTag(Class<? extends MessageContent> type) {
        IContainerItemProvider.MessageProvider<?> p = messageProviders.get(type);
        return p == null ? null : p.getClass().getAnnotation(ProviderTag.class);
    }

    public void registerConversationTemplate(IContainerItemProvider.ConversationProvider<UIConversation> provider) {
        ConversationProviderTag tag = provider.getClass().getAnnotation(ConversationProviderTag.class);
        if (tag != null) {
            conversationProviders.put(tag.conversationType(), provider);
        }
    }

    public IContainerItemProvider.ConversationProvider<UIConversation> getConversationTemplate(String type) {
        return conversationProviders.get(type);
    }

    public ConversationProviderTag getConversationProviderTag(String type) {
        IContainerItemProvider.ConversationProvider<UIConversation> p = conversationProviders.get(type);
        return p == null ? null : p.getClass().getAnnotation(ConversationProviderTag.class);
    }

    public void setPrimaryInputProvider(InputProvider.MainInputProvider provider) {
        primaryInputProvider = provider;
    }

    public InputProvider.MainInputProvider getPrimaryInputProvider() {
        return primaryInputProvider;
    }

    public void setSecondaryInputProvider(InputProvider.MainInputProvider provider) {
        secondaryInputProvider = provider;
    }

    public InputProvider.MainInputProvider getSecondaryInputProvider() {
        return secondaryInputProvider;
    }

    public void resetInputExtensionProvider(Conversation.ConversationType type, InputProvider.ExtendProvider[] providers) {
        List<InputProvider.ExtendProvider> list = new ArrayList<InputProvider.ExtendProvider>();
        if (providers != null) {
            for (InputProvider.ExtendProvider p : providers) {
                list.add(p);
            }
        }
        extendProviders.put(type, list);
    }

    public List<InputProvider.ExtendProvider> getRegisteredExtendProviderList(Conversation.ConversationType type) {
        List<InputProvider.ExtendProvider> list = extendProviders.get(type);
        return list == null ? new ArrayList<InputProvider.ExtendProvider>() : list;
    }

    // ------------------------------------------------------------------ listeners and state

    public void setConversationListBehaviorListener(RongIM.ConversationListBehaviorListener listener) {
        conversationListBehaviorListener = listener;
    }

    public RongIM.ConversationListBehaviorListener getConversationListBehaviorListener() {
        return conversationListBehaviorListener;
    }

    public RongIM.ConversationBehaviorListener getConversationBehaviorListener() {
        return RongIM.getInstance().getConversationBehaviorListener();
    }

    public UserInfo getUserInfoFromCache(String userId) {
        return RongUserInfoManager.getInstance().getUserInfo(userId);
    }

    public String getCurrentTargetId() {
        return currentTargetId;
    }

    public void setCurrentTargetId(String targetId) {
        currentTargetId = targetId;
    }
}
