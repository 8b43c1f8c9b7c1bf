// Stand-in for the IM cloud UI kit class io.rong.imkit.widget.provider.InputProvider (vendor SDK served by no registry).
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.MessageInputFragment;
import io.rong.imkit.widget.InputView;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;

/** A part of the chat input: the main text bar (MainInputProvider) or a "+" plugin (ExtendProvider). */
public abstract class InputProvider {
    protected RongContext mContext;
    private Conversation mCurrentConversation;
    private MessageInputFragment mCurrentFragment;
    private int requestCodeBase = -1;

    public InputProvider(RongContext context) {
        this.mContext = context;
    }

    public RongContext getContext() {
        return mContext;
    }

    public Conversation getCurrentConversation() {
        return mCurrentConversation;
    }

    public void setCurrentConversation(Conversation conversation) {
        this.mCurrentConversation = conversation;
    }

    public MessageInputFragment getCurrentFragment() {
        return mCurrentFragment;
    }

    public void onAttached(MessageInputFragment fragment, InputView inputView) {
        this.mCurrentFragment = fragment;
    }

    public void onDetached() {
        this.mCurrentFragment = null;
    }

    void setIndex(int index) {
        this.requestCodeBase = index;
    }

    /** Starts an activity through the input fragment; the result comes back to onActivityResult. */
    public void startActivityForResult(Intent intent, int requestCode) {
        if (mCurrentFragment != null) {
            mCurrentFragment.startActivityFromProvider(this, intent, requestCode);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Sends content into the current conversation. */
    public void publish(MessageContent content) {
        if (mCurrentConversation != null && content != null) {
            RongIM.getInstance().sendMessage(mCurrentConversation.getConversationType(), mCurrentConversation.getTargetId(), content, null, null, null);
        }
    }

    /** The user is typing a message of type objectName: tells the other side (private chats only). */
    public void onTypingMessage(String objectName) {
        if (mCurrentConversation != null && mCurrentConversation.getConversationType() == Conversation.ConversationType.PRIVATE) {
            io.rong.imlib.RongIMClient.getInstance().sendTypingStatus(mCurrentConversation.getConversationType(), mCurrentConversation.getTargetId(), objectName);
        }
    }

    public abstract static class MainInputProvider extends InputProvider {
        protected InputView mInputView;

        public MainInputProvider(RongContext context) {
            super(context);
        }

        public abstract Drawable obtainSwitchDrawable(Context context);

        public abstract View onCreateView(LayoutInflater inflater, ViewGroup parent, InputView inputView);

        public abstract void onSwitch(Context context);

        public void onActive(Context context) {
        }

        public void onInactive(Context context) {
        }

        public void onInputResume(InputView inputView, Conversation conversation) {
            this.mInputView = inputView;
            setCurrentConversation(conversation);
        }

        public void onInputPause() {
        }
    }

    public abstract static class ExtendProvider extends InputProvider {
        public ExtendProvider(RongContext context) {
            super(context);
        }

        public abstract Drawable obtainPluginDrawable(Context context);

        public abstract CharSequence obtainPluginTitle(Context context);

        public abstract void onPluginClick(View view);
    }
}
