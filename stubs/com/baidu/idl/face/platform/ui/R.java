// Stand-in for Baidu's face-platform SDK and its UI module (com.baidu.idl.face.platform), which no
// registry serves.
// The UI module's R: its names, pointing at the app's resources of the same names.
package com.baidu.idl.face.platform.ui;

public final class R {
    public static final class id {
        public static final int tv_title = com.calvivik.view.R.id.tv_title;
        public static final int back_text = com.calvivik.view.R.id.back_text;
        public static final int face_back = com.calvivik.view.R.id.face_back;
    }

    public static final class string {
        public static final int baidu_back = com.calvivik.view.R.string.baidu_back;
        public static final int baidu_face_verification = com.calvivik.view.R.string.baidu_face_verification;
    }

    public static final class layout {
        public static final int bd_ocr_activity_face_detect = com.calvivik.view.R.layout.bd_ocr_activity_face_detect;
    }
}
