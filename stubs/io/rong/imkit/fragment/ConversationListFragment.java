// Stand-in for the IM cloud UI kit fragment io.rong.imkit.fragment.ConversationListFragment (vendor SDK served by
// no registry): the conversation list of the types named in its URI
// (rong://<pkg>/conversationlist?private=false&discussion=false; false = listed one by one). Rows are drawn by
// the ConversationProvider registered for the type when there is one. Taps go to the
// ConversationListBehaviorListener, else open the conversation.
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.Event;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.utils.RongDateUtils;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

public class ConversationListFragment extends UriFragment {
    private static boolean notCareItemUnread;
    private final List<UIConversation> items = new ArrayList<UIConversation>();
    private final List<Conversation.ConversationType> types = new ArrayList<Conversation.ConversationType>();
    private ListView listView;
    private final BaseAdapter adapter = new BaseAdapter() {
        public int getCount() {
            return items.size();
        }

        public UIConversation getItem(int position) {
            return items.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            UIConversation c = items.get(position);
            IContainerItemProvider.ConversationProvider<UIConversation> p = RongContext.getInstance() == null ? null
                    : RongContext.getInstance().getConversationTemplate(c.getConversationType().getName());
            if (p != null) {
                View v = p.newView(parent.getContext(), parent);
                p.bindView(v, position, c);
                return v;
            }
            LinearLayout row = new LinearLayout(parent.getContext());
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(16, 12, 16, 12);
            TextView title = new TextView(parent.getContext());
            String t = c.getUIConversationTitle() == null ? c.getConversationTargetId() : c.getUIConversationTitle();
            title.setText(c.getUnReadMessageCount() > 0 ? t + " (" + c.getUnReadMessageCount() + ")" : t);
            TextView text = new TextView(parent.getContext());
            text.setText(c.getConversationContent());
            TextView time = new TextView(parent.getContext());
            time.setText(c.getUIConversationTime() > 0 ? RongDateUtils.getConversationListFormatDate(c.getUIConversationTime()) : "");
            row.addView(title);
            row.addView(text);
            row.addView(time);
            return row;
        }
    };

    /** Fork: the unread marks of "not disturb" conversations are to be cleared on the next refresh. */
    public static void setNotCareItemUnread() {
        notCareItemUnread = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (RongContext.getInstance() != null) {
            RongContext.getInstance().getEventBus().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(inflater.getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UIConversation c = items.get(position);
                RongIM.ConversationListBehaviorListener l = RongContext.getInstance().getConversationListBehaviorListener();
                if (l == null || !l.onConversationClick(view.getContext(), view, c)) {
                    RongIM.getInstance().startConversation(view.getContext(), c.getConversationType(), c.getConversationTargetId(), c.getUIConversationTitle());
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                RongIM.ConversationListBehaviorListener l = RongContext.getInstance().getConversationListBehaviorListener();
                return l != null && l.onConversationLongClick(view.getContext(), view, items.get(position));
            }
        });
        return listView;
    }

    @Override
    protected void initFragment(Uri uri) {
        types.clear();
        for (Conversation.ConversationType t : Conversation.ConversationType.values()) {
            if (uri.getQueryParameter(t.getName()) != null) {
                types.add(t);
            }
        }
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    /** Fork: true when the last refresh failed (the host then asks for another). */
    public boolean hasException;

    /** Fork: reload the list. */
    public void setNotifyList() {
        refresh();
    }

    public void refresh() {
        if (getActivity() == null) {
            return;
        }
        try {
            load();
            hasException = false;
        } catch (RuntimeException e) {
            hasException = true;
        }
    }

    private void load() {
        List<Conversation> list = types.isEmpty() ? RongIMClient.getInstance().getConversationList()
                : RongIMClient.getInstance().getConversationList(types.toArray(new Conversation.ConversationType[0]));
        items.clear();
        for (Conversation c : list) {
            if (notCareItemUnread && c.getNotificationStatus() == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB) {
                RongIMClient.getInstance().clearMessagesUnreadStatus(c.getConversationType(), c.getTargetId());
                c.setUnreadMessageCount(0);
            }
            items.add(UIConversation.obtain(c, false));
        }
        notCareItemUnread = false;
        adapter.notifyDataSetChanged();
    }

    public void onEventMainThread(Event.OnReceiveMessageEvent e) {
        refresh();
    }

    public void onEventMainThread(Event.OnReceiveMessageLeftEvent e) {
        refresh();
    }

    public void onEventMainThread(Message m) {
        refresh();
    }

    public void onEventMainThread(Event.ConversationRemoveEvent e) {
        refresh();
    }

    public void onEventMainThread(Event.ConversationUnreadEvent e) {
        refresh();
    }

    public void onEventMainThread(Event.onRefreshListView e) {
        refresh();
    }

    @Override
    public void onDestroy() {
        if (RongContext.getInstance() != null) {
            RongContext.getInstance().getEventBus().unregister(this);
        }
        super.onDestroy();
    }
}
