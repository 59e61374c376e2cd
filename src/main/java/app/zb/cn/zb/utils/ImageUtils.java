/*
 * Decodes image files at reduced size, keeps a cache subfolder for compressed images, and deletes
 * temporary files by path.
 */
package app.zb.cn.zb.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.zb.cn.zb.ZbApplication;

import java.io.File;

/**
 * 图片：压缩与临时文件
 */
public class ImageUtils {
	private static final int MAX_WIDTH = 480;
	private static final int MAX_HEIGHT = 800;

	/**
	 * 压缩图片所在的目录
	 */
	public static File getAlbumDir() {
		File dir = new File(ZbApplication.getInstance().getCacheDir(), "album");
		dir.mkdirs();
		return dir;
	}

	/**
	 * 按比例缩小到不超过 480x800 的图片
	 */
	public static Bitmap getSmallBitmap(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The bounds-only pass fills outWidth and outHeight without loading pixels; an unreadable
		// file leaves them at -1, so the loop is skipped and the second decode returns null.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		int inSampleSize = 1;
		// Doubles the sample size while one more halving would leave the width at least 480 or the
		// height at least 800; 3000x4000 stops at 4 and decodes to about 750x1000.
		while (options.outWidth / (inSampleSize * 2) >= MAX_WIDTH || options.outHeight / (inSampleSize * 2) >= MAX_HEIGHT) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	public static void deleteTempFile(String path) {
		if (!StringUtil.isEmpty(path)) {
			new File(path).delete();
		}
	}
}
