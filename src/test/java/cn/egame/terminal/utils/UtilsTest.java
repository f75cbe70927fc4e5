package cn.egame.terminal.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SDK's utilities. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void unzipWritesEveryEntryAndMakesFolders() throws Exception {
		File zip = new File(app.getCacheDir(), "pack.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// Folder entries come before the files inside them, and deep.txt sits two folders
			// down, so unzip must make nested folders.
			for (String name : new String[] { "top.txt", "a/", "a/b/", "a/b/deep.txt", "a/side.txt" }) {
				out.putNextEntry(new ZipEntry(name));
				if (!name.endsWith("/")) { // folder entries, as most zip tools write them, carry no data
					out.write(name.getBytes(StandardCharsets.UTF_8));
				}
			}
		}
		File dir = new File(app.getCacheDir(), "out");
		assertTrue(ZipUtils.unzip(zip.getPath(), dir.getPath()));
		for (String name : new String[] { "top.txt", "a/b/deep.txt", "a/side.txt" }) {
			// Each file holds its own name, so its content proves it came from the right entry.
			assertEquals(name, new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8));
		}
	}

	@Test
	public void countAndSizeFormats() {
		// Below the unit the count is printed as it is; 12345 / 1000 gives 12, the fraction
		// dropped.
		assertEquals("999人", UnitFormater.getCount(999, 1000, "千", "人"));
		assertEquals("12千人", UnitFormater.getCount(12345, 1000, "千", "人"));
		// 1000-based: 2048 / 1000 = 2.048, shown as 2.05.
		assertEquals("2.05 kB", UnitFormater.getSize(app, 2048));
	}

	@Test
	public void logParamsDescribeTheAppAndDevice() {
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSubscriberId("460030000000001");
		shadowOf(tm).setDeviceId("861234567890123");
		LogParams.initAppParams(app);
		// Taken from the test application's package, label and version code.
		assertEquals("&LOGPACKAGENAME=com.elvario.taijiman.telecom&LOGAPPNAME=Taiji Man&LOGAPPVERSIONCODE=1", LogParams.getAppParams());
		LogParams.initDeviceParams(app);
		// Spaces in the model become '+'.
		assertEquals("&LOGIMSI=460030000000001&LOGMEID=861234567890123&LOGMODEL=" + Build.MODEL.replace(" ", "+")
				+ "&LOGOS=" + Build.VERSION.SDK + "&LOGOSCODE=" + Build.VERSION.SDK_INT + "&LOGBRAND=" + Build.BRAND,
				LogParams.getDeviceParams());
	}
}
