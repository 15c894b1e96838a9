/*
 * Keeps the current level as a LevelIndex, turns indices into ids such as "i001" and into file
 * paths, and records results through GameProgress. A static cache of 240 flags mirrors
 * isLevelUnlocked and is rebuilt by refreshCompleted after each progress change. active and
 * currentLevel move together: setting a non-negative level turns active on, and turning active off
 * clears the level.
 */
package app.match3;

import app.store.GameProgress;
import app.store.GameSettings;

public class LevelManager {
	private boolean active;
	public static boolean[] levelsCompleted;// cache of completed levels

	private LevelIndex currentLevel;
	private LevelIndex highestLevel;
	private boolean bonusUnlocked;

	public LevelManager() {
		setActive(false);

		// This replaces the static cache for every holder. The static methods that call
		// refreshCompleted need the cache allocated, so a LevelManager must exist first.
		levelsCompleted = new boolean[240];
		refreshCompleted();

		setHighestLevel(null);
	}

	/**
	 * Left-pads with zeros to range digits and leaves longer numbers whole: pad(7, 3) gives "007"
	 * and pad(1234, 3) gives "1234".
	 */
	private static String pad(int code, int range){
		StringBuffer buff = new StringBuffer();
		String numTxt = Integer.toString(code);
		int prefix = range - numTxt.length();
		if (prefix > 0){
			for (int i = 0; i < prefix; i++){
				buff.append("0");
			}
		}
		return buff.append(numTxt).toString();
	}

	public static String levelId(LevelIndex index) {
		// Ids are one-based: index 0 gives "i001" and 239 gives "i240". Null, or an index of 240
		// or more, gives null.
		if (index == null || index.index >= getLevelCount(index)) return null;
		return new StringBuffer("i").append(pad(index.index + 1, 3)).toString();
	}

    /**
     * Returns the number after "i" as written, so "i001" gives 1 rather than index 0. Null,
     * another prefix or a non-number gives -1.
     */
    public static int parseLevelIndex(String id) {
        int res = -1;

        try {
            if (id != null && id.startsWith("i")) {
                String num = id.substring(1);
                res = Integer.parseInt(num);
            }
        }
        catch (Exception e) {}

        return res;
    }

	public static LevelIndex nextOf(LevelIndex index) {
		// For null or the last index, 239, the argument itself is returned.
		if (index == null || index.index >= getLevelCount(index) - 1) return index; // don't exceed maximum
		LevelIndex next = new LevelIndex(index.index + 1);
		return next;
	}

	private static void ensureFirstLevel() {
		int level = GameSettings.getInstance().getRateGame();
		if (level == 0) {
			GameSettings.getInstance().setRateGame(1, true);
		}
	}


	public static void playLevel(int index) {


		LevelIndex level = new LevelIndex(index);
		String id = LevelManager.levelId(level);
		GameProgress.getInstance().recordLevel(id, level, 1000, 3, true, 2);
		refreshCompleted();
	}

	public static void clearLevel(int index) {
		GameProgress.getInstance().unlockLevels(index);
		refreshCompleted();
	}


    public static void refreshCompleted() {
		GameProgress persistence = GameProgress.getInstance();
		LevelIndex index = new LevelIndex(0);
		for (int i = 0; i < levelsCompleted.length; i++) {
            index.index = i;
			String id = levelId(index);
            levelsCompleted[i] = persistence.isLevelUnlocked(id, index);
		}

	}


	public String getSaveFileName() {
		// Index 4 gives "data/levels/levelname_i005"; no current level, or a negative one, gives
		// "lastLevel.json".
		return (getCurrentLevel() != null && getCurrentLevel().index >= 0? buildPath(levelId(getCurrentLevel())): "lastLevel.json");
	}

	public String getNextLevelPath() {
		if (getCurrentLevel() == null || getCurrentLevel().index < 0) return null;
		String next = levelId(new LevelIndex(getCurrentLevel().index + 1));
		return next != null? buildPath(next): null;
	}

	public boolean hasNextLevel() {
		return currentLevel != null && currentLevel.index < getLevelCount(currentLevel) - 1;
	}

	public LevelIndex getCurrentLevel() {
		return currentLevel;
	}

	public String buildPath(String levelName) {
		return "data/levels/levelname_" + levelName;
	}

	/**
	 * setActive(true) does not call back into this method, and setActive(false) calls it with
	 * null, which skips the branch, so the two setters cannot recurse.
	 */
	public void setCurrentLevel(LevelIndex index) {
		currentLevel = index;
		if (index != null && index.index >= 0) {
			setActive(true);
		}
	}

	public LevelIndex getHighestLevel() {
        return highestLevel;
    }

	public void setActive(boolean active) {
		this.active = active;
		if (!active) {
			setCurrentLevel(null);
		}
	}

    public boolean isActive() {
        return active;
    }

	/**
	 * Mutates the shared LevelIndex in place, so every holder of this object sees the new value.
	 * Like nextOf, it stays at the last level.
	 */
	public void advance() {
		if (hasNextLevel()) {
			currentLevel.index++;
		}
	}

	/**
	 * Null is ignored. Otherwise the method updates the best score, records the result against the
	 * next index, stores the next level's id as the last level, records that id again with index
	 * 0, and then rebuilds the cache.
	 */
	public void finishLevel(LevelIndex index, int score, int movesLeft, boolean pass, int stars) {
		if (index == null) {
			return;
		}

		GameProgress.getInstance().updateBestNormal(score);
		// From index 11 upward, this sets the rate-game setting to 1 while it is still 0.
		if (index.index >= 11) {
			ensureFirstLevel();
		}
		LevelIndex next = new LevelIndex(index.index + 1);
		GameProgress.getInstance().recordLevel(LevelManager.levelId(index), next, score, movesLeft, pass, stars);

		if (index.index >= getLevelCount(index) - 1) {
			setHighestLevel(index);
		}
		// At the last level nextOf returns index itself, so the finished level is stored as the
		// last level.
		LevelIndex nextLevel = nextOf(index);
		String name = LevelManager.levelId(nextLevel);
		if (name != null) {
			GameProgress.getInstance().setLastLevel(name);
		}

		LevelIndex target = new LevelIndex(0);
		GameProgress.getInstance().recordLevel(name, target, 0, -1, false, 0);
		refreshCompleted();
    }

	/**
	 * Ignores its argument; the 240 here must match the cache size set in the constructor.
	 */
	public static int getLevelCount(LevelIndex index) { return 240; }

	public static int getWorldCount() { return 12; }

	public boolean isLocked() {
		return false;
	}

	public void saveProgress(LevelIndex level, boolean overwrite) {
		GameProgress.getInstance().saveLevel(LevelManager.levelId(level), level, overwrite);
	}

    public void setHighestLevel(LevelIndex highestLevel) {
        this.highestLevel = highestLevel;
    }

    public boolean hasPendingLevel() {
        return bonusUnlocked;
    }

    public void setLevelPending(boolean bonusUnlocked) {
        this.bonusUnlocked = bonusUnlocked;
    }
}
