package cn.egame.terminal.snsforgame;

import static cn.egame.terminal.snsforgame.SnsTestSupport.allowNextCall;
import static cn.egame.terminal.snsforgame.SnsTestSupport.await;
import static cn.egame.terminal.snsforgame.SnsTestSupport.idleFor;
import static cn.egame.terminal.snsforgame.SnsTestSupport.lastLog;
import static cn.egame.terminal.snsforgame.SnsTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import cn.egame.terminal.snsforgame.configs.UrlConfig;
import cn.egame.terminal.snsforgame.cores.GameScore;
import cn.egame.terminal.snsforgame.cores.HistoryBestScore;
import cn.egame.terminal.snsforgame.storages.PreferenceStorage;
import cn.egame.terminal.snsforgame.utils.EgameSnsUtils;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Score, achievement, dynamic and custom-log submission, with their checks and caches. */
@RunWith(RobolectricTestRunner.class)
public class SubmitTest {

	/**
	 * Nothing answers on port 1 of the loopback address, so every request fails at once.
	 */
	private static final String NO_SERVER = "http://127.0.0.1:1";
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		SnsTestSupport.startServer();
		SnsTestSupport.launchAndSettle();
	}

	@After
	public void tearDown() throws Exception {
		SnsTestSupport.reset();
	}

	private int cachedScore() {
		// The one cached score lives under these names, and 0 means nothing is cached.
		return app.getSharedPreferences("egame_cache_score", 0).getInt("cache_score", 0);
	}

	private void submit(int score) throws Exception {
		allowNextCall();
		// The check value is the encrypted score text, which reaches the server as the encrypt
		// parameter.
		EgameSns.submitScore(score, EgameSnsUtils.encrypt(String.valueOf(score)), "mode", "dynamic");
	}

	@Test
	public void scoreReachesServerAndSavesHistoryBest() throws Exception {
		submit(800);
		await(() -> EgameSns.getHistoryBestScore() != null);
		Map<String, String> sent = server.received("/score/submit").get(0);
		assertEquals("800", sent.get("score"));
		assertEquals(EgameSnsUtils.encrypt("800"), sent.get("encrypt"));
		HistoryBestScore best = EgameSns.getHistoryBestScore();
		assertEquals(800, best.getBestScore());
		// Only this player has scored, so the best rank is 1 of 1.
		assertEquals("1/1", best.getBestRank());
		await(() -> server.received("/log").stream().anyMatch(r -> "68000".equals(r.get("log_action_code"))));
		// A score that reached the server leaves nothing in the cache.
		assertFalse(PreferenceStorage.hasCacheGameScore(app));
	}

	@Test
	public void scoreChecksRefuseBadCallsFloodAndCheatApps() throws Exception {
		// Each refused call is followed by allowNextCall, so the next refusal comes from the
		// argument checks and not the flood check.
		EgameSns.submitScore(0, "x", "", "");
		assertEquals("游戏成绩不能小于等于0", lastLog());
		allowNextCall();
		EgameSns.submitScore(5, "", "", "");
		assertEquals("加密信息不能为空", lastLog());
		allowNextCall();
		EgameSns.submitScore(5, "x", null, "");
		assertEquals("成绩获取模式不能为null", lastLog());
		allowNextCall();
		EgameSns.submitScore(5, "x", "", null);
		assertEquals("成绩动态不能为null", lastLog());

		submit(10);
		// Sent right after submit(10) without allowNextCall, so the flood check drops it and only
		// one request arrives.
		EgameSns.submitScore(20, "x", "", "");
		await(() -> server.received("/score/submit").size() == 1);
		idleFor(200);
		assertEquals(1, server.received("/score/submit").size());

		PackageInfo cheat = new PackageInfo();
		// Once this package is installed, the submit is refused with a toast and never sent.
		cheat.packageName = "cn.mc1.sq";
		shadowOf(app.getPackageManager()).installPackage(cheat);
		submit(30);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("在您的手机上检测到可疑应用，成绩无法提交", ShadowToast.getTextOfLatestToast());
		idleFor(200);
		assertEquals(1, server.received("/score/submit").size());
	}

	@Test
	public void failedScoreIsCachedKeepingTheHigherAndResentWhenNetworkReturns() throws Exception {
		String serverUrl = UrlConfig.IP;
		UrlConfig.switchServer(NO_SERVER);
		submit(500);
		await(() -> cachedScore() == 500);
		// 300 is lower than the cached 500, so the cache keeps 500.
		submit(300);
		idleFor(300);
		assertEquals(500, cachedScore());

		UrlConfig.switchServer(serverUrl);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// The network first goes away and then returns. The resend is expected on the change back
		// to connected.
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(EgameSns.isNetworkConnected);
		shadowOf(cm).setActiveNetworkInfo(network);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		await(() -> !PreferenceStorage.hasCacheGameScore(app));
		assertEquals("500", server.received("/score/submit").get(0).get("score"));
	}

	@Test
	public void cachedScoreIsResentAtTheNextStart() throws Exception {
		EgameSns.gameExit();
		// Cached while the SDK is stopped, so only the start at launch can send it.
		PreferenceStorage.saveCacheGameScore(app, new GameScore(700, EgameSnsUtils.encrypt("700"), "m", "d"));
		SnsTestSupport.launch();
		await(() -> server.received("/score/submit").size() == 1 && !PreferenceStorage.hasCacheGameScore(app));
		assertEquals("700", server.received("/score/submit").get(0).get("score"));
	}

	@Test
	public void achievementsAreSentInOrderAfterTheCachedOnes() throws Exception {
		String serverUrl = UrlConfig.IP;
		UrlConfig.switchServer(NO_SERVER);
		EgameSns.submitAchievement(1, "first", "m", "d");
		// Failed achievements are cached as a list whose size grows by one per failure.
		await(() -> app.getSharedPreferences("egame_cache_achievement", 0).getInt("cache_achievement_list_size", 0) == 1);
		allowNextCall();
		EgameSns.submitAchievement(2, "second", "m", "d");
		await(() -> app.getSharedPreferences("egame_cache_achievement", 0).getInt("cache_achievement_list_size", 0) == 2);

		UrlConfig.switchServer(serverUrl);
		allowNextCall();
		EgameSns.submitAchievement(3, "third", "m", "d");
		// The new achievement goes out after the two cached ones, which keep their original order.
		await(() -> server.received("/achievement/submit").size() == 3);
		assertEquals("first", server.received("/achievement/submit").get(0).get("name"));
		assertEquals("second", server.received("/achievement/submit").get(1).get("name"));
		assertEquals("third", server.received("/achievement/submit").get(2).get("name"));
		await(() -> app.getSharedPreferences("egame_cache_achievement", 0).getInt("cache_achievement_list_size", 0) == 0);

		allowNextCall();
		EgameSns.submitAchievement(4, "", "m", "d");
		assertEquals("成就名称不能为空值", lastLog());
		allowNextCall();
		EgameSns.submitAchievement(4, "n", null, "d");
		assertEquals("成就获取模式不能为null", lastLog());
		allowNextCall();
		EgameSns.submitAchievement(4, "n", "m", null);
		assertEquals("成就动态不能为null", lastLog());
	}

	@Test
	public void dynamicIsSentAndChecked() throws Exception {
		EgameSns.submitDynamic("mode", "打败了大魔王");
		await(() -> server.received("/dynamic/submit").size() == 1);
		assertEquals("打败了大魔王", server.received("/dynamic/submit").get(0).get("content"));
		allowNextCall();
		EgameSns.submitDynamic(null, "c");
		assertEquals("动态生成模式不能为null", lastLog());
		allowNextCall();
		EgameSns.submitDynamic("m", "");
		assertEquals("游戏动态内容不能为空", lastLog());
	}

	@Test
	public void customActionAndPageLogsAreMarkedAsFromTheGame() throws Exception {
		EgameSns.postCustomActionCode(123);
		EgameSns.postCustomPageCode(456);
		await(() -> server.received("/log").stream().anyMatch(r -> "456".equals(r.get("log_page_code")))
				&& server.received("/log").stream().anyMatch(r -> "123".equals(r.get("log_action_code"))));
		for (Map<String, String> log : server.received("/log")) {
			if ("123".equals(log.get("log_action_code")) || "456".equals(log.get("log_page_code"))) {
				// Both custom codes must carry is_cp 1. Other log lines are not checked.
				assertEquals("1", log.get("is_cp"));
			}
		}
	}
}
