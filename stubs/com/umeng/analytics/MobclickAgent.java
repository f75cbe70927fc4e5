package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Umeng analytics (not served by any registry here): it keeps the events it is given.
 */
public class MobclickAgent {

	/** Each event as {context, event id}, in the order given. */
	public static final List<Object[]> events = new ArrayList<Object[]>();

	public static void onEvent(Context context, String eventId) {
		events.add(new Object[] { context, eventId });
	}
}
