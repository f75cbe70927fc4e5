package cn.egame.terminal.snsforgame;

import static cn.egame.terminal.snsforgame.SnsTestSupport.allowNextCall;
import static cn.egame.terminal.snsforgame.SnsTestSupport.await;
import static cn.egame.terminal.snsforgame.SnsTestSupport.find;
import static cn.egame.terminal.snsforgame.SnsTestSupport.popup;
import static cn.egame.terminal.snsforgame.SnsTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.egame.terminal.snsforgame.activitiy.RankActivity;
import cn.egame.terminal.snsforgame.bean.GameRankBean;
import cn.egame.terminal.snsforgame.cores.PlayInfo;
import cn.egame.terminal.snsforgame.cores.TheyAlsoPlay;
import cn.egame.terminal.snsforgame.storages.PreferenceStorage;
import cn.egame.terminal.snsforgame.utils.EgameSnsFinalUtils;
import cn.egame.terminal.snsforgame.utils.EgameSnsUtils;
import cn.egame.terminal.snsforgame.widgets.RankView;

import com.elvario.taijiman.telecom.HelloCpp;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The they-also-play popup, the icons and RankView. */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

	/**
	 * Robolectric's application; the installs, broadcasts and started activities checked below are
	 * read from it.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		SnsTestSupport.startServer();
		// Two other players, so the they-also-play total below is 2. The server numbers users from
		// 1001 in the order they first get a token, so these are 1001 and 1002 and the launched
		// user is 1003.
		SnsTestSupport.otherPlayer("460030000000002", 300);
		SnsTestSupport.otherPlayer("460030000000003", 200);
		SnsTestSupport.launchAndSettle();
		// Every test can then start with no popup open, as the first test asserts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the start's popup closes
	}

	@After
	public void tearDown() throws Exception {
		SnsTestSupport.reset();
	}

	/**
	 * The cache file is named by the encrypted URL under the cache root, so it exists only once
	 * that image was stored.
	 */
	private boolean cached(String url) {
		return new File(EgameSnsFinalUtils.EGAME_CACHE_ROOT_PATH, EgameSnsUtils.encrypt(url)).exists();
	}

	@Test
	public void theyAlsoPlayShowsTotalAndPlayersAndOpensCommunity() throws Exception {
		assertNull(popup());
		EgameSns.showTheyAlsoPlay(HelloCpp.activity);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(popup().isShowing());
		View content = popup().getContentView();
		assertEquals("已有2位玩家和你一起玩哦", ((TextView) find(content, "egame_txt_they_also_play")).getText().toString());
		LinearLayout players = find(content, "egame_play_list");
		assertEquals(2, players.getChildCount());
		ImageView icon = find(players.getChildAt(0), "egame_play_icon");
		// Icons load off the main thread; wait until the bitmap is set before checking the cache.
		await(() -> icon.getDrawable() instanceof BitmapDrawable);
		assertTrue(cached(server.url() + "/head?uid=1001"));

		CommunityTest.installCommunity(app, 2);
		// Clears earlier starts, so the next started activity is the one the click caused.
		SnsTestSupport.clearStartedActivities();
		players.getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent community = shadowOf(app).getNextStartedActivity();
		assertEquals(EgameSnsFinalUtils.USER, community.getIntExtra("index", 0));
		assertEquals(1002, community.getIntExtra("other_uid", 0));
		// Choosing a player also closes the popup.
		assertNull(popup());
	}

	@Test
	public void theyAlsoPlayClosesAfterFiveSecondsAndMoreOpensCommunity() throws Exception {
		EgameSns.showTheyAlsoPlay(HelloCpp.activity);
		// Still open at 4 s and gone by 5.1 s, so the popup closes after about five seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertTrue(popup().isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertNull(popup());

		allowNextCall();
		CommunityTest.installCommunity(app, 2);
		EgameSns.showTheyAlsoPlay(HelloCpp.activity);
		shadowOf(Looper.getMainLooper()).idle();
		find(popup().getContentView(), "egame_txt_more_they_also_play").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent community = shadowOf(app).getNextStartedActivity();
		// Earlier starts are not cleared here, so intents are skipped until the one with
		// ALSO_PLAY; null means none was started.
		while (community != null && community.getIntExtra("index", 0) != EgameSnsFinalUtils.ALSO_PLAY) {
			community = shadowOf(app).getNextStartedActivity();
		}
		assertNotNull(community);
		assertNull(popup());
	}

	@Test
	public void playerWithoutIconUrlGetsTheDefaultAvatar() throws Exception {
		TheyAlsoPlay theyAlsoPlay = new TheyAlsoPlay(1);
		// An empty icon URL must still end in a bitmap, the default avatar.
		theyAlsoPlay.addPlayInfo(new PlayInfo(7, ""));
		PreferenceStorage.saveTheyAlsoPlay(app, theyAlsoPlay);
		EgameSns.showTheyAlsoPlay(HelloCpp.activity);
		shadowOf(Looper.getMainLooper()).idle();
		ImageView icon = find(find(popup().getContentView(), "egame_play_list"), "egame_play_icon");
		await(() -> icon.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void rankListAndHeadIconsLoadFromTheirUrlsIntoTheCache() throws Exception {
		// Gives the launched user a score, so the day list holds three users: the two others and
		// this one.
		SnsTestSupport.get("/score/submit?gid=1003&score=100&access_token="
				+ cn.egame.terminal.snsforgame.server.account.AccountKeeper.getToken(app));
		RankActivity rank = Robolectric.buildActivity(RankActivity.class).setup().get();
		ListView day = find(rank.getWindow().getDecorView(), "lv_dayrank");
		// Item 2 exists only once all three are listed; waiting on its drawable lets the list's
		// icons load.
		await(() -> day.getAdapter() != null && ((GameRankBean) day.getAdapter().getItem(2)).getDrawable() != null);
		assertTrue(cached(((GameRankBean) day.getAdapter().getItem(0)).getHead_url()));
		ImageView head = find(rank.getWindow().getDecorView(), "head_icon");
		await(() -> head.getBackground() instanceof BitmapDrawable);
		assertTrue(cached(server.url() + "/head?uid=1003"));
	}

	@Test
	public void rankViewHoldsTheRankLayout() {
		RankView rankView = new RankView(HelloCpp.activity);
		// Exact specs make the child fill the given 320 px width.
		rankView.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
		rankView.layout(0, 0, 320, 480);
		assertNotNull(find(rankView, "lv_dayrank"));
		assertEquals(320, rankView.getChildAt(0).getWidth());
	}
}
