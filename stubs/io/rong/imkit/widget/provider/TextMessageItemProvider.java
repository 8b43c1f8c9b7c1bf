// Stand-in for the IM cloud UI kit row io.rong.imkit.widget.provider.TextMessageItemProvider (vendor SDK served by no registry).
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.message.TextMessage;

@ProviderTag(messageContent = TextMessage.class)
public class TextMessageItemProvider extends IContainerItemProvider.MessageProvider<TextMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        TextView v = new TextView(context);
        v.setPadding(16, 8, 16, 8);
        return v;
    }

    @Override
    public void bindView(View v, int position, TextMessage content, UIMessage message) {
        if (v instanceof TextView) {
            ((TextView) v).setText(content == null ? "" : content.getContent());
        }
    }

    @Override
    public Spannable getContentSummary(TextMessage data) {
        return new SpannableString(data == null || data.getContent() == null ? "" : data.getContent());
    }
}
