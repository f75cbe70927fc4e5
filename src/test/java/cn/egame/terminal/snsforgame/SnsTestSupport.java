package cn.egame.terminal.snsforgame;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.PopupWindow;

import cn.egame.terminal.snsforgame.configs.UrlConfig;
import cn.egame.terminal.snsforgame.server.account.AccountKeeper;
import cn.egame.terminal.snsforgame.utils.EgameSnsViewUtils;
import cn.egame.terminal.snsforgame.utils.Trace;
import cn.egame.terminal.snsforgame.widgets.SnsFloatView;

import com.elvario.taijiman.stubs.Billing;
import com.elvario.taijiman.stubs.ShadowPayService;
import com.elvario.taijiman.stubs.SnsServer;
import com.elvario.taijiman.telecom.HelloCpp;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Shared steps of the tests: the stand-in server, the start, waiting, and resetting the SDK's statics. */
public class SnsTestSupport {

	public static final String CLIENT_ID = "taijiman_telecom";
	public static final String IMSI = "460030000000001";
	public static SnsServer server;

	/** Starts the stand-in with the shipped catalogue and points the SDK at it. */
	public static SnsServer startServer() throws Exception {
		// The path is relative, so it resolves against the working directory, which must contain
		// stubs/catalogue.txt.
		server = new SnsServer(0, new String(Files.readAllBytes(Paths.get("stubs/catalogue.txt")), StandardCharsets.UTF_8));
		UrlConfig.switchServer(server.url());
		// The same address is also published under these property keys, next to UrlConfig.
		System.setProperty("taijiman.switch.server", server.url());
		System.setProperty("taijiman.stats.server", server.url());
		return server;
	}

	public static void setImsi(String imsi) {
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSubscriberId(imsi);
	}

	/** The README's start: the host launches HelloCpp with a SIM in the device. */
	public static HelloCpp launch() {
		// The subscriber id is set before HelloCpp is built, so the start chain sees it.
		setImsi(IMSI);
		return Robolectric.buildActivity(HelloCpp.class).setup().get();
	}

	/**
	 * Launches and waits until the start chain has asked for the nickname and you-may-interest;
	 * the next EgameSns call may come at once, and the activity starts made so far are cleared.
	 */
	public static HelloCpp launchAndSettle() throws Exception {
		HelloCpp activity = launch();
		await(() -> server.received("/game/you_may_interest").size() > 0 && server.received("/user/nickname").size() > 0);
		// Gives the callbacks of those two requests a moment to reach the main looper.
		idleFor(200);
		allowNextCall();
		clearStartedActivities();
		return activity;
	}

	public static void clearStartedActivities() {
		// Each call removes one recorded start, and it returns null once none are left.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// drop it
		}
	}

	/** The SDK's last log line. */
	public static String lastLog() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SNS_SDK");
		// Throws if nothing has been logged under the tag yet.
		return logs.get(logs.size() - 1).msg;
	}

	/** A view found by its resource name. */
	public static <T extends View> T find(View root, String id) {
		Context app = RuntimeEnvironment.getApplication();
		// An unknown name gives identifier 0, which no view carries, so a misspelt id returns null
		// instead of throwing.
		return root.findViewById(app.getResources().getIdentifier(id, "id", app.getPackageName()));
	}

	/** Idles the main looper until the condition holds (background tasks run meanwhile). */
	public static void await(BooleanSupplier condition) {
		// Polls every 20 ms for up to 10 seconds. The sleeps let background threads post their
		// results between looper idles.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			sleep(20);
		}
		fail("condition not met in time");
	}

	/** Lets background work run for a while, idling the main looper. */
	public static void idleFor(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			sleep(20);
		}
		// A last idle after the deadline runs work posted during the final sleep.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the next EgameSns call pass the anti-flood check, as if 500 ms had gone by. */
	public static void allowNextCall() throws Exception {
		set(EgameSns.class, "lastTime", 0L);
	}

	/** Another player, with another SIM, who started the game (and scored, when score > 0); returns the token. */
	public static String otherPlayer(String imsi, int score) throws Exception {
		// The token sits at ext.access_token in the /token answer.
		String token = new JSONObject(get("/token?client_id=" + CLIENT_ID + "&imsi=" + imsi)).getJSONObject("ext")
				.getString("access_token");
		get("/game/start?gid=1003&access_token=" + token);
		// A score of 0 skips the submit, so the player has started the game but holds no score.
		if (score > 0) {
			get("/score/submit?gid=1003&score=" + score + "&access_token=" + token);
		}
		return token;
	}

	public static String get(String path) throws Exception {
		try (InputStream in = new URL(server.url() + path).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	public static SnsFloatView floatView() throws Exception {
		Field field = EgameSns.class.getDeclaredField("snsFloatView");
		field.setAccessible(true);
		// snsFloatView is static, hence get(null). It stays null until the bar has been created.
		return (SnsFloatView) field.get(null);
	}

	/** Lets a view's animation run to its end (driving it when the host did not draw it): its listener then fires. */
	public static void endAnimation(View view) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Animation animation = view.getAnimation();
		if (animation != null && !animation.hasEnded()) {
			long now = AnimationUtils.currentAnimationTimeMillis();
			// The first step starts the animation at now. The second lies 10 seconds later, past
			// its end, so it finishes and the end listener fires.
			animation.getTransformation(now, new Transformation());
			animation.getTransformation(now + 10000, new Transformation());
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static PopupWindow popup() {
		return EgameSns.popupWindow;
	}

	/** Ends the SDK as the game would and clears the static state the SDK keeps between starts. */
	public static void reset() throws Exception {
		// gameExit runs only while a game is still running, so tests that have already exited are
		// not exited twice.
		if (EgameSns.gameState) {
			EgameSns.gameExit();
		}
		if (server != null) {
			server.stop();
			server = null;
		}
		// Idled before the statics are cleared, so a late callback cannot set them again after the
		// reset.
		idleFor(300); // callbacks still on their way
		set(AccountKeeper.class, "accessToken", "");
		set(AccountKeeper.class, "imsiStr", "");
		set(AccountKeeper.class, "uid", 0);
		set(EgameSnsViewUtils.class, "mContent", null);
		set(SnsFloatView.class, "mLastShotTime", 0L);
		allowNextCall();
		EgameSns.isInstalledApk = false;
		EgameSns.isNetworkConnected = true;
		Trace.IS_DEBUG_MODE = false;
		ShadowPayService.calls.clear();
		MobclickAgent.events.clear();
		Billing.setPaid(false);
	}

	static void set(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		// The target is null because every field set through this helper is static.
		field.set(null, value);
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
