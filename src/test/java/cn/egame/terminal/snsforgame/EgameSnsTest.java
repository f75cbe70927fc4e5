package cn.egame.terminal.snsforgame;

import static cn.egame.terminal.snsforgame.SnsTestSupport.await;
import static cn.egame.terminal.snsforgame.SnsTestSupport.idleFor;
import static cn.egame.terminal.snsforgame.SnsTestSupport.lastLog;
import static cn.egame.terminal.snsforgame.SnsTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import cn.egame.terminal.snsforgame.configs.UrlConfig;
import cn.egame.terminal.snsforgame.cores.SnsColor;
import cn.egame.terminal.snsforgame.server.account.AccountKeeper;
import cn.egame.terminal.snsforgame.storages.PreferenceStorage;
import cn.egame.terminal.snsforgame.utils.EgameSnsUtils;
import cn.egame.terminal.snsforgame.utils.Trace;

import com.elvario.taijiman.stubs.SnsServer;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The SDK's jobs that talk to the SNS server, started the way the game starts them. */
@RunWith(RobolectricTestRunner.class)
public class EgameSnsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		SnsTestSupport.startServer();
	}

	@After
	public void tearDown() throws Exception {
		SnsTestSupport.reset();
	}

	private TextView toastView(String id) {
		return SnsTestSupport.find(ShadowToast.getLatestToast().getView(), id);
	}

	private String toastText(String id) {
		return toastView(id).getText().toString();
	}

	/**
	 * Each bad argument is rejected with its own log line, checked in order. A valid key is
	 * encrypt() of this app's package name.
	 */
	@Test
	public void initWithBadArgumentsLeavesSdkOffAndSecondInitIsIgnored() throws Exception {
		String key = EgameSnsUtils.encrypt(app.getPackageName());
		EgameSns.gameInit(null, 1003, key, "c", "s");
		assertEquals("参数context不能为空", lastLog());
		EgameSns.gameInit(app, 0, key, "c", "s");
		assertEquals("参数gameId不正确", lastLog());
		EgameSns.gameInit(app, 1003, "", "c", "s");
		assertEquals("参数gameKey不能为空", lastLog());
		EgameSns.gameInit(app, 1003, EgameSnsUtils.encrypt("other.package"), "c", "s");
		assertEquals("参数gameKey无效", lastLog());
		EgameSns.gameInit(app, 1003, key, "", "s");
		assertEquals("参数clientId不能为空", lastLog());
		EgameSns.gameInit(app, 1003, key, "c", "");
		assertEquals("参数clientSecret不能为空", lastLog());
		assertFalse(EgameSns.gameState);

		// Debug mode is switched on so the handler's state warning reaches the log.
		Trace.IS_DEBUG_MODE = true;
		EgameSns.submitDynamic("mode", "content");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(lastLog().startsWith("游戏状态不正确"));
		// The test idles a while to show that no request goes out later either.
		idleFor(100);
		assertTrue(server.received("/dynamic/submit").isEmpty());
		assertTrue(server.received("/switch").isEmpty());

		// After a real init, a second gameInit with another id keeps gid 1003 and sends no second
		// /switch.
		SnsTestSupport.launchAndSettle();
		EgameSns.gameInit(app, 2001, key, "c", "s");
		assertEquals(1003, EgameSns.gameId);
		assertEquals(1, server.received("/switch").size());
	}

	@Test
	public void startChainFetchesTokenStartsGameGreetsAndShowsTheyAlsoPlay() throws Exception {
		SnsTestSupport.otherPlayer("460030000000002", 0);
		SnsTestSupport.launch();
		// Right after launch, before the server answers, the nickname is empty and there is no
		// best score.
		assertEquals("", EgameSns.getNickname());
		assertNull(EgameSns.getHistoryBestScore());
		await(() -> SnsTestSupport.popup() != null && SnsTestSupport.popup().isShowing());
		idleFor(300);
		String token = server.tokenOf(SnsTestSupport.CLIENT_ID, SnsTestSupport.IMSI);
		assertEquals(token, AccountKeeper.getToken(app));
		assertEquals(token, PreferenceStorage.readToken(app));
		assertEquals(1, server.received("/online_time").size());
		assertEquals(2, server.received("/game/start").size());
		List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
		// The server switch broadcast comes first, then the game state broadcast carrying the new
		// token.
		assertEquals("cn.egame.terminal.snsplatform.community.ACTION_SWITCH_SERVER", broadcasts.get(0).getAction());
		assertEquals(server.url(), broadcasts.get(0).getStringExtra("key_server"));
		assertEquals("cn.egame.terminal.snsplatform.community.ACTION_GAME_STATE", broadcasts.get(1).getAction());
		assertEquals(token, broadcasts.get(1).getStringExtra("key_token"));

		String nickname = "玩家1002";
		assertEquals(nickname, EgameSns.getNickname());
		assertEquals(nickname, toastText("egame_txt_nickname"));
		assertEquals(1, EgameSns.getTheyAlsoPlay().getPlayTotalNumber());
		assertEquals(1001, EgameSns.getTheyAlsoPlay().getPlayInfoList().get(0).getPlayId());
		assertEquals(3, EgameSns.getYouMaybeInterest().getGameInfoList().size());

		// The popup is gone once the handler's 5-second dismissal has run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertNull(SnsTestSupport.popup());
	}

	@Test
	public void unknownTokenAnswerRefreshesTheToken() throws Exception {
		// The stale stored token is used for the first /game/start. The SDK must then fetch a new
		// token and store it.
		PreferenceStorage.writeToken(app, "stale-token");
		SnsTestSupport.launch();
		await(() -> server.tokenOf(SnsTestSupport.CLIENT_ID, SnsTestSupport.IMSI) != null);
		String token = server.tokenOf(SnsTestSupport.CLIENT_ID, SnsTestSupport.IMSI);
		await(() -> token.equals(AccountKeeper.getToken(app)));
		assertEquals("stale-token", server.received("/game/start").get(0).get("access_token"));
		assertEquals(token, PreferenceStorage.readToken(app));
	}

	@Test
	public void returningPlayerIsWelcomedByScoreInfo() throws Exception {
		SnsTestSupport.otherPlayer("460030000000002", 900);
		SnsTestSupport.launchAndSettle();
		// On the first launch the welcome toast has a nickname but no score line.
		assertNull(toastView("egame_txt_score"));
		assertEquals("玩家1002", toastText("egame_txt_nickname"));

		EgameSns.gameExit();
		SnsTestSupport.launchAndSettle();
		await(() -> server.received("/score/info").size() == 1);
		idleFor(200);
		assertNull(toastView("egame_txt_score"));
		assertEquals("玩家1002", toastText("egame_txt_nickname"));

		String token = AccountKeeper.getToken(app);
		// The score is sent to the server directly, not through the SDK, so only /score/info at
		// the next launch can reveal it.
		SnsTestSupport.get("/score/submit?gid=1003&score=500&access_token=" + token);
		EgameSns.gameExit();
		SnsTestSupport.launchAndSettle();
		await(() -> server.received("/score/info").size() == 2);
		idleFor(200);
		assertEquals("您最好成绩：500", toastText("egame_txt_score"));
		// The toast shows rank 2 of 2 for the score of 500.
		assertEquals("位居排行榜：2/2名", toastText("egame_txt_rank_name"));
		assertEquals("分", toastText("egame_txt_score_unit"));
	}

	@Test
	public void colorStringWrapsBlueAndRedOnly() {
		// Only BLUE and RED get a font tag. A null colour returns the text unchanged.
		assertEquals("<font color='#429fff'>熊猫</font>", EgameSns.getColorString("熊猫", SnsColor.BLUE));
		assertEquals("<font color='#ff642e'>熊猫</font>", EgameSns.getColorString("熊猫", SnsColor.RED));
		assertEquals("熊猫", EgameSns.getColorString("熊猫", null));
	}

	@Test
	public void switchServerGidReplacesTheGameId() throws Exception {
		server.stop();
		// This server's /switch answer carries gid 1005, which must replace 1003 for all later
		// requests.
		SnsTestSupport.server = new SnsServer(0, "1005|Taiji Man|Elvario|[]|1|com.elvario.taijiman.telecom|taijiman_telecom");
		UrlConfig.switchServer(server.url());
		SnsTestSupport.launchAndSettle();
		assertEquals(1005, EgameSns.gameId);
		assertEquals("1005", server.received("/game/start").get(0).get("gid"));
	}
}
