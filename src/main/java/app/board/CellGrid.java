package app.board;

import app.core.GameContext;
import app.gameplay.GameScreen;

/**
 * A fixed rows-by-columns array whose cells are all created up front, so an in-range position
 * never holds null.
 */
public class CellGrid {
   private RegionActor cells[][];
   private int rows;
   private int columns;

   public CellGrid(GameContext context, int rows, int columns) {
      this.rows = rows;
      this.columns = columns;
      cells = new RegionActor[rows][columns];
      for (int row = 0; row < rows; ++row) {
         for (int column = 0; column < columns; ++column) {
            cells[row][column] = new RegionActor(context);
         }
      }
   }

   /**
    * Out-of-range positions return null instead of throwing. The getCellWithBit methods of
    * GameBoard rely on this.
    */
   public RegionActor getCell(int row, int column) {
      if (row < 0 || row >= rows || column < 0 || column >= columns) {
         return null;
      } else {
         return cells[row][column];
      }
   }

   // Gathers the highest frame index and which special flags are set on any flagged cell.
   public void collectStats(SpriteState state) {
      // Fields are only ever raised: maxFrame keeps the larger of its current value and each frame,
      // and the booleans are only set to true, so the caller resets the state first. Example:
      // frames 2 and 5 with maxFrame 0 give 5. The three bits are the blast, flash and ring flags of
      // GameBoard.drawCell.
      for (int row = 0; row < rows; row++) {
         for (int column = 0; column < columns; column++) {
            if (cells[row][column].getFlags() > 0) {
               int index = cells[row][column].getFrameIndex();
               state.maxFrame = Math.max(state.maxFrame, index);
               if ((cells[row][column].getFlags() & 0x2000L) != 0) {
                  state.blast = true;
               }
               if ((cells[row][column].getFlags() & 0x10000000L) != 0) {
                  state.flash = true;
               }
               if ((cells[row][column].getFlags() & 0x8000L) != 0) {
                  state.ring = true;
               }
            }
         }
      }
   }

   public void clearAll() {
      for (int row = 0; row < rows; ++row) {
         for (int column = 0; column < columns; ++column) {
            cells[row][column].reset();
         }
      }
   }

   /**
    * Adds flags to those the cell already has and replaces its frame index.
    */
   public void setCellState(int row, int column, long flags, int frame) {
      if (row < 0 || row >= rows || column < 0 || column >= columns) {
         return;
      } else {
         cells[row][column].addFlags(flags);
         cells[row][column].setFrameIndex(frame);
         return;
      }
   }

   public void setCellFlags(int row, int column, long flags) {
      if (row < 0 || row >= rows || column < 0 || column >= columns) {
         return;
      } else {
         cells[row][column].addActiveFlags(flags);
         return;
      }
   }

   public void setCellType(int row, int column, int type, int orientation, int frame, int mark, int count, int flags) {
      if (row < 0 || row >= rows || column < 0 || column >= columns) {
         return;
      }
      // Type 0 leaves region, flip and origin unchanged but still sets the frame index.
      if (type != 0) {
         cells[row][column].setRegionIndex(GameScreen.getTileIndex(type, orientation, flags));
         cells[row][column].setFlipped(true);
         cells[row][column].setOrigin(mark, count);
      }
      cells[row][column].setFrameIndex(frame);
   }

   public void reset() {
   }

}
