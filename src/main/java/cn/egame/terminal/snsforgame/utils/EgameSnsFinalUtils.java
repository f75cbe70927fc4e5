/*
 * Shared constants: entry ids for the community app (GAME is sent as the "index" extra), player
 * counts shown per screen orientation, HTML format strings for the welcome and player-count text,
 * and the names and paths used for the community package.
 */
package cn.egame.terminal.snsforgame.utils;

import android.os.Environment;

/**
 * 常量
 * 
 */
public class EgameSnsFinalUtils {

	/**
	 * 个人用户的入口id
	 */
	public static final int USER = 1;
	/**
	 * 游戏的入口id
	 */
	public static final int GAME = 2;
	/**
	 * 游戏排名入口id
	 */
	public static final int RANK = 3;
	/**
	 * 还在玩的聊天室入口id
	 */
	public static final int ALSO_PLAY = 4;
	/**
	 * 更多玩家的入口id
	 */
	public static final int MORE_GAME = 5;
	/**
	 * 游戏更多的入口id
	 */
	public static final int GAME_DETAIL = 7;
	/**
	 * 多采游戏的入口ID
	 */
	public static final int DEVELOP_MORE_GAME = 8;
	/**
	 * 进入社区的入口ID
	 */
	public static final int PLAY_HOME = 9;

	/**
	 * 横屏显示的玩游戏的人数
	 */
	public static final int THEY_ALSO_PLAY_LANDSCAPE_NUMBER = 8;
	/**
	 * 竖屏显示的玩游戏的人数
	 */
	public static final int THEY_ALSO_PLAY_PORTRAIT_NUMBER = 5;
	/**
	 * ____位玩家正在和你一起玩，
	 */
	public static String THEY_ALSO_PLAY_NUMBER_TXT = "已有<font color='#ffe50d'>%1$d</font>位玩家和你一起玩哦";
	/**
	 * Each format string takes one argument as %1$: %1$d needs an integer and %1$s takes any
	 * value. For example, WELCOME_SCORE formatted with 120 shows 120 in bold yellow.
	 */
	public static String RED_HTML = "<font color='#ff642e'>%1$s</font>";
	public static String WELCOME_SCORE = "您最好成绩：<font color='#ffe50d'><b>%1$d</b></font>";
	public static String BLUE_HTML = "<font color='#429fff'>%1$s</font>";
	public static String WELCOME_RANK = "位居排行榜：<font color='#ffe50d'><b>%1$s名</b></font>";

	public static final String FROMER = "10010107";

	public static final String SNS_PLATFORM_FILE_NAME = "egame.terminal.snsplatform.jet";
	/**
	 * Resolved once, when the class is loaded, from the external storage directory. The derived
	 * screenshot and cache paths below build on it.
	 */
	public static final String SNS_PLATFORM_PATH = Environment
			.getExternalStorageDirectory() + "/egame/sns/";
	public static final String SNS_PLATFORM_SCREENSHOT_PATH = SNS_PLATFORM_PATH
			+ "蚂蚁屋/";
	public static final String SNS_PLATFORM_APK_PACKAGE_NAME = "cn.egame.terminal.snsplatform";
	public static final String SNS_PLATFORM_CLASS_NAME = "cn.egame.terminal.snsplatform.activitys.CommunityActivityGroup";

	public static final String EGAME_CACHE_ROOT_PATH = SNS_PLATFORM_PATH
			+ "/.cache/";

}
