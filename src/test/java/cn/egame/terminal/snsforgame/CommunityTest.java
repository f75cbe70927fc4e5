package cn.egame.terminal.snsforgame;

import static cn.egame.terminal.snsforgame.SnsTestSupport.allowNextCall;
import static cn.egame.terminal.snsforgame.SnsTestSupport.await;
import static cn.egame.terminal.snsforgame.SnsTestSupport.server;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import cn.egame.terminal.snsforgame.server.account.AccountKeeper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Entering the community app, and installing or updating it from the bundled copy. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {

	private static final String MAIN = "cn.egame.terminal.snsplatform.Main";
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		SnsTestSupport.startServer();
		SnsTestSupport.launchAndSettle();
	}

	@After
	public void tearDown() throws Exception {
		SnsTestSupport.reset();
	}

	/**
	 * This registers a fake community package at the given versionCode, with its dataDir beside
	 * the app's own. These tests use 2 as current and 1 as older.
	 */
	static void installCommunity(Application app, int versionCode) {
		PackageInfo community = new PackageInfo();
		community.packageName = "cn.egame.terminal.snsplatform";
		community.versionCode = versionCode;
		community.applicationInfo = new ApplicationInfo();
		community.applicationInfo.packageName = community.packageName;
		community.applicationInfo.dataDir = new File(app.getDataDir().getParentFile(), community.packageName).getPath();
		shadowOf(app.getPackageManager()).installPackage(community);
	}

	/**
	 * Returns the next started activity, or null when the SDK started nothing, for example because
	 * it showed a dialog instead.
	 */
	private Intent enter(Runnable call) throws Exception {
		allowNextCall();
		call.run();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void installedCommunityIsLaunchedWithTheGamesExtras() throws Exception {
		installCommunity(app, 2);
		Intent sns = enter(EgameSns::enterSns);
		assertEquals(MAIN, sns.getAction());
		// The page indexes are 2 for the community, 3 for rank (with or without a model) and 5 for
		// more games.
		assertEquals(2, sns.getIntExtra("index", 0));
		assertEquals(1003, sns.getIntExtra("gid", 0));
		assertEquals("taijiman_telecom", sns.getStringExtra("game_client_id"));
		assertEquals(AccountKeeper.getToken(app), sns.getStringExtra("token"));
		assertEquals(server.url(), sns.getStringExtra("server_url"));

		Intent rank = enter(EgameSns::enterRank);
		assertEquals(3, rank.getIntExtra("index", 0));
		assertEquals(0, rank.getIntExtra("index_sec", -1));
		Intent model = enter(() -> EgameSns.enterRankByModel("困难"));
		assertEquals(3, model.getIntExtra("index", 0));
		assertEquals("困难", model.getStringExtra("model"));
		assertEquals(5, enter(EgameSns::enterMoreGame).getIntExtra("index", 0));

		// An empty model starts nothing, and the error is the last SNS_SDK log entry.
		assertNull(enter(() -> EgameSns.enterRankByModel("")));
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SNS_SDK");
		assertEquals("进入指定模式排行榜参数不能为空", logs.get(logs.size() - 1).msg);
	}

	@Test
	public void missingCommunityIsInstalledFromTheBundledCopy() throws Exception {
		// With no community installed, entering shows an install dialog instead of starting an
		// activity.
		assertNull(enter(EgameSns::enterSns));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("使用该功能需要安装蚂蚁屋社区组件"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent[] installer = new Intent[1];
		await(() -> (installer[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
		assertEquals("application/vnd.android.package-archive", installer[0].getType());
		// The bundled asset must arrive byte for byte as cache/temp.apk and be handed to the
		// package installer as an APK view intent.
		File copy = new File(installer[0].getData().getPath());
		assertEquals(new File(app.getCacheDir(), "temp.apk"), copy);
		assertArrayEquals(Files.readAllBytes(Paths.get("target/assets/egame.terminal.snsplatform.jet")),
				Files.readAllBytes(copy.toPath()));
		// The install also posts a /log entry with action code 61000.
		await(() -> server.received("/log").stream().anyMatch(r -> "61000".equals(r.get("log_action_code"))));
	}

	@Test
	public void olderCommunityIsOfferedTheUpdateOnce() throws Exception {
		// Version 1 makes the SDK offer the update in a dialog before entering.
		installCommunity(app, 1);
		assertNull(enter(EgameSns::enterSns));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("免下载更新", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertTrue(new File(app.getCacheDir(), "temp.apk").length() > 0);

		// Version 1 is still installed here, yet the second entry launches it without asking
		// again.
		assertEquals(MAIN, enter(EgameSns::enterSns).getAction()); // the bundled copy was compared once
	}
}
