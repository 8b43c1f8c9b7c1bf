// Stand-in for the IM cloud UI kit plugin io.rong.imkit.widget.provider.LocationInputProvider (vendor SDK served by no
// registry): the "+" panel's location entry while the app has a LocationProvider (RongIM.setLocationProvider); the
// place that provider hands back is sent into the chat.
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Toast;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.message.LocationMessage;

public class LocationInputProvider extends InputProvider.ExtendProvider {

    public LocationInputProvider(RongContext context) {
        super(context);
    }

    @Override
    public Drawable obtainPluginDrawable(Context context) {
        return context.getResources().getDrawable(com.calvivik.view.R.drawable.mylocationx);
    }

    @Override
    public CharSequence obtainPluginTitle(Context context) {
        return context.getString(com.calvivik.view.R.string.location);
    }

    @Override
    public void onPluginClick(final View view) {
        RongIM.LocationProvider provider = RongIM.getLocationProvider();
        if (provider == null) {
            return;
        }
        provider.onStartLocation(view.getContext(), new RongIM.LocationProvider.LocationCallback() {
            public void onSuccess(LocationMessage message) {
                publish(message);
            }

            public void onFailure(String msg) {
                Toast.makeText(view.getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
