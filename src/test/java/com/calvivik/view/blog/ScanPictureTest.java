package com.calvivik.view.blog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.calvivik.view.AppHarness;
import com.calvivik.view.R;
import com.calvivik.view.WorkCenterQRScanActvitiy;
import com.calvivik.view.blog.photo.ImageItem;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

/**
 * "Decode a QR code in a picture": the scanner's album -> SelectPictureActivity (from the
 * scan screen) -> pick a photo -> OK: the code in the picture is decoded (QRCodeDecoder, ZXing) and handed
 * to the scan-result screen; a photo without a code gives the "no QR code" message.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanPictureTest {

	static File picture(String text) throws Exception {
		BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = img.createGraphics();
		g.setColor(java.awt.Color.WHITE);
		g.fillRect(0, 0, 400, 300);
		if (text != null) {
			BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
			for (int y = 0; y < 200; y++) {
				for (int x = 0; x < 200; x++) {
					if (m.get(x, y)) {
						img.setRGB(100 + x, 50 + y, 0);
					}
				}
			}
		}
		File f = File.createTempFile("photo", ".png");
		ImageIO.write(img, "png", f);
		return f;
	}

	private SelectPictureActivity pickAndOk(AppHarness h, File photo) {
		ArrayList<ImageItem> list = new ArrayList<ImageItem>();
		ImageItem item = new ImageItem();
		item.imagePath = photo.getPath();
		item.thumbnailPath = photo.getPath();
		list.add(item);
		SelectPictureActivity a = h.launch(SelectPictureActivity.class, new Intent(h.app, SelectPictureActivity.class)
				.putExtra("isFromScanActivity", true).putExtra("imagelist", list));
		GridView grid = (GridView) a.findViewById(R.id.blog_image_grid_gridview);
		View cell = grid.getAdapter().getView(0, null, grid);
		cell.findViewById(R.id.image).performClick();
		a.findViewById(R.id.blog_image_grid_tv_ok).performClick();
		return a;
	}

	@Test
	public void codeInAPhotoGoesToTheScanResult() throws Exception {
		try (AppHarness h = AppHarness.start()) {
			// the config a login leaves (the picker reads its colours)
			com.calvivik.view.util.Constants.config = new com.calvivik.view.bean.Config();
			SelectPictureActivity a = pickAndOk(h, picture("ecologylogin:abc"));
			Intent next = h.nextStarted(10000);
			assertEquals(WorkCenterQRScanActvitiy.class.getName(), next.getComponent().getClassName());
			assertEquals("ecologylogin:abc", next.getStringExtra("qr"));
			// a photo with no code
			pickAndOk(h, picture(null));
			h.pump(2000);
			assertEquals(a.getString(R.string.notfindQR), ShadowToast.getTextOfLatestToast());
		}
	}
}
