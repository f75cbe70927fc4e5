package com.elvario.taijiman.telecom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import cn.egame.terminal.snsforgame.EgameSns;

import com.elvario.taijiman.service.PayService;
import com.elvario.taijiman.stubs.ShadowPayService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** G1: the host launches HelloCpp, which joins the game's glue and starts the SNS SDK. */
@RunWith(RobolectricTestRunner.class)
public class HelloCppTest {

	@Test
	public void startJoinsGlueAndStartsSdk() throws Exception {
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSubscriberId("460030123456789");
		HelloCpp activity = Robolectric.buildActivity(HelloCpp.class).setup().get();
		assertSame(activity, HelloCpp.activity);
		assertSame(activity, PayService.activity);
		assertTrue(ShadowPayService.calls.contains("setVersion(1)"));
		assertEquals(3, HelloCpp.m_iCannelType);
		EgameSns.enterSns();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
	}
}
