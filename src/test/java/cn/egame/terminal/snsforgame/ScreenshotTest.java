package cn.egame.terminal.snsforgame;

import static cn.egame.terminal.snsforgame.SnsTestSupport.await;
import static cn.egame.terminal.snsforgame.SnsTestSupport.floatView;
import static cn.egame.terminal.snsforgame.SnsTestSupport.idleFor;
import static cn.egame.terminal.snsforgame.SnsTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import cn.egame.terminal.snsforgame.configs.UrlConfig;
import cn.egame.terminal.snsforgame.server.account.AccountKeeper;
import cn.egame.terminal.snsforgame.utils.EgameSnsFinalUtils;
import cn.egame.terminal.snsforgame.widgets.SnsFloatView;

import com.elvario.taijiman.service.PayService;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The float bar's screenshot button, with the game's own screenshot. */
@RunWith(RobolectricTestRunner.class)
public class ScreenshotTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private SnsFloatView bar;

	@Before
	public void setUp() throws Exception {
		SnsTestSupport.startServer();
		SnsTestSupport.launchAndSettle();
		PayService.ShowBar();
		bar = floatView();
	}

	@After
	public void tearDown() throws Exception {
		SnsTestSupport.reset();
	}

	private void shoot() throws Exception {
		// mLastShotTime is static. Clearing it lets each shot pass the interval check that
		// secondTapWithinTheIntervalIsRefused exercises.
		SnsTestSupport.set(SnsFloatView.class, "mLastShotTime", 0L);
		FloatBarTest.part(bar, "egame_float_btn_screenshot").performClick();
	}

	private void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A negative type means there is no active network at all.
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED));
	}

	private void uploadSetting(int setting) throws Exception {
		CommunityTest.installCommunity(app, 2);
		// The upload setting is read from the community app's preferences, so it is written
		// through that package's context.
		app.createPackageContext("cn.egame.terminal.snsplatform", Context.CONTEXT_IGNORE_SECURITY)
				.getSharedPreferences("cn_egame_screenshot", Context.MODE_PRIVATE).edit().putInt("screen_shot", setting).commit();
	}

	@Test
	public void shotIsSavedAsJpegAndUploaded() throws Exception {
		shoot();
		await(() -> server.received("/image/upload").size() == 1);
		// Gives the toasts and the media scan that follow the upload time to land before they are
		// checked.
		idleFor(200);
		Map<String, String> upload = server.received("/image/upload").get(0);
		assertEquals(AccountKeeper.getToken(app), upload.get("access_token"));
		assertEquals("1003", upload.get("gid"));
		File saved = new File(upload.get("img"));
		assertEquals(new File(EgameSnsFinalUtils.SNS_PLATFORM_SCREENSHOT_PATH), saved.getParentFile());
		assertTrue(saved.getName().endsWith(".jpg"));
		byte[] jpeg = Files.readAllBytes(saved.toPath());
		assertEquals((byte) 0xFF, jpeg[0]); // the JPEG start-of-image marker
		assertEquals((byte) 0xD8, jpeg[1]);
		assertTrue(Integer.parseInt(upload.get("img_size")) > 0);
		// The sync notice is the latest toast. The local-save toast came earlier, so it is found
		// with showedToast.
		assertEquals("截图同步保存至社区个人主页“截图相册”中", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowToast.showedToast("截图成功，已保存至本地相册"));
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getAbsolutePath()));

		UrlConfig.switchServer(server.url() + "/moved"); // the upload is answered 404
		shoot();
		await(() -> "网络异常,上传截图失败了...".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void secondTapWithinTheIntervalIsRefused() throws Exception {
		shoot();
		// A plain click without clearing mLastShotTime, so it falls inside the interval after the
		// shot above.
		FloatBarTest.part(bar, "egame_float_btn_screenshot").performClick();
		assertEquals("操作不要过快哦~", ShadowToast.getTextOfLatestToast());
		await(() -> server.received("/image/upload").size() == 1);
		// Long enough for a second upload to have arrived if one had been sent.
		idleFor(300);
		assertEquals(1, server.received("/image/upload").size());
	}

	@Test
	public void uploadFollowsTheCommunitySettingAndNetwork() throws Exception {
		uploadSetting(0); // wifi only
		network(ConnectivityManager.TYPE_MOBILE);
		shoot();
		// An upload that never comes cannot be awaited, so a fixed wait is used.
		idleFor(500);
		assertEquals(0, server.received("/image/upload").size());
		network(ConnectivityManager.TYPE_WIFI);
		shoot();
		await(() -> server.received("/image/upload").size() == 1);

		uploadSetting(1); // mobile only
		// The network is still wifi from above, so the mobile-only setting holds this shot back.
		shoot();
		idleFor(500);
		assertEquals(1, server.received("/image/upload").size());
		network(ConnectivityManager.TYPE_MOBILE);
		shoot();
		await(() -> server.received("/image/upload").size() == 2);

		uploadSetting(2); // any network
		// With no network at all, even the any-network setting sends nothing.
		network(-1);
		shoot();
		idleFor(500);
		assertEquals(2, server.received("/image/upload").size());
	}

	@Test
	public void withoutTokenTheShotIsKeptAndLoginSuggested() throws Exception {
		// The token is set to the text "null", and the shot is expected to stay local with a login
		// hint.
		SnsTestSupport.set(AccountKeeper.class, "accessToken", "null");
		shoot();
		await(() -> ShadowToast.showedToast("登录社区可将截图分享给好友哦..."));
		assertEquals(0, server.received("/image/upload").size());
		// The bar stays shown after the upload is refused.
		assertEquals(View.VISIBLE, bar.getVisibility());
	}
}
