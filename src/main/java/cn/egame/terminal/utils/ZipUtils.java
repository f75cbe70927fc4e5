package cn.egame.terminal.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

	private static final int BUFFER = 4096; // 缓冲大小

	public static void unzip(String zipPath, String outPutDir) {
		FileInputStream fis = null;
		ZipInputStream zis = null;

		try {
			fis = new FileInputStream(zipPath);
			zis = new ZipInputStream(new BufferedInputStream(fis));

			ZipEntry entry = null;
			while ((entry = zis.getNextEntry()) != null) {
				
				try {
					int count;
					byte[] data = new byte[BUFFER];
					
					String entryName = entry.getName();
					File newFile = new File(outPutDir, entryName);
					File parentFile = new File(newFile.getParent());
					if (!parentFile.exists()) {
						parentFile.mkdirs();
					}
					
					FileOutputStream fos = new FileOutputStream(newFile);
					BufferedOutputStream bos = new BufferedOutputStream(fos, BUFFER);
					while ((count = zis.read(data, 0, BUFFER)) != -1) {
						bos.write(data, 0, count);
					}
					
					bos.flush();
					bos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			zis.close();
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}

}
