// Stand-in for the IM cloud UI kit interface io.rong.imkit.widget.provider.IContainerItemProvider (vendor SDK served by no registry).
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.net.Uri;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.MessageContent;

/** Renders one row of a list (a message bubble or a conversation). */
public interface IContainerItemProvider<T> {
    View newView(Context context, ViewGroup group);

    void bindView(View v, int position, T data);

    /** Renders the content of one message type (bound by @ProviderTag). */
    abstract class MessageProvider<K extends MessageContent> implements IContainerItemProvider<UIMessage> {

        @Override
        @SuppressWarnings("unchecked")
        public final void bindView(View v, int position, UIMessage message) {
            bindView(v, position, (K) message.getContent(), message);
        }

        public abstract void bindView(View v, int position, K content, UIMessage message);

        public abstract Spannable getContentSummary(K data);

        @SuppressWarnings("unchecked")
        public Spannable getSummary(MessageContent data) {
            return getContentSummary((K) data);
        }

        public void onItemClick(View view, int position, K content, UIMessage message) {
        }

        public void onItemLongClick(View view, int position, K content, UIMessage message) {
        }

        @SuppressWarnings("unchecked")
        public final void onItemClick(View view, int position, UIMessage message) {
            onItemClick(view, position, (K) message.getContent(), message);
        }

        @SuppressWarnings("unchecked")
        public final void onItemLongClick(View view, int position, UIMessage message) {
            onItemLongClick(view, position, (K) message.getContent(), message);
        }
    }

    /** Renders a conversation row (bound by @ConversationProviderTag). */
    interface ConversationProvider<T> extends IContainerItemProvider<T> {
        String getTitle(String id);

        Uri getPortraitUri(String id);
    }
}
