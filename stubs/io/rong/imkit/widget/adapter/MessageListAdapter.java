// Stand-in for the IM cloud UI kit adapter io.rong.imkit.widget.adapter.MessageListAdapter (vendor SDK served by no
// registry): one row per message; the content is drawn by the MessageProvider registered for its type; a failed
// sent message shows a warning mark that reports to the OnItemHandlerListener.
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

public class MessageListAdapter extends BaseAdapter {

    public interface OnItemHandlerListener {
        void onWarningViewClick(int position, Message message, View v);
    }

    private final Context context;
    private final List<UIMessage> items = new ArrayList<UIMessage>();
    private OnItemHandlerListener itemHandlerListener;

    public MessageListAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemHandlerListener(OnItemHandlerListener listener) {
        itemHandlerListener = listener;
    }

    public void add(UIMessage m) {
        items.add(m);
    }

    public void add(UIMessage m, int position) {
        items.add(position, m);
    }

    public void addCollection(List<UIMessage> list) {
        items.addAll(list);
    }

    public void removeAll() {
        items.clear();
    }

    public void remove(int position) {
        items.remove(position);
    }

    public int findPosition(long messageId) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getMessageId() == messageId) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public UIMessage getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getMessageId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final UIMessage ui = items.get(position);
        final Message message = ui.getMessage();
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setPadding(8, 8, 8, 8);
        boolean mine = message.getMessageDirection() == Message.MessageDirection.SEND;
        // the row's provider is the one of the content it binds (the row's; the stored message may have changed since)
        IContainerItemProvider.MessageProvider<?> provider = ui.getContent() == null || RongContext.getInstance() == null ? null
                : RongContext.getInstance().getMessageTemplate(ui.getContent().getClass());
        ProviderTag tag = provider == null ? null : provider.getClass().getAnnotation(ProviderTag.class);
        if (tag != null && tag.hide()) {
            return new View(context);
        }
        row.setGravity(tag != null && tag.centerInHorizontal() ? Gravity.CENTER_HORIZONTAL : (mine ? Gravity.END : Gravity.START));
        View content;
        if (provider != null) {
            // As in the kit's item layout, the provider's view sits in a content frame three levels below
            // the row (the app's providers reach the row as the view's fourth ancestor while binding).
            FrameLayout holder = new FrameLayout(context);
            LinearLayout inner = new LinearLayout(context);
            LinearLayout outer = new LinearLayout(context);
            LinearLayout item = new LinearLayout(context);
            content = provider.newView(context, holder);
            if (content.getParent() == null) {
                holder.addView(content);
            }
            inner.addView(holder);
            outer.addView(inner);
            item.addView(outer);
            provider.bindView(content, position, ui);
            final IContainerItemProvider.MessageProvider<?> p = provider;
            final View c = content;
            holder.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    RongIM.ConversationBehaviorListener l = RongIM.getInstance().getConversationBehaviorListener();
                    if (l == null || !l.onMessageClick(context, c, message)) {
                        p.onItemClick(c, position, ui);
                    }
                }
            });
            holder.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    RongIM.ConversationBehaviorListener l = RongIM.getInstance().getConversationBehaviorListener();
                    if (l == null || !l.onMessageLongClick(context, c, message)) {
                        p.onItemLongClick(c, position, ui);
                    }
                    return true;
                }
            });
            content = item;
        } else {
            TextView t = new TextView(context);
            t.setText(message.getObjectName() == null ? "" : "[" + message.getObjectName() + "]");
            content = t;
        }
        if (mine && message.getSentStatus() == Message.SentStatus.FAILED && (tag == null || tag.showWarning())) {
            TextView warning = new TextView(context);
            warning.setText("!");
            warning.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (itemHandlerListener != null) {
                        itemHandlerListener.onWarningViewClick(position, message, v);
                    }
                }
            });
            row.addView(warning);
        }
        row.addView(content);
        return row;
    }
}
