package app.match3;

/**
 * Board access. Some methods take (row, column), others (x, y).
 */
public interface Grid {
	int getSize();

	PieceState[][] getCells();

	Tile[] getPieces();

	long[][] getSeeds();

	int[][] getGrid();



	boolean isPlayable(int row, int column, boolean applySeed);

	boolean clearRegion(int row, int column, long mask);

	int countAt(int row, int col) ;


	Level getRandomSource();

	int getRowCount(int row, int val);

	int getCellType(int row, int col);
	int getCellValue(int x, int y);

	int getScore();

	PieceState getCell(int x, int y);

	int findIndex(int x, int y);

	boolean isLocked2(int x, int y);

	boolean isMatch(int x, int y);

	boolean canFall(int x, int y);

	boolean canMove(int x, int y);

	boolean isFree(int x, int y);

	boolean isSpawner(int x, int y);


	boolean isEmpty(int x, int y);

	int countRun(int x, int y);
}
