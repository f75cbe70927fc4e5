package cn.egame.terminal.snsforgame.cores;

import java.util.ArrayList;
import java.util.List;

/**
 * 待提交的成就(缓存的在前, 本次的在后)
 */
public class CacheGameAchievement {
	private List<GameAchievement> cacheGameAchievements = new ArrayList<GameAchievement>();

	public void addCacheGameAchievement(GameAchievement gameAchievement) {
		cacheGameAchievements.add(gameAchievement);
	}

	public List<GameAchievement> getCacheGameAchievements() {
		return cacheGameAchievements;
	}
}
