// Stand-in for the IM cloud UI kit fragment io.rong.imkit.fragment.MessageInputFragment (vendor SDK served by no
// registry): hosts the InputView with the primary input provider (the app's TextInputProvider), the voice bar it
// switches to, and the "+" extension providers registered for the conversation type (and the kit's location entry
// while the app has set a LocationProvider).
package io.rong.imkit.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import io.rong.imkit.RongContext;
import io.rong.imkit.widget.InputView;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

public class MessageInputFragment extends UriFragment {
    private static final int PROVIDER_REQUEST_BASE = 0x4000;
    private InputView inputView;
    private Conversation conversation;
    private InputProvider pendingProvider;
    private int pendingRequest;
    /** the chat the input is attached to */
    private Uri attached;

    /**
     * The input is made and attached to its chat when the fragment is created (inside the activity's
     * setContentView), before its view is asked for: what the activity's onCreate then hands the providers (the
     * app's text watcher for @ mentions) lands on this chat's InputView, not on an earlier chat's or nowhere.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inputView = new InputView(getActivity());
        Uri uri = getUri();
        if (uri != null) {
            initFragment(uri);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inputView;
    }

    public InputView getInputView() {
        return inputView;
    }

    public Conversation getConversation() {
        return conversation;
    }

    @Override
    protected void initFragment(Uri uri) {
        RongContext ctx = RongContext.getInstance();
        if (ctx == null || inputView == null || uri.equals(attached)) {
            return;
        }
        attached = uri;
        String last = uri.getLastPathSegment();
        Conversation.ConversationType type = last == null ? null : Conversation.ConversationType.fromName(last);
        String targetId = uri.getQueryParameter("targetId");
        conversation = RongIMClient.getInstance().getConversation(type, targetId);
        if (conversation == null) {
            conversation = Conversation.obtain(type, targetId, uri.getQueryParameter("title"));
        }
        InputProvider.MainInputProvider main = ctx.getPrimaryInputProvider();
        InputProvider.MainInputProvider slave = ctx.getSecondaryInputProvider();
        if (main != null) {
            main.setCurrentConversation(conversation);
            main.onAttached(this, inputView);
        }
        if (slave != null) {
            slave.setCurrentConversation(conversation);
            slave.onAttached(this, inputView);
        }
        inputView.setInputProvider(main, slave);
        List<InputProvider.ExtendProvider> extend = new java.util.ArrayList<InputProvider.ExtendProvider>(ctx.getRegisteredExtendProviderList(type));
        if (io.rong.imkit.RongIM.getLocationProvider() != null) {
            // the kit's own location entry, there while the app provides places
            extend.add(new io.rong.imkit.widget.provider.LocationInputProvider(ctx));
        }
        for (InputProvider.ExtendProvider p : extend) {
            p.setCurrentConversation(conversation);
            p.onAttached(this, inputView);
        }
        inputView.setExtendProvider(extend);
    }

    @Override
    public void onResume() {
        super.onResume();
        RongContext ctx = RongContext.getInstance();
        if (ctx != null && ctx.getPrimaryInputProvider() != null && inputView != null && conversation != null) {
            ctx.getPrimaryInputProvider().onInputResume(inputView, conversation);
        }
    }

    @Override
    public void onPause() {
        RongContext ctx = RongContext.getInstance();
        if (ctx != null && ctx.getPrimaryInputProvider() != null && inputView != null && conversation != null) {
            ctx.getPrimaryInputProvider().onInputPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        RongContext ctx = RongContext.getInstance();
        if (ctx != null && inputView != null) {
            if (ctx.getPrimaryInputProvider() != null && ctx.getPrimaryInputProvider().getCurrentFragment() == this) {
                ctx.getPrimaryInputProvider().onDetached();
            }
            for (InputProvider.ExtendProvider p : inputView.getExtendProviders()) {
                p.onDetached();
            }
        }
        attached = null;
        super.onDestroyView();
    }

    /** A provider's startActivityForResult: the result goes back to that provider with its own request code. */
    public void startActivityFromProvider(InputProvider provider, Intent intent, int requestCode) {
        pendingProvider = provider;
        pendingRequest = requestCode;
        startActivityForResult(intent, PROVIDER_REQUEST_BASE + (requestCode & 0xff));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (pendingProvider != null && requestCode == PROVIDER_REQUEST_BASE + (pendingRequest & 0xff)) {
            InputProvider p = pendingProvider;
            pendingProvider = null;
            p.onActivityResult(pendingRequest, resultCode, data);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
