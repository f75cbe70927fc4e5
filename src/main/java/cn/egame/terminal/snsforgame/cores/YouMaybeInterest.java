package cn.egame.terminal.snsforgame.cores;

import java.util.ArrayList;
import java.util.List;

/**
 * 你可能感兴趣的游戏
 */
public class YouMaybeInterest {
	private List<GameInfo> gameInfoList = new ArrayList<GameInfo>();

	public void addGameInfo(GameInfo gameInfo) {
		gameInfoList.add(gameInfo);
	}

	public List<GameInfo> getGameInfoList() {
		return gameInfoList;
	}
}
