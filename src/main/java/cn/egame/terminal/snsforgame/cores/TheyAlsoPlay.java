package cn.egame.terminal.snsforgame.cores;

import java.util.ArrayList;
import java.util.List;

/**
 * 他们也在玩: 总人数及部分玩家
 */
public class TheyAlsoPlay {
	private int playTotalNumber;
	private List<PlayInfo> playInfoList = new ArrayList<PlayInfo>();

	public TheyAlsoPlay(int playTotalNumber) {
		this.playTotalNumber = playTotalNumber;
	}

	public void addPlayInfo(PlayInfo playInfo) {
		playInfoList.add(playInfo);
	}

	public int getPlayTotalNumber() {
		return playTotalNumber;
	}

	public List<PlayInfo> getPlayInfoList() {
		return playInfoList;
	}
}
