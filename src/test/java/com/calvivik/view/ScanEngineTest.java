/*
 * Checks that the engine picked on ChooseScanStyleActivity decides which screen the static
 * chooseScanActivity starts. The pick is read back through the static getScanStyle, so it outlives
 * the chooser screen, and each row click must come before the launch it is meant to steer. For the
 * ZXing path, the test goes on to feed a synthetic camera frame and read the decoded text.
 */
package com.calvivik.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.calvivik.view.scan.HWScanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.bingoogolapple.qrcode.zxingdemo.ScanActivity;

/**
 * "Choose the scan engine": ChooseScanStyleActivity keeps the choice, chooseScanActivity opens
 * that engine's screen; the Huawei engine without HMS Core gives the scan up (RESULT_CANCELED).
 */
@RunWith(RobolectricTestRunner.class)
public class ScanEngineTest {

	@Test
	public void chosenEngineIsOpened() throws Exception {
		try (AppHarness h = AppHarness.start()) {
			MainActivity main = h.signIn("alice", "alice123");
			ChooseScanStyleActivity choose = h.launch(ChooseScanStyleActivity.class, new Intent(main, ChooseScanStyleActivity.class));
			assertEquals(View.VISIBLE, choose.findViewById(R.id.img_scan_zxing).getVisibility());
			choose.findViewById(R.id.rl_scan_hw).performClick();
			assertEquals(View.VISIBLE, choose.findViewById(R.id.img_scan_hw).getVisibility());
			assertEquals(View.GONE, choose.findViewById(R.id.img_scan_zxing).getVisibility());
			assertEquals(ChooseScanStyleActivity.HWSCAN, ChooseScanStyleActivity.getScanStyle());

			// Only the component of the intent this call starts is checked, not the request code
			// or the null argument.
			ChooseScanStyleActivity.chooseScanActivity(main, null, 2222);
			Intent open = h.nextStarted(3000);
			assertEquals(HWScanActivity.class.getName(), open.getComponent().getClassName());
			HWScanActivity hw = h.launch(HWScanActivity.class, open);
			assertTrue(h.until(hw::isFinishing, 5000));
			assertEquals(Activity.RESULT_CANCELED, shadowOf(hw).getResultCode());

			// Clicking the other row moves the stored choice back, so the same call now names
			// ScanActivity instead.
			choose.findViewById(R.id.rl_scan_zxing).performClick();
			ChooseScanStyleActivity.chooseScanActivity(main, null, 2222);
			Intent zxing = h.nextStarted(3000);
			assertEquals(ScanActivity.class.getName(), zxing.getComponent().getClassName());
			// the ZXing engine: its camera sees a code, ZXing reads it, the text comes back as the action
			ScanActivity scan = h.launch(ScanActivity.class, zxing);
			// The field mCamera is private in QRCodeView, so reflection is used to reach the
			// camera whose Robolectric shadow can push a preview frame.
			java.lang.reflect.Field f = cn.bingoogolapple.qrcode.core.QRCodeView.class.getDeclaredField("mCamera");
			f.setAccessible(true);
			android.hardware.Camera camera = (android.hardware.Camera) f.get(AppHarness.find(scan.getWindow().getDecorView(),
					cn.bingoogolapple.qrcode.core.ZXingView.class));
			android.hardware.Camera.Size size = camera.getParameters().getPreviewSize();
			// The QR square starts a quarter of the portrait width from the left and a quarter of
			// the portrait height from the top, and is half the portrait width on a side; a
			// 640x480 preview gives left 120, top 160, side 240.
			shadowOf(camera).invokePreviewCallback(ScanJobTest.qrFrame("BEGIN:VCARD\nN:Li\nEND:VCARD", size.width, size.height,
					size.height / 4, size.width / 4, size.height / 2));
			assertTrue(h.until(scan::isFinishing, 10000));
			assertEquals("BEGIN:VCARD\nN:Li\nEND:VCARD", shadowOf(scan).getResultIntent().getAction());
		}
	}
}
