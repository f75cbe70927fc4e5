package com.elvario.taijiman.service;

import static cn.egame.terminal.snsforgame.SnsTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;

import cn.egame.terminal.snsforgame.SnsTestSupport;

import com.elvario.taijiman.stubs.ShadowPayService;
import com.elvario.taijiman.telecom.HelloCpp;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The carrier, the version switch and the stats: NetService with HelloCpp running. */
@RunWith(RobolectricTestRunner.class)
public class NetServiceTest {

	private TelephonyManager tm;

	@Before
	public void setUp() throws Exception {
		SnsTestSupport.startServer();
		tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		// Set before launch, so the device fields read at start see them.
		shadowOf(tm).setDeviceId("861234567890123");
		shadowOf(tm).setLine1Number("13312345678");
		SnsTestSupport.launchAndSettle();
		// Only calls made by the test itself are checked.
		ShadowPayService.calls.clear();
	}

	@After
	public void tearDown() throws Exception {
		SnsTestSupport.reset();
	}

	private void initWith(String imsi) {
		// The IMSI must be set before Init, which reads it.
		shadowOf(tm).setSubscriberId(imsi);
		NetService.Init();
	}

	@Test
	public void carrierFollowsTheImsiAndDeviceFieldsAreKept() {
		// From these IMSIs: 46001 gives netMode "2" and channel 2, 46005 gives "3" and 3, 46007
		// gives "1" and 1, 46006 gives channel 2, no IMSI gives "1" and 1, and a code outside 460
		// gives "101" with channel 1.
		initWith("460011234567890");
		assertEquals("2", NetService.netMode);
		assertEquals(2, HelloCpp.m_iCannelType);
		initWith("460051234567890");
		assertEquals("3", NetService.netMode);
		assertEquals(3, HelloCpp.m_iCannelType);
		initWith("460071234567890");
		assertEquals("1", NetService.netMode);
		assertEquals(1, HelloCpp.m_iCannelType);
		initWith("460061234567890");
		assertEquals(2, HelloCpp.m_iCannelType);
		initWith(null);
		assertEquals("1", NetService.netMode);
		assertEquals(1, HelloCpp.m_iCannelType);
		initWith("310260000000000");
		assertEquals("101", NetService.netMode);
		assertEquals(1, HelloCpp.m_iCannelType);

		// The device fields are kept as the telephony service and Build report them.
		assertEquals("861234567890123", NetService.imei);
		assertEquals("13312345678", NetService.telephoneNumber);
		assertEquals(Build.MODEL, NetService.mobType);
		assertEquals(Build.VERSION.RELEASE, NetService.sysversion);
	}

	@Test
	public void pastTheSwitchDateInitSetsVersionOneWithoutAskingTheServer() {
		initWith("460031234567890");
		// setVersion is posted to the main looper, so it only shows after idling.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[setVersion(1)]", ShadowPayService.calls.toString());
		// Past the switch date the switch server is not asked at all.
		assertTrue(server.received("/ElvaRioSDK/getGameSwitch").isEmpty());
	}

	@Test
	public void switchServerAnswerSetsTheVersion() throws Exception {
		server.setGameSwitch("1");
		NetService.getVersion();
		shadowOf(Looper.getMainLooper()).idle();
		server.setGameSwitch("0");
		NetService.getVersion();
		shadowOf(Looper.getMainLooper()).idle();
		// Redirects the switch request; the server answers 404 for this path.
		System.setProperty("taijiman.switch.server", server.url() + "/moved"); // another status: 404
		NetService.getVersion();
		shadowOf(Looper.getMainLooper()).idle();
		System.setProperty("taijiman.switch.server", "http://127.0.0.1:1"); // no answer
		NetService.getVersion();
		shadowOf(Looper.getMainLooper()).idle();
		// Only an answer of "1" sets version 1; "0", a 404 and no connection all set version 0.
		assertEquals("[setVersion(1), setVersion(0), setVersion(0), setVersion(0)]", ShadowPayService.calls.toString());
		// The switch request names the game as 109.
		assertEquals("109", server.received("/ElvaRioSDK/getGameSwitch").get(0).get("gameId"));
	}

	@Test
	public void statsArePostedWithTheDeviceFields() throws Exception {
		initWith("460031234567890");
		NetService.sendGameInfo();
		// Set before sendGameOperation, which sends it as seqnume.
		NetService.seqnume = "42";
		NetService.sendGameOperation(1);
		long end = System.currentTimeMillis() + 10000; // off the main thread: its looper is not run here
		while ((server.received("/gameInfoAction.aspx").isEmpty() || server.received("/gameOperationAction.aspx").isEmpty())
				&& System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		Map<String, String> info = server.received("/gameInfoAction.aspx").get(0);
		assertEquals("861234567890123", info.get("imei"));
		assertEquals("460031234567890", info.get("imsi"));
		assertEquals("13312345678", info.get("telephoneNumber"));
		// 46003 gives netMode "3".
		assertEquals("3", info.get("netMode"));
		assertEquals("1003", info.get("gameId"));
		assertEquals("14000050", info.get("channeld"));
		assertEquals("1", info.get("operationType"));
		Map<String, String> operation = server.received("/gameOperationAction.aspx").get(0);
		assertEquals("861234567890123", operation.get("imei"));
		assertEquals("42", operation.get("seqnume"));
		assertEquals("1", operation.get("operationType"));
	}
}
