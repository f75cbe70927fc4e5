package cn.egame.terminal.snsforgame;

import static cn.egame.terminal.snsforgame.SnsTestSupport.allowNextCall;
import static cn.egame.terminal.snsforgame.SnsTestSupport.await;
import static cn.egame.terminal.snsforgame.SnsTestSupport.idleFor;
import static cn.egame.terminal.snsforgame.SnsTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.egame.terminal.snsforgame.activitiy.RankActivity;
import cn.egame.terminal.snsforgame.configs.UrlConfig;
import cn.egame.terminal.snsforgame.server.account.AccountKeeper;

import com.elvario.taijiman.telecom.HelloCpp;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rank screen opened by showRankView. */
@RunWith(RobolectricTestRunner.class)
public class RankActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private RankActivity activity;

	@Before
	public void setUp() throws Exception {
		SnsTestSupport.startServer();
		// Scores 300, 900, 100 and 700 for the others. With the own 500 the day list reads 900,
		// 700, 500, 300, 100, which makes the own place 3 of 5.
		SnsTestSupport.otherPlayer("460030000000002", 300);
		SnsTestSupport.otherPlayer("460030000000003", 900);
		SnsTestSupport.otherPlayer("460030000000004", 100);
		SnsTestSupport.otherPlayer("460030000000005", 700);
		SnsTestSupport.launchAndSettle();
	}

	@After
	public void tearDown() throws Exception {
		SnsTestSupport.reset();
	}

	private <T extends View> T view(String id) {
		return SnsTestSupport.find(activity.getWindow().getDecorView(), id);
	}

	private String text(String id) {
		return ((TextView) view(id)).getText().toString();
	}

	private void open() throws Exception {
		// open is called several times in one test, and each call must pass the anti-flood check
		// of the one before.
		allowNextCall();
		SnsTestSupport.clearStartedActivities();
		EgameSns.showRankView(HelloCpp.activity.getWindow().getDecorView());
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(RankActivity.class.getName(), intent.getComponent().getClassName());
		activity = Robolectric.buildActivity(RankActivity.class, intent).setup().get();
	}

	private void score(int score) throws Exception {
		// Scores as the device's own player, with the token the SDK got at launch.
		SnsTestSupport.get("/score/submit?gid=1003&score=" + score + "&access_token=" + AccountKeeper.getToken(app));
	}

	private View cell(ListView list, int position, String id) {
		// Every call builds a fresh row view from the adapter.
		return SnsTestSupport.find(list.getAdapter().getView(position, null, list), id);
	}

	private String row(ListView list, int position, String id) {
		return ((TextView) cell(list, position, id)).getText().toString();
	}

	@Test
	public void todayListSortedWithMedalsAndOwnLine() throws Exception {
		score(500);
		open();
		ListView day = view("lv_dayrank");
		await(() -> day.getAdapter() != null && text("tv_rank").length() > 0);
		assertEquals(View.GONE, view("progressbar").getVisibility());
		assertEquals(5 + 1, day.getAdapter().getCount()); // and the "more" footer
		assertEquals("玩家1002", row(day, 0, "rankusername"));
		assertEquals("900", row(day, 0, "rankuserscore"));
		// The first three places show a medal background and hide the number text. From place 4
		// on, the number is shown as text.
		assertEquals(View.GONE, cell(day, 2, "sdk_game_rank_item_num_other").getVisibility());
		assertNotNull(cell(day, 2, "sdk_game_rank_item_num").getBackground());
		assertEquals("500", row(day, 2, "rankuserscore"));
		assertEquals(View.VISIBLE, cell(day, 3, "sdk_game_rank_item_num_other").getVisibility());
		assertEquals("4", row(day, 3, "sdk_game_rank_item_num_other"));
		assertEquals("分", row(day, 3, "sdk_game_rank_item_score_name"));
		assertEquals("0", row(day, 3, "praise_time"));
		assertEquals("刚刚", row(day, 3, "tv_time"));

		assertEquals("玩家1005", text("tv_name"));
		assertEquals("500 分", text("tv_score"));
		assertEquals("全站排名：3/5", text("tv_rank"));
		assertEquals("即将赶超：玩家1004", text("tv_catch_who"));
	}

	@Test
	public void ownLineShowsFirstPlaceAndNoScore() throws Exception {
		open();
		await(() -> text("tv_rank").length() > 0);
		// The player has no score today, so the own line shows neither a score nor a rank.
		assertEquals("未上传成绩", text("tv_score"));
		assertEquals("今日尚未赢取排名", text("tv_rank"));

		// 1000 beats the best other score of 900, so the screen reopened below puts the player
		// first.
		score(1000);
		activity.finish();
		open();
		await(() -> text("tv_rank").length() > 0);
		assertEquals("当前全站排名第一", text("tv_rank"));
		assertEquals("1000 分", text("tv_score"));
	}

	@Test
	public void totalTabLoadsOnFirstSwitch() throws Exception {
		score(200);
		open();
		await(() -> ((ListView) view("lv_dayrank")).getAdapter() != null);
		// Only the day list is asked for at open. The total list waits for its tab.
		assertEquals(1, server.received("/rank/list").size());
		((RadioButton) view("rb_total")).setChecked(true);
		ListView total = view("lv_totalrank");
		await(() -> total.getAdapter() != null && text("tv_rank_total").length() > 0);
		idleFor(100);
		assertEquals(View.VISIBLE, total.getVisibility());
		assertEquals(View.GONE, view("lv_dayrank").getVisibility());
		// The second request asks for the total list with rank_type 2.
		assertEquals("2", server.received("/rank/list").get(1).get("rank_type"));
		// All-time scores are 900, 700, 300, 200 (own) and 100, so the own place is 4 of 5.
		assertEquals("全站排名：4/5", text("tv_rank_total"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // both lists laid out with their "more"
		for (ListView list : new ListView[] { view("lv_dayrank"), total }) {
			assertEquals(list, list.getChildAt(list.getChildCount() - 1).getParent());
		}

		((RadioButton) view("rb_day")).setChecked(true);
		((RadioButton) view("rb_total")).setChecked(true);
		// Switching away and back must not load again: the request count stays at 2.
		idleFor(100);
		assertEquals(2, server.received("/rank/list").size());
	}

	@Test
	public void failedLoadOffersRetryAndShowsNoData() throws Exception {
		String serverUrl = UrlConfig.IP;
		UrlConfig.switchServer("http://127.0.0.1:1");
		open();
		await(() -> view("rank_retry").getVisibility() == View.VISIBLE && text("tv_name").equals("暂无数据"));
		assertEquals("全站排名:暂无数据", text("tv_rank"));

		UrlConfig.switchServer(serverUrl);
		view("rank_retry").performClick();
		// The progress bar shows as soon as retry is clicked, before the load has answered.
		assertEquals(View.VISIBLE, view("progressbar").getVisibility());
		await(() -> ((ListView) view("lv_dayrank")).getAdapter() != null);
		assertEquals(View.GONE, view("rank_retry").getVisibility());
	}

	@Test
	public void moreOpensCommunityRankAtTheTabAndCloseFinishes() throws Exception {
		CommunityTest.installCommunity(app, 2);
		open();
		((RadioButton) view("rb_total")).setChecked(true);
		view("rl_download").performClick();
		assertTrue(activity.isFinishing());
		shadowOf(Looper.getMainLooper()).idle();
		Intent community = shadowOf(app).getNextStartedActivity();
		// From the total tab the community opens at index 3 with index_sec 1.
		assertEquals(3, community.getIntExtra("index", 0));
		assertEquals(1, community.getIntExtra("index_sec", 0));

		open();
		view("iv_close").performClick();
		assertTrue(activity.isFinishing());
		assertNotNull(community);
	}
}
