package cn.egame.terminal.snsforgame;

import android.graphics.Bitmap;

/**
 * 游戏提供的截屏: 悬浮窗的截图按钮调用 notifyScreenshot, 游戏截屏后把图片交给 callback
 */
public interface AsyncScreenshot {

	void notifyScreenshot(ShotCallback callback);

	interface ShotCallback {
		void cbSendBitmap(Bitmap bitmap);
	}
}
