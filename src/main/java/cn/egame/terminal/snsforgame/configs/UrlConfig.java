package cn.egame.terminal.snsforgame.configs;

import cn.egame.terminal.snsforgame.EgameSns;
import cn.egame.terminal.snsforgame.nets.ParamsSplice;

/**
 * SNS服务器接口地址. IP 默认指向本机, 启动时由切换服务器接口返回的 server_path 替换.
 * 返回值以 "?" 或参数结尾的, 调用方在其后拼接 "access_token=..." 或 "&gid=..."
 */
public class UrlConfig {

	public static String IP = "http://127.0.0.1:8080";

	public static void switchServer(String serverUrl) {
		IP = serverUrl;
	}

	/** 拼接接口地址, 参数依次为 名, 值, 名, 值... (值经过编码, 空值略去) */
	private static String url(String path, Object... params) {
		ParamsSplice splice = new ParamsSplice();
		for (int i = 0; i + 1 < params.length; i += 2) {
			splice.append(String.valueOf(params[i]), params[i + 1] == null ? null : String.valueOf(params[i + 1]));
		}
		return IP + path + "?" + splice;
	}

	public static String getSwitchServerUrl(String clientId, String clientSecret) {
		return url("/switch", "client_id", clientId, "client_secret", clientSecret);
	}

	public static String getToken(String clientId, String clientSecret, String imsi) {
		return url("/token", "client_id", clientId, "client_secret", clientSecret, "imsi", imsi);
	}

	public static String getStartGameUrl(int gameId, String token) {
		return url("/game/start", "gid", gameId, "access_token", token);
	}

	public static String getQuitGameUrl(int gameId, String token) {
		return url("/game/quit", "gid", gameId, "access_token", token);
	}

	public static String getNickNameUrl(int gameId, String token) {
		return url("/user/nickname", "gid", gameId, "access_token", token);
	}

	public static String getTheyAlsoPlayUrl(int gameId, String token, int size) {
		return url("/game/they_also_play", "gid", gameId, "access_token", token, "size", size);
	}

	public static String getYouMaybeInterest(int gameId, String token) {
		return url("/game/you_may_interest", "gid", gameId, "access_token", token);
	}

	public static String getSubmitScoreUrl(int gameId, String token, String model, int score, String encrypt, String dynamic) {
		return url("/score/submit", "gid", gameId, "access_token", token, "model", model, "score", score,
				"encrypt", encrypt, "dynamic", dynamic);
	}

	public static String getSubmitAchievementUrl(int gameId, String token, String model, String name, String dynamic) {
		return url("/achievement/submit", "gid", gameId, "access_token", token, "model", model, "name", name,
				"dynamic", dynamic);
	}

	public static String getSubmitDynamicUrl(int gameId, String token, String model, String content) {
		return url("/dynamic/submit", "gid", gameId, "access_token", token, "model", model, "content", content);
	}

	public static String getOnlineTime(String token, long onlineTime) {
		return url("/online_time", "access_token", token, "time", onlineTime);
	}

	/** 调用方拼接 access_token, gid, score_key, rank_type */
	public static String getGameScoreInfoUrl() {
		return url("/score/info");
	}

	/** 调用方拼接 access_token, score_key, rank_type, page, page_size, gid */
	public static String getGameRankUrl() {
		return url("/rank/list");
	}

	/** 调用方拼接 access_token 与日志参数 */
	public static String getLogSetUrl() {
		return url("/log");
	}

	/** 调用方拼接 &gid, &page, &page_size */
	public static String getGameDevelopUrl() {
		return url("/game/develop", "client_id", EgameSns.clientId);
	}

	/** 调用方拼接 access_token 的值与 &page, &page_size */
	public static String getRecommendGameUrl() {
		return url("/game/recommend", "gid", EgameSns.gameId) + "&access_token=";
	}

	public static String getImageUploadUrl() {
		return IP + "/image/upload";
	}
}
