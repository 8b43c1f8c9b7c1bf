// Stand-in for the IM cloud UI kit widget io.rong.imkit.widget.AsyncImageView (vendor SDK served by no registry):
// an ImageView that shows a default drawable and loads a local file or http(s) image off the UI thread.
package io.rong.imkit.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AsyncImageView extends ImageView {
    private Uri resource;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public AsyncImageView(Context context) {
        super(context);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Uri getResource() {
        return resource;
    }

    public void setResource(Uri uri) {
        load(uri, 0);
    }

    public void setResource(String url, int defaultResId) {
        load(url == null ? null : Uri.parse(url), defaultResId);
    }

    public void setAvatar(String url, int defaultResId) {
        load(url == null || url.length() == 0 ? null : Uri.parse(url), defaultResId);
    }

    public void setAvatar(Uri uri) {
        load(uri, 0);
    }

    public void setDefaultDrawable(int resId) {
        setImageResource(resId);
    }

    private void load(final Uri uri, int defaultResId) {
        resource = uri;
        if (defaultResId != 0) {
            setImageResource(defaultResId);
        }
        if (uri == null) {
            return;
        }
        new Thread("async-image") {
            public void run() {
                final Bitmap bmp = decode(uri);
                if (bmp != null) {
                    handler.post(new Runnable() {
                        public void run() {
                            if (uri.equals(resource)) {
                                setImageBitmap(bmp);
                            }
                        }
                    });
                }
            }
        }.start();
    }

    private Bitmap decode(Uri uri) {
        try {
            String scheme = uri.getScheme();
            if ("http".equals(scheme) || "https".equals(scheme)) {
                HttpURLConnection c = (HttpURLConnection) new URL(uri.toString()).openConnection();
                c.setConnectTimeout(5000);
                c.setReadTimeout(10000);
                InputStream in = c.getInputStream();
                try {
                    return BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            }
            if ("file".equals(scheme) || scheme == null) {
                return BitmapFactory.decodeFile(uri.getPath());
            }
            InputStream in = getContext().getContentResolver().openInputStream(uri);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Throwable e) {
            return null;
        }
    }
}
