package com.elvario.taijiman.service;

import static cn.egame.terminal.snsforgame.SnsTestSupport.await;
import static cn.egame.terminal.snsforgame.SnsTestSupport.floatView;
import static cn.egame.terminal.snsforgame.SnsTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import cn.egame.terminal.snsforgame.SnsTestSupport;
import cn.egame.terminal.snsforgame.storages.PreferenceStorage;
import cn.egame.terminal.snsforgame.utils.EgameSnsUtils;

import com.elvario.taijiman.stubs.Billing;
import com.elvario.taijiman.stubs.ShadowPayService;
import com.elvario.taijiman.telecom.HelloCpp;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The engine's calls into PayService, with HelloCpp running. */
@RunWith(RobolectricTestRunner.class)
public class PayServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		SnsTestSupport.startServer();
		SnsTestSupport.launchAndSettle();
		SnsTestSupport.allowNextCall();
		// Only calls made by the test itself are checked.
		ShadowPayService.calls.clear();
	}

	@After
	public void tearDown() throws Exception {
		SnsTestSupport.reset();
	}

	private boolean lastGameState() {
		// Searched from the newest, so the last pause or resume decides; none at all fails the
		// test.
		List<Intent> intents = shadowOf(app).getBroadcastIntents();
		for (int i = intents.size() - 1; i >= 0; i--) {
			if (intents.get(i).getAction().endsWith("ACTION_GAME_STATE")) {
				return intents.get(i).getBooleanExtra("key_state", false);
			}
		}
		throw new AssertionError("no game state broadcast");
	}

	@Test
	public void scoreFromEngineReachesSnsServer() {
		PayService.UpdataScore(1234);
		await(() -> server.received("/score/submit").size() == 1);
		assertEquals("1234", server.received("/score/submit").get(0).get("score"));
		// The encrypt field is EgameSnsUtils.encrypt of the score as text.
		assertEquals(EgameSnsUtils.encrypt("1234"), server.received("/score/submit").get(0).get("encrypt"));
	}

	@Test
	public void eventReachesAnalyticsWithTheActivity() {
		PayService.onEvent(7);
		assertEquals(1, MobclickAgent.events.size());
		assertSame(HelloCpp.activity, MobclickAgent.events.get(0)[0]);
		// The event id reaches analytics as text, with the current activity.
		assertEquals("7", MobclickAgent.events.get(0)[1]);
	}

	@Test
	public void pauseAndResumeFromEngineReachTheSdk() throws Exception {
		// Shows the float view, so pause and resume can be seen on its visibility.
		PayService.ShowBar();
		PayService.onPause();
		assertEquals(View.GONE, floatView().getVisibility());
		assertFalse(lastGameState());
		// Pausing stores the online time.
		assertTrue(PreferenceStorage.getOnlineTime(app) > 0);
		PayService.onResume();
		assertEquals(View.VISIBLE, floatView().getVisibility());
		assertTrue(lastGameState());
	}

	@Test
	public void purchaseIsRefusedUnpaidAndGrantedWhenPaid() {
		PayService.pay(3);
		PayService.pay(4); // asked again before the first ran
		// pay only posts its work, so nothing reaches the engine until the looper runs.
		assertTrue(ShadowPayService.calls.isEmpty()); // it runs on the main thread
		shadowOf(Looper.getMainLooper()).idle();
		// Unpaid: each request is cancelled on its own, in the order asked.
		assertEquals("[CanclePay(3), CanclePay(4)]", ShadowPayService.calls.toString());
		Billing.setPaid(true);
		PayService.pay(5);
		shadowOf(Looper.getMainLooper()).idle();
		// Once paid the item is granted, and the earlier refusals stay as they were.
		assertEquals("[CanclePay(3), CanclePay(4), GetPay(5)]", ShadowPayService.calls.toString());
	}

	@Test
	public void exitReleasesSdkAndFinishes() {
		// Read before exit, since the quit request must carry the token given at start.
		String token = server.tokenOf(SnsTestSupport.CLIENT_ID, SnsTestSupport.IMSI);
		PayService.exitGame(1);
		assertTrue(HelloCpp.activity.isFinishing());
		// Exit unregisters every receiver.
		assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
		await(() -> server.received("/game/quit").size() == 1);
		assertEquals(token, server.received("/game/quit").get(0).get("access_token"));
	}

	@Test
	public void purchaseNoticeToast() {
		PayService.showToast();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("正版验证之后开启购买!", ShadowToast.getTextOfLatestToast());
	}
}
