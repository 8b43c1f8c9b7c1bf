// Stand-in for the IM cloud UI kit row io.rong.imkit.widget.provider.ImageMessageItemProvider (vendor SDK served by no registry).
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.message.ImageMessage;

@ProviderTag(messageContent = ImageMessage.class, showProgress = false)
public class ImageMessageItemProvider extends IContainerItemProvider.MessageProvider<ImageMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        return new AsyncImageView(context);
    }

    @Override
    public void bindView(View v, int position, ImageMessage content, UIMessage message) {
        if (v instanceof AsyncImageView && content != null) {
            ((AsyncImageView) v).setResource(content.getThumUri() != null ? content.getThumUri() : content.getLocalUri());
        }
    }

    @Override
    public Spannable getContentSummary(ImageMessage data) {
        return new SpannableString("[图片]");
    }
}
