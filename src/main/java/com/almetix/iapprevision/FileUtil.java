/*
 * Keeps one process-wide set of nine PNG paths in the app's external cache directory for
 * handwritten signing images: a sendout set, a consult set, and one sign_bitmap file shared by
 * both. getFileUtil builds the instance once and wipes every tracked file on each call, so each
 * caller starts from an empty cache. The two get...Bitmap methods read whatever temp, exist and
 * final files other code has written, fold the shared sign file into the matching final file, and
 * return the combined image. The delete and saveExist methods control which files survive between
 * those reads.
 */
package com.almetix.iapprevision;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 文件操作
 * 
 */
public class FileUtil extends CommonMethodUtil {
	private static final String TAG = "FileUtil";
	public final static String THIS_DIR_PATH = "mnt/sdcard/iAppRevision/";
	/**
	 * Nine path fields are set once in init and never reassigned; each also keys its own File in
	 * fileMap.
	 */
	private String temp_sendout_sign_bitmap_path;
	private String temp_sendout_text_bitmap_path;
	private String temp_consult_sign_bitmap_path;
	private String temp_consult_text_bitmap_path;
	private String exist_sendout_bitmap_path;
	private String exist_consult_bitmap_path;
	private String final_sendout_sign_bitmap_path;
	private String final_consult_sign_bitmap_path;
	private String sign_bitmap_path;
	private Context context;
	/**
	 * Both static, so the singleton and its path-to-File map outlive any single caller's Context.
	 */
	private static FileUtil fileUtil;
	private static HashMap<String, File> fileMap;

	private FileUtil(Context context) {
		this.context = context;
		// fileMap must exist before init runs, because each add2FileMap call writes into it.
		fileMap = new HashMap<String, File>();
		init();
	}

	/**
	 * Only the first caller's Context is kept; later Contexts are ignored. deleteAllFile runs on
	 * every call, not just the first, so exist, final and sign files left from earlier use are
	 * also removed.
	 */
	public static FileUtil getFileUtil(Context context) {
		if (fileUtil == null) {
			fileUtil = new FileUtil(context);
		}
		deleteAllFile();// 每次获取fileUtil时删除所有的与手写相关的临时文件
		return fileUtil;
	}

	/**
	 * Each path is the external cache directory plus a fixed file name. Registering it in fileMap
	 * lets deleteAllFile reach all nine without naming them.
	 */
	private void init() {
		temp_sendout_sign_bitmap_path = context.getExternalCacheDir()
				.toString() + File.separator + "temp_sendout_sign_bitmap.png";
		add2FileMap(temp_sendout_sign_bitmap_path);
		temp_sendout_text_bitmap_path = context.getExternalCacheDir()
				.toString() + File.separator + "temp_sendout_text_bitmap.png";
		add2FileMap(temp_sendout_text_bitmap_path);
		temp_consult_sign_bitmap_path = context.getExternalCacheDir()
				.toString() + File.separator + "temp_consult_sign_bitmap.png";
		add2FileMap(temp_consult_sign_bitmap_path);
		temp_consult_text_bitmap_path = context.getExternalCacheDir()
				.toString() + File.separator + "temp_consult_text_bitmap.png";
		add2FileMap(temp_consult_text_bitmap_path);
		exist_sendout_bitmap_path = context.getExternalCacheDir().toString()
				+ File.separator + "exist_sendout_bitmap.png";
		add2FileMap(exist_sendout_bitmap_path);
		exist_consult_bitmap_path = context.getExternalCacheDir().toString()
				+ File.separator + "exist_consult_bitmap.png";
		add2FileMap(exist_consult_bitmap_path);
		final_sendout_sign_bitmap_path = context.getExternalCacheDir()
				.toString() + File.separator + "final_sendout_sign_bitmap.png";
		add2FileMap(final_sendout_sign_bitmap_path);
		final_consult_sign_bitmap_path = context.getExternalCacheDir()
				.toString() + File.separator + "final_consult_sign_bitmap.png";
		add2FileMap(final_consult_sign_bitmap_path);
		sign_bitmap_path = context.getExternalCacheDir().toString()
				+ File.separator + "final_sign_bitmap.png";
		add2FileMap(sign_bitmap_path);
	}

	private void add2FileMap(String path) {
		fileMap.put(path, new File(path));
	}

	/**
	 * Static so getFileUtil can call it. It relies on fileMap already being filled, which holds
	 * because the constructor runs before the first call reaches this line.
	 */
	private static void deleteAllFile() {
		Iterator<File> iterator = fileMap.values().iterator();
		while (iterator.hasNext()) {
			File file = iterator.next();
			if (file.exists()) {
				file.delete();
			}
		}
	}

	public String getTemp_sendout_sign_bitmap_path() {
		return temp_sendout_sign_bitmap_path;
	}

	public String getTemp_sendout_text_bitmap_path() {
		return temp_sendout_text_bitmap_path;
	}

	public String getTemp_consult_sign_bitmap_path() {
		return temp_consult_sign_bitmap_path;
	}

	public String getTemp_consult_text_bitmap_path() {
		return temp_consult_text_bitmap_path;
	}

	public String getExist_sendout_bitmap_path() {
		return exist_sendout_bitmap_path;
	}

	public String getExist_consult_bitmap_path() {
		return exist_consult_bitmap_path;
	}

	/**
	 * Checks only the two temp sendout files, so getSendoutBitmap can still return an image from
	 * exist or final files when this is false.
	 */
	public boolean hasSendoutSignBitmap() {
		return fileMap.get(temp_sendout_sign_bitmap_path).exists()
				|| fileMap.get(temp_sendout_text_bitmap_path).exists();
	}

	/**
	 * 获取发文会签的签署信息
	 * 
	 * @param isSaveExist
	 *            是否保存以前的签署信息
	 * @return 签署信息图片，可能为null
	 */
	public Bitmap getSendoutBitmap(boolean isSaveExist) {
		Bitmap sendoutBitmap = null;
		// With both temp files present, the sign image goes first and the text image second into
		// groupBitmap. Otherwise whichever single temp file exists is used alone.
		if (fileMap.get(temp_sendout_sign_bitmap_path).exists()
				&& fileMap.get(temp_sendout_text_bitmap_path).exists()) {
			sendoutBitmap = CommonUtil
					.groupBitmap(CommonMethodUtil
							.getBitmapFromFile(fileMap
									.get(temp_sendout_sign_bitmap_path)),
							CommonMethodUtil.getBitmapFromFile(fileMap
									.get(temp_sendout_text_bitmap_path)));
		} else if (fileMap.get(temp_sendout_text_bitmap_path).exists()) {
			sendoutBitmap = CommonMethodUtil
					.getBitmapFromFile(fileMap
							.get(temp_sendout_text_bitmap_path));
		} else if (fileMap.get(temp_sendout_sign_bitmap_path).exists()) {
			sendoutBitmap = CommonMethodUtil
					.getBitmapFromFile(fileMap
							.get(temp_sendout_sign_bitmap_path));
		}
		// Example: with no temp files and an exist file present, isSaveExist true returns the
		// exist image. With false, it is dropped and sendoutBitmap stays null at this point.
		if (isSaveExist) {// 保存以前的签署信息
			if (fileMap.get(exist_sendout_bitmap_path).exists()
					&& sendoutBitmap != null) {
				// New temp content is passed first, the earlier exist image second.
				sendoutBitmap = CommonUtil
						.groupBitmap(
								sendoutBitmap,
								CommonMethodUtil.getBitmapFromFile(fileMap
										.get(exist_sendout_bitmap_path)));
			} else if (fileMap.get(exist_sendout_bitmap_path).exists()) {
				sendoutBitmap = CommonMethodUtil
						.getBitmapFromFile(fileMap.get(
								exist_sendout_bitmap_path));
			}
		} else {// 仅在有新签署信息时合并以前的签署信息
			if (fileMap.get(exist_sendout_bitmap_path).exists()
					&& sendoutBitmap != null) {
				sendoutBitmap = CommonUtil
						.groupBitmap(
								sendoutBitmap,
								CommonMethodUtil.getBitmapFromFile(fileMap
										.get(exist_sendout_bitmap_path)));
			}
		}

		// sign_bitmap_path is shared with getConsultBitmap. Whichever getter runs first folds it
		// into its own final file and deletes it, so the other getter never sees it. Existing
		// final content goes first, the new sign image second.
		if (fileMap.get(sign_bitmap_path).exists()
				&& fileMap.get(final_sendout_sign_bitmap_path).exists()) {
			Bitmap bitmap2 = CommonUtil.groupBitmap(CommonMethodUtil
					.getBitmapFromFile(fileMap
							.get(final_sendout_sign_bitmap_path)),
					CommonMethodUtil.getBitmapFromFile(fileMap
							.get(sign_bitmap_path)));
			// The old final file is removed before the merged image is saved back under the same
			// path.
			fileMap.get(final_sendout_sign_bitmap_path).delete();
			CommonMethodUtil.saveBitmap2File(final_sendout_sign_bitmap_path,
					bitmap2, CompressFormat.PNG);
			fileMap.get(sign_bitmap_path).delete();
		} else if (fileMap.get(sign_bitmap_path).exists()) {
			CommonMethodUtil.saveBitmap2File(final_sendout_sign_bitmap_path,
					CommonMethodUtil.getBitmapFromFile(fileMap
							.get(sign_bitmap_path)), CompressFormat.PNG);
			fileMap.get(sign_bitmap_path).delete();
		}
		// The final file is read back last. It is added after temp and exist content, or returned
		// alone when nothing else was found; a null read leaves the result unchanged.
		if (fileMap.get(final_sendout_sign_bitmap_path).exists()) {
			Bitmap bitmap = CommonMethodUtil.getBitmapFromFile(fileMap
					.get(final_sendout_sign_bitmap_path));
			if (sendoutBitmap != null && bitmap != null) {
				sendoutBitmap = CommonUtil.groupBitmap(sendoutBitmap, bitmap);
			} else if (bitmap != null) {
				sendoutBitmap = bitmap;
			}

		}
		return sendoutBitmap;
	}

	/**
	 * Like hasSendoutSignBitmap, this looks only at the two temp consult files.
	 */
	public boolean hasConsultSignBitmap() {
		return fileMap.get(temp_consult_sign_bitmap_path).exists()
				|| fileMap.get(temp_consult_text_bitmap_path).exists();
	}

	/**
	 * 获取会签的签署信息
	 * 
	 * @param isSaveExist
	 *            是否保存以前的签署信息
	 * @return 签署信息图片，可能为null
	 */
	public Bitmap getConsultBitmap(boolean isSaveExist) {
		// Same steps as getSendoutBitmap over the consult paths: temp sign and text, then the
		// exist image by the isSaveExist rule, then the shared sign file merged into the consult
		// final file, then that final file.
		Bitmap consultBitmap = null;
		if (fileMap.get(temp_consult_sign_bitmap_path).exists()
				&& fileMap.get(temp_consult_text_bitmap_path).exists()) {
			consultBitmap = CommonUtil
					.groupBitmap(CommonMethodUtil
							.getBitmapFromFile(fileMap
									.get(temp_consult_sign_bitmap_path)),
							CommonMethodUtil.getBitmapFromFile(fileMap
									.get(temp_consult_text_bitmap_path)));
		} else if (fileMap.get(temp_consult_text_bitmap_path).exists()) {
			consultBitmap = CommonMethodUtil
					.getBitmapFromFile(fileMap
							.get(temp_consult_text_bitmap_path));
		} else if (fileMap.get(temp_consult_sign_bitmap_path).exists()) {
			consultBitmap = CommonMethodUtil
					.getBitmapFromFile(fileMap
							.get(temp_consult_sign_bitmap_path));
		}
		if (isSaveExist) {// 保存以前的签署信息
			if (fileMap.get(exist_consult_bitmap_path).exists()
					&& consultBitmap != null) {
				consultBitmap = CommonUtil
						.groupBitmap(
								consultBitmap,
								CommonMethodUtil.getBitmapFromFile(fileMap
										.get(exist_consult_bitmap_path)));
			} else if (fileMap.get(exist_consult_bitmap_path).exists()) {
				consultBitmap = CommonMethodUtil.getBitmapFromFile(fileMap
						.get(exist_consult_bitmap_path));
			}
		} else {// 仅在有新签署信息时合并以前的签署信息
			if (fileMap.get(exist_consult_bitmap_path).exists()
					&& consultBitmap != null) {
				consultBitmap = CommonUtil
						.groupBitmap(
								consultBitmap,
								CommonMethodUtil.getBitmapFromFile(fileMap
										.get(exist_consult_bitmap_path)));
			}

		}
		// If getSendoutBitmap already ran in this session, the shared sign file is gone and this
		// branch is skipped.
		if (fileMap.get(sign_bitmap_path).exists()
				&& fileMap.get(final_consult_sign_bitmap_path).exists()) {
			Bitmap bitmap2 = CommonUtil.groupBitmap(CommonMethodUtil
					.getBitmapFromFile(fileMap
							.get(final_consult_sign_bitmap_path)),
					CommonMethodUtil.getBitmapFromFile(fileMap
							.get(sign_bitmap_path)));
			fileMap.get(final_consult_sign_bitmap_path).delete();
			CommonMethodUtil.saveBitmap2File(final_consult_sign_bitmap_path,
					bitmap2, CompressFormat.PNG);
			fileMap.get(sign_bitmap_path).delete();
		} else if (fileMap.get(sign_bitmap_path).exists()) {
			CommonMethodUtil.saveBitmap2File(final_consult_sign_bitmap_path,
					CommonMethodUtil.getBitmapFromFile(fileMap
							.get(sign_bitmap_path)), CompressFormat.PNG);
			fileMap.get(sign_bitmap_path).delete();
		}
		if (fileMap.get(final_consult_sign_bitmap_path).exists()) {
			Bitmap bitmap = CommonMethodUtil.getBitmapFromFile(fileMap
					.get(final_consult_sign_bitmap_path));
			if (consultBitmap != null && bitmap != null) {
				consultBitmap = CommonUtil.groupBitmap(consultBitmap, bitmap);
			} else if (bitmap != null) {
				consultBitmap = bitmap;
			}
		}
		return consultBitmap;
	}

	/**
	 * 删除临时文件
	 */
	public void deleteTempFile() {
		// Removes the four temp and both final files, but keeps the exist files and the shared
		// sign file. The next getter call can therefore still find earlier signatures in exist,
		// and a pending sign image.
		if (fileMap.get(temp_sendout_sign_bitmap_path).exists()) {
			fileMap.get(temp_sendout_sign_bitmap_path).delete();
		}
		if (fileMap.get(temp_sendout_text_bitmap_path).exists()) {
			fileMap.get(temp_sendout_text_bitmap_path).delete();
		}
		if (fileMap.get(temp_consult_sign_bitmap_path).exists()) {
			fileMap.get(temp_consult_sign_bitmap_path).delete();
		}
		if (fileMap.get(temp_consult_text_bitmap_path).exists()) {
			fileMap.get(temp_consult_text_bitmap_path).delete();
		}
		if (fileMap.get(final_sendout_sign_bitmap_path).exists()) {
			fileMap.get(final_sendout_sign_bitmap_path).delete();
		}
		if (fileMap.get(final_consult_sign_bitmap_path).exists()) {
			fileMap.get(final_consult_sign_bitmap_path).delete();
		}
	}

	/**
	 * 删除临时文件和已经存在文件
	 */
	public void deleteTempFileAndExistFile() {
		// Runs the temp and final cleanup first, then also removes both exist images. After this,
		// only the shared sign file can remain.
		deleteTempFile();
		if (fileMap.get(exist_consult_bitmap_path).exists()) {
			fileMap.get(exist_consult_bitmap_path).delete();
		}
		if (fileMap.get(exist_sendout_bitmap_path).exists()) {
			fileMap.get(exist_sendout_bitmap_path).delete();
		}
	}

	/**
	 * Replaces the stored sendout exist image. Later getSendoutBitmap calls merge it after any new
	 * temp content.
	 */
	public void saveExist_sendout_bitmap(Bitmap bitmap) {
		if (fileMap.get(exist_sendout_bitmap_path).exists()) {
			fileMap.get(exist_sendout_bitmap_path).delete();
		}
		CommonMethodUtil.saveBitmap2File(exist_sendout_bitmap_path, bitmap,
				CompressFormat.PNG);
	}

	/**
	 * Consult counterpart of saveExist_sendout_bitmap: the old exist file is removed before the
	 * new bitmap is written as PNG to the same path.
	 */
	public void saveExist_consult_bitmap_path(Bitmap bitmap) {
		if (fileMap.get(exist_consult_bitmap_path).exists()) {
			fileMap.get(exist_consult_bitmap_path).delete();
		}
		CommonMethodUtil.saveBitmap2File(exist_consult_bitmap_path, bitmap,
				CompressFormat.PNG);
	}

}
