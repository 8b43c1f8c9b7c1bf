// Stand-in for Baidu's offline face SDK (com.baidu.aip / com.baidu.idl.facesdk), which no registry serves.
// Follows a tracked face over frames and tells when it meets the quality criteria.
package com.baidu.aip.face;

import android.graphics.Bitmap;

import com.baidu.idl.facesdk.FaceInfo;

public class FaceFilter {

    public interface OnTrackListener {
        void onTrack(TrackedModel trackedModel);
    }

    public static class TrackedModel {
        private final FaceInfo info;
        private final Bitmap face;
        private final boolean meetCriteria;

        public TrackedModel(FaceInfo info, Bitmap face, boolean meetCriteria) {
            this.info = info;
            this.face = face;
            this.meetCriteria = meetCriteria;
        }

        public FaceInfo getInfo() { return info; }
        public boolean meetCriteria() { return meetCriteria; }

        /** The face cut out of the frame (a copy the caller may recycle). */
        public Bitmap cropFace() {
            return face == null ? null : face.copy(Bitmap.Config.ARGB_8888, false);
        }
    }
}
