/*
 * Summarises a map of level records into played, won and failed level counts and an overall win
 * percentage.
 */
package app.store;

import java.util.HashMap;
import java.util.Set;

public class LevelStats {
    private int failedLevels;
    private int playedLevels;
    private int winPercent;
    private int wonLevels;

    /**
     * Totals are reset first, so an instance can be reused, and a null map leaves them all at 0.
     * Records with no plays are skipped. A level counts as won if it has any win, and otherwise as
     * failed, so with non-negative counts won plus failed equals played. The percentage stays 0
     * when there are no wins.
     */
    public void compute(HashMap levels) {
        setPlayedLevels(0);
        setFailedLevels(0);
        setWinPercent(0);
        setWonLevels(0);

        if (levels != null) {
            int winSum = 0;
            int playSum = 0;

            for (String levelKey : (Set<String>) levels.keySet()) {
                LevelRecord levelRecord = (LevelRecord) levels.get(levelKey);
                if (levelRecord != null) {
                    if (levelRecord.getTotalPlays() > 0) {
                        this.playedLevels += 1;
                        playSum += levelRecord.getTotalPlays();
                        winSum += levelRecord.getWinCount();
                        if (levelRecord.getWinCount() > 0) {
                            this.wonLevels += 1;
                        } else if (levelRecord.getFailCount() > 0) {
                            this.failedLevels += 1;
                        }
                    }
                }
            }

            if (this.playedLevels > 0 && playSum > 0 && winSum > 0) {
                // Integer division: 4 wins in 7 plays gives 57.
                this.winPercent = (winSum * 100) / playSum;
            }
        }
    }

    public void setWonLevels(int value) {
        this.wonLevels = value;
    }

    public void setWinPercent(int percent) {
        this.winPercent = percent;
    }

    public void setPlayedLevels(int value) {
        this.playedLevels = value;
    }

    public void setFailedLevels(int value) {
        this.failedLevels = value;
    }
}
