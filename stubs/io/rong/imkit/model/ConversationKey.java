// Stand-in for the IM cloud UI kit model io.rong.imkit.model.ConversationKey (vendor SDK served by no registry).
package io.rong.imkit.model;

import io.rong.imlib.model.Conversation;

/** Key of a conversation in the kit's caches: "targetId|typeValue". */
public class ConversationKey {
    private String key;
    private String targetId;
    private Conversation.ConversationType type;

    private ConversationKey() {
    }

    public static ConversationKey obtain(String targetId, Conversation.ConversationType type) {
        if (targetId == null || type == null) {
            return null;
        }
        ConversationKey k = new ConversationKey();
        k.targetId = targetId;
        k.type = type;
        k.key = targetId + "|" + type.getValue();
        return k;
    }

    public String getKey() { return key; }
    public String getTargetId() { return targetId; }
    public Conversation.ConversationType getType() { return type; }
}
