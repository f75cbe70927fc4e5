package com.elvario.taijiman.stubs;

/**
 * Stand-in for the carrier billing service, which is not rebuilt here. It answers unpaid;
 * only a test's own call to setPaid may make it answer paid.
 */
public class Billing {

	private static boolean paid = false;

	public static void setPaid(boolean value) {
		paid = value;
	}

	/** Asks for the purchase of the item; true when it is paid. */
	public static boolean pay(int id) {
		return paid;
	}
}
