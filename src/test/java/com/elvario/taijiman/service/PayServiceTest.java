package com.elvario.taijiman.service;

import static cn.egame.terminal.snsforgame.SnsTestSupport.await;
import static cn.egame.terminal.snsforgame.SnsTestSupport.server;
import static org.junit.Assert.assertEquals;

import cn.egame.terminal.snsforgame.SnsTestSupport;
import cn.egame.terminal.snsforgame.utils.EgameSnsUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The engine's calls into PayService, with HelloCpp running. */
@RunWith(RobolectricTestRunner.class)
public class PayServiceTest {

	@Before
	public void setUp() throws Exception {
		SnsTestSupport.startServer();
		SnsTestSupport.launchAndSettle();
		SnsTestSupport.allowNextCall();
	}

	@After
	public void tearDown() throws Exception {
		SnsTestSupport.reset();
	}

	@Test
	public void scoreFromEngineReachesSnsServer() {
		PayService.UpdataScore(1234);
		await(() -> server.received("/score/submit").size() == 1);
		assertEquals("1234", server.received("/score/submit").get(0).get("score"));
		assertEquals(EgameSnsUtils.encrypt("1234"), server.received("/score/submit").get(0).get("encrypt"));
	}
}
