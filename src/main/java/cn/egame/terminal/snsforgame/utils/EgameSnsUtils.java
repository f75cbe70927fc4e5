/*
 * Opens the community app, first installing it from a package bundled in this app's assets, and
 * adds helpers for file copies, MD5 hex digests and package queries. In intentSnsApp, a missing
 * package leads, once the user confirms, to a thread that posts message 0 to mHandler, copies the
 * asset to cache/temp.apk, then posts message 1 to install it. If the package is installed and the
 * PreferenceStorage copy flag is 0, the asset is copied to cache/newtemp.apk; when needsUpdate
 * finds a higher version code, the user may install it over temp.apk. Otherwise the community is
 * launched with game id, client id, token and server URL.
 */
package cn.egame.terminal.snsforgame.utils;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;

import cn.egame.terminal.snsforgame.EgameSns;
import cn.egame.terminal.snsforgame.configs.UrlConfig;
import cn.egame.terminal.snsforgame.operators.OperatorLog;
import cn.egame.terminal.snsforgame.server.account.AccountKeeper;
import cn.egame.terminal.snsforgame.storages.PreferenceStorage;
import cn.egame.terminal.utils.StorageUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.List;

/**
 * 进入蚂蚁屋工具类
 * 
 */
public class EgameSnsUtils {
	/**
	 * Asset name of the bundled community package; every asset copy in this class reads it.
	 */
	public static final String APK_NAME = "egame.terminal.snsplatform.jet";
	/**
	 * Cache file that message 1 hands to the installer. moveApkToSdDir also writes a file with
	 * this name under PATH.
	 */
	public static final String NEW_APK_NAME = "temp.apk";
	/**
	 * 0：显示安装准备进度框；1：关闭进度框并打开cache目录中的安装包进行安装
	 */
	static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 0:
					// obj must be a Context, and the progress dialog is shown with it.
					Context context = (Context) msg.obj;
					// Stored in the static field so that a later message 1 can dismiss it.
					mProgress = new ProgressDialog(context);
					mProgress.setMessage("社区应用安装准备中，请稍候");
					mProgress.setCancelable(false);
					mProgress.show();
					break;
				case 1:
					try {
						// Message 1 can arrive without a preceding message 0 (the update path in
						// intentSnsApp sends only 1), so there may be no dialog to dismiss.
						if (mProgress != null) {
							mProgress.dismiss();
							mProgress = null;
						}
					} catch (Exception e) {
						Trace.w("SNS_SDK", e.getLocalizedMessage());
					}
					Context mContext = (Context) msg.obj;
					// 获取到cache目录
					File cacheDir = mContext.getCacheDir();
					String path = cacheDir.getAbsolutePath() + "/" + NEW_APK_NAME;
					// Opens the permissions of the file in the app's private cache directory so
					// the installer, which reads it through a file URI, can open it.
					chmod("777", path);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// Needed because the context may not be an Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.parse("file://" + path),
							"application/vnd.android.package-archive");
					mContext.startActivity(intent);
					break;
				default:
					break;
				}
			} catch (Exception e) {
				Trace.w("SNS_SDK", e.getLocalizedMessage());
			}
		}
	};
	/**
	 * Shared between messages 0 and 1 of mHandler; it holds a dialog only between those two
	 * messages.
	 */
	private static ProgressDialog mProgress;

	/**
	 * Opens the community at the GAME entry (index 2), going through the same install or update
	 * checks as any other entry.
	 */
	public static void startSnsAppNormal(Context context) {
		Bundle bundle = new Bundle();
		bundle.putInt("index", EgameSnsFinalUtils.GAME);
		intentSnsApp(context, EgameSnsFinalUtils.SNS_PLATFORM_CLASS_NAME, bundle);
	}

	/**
	 * 将固件拷贝到SD卡下
	 */
	public static boolean moveApkToSdDir(Context context) {
		// Copies the asset to PATH/temp.apk on external storage. It returns false when no card is
		// mounted, space is short or the copy throws.
		InputStream input = null;
		FileOutputStream fileOutputStream = null;
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {// 有SD卡
			Trace.lazy("可用内存:" + StorageUtil.getAvailableExternalMemorySize()
					+ "文件大小:" + getFileSize(context));
			// Free space, divided twice by 1024, is compared with the asset size in whole MB, and
			// the test is strict. Example: a 5,000,000-byte asset gives 4 (4.77 floored), so a
			// free value that also reduces to 4 is refused.
			if ((StorageUtil.getAvailableExternalMemorySize() / 1024 / 1024) > getFileSize(context)) {
				File file = new File(PATH);
				try {
					if (!file.exists())
						file.mkdirs();// 不存在则创建
					File apkFile = new File(PATH + NEW_APK_NAME);
					input = context.getAssets().open(
							EgameSnsUtils.APK_NAME);// 从固件读
					if (!apkFile.exists())
						apkFile.createNewFile();// 不存在则创建
					else {
						// Any earlier copy is removed so the new file starts empty.
						apkFile.delete();
						apkFile.createNewFile();
					}
					int length = -1;
					byte buffer[] = new byte[5 * 1024];
					fileOutputStream = new FileOutputStream(PATH
							+ NEW_APK_NAME);
					// read returns -1 only at end of stream, so the loop copies until then.
					while ((length = input.read(buffer)) > -1) {
						fileOutputStream.write(buffer, 0, length);
					}
					Trace.lazy("复制成功");
					// 记录复制成功的日志
					PreferenceStorage.saveCopyApkToSdFlag(context);
					return true;
				} catch (Exception e) {
					Trace.lazy("复制失败");
					Trace.w("SNS_SDK", e.getLocalizedMessage());
					return false;
				} finally {
					try {
						if (input != null)
							input.close();
						if (fileOutputStream != null)
							fileOutputStream.close();
					} catch (Exception e2) {
						Trace.w("SNS_SDK", e2.getLocalizedMessage());
					}
				}
			} else {
				Trace.lazy("内存不足");
				return false;
			}
		} else {
			Trace.lazy("无SD卡可用");
			return false;
		}
	}

	/**
	 * Takes the asset stream's available() as its length and floors it to MB. Files under 1 MB and
	 * read errors both give 0.
	 */
	public static long getFileSize(Context context) {
		try {
			InputStream is = context.getAssets().open(
					EgameSnsUtils.APK_NAME);
			int length = is.available();
			is.close();
			return length / 1024 / 1024;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 数据分区的剩余空间（MB）
	 */
	public static long getAvailableDataMemory(Context mContext) {
		StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
		long blockSize = statFs.getBlockSize();
		// Available blocks times block size, converted to MB. Example: 100,000 blocks of 4096
		// bytes is 409,600,000 bytes, which gives 390.
		return statFs.getAvailableBlocks() * blockSize / 1024L / 1024L;
	}

	/**
	 * 将项目中Assets目录里面的apk文件拷贝到手机上去
	 */
	static boolean retrieveApkFromAssets(Context context, String fileName,
			String path) {
		// Copies an asset to path, overwriting an existing file. The result is true only if the
		// whole copy and both closes succeed.
		boolean flag = false;
		try {
			// 获得文件的管理者对象
			InputStream is = context.getAssets().open(fileName);
			// 描叙文件的相关属性
			File file = new File(path);
			file.createNewFile();

			FileOutputStream fos = new FileOutputStream(file);
			// 定义一个一次读取的多少个字节
			byte[] buffer = new byte[1024];
			// 读取几个
			int count = 0;
			// 循环读取
			while ((count = is.read(buffer)) > 0) {
				// 写入到文件
				fos.write(buffer, 0, count);
			}
			// 释放流
			fos.close();
			is.close();
			flag = true;
		} catch (IOException e) {
			Trace.w("SNS_SDK", e.getLocalizedMessage());
			flag = false;
		}
		return flag;
	}

	/**
	 * 通过密钥匹对验证
	 */
	public static boolean checkGameKey(Context mContext, String gameKey) {
		String packageName = mContext.getPackageName();
		// The key matches when it equals the lowercase MD5 hex of this app's package name. If
		// encrypt fails it returns null, and equals then gives false.
		return gameKey.equals(encrypt(packageName));
	}

	/**
	 * 将字符串进行MD5加密
	 */
	public static String encrypt(String str) {
		try {
			// Produces 32 lowercase hex characters. getBytes uses the platform default charset,
			// and null is returned if digesting throws.
			MessageDigest digester = MessageDigest.getInstance("MD5");
			StringBuffer buffer = new StringBuffer();
			digester.update(str.getBytes());
			byte[] digest = digester.digest();
			for (int i = 0; i < digest.length; i++) {
				// The mask turns a signed byte into 0..255. For example, byte -1 becomes 255,
				// which is "ff"; without the mask it would be "ffffffff". Single digits such as
				// "a" get a leading "0".
				String hexString = Integer.toHexString(digest[i] & 0xff);
				if (hexString.length() == 1) {
					buffer.append("0");
				}
				buffer.append(hexString);
			}
			return buffer.toString();
		} catch (Exception e) {
			Trace.w("SNS_SDK", e.getLocalizedMessage());
		}
		return null;
	}

	public static void chmod(String permission, String path) {
		try {
			String command = "chmod " + permission + " " + path;
			Runtime runtime = Runtime.getRuntime();
			// Starts a separate process and does not wait for it; only a failure to start it is
			// logged.
			runtime.exec(command);
		} catch (IOException e) {
			Trace.w("SNS_SDK", e.getLocalizedMessage());
		}
	}
	
	/**
	 * 判断目标包名的apk是否安装,包括我们的SNS产品
	 */
	public static boolean isInstallApk(Context context, String packageName) {
		// Scans every installed package for an exact name match. It returns false if the query
		// throws.
		boolean isInstalled = false;
		try {
			PackageManager pm = context.getPackageManager(); // 获得PackageManager对象
			List<PackageInfo> list = pm.getInstalledPackages(0);
			for (PackageInfo pi : list) {
				if (pi.packageName.equals(packageName)) {
					isInstalled = true;
					break;
				}
			}
		} catch (Exception e) {
			Trace.w("SNS_SDK", e.getLocalizedMessage());
		}
		return isInstalled;
	}

	/**
	 * Names checked by isInstallDubiousApp.
	 */
	private static String[] PACKAGE_NAMES = new String[] {
			"cn.mc1.sq",
			"cn.maocai.gameki11er",
			"pj.ishuaji.cheat",
			"cn.mc.sq"
	};

	/**
	 * 启动指定包名的应用
	 */
	public static void intentApk(Context context, String packageName) {
		// Starts the launch intent that the package manager reports for the package.
		context.startActivity(context.getPackageManager()
				.getLaunchIntentForPackage(packageName));
	}

	/**
	 * 携带游戏信息启动蚂蚁屋社区
	 */
	public static void intentApk(Context context, String packageName,
			String className, Bundle extras) {
		// The target is resolved from this action string and the egamesns URI, not from the
		// package or class arguments.
		Uri uri = Uri.parse("egamesns://mainActivity");
		Intent intent = new Intent("cn.egame.terminal.snsplatform.Main", uri);
		// A caller's bundle is changed in place. The four keys below overwrite any entries of the
		// same name.
		if(extras == null){
			extras = new Bundle();
		}
		extras.putInt("gid", EgameSns.gameId);
		extras.putString("game_client_id", EgameSns.clientId);
		// The token is read with the SDK's stored EgameSns.context, not the context passed in.
		extras.putString("token", AccountKeeper.getToken(EgameSns.context));
		extras.putString("server_url", UrlConfig.IP);
		intent.putExtras(extras);
		context.startActivity(intent);
	}

	/**
	 * 用cache目录中的newtemp.apk替换temp.apk
	 */
	private static boolean replaceAPKFromSDTocacheDir(Context context) {
		// Empties temp.apk, then fills it from newtemp.apk. If newtemp.apk is missing, copyFile
		// returns false and temp.apk stays empty.
		File tempFile = new File(context.getCacheDir().getAbsolutePath()
				+ "/temp.apk");
		if (tempFile.exists())
			tempFile.delete();
		try {
			tempFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}// 不存在则创建
		return copyFile(
				context.getCacheDir().getAbsolutePath() + "/newtemp.apk",
				context.getCacheDir().getAbsolutePath() + "/temp.apk");
	}

	/**
	 * 拷贝文件，这里是拷贝一个文件
	 * 
	 * @param oldPath
	 *            String原文件路径 如：c:/fqf.txt
	 * @param newPath
	 *            String复制后路径 如：f:/fqf.txt
	 * @return boolean
	 */
	public static boolean copyFile(String oldPath, String newPath) {
		// Returns false without creating the target when the source doesn't exist. bytesum is the
		// running total printed after each 1444-byte chunk.
		boolean result = false;
		try {
			int bytesum = 0;
			int byteread = 0;
			File oldfile = new File(oldPath);
			if (oldfile.exists()) { // 文件存在时
				InputStream inStream = new FileInputStream(oldPath); // 读入原文件
				FileOutputStream fs = new FileOutputStream(newPath);
				byte[] buffer = new byte[1444];
				while ((byteread = inStream.read(buffer)) != -1) {
					bytesum += byteread; // 字节数 文件大小
					System.out.println(bytesum);
					fs.write(buffer, 0, byteread);
				}
				inStream.close();
				fs.close();
				result = true;
			}
		} catch (Exception e) {
			System.out.println("复制单个文件操作出错 ");
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * External storage root plus /platform/; only moveApkToSdDir uses it.
	 */
	private static String PATH = Environment.getExternalStorageDirectory()
			+ "/platform/";

	/**
	 * 判断应用是否在前台前台运行
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isAppOnTop(Context context) {
		// True only when the top activity of the most recent task belongs to this app's package.
		if (context == null) {
			return false;
		}
		boolean result = false;
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
		if (tasks.size() > 0
				&& context.getPackageName().equals(
						tasks.get(0).topActivity.getPackageName())) {
			Trace.d("SDK", "The app is on the front.");
			result = true;
		} else {
			Trace.d("SDK", "The app is on the background.");
		}
		return result;
	}

	/**
	 * 获取已安装的蚂蚁屋社区的版本号
	 */
	private static int getInstalledApkVersion(Context context) {
		// 获取已安装包的版本信息
		PackageManager pm = context.getPackageManager();
		// Returns 0 when the community package isn't installed, so any archive with a positive
		// version code counts as newer.
		List<PackageInfo> list = pm.getInstalledPackages(0);
		int installedVersionCode = 0;
		for (int i = 0; i < list.size(); i++) {
			PackageInfo pi = list.get(i);
			if (EgameSnsFinalUtils.SNS_PLATFORM_APK_PACKAGE_NAME.equals(pi.packageName)) {
				installedVersionCode = pi.versionCode;
				break;
			}
		}		
		return  installedVersionCode;
	}

	public static boolean isInstallDubiousApp(Context context) {
		boolean returnValue = false;
		// Stops at the first listed package found. Each check runs its own full package scan.
		for (int i = 0; i < PACKAGE_NAMES.length; i++) {
			if (EgameSnsUtils.isInstallApk(context, PACKAGE_NAMES[i])) {
				returnValue = true;
				break;
			}
		}
		return returnValue;
	}

	/**
	 * 判断cache目录中的apk是否比已安装的版本新，即是否需要进行更新安装
	 */
	public static boolean needsUpdate(Context context) {
		boolean flag;
		int apkVersionCode = 0;
		String apkPathFromCacheDirPath = context.getCacheDir()
				.getAbsolutePath() + "/newtemp.apk";
		// Reads the version code from the archive that intentSnsApp copied into cache. Example:
		// archive 12 against installed 10 gives true, and equal codes give false.
		PackageInfo info = context.getPackageManager()
				.getPackageArchiveInfo(apkPathFromCacheDirPath, PackageManager.GET_ACTIVITIES);
		apkVersionCode = info.versionCode;
		int installedVersionCode = getInstalledApkVersion(context);
		flag = (apkVersionCode > installedVersionCode);
		return flag;
	}

	public static void intentSnsApp(final Context context,
			final String className, final Bundle extras) {
		// Community missing: ask before copying and installing.
		if (!isInstallApk(context, EgameSnsFinalUtils.SNS_PLATFORM_APK_PACKAGE_NAME)) {
			EgameSnsViewUtils
					.showDialog(
							context,
							"提示信息",
							"使用该功能需要安装蚂蚁屋社区组件。游戏排行、动态、更多玩家、更多游戏尽在蚂蚁屋游戏社区，（无需流量）是否立刻安装",
							"确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Copies off the dialog's thread. Message 0 is posted before
									// the copy and 1 after it, so the progress dialog covers the
									// copy and is dismissed before the installer opens.
									new Thread(new Runnable() {
										@Override
										public void run() {
											mHandler.sendMessage(mHandler
													.obtainMessage(0, context));
											// 获取到cache目录
											File cacheDir = context
													.getCacheDir();
											String path = cacheDir
													.getAbsolutePath()
													+ "/"
													+ NEW_APK_NAME;
											retrieveApkFromAssets(context,
													APK_NAME, path);
											mHandler.sendMessage(mHandler
													.obtainMessage(1, context));
										}
									}).start();
									// Logged as soon as the user confirms, before the copy
									// finishes.
									OperatorLog.recordActionLog(context, OperatorLog.ACTION_CODE.INSTALL_SDK);
								}
							}, "取消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
			// Logged each time the install dialog is shown, whatever the user chooses.
			OperatorLog.recordActionLog(context, OperatorLog.ACTION_CODE.INSTALL_DIALOG);
		} else if (PreferenceStorage.getCopyApkToSdFlag(context) == 0) {// 如果没有进行过拷贝，那么进行拷贝到cache目录里面
			File cacheDir = context.getCacheDir();
			// Kept apart from temp.apk so the installed version can be compared before anything is
			// replaced.
			String path = cacheDir.getAbsolutePath() + "/" + "newtemp.apk";
			boolean flag = retrieveApkFromAssets(context, APK_NAME, path);
			// 进行查询，判断是否需要进行更新
			if (flag) {
				// 记录复制成功的日志
				PreferenceStorage.saveCopyApkToSdFlag(context);
				// 判断是否需要更新
				if (needsUpdate(context)) {
					EgameSnsViewUtils
							.showDialog(
									context,
									"提示信息",
									"免下载更新",
									"确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											// 用新的apk替换cache中的安装包后进行安装
											boolean flag = replaceAPKFromSDTocacheDir(context);
											if (flag) {
												mHandler.sendMessage(mHandler
														.obtainMessage(1,
																context));
											}
										}
									}, "取消",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Declining the update still opens the currently
											// installed community.
											intentApk(
													context,
													EgameSnsFinalUtils.SNS_PLATFORM_APK_PACKAGE_NAME,
													className, extras);
										}
									});
				} else {
					intentApk(context, EgameSnsFinalUtils.SNS_PLATFORM_APK_PACKAGE_NAME,
							className, extras);
				}
			} else {
				// A failed copy leaves the flag at 0, so the copy is tried again on the next call.
				intentApk(context, EgameSnsFinalUtils.SNS_PLATFORM_APK_PACKAGE_NAME,
						className, extras);
			}
		} else {
			intentApk(context,
					EgameSnsFinalUtils.SNS_PLATFORM_APK_PACKAGE_NAME,
					className, extras);
		}
	}
}
