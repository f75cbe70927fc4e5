package cn.egame.terminal.utils;

import android.os.Environment;
import android.os.StatFs;

public class StorageUtil {

	/**
	 * SD卡可用空间(字节)
	 */
	public static long getAvailableExternalMemorySize() {
		StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return statFs.getAvailableBytes();
	}
}
