// Stand-in for the IM cloud UI kit main input io.rong.imkit.widget.provider.VoiceInputProvider (vendor SDK served by
// no registry): the hold-to-talk bar the text bar switches to.
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import io.rong.imkit.RongContext;
import io.rong.imkit.widget.InputView;

public class VoiceInputProvider extends InputProvider.MainInputProvider {

    public VoiceInputProvider(RongContext context) {
        super(context);
    }

    @Override
    public Drawable obtainSwitchDrawable(Context context) {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, InputView inputView) {
        mInputView = inputView;
        Button b = new Button(inflater.getContext());
        b.setText("按住 说话");
        parent.addView(b);
        return b;
    }

    @Override
    public void onSwitch(Context context) {
        if (mInputView != null && mInputView.mSlaveProvider != null) {
            mInputView.setInputProvider(mInputView.mSlaveProvider, this);
        }
    }
}
