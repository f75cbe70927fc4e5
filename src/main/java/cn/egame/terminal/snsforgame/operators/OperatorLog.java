/*
 * Reports page views and user actions to a logging endpoint as fire-and-forget GET requests. Each
 * record call builds a URL from UrlConfig.getLogSetUrl(), the current access token, a page or
 * action code and optional flags. It then hands the URL to HttpConnect.getHttpString on a new
 * background thread, which also attaches the common Headers. Codes come from the nested PageCode
 * and ACTION_CODE tables, and getPCParam, getACParam and getCHParam give the matching query
 * fragments. Failures are swallowed, so callers never learn whether a log was delivered, and
 * separate calls have no guaranteed order.
 */
package cn.egame.terminal.snsforgame.operators;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import cn.egame.terminal.snsforgame.EgameSns;
import cn.egame.terminal.snsforgame.configs.UrlConfig;
import cn.egame.terminal.snsforgame.nets.HttpConnect;
import cn.egame.terminal.snsforgame.server.account.AccountKeeper;

/**
 * 用户使用SDK日志
 */
public class OperatorLog {

	// ------------------------ 页面日志 -----------------------------------------//

	public static final String KEY_PAGE_CODE = "log_page_code";

	// ------------------------ 操作日志 -----------------------------------------//

	public static final String KEY_ACTION_CODE = "log_action_code";

	// ------------------------ 渠道标识 -----------------------------------------//

	public static final String KEY_CHANNEL_CODE = "log_channel";

	// ----------------------------------------------------------------------------//

	/**
	 * 记录页面日志
	 * 
	 * @param context
	 * @param code
	 */
	public static void recordPageLog(final Context context, final int code) {
		// Defaults to a platform (non-CP) page log.
		recordPageLog(context, code, false);
	}

	/**
	 * 记录页面日志
	 * 
	 * @param context
	 * @param code
	 * @param isCP
	 *            是否是CP自定义值
	 */
	public static void recordPageLog(final Context context, final int code, final boolean isCP) {
		// A new thread per call keeps network I/O off the caller's thread; the method returns
		// before the request is made.
		new Thread("page_log") {
			@Override
			public void run() {
				StringBuilder builder = new StringBuilder();
				// Example: code 50001 with isCP true yields base + "access_token=" + token +
				// "&log_page_code=50001&is_cp=1". The token is read from EgameSns.context at send
				// time and appended unencoded, and unlike recordActionLog, "access_token=" is
				// added even when the token is empty.
				builder.append(UrlConfig.getLogSetUrl()).append("access_token=")
						.append(AccountKeeper.getToken(EgameSns.context)).append(getPCParam()).append(code)
						.append(getCustomParam(isCP));

				// Any failure, including a non-200 status that HttpConnect surfaces as an
				// exception, is dropped silently.
				try {
					HttpConnect.getHttpString(builder.toString());
				} catch (Exception e) {
				}
			}
		}.start();
	}

	/**
	 * 记录用户操作日志
	 * 
	 * @param context
	 * @param code
	 *            操作值
	 */
	public static void recordActionLog(final Context context, final int code) {
		// Passing a null String[] resolves to the varargs overload with no extension values, so
		// only the code and the default non-CP flag are sent.
		recordActionLog(context, code, (String[]) null);
	}

	/**
	 * 记录用户操作日志
	 * 
	 * @param context
	 * @param code
	 *            操作值
	 * @param isCP
	 *            是否是CP自定义值
	 * @param exts
	 *            扩展值,最多仅3个参数
	 */
	public static void recordActionLog(final Context context, final int code, final boolean isCP,
			final String... exts) {
		new Thread("page_log") {
			@Override
			public void run() {
				StringBuilder builder = new StringBuilder();
				builder.append(UrlConfig.getLogSetUrl());

				// The token is added only when present; without it the action-code fragment
				// follows the base URL directly.
				if (!TextUtils.isEmpty(AccountKeeper.getToken(EgameSns.context))) {
					builder.append("access_token=").append(AccountKeeper.getToken(EgameSns.context));
				}

				// getACParam() ends in "=", so the code appended next completes
				// "&log_action_code=<code>".
				builder.append(getACParam()).append(code);

				// Adds "&is_cp=1" only for CP-supplied codes, otherwise nothing.
				builder.append(getCustomParam(isCP));

				// A null or empty exts array adds no ext parameters.
				if (exts != null && exts.length > 0) {
					int num = 0;
					for (String ext : exts) {
						// Values are numbered from 1 and encoded with Uri.encode, and the break
						// after the third drops any extras, e.g. {"a","b","c","d"} gives
						// &ext1=a&ext2=b&ext3=c.
						builder.append("&ext" + (++num) + "=" + Uri.encode(ext));
						if (num == 3) {
							break;
						}
					}
				}

				// Handled like page logs: errors and non-200 responses are discarded.
				try {
					HttpConnect.getHttpString(builder.toString());
				} catch (Exception e) {
				}
			}
		}.start();
	}

	/**
	 * 记录用户操作日志
	 * 
	 * @param context
	 * @param code
	 *            操作值
	 * @param exts
	 *            扩展值, 最多仅3个参数
	 */
	public static void recordActionLog(Context context, int code, String... exts) {
		// Sets isCP to false and forwards exts unchanged, including null.
		recordActionLog(context, code, false, exts);
	}

	/**
	 * 获取页面值参数名称
	 * 
	 * @return
	 */
	public static String getPCParam() {
		// Returns only the key with a leading '&' and a trailing '='; the caller appends the code.
		return "&" + KEY_PAGE_CODE + "=";
	}

	/**
	 * 获取页面值参数名称
	 * 
	 * @return
	 */
	public static String getPCParam(int code) {
		// Complete fragment, e.g. code 50000 gives "&log_page_code=50000".
		return "&" + KEY_PAGE_CODE + "=" + code;
	}

	/**
	 * 获取操作值参数名称
	 * 
	 * @return
	 */
	public static String getACParam() {
		return "&" + KEY_ACTION_CODE + "=";
	}

	/**
	 * 获取操作值参数名称
	 * 
	 * @return
	 */
	public static String getACParam(int code) {
		// Complete fragment, e.g. 61007 gives "&log_action_code=61007".
		return "&" + KEY_ACTION_CODE + "=" + code;
	}

	/**
	 * 获取渠道标识参数名称
	 * 
	 * @return
	 */
	public static String getCHParam() {
		// Key only; the caller must append the channel value.
		return "&" + KEY_CHANNEL_CODE + "=";
	}

	/**
	 * 是否是用户自定义参数, 1：代表（来自用户），其它代表（平台）
	 * 
	 * @param isCP
	 * @return
	 */
	private static String getCustomParam(boolean isCP) {
		// Returns "&is_cp=1" for CP values and an empty string for platform values, so the result
		// can always be appended.
		String param = "";
		if (isCP) {
			param = "&is_cp=1";
		}
		return param;
	}

	// --------------------- 页面值常量定义 ----------------------------------------

	/**
	 * 页面值
	 */
	public static class PageCode {
		/**
		 * "游戏服-单个游戏-首页"
		 */
		public static final int GAME_HOME = 50000;
		/**
		 * "排行榜-首页"
		 */
		public static final int RANK_HOME = 50001;
		/**
		 * "他们在玩-他们在玩"
		 */
		public static final int THEY_PLAY = 50003;
		/**
		 * 游戏服-单个游戏-游戏动态
		 */
		public static final int GAME_DYNAMIC = 50002;
		/**
		 * "游戏服-单个游戏-推荐好友"
		 */
		public static final int GAME_RECOMMEND = 50004;
		/**
		 * 游戏服-开发者的其它游戏
		 */
		public static final int DEVELOPER_GAME = 50005;
		/**
		 * "游戏服-我-动态"
		 */
		public static final int HOME_ME = 50006;
		/**
		 * "游戏服-好友-动态 "
		 */
		public static final int HOME_FRIEND = 50007;
		/**
		 * "游戏服-设置-设置"
		 */
		public static final int SETTING = 50008;
		/**
		 * "游戏服-设置-基本资料"
		 */
		public static final int MY_USER_INFO = 50009;
		/**
		 * "游戏服-设置-账号安全"
		 */
		public static final int MY_ACCOUNT = 50010;
		/**
		 * "游戏服-消息-消息首页 "
		 */
		public static final int FRIEND_MSG = 50011;
		/**
		 * "游戏服-消息-系统消息"
		 */
		public static final int SYSTEM_MSG = 50012;
		/**
		 * "游戏服-好友-好友列表"
		 */
		public static final int FRIEND_LIST = 50013;
		/**
		 * "游戏服-好友-推荐好友"
		 */
		public static final int FRIEND_RECOMMEND = 50014;
		/**
		 * "游戏服-好友-搜索好友 "
		 */
		public static final int FRIEND_SEARCH = 50015;
		/**
		 * "游戏服-个人信息-我的游戏"
		 */
		public static final int MY_GAME = 50016;
		/**
		 * "游戏服-个人信息-我的访客"
		 */
		public static final int MY_VISITORS = 50017;
		/**
		 * "游戏服-个人信息-ta的好友"
		 */
		public static final int HIS_FRIEND = 50018;
		/**
		 * "游戏服-个人信息-ta的游戏"
		 */
		public static final int HIS_GAME = 50019;
		/**
		 * "游戏服-个人信息-ta的访客 "
		 */
		public static final int HIS_VISITORS = 50020;
		/**
		 * "游戏服-单个游戏-游戏详情"
		 */
		public static final int GAME_DETAIL = 50021;
		/**
		 * "游戏服-游戏悬浮窗-游戏悬浮窗"
		 */
		public static final int MENU = 50022;
		/**
		 * "游戏服-设置-设置密码"
		 */
		public static final int PASSWORD = 50023;
		/**
		 * "游戏服-登录-注册"
		 */
		public static final int REGISTER = 50024;
		/**
		 * "游戏服-登录-新手任务"
		 */
		public static final int NOVICE_MISSION = 50025;
		/**
		 * "游戏服-设置-绑定手机"
		 */
		public static final int BINDING_MOBILE = 50026;
		/**
		 * "游戏服-设置-绑定邮箱 "
		 */
		public static final int BINDING_EMAIL = 50027;
		/**
		 * 任务成功
		 */
		public static final int MISSION_SUCCESSFUL = 50028;
		/**
		 * 任务失败
		 */
		public static final int MISSION_FAILED = 50029;
		/**
		 * 悬浮窗-你可能喜欢
		 */
		public static final int GAMEYOUMAYLIKE = 50030;

		/**
		 * "单片排行榜-游戏服新增要求"
		 */
		public static final int RANK_LIST = 500015;

		/**
		 * 悬浮窗-今日排行榜
		 */
		public static final int FLOAT_RANK_TODAY = 50031;
		
		/**
		 * 悬浮窗-总排行榜
		 */
		public static final int FLOAT_RANK_ALL = 50032;
		
		/**
		 * 悬浮窗-该开发者的游戏
		 */
		public static final int FLOAT_DEVELOPER_GAME = 50033;
		
		/**
		 * 悬浮窗-你可能喜欢的游戏
		 */
		public static final int FLOAT_RECOMMEND_GAME = 50034;

		/**
		 * "排行榜-全部好友"
		 */
		public static final int RANK_FRIEND = 500014;

		/**
		 * "排行榜-好友今日"
		 */
		public static final int RANK_FRIEND_TODAY = 500013;

		/**
		 * "排行榜-全部今日"
		 */
		public static final int RANK_ALL_TODAY = 500011;

		/**
		 * "排行榜-全部"
		 */
		public static final int RANK_ALL = 500012;
	}

	// --------------------- 操作值常量定义 ----------------------------------------

	/**
	 * 操作值
	 */
	public static class ACTION_CODE {

		/** 游戏SDK登录操作码 **/
		public static final int GENERAL_USER_LOGIN = 60002;

		/** 用户直接注册 **/
		public static final int USER_REGIST_INITIATIVE = 60000;

		/** 用户补全密码 **/
		public static final int USER_COMPLETE_PASSWORD = 60001;

		// --------------------------------------------------------//

		/** 安装SDK **/
		public static final int INSTALL_SDK = 61000;

		/** 卸载SDK **/
		public static final int UNINSTALL_SDK = 61001;

		/** 访问自己空间 **/
		public static final int VISIT_SDK = 61002;

		/** 点菜单按钮 **/
		public static final int CLICK_MENU = 61003;

		/** 点工资版 **/
		public static final int CLICK_WAGE = 61004;

		/** 上传头像 **/
		public static final int UPLOAD_AVATAR = 61005;

		/** 下载游戏 **/
		public static final int DOWN_GAME = 61006;

		/** 加好友 **/
		public static final int ADD_FRIEND = 61007;

		/** 接受好友 **/
		public static final int ACCEPT_FRIEND = 61008;

		/** 打招呼 **/
		public static final int SAY_HI = 61009;

		/** 发消息 **/
		public static final int SEND_MESSAGE = 61010;

		/** 分享游戏 **/
		public static final int SHARE_GAME = 61011;

		/** 修改个人资料 **/
		public static final int MODIFY_INFO = 61012;

		/** 修改口味 **/
		public static final int MODIFY_HOBBY = 61014;

		// --------------------------------------------------------//

		/** 点击新手任务 **/
		public static final int CLICK_NOVICE_MISSION =62000;

		/** 完成新手任务 **/
		public static final int COMPLITE_NOVICE_MISSION = 62001;

		/** 下发验证码 **/
		public static final int ISSUE_VERIFY_CODE = 62002;

		/** 完成绑定手机 **/
		public static final int COMPLETE_BINDING_MOBILE = 62003;

		/** 下发验证邮件 **/
		public static final int ISSUE_VERIFY_EMAIL = 62004;

		/** 完成绑定邮箱 **/
		public static final int COMPLETE_BINDING_EMAIL = 62005;

		// ------------------------------------------------------//

		/** 点击图标 **/
		public static final int CLICK_AD = 63000;

		/** 启动游戏 **/
		public static final int START_GAME = 64000;

		/** 悬浮窗停留时间 **/
		public static final int STAYTIME = 65000;

		// -----------------------------------------------------//

		/** 社区 **/
		public static final int FLOAT_COMMUNITY = 66000;
		
		/** 排行榜 **/
		public static final int FLOAT_RANK = 66001;

		/** 更多游戏  **/
		public static final int FLOAT_MORE_GAME = 66002;

		/** 截屏  **/
		public static final int FLOAT_SCREENSHOT = 66003;

		

		// ---------------------------------------------------------//

		/** 安装层 **/
		public static final int INSTALL_DIALOG = 67000;

		// -------------------- 上传分数 --------------------------//

		/** 上传分数 */
		public static final int UPLOAD_SCORE = 68000;
	}
}
