package cn.egame.terminal.snsforgame.listeners;

import android.os.Bundle;
import android.view.View;

import cn.egame.terminal.snsforgame.EgameSns;
import cn.egame.terminal.snsforgame.utils.EgameSnsFinalUtils;
import cn.egame.terminal.snsforgame.utils.EgameSnsUtils;

/**
 * “他们也在玩”弹窗的点击: “更多”进入还在玩的入口, 玩家头像(tag为玩家id)进入该玩家的个人入口, 然后关闭弹窗
 */
public class TheyAlsoPlayListener implements View.OnClickListener {

	private static final int DISMISS_THEY_ALSO_PLAY = 11;

	@Override
	public void onClick(View v) {
		Bundle bundle = new Bundle();
		if (v.getTag() != null) {
			bundle.putInt("index", EgameSnsFinalUtils.USER);
			bundle.putInt("other_uid", Integer.parseInt(v.getTag().toString()));
		} else {
			bundle.putInt("index", EgameSnsFinalUtils.ALSO_PLAY);
		}
		EgameSnsUtils.intentSnsApp(EgameSns.context, EgameSnsFinalUtils.SNS_PLATFORM_CLASS_NAME, bundle);
		EgameSns.handler.sendEmptyMessage(DISMISS_THEY_ALSO_PLAY);
	}
}
