// Stand-in for the IM cloud UI kit row io.rong.imkit.widget.provider.InfoNotificationMsgItemProvider (vendor SDK served
// by no registry): a notice (e.g. a withdrawn message's) shows its text in the middle of the chat.
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.message.InformationNotificationMessage;

@ProviderTag(messageContent = InformationNotificationMessage.class, showPortrait = false, centerInHorizontal = true, showWarning = false,
        showProgress = false, showSummaryWithName = false)
public class InfoNotificationMsgItemProvider extends IContainerItemProvider.MessageProvider<InformationNotificationMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        TextView v = new TextView(context);
        v.setPadding(16, 4, 16, 4);
        return v;
    }

    @Override
    public void bindView(View v, int position, InformationNotificationMessage content, UIMessage message) {
        if (v instanceof TextView) {
            ((TextView) v).setText(content == null || content.getMessage() == null ? "" : content.getMessage());
        }
    }

    @Override
    public Spannable getContentSummary(InformationNotificationMessage data) {
        return new SpannableString(data == null || data.getMessage() == null ? "" : data.getMessage());
    }
}
