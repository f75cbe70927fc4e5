package cn.egame.terminal.snsforgame.cores;

/**
 * 历史最好成绩
 */
public class HistoryBestScore {
	private int bestScore;
	private String bestRank;
	private String bestModel;
	private int preUserId;
	private String preNickname;

	public HistoryBestScore(int bestScore, String bestRank, String bestModel, int preUserId, String preNickname) {
		this.bestScore = bestScore;
		this.bestRank = bestRank;
		this.bestModel = bestModel;
		this.preUserId = preUserId;
		this.preNickname = preNickname;
	}

	public int getBestScore() {
		return bestScore;
	}

	public String getBestRank() {
		return bestRank;
	}

	public String getBestModel() {
		return bestModel;
	}

	public int getPreUserId() {
		return preUserId;
	}

	public String getPreNickname() {
		return preNickname;
	}
}
