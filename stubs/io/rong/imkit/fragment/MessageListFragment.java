// Stand-in for the IM cloud UI kit fragment io.rong.imkit.fragment.MessageListFragment (vendor SDK served by no
// registry): the messages of the current conversation, oldest first; new, sent, deleted and refreshed messages
// come in through the kit's EventBus; showing the list clears the conversation's unread count.
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.widget.ListView;

import java.util.Collections;
import java.util.List;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.Event;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

public class MessageListFragment extends UriFragment {
    private static final int PAGE = 30;
    private MessageListAdapter adapter;
    private ListView listView;
    private Conversation.ConversationType type;
    private String targetId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new MessageListAdapter(getActivity());
        if (RongContext.getInstance() != null) {
            RongContext.getInstance().getEventBus().register(this);
        }
    }

    /** The list is the conversation fragment's (it is there when the screen's onCreate looks it up): no view of its own. */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        listView = (ListView) getParentFragment().getView().findViewById(io.rong.imkit.R.id.rc_list);
        listView.setDivider(null);
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        listView.setAdapter(adapter);
        super.onActivityCreated(savedInstanceState);
    }

    public MessageListAdapter getAdapter() {
        return adapter;
    }

    public ListView getListView() {
        return listView;
    }

    @Override
    protected void initFragment(Uri uri) {
        String last = uri.getLastPathSegment();
        type = last == null ? null : Conversation.ConversationType.fromName(last);
        targetId = uri.getQueryParameter("targetId");
        reload();
    }

    private void reload() {
        if (type == null || targetId == null) {
            return;
        }
        List<Message> history = RongIMClient.getInstance().getHistoryMessages(type, targetId, -1, PAGE);
        Collections.reverse(history);
        adapter.removeAll();
        for (Message m : history) {
            adapter.add(UIMessage.obtain(m));
        }
        adapter.notifyDataSetChanged();
        RongIM.getInstance().clearMessagesUnreadStatus(type, targetId);
    }

    private boolean mine(Message m) {
        return m != null && m.getConversationType() == type && targetId != null && targetId.equals(m.getTargetId());
    }

    /** A message was sent (or its state changed). */
    public void onEventMainThread(Message m) {
        if (!mine(m)) {
            return;
        }
        if (adapter.findPosition(m.getMessageId()) < 0) {
            adapter.add(UIMessage.obtain(m));
        }
        adapter.notifyDataSetChanged();
    }

    public void onEventMainThread(Event.OnReceiveMessageEvent e) {
        Message m = e.getMessage();
        io.rong.imlib.MessageTag tag = m == null || m.getContent() == null ? null
                : m.getContent().getClass().getAnnotation(io.rong.imlib.MessageTag.class);
        if (tag != null && (tag.flag() & io.rong.imlib.MessageTag.ISPERSISTED) == 0) {
            // a command the store does not keep (a read receipt...) gets no row; the rows it may change are drawn anew
            adapter.notifyDataSetChanged();
            return;
        }
        if (!mine(m)) {
            return;
        }
        if (m.getMessageId() <= 0) {
            // not kept by the store (a withdraw notice that replaced the withdrawn message): show what is kept
            reload();
            return;
        }
        adapter.add(UIMessage.obtain(m));
        adapter.notifyDataSetChanged();
        if (isResumed()) {
            RongIM.getInstance().clearMessagesUnreadStatus(type, targetId);
        }
    }

    public void onEventMainThread(Event.OnReceiveMessageLeftEvent e) {
        if (e.getMessage() == null || mine(e.getMessage())) {
            reload();
        }
    }

    public void onEventMainThread(Event.MessageDeleteEvent e) {
        for (int id : e.getMessageIds()) {
            int p = adapter.findPosition(id);
            if (p >= 0) {
                adapter.remove(p);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /** Fork: the shown message messageId gets new content (e.g. withdrawn). */
    public void onEventMainThread(Event.OnRefreshMessageListEvent e) {
        try {
            int p = adapter.findPosition(Integer.parseInt(e.getMessageId()));
            if (p >= 0) {
                adapter.getItem(p).setContent(e.getContent());
                adapter.notifyDataSetChanged();
            }
        } catch (NumberFormatException ignored) {
        }
    }

    @Override
    public void onDestroy() {
        if (RongContext.getInstance() != null) {
            RongContext.getInstance().getEventBus().unregister(this);
        }
        super.onDestroy();
    }
}
