package cn.egame.terminal.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

	private static final int BUFFER = 4096; // 缓冲大小

	/**
	 * @return 每个条目都已写出时为 true
	 */
	public static boolean unzip(String zipPath, String outPutDir) {
		FileInputStream fis = null;
		ZipInputStream zis = null;
		boolean ok = true;

		try {
			fis = new FileInputStream(zipPath);
			zis = new ZipInputStream(new BufferedInputStream(fis));
			// The trailing separator keeps a sibling such as "out2" from passing the prefix check
			// for "out".
			String outDirPath = new File(outPutDir).getCanonicalPath() + File.separator;

			ZipEntry entry = null;
			while ((entry = zis.getNextEntry()) != null) {
				
				try {
					int count;
					byte[] data = new byte[BUFFER];
					
					String entryName = entry.getName();
					File newFile = new File(outPutDir, entryName);
					// 条目路径不得越出解压目录
					if (!newFile.getCanonicalPath().startsWith(outDirPath)) {
						throw new IOException("entry outside the output dir: " + entryName);
					}
					if (entry.isDirectory()) {
						newFile.mkdirs();
						continue;
					}
					File parentFile = new File(newFile.getParent());
					if (!parentFile.exists()) {
						parentFile.mkdirs();
					}
					
					FileOutputStream fos = new FileOutputStream(newFile);
					try (BufferedOutputStream bos = new BufferedOutputStream(fos, BUFFER)) {
						// read returns -1 at the end of the current entry, not the whole archive.
						while ((count = zis.read(data, 0, BUFFER)) != -1) {
							bos.write(data, 0, count);
						}
						
						bos.flush();
					}
				} catch (Exception e) {
					e.printStackTrace();
					ok = false;
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			ok = false;
		} finally {
			try {
				// Closing the zip stream also closes the file stream, so fis is closed directly
				// only when zis was never created.
				if (zis != null) {
					zis.close();
				} else if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return ok;
	}

}
