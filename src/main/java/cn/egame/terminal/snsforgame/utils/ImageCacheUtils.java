package cn.egame.terminal.snsforgame.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 网络图片的文件缓存, 以地址的MD5为文件名 (原图保存与读取; 各调用方均不指定尺寸)
 */
public class ImageCacheUtils {

	/**
	 * The file name is EgameSnsUtils.encrypt(url), so a save and a later read for the same url
	 * meet only while that mapping stays the same.
	 */
	private static File getCacheFile(String url) {
		return new File(EgameSnsFinalUtils.EGAME_CACHE_ROOT_PATH, EgameSnsUtils.encrypt(url));
	}

	/**
	 * This returns null when no file exists. BitmapFactory.decodeFile also returns null for a file
	 * it cannot decode.
	 */
	public static Bitmap getBitmapFromCache(String url, int width, int height) {
		File file = getCacheFile(url);
		if (!file.exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	public static void saveBitmapToCache(String url, Bitmap bitmap) {
		File file = getCacheFile(url);
		file.getParentFile().mkdirs();
		try (FileOutputStream fos = new FileOutputStream(file)) {
			// PNG is lossless and ignores the quality argument. A failed write is only logged.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		} catch (Exception e) {
			Trace.w("SNS_SDK", e.getLocalizedMessage());
		}
	}
}
