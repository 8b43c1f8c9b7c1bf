// Stand-in for the IM cloud UI kit row io.rong.imkit.widget.provider.LocationMessageItemProvider (vendor SDK served by no
// registry): a location message shows its place name; a tap goes to the chat's behaviour listener (the app opens the map).
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.message.LocationMessage;

@ProviderTag(messageContent = LocationMessage.class)
public class LocationMessageItemProvider extends IContainerItemProvider.MessageProvider<LocationMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        TextView v = new TextView(context);
        v.setMinHeight((int) (48 * context.getResources().getDisplayMetrics().density));
        v.setGravity(Gravity.CENTER_VERTICAL);
        v.setPadding(16, 8, 16, 8);
        return v;
    }

    @Override
    public void bindView(View v, int position, LocationMessage content, UIMessage message) {
        if (v instanceof TextView) {
            String poi = content == null ? null : content.getPoi();
            ((TextView) v).setText(poi == null || poi.length() == 0 ? v.getContext().getString(com.calvivik.view.R.string.location) : poi);
        }
    }

    @Override
    public Spannable getContentSummary(LocationMessage data) {
        return new SpannableString("[位置]");
    }
}
