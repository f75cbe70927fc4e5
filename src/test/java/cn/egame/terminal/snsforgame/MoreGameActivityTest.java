package cn.egame.terminal.snsforgame;

import static cn.egame.terminal.snsforgame.SnsTestSupport.await;
import static cn.egame.terminal.snsforgame.SnsTestSupport.find;
import static cn.egame.terminal.snsforgame.SnsTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.egame.terminal.snsforgame.activitiy.MoreGameActivity;
import cn.egame.terminal.snsforgame.bean.GameBean;
import cn.egame.terminal.snsforgame.bean.IData;
import cn.egame.terminal.snsforgame.configs.UrlConfig;
import cn.egame.terminal.snsforgame.tasks.GetDataTask;

import com.elvario.taijiman.stubs.SnsServer;
import com.elvario.taijiman.telecom.HelloCpp;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The more-games screen opened by showMoreGameView. */
@RunWith(RobolectricTestRunner.class)
public class MoreGameActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private MoreGameActivity activity;

	@Before
	public void setUp() throws Exception {
		SnsTestSupport.startServer();
		// One more player who has started the game without scoring, so the screens have someone
		// besides the device's own player.
		SnsTestSupport.otherPlayer("460030000000002", 0);
		SnsTestSupport.launchAndSettle();
		// The community is installed before the screen opens, because the item and "more" clicks
		// below are read back as activity starts.
		CommunityTest.installCommunity(app, 2);
		// Drops the starts made by the launch and the install, so the next start read below can
		// only come from showMoreGameView.
		SnsTestSupport.clearStartedActivities();
		EgameSns.showMoreGameView(HelloCpp.activity.getWindow().getDecorView());
		// Runs the pending main-looper work, so the start requested by showMoreGameView is
		// recorded before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(MoreGameActivity.class.getName(), intent.getComponent().getClassName());
		// Robolectric only records the intent. The activity is built from that same intent so it
		// sees the extras the SDK put in.
		activity = Robolectric.buildActivity(MoreGameActivity.class, intent).setup().get();
	}

	@After
	public void tearDown() throws Exception {
		SnsTestSupport.reset();
	}

	private String text(View root, String id) {
		return ((TextView) find(root, id)).getText().toString();
	}

	private ListView loaded(String id) {
		ListView list = find(activity.getWindow().getDecorView(), id);
		// The adapter is set only once the background load has answered. await fails the test
		// after 10 seconds.
		await(() -> list.getAdapter() != null);
		return list;
	}

	@Test
	public void developerGamesShowTheirDetailsAndOpenInCommunity() throws Exception {
		ListView cp = loaded("lv_cp_moregame");
		assertEquals(1 + 1, cp.getAdapter().getCount()); // the developer's other game and the "more" footer
		View item = cp.getAdapter().getView(0, null, cp);
		assertEquals("Kungfu Runner", text(item, "name"));
		assertEquals("动作", text(item, "kind"));
		assertEquals("12.0M", text(item, "size"));
		assertEquals("0", text(item, "count_user"));
		assertEquals("下载", text(item, "tv_state"));

		item.performClick();
		Intent detail = shadowOf(app).getNextStartedActivity();
		// 0 is the default for both extras, so a missing extra fails the assertion instead of
		// passing.
		assertEquals(7, detail.getIntExtra("index", 0));
		assertEquals(1004, detail.getIntExtra("other_gid", 0));

		find(item, "layout_state").performClick();
		Intent download = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(server.url() + "/download?gid=1004", download.getDataString());
		// The download click logs in the background. Wait for a /log request that carries the
		// action code and both ext values.
		await(() -> server.received("/log").stream().anyMatch(r -> "61006".equals(r.get("log_action_code"))
				&& "50033".equals(r.get("ext1")) && "1004".equals(r.get("ext2"))));
	}

	@Test
	public void homeListKeepsFourOfTheDevelopersGames() throws Exception {
		loaded("lv_cp_moregame");
		StringBuilder catalogue = new StringBuilder();
		// Seven games, 3001 to 3007, and the gid asked for is one of them. The full list is
		// expected back with six and the home list with four.
		for (int gid = 3001; gid <= 3007; gid++) {
			catalogue.append(gid).append("|Game ").append(gid).append("|Elvario|[]|1024|com.elvario.g").append(gid).append("|\n");
		}
		SnsServer developer = new SnsServer(0, catalogue.toString());
		List<List<IData>> answers = new ArrayList<List<IData>>();
		for (int type : new int[] { GetDataTask.SDKType.TYPE_GAME_DEVELOP_HOME, GetDataTask.SDKType.TYPE_GAME_DEVELOP }) {
			// Each answer is awaited before the next task starts, so answers.get(0) is always the
			// home list and answers.get(1) the full one.
			int asked = answers.size() + 1;
			new GetDataTask(activity, (list, code, extras) -> answers.add(list), type, false, true,
					developer.url() + "/game/develop?gid=3001&page=0&page_size=10").execute();
			await(() -> answers.size() == asked);
		}
		developer.stop();
		assertEquals(4, answers.get(0).size());
		assertEquals(6, answers.get(1).size());
	}

	@Test
	public void recommendedGamesLoadOnFirstSwitchAndShowInstalled() throws Exception {
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.speedy.racer";
		// Installed before the recommend list loads, so the Road Racer row shows the installed
		// state.
		shadowOf(app.getPackageManager()).installPackage(installed);
		loaded("lv_cp_moregame");
		((RadioButton) find(activity.getWindow().getDecorView(), "rb_recommend")).setChecked(true);
		ListView recommend = loaded("lv_recommend_morgame");
		assertEquals(View.VISIBLE, recommend.getVisibility());
		// Three recommended games plus the "more" footer.
		assertEquals(3 + 1, recommend.getAdapter().getCount());
		GameBean first = (GameBean) recommend.getAdapter().getItem(0);
		assertEquals(1004, first.getGid());
		View racer = recommend.getAdapter().getView(1, null, recommend);
		assertEquals("Road Racer", text(racer, "name"));
		assertEquals("已安装", text(racer, "tv_state"));
		// The recommend list is requested only when its tab is first chosen, and it asks for 10
		// per page.
		assertEquals("10", server.received("/game/recommend").get(0).get("page_size"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // both lists laid out with their "more"
		for (ListView list : new ListView[] { loaded("lv_cp_moregame"), recommend }) {
			assertEquals(list, list.getChildAt(list.getChildCount() - 1).getParent());
		}
	}

	@Test
	public void moreOpensCommunityForTheTabAndCloseFinishes() throws Exception {
		loaded("lv_cp_moregame");
		// The "more" click finishes the screen straight away. The community start is recorded only
		// after the looper is idled.
		find(activity.getWindow().getDecorView(), "rl_download").performClick();
		assertTrue(activity.isFinishing());
		shadowOf(Looper.getMainLooper()).idle();
		// The index extra depends on the tab that was shown: 8 from the developer tab, 5 from the
		// recommend tab below.
		assertEquals(8, shadowOf(app).getNextStartedActivity().getIntExtra("index", 0));

		// Built without an intent, so only the tab switch decides which index is sent.
		activity = Robolectric.buildActivity(MoreGameActivity.class).setup().get();
		((RadioButton) find(activity.getWindow().getDecorView(), "rb_recommend")).setChecked(true);
		find(activity.getWindow().getDecorView(), "rl_download").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5, shadowOf(app).getNextStartedActivity().getIntExtra("index", 0));
	}

	@Test
	public void failedLoadOffersRetry() throws Exception {
		String serverUrl = UrlConfig.IP;
		// Nothing answers on port 1 of the loopback address, so the load fails and the retry view
		// appears.
		UrlConfig.switchServer("http://127.0.0.1:1");
		((RadioButton) find(activity.getWindow().getDecorView(), "rb_recommend")).setChecked(true);
		View retry = find(activity.getWindow().getDecorView(), "moregame_retry");
		await(() -> retry.getVisibility() == View.VISIBLE);
		UrlConfig.switchServer(serverUrl);
		retry.performClick();
		ListView recommend = loaded("lv_recommend_morgame");
		assertEquals(View.GONE, retry.getVisibility());
		assertNotNull(recommend.getAdapter().getItem(0));

		find(activity.getWindow().getDecorView(), "iv_close_moregame").performClick();
		assertTrue(activity.isFinishing());
	}
}
