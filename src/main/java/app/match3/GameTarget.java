/*
 * Tracks one level's win conditions and move budget: a score counter, collection goals, three
 * score thresholds and a type bit set that isPassed checks. load installs a level and zeroes the
 * per-attempt counters, and reset or restart go back to totalMoves left. useMove spends a move,
 * while addMoves and update add moves that are booked as gained or bonus, so getMovesUsed counts
 * only the moves actually spent.
 */
package app.match3;

import app.core.GameUtil;
import app.core.Saveable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * what we need to finish the game
 */

public class GameTarget implements Saveable {
	/**
	 * Goal state for one level. The type is a bit set: 1 requires the first threshold, 2 requires
	 * the pending flag, and 4 requires complete goals.
	 */
	private ScoreCounter scoreCounter;
	private CollectionGoals goals;

	private int type;
	private int totalMoves;
	private int movesLeft;

	private int[] thresholds;

	private boolean pending;
	private int gainedMoves;

	/**
	 * Every move granted is added back to the gross budget before the remaining moves are
	 * subtracted: total 20, gained 3, bonus 5 and 10 left give 28 - 10 = 18 used.
	 */
	public int getMovesUsed() {
		return totalMoves + getGained() + getBonus() - getMovesLeft();
	}

	public int getGained() {
		return gainedMoves;
	}

	public int getRetries() {
		return retries;
	}

	private int retries;
	private int levelTier;
	private int bonusMoves;


	public int getBonus() {
		return bonusMoves;
	}
	public int getTotalMoves() { return totalMoves; }
	public int getGrossMoves() { return totalMoves + getGained() + getBonus(); }

	public int getMovesLeft() {
		return movesLeft;
	}

	public CollectionGoals getGoals() {
		return goals;
	}

	public ScoreCounter getScoreCounter() {
		return scoreCounter;
	}

	public int[] getThresholds() {
		return thresholds;
	}

	public int getType() {
		return type;
	}


	public GameTarget() {
		scoreCounter = new ScoreCounter();
		goals = new CollectionGoals();
		thresholds = new int[3];
	}

	public  boolean isSwapAllowed() {
		return hasFlag(2);
	}

	public boolean isBonusAllowed() {
		return hasFlag(4);
	}


	public void reset() {
		setMovesLeft( totalMoves);

		getScoreCounter().reset();
		setPending(false);

		setGained(0);
		setRetries(0);

		setBonus(0);
	}

	public int getTier() { return levelTier; }


	/**
	 * The tier depends only on moves left: 12 left gives 1 + 12 / 5 = 3, 6 gives 2, and 5 or fewer
	 * stay at 1. getTier returns only the last value computed here.
	 */
	public void computeTier() {
		levelTier = 1;
		if (movesLeft > 5) {
			levelTier = 1 + movesLeft / 5;
		}
	}

	public void load(int totalMoves, int[] thresholds, CollectionGoals goals, int type) {
		// Copies into the fixed three-slot array, so the argument must have at most three entries;
		// a shorter one leaves the later slots unchanged.
		for (int i = 0; i < thresholds.length; i++) {
			if (i < thresholds.length) {
				this.thresholds[i] = thresholds[i];
			}
		}

		this.goals.copyFrom(goals);

		this.totalMoves = totalMoves;

		setGained(0);
		setRetries(0);

		setMovesLeft(totalMoves);

		getScoreCounter().reset();
		setType(type);

		setPending(false);
		setBonus(0);
	}

	/**
	 * Adds five moves and books them as bonus rather than gained, which keeps getMovesUsed
	 * unchanged.
	 */
	public void update() {
		movesLeft += 5;
		setBonus(getBonus() + 5);
	}

	public void addMoves(int number) {
		movesLeft += number;
		setGained(getGained() + number);
	}

	public void useMove() {
		movesLeft--;
	}

	public boolean isOutOfMoves() {
		return getMovesLeft() <= 0;
	}


	/**
	 * Integer division rounds down: 15 total moves give a half of 7, so this is true once 8 moves
	 * are used.
	 */
	public boolean isHalfLimit() {
		return totalMoves / 2 < getMovesUsed();
	}



	/**
	 * readState reads the fields in this exact order, including the leading int it discards, so
	 * both methods must change together.
	 */
	@Override
	public void writeState(DataOutputStream stream) throws IOException {
		stream.writeInt(0);
		stream.writeInt(getType());
		stream.writeInt(getMovesLeft());
		GameUtil.writeIntArray(thresholds, stream);
		stream.writeBoolean(isPending());
		goals.writeState(stream);
		scoreCounter.writeState(stream);
		stream.writeInt(getTotalMoves());
		stream.writeInt(getGained());
		stream.writeInt(getRetries());

		GameUtil.log("GameTarget storeType=" + getType());
	}

	@Override
	public void readState(DataInputStream stream) throws IOException {
		// Clears the counters first; this also zeroes bonus, which the stream does not carry.
		restart();
		stream.readInt();
		setType(stream.readInt());

		setMovesLeft(stream.readInt());

		GameUtil.readIntArray(thresholds, stream);
		setPending(stream.readBoolean());
		goals.readState(stream);
		scoreCounter.readState(stream);
		this.totalMoves = stream.readInt();
		this.gainedMoves = stream.readInt();
		this.retries = stream.readInt();

		GameUtil.log("GameTarget restoreType=" + getType());
	}

	/**
	 * Stops at the first unmet threshold: thresholds 100, 200 and 300 with 250 points give 2.
	 */
	public int countThresholdsPassed() {
		int score = getScoreCounter().getPoints();
		int stars = 0;
		for (int i = 0; i < thresholds.length; i++) {
			if (score >= thresholds[i]) stars++;
			else break;
		}
		return stars;
	}

	public boolean isPending() {
		return pending;
	}

	public void setPending(boolean pending) {
		this.pending = pending;
	}
	public void incRetries() { retries++; }


	public void setGained(int number) {
		this.gainedMoves = number;
	}
	public void setRetries(int retries) { this.retries = retries; }

	public void setBonus(int bonus) {
		this.bonusMoves = bonus;
	}

	public void setMovesLeft(int totalMoves) {
		this.movesLeft = totalMoves;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Compares the whole value, unlike hasFlag: type 3 has bit 1 set but gives false here.
	 */
	public boolean isTypeOne() { return type == 1; }

	private boolean hasFlag(int flag) {
		return (flag & getType()) != 0;
	}

	/**
	 * Only the flags that are set add conditions, and they are checked in order until one fails.
	 * Type 0 always passes; type 5 needs the first threshold and complete goals.
	 */
	public boolean isPassed() {
		boolean passed = true;
		if (hasFlag(1)) {
			if (getScoreCounter().getPoints() < getThresholds()[0]) {
				passed = false;
			}
		}
		if (passed && hasFlag(2)) {
			passed = isPending();
		}
		if (passed && hasFlag(4)) {
			passed = goals.isComplete();
		}
		return passed;
	}

	public void restart() {
		reset();
	}

	public void applyPiece(Notifier notifications, PieceState selectedCell, boolean pieceSpawned) {
		goals.applyPiece(notifications, selectedCell, pieceSpawned);
	}

	public void swapCells(PieceState cellA, PieceState cellB) {
		goals.onSwapped(cellA, cellB);
	}

	public int countOf(int type) {
		if (goals != null) {
			return goals.remainingFor(type);
		}
		return -1;
	}
}
