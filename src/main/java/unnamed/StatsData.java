/*
 * Keeps player statistics as six counters per mode (time, finished, abandoned, rating sum, rating
 * count, record), followed by streaks, a games count and achievement flags. MenuTest seeds mode 1
 * with 600 time, a best of 90 and two wins, and the statistics screen then shows 600, 2 and an
 * average of 45.
 */
package unnamed;

// Статистика игрока по режимам (0..3) и достижения
public final class StatsData
{
	public int		challengeTime = 0;
	public int		singleTime = 0;
	public int		timeAttackTime = 0;
	public int		hardcoreTime = 0;
	public int		challengeFinished = 0;
	public int		singleFinished = 0;
	public int		timeAttackFinished = 0;
	public int		hardcoreFinished = 0;
	public int		challengeAbandoned = 0;
	public int		singleAbandoned = 0;
	public int		timeAttackAbandoned = 0;
	public int		hardcoreAbandoned = 0;
	public int		challengeRatingSum = 0;
	public int		singleRatingSum = 0;
	public int		timeAttackRatingSum = 0;
	public int		hardcoreRatingSum = 0;
	public int		challengeRatingCount = 0;
	public int		singleRatingCount = 0;
	public int		timeAttackRatingCount = 0;
	public int		hardcoreRatingCount = 0;
	public int		challengeRecord = 0;
	public int		singleRecord = 0;
	public int		timeAttackRecord = 0;
	public int		hardcoreRecord = 0;
	public int		totalStreak = 0;
	public int		matchStreak = 0;
	public int		gamesPlayed = 0;
	/**
	 * One flag per achievement number, 0 to 14. ChallengeTest expects 0 after a first Challenge
	 * level and 8 after a level won without undo.
	 */
	public boolean[]	achievements = new boolean[15];
}
