package com.elvario.taijiman.telecom;

import static cn.egame.terminal.snsforgame.SnsTestSupport.await;
import static cn.egame.terminal.snsforgame.SnsTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cn.egame.terminal.snsforgame.EgameSns;
import cn.egame.terminal.snsforgame.SnsTestSupport;

import com.elvario.taijiman.service.PayService;
import com.elvario.taijiman.stubs.ShadowPayService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The README's start: the host launches HelloCpp, which joins the game's glue and starts the SNS SDK. */
@RunWith(RobolectricTestRunner.class)
public class HelloCppTest {

	@After
	public void tearDown() throws Exception {
		SnsTestSupport.reset();
	}

	@Test
	public void startJoinsGlueAndStartsSdkAgainstServer() throws Exception {
		SnsTestSupport.startServer();
		// One other player, so the start shows the they-also-play popup.
		SnsTestSupport.otherPlayer("460030000000002", 0);
		HelloCpp activity = SnsTestSupport.launch();
		assertSame(activity, HelloCpp.activity);
		assertSame(activity, PayService.activity);
		assertTrue(ShadowPayService.calls.contains("setVersion(1)"));

		// The SDK starts against the server off the main thread; wait for its popup.
		await(() -> SnsTestSupport.popup() != null && SnsTestSupport.popup().isShowing());
		String token = server.tokenOf(SnsTestSupport.CLIENT_ID, SnsTestSupport.IMSI);
		assertNotNull(token);
		// Index 1, not 0: the other player's start came first.
		assertEquals(token, server.received("/game/start").get(1).get("access_token"));
		assertEquals(token, server.received("/user/nickname").get(0).get("access_token"));

		EgameSns.enterSns();
		// Entering the SNS opens a dialog.
		await(() -> ShadowDialog.getLatestDialog() != null);
	}
}
