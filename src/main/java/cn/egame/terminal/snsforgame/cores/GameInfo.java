package cn.egame.terminal.snsforgame.cores;

/**
 * 游戏信息
 */
public class GameInfo {
	private int gameId;
	private String gameName;
	private String gameIconUrl;

	public GameInfo(int gameId, String gameName, String gameIconUrl) {
		this.gameId = gameId;
		this.gameName = gameName;
		this.gameIconUrl = gameIconUrl;
	}

	public int getGameId() {
		return gameId;
	}

	public String getGameName() {
		return gameName;
	}

	public String getGameIconUrl() {
		return gameIconUrl;
	}
}
