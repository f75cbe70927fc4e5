package com.elvario.taijiman.telecom;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;

import cn.egame.terminal.snsforgame.AsyncScreenshot;
import cn.egame.terminal.snsforgame.EgameSns;
import cn.egame.terminal.snsforgame.utils.EgameSnsUtils;

import com.elvario.taijiman.service.NetService;
import com.elvario.taijiman.service.PayService;
import com.elvario.taijiman.stubs.Billing;

/**
 * 游戏主界面: 引擎通过 PayService 调用这里的方法, 这里再转给爱游戏SNS SDK和计费
 */
public class HelloCpp extends Activity {

	/** 爱游戏SNS SDK 参数, gameKey 为包名的MD5 */
	private static final int SNS_GAME_ID = 1003;
	private static final String SNS_GAME_KEY = "65a100ef1f9aed695a53363d3ca44a23";
	private static final String SNS_CLIENT_ID = "taijiman_telecom";
	private static final String SNS_CLIENT_SECRET = "taijiman_telecom_secret";

	public static HelloCpp activity;
	public static int m_iCannelType;

	/** 游戏截屏: 把当前界面画到图片上交给悬浮窗 */
	private final AsyncScreenshot screenshot = new AsyncScreenshot() {
		@Override
		public void notifyScreenshot(ShotCallback callback) {
			View view = getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(bitmap));
			callback.cbSendBitmap(bitmap);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		PayService.activity = this;
		NetService.Init();
		EgameSns.gameInit(this, SNS_GAME_ID, SNS_GAME_KEY, SNS_CLIENT_ID, SNS_CLIENT_SECRET);
	}

	public void OnPause() {
		EgameSns.onPause();
	}

	public void OnResume() {
		EgameSns.onResume(this);
	}

	public void UpdataScore(int score) {
		EgameSns.submitScore(score, EgameSnsUtils.encrypt(String.valueOf(score)), "", "");
	}

	public void ShowBar() {
		EgameSns.showFloatView(this, screenshot);
		EgameSns.showOrHideFloatView(true);
	}

	public void HideBar() {
		EgameSns.showOrHideFloatView(false);
	}

	public void Pay(int id) {
		if (Billing.pay(id)) {
			PayService.GetPay(id);
		} else {
			PayService.CanclePay(id);
		}
	}

	public void gameExit(int id) {
		EgameSns.gameExit();
		finish();
	}
}
