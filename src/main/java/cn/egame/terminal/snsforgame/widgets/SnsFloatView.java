/*
 * Runs a floating in-game widget that switches between a collapsed button and an expanded menu of
 * community, ranking, more-games, screenshot and retract buttons, sliding and fading each in from
 * the left. Clicking the collapsed button builds four animation sets once, and their end listeners
 * chain the swap: when the button finishes sliding out, the menu slides in, and when the menu
 * finishes sliding out, the button slides back. A screenshot request passes the AsyncScreenshot
 * given to setScreenshotCallback and a 1500 ms throttle, then comes back through cbSendBitmap. A
 * worker thread then saves it as a JPEG and may upload it, depending on the stored setting, the
 * network type and whether a login token exists. Results reach the user as toasts posted through
 * the shared handler, and the throttle time is static, so every instance shares it.
 */
package cn.egame.terminal.snsforgame.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.egame.terminal.snsforgame.AsyncScreenshot;
import cn.egame.terminal.snsforgame.EgameSns;
import cn.egame.terminal.snsforgame.bean.IData;
import cn.egame.terminal.snsforgame.configs.UrlConfig;
import cn.egame.terminal.snsforgame.operators.OperatorLog;
import cn.egame.terminal.snsforgame.server.account.AccountKeeper;
import cn.egame.terminal.snsforgame.storages.PreferenceStorage;
import cn.egame.terminal.snsforgame.tasks.IResponse;
import cn.egame.terminal.snsforgame.tasks.UploadPicTask;
import cn.egame.terminal.snsforgame.utils.EgameSnsFinalUtils;
import cn.egame.terminal.snsforgame.utils.EgameSnsUtils;
import cn.egame.terminal.snsforgame.utils.EgameSnsViewUtils;
import cn.egame.terminal.utils.ApnUtils;
import cn.egame.terminal.utils.ToastUtils;
import cn.egame.terminal.snsforgame.utils.Trace;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * One object is the click, touch and screenshot-callback listener for all its child buttons, and
 * each callback tells them apart by comparing view references.
 */
public class SnsFloatView extends LinearLayout implements View.OnClickListener, View.OnTouchListener,
		AsyncScreenshot.ShotCallback {

	/**
	 * Used for toasts, preference and network checks, and the upload task. The upload task casts
	 * it to Activity, so uploads need an Activity context.
	 */
	private Context context;

	/**
	 * Set only by the Activity constructor and null otherwise, in which case dispatchKeyEvent
	 * swallows back and search without acting.
	 */
	private Activity activity;

	/**
	 * 截图之后保存到SD卡成功
	 */
	private static final int SHOT_SUCCESS = 0x0;

	/**
	 * 截图操作失败
	 */
	private static final int SHOT_FAILED = 0x01;

	/**
	 * 截图之后用户未登录，需要提醒用户
	 */
	private static final int SHOT_LOGIN_TIPS = 0x2;

	/**
	 * 截图有效时间间隔(ms)
	 */
	private static final long SHOT_DURATION = 1500L;

	/**
	 * 最大消息数量
	 */
	private static final int MAX_MSG_NUMBER = 99;

	/**
	 * Static, so the throttle spans every instance; 0 means no screenshot has been requested yet
	 * in this process.
	 */
	private static long mLastShotTime = 0L;

	/**
	 * Holds only the most recent upload; each new upload replaces it.
	 */
	private UploadPicTask uploadTask;// 截图异步上传

	/**
	 * The collapsed button; after any collapse or expand animation ends, exactly one of it and
	 * egameFloatSpreadView is VISIBLE.
	 */
	public View egameFloatView;
	private View egameFloatSpreadView;
	private View egameFloatBtnCommunityView;
	private View egameFloatBtnRankingView;
	private View egameFloatBtnMoreGameView;
	private View egameFloatBtnScreenshotGameView;
	private View egameFloatBtnRetractingView;
	/**
	 * Unread-count badge, written only by setMsgNumber.
	 */
	private TextView egameFloatMsgNumberView;

	/**
	 * All twelve animation fields stay null until initAnimation runs on the first click of the
	 * collapsed button.
	 */
	private AlphaAnimation floatViewInAlphaAnimation;
	private TranslateAnimation floatViewInTranAnimation;
	private AnimationSet floatViewInAnimation;

	private AlphaAnimation floatViewOutAlphaAnimation;
	private TranslateAnimation floatViewOutTranAnimation;
	private AnimationSet floatViewOutAnimation;

	private AlphaAnimation floatSpreadViewInAlphaAnimation;
	private TranslateAnimation floatSpreadViewInTranAnimation;
	private AnimationSet floatSpreadViewInAnimation;

	private AlphaAnimation floatSpreadViewOutAlphaAnimation;
	private TranslateAnimation floatSpreadViewOutTranAnimation;
	private AnimationSet floatSpreadViewOutAnimation;

	private AsyncScreenshot screenshot;

	/**
	 * 处理截图保存结果及登录提醒
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The handler is created with the thread that constructs the view, so saveFile, which
			// runs on a worker thread, posts here to show toasts and start the media scan on that
			// thread.
			switch (msg.what) {
			case SHOT_SUCCESS:
				EgameSnsViewUtils.showToast(getContext(), "截图成功，已保存至本地相册");
				// 让相册收录刚保存的截图 (ACTION_MEDIA_MOUNTED 只有系统可发)
				MediaScannerConnection.scanFile(context, new String[] { (String) msg.obj }, null, null);
				break;
			case SHOT_FAILED:
				EgameSnsViewUtils.showToast(getContext(), "截图失败");
				break;
			case SHOT_LOGIN_TIPS:// 提醒登录
				ToastUtils.showToast(context, "登录社区可将截图分享给好友哦...");
				break;
			}
		};
	};

	/**
	 * Delegates with null attributes, so activity stays null for views built from a plain Context.
	 */
	public SnsFloatView(Context context) {
		this(context, null);
	}

	/**
	 * Java picks this overload at compile time only when the argument's static type is Activity; a
	 * Context-typed reference goes through the constructor above.
	 */
	public SnsFloatView(Activity context) {
		super(context);
		this.context = context;
		this.activity = context;
		// Must run before initEvent, which dereferences every child field that initView fills in.
		initView(false);
		initEvent();
	}

	public SnsFloatView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView(false);
		initEvent();
	}

	/**
	 * Each set is built only once, guarded by its null check, so widths are read on that first
	 * call. If the views had not been laid out yet, getWidth returns 0 and the slide distance is
	 * 0, leaving only the fade.
	 */
	private void initAnimation() {
		if (null == floatViewInAnimation) {
			floatViewInAlphaAnimation = new AlphaAnimation(0f, 1.0f);
			floatViewInAlphaAnimation.setDuration(100);
			floatViewInAlphaAnimation.setRepeatMode(Animation.REVERSE);

			// Slides in from one full width to the left of the view, for example from -120 px to 0
			// for a 120 px wide button.
			floatViewInTranAnimation = new TranslateAnimation(-this.egameFloatView.getWidth(), 0, 0, 0);
			floatViewInTranAnimation.setDuration(100);
			floatViewInTranAnimation.setRepeatMode(Animation.REVERSE);

			// An AnimationSet built with true shares its interpolator with its children, and the
			// duration set on it also applies to them, so alpha and translate run together for 100
			// ms.
			floatViewInAnimation = new AnimationSet(true);
			floatViewInAnimation.setDuration(100);
			floatViewInAnimation.setRepeatMode(Animation.REVERSE);

			floatViewInAnimation.addAnimation(floatViewInAlphaAnimation);
			floatViewInAnimation.addAnimation(floatViewInTranAnimation);
		}

		if (null == floatViewOutAnimation) {
			floatViewOutTranAnimation = new TranslateAnimation(0, -this.egameFloatView.getWidth(), 0, 0);
			floatViewOutTranAnimation.setDuration(100);
			floatViewOutTranAnimation.setRepeatMode(Animation.REVERSE);

			floatViewOutAlphaAnimation = new AlphaAnimation(1.0f, 0f);
			floatViewOutAlphaAnimation.setDuration(100);
			floatViewOutAlphaAnimation.setRepeatMode(Animation.REVERSE);

			floatViewOutAnimation = new AnimationSet(true);
			floatViewOutAnimation.setDuration(100);
			floatViewOutAnimation.setRepeatMode(Animation.REVERSE);

			floatViewOutAnimation.addAnimation(floatViewOutAlphaAnimation);
			floatViewOutAnimation.addAnimation(floatViewOutTranAnimation);

			// The listener chains the expand step, so a click on the collapsed button first plays
			// this out-animation and only then shows the menu.
			floatViewOutAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					SnsFloatView.this.egameFloatView.setVisibility(View.GONE);
					SnsFloatView.this.egameFloatSpreadView.setVisibility(View.VISIBLE);
					// floatSpreadViewInAnimation is built further down in this same method; the
					// field is read only when the animation ends, by which time it is set.
					SnsFloatView.this.egameFloatSpreadView.startAnimation(floatSpreadViewInAnimation);
				}
			});

		}

		if (null == floatSpreadViewInAnimation) {
			floatSpreadViewInAlphaAnimation = new AlphaAnimation(0f, 1.0f);
			floatSpreadViewInAlphaAnimation.setDuration(300);
			floatSpreadViewInAlphaAnimation.setRepeatMode(Animation.REVERSE);

			// The menu uses 300 ms and its own width, so it moves more slowly and farther than the
			// 100 ms button animations.
			floatSpreadViewInTranAnimation = new TranslateAnimation(-this.egameFloatSpreadView.getWidth(), 0, 0, 0);
			floatSpreadViewInTranAnimation.setDuration(300);
			floatSpreadViewInTranAnimation.setRepeatMode(Animation.REVERSE);

			floatSpreadViewInAnimation = new AnimationSet(true);
			floatSpreadViewInAnimation.setDuration(300);
			floatSpreadViewInAnimation.setRepeatMode(Animation.REVERSE);

			floatSpreadViewInAnimation.addAnimation(floatSpreadViewInAlphaAnimation);
			floatSpreadViewInAnimation.addAnimation(floatSpreadViewInTranAnimation);
		}

		if (null == floatSpreadViewOutAnimation) {
			floatSpreadViewOutAlphaAnimation = new AlphaAnimation(1.0f, 0f);
			floatSpreadViewOutAlphaAnimation.setDuration(300);
			floatSpreadViewOutAlphaAnimation.setRepeatMode(Animation.REVERSE);

			floatSpreadViewOutTranAnimation = new TranslateAnimation(0, -this.egameFloatSpreadView.getWidth(), 0, 0);
			floatSpreadViewOutTranAnimation.setDuration(300);
			floatSpreadViewOutTranAnimation.setRepeatMode(Animation.REVERSE);

			floatSpreadViewOutAnimation = new AnimationSet(true);
			floatSpreadViewOutAnimation.setDuration(300);
			floatSpreadViewOutAnimation.setRepeatMode(Animation.REVERSE);

			floatSpreadViewOutAnimation.addAnimation(floatSpreadViewOutAlphaAnimation);
			floatSpreadViewOutAnimation.addAnimation(floatSpreadViewOutTranAnimation);

			// The collapse chain mirrors the expand chain: once the menu has left, the button is
			// shown and slides back.
			floatSpreadViewOutAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					SnsFloatView.this.egameFloatView.setVisibility(View.VISIBLE);
					SnsFloatView.this.egameFloatSpreadView.setVisibility(View.GONE);
					// Only the translate part is started, not the full in-set. This is the
					// animation whose listener onClick replaces, so the ranking or more-games
					// action fires after the button is back.
					SnsFloatView.this.egameFloatView.startAnimation(floatViewInTranAnimation);
				}
			});

		}
	}

	/**
	 * The same handler object is registered on all six views for clicks and touches, and onClick
	 * and onTouch then branch by view identity.
	 */
	private void initEvent() {
		this.egameFloatView.setOnClickListener(this);
		this.egameFloatBtnCommunityView.setOnClickListener(this);
		this.egameFloatBtnRankingView.setOnClickListener(this);
		this.egameFloatBtnMoreGameView.setOnClickListener(this);
		this.egameFloatBtnScreenshotGameView.setOnClickListener(this);
		this.egameFloatBtnRetractingView.setOnClickListener(this);

		this.egameFloatView.setOnTouchListener(this);
		this.egameFloatBtnCommunityView.setOnTouchListener(this);
		this.egameFloatBtnRankingView.setOnTouchListener(this);
		this.egameFloatBtnMoreGameView.setOnTouchListener(this);
		this.egameFloatBtnScreenshotGameView.setOnTouchListener(this);
		this.egameFloatBtnRetractingView.setOnTouchListener(this);

		// Hidden until setScreenshotCallback supplies a non-null AsyncScreenshot.
		this.egameFloatBtnScreenshotGameView.setVisibility(View.GONE);
	}

	/**
	 * Layout and ids are looked up by name at run time with getIdentifier, so they must exist in
	 * the host package under these exact names. Both constructors pass false.
	 */
	private void initView(boolean isAddSelf) {
		if (isAddSelf) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating with this as the root attaches the layout's children directly to this
			// LinearLayout.
			inflater.inflate(getResources().getIdentifier("egame_float_retracting", "layout", getContext().getPackageName()),
					this);

			this.egameFloatView = this.findViewById(getResources().getIdentifier("egame_float", "id",
					getContext().getPackageName()));
			this.egameFloatSpreadView = this.findViewById(getResources().getIdentifier("egame_float_spread", "id",
					getContext().getPackageName()));
			this.egameFloatBtnCommunityView = this.findViewById(getResources().getIdentifier("egame_float_btn_community",
					"id", getContext().getPackageName()));
			this.egameFloatBtnRankingView = this.findViewById(getResources().getIdentifier("egame_float_btn_ranking", "id",
					getContext().getPackageName()));
			this.egameFloatBtnMoreGameView = this.findViewById(getResources().getIdentifier("egame_float_btn_more_game",
					"id", getContext().getPackageName()));
			this.egameFloatBtnScreenshotGameView = this.findViewById(getResources().getIdentifier(
					"egame_float_btn_screenshot", "id", getContext().getPackageName()));
			this.egameFloatBtnRetractingView = this.findViewById(getResources().getIdentifier("egame_float_btn_retracting",
					"id", getContext().getPackageName()));

			this.egameFloatMsgNumberView = (TextView) this.findViewById(getResources().getIdentifier(
					"egame_float_txt_msg_number", "id", getContext().getPackageName()));
		} else {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating with a null root ignores the root element's layout_* attributes; the whole
			// tree is then added as one child below.
			View view = inflater.inflate(getResources().getIdentifier("egame_float_retracting", "layout",
					getContext().getPackageName()), null);

			this.egameFloatView = view.findViewById(getResources().getIdentifier("egame_float", "id",
					getContext().getPackageName()));
			this.egameFloatSpreadView = view.findViewById(getResources().getIdentifier("egame_float_spread", "id",
					getContext().getPackageName()));
			this.egameFloatBtnCommunityView = view.findViewById(getResources().getIdentifier("egame_float_btn_community",
					"id", getContext().getPackageName()));
			this.egameFloatBtnRankingView = view.findViewById(getResources().getIdentifier("egame_float_btn_ranking", "id",
					getContext().getPackageName()));
			this.egameFloatBtnMoreGameView = view.findViewById(getResources().getIdentifier("egame_float_btn_more_game",
					"id", getContext().getPackageName()));
			this.egameFloatBtnScreenshotGameView = view.findViewById(getResources().getIdentifier(
					"egame_float_btn_screenshot", "id", getContext().getPackageName()));
			this.egameFloatBtnRetractingView = view.findViewById(getResources().getIdentifier("egame_float_btn_retracting",
					"id", getContext().getPackageName()));

			this.egameFloatMsgNumberView = (TextView) view.findViewById(getResources().getIdentifier(
					"egame_float_txt_msg_number", "id", getContext().getPackageName()));

			this.addView(view);
		}
	}

	/**
	 * 保存到SD
	 * 
	 * @param bitmap
	 * @param fileName
	 */
	private void saveFile(Bitmap bitmap, String fileName) {
		// Runs on the worker thread started by cbSendBitmap, so it posts to handler for every
		// toast and never touches views directly.
		File file = null;
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		try {
			file = new File(EgameSnsFinalUtils.SNS_PLATFORM_SCREENSHOT_PATH);
			if (!file.exists()) {
				// The mkdirs result is not checked; if the directory cannot be made, the stream
				// opening below throws and the catch reports SHOT_FAILED.
				file.mkdirs();
			}
			// The name is appended to the directory constant with no separator added, so the
			// constant must end with one for the file to land inside that directory.
			file = new File(EgameSnsFinalUtils.SNS_PLATFORM_SCREENSHOT_PATH + fileName);
			file.createNewFile();
			fos = new FileOutputStream(file);
			bos = new BufferedOutputStream(fos);

			// Saves as JPEG at quality 60, whatever extension the name carries.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 60, bos);
			bos.flush();
			// The success toast and media scan are queued before any upload decision, carrying the
			// absolute path as the message object.
			handler.obtainMessage(SHOT_SUCCESS, file.getAbsolutePath()).sendToTarget();

			// A stored setting of 0 uploads only on Wi-Fi, 1 only on mobile data, and 2 on any
			// connected network. Any other value, or a network that does not match, keeps the shot
			// local.
			if (PreferenceStorage.readScreenShotSetting(context) == 0) {
				if (ApnUtils.isWifiConnected(context)) {// 当前网络环境为wifi的时候，上传
					startUpload(bitmap, EgameSnsFinalUtils.SNS_PLATFORM_SCREENSHOT_PATH + fileName);
				}
			} else if (PreferenceStorage.readScreenShotSetting(context) == 1) {
				if (ApnUtils.isMobileConnected(context)) {// 当前网络环境为移动网络的时候，上传
					startUpload(bitmap, EgameSnsFinalUtils.SNS_PLATFORM_SCREENSHOT_PATH + fileName);
				}
			} else if(PreferenceStorage.readScreenShotSetting(context) == 2){// 任何网络的情况下都去上传
				if (ApnUtils.checkNetWorkStatus(context)) {
					startUpload(bitmap, EgameSnsFinalUtils.SNS_PLATFORM_SCREENSHOT_PATH + fileName);
				}
			}else{
				PreferenceStorage.readScreenShotSetting(context);
			}
		} catch (Exception ex) {
			handler.sendEmptyMessage(SHOT_FAILED);
			Trace.lazy(ex.getLocalizedMessage());
		} finally {
			// Closing the buffered stream also closes the FileOutputStream beneath it, so fos
			// needs no separate close.
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 同步上传截图
	 * 
	 * @param bitmap
	 * @param path
	 */
	private void startUpload(Bitmap bitmap, String path) {
		// An empty token or the literal string "null" both count as logged out, and the user gets
		// a login hint instead of an upload.
		if (TextUtils.isEmpty(AccountKeeper.getToken(EgameSns.context)) || "null".equals(AccountKeeper.getToken(EgameSns.context))) {
			//提醒登录
			handler.sendEmptyMessage(SHOT_LOGIN_TIPS);
		} else {
			// The cast throws if the view was built from a non-Activity Context; the exception
			// reaches saveFile's catch, which posts SHOT_FAILED.
			uploadTask = new UploadPicTask((Activity) context, new IResponse() {

				@Override
				public void response(ArrayList<IData> beans, int errorCode, Object... objects) {
					if (errorCode == 0) {
						ToastUtils.showToast(context, "截图同步保存至社区个人主页“截图相册”中");
					} else {
						ToastUtils.showToast(context, "网络异常,上传截图失败了...");
					}
				}
			}, bitmap, UrlConfig.getImageUploadUrl());

			// Arguments are passed to the task in this order: token, game id, three fixed strings,
			// then the local file path.
			uploadTask.execute(AccountKeeper.getToken(EgameSns.context), String.valueOf(EgameSns.gameId), "1", "105", "203",
					path);
		}

	}

	@Override
	public void cbSendBitmap(final Bitmap bitmap) {
		if (null != bitmap) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					// The file is named by the current millisecond time plus .jpg, so each
					// accepted shot gets a new file.
					String fileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
					saveFile(bitmap, fileName);
				}
			}).start();
		} else {
			EgameSnsViewUtils.showToast(getContext(), "截图出现异常");
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Search and back are consumed on both key-down and key-up, because true is returned
		// below. When activity is set and not already finishing, the first of these events
		// finishes it and ends the process.
		if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH || event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
				System.exit(0);
			}
		} else {
			return super.dispatchKeyEvent(event);
		}

		return true;
	}

	/**
	 * 通过绘制DecorView获取全屏截图
	 * 
	 * @param activity
	 * @return
	 */
	public Bitmap getBitmapFromView(Activity activity) {
		// Forces a measure and layout of the decor view at its current size, then draws it into a
		// new ARGB_8888 bitmap at 4 bytes per pixel, for example about 8.3 MB for 1080x1920. A
		// zero width or height makes createBitmap throw, and the method returns null.
		Bitmap bitmap = null;
		try {
			View view = activity.getWindow().getDecorView();
			int w = view.getWidth();
			int h = view.getHeight();
			int widthSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
			int heightSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
			view.measure(widthSpec, heightSpec);
			view.layout(0, 0, w, h);
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			view.draw(canvas);
		} catch (Exception ex) {
			Trace.lazy(ex.getLocalizedMessage());
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * 获取指定Activity的截屏
	 * 
	 * @param activity
	 * @return
	 */
	public Bitmap getScreenshot(Activity activity) {
		// Lays the decor view out to the display size and copies its drawing cache. The copy
		// detaches the result from the cache, and a null cache throws inside the try, which
		// returns null.
		Bitmap bitmap = null;
		try {
			View view = activity.getWindow().getDecorView();
			Display display = activity.getWindowManager().getDefaultDisplay();
			view.layout(0, 0, display.getWidth(), display.getHeight());
			view.setDrawingCacheEnabled(true);
			bitmap = Bitmap.createBitmap(view.getDrawingCache());
		} catch (Exception ex) {
			Trace.lazy(ex.getLocalizedMessage());
			bitmap = null;
		}
		return bitmap;
	}

	@Override
	public void onClick(View v) {
		// The first click here builds the animations; every later menu button relies on them,
		// because the menu is only visible after this path has run.
		if (v == this.egameFloatView) {
			initAnimation();
			this.egameFloatView.startAnimation(floatViewOutAnimation);
		} else if (v == this.egameFloatBtnCommunityView) {// 进入社区
			OperatorLog.recordActionLog(context, OperatorLog.ACTION_CODE.FLOAT_COMMUNITY);
			EgameSnsUtils.startSnsAppNormal(this.context);
		} else if (v == this.egameFloatBtnRankingView) {// 进入排行榜
			OperatorLog.recordActionLog(context, OperatorLog.ACTION_CODE.FLOAT_RANK);
			// Plays the menu's out-animation; its end listener slides the button back. The
			// listener set next opens the ranking view once that slide ends.
			this.egameFloatSpreadView.startAnimation(floatSpreadViewOutAnimation);
			floatViewInTranAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Needs getContext to be an Activity to reach its decor view as the ranking
					// view's anchor.
					EgameSns.showRankView(((Activity) getContext()).getWindow().getDecorView());
				}
			});
		} else if (v == this.egameFloatBtnMoreGameView) {// 进入更多游戏
			OperatorLog.recordActionLog(context, OperatorLog.ACTION_CODE.FLOAT_MORE_GAME);
			this.egameFloatSpreadView.startAnimation(floatSpreadViewOutAnimation);
			floatViewInTranAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					EgameSns.showMoreGameView(((Activity) getContext()).getWindow().getDecorView());
				}
			});
		} else if (v == this.egameFloatBtnScreenshotGameView) {// 截图
			try {
				OperatorLog.recordActionLog(context, OperatorLog.ACTION_CODE.FLOAT_SCREENSHOT);
				// The button is normally visible only after a callback is set, but this guards a
				// click if none was supplied.
				if (screenshot == null) {
					EgameSnsViewUtils.showToast(getContext(), "无法获取当前游戏窗口，截图失败");
					return;
				}
				// The throttle allows a shot on the first click or when more than 1500 ms have
				// passed since the last click. The time is stamped even on rejected clicks, so
				// clicks at t, t+1000 and t+2000 take only the first shot, since each later click
				// is 1000 ms after the previous stamp.
				if (mLastShotTime == 0L || (System.currentTimeMillis() - mLastShotTime) > SHOT_DURATION) {
					// 异步截图
					this.screenshot.notifyScreenshot(this);
				} else {
					EgameSnsViewUtils.showToast(getContext(), "操作不要过快哦~");
				}
				mLastShotTime = System.currentTimeMillis();
			} catch (Exception ex) {
				EgameSnsViewUtils.showToast(getContext(), "截图失败");
			}

		} else if (v == this.egameFloatBtnRetractingView) {// 收回
			this.egameFloatSpreadView.startAnimation(floatSpreadViewOutAnimation);
			// Replaces the listener with a no-op so that an earlier ranking or more-games action
			// does not fire again when the button slides back.
			floatViewInTranAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});

		} else {
			// Builds the animations if needed and resets to the collapsed state without animating.
			initAnimation();

			SnsFloatView.this.egameFloatView.setVisibility(View.VISIBLE);
			SnsFloatView.this.egameFloatSpreadView.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {

		// Shows pressed feedback by swapping each view's background to its _press drawable on down
		// and back to _normal on up, both looked up by name.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (view == this.egameFloatView) {
				this.egameFloatView.setBackgroundResource(getResources().getIdentifier("egame_float_retracting_press",
						"drawable", getContext().getPackageName()));
			} else if (view == this.egameFloatBtnCommunityView) {
				this.egameFloatBtnCommunityView.setBackgroundResource(getResources().getIdentifier(
						"egame_float_btn_community_press", "drawable", getContext().getPackageName()));
			} else if (view == this.egameFloatBtnRankingView) {
				this.egameFloatBtnRankingView.setBackgroundResource(getResources().getIdentifier(
						"egame_float_btn_ranking_press", "drawable", getContext().getPackageName()));
			} else if (view == this.egameFloatBtnMoreGameView) {
				this.egameFloatBtnMoreGameView.setBackgroundResource(getResources().getIdentifier(
						"egame_float_btn_more_game_press", "drawable", getContext().getPackageName()));
			} else if (view == this.egameFloatBtnScreenshotGameView) {
				this.egameFloatBtnScreenshotGameView.setBackgroundResource(getResources().getIdentifier(
						"egame_float_btn_screenshot_press", "drawable", getContext().getPackageName()));
			} else if (view == this.egameFloatBtnRetractingView) {
				this.egameFloatBtnRetractingView.setBackgroundResource(getResources().getIdentifier(
						"egame_float_btn_retracting_press", "drawable", getContext().getPackageName()));
			}
			break;

		case MotionEvent.ACTION_UP:
			if (view == this.egameFloatView) {
				this.egameFloatView.setBackgroundResource(getResources().getIdentifier("egame_float_retracting_normal",
						"drawable", getContext().getPackageName()));
			} else if (view == this.egameFloatBtnCommunityView) {
				this.egameFloatBtnCommunityView.setBackgroundResource(getResources().getIdentifier(
						"egame_float_btn_community_normal", "drawable", getContext().getPackageName()));
			} else if (view == this.egameFloatBtnRankingView) {
				this.egameFloatBtnRankingView.setBackgroundResource(getResources().getIdentifier(
						"egame_float_btn_ranking_normal", "drawable", getContext().getPackageName()));
			} else if (view == this.egameFloatBtnMoreGameView) {
				this.egameFloatBtnMoreGameView.setBackgroundResource(getResources().getIdentifier(
						"egame_float_btn_more_game_normal", "drawable", getContext().getPackageName()));
			} else if (view == this.egameFloatBtnScreenshotGameView) {
				this.egameFloatBtnScreenshotGameView.setBackgroundResource(getResources().getIdentifier(
						"egame_float_btn_screenshot_normal", "drawable", getContext().getPackageName()));
			} else if (view == this.egameFloatBtnRetractingView) {
				this.egameFloatBtnRetractingView.setBackgroundResource(getResources().getIdentifier(
						"egame_float_btn_retracting_normal", "drawable", getContext().getPackageName()));
			}
			break;
		}
		// Returning false leaves the event unconsumed, so the click listener still receives the
		// tap.
		return false;
	}

	/**
	 * 设置消息数量
	 * 
	 * @param number
	 */
	public void setMsgNumber(int number) {
		// Clamps to 0..99, for example 150 shows "99" and -3 becomes 0.
		if (number < 0) {
			number = 0;
		} else if (number > MAX_MSG_NUMBER) {
			number = MAX_MSG_NUMBER;
		}
		this.egameFloatMsgNumberView.setText(number + "");

		if (number == 0) {
			// INVISIBLE rather than GONE keeps the badge's space, so the layout does not shift
			// when the count reaches 0.
			this.egameFloatMsgNumberView.setVisibility(View.INVISIBLE);
		} else {
			this.egameFloatMsgNumberView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置截屏接口
	 * 
	 * @param callback
	 */
	public void setScreenshotCallback(AsyncScreenshot callback) {
		// Passing null later does not hide the button again; onClick's null check then shows the
		// failure toast instead.
		this.screenshot = callback;
		if (this.screenshot != null) {
			this.egameFloatBtnScreenshotGameView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置是否显示排行榜
	 * 
	 * @param needShow
	 */
	public void showRank(boolean needShow) {
		// Only hides the ranking button; passing true does not make a hidden button visible again.
		if (!needShow) {
			this.egameFloatBtnRankingView.setVisibility(View.GONE);
		}
	}

}
