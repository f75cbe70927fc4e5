/*
 * Downloads images for a batch of views on a background thread and posts each one to the UI thread
 * through a Handler. The constructor used decides which of three targets is filled (a View array,
 * an ImageView array or an ImageView list), and doInBackground checks them in that order. Set
 * type, bounds and listener before execute, since the loaders and posted callbacks read them while
 * running. stop clears isAlive, which ends the loop before the next download but does not cancel
 * updates already posted.
 */
package cn.egame.terminal.snsforgame.tasks;

import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import cn.egame.terminal.snsforgame.nets.HttpConnect;
import cn.egame.terminal.snsforgame.utils.CommunityUtils;
import cn.egame.terminal.snsforgame.utils.Trace;

import java.util.List;

public class GetIconAsyncTask extends BaseIconTask {
	private View[] views;
	private ImageView[] imageViews;
	private List<ImageView> viewList;
	private Handler mHandler;
	private GetListIconAsyncTask.IRefreshListener listener;
	private boolean isAlive = true;
	private int width;
	private int height;
	private int defaultResId;
	/**
	 * Drawing modes for setType; the default 0 sets the image drawable on ImageViews and the plain
	 * background on other views.
	 */
	public static final int TYPE_IMAGEDRAWABLE = 0;
	public static final int TYPE_BACKGROUND = 1;
	public static final int TYPE_BACKGROUND_CIRCLE = 2;
	private int type;

	public GetIconAsyncTask(int defaultRid, View... views) {
		this.views = views;
		// The no-argument Handler binds to the looper of the constructing thread, so the task must
		// be built on the UI thread for posted updates to touch views.
		mHandler = new Handler();
		defaultResId = defaultRid;
	}

	public GetIconAsyncTask(int defaultRid, ImageView... views) {
		this.imageViews = views;
		mHandler = new Handler();
		defaultResId = defaultRid;
	}

	public GetIconAsyncTask(int defaultRid, List<ImageView> views) {
		viewList = views;
		mHandler = new Handler();
		defaultResId = defaultRid;
	}

	private void setView() {
		for (final View view : views) {
			if (!isAlive)
				break;
			try {
				final BitmapDrawable drawable = HttpConnect.getHttpDrawable(
						view.getTag().toString(), width, height);
				if (drawable != null) {
					mHandler.post(new Runnable() {

						@Override
						public void run() {

							// Circle mode wraps a rounded copy of the bitmap; every other type,
							// including TYPE_IMAGEDRAWABLE, sets the plain background.
							if (type == TYPE_BACKGROUND_CIRCLE) {

								view.setBackgroundDrawable(new BitmapDrawable(
										view.getResources(), CommunityUtils
												.toRoundBitmap(drawable
														.getBitmap())));
							} else {
								view.setBackgroundDrawable(drawable);
							}
							view.startAnimation(AnimationUtils.loadAnimation(
									view.getContext(), android.R.anim.fade_in));
							if (listener != null) {
								listener.refresh();
							}
						}
					});
				}
			} catch (Exception e) {
				Trace.w("SNS_SDK",e.getLocalizedMessage());
			}
		}
		// Dropping the array releases it once the loop ends; queued runnables still hold the views
		// they need.
		views = null;
	}

	private void setImageView() {
		for (final ImageView iv : imageViews) {
			if (!isAlive)
				break;
			try {
				final Object tag = iv.getTag();
				// Unlike the other loaders, a missing tag is skipped quietly without throwing.
				if (tag != null) {
					final BitmapDrawable drawable = HttpConnect
							.getHttpDrawable(tag.toString(), width, height);
					if (drawable != null) {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								switch (type) {
								case TYPE_BACKGROUND:
									iv.setBackgroundDrawable(drawable);
									break;
								case TYPE_BACKGROUND_CIRCLE:
									iv.setBackgroundDrawable(new BitmapDrawable(
											iv.getResources(), CommunityUtils
													.toRoundBitmap(drawable
															.getBitmap())));
									break;
								default:
									iv.setImageDrawable(drawable);
									break;
								}

								iv.startAnimation(AnimationUtils.loadAnimation(
										iv.getContext(), android.R.anim.fade_in));
								if (listener != null) {
									listener.refresh();
								}
							}
						});
					}
				}
			} catch (Exception e) {
				Trace.w("SNS_SDK",e.getLocalizedMessage());
				// On failure only background mode falls back to defaultResId; image and circle
				// modes leave the view unchanged.
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						switch (type) {
						case TYPE_BACKGROUND:
							iv.setBackgroundResource(defaultResId);
							break;
						default:
							break;
						}

					}
				});
			}
		}
		imageViews = null;
	}

	private void setViewList() {
		for (final View view : viewList) {
			if (!isAlive)
				break;
			try {
				final BitmapDrawable drawable = HttpConnect.getHttpDrawable(
						view.getTag().toString(), width, height);
				if (drawable != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (type == TYPE_BACKGROUND_CIRCLE) {
								
								view.setBackgroundDrawable(new BitmapDrawable(
										view.getResources(), CommunityUtils
												.toRoundBitmap(drawable
														.getBitmap())));
							} else {
								view.setBackgroundDrawable(drawable);
							}
							view.startAnimation(AnimationUtils.loadAnimation(
									view.getContext(), android.R.anim.fade_in));
							if (listener != null) {
								listener.refresh();
							}
						}
					});
				}
			} catch (Exception e) {
				Trace.w("SNS_SDK",e.getLocalizedMessage());
			}
		}
		viewList = null;
	}

	@Override
	protected String doInBackground(String... arg0) {
		if (views != null) {
			setView();
		} else if (imageViews != null) {
			setImageView();
		} else if (viewList != null) {
			setViewList();
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		if (listener != null) {
			listener.refresh();
		}
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Width and height are passed to HttpConnect.getHttpDrawable for every download and stay 0
	 * when not set.
	 */
	public void setBounds(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void setListener(GetListIconAsyncTask.IRefreshListener l) {
		this.listener = l;
	}

	@Override
	public void stop() {
		isAlive = false;
	}
}
