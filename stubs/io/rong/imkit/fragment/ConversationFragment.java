// Stand-in for the IM cloud UI kit fragment io.rong.imkit.fragment.ConversationFragment (vendor SDK served by no
// registry): the chat screen body, the message list (android.R.id.list, filled by a MessageListFragment) over a
// MessageInputFragment (android.R.id.toggle), both for the conversation named by the URI rong://<pkg>/conversation/<type>?targetId=..
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import io.rong.imkit.RongContext;
import io.rong.imlib.model.Conversation;

public class ConversationFragment extends DispatchResultFragment {
    private Conversation.ConversationType type;
    private String targetId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        FrameLayout list = new FrameLayout(inflater.getContext());
        list.setId(android.R.id.list);
        // the message list is part of this view from the start (the screen looks it up in its onCreate);
        // MessageListFragment fills it
        ListView messages = new ListView(inflater.getContext());
        messages.setId(io.rong.imkit.R.id.rc_list);
        list.addView(messages, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        FrameLayout input = new FrameLayout(inflater.getContext());
        input.setId(android.R.id.toggle);
        root.addView(input, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getChildFragmentManager().findFragmentById(android.R.id.list) == null) {
            FragmentTransaction t = getChildFragmentManager().beginTransaction();
            t.add(android.R.id.list, new MessageListFragment());
            t.add(android.R.id.toggle, new MessageInputFragment());
            t.commitNow();
        }
    }

    @Override
    protected void initFragment(Uri uri) {
        String last = uri.getLastPathSegment();
        type = last == null ? null : Conversation.ConversationType.fromName(last);
        targetId = uri.getQueryParameter("targetId");
        if (RongContext.getInstance() != null) {
            RongContext.getInstance().setCurrentTargetId(targetId);
        }
    }

    @Override
    public void onDestroy() {
        if (RongContext.getInstance() != null && targetId != null && targetId.equals(RongContext.getInstance().getCurrentTargetId())) {
            RongContext.getInstance().setCurrentTargetId(null);
        }
        super.onDestroy();
    }

    public Conversation.ConversationType getConversationType() {
        return type;
    }

    public String getTargetId() {
        return targetId;
    }
}
