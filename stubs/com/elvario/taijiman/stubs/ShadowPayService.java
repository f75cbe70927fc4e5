package com.elvario.taijiman.stubs;

import com.elvario.taijiman.service.PayService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game's engine (C++, not rebuilt here): a Robolectric shadow of PayService's
 * native methods that records each call that reaches the engine, as "name(args)".
 */
@Implements(PayService.class)
public class ShadowPayService {

	public static final List<String> calls = new ArrayList<String>();

	@Implementation
	protected static void setVersion(int i) {
		calls.add("setVersion(" + i + ")");
	}

	@Implementation
	protected static void GetPay(int id) {
		calls.add("GetPay(" + id + ")");
	}

	@Implementation
	protected static void CanclePay(int id) {
		calls.add("CanclePay(" + id + ")");
	}
}
