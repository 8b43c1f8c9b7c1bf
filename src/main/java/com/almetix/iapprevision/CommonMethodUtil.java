/*
 * Static helpers for a signature and revision UI: reading and writing bitmap files, merging a new
 * drawing onto an image already saved at a path, splitting delimited web text into fixed-size
 * records, probing a server URL, and building signature windows and config objects.
 * getEditTextContent and getAlmetixViewContent follow one flow. They skip on an empty path or
 * empty source, and write the new bitmap directly if the file is absent. Otherwise they read the
 * old image, delete the file and save the result of CommonUtil.groupBitmap applied to the old and
 * new images. saveBitmap2File never writes over an existing file, so that delete has to come
 * before the save.
 */
package com.almetix.iapprevision;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.almetix.kinggridsign.AlmeTixView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class CommonMethodUtil {
    private static final String TAG = "CommonMethodUtil";

    /**
     * 方法名：getBitmapFromFile
     * <br>功能描述：获取指定文件的Bitmap数据
     * <br>参数描述：指定的文件
     * <br>返回值描述：Bitmap数据
     */
    public static Bitmap getBitmapFromFile(File file) {
        // The whole file is buffered in memory in 1000-byte chunks before decoding. The method
        // returns null when the file is missing or a read fails, and BitmapFactory can also return
        // null for bytes it cannot decode.
        byte[] mysiqnbmp = null;
        if (file.exists()) {
            try {
                FileInputStream fis = new FileInputStream(file);
                ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
                byte[] b = new byte[1000];
                int n;
                while ((n = fis.read(b)) != -1) {
                    bos.write(b, 0, n);
                }
                fis.close();
                bos.close();
                mysiqnbmp = bos.toByteArray();
            } catch (IOException e) {
                Log.e(TAG, "getBytesFromFile==" + e.toString());
            }
        }
        if (mysiqnbmp == null) {
            return null;
        }
        return BitmapFactory.decodeByteArray(mysiqnbmp, 0, mysiqnbmp.length);
    }

    /**
     * 方法名：saveBitmap2File
     * <br>功能描述：文件不存在时将Bitmap压缩写入该文件
     */
    public static void saveBitmap2File(String filePath, Bitmap bitmap, CompressFormat format) {
        // An existing file is left untouched and nothing is written. The quality of 75 passed to
        // compress matters for lossy formats such as JPEG and is ignored for PNG.
        File mysiqn_file = new File(filePath);
        if (!mysiqn_file.exists()) {
            FileOutputStream fileOutputStream;
            try {
                fileOutputStream = new FileOutputStream(mysiqn_file);
                bitmap.compress(format, 75, fileOutputStream);
                fileOutputStream.close();
            } catch (Exception e) {
                // Failures are only printed, so the caller gets no signal that the file was not
                // written.
                e.printStackTrace();
            }
        }
    }

    /**
     * Splits webString by splitString, which String.split reads as a regular expression, and joins
     * each run of num pieces into one item with a comma after every piece. For example,
     * "a|b|c|d|e" split on "\\|" with num 2 gives "a,b," and "c,d,". The leftover "e" is dropped
     * because 5/2 is 2. A num of 0 throws ArithmeticException from the division.
     */
    public static List<String> parseWebString2ItemData(String webString, int num, String splitString) {
        List<String> list = new ArrayList<String>();
        String[] strings = webString.split(splitString);
        for (int i = 0; i < strings.length / num; i++) {
            String s = "";
            for (int j = 0; j < num; j++) {
                s += strings[i * num + j] + ",";
            }
            list.add(s);
        }
        return list;
    }

	/*
     * WEBSERVICE Context
	 */

    /**
     * 方法名：checkNetConnected
     * <br>功能描述：检测服务器是否可以正常连接
     * <br>参数描述：url
     * <br>返回值描述：boolean
     */
    public static boolean checkNetConnected(String serverURL) throws Exception {
        // Opens a POST connection with a 2000 ms connect timeout and treats only status 200 as
        // reachable. Any other status, a malformed URL or a connection error returns false,
        // because every exception is caught here rather than propagated.
        try {
            URL url = new URL(serverURL);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(2000);
            conn.setRequestMethod("POST");
            int statusCode = conn.getResponseCode();    //200:正常状态
            if (statusCode == 200) {
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

	/*
     * Setting Context
	 */

    /**
     * 方法名：setSignProperties
     */
    public static final void setSignProperties(final Context context, final AlmeTixView v, String password,
                                               final String signDataType, final String saveFilePath, final int penColor,
                                               final int penMaxSize) {
        // The new object is discarded, so all configuration takes effect inside the
        // AlmetixSignConfig constructor.
        new AlmetixSignConfig(context, v, password, signDataType, saveFilePath, penColor, penMaxSize);
    }

    /**
     * 方法名：setSignProperties
     */
    public static final void setSignProperties(final Context context, final AlmeTixView v, String password,
                                               final String signDataType, final String saveFilePath, final int penColor,
                                               final int penMaxSize, final int shapeType) {
        // Same as the shorter overload, but also forwards a shape type to the config constructor.
        new AlmetixSignConfig(context, v, password, signDataType, saveFilePath, penColor, penMaxSize, shapeType);
    }

    /**
     * 方法名：setSignProperties
     */
    public static final void setSignProperties(View almetixSignatureView, final Context context,
                                               final AlmeTixView v, String password, final String signDataType, final String saveFilePath,
                                               final int penColor, final int penMaxSize, final int revisionEffect) {
        // Variant that also hands the config a separate signature view and a revision effect
        // value.
        new AlmetixSignConfig(almetixSignatureView, context, v, password, signDataType, saveFilePath, penColor,
                penMaxSize, revisionEffect);
    }

    /**
     * 方法名：getPenMaxSize
     */
    public static final float getPenMaxSize(Context context, String fileName) {
        // Each call builds its own AlmetixSignConfig to read the value from the named file.
        return new AlmetixSignConfig(context).getPenMaxSizeFromXML(fileName);
    }

    /**
     * 方法名：getPenColor
     */
    public static final int getPenColor(Context context, String fileName) {
        // Reads the stored pen colour from the named file through a new config object on each
        // call.
        return new AlmetixSignConfig(context).getPenColorFromXML(fileName);
    }

    /**
     * 方法名：getPenType
     */
    public static final int getPenType(Context context, String fileName) {
        // Reads the stored pen type from the named file through a new config object on each call.
        return new AlmetixSignConfig(context).getPenTypeFromXML(fileName);
    }

	/*
     * Get Image
	 */

    /**
     * 方法名：getEditTextContent
     * <br>功能描述：把EditText中的文字和图像合并成一张图片
     */
    public static final void getEditTextContent(EditText editText, String saveFilePath) {
		/*
		 * 获得文档路径，判断路径是否为空
		 */
        if (TextUtils.isEmpty(saveFilePath)) {
            // Nothing is saved without a target path.
            return;
        }
        File file = new File(saveFilePath);
		/*
		 * 判断EditText是否为空,如不为空得到一张图片否则方法结束
		 */
        if (TextUtils.isEmpty(editText.getText().toString().trim())) {
            // Text that is blank after trimming produces no image.
            return;
        }
        // This can be null, for example when the view's drawing cache is not enabled; the check
        // below then returns without writing anything.
        Bitmap editBitmap = editText.getDrawingCache();
		/*
		 * 对editBitmap进行处理
		 */
        if (editBitmap == null) {
            return;
        }
        if (!file.exists()) {
            saveBitmap2File(saveFilePath, editBitmap, CompressFormat.PNG);
        }
        else {
            // The old image is decoded before deletion because saveBitmap2File will not write over
            // an existing file. If decoding fails, clone is null and is passed on to
            // CommonUtil.groupBitmap as is.
            Bitmap clone = getBitmapFromFile(file);
            file.delete();
            saveBitmap2File(saveFilePath, CommonUtil.groupBitmap(clone, editBitmap), CompressFormat.PNG);
        }
    }

    /**
     * 方法名：getAlmetixViewContent
     * <br>功能描述：AlmetixView中的图像和电子签名合并成一张图片
     */
    public static void getAlmetixViewContent(AlmeTixView almeTixView, String saveFilePath) {
		/*
		 * 获得文档路径，判断路径是否为空
		 */
        if (TextUtils.isEmpty(saveFilePath)) {
            return;
        }
        File file = new File(saveFilePath);
		/*
		 * 判断KingGridView是否为空,如不为空得到一张图片否则方法结束
		 */
        if (almeTixView.isEmpty()) {
            return;
        }
        Bitmap almeTixBitmap = almeTixView.exportToBitmap(false, CompressFormat.PNG, true);
		/*
		 * 对kingGridBitmap进行处理
		 */
        if (almeTixBitmap == null) {
            return;
        }
		/*
		 * 文件不存在时直接写入，否则与已有图片合并后写入
		 */
        if (!file.exists()) {
            saveBitmap2File(saveFilePath, almeTixBitmap, CompressFormat.PNG);
        }
        else {
            // Same read, delete and write merge as in getEditTextContent, applied to the exported
            // signature bitmap.
            Bitmap clone = getBitmapFromFile(file);
            file.delete();
            saveBitmap2File(saveFilePath, CommonUtil.groupBitmap(clone, almeTixBitmap), CompressFormat.PNG);
        }

    }

	/*
     * Get Signature Context
	 */

    /**
     * 方法名：getSignatureWindow
     * <br>功能描述：获取电子签名窗体
     */
    public static AlmetixSignature getSignatureWindow(Context context, int backgroundColor, int backgroundAlpha) {
        return new AlmetixSignature(context, backgroundColor, backgroundAlpha);
    }

    public static AlmetixSignature_standalone getSignatureWindow_standalone(Context context, int backgroundColor, int backgroundAlpha) {
        return new AlmetixSignature_standalone(context, backgroundColor, backgroundAlpha);
    }

    /**
     * 方法名：getSignatureHistoryWindow
     * <br>功能描述：获取手写签名板
     */
    public static AlmetixSignatureHistory getSignatureHistoryWindow(Context context, String fileName) {
        return new AlmetixSignatureHistory(context, fileName);
    }

	/*
     * WebView Context,获取WebView的绘图缓存
	 */

    public static Bitmap getWebViewContent(WebView view) {
        // Enables the drawing cache before reading it, so the returned bitmap reflects the view as
        // last drawn; the cache stays enabled afterwards.
        view.setDrawingCacheEnabled(true);
        return view.getDrawingCache();
    }

	/*
     * AlmetixView Context
	 */

    /**
     * 方法名：getAlmetixViewContentBmp
     */
    public static Bitmap getAlmetixViewContentBmp(AlmeTixView v, CompressFormat compressformat) {
        return v.exportToBitmap(false, compressformat, false);
    }

    /**
     * 方法名：getAlmeTixViewRevisionRectF
     */
    public static RectF getAlmeTixViewRevisionRectF(AlmeTixView v) {
        return v.getCoordinatesRect();
    }

    /**
     * 方法名：getAlmetixViewAreaBmp
     */
    public static Bitmap getAlmetixViewAreaBmp(AlmeTixView v, RectF exportAreaRectF) {
        return v.exportToBitmapArea(exportAreaRectF);
    }

    /**
     * 方法名：getGroupBitmap
     * <br>功能描述：将第二张图片绘制在第一张图片的右下角
     */
    public static Bitmap getGroupBitmap(Bitmap bmp_1, Bitmap bmp_2) {
        int bmp_1_Width = bmp_1.getWidth(), bmp_1_Height = bmp_1.getHeight();
        int bmp_2_Width = bmp_2.getWidth(), bmp_2_Height = bmp_2.getHeight();
        // The result takes the first bitmap's size, so any part of the second bitmap that falls
        // outside it is cut off.
        Bitmap groupBitmap = Bitmap.createBitmap(bmp_1_Width, bmp_1_Height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(groupBitmap);
        canvas.drawBitmap(bmp_1, 0, 0, null);
        // Places bmp_2 so that its bottom-right corner meets bmp_1's bottom-right corner. For
        // example, 800x600 and 200x100 give an offset of (600, 500). A second bitmap larger than
        // the first gets negative offsets and is clipped at the top and left.
        canvas.drawBitmap(bmp_2, bmp_1_Width - bmp_2_Width, bmp_1_Height - bmp_2_Height, null);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        Log.d("bb", "Create Image end.");
        return groupBitmap;
    }

}
