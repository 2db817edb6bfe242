/*
 * Maps eleven slot indices to fixed file names and to the Persistable objects holding their data,
 * opening each slot lazily as a RecordStorage. The store objects are static and created once, so
 * closing and reopening a slot reattaches the same in-memory object under the same name. openSlot
 * must run before slots[index] is used; closeSlot drops that reference and requests garbage
 * collection.
 */
package unnamed;

// Реестр слотов хранения
public final class SaveRegistry
{
	// Слоты (файлы): 0-настройки, 1-Challenge, 2-SingleGame, 3-TimeAttack, 4-Hardcore,
	// 5-Tutorial, 6-рекорды, 7-рекорды Challenge, 8-рекорды SingleGame,
	// 9-рекорды TimeAttack, 10-рекорды Hardcore
	//
	public static RecordStorage[] slots = new RecordStorage[11];

	/**
	 * Private unlike the other stores, so settings are reachable only through slot 0.
	 */
	private static SoundSettings			settingsStore = new SoundSettings();

	public static ChallengeStore			challengeStore = new ChallengeStore();

	public static SingleGameStore			singleGameStore = new SingleGameStore();

	public static LevelStore				timeAttackStore = new LevelStore();

	public static ProgressStore				hardcoreStore = new ProgressStore();

	public static LevelRecords				tutorialStore = new LevelRecords();

	public static PlayerStats				scoresStore = new PlayerStats();

	public static ProgressTable				challengeScores = new ProgressTable();

	public static ValueTable				singleGameScores = new ValueTable();

	public static MedalTable				timeAttackScores = new MedalTable();

	public static FlagStore					hardcoreScores = new FlagStore();

//-----------------------------------------------------------------------------

	// Открывает слот по индексу (если ещё не открыт)
	public static void		openSlot(int index)
	{
		// Reopening an open slot does nothing and keeps its existing RecordStorage; an index
		// outside 0..10 throws here on the array access.
		if (slots[index] != null) return;
		switch (index)
		{
		case 0:
			slots[index] = new RecordStorage("settings.conf", settingsStore);
			break;
		case 1:
			slots[index] = new RecordStorage("savedChallenge.conf", challengeStore);
			break;
		case 2:
			slots[index] = new RecordStorage("savedSingleGame.conf", singleGameStore);
			break;
		case 3:
			slots[index] = new RecordStorage("savedTimeAttack.conf", timeAttackStore);
			break;
		case 4:
			slots[index] = new RecordStorage("savedHardcore.conf", hardcoreStore);
			break;
		case 5:
			slots[index] = new RecordStorage("savedTutorial.conf", tutorialStore);
			break;
		case 6:
			slots[index] = new RecordStorage("scores.conf", scoresStore);
			break;
		case 7:
			slots[index] = new RecordStorage("scoresChallenge.conf", challengeScores);
			break;
		case 8:
			slots[index] = new RecordStorage("scoresSingleGame.conf", singleGameScores);
			break;
		case 9:
			slots[index] = new RecordStorage("scoresTimeAttack.conf", timeAttackScores);
			break;
		case 10:
			slots[index] = new RecordStorage("scoresHardcore.conf", hardcoreScores);
			break;
		}
	}

	// Закрывает слот и освобождает хранилище
	public static void		closeSlot(int index)
	{
		// Drops only the RecordStorage reference; the static store object keeps its in-memory data
		// for the next openSlot.
		slots[index] = null;
		System.gc();
	}
}
