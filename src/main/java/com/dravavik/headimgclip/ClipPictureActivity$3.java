package com.dravavik.headimgclip;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

class ClipPictureActivity$3 implements View.OnTouchListener {
    final ClipPictureActivity activity;

    ClipPictureActivity$3(ClipPictureActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        ImageView imageView = (ImageView) view;

        // Masking drops the pointer index bits, so a second finger going down or up reports 5 or 6
        // whichever finger it is.
        switch (0xFF & event.getAction()) {
            case 5: // second finger down: start zooming
                activity.oldDist = activity.spacing(event);
                // Fingers closer than 10 px start no zoom, which keeps oldDist well away from zero
                // before it is used as a divisor.
                if (activity.oldDist > 10.0F) {
                    activity.savedMatrix.set(activity.srcPic.getImageMatrix());
                    activity.midPoint(activity.mid, event);
                    activity.mode = 2;
                }
                break;
            case 6: // second finger up
                activity.mode = 0;
                break;
            case 2: // move: drag or zoom
                if (activity.mode == 1) {
                    // Rebuilding from savedMatrix makes each move relative to the gesture's start,
                    // not cumulative.
                    activity.matrix.set(activity.savedMatrix);
                    activity.matrix.postTranslate(event.getX() - activity.start.x, event.getY() - activity.start.y);

                    break;
                }
                if (activity.mode == 2) {
                    float f1 = activity.spacing(event);

                    // A 5 px dead band stops finger jitter from rescaling.
                    if ((f1 > activity.oldDist + 5.0F) || (f1 < activity.oldDist - 5.0F)) {
                        activity.matrix.set(activity.savedMatrix);
                        // For example, oldDist 100 and spacing 150 give scale 1.5 about the
                        // midpoint.
                        float scale = f1 / activity.oldDist;
                        activity.matrix.postScale(scale, scale, activity.mid.x, activity.mid.y);
                    }
                }
                break;
            case 0: // first finger down: start dragging
                activity.savedMatrix.set(activity.srcPic.getImageMatrix());
                activity.start.set(event.getX(), event.getY());
                this.activity.mode = 1;
                break;
        }

        imageView.setImageMatrix(activity.matrix);

        return true;
    }
}
