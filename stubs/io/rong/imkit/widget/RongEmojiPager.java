// Stand-in for the IM cloud UI kit widget io.rong.imkit.widget.RongEmojiPager (vendor SDK served by no registry):
// a grid of emoji in the input's extend area, with a delete key ("/DEL").
package io.rong.imkit.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import io.rong.imkit.utils.AndroidEmoji;

public class RongEmojiPager {
    public interface OnEmojiClickListener {
        void onEmojiClick(String emoji);
    }

    private OnEmojiClickListener listener;

    public RongEmojiPager(ViewGroup parent) {
        GridLayout grid = new GridLayout(parent.getContext());
        grid.setColumnCount(7);
        for (final String e : AndroidEmoji.all()) {
            grid.addView(cell(grid, e, e));
        }
        grid.addView(cell(grid, "⌫", "/DEL"));
        ViewGroup host = parent;
        if (parent instanceof InputView) {
            host = ((InputView) parent).getEmojiLayout();
        } else if (parent.getParent() instanceof InputView) {
            host = ((InputView) parent.getParent()).getEmojiLayout(); // the extend layout: use its emoji slot
        }
        host.removeAllViews();
        host.addView(grid);
        host.setVisibility(View.VISIBLE);
    }

    private TextView cell(ViewGroup parent, String label, final String value) {
        TextView t = new TextView(parent.getContext());
        t.setText(label);
        t.setTextSize(22);
        t.setPadding(12, 12, 12, 12);
        t.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEmojiClick(value);
                }
            }
        });
        return t;
    }

    public void setOnEmojiClickListener(OnEmojiClickListener listener) {
        this.listener = listener;
    }
}
