/*
 * Keeps a running score, a group counter and a bonus value. Each record* method turns a board
 * event into an event code for addScoreForEvent, which picks a point value, scaling some cases by
 * the counter, and adds it. endGroup raises the counter and resetCount zeroes it, so later groups
 * in a chain score more. The positions passed along never change the points.
 */
package app.match3;

import app.board.ScoreActor;
import app.core.GameUtil;
import app.core.Saveable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ScoreCounter implements Saveable {
    private int points;
    private int count;
    private int bonus;

    public ScoreCounter() {
        reset();
    }

    /**
     * Codes below zero only log. Code 0 scales by count, and codes 1 and 2 give min(count,20)
     * times 5 while code 3 gives it times 10, each at least 1 before the factor. Codes 4 and 6
     * give 5, 5 gives 7, 7 and 9-11 give 10, 8 keeps the default 20, 12 gives 30, and other codes
     * add nothing.
     */
    private void addScoreForEvent(int eventCode, int x1, int y1, int matchSize, int direction, int variant) {
        if (eventCode < 0) {
            GameUtil.log("addScoreForEvent No Event");
            return;
        }

        int points = 20;
        int scale;
        switch(eventCode) {
            case 0:
                if (direction == 2) {
                    scale = scaleByCount(15, 0);
                    points = scale * 3;
                } else if (direction == 1) {
                    scale = scaleByCount(14, 0);
                    points = scale * 2;
                } else {
                    scale = scaleByCount(10, matchSize);
                    points = scale * 1;
                    new StringBuilder().append("base match ").append(matchSize);
                }
                break;
            case 1:
                scale = scaleByCount(20, 0);
                points = scale * 5;
                break;
            case 2:
                scale = scaleByCount(20, 0);
                points = scale * 5;
                break;
            case 3:
                scale = scaleByCount(20, 0);
                points = scale * 10;
                break;
            case 4:
                points = 5;
                break;
            case 5:
                points = 7;
                break;
            case 6:
                points = 5;
                break;
            case 7:
            case 9:
            case 10:
            case 11:
                points = 10;
                break;
            case 8:
                break;
            default:
                points = 0;
                break;
            case 12:
                points = 30;
        }

        if (points > 0) {
            addPoints(points);
            findEffect();
        }
    }

    /**
     * size lands in the direction slot with matchSize 0, so with count 5 a size of 2 gives 5x3 =
     * 15 and a size of 1 gives 5x2 = 10; a wildcard gives 30.
     */
    public void recordTile(PieceState piece, int x, int y, int size, boolean awardScore, boolean wildcard) {
        if (awardScore) {
            if (wildcard) {
                addScoreForEvent(12, toX(x), toY(y), 0, 0, 0);
            } else {
                addScoreForEvent(0, toX(x), toY(y), 0, size, piece.getType());
            }
        }

    }

    @Override
    public void writeState(DataOutputStream out) throws IOException {
        int version = 0;
        out.writeInt(version);
        out.writeInt(getPoints());
        out.writeInt(getCount());
        out.writeInt(getBonus());
    }

    /**
     * Type 7 and types 1-5 each give 10 points, and other types give nothing.
     */
    public void recordSwap(int x, int y, int type, boolean awardScore) {
        if (awardScore) {
            if (type == 7) {
                addScoreForEvent(9, toX(x), toY(y), 0, 0, 0);
            } else if (type >= 1 && type <= 5) {
                addScoreForEvent(10, toX(x), toY(y), 0, 0, type - 1 + 1);
            }
        }

    }

    /**
     * Variants 1 and 2 give code 1, 6 gives code 2 and 5 gives code 3, while other variants only
     * log; with count 3, variant 5 gives 3x10 = 30.
     */
    public void recordSpecial(PieceState piece, int x, int y, boolean awardScore) {
        if (awardScore) {
            int event = -1;
            int variant = piece.getVariant();
            int type = 0;
            if (variant != 1 && variant != 2) {
                if (variant == 5) {
                    event = 3;
                } else if (variant == 6) {
                    event = 2;
                }
            } else {
                event = 1;
                type = piece.getType();
            }

            addScoreForEvent(event, toX(x), toY(y), 0, 0, type);
        }

    }

    /**
     * Flags 2 and 4 give 5 points, 16, 1048576 and 33554432 give 5, 8 gives 7, and the six region
     * masks and 32, 64 and 67108864 give 10; other flags only log.
     */
    public void recordFlag(int x, int y, long flag, boolean awardScore) {
        if (awardScore) {
            int event = -1;
            if (flag != 2L && flag != 4L) {
                if (flag != 16L && flag != 1048576L && flag != 33554432L) {
                    if (flag == 8L) {
                        event = 5;
                    } else if (flag == 8388608L || flag == 4194304L || flag == 8192L || flag == 16777216L || flag == 128L || flag == 536870912L) {
                        event = 11;
                    } else if (flag == 32L || flag == 64L || flag == 67108864L) {
                        event = 7;
                    }
                } else {
                    event = 4;
                }
            } else {
                event = 6;
            }

            addScoreForEvent(event, toX(x), toY(y), 0, 0, 0);
        }

    }

    public void recordMatch(GameBoard board, MatchSet group, boolean awardScore) {
        if (awardScore) {
            int matchSize = group.size;
            int type = 0;
            if (matchSize > 0) {
                // The middle cell gives the position, such as index 2 of five; an empty group
                // scores nothing.
                Coord first = group.get(matchSize / 2);
                int fx = first.row;
                int fy = first.col;

                // The first colored piece of the group decides the type.
                for(int i = 0; i < group.size; ++i) {
                    Coord coord = group.get(i);
                    PieceState state = board.getCell(coord.row, coord.col);
                    type = state.getType();
                    if (type >= 1 && type <= 5) {
                        break;
                    }
                }

                // With count 4, a group of three gives min(4,10)x3 = 12, and with count 0 it still
                // gives 1; when no piece is colored, the last piece's type is kept.
                addScoreForEvent(0, fx, fy, group.size, 0, type);
            }
        }

    }

    /**
     * Resets first, then reads points, count and bonus in writeState's order; the format number is
     * not used.
     */
    @Override
    public void readState(DataInputStream in) throws IOException {
        resetAll();
        int version = in.readInt();
        setPoints(in.readInt());
        setCount(in.readInt());
        setBonus(in.readInt());
    }

    public void addPoints(int delta) {
        this.points += delta;
    }

    public void addBigBonus() {
        this.points += 100;
    }

    private int toX(int col) {
        return col;
    }

    private int toY(int row) {
        return row;
    }

    private ScoreActor findEffect() {
        return null;
    }

    /**
     * Caps count at limit, multiplies by factor only when factor exceeds 2, and never returns
     * below 1: count 12, limit 10 and factor 4 give 40.
     */
    private int scaleByCount(int limit, int factor) {
        int scaledLimit = factor > 2 ? Math.min(getCount(), limit) * factor : Math.min(getCount(), limit);
        return Math.max(1, scaledLimit);
    }

    public int getCount() {
        return this.count;
    }

    public int getPoints() {
        return this.points;
    }

    public int getBonus() {
        return this.bonus;
    }

    public void endGroup() {
        ++this.count;
    }

    public void resetAll() {
        reset();
    }

    public void reset() {
        resetCount();
        setPoints(0);
        setBonus(0);
    }

    public void resetCount() {
        this.count = 0;
    }

    public void attachActor(ScoreActor actor) {
    }

    public void setCount(int value) {
        this.count = value;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public void setBonus(int bonus) {
        this.bonus = bonus;
    }
}
