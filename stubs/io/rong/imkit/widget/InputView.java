// Stand-in for the IM cloud UI kit widget io.rong.imkit.widget.InputView (vendor SDK served by no registry):
// the chat input area. A bar holds the main input provider's view; under it an extend layout holds the emoji
// area, the plugin grid ("+", one cell per ExtendProvider), the phrase list and the voice panel.
package io.rong.imkit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.widget.provider.InputProvider;

public class InputView extends LinearLayout {

    public enum Event {
        ACTION, INACTION, DESTROY, CLICK
    }

    public InputProvider.MainInputProvider mMainProvider;
    public InputProvider.MainInputProvider mSlaveProvider;
    public View mPluginsLayout;
    public LinearLayout phase_layout;
    public FrameLayout input_voice_layout;

    private final FrameLayout barLayout;
    private final FrameLayout extendLayout;
    private final FrameLayout emojiLayout;
    private final GridLayout pluginsGrid;
    private final List<InputProvider.ExtendProvider> extendProviders = new ArrayList<InputProvider.ExtendProvider>();

    public InputView(Context context) {
        this(context, null);
    }

    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        barLayout = new FrameLayout(context);
        addView(barLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        extendLayout = new FrameLayout(context);
        extendLayout.setVisibility(GONE);
        addView(extendLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        emojiLayout = new FrameLayout(context);
        emojiLayout.setVisibility(GONE);
        extendLayout.addView(emojiLayout);
        pluginsGrid = new GridLayout(context);
        pluginsGrid.setColumnCount(4);
        pluginsGrid.setVisibility(GONE);
        mPluginsLayout = pluginsGrid;
        extendLayout.addView(pluginsGrid);
        phase_layout = new LinearLayout(context);
        phase_layout.setOrientation(VERTICAL);
        phase_layout.setVisibility(GONE);
        extendLayout.addView(phase_layout);
        input_voice_layout = new FrameLayout(context);
        input_voice_layout.setVisibility(GONE);
        extendLayout.addView(input_voice_layout);
    }

    /** Shows main's view in the bar; slave is the provider the bar switches to. */
    public void setInputProvider(InputProvider.MainInputProvider main, InputProvider.MainInputProvider slave) {
        if (mMainProvider != null && mMainProvider != main) {
            mMainProvider.onInactive(getContext());
        }
        mMainProvider = main;
        mSlaveProvider = slave;
        barLayout.removeAllViews();
        if (main != null) {
            main.onCreateView(LayoutInflater.from(getContext()), barLayout, this);
            main.onActive(getContext());
        }
    }

    public void setExtendProvider(List<InputProvider.ExtendProvider> providers) {
        extendProviders.clear();
        pluginsGrid.removeAllViews();
        if (providers == null) {
            return;
        }
        for (final InputProvider.ExtendProvider p : providers) {
            extendProviders.add(p);
            LinearLayout cell = new LinearLayout(getContext());
            cell.setOrientation(VERTICAL);
            ImageView icon = new ImageView(getContext());
            icon.setImageDrawable(p.obtainPluginDrawable(getContext()));
            TextView title = new TextView(getContext());
            title.setText(p.obtainPluginTitle(getContext()));
            cell.addView(icon);
            cell.addView(title);
            cell.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    p.onPluginClick(v);
                }
            });
            pluginsGrid.addView(cell);
        }
    }

    public List<InputProvider.ExtendProvider> getExtendProviders() {
        return extendProviders;
    }

    public FrameLayout getExtendLayout() {
        return extendLayout;
    }

    public FrameLayout getEmojiLayout() {
        return emojiLayout;
    }

    public void setExtendLayoutVisibility(int visibility) {
        extendLayout.setVisibility(visibility);
    }

    public void setExtendInputsVisibility(int visibility) {
        pluginsGrid.setVisibility(visibility);
    }

    public void setInputVoiceLayoutVisible(int visibility) {
        input_voice_layout.setVisibility(visibility);
    }

    public void setPhaseLayoutVisibility(int visibility) {
        phase_layout.setVisibility(visibility);
    }

    public LinearLayout getPhaseLayoutVisibility() {
        return phase_layout;
    }

    private void only(View shown) {
        emojiLayout.setVisibility(shown == emojiLayout ? VISIBLE : GONE);
        pluginsGrid.setVisibility(shown == pluginsGrid ? VISIBLE : GONE);
        phase_layout.setVisibility(shown == phase_layout ? VISIBLE : GONE);
        input_voice_layout.setVisibility(shown == input_voice_layout ? VISIBLE : GONE);
        extendLayout.setVisibility(shown == null ? GONE : VISIBLE);
    }

    /** The keyboard is back: the extend area closes. */
    public void onProviderActive(Context context) {
        only(null);
    }

    public void onProviderInactive(Context context) {
        only(null);
    }

    public void onProviderForHideBottom(Context context) {
        only(null);
    }

    public void onEmojiProviderActive(Context context) {
        only(emojiLayout);
    }

    public void onExtendProviderActive(Context context) {
        only(pluginsGrid);
    }

    public void onPhaseProvideActive(Context context) {
        only(phase_layout);
    }

    public void onInputVoiceProvideActive(Context context) {
        only(input_voice_layout);
    }
}
