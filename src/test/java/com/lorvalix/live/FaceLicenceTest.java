package com.lorvalix.live;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;

import com.baidu.aip.FaceSDKManager;
import com.briradex.facesdk.utils.FaceDetectSDK;
import com.calvivik.view.AppHarness;
import com.calvivik.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Licences stay in force: the liveness + ID check (LiveHelper) holds no cached licence and the
 * network licence is refused, so it ends where the code ends it: a toast, no liveness screen; the face
 * SDK of the push-triggered check (FaceDetectSDK.init) never initialises without a licence, and a push
 * confirmation opened after its time-out ends as expired.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceLicenceTest {

	@Test
	public void noLicenceNoLivenessScreen() {
		try (AppHarness h = AppHarness.start()) {
			MainActivity main = h.signIn("alice", "alice123");
			LiveHelper.startLiveActivityForResult(main, 7);
			assertTrue(h.until(() -> "网络授权失败,请重试".equals(ShadowToast.getTextOfLatestToast()), 10000));
			Intent i;
			while ((i = h.nextStarted(200)) != null) {
				assertNotEquals(LivenessActivity.class.getName(), i.getComponent() == null ? null : i.getComponent().getClassName());
			}

			FaceDetectSDK.from(main).init("licence-id", "idl-license.face-android");
			assertFalse(FaceSDKManager.getInstance().isInitialized());

			// the push-triggered login confirmation, opened after its time-out: it ends as expired
			String pushed = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.CHINA)
					.format(new java.util.Date(System.currentTimeMillis() - 120000));
			final com.briradex.facesdk.utils.FaceResult[] ended = new com.briradex.facesdk.utils.FaceResult[1];
			FaceDetectSDK.from(main).setType(com.briradex.facesdk.utils.FaceType.FACE_AUTHORIZE).setJPushBeginTime(pushed)
					.detectFace(new com.briradex.facesdk.OnFaceIdentifyCallBack() {
						public void onConfirmed(com.briradex.facesdk.utils.FaceType faceType) {
						}

						public void onReLogin(boolean isLoginAuto) {
						}

						public void onCancel(com.briradex.facesdk.utils.FaceResult faceResult) {
							ended[0] = faceResult;
						}
					});
			Intent open = h.nextStarted(3000);
			assertEquals(com.briradex.facesdk.ui.FaceDetectActivity.class.getName(), open.getComponent().getClassName());
			h.launch(com.briradex.facesdk.ui.FaceDetectActivity.class, open);
			assertTrue(h.until(() -> ended[0] != null, 10000));
			assertEquals(com.briradex.facesdk.utils.FaceResult.FACE_RESULT_TYPE_CANCEL_FACE, ended[0].getLocalCheckType());
		}
	}
}
