/*
 * Gives access to a board of rows and columns: cell pieces, per-cell flag words, animations and
 * tile properties. clearRegion is the one call that takes a mask.
 */
package app.match3;

public interface Grid {
	int getRows();

	PieceState[][] getCells();

	Tile[] getAnimations();

	long[][] getCellFlags();

	int[][] getLastOpen();



	boolean isPlayable(int row, int column, boolean requireTile);

	boolean clearRegion(int row, int column, long mask);

	int sheepCountAt(int row, int col) ;


	Level getLevel();

	int sheepDirAt(int row, int col);

	int cornerMaskAt(int row, int col);
	/**
	 * From here on the parameters are x and y instead of row and column.
	 */
	int arrowAt(int x, int y);

	int getColumns();

	PieceState getCell(int x, int y);

	int tileTypeAt(int x, int y);

	boolean isLocked(int x, int y);

	boolean hasBomb(int x, int y);

	boolean canFall(int x, int y);

	boolean hasLineClear(int x, int y);

	boolean isFree(int x, int y);

	boolean isSpawner(int x, int y);


	boolean isInPlay(int x, int y);

	int frogCountAt(int x, int y);
}
