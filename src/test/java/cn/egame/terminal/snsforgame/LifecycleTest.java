package cn.egame.terminal.snsforgame;

import static cn.egame.terminal.snsforgame.SnsTestSupport.allowNextCall;
import static cn.egame.terminal.snsforgame.SnsTestSupport.await;
import static cn.egame.terminal.snsforgame.SnsTestSupport.idleFor;
import static cn.egame.terminal.snsforgame.SnsTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import cn.egame.terminal.snsforgame.server.account.AccountKeeper;
import cn.egame.terminal.snsforgame.server.online.TimeRecorder;
import cn.egame.terminal.snsforgame.storages.PreferenceStorage;
import cn.egame.terminal.snsforgame.utils.Trace;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/** The SDK's lifecycle, the broadcasts it handles and the online time it records. */
@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {

	private static final String GAME_STATE = "cn.egame.terminal.snsplatform.community.ACTION_GAME_STATE";
	private static final String COMMUNITY = "cn.egame.terminal.snsplatform.community.";
	/** The community app's permission: the sender of its broadcasts must hold it. */
	private static final String SNS_PERMISSION = "cn.egame.terminal.snsplatform.permission.SNS_BROADCAST";
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		SnsTestSupport.startServer();
	}

	@After
	public void tearDown() throws Exception {
		SnsTestSupport.reset();
	}

	/**
	 * The newest matching broadcast wins, and null means it was never sent.
	 */
	private Intent lastBroadcast(String action) {
		List<Intent> intents = shadowOf(app).getBroadcastIntents();
		for (int i = intents.size() - 1; i >= 0; i--) {
			if (action.equals(intents.get(i).getAction())) {
				return intents.get(i);
			}
		}
		return null;
	}

	private int receiversFor(String action) {
		int count = 0;
		for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
			if (wrapper.getIntentFilter().hasAction(action)) {
				count++;
			}
		}
		return count;
	}

	/**
	 * The running task list is faked so the SDK sees either this app or another one on top.
	 */
	private void gameOnTop(boolean onTop) {
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(onTop ? app.getPackageName() : "other.app", "Main");
		shadowOf(am).setTasks(Collections.singletonList(task));
	}

	@Test
	public void pauseResumeAndExitNotifyStateCountTimeAndRelease() throws Exception {
		SnsTestSupport.launchAndSettle();
		idleFor(100);
		EgameSns.onPause();
		// Pause sends state false only to the community package and stores the online time counted
		// so far.
		assertFalse(lastBroadcast(GAME_STATE).getBooleanExtra("key_state", true));
		assertEquals("cn.egame.terminal.snsplatform", lastBroadcast(GAME_STATE).getPackage());
		long paused = PreferenceStorage.getOnlineTime(app);
		assertTrue(paused > 0);
		EgameSns.onResume(com.elvario.taijiman.telecom.HelloCpp.activity);
		assertTrue(lastBroadcast(GAME_STATE).getBooleanExtra("key_state", false));
		// Resume leaves the stored time alone but schedules counting again. cancel() returns true
		// only for a task that was scheduled and not yet cancelled.
		assertEquals(paused, PreferenceStorage.getOnlineTime(app));
		Field task = TimeRecorder.class.getDeclaredField("task");
		task.setAccessible(true);
		assertTrue("counting is scheduled again", ((TimerTask) task.get(TimeRecorder.getInstance(app))).cancel());

		String token = AccountKeeper.getToken(app);
		assertEquals(1, receiversFor(COMMUNITY + "ACTION_PUSH_MSG"));
		// Exit unregisters the push and connectivity receivers, sends state false and posts
		// /game/quit with the current token.
		EgameSns.gameExit();
		assertEquals(0, receiversFor(COMMUNITY + "ACTION_PUSH_MSG"));
		assertEquals(0, receiversFor("android.net.conn.CONNECTIVITY_CHANGE"));
		assertFalse(lastBroadcast(GAME_STATE).getBooleanExtra("key_state", true));
		await(() -> server.received("/game/quit").size() == 1);
		assertEquals(token, server.received("/game/quit").get(0).get("access_token"));

		allowNextCall();
		// After exit a dynamic never reaches the server.
		EgameSns.submitDynamic("m", "after exit");
		idleFor(200);
		assertTrue(server.received("/dynamic/submit").isEmpty());
	}

	@Test
	public void onlineTimeIsPostedAtStartAndReset() throws Exception {
		// A stored time of 360000 is posted once at start as "360000", then reset to 0.
		PreferenceStorage.setOnlineTime(app, 360000);
		SnsTestSupport.launchAndSettle();
		await(() -> server.received("/online_time").size() == 1 && PreferenceStorage.getOnlineTime(app) == 0);
		assertEquals("360000", server.received("/online_time").get(0).get("time"));
	}

	@Test
	public void pushMessageShowsOnlyOnTopForThisGame() throws Exception {
		SnsTestSupport.launchAndSettle();
		// Push broadcasts are acted on only once the sender's permission is granted.
		shadowOf(app).grantPermissions(SNS_PERMISSION);
		Toast before = ShadowToast.getLatestToast();
		gameOnTop(true);
		// A push for gid 2001 shows nothing. Only gid 1003, with the game on top, shows a toast.
		Intent push = new Intent(COMMUNITY + "ACTION_PUSH_MSG").putExtra("key_gid", 2001).putExtra("key_push_msg", "not ours");
		app.sendBroadcast(push);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(before, ShadowToast.getLatestToast());

		app.sendBroadcast(push.putExtra("key_gid", 1003).putExtra("key_push_msg", "好友送你一朵花"));
		shadowOf(Looper.getMainLooper()).idle();
		TextView text = SnsTestSupport.find(ShadowToast.getLatestToast().getView(), "egame_txt_push_msg");
		assertEquals("好友送你一朵花", text.getText().toString());

		Toast shown = ShadowToast.getLatestToast();
		// The same push while another app is on top shows no new toast.
		gameOnTop(false);
		app.sendBroadcast(push);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(shown, ShadowToast.getLatestToast());
	}

	@Test
	public void communityBroadcastsStartLoginAndDebug() throws Exception {
		SnsTestSupport.launchAndSettle();
		String own = AccountKeeper.getToken(app);
		// Without the permission granted, a login broadcast leaves the token unchanged.
		app.sendBroadcast(new Intent(COMMUNITY + "ACTION_SNS_LOGIN").putExtra("access_token", "from-another-app"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(own, AccountKeeper.getToken(app));

		shadowOf(app).grantPermissions(SNS_PERMISSION);
		// STARTED clears isInstalledApk, D turns on debug mode, and LOGIN replaces and stores the
		// token, then starts the game with it.
		EgameSns.isInstalledApk = true;
		app.sendBroadcast(new Intent(COMMUNITY + "ACTION_SNS_STARTED"));
		app.sendBroadcast(new Intent(COMMUNITY + "ACTION_SNS_D"));
		String token = SnsTestSupport.otherPlayer("460030000000009", 0);
		app.sendBroadcast(new Intent(COMMUNITY + "ACTION_SNS_LOGIN").putExtra("access_token", token));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(EgameSns.isInstalledApk);
		assertTrue(Trace.IS_DEBUG_MODE);
		assertEquals(token, AccountKeeper.getToken(app));
		assertEquals(token, PreferenceStorage.readToken(app));
		await(() -> server.received("/game/start").stream().filter(r -> token.equals(r.get("access_token"))).count() == 2);
	}

	@Test
	public void communityInstalledInBackgroundIsLaunchedOnResume() throws Exception {
		SnsTestSupport.launchAndSettle();
		// When the community is installed while the game is in the background, its launch waits
		// for onResume and happens exactly once.
		gameOnTop(false);
		PackageInfo community = new PackageInfo();
		community.packageName = "cn.egame.terminal.snsplatform";
		community.versionCode = 2;
		shadowOf(app.getPackageManager()).installPackage(community);
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:cn.egame.terminal.snsplatform")));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(EgameSns.isInstalledApk);
		SnsTestSupport.clearStartedActivities();
		EgameSns.onResume(com.elvario.taijiman.telecom.HelloCpp.activity);
		Intent launched = shadowOf(app).getNextStartedActivity();
		assertEquals("cn.egame.terminal.snsplatform.Main", launched.getAction());
		assertEquals(2, launched.getIntExtra("index", 0));
		assertEquals(1003, launched.getIntExtra("gid", 0));
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
