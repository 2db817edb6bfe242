package unnamed;

// Статистика игрока по режимам (0..3) и достижения
public final class StatsData
{
	public int		firstScore = 0;
	public int		secondScore = 0;
	public int		thirdScore = 0;
	public int		fourthScore = 0;
	public int		firstCount = 0;
	public int		secondCount = 0;
	public int		thirdCount = 0;
	public int		fourthCount = 0;
	public int		firstHits = 0;
	public int		secondHits = 0;
	public int		thirdHits = 0;
	public int		fourthHits = 0;
	public int		firstCurrent = 0;
	public int		secondCurrent = 0;
	public int		thirdCurrent = 0;
	public int		fourthCurrent = 0;
	public int		firstWins = 0;
	public int		secondWins = 0;
	public int		thirdWins = 0;
	public int		fourthWins = 0;
	public int		firstTotal = 0;
	public int		secondTotal = 0;
	public int		thirdTotal = 0;
	public int		fourthTotal = 0;
	public int		stateFirst = 0;
	public int		stateSecond = 0;
	public int		stateThird = 0;
	public boolean[]	achievements = new boolean[15];
}
