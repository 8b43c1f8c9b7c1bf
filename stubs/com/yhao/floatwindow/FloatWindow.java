// Stand-in for the FloatWindow library (com.yhao.floatwindow, served only by JitPack, not Maven Central):
// a view kept in a system overlay window, sized and placed as fractions of the screen. Without the overlay
// permission the window is simply not shown.
package com.yhao.floatwindow;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

public class FloatWindow {
    private static FloatWindow sInstance;

    private final Context context;
    private final View view;
    private final WindowManager.LayoutParams params;
    private boolean showing;

    private FloatWindow(Builder b) {
        context = b.context;
        view = b.view;
        params = new WindowManager.LayoutParams();
        params.type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        params.format = PixelFormat.RGBA_8888;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.gravity = Gravity.START | Gravity.TOP;
        params.width = b.width;
        params.height = b.height;
        params.x = b.x;
        params.y = b.y;
    }

    public static Builder with(Context context) {
        return new Builder(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public static FloatWindow get() {
        return sInstance;
    }

    public static void destroy() {
        if (sInstance != null) {
            sInstance.hide();
            sInstance = null;
        }
    }

    public void show() {
        if (showing || view == null) {
            return;
        }
        try {
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).addView(view, params);
            showing = true;
        } catch (RuntimeException e) {
            showing = false; // no overlay permission
        }
    }

    public void hide() {
        if (!showing) {
            return;
        }
        try {
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).removeView(view);
        } catch (RuntimeException ignored) {
        }
        showing = false;
    }

    public boolean isShowing() {
        return showing;
    }

    public View getView() {
        return view;
    }

    public static class Builder {
        private final Context context;
        private View view;
        private int width = WindowManager.LayoutParams.WRAP_CONTENT;
        private int height = WindowManager.LayoutParams.WRAP_CONTENT;
        private int x;
        private int y;

        Builder(Context context) {
            this.context = context;
        }

        private int screen(int which) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            return which == Screen.width ? dm.widthPixels : dm.heightPixels;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setWidth(int screenType, float ratio) {
            width = (int) (screen(screenType) * ratio);
            return this;
        }

        public Builder setHeight(int screenType, float ratio) {
            height = (int) (screen(screenType) * ratio);
            return this;
        }

        public Builder setX(int screenType, float ratio) {
            x = (int) (screen(screenType) * ratio);
            return this;
        }

        public Builder setY(int screenType, float ratio) {
            y = (int) (screen(screenType) * ratio);
            return this;
        }

        /**
         * The move type is ignored in this stub, so the window stays where it was placed and
         * cannot be dragged, unlike the library, which lets the user move it as the type says.
         */
        public Builder setMoveType(int moveType) {
            return this;
        }

        /**
         * The filter is ignored in this stub, so the window shows over every activity, unlike the
         * library, which shows or hides it only for the listed activities.
         */
        public Builder setFilter(boolean show, Class<?>... activities) {
            return this;
        }

        /**
         * Ignored in this stub; the library uses this duration and interpolator to animate the
         * window after it is dragged.
         */
        public Builder setMoveStyle(long duration, TimeInterpolator interpolator) {
            return this;
        }

        /**
         * Ignored in this stub, so nothing hides the window when the app goes to the background,
         * unlike the library, which keeps it on the desktop only when this is true.
         */
        public Builder setDesktopShow(boolean show) {
            return this;
        }

        public void build() {
            if (sInstance != null) {
                sInstance.hide();
            }
            sInstance = new FloatWindow(this);
            sInstance.show();
        }
    }
}
