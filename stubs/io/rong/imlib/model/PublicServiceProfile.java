// Stand-in for the IM cloud SDK class io.rong.imlib.model.PublicServiceProfile (vendor SDK served by no registry).
package io.rong.imlib.model;

import android.net.Uri;

public class PublicServiceProfile {
    private String targetId;
    private String name;
    private Uri portraitUri;
    private Conversation.ConversationType conversationType;

    public PublicServiceProfile(String targetId, String name, Uri portraitUri, Conversation.ConversationType type) {
        this.targetId = targetId;
        this.name = name;
        this.portraitUri = portraitUri;
        this.conversationType = type;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getName() {
        return name;
    }

    public Uri getPortraitUri() {
        return portraitUri;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }
}
