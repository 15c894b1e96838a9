/*
 * Holds one level's best score, best result, highest stage, win and fail counts and a signed
 * streak counter. GameProgress stores it per level as a comma string made by serialize and read
 * back by deserialize. getStars derives the star rating from the wins, the result and the stage.
 */
package app.store;

import app.core.GameUtil;

public class LevelRecord {
    private int bestResult;
    private int bestScore;
    private int failCount;
    private int maxStage;
    private int starCount;
    private int winCount;

    public LevelRecord() {
        setBestScore(0);
        // -1 means no stage has been reached yet.
        setMaxStage(-1);
        setFailCount(0);
        setWinCount(0);
        setStarCount(0);
        setBestResult(0);
    }

    private void updateMaxStage(int maxStage) {
        if (maxStage > this.maxStage) {
            setMaxStage(maxStage);
        }
    }

    /**
     * The field order is best score, stage, wins, fails, streak, result; deserialize reads the
     * same order, so both must change together. A new record gives "0,-1,0,0,0,0".
     */
    public String serialize() {
        return new StringBuffer().append(getBestScore()).append(",").append(getMaxStage()).append(",")
                .append(getWinCount()).append(",").append(getFailCount()).append(",").append(getStarCount())
                .append(",").append(getBestResult()).toString();
    }

    /**
     * No wins give 0, and a best result below 2 gives a flat 3. Otherwise the highest stage is
     * returned as is, so result 2 with stage 3 gives 3.
     */
    public int getStars() {
        if (getWinCount() < 1) {
            return 0;
        }
        if (bestResult < 2) {
            return 3;
        }
        return this.maxStage;
    }

    /**
     * Fields are matched by position. Extra fields are ignored, missing ones keep their current
     * values, and a field that fails to parse is logged and skipped while the rest still load.
     */
    public void deserialize(String str) {
        if (str != null) {
            String[] fields = str.split(",");

            for (int i = 0; i < fields.length; ++i) {
                try {
                    if (i == 0) {
                        setBestScore(Integer.parseInt(fields[i]));
                    } else if (i == 1) {
                        setMaxStage(Integer.parseInt(fields[i]));
                    } else if (i == 2) {
                        setWinCount(Integer.parseInt(fields[i]));
                    } else if (i == 3) {
                        setFailCount(Integer.parseInt(fields[i]));
                    } else if (i == 4) {
                        setStarCount(Integer.parseInt(fields[i]));
                    } else if (i == 5) {
                        setBestResult(Integer.parseInt(fields[i]));
                    }
                } catch (Exception e) {
                    GameUtil.log("LevelProgressData.Error loadFromString " + str);
                }
            }
        }

    }

    public void updateBestScore(int score) {
        if (score > bestScore) {
            setBestScore(score);
        }

    }

    /**
     * The result only rises. The stage is weighed only when the passed result is 2, whatever the
     * stored best is.
     */
    public void updateResult(int level, int currentStage) {
        if (level > this.bestResult) {
            this.bestResult = level;
        }
        if (level == 2) {
            this.updateMaxStage(currentStage);
        }
    }

    /**
     * Keeps a signed streak. A win turns a negative value into 1 and otherwise adds 1; a loss
     * turns a positive value into -1 and otherwise subtracts 1. Example: 3 then a loss gives -1,
     * and -2 then a loss gives -3.
     */
    public void adjustStarCount(boolean beat) {
        if (beat) {
            this.setStarCount(Math.max(0, getStarCount()) + 1);
        } else {
            this.setStarCount(Math.min(0, getStarCount()) - 1);
        }
    }

    private int getMaxStage() {
        return maxStage;
    }

    private void setBestResult(int level) {
        this.bestResult = level;
    }

    private void setMaxStage(int value) {
        this.maxStage = value;
    }

    public int getBestResult() {
        return this.bestResult;
    }

    public int getFailCount() {
        return this.failCount;
    }

    public int getWinCount() {
        return this.winCount;
    }

    public int getTotalPlays() {
        return this.winCount + this.failCount;
    }

    public int getBestScore() {
        return this.bestScore;
    }

    public int getStarCount() {
        return this.starCount;
    }

    public void incrementFailCount() {
        failCount++;
    }

    public void incrementWinCount() {
        winCount++;
    }

    public void setFailCount(int failCount) {
        this.failCount = failCount;
    }

    public void setWinCount(int winCount) {
        this.winCount = winCount;
    }

    public void setBestScore(int bestScore) {
        this.bestScore = bestScore;
    }

    public void setStarCount(int value) {
        this.starCount = value;
    }
}
