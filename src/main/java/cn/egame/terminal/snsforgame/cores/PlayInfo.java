package cn.egame.terminal.snsforgame.cores;

/**
 * 一起玩的玩家
 */
public class PlayInfo {
	private int playId;
	private String playIconUrl;

	public PlayInfo(int playId, String playIconUrl) {
		this.playId = playId;
		this.playIconUrl = playIconUrl;
	}

	public int getPlayId() {
		return playId;
	}

	public String getPlayIconUrl() {
		return playIconUrl;
	}
}
