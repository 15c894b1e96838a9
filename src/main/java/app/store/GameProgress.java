/*
 * Tracks per-level results in one instance backed by the "gameprogress" preferences file. Each
 * level's LevelRecord sits in the levels map under its level id and is mirrored as a comma string
 * under the same preference key. Beside these sit scalar keys for the last level, the highest
 * unlocked index, the best normal score, the last earned coins and a discount flag. The
 * constructor rebuilds the map from the stored strings and makes sure index 0 has a record;
 * recordLevel, saveLevel and unlockLevels then update records, reserialize them and flush.
 * initialize() must run before getInstance() is non-null.
 */
package app.store;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import app.match3.LevelIndex;
import app.match3.LevelManager;

public class GameProgress {
    private static GameProgress instance;
    private int[] levelCounts = new int[7];
    private int bestNormal;
    private int lastEarnCoins;
    private int maxUnlocked;
    private HashMap levels;
    private String lastLevel;
    private boolean specialDiscount;
    private Preferences prefs = Gdx.app.getPreferences("gameprogress");

    private GameProgress() {
        // Raw key-value view used to find level records, whose keys are level ids not known in
        // advance.
        Map prefMap = this.prefs.get();
        setLastLevel(prefs.getString("lastlevel", null));
        setMaxUnlocked(prefs.getInteger("max_unlocked", 0));
        setBestNormal(prefs.getInteger("best_normal", 0), false);
        setLastEarnCoins(prefs.getInteger("last_earn_coins", -1), false);
        levels = new HashMap();

        // Every other string preference holds a serialized level record keyed by level id.
        for (Object o : prefMap.keySet()) {
            String key = (String) o;
            Object storedValue = prefMap.get(key);
            // Integer and boolean keys fail the instanceof check, so only strings other than
            // "lastlevel" become records; a malformed string still yields a record, with defaults
            // for the fields that fail to parse.
            if (!"lastlevel".equals(key) && (storedValue instanceof String)) {
                String levelKey = (String) storedValue;
                LevelRecord record = new LevelRecord();
                record.deserialize(levelKey);
                levels.put(key, record);
            }

        }

        // Records index 0 as a non-winning visit with score 0 and no result. This creates and
        // saves its record if it is missing and leaves an existing one unchanged, and on a first
        // run it also becomes the last level.
        LevelIndex lastIndex = new LevelIndex(0);
        String tutorialLevel = LevelManager.levelId(lastIndex);
        recordLevel(tutorialLevel, lastIndex, 0, -1, false, 0);
        if (getLastLevel() == null) {
            setLastLevel(tutorialLevel);
        }

        setSpecialDiscount(prefs.getBoolean("specialdis", false), false);
    }

    public static synchronized void initialize() {
        if (instance == null) {
            instance = new GameProgress();
        }

    }

    private void setBestNormal(int value, boolean save) {
        bestNormal = value;
        if (save) {
            prefs.putInteger("best_normal", bestNormal);
            prefs.flush();
        }

    }

    /**
     * Records a failed attempt. An existing record always gets its fail count raised, and also its
     * streak pushed negative when save is true. A new record gets both but enters the map only
     * when save is true. Either way the serialized record is written and flushed, so with
     * save=false a new level is in prefs but not in the map until the next load.
     */
    public void saveLevel(String levelId, LevelIndex levelIndex, boolean save) {
        if (levelIndex == null) {
            return;
        }

        LevelRecord lp;
        if (levels.containsKey(levelId)) {
            lp = (LevelRecord) levels.get(levelId);
            lp.incrementFailCount();
            if (save) {
                lp.adjustStarCount(false);
            }
        } else {
            lp = new LevelRecord();
            lp.incrementFailCount();
            lp.adjustStarCount(false);
            if (save) {
                levels.put(levelId, lp);
            }
        }

        prefs.putString(levelId, lp.serialize());
        prefs.flush();
    }

    /**
     * Null when the level has no record.
     */
    public LevelRecord getLevel(String key) {
        LevelRecord record = null;
        HashMap levelMap = this.levels;
        if (levelMap != null) {
            record = (LevelRecord) levelMap.get(key);
        }

        return record;
    }

    /**
     * Records are counted only once the map has at least 240 entries; below that the count stays 0
     * and the result is true. A record counts when it has a win or any stars.
     */
    public boolean isBelowLevelLimit() {
        HashMap levelMap = this.levels;
        int count = 0;
        boolean result = false;
        if (levelMap != null && levelMap.size() >= 240) {
            for (String levelId : (Set<String>) this.levels.keySet()) {
                LevelRecord record = (LevelRecord) this.levels.get(levelId);
                if (record != null && (record.getWinCount() > 0 || record.getStars() > 0)) {
                    count++;
                }
            }
        }

        if (count < 240) {
            result = true;
        }

        return result;
    }

    public void setLastEarnCoins(int value, boolean save) {
        lastEarnCoins = value;
        if (save) {
            prefs.putInteger("last_earn_coins", value);
            prefs.flush();
        }

    }

    /**
     * A null id clears only memory; the stored value stays and comes back on the next load.
     */
    public void setLastLevel(String levelId) {
        lastLevel = levelId;
        if (levelId != null) {
            prefs.putString("lastlevel", lastLevel);
            prefs.flush();
        }

    }

    public void setSpecialDiscount(boolean value, boolean save) {
        specialDiscount = value;
        if (save) {
            prefs.putBoolean("specialdis", specialDiscount);
            prefs.flush();
        }

    }

    /**
     * Merges one finished attempt. The best score only rises, and a new record takes the score as
     * given. On a win, levelResult and level go to updateResult when level is not negative, the
     * win count grows and the streak goes positive. The index raises max_unlocked when it is at or
     * above the current value, and one flush covers all the writes.
     */
    public void recordLevel(String levelId, LevelIndex levelIndex, int score, int level, boolean win, int levelResult) {
        if (levelIndex == null) {
            return;
        }

        LevelRecord lp;
        if (levels.containsKey(levelId)) {
            lp = (LevelRecord) levels.get(levelId);
            lp.updateBestScore(score);
            if (win) {
                if (level >= 0) {
                    lp.updateResult(levelResult, level);
                }

                lp.incrementWinCount();
                lp.adjustStarCount(true);
            }
        } else {
            lp = new LevelRecord();
            lp.setBestScore(score);
            if (win) {
                if (level >= 0) {
                    lp.updateResult(levelResult, level);
                }

                lp.incrementWinCount();
                lp.adjustStarCount(true);
            }

            levels.put(levelId, lp);
        }

        prefs.putString(levelId, lp.serialize());
        if (levelIndex.index >= getMaxUnlocked()) {
            setMaxUnlocked(levelIndex.index);
            prefs.putInteger("max_unlocked", getMaxUnlocked());
        }

        prefs.flush();
    }

    /**
     * Marks indices 0 to levelLimit-1 as won with result 2 and stage 3, so getStars reports 3 for
     * each. Existing records keep their counts and only have result and stage raised. New ones are
     * copies of the template made through serialize and deserialize, so no two levels share an
     * object. Ids that LevelManager maps to null are skipped. max_unlocked becomes levelLimit when
     * that is not lower, and all writes share one flush.
     */
    public void unlockLevels(int levelLimit) {
        LevelIndex levelIndex = new LevelIndex(0);
        LevelRecord lp = new LevelRecord();
        lp.setBestScore(0);
        lp.updateResult(2, 3);
        lp.setWinCount(1);

        for (int i = 0; i < levelLimit; ++i) {
            levelIndex.index = i;
            String levelId = LevelManager.levelId(levelIndex);
            if (levelId != null) {
                if (this.levels.containsKey(levelId)) {
                    LevelRecord existing = (LevelRecord) this.levels.get(levelId);
                    existing.updateResult(2, 3);
                    this.prefs.putString(levelId, existing.serialize());
                } else {
                    LevelRecord record = new LevelRecord();
                    record.deserialize(lp.serialize());
                    this.levels.put(levelId, record);
                    this.prefs.putString(levelId, lp.serialize());
                }
            }
        }

        if (levelLimit >= getMaxUnlocked()) {
            setMaxUnlocked(levelLimit);
            this.prefs.putInteger("max_unlocked", this.getMaxUnlocked());
        }

        this.prefs.flush();
    }

    /**
     * Only a strictly higher score is saved.
     */
    public void updateBestNormal(int value) {
        if (value > getBestNormal()) {
            setBestNormal(value, true);
        }

    }

    /**
     * Sums stars into seven buckets of 40 levels each. Example: a level parsing to 41 becomes 40
     * and lands in bucket 1; numbers above 280 and non-positive ones are dropped. The buckets are
     * zeroed first, so repeated calls do not add up.
     */
    public void countLevelStars() {
        if (this.levels != null) {
            if (this.levelCounts != null) {
                for (int i = 0; i < this.levelCounts.length; ++i) {
                    this.levelCounts[i] = 0;
                }

                for (String levelId : (Set<String>) this.levels.keySet()) {
                    LevelRecord record = (LevelRecord) this.levels.get(levelId);
                    if (record != null) {
                        int stars = record.getStars();
                        if (stars > 0) {
                            int levelNumber = LevelManager.parseLevelIndex(levelId);
                            if (levelNumber > 0) {
                                --levelNumber;
                                // Levels are grouped by 40.
                                int group = levelNumber / 40;
                                if (group < this.levelCounts.length) {
                                    this.levelCounts[group] += stars;
                                }
                            }
                        }
                    }
                }

            }
        }
    }

    public static GameProgress getInstance() {
        return instance;
    }

    /**
     * Null stats are ignored; compute gets the live map, not a copy.
     */
    public void fillStats(LevelStats levelStats) {
        if (levelStats != null) {
            levelStats.compute(this.levels);
        }

    }

    /**
     * True once an index above 10 is unlocked.
     */
    public boolean isBeyondTutorial() {
        return this.getMaxUnlocked() > 10;
    }

    public int getBestNormal() {
        return bestNormal;
    }

    public int getLastEarnCoins() {
        return lastEarnCoins;
    }

    public String getLastLevel() {
        return lastLevel;
    }

    public int getMaxUnlocked() {
        return maxUnlocked;
    }

    /**
     * Only the index decides, and the id is not consulted; a null index counts as locked.
     */
    public boolean isLevelUnlocked(String levelId, LevelIndex levelIndex) {
        return levelIndex != null && levelIndex.index <= this.getMaxUnlocked();
    }

    public void setMaxUnlocked(int value) {
        maxUnlocked = value;
    }
}
