package cn.egame.terminal.snsforgame;

import static cn.egame.terminal.snsforgame.SnsTestSupport.allowNextCall;
import static cn.egame.terminal.snsforgame.SnsTestSupport.endAnimation;
import static cn.egame.terminal.snsforgame.SnsTestSupport.floatView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import cn.egame.terminal.snsforgame.activitiy.MoreGameActivity;
import cn.egame.terminal.snsforgame.activitiy.RankActivity;
import cn.egame.terminal.snsforgame.widgets.SnsFloatView;

import com.elvario.taijiman.service.PayService;
import com.elvario.taijiman.telecom.HelloCpp;

import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The floating bar in the game's window. */
@RunWith(RobolectricTestRunner.class)
public class FloatBarTest {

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

	static View part(SnsFloatView bar, String id) {
		return SnsTestSupport.find(bar, id);
	}

	/** Taps the bar open, then a button; ends the animations the button starts. */
	private Intent tapOpened(SnsFloatView bar, String button) {
		part(bar, "egame_float").performClick();
		endAnimation(part(bar, "egame_float"));
		assertEquals(View.VISIBLE, part(bar, "egame_float_spread").getVisibility());
		assertEquals(View.GONE, part(bar, "egame_float").getVisibility());
		part(bar, button).performClick();
		// Any button folds the spread panel back to the small bar before its target opens.
		endAnimation(part(bar, "egame_float_spread"));
		assertEquals(View.VISIBLE, part(bar, "egame_float").getVisibility());
		assertEquals(View.GONE, part(bar, "egame_float_spread").getVisibility());
		endAnimation(part(bar, "egame_float"));
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void barOpensRankingMoreGamesAndCommunity() throws Exception {
		Context game = EgameSns.context;
		WindowManager window = (WindowManager) game.getSystemService(Context.WINDOW_SERVICE);
		// The proxy throws BadTokenException from addView only, as a window without overlay
		// permission would. Every other call goes to the real window manager.
		WindowManager refusing = (WindowManager) Proxy.newProxyInstance(WindowManager.class.getClassLoader(),
				new Class<?>[] { WindowManager.class }, (proxy, method, args) -> {
					if (method.getName().equals("addView")) {
						throw new WindowManager.BadTokenException("no overlay permission");
					}
					return method.invoke(window, args);
				});
		EgameSns.context = new ContextWrapper(game) {
			@Override
			public Object getSystemService(String name) {
				return Context.WINDOW_SERVICE.equals(name) ? refusing : super.getSystemService(name);
			}
		};
		// This first show must fail without throwing. The second one, with the real context
		// restored, attaches the bar.
		EgameSns.showFloatView(HelloCpp.activity, null); // the window refuses the bar
		EgameSns.context = game;
		EgameSns.showFloatView(HelloCpp.activity, null);
		shadowOf(Looper.getMainLooper()).idle();
		SnsFloatView bar = floatView();
		assertTrue(bar.isAttachedToWindow());
		// With a null screenshot argument the screenshot button stays hidden.
		assertEquals(View.GONE, part(bar, "egame_float_btn_screenshot").getVisibility());
		assertEquals(View.VISIBLE, part(bar, "egame_float").getVisibility());

		assertEquals(RankActivity.class.getName(), tapOpened(bar, "egame_float_btn_ranking").getComponent().getClassName());
		allowNextCall();
		assertEquals(MoreGameActivity.class.getName(), tapOpened(bar, "egame_float_btn_more_game").getComponent().getClassName());
		// The retract button only folds the bar and starts no activity.
		assertNull(tapOpened(bar, "egame_float_btn_retracting"));

		CommunityTest.installCommunity(app, 2);
		part(bar, "egame_float").performClick();
		endAnimation(part(bar, "egame_float"));
		// The community button starts the community app directly, with the same index 2 as
		// enterSns.
		part(bar, "egame_float_btn_community").performClick();
		Intent community = shadowOf(app).getNextStartedActivity();
		assertEquals("cn.egame.terminal.snsplatform.Main", community.getAction());
		assertEquals(2, community.getIntExtra("index", 0));
	}

	@Test
	public void engineShowsAndHidesTheBarWithTheGamesScreenshot() throws Exception {
		// A show from the engine includes the screenshot button. Hiding only sets the bar GONE,
		// and showing again reuses the same view.
		PayService.ShowBar();
		shadowOf(Looper.getMainLooper()).idle();
		SnsFloatView bar = floatView();
		assertTrue(bar.isAttachedToWindow());
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(View.VISIBLE, part(bar, "egame_float_btn_screenshot").getVisibility());
		PayService.HideBar();
		assertEquals(View.GONE, bar.getVisibility());
		PayService.ShowBar();
		assertSame(bar, floatView());
		assertEquals(View.VISIBLE, bar.getVisibility());
	}
}
