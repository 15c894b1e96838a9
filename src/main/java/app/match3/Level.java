/*
 * Holds one match-3 level on a fixed 9 by 9 grid of 64-bit flag words, where bit 1L marks a cell
 * that exists, together with per-cell frog counts and sheep data, a move limit, three score
 * targets, a random seed, an optional tutorial and collection goals. The level is loaded and saved
 * through libGDX JSON (read/write) or a binary stream (readState/writeState), and both carry a
 * version number so that older data skips the newer sections. After the board changes, recalculate
 * rebuilds the derived grids (reachability, corner masks, marked-cell bags, segments, summary
 * flags and arrows) that the query methods read. During play, consumeFrogs and consumeSheep change
 * the counts and report each cell they touch to an optional listener.
 */
package app.match3;

import app.core.GameUtil;
import app.core.Saveable;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Level implements Json.Serializable, Saveable
{
	@Override
	public void read(Json json, JsonValue jsonData)
	{
		// The version gates the later sections: below 1 nothing is read, 2 adds frog counts and 3
		// adds sheep data. Dimensions are assigned to the fields directly instead of through
		// setColumns/setRows, so the board read next is not wiped by resetCells, and they are not
		// clamped.
		int version = json.readValue("version", Integer.class, jsonData);
		
		if(version >= 1)
		{
			columns = json.readValue("boardColumn", Integer.class, jsonData).intValue();
			rows = json.readValue("boardRow", Integer.class, jsonData).intValue();
			cellTypes = json.readValue("numCellTypes", Integer.class, jsonData).intValue();
			maxMoves = json.readValue("maxMoves", Integer.class, jsonData).intValue();
			
			// All 81 board words are read whatever the dimensions, because the arrays are always 9
			// by 9. Each value is unboxed, so every board key has to be present.
			for (int y = 0; y < 9; y++)
			{
				for (int x = 0; x < 9; x++)
				{
					board[x][y] = json.readValue("board[" + x + "][" + y + "]", Long.class, jsonData).longValue();
				}
			}
			// A target key that is absent keeps the value already in the array, which is 100, 200
			// or 300 when the level was built by the no-arg constructor.
			for(int t = 0; t < 3; t++)
			{
				Integer n = json.readValue("target[" + t + "]", Integer.class, jsonData);
				if(n != null) targets[t] = n.intValue();
			}
			stats.setVersion(version);
			stats.read(json, jsonData);
			
			// An absent seed becomes 0.
			Long r = json.readValue("rand", Long.class, jsonData);
			setRandSeed(r == null ? 0L : r.longValue());
			
			// Tutorial steps are read from tut[0], tut[1] and so on, until a key is absent or
			// holds 0 or less. For example, tut[0]=3 and tut[1]=7 with no tut[2] give the sequence
			// {3, 7}. When there are no steps at all, the tutorial is set to null.
			com.badlogic.gdx.utils.Array<Integer> tut = null;
			int index = 0;
			Integer n = null;
			while((n = json.readValue("tut[" + index + "]", Integer.class, jsonData)) != null && n.intValue() > 0)
			{
				if(tut == null) tut = new com.badlogic.gdx.utils.Array<Integer>();
				tut.add(n);
				index++;
			}
			
			if(tut != null)
			{
				int[] tutSequence = new int[tut.size];
				for(int i = 0; i < tutSequence.length; i++)
				{
					tutSequence[i] = tut.get(i);
				}
				setTutorial(new TutorialSequence(tutSequence));
			}
			else
			{
				setTutorial(null);
			}
			if(version >= 2)
			{
				for (int y = 0; y < 9; y++)
				{
					for (int x = 0; x < 9; x++)
					{
						// Each cell is zeroed before its optional key is read, so an absent key
						// means no frogs there.
						frogCounts[x][y] = 0;
						n = json.readValue("frog[" + x + "][" + y + "]", Integer.class, jsonData);
						if(n != null) frogCounts[x][y] = n;
					}
				}	
			}
			if(version >= 3)
			{		
				for (int y = 0; y < 9; y++)
				{
					for (int x = 0; x < 9; x++)
					{
						sheepData[x][y][0] = 0;
						sheepData[x][y][1] = 0;
						n = json.readValue("sheep[" + x + "][" + y + "]", Integer.class, jsonData);
						if(n != null)
						{
							// Sheep values are packed as count times ten plus a type digit, so 32
							// unpacks to count 3 and type 2.
							int val = n;
							sheepData[x][y][0] = val / 10;
							sheepData[x][y][1] = val % 10;
						}
					}
				}		
			}
		}
		// read only checks the move limit. The derived grids keep their old contents until
		// recalculate runs.
		validateMoves();
	}

	@Override
	public void write(Json json)
	{
		// Always writes version 4, so read picks up every versioned section below.
		json.writeValue("version", Integer.valueOf(4));
		json.writeValue("boardColumn", Integer.valueOf(columns));
		json.writeValue("boardRow", Integer.valueOf(rows));
		json.writeValue("numCellTypes", Integer.valueOf(cellTypes));
		json.writeValue("maxMoves", Integer.valueOf(maxMoves));
		for (int y = 0; y < 9; y++)
		{
			for (int x = 0; x < 9; x++)
			{
				json.writeValue("board[" + x + "][" + y + "]", Long.valueOf(board[x][y]));
			}
		}
		for(int t = 0; t < targets.length; t++)
		{
			json.writeValue("target[" + t + "]", targets[t]);
		}
		
		// The stats object is given the version before writing, in the same way that read sets it
		// before reading.
		stats.setVersion(4);
		stats.write(json);
		json.writeValue("rand", Long.valueOf(randSeed));
		// A null tutorial writes nothing here, and read turns the absence of tut keys back into a
		// null tutorial.
		if(tutorial != null) tutorial.write(json);
		
		//frog count
		for (int y = 0; y < 9; y++)
		{
			for (int x = 0; x < 9; x++)
			{
				// Only nonzero frog counts are written, which matches read treating an absent key
				// as zero.
				if(frogCounts[x][y] > 0)
					json.writeValue("frog[" + x + "][" + y + "]", frogCounts[x][y]);
			}
		}
		
		//sheep
		for (int y = 0; y < 9; y++)
		{
			for (int x = 0; x < 9; x++)
			{
				// Cells without sheep are skipped. The type is reduced modulo 10 to fit the one
				// digit that read splits off, so count 4 with type 12 is stored as 42 and reads
				// back as type 2.
				if(sheepData[x][y][0] > 0)
				{
					json.writeValue("sheep[" + x + "][" + y + "]", sheepData[x][y][0] * 10 + (sheepData[x][y][1] % 10));
				}
			}
		}
	}

	/**
	 * Format version written first by writeState. JSON write uses the same number as a literal.
	 */
	private static final int VERSION = 4;

	private static long[] basicMasks = new long[]
	{
	    2L, 4L, 32L, 64L, 67108864L
	};

	/**
	 * Flags that count as level content, scanned by isEmpty, tallyKinds and computeFlagMask.
	 * tallyKinds uses each index as a slot in its counts array, so the order of entries matters.
	 */
	public static long[] allFlagMasks = new long[]
	{
	    2L, 4L, 32L, 64L, 67108864L, 8L, 8589934592L, 16L, 8192L, 16777216L, 1048576L, 33554432L,
	    268435456L, 4194304L, 8388608L, 2147483648L, 128L
	};
	
	/**
	 * updateDerivedFlags sets hinted when any of these flags is on the board.
	 */
	public static long[] lockMasks   = new long[]
	{
    	32L, 64L, 67108864L
	};
	
	public static long[] miscMasks = new long[]
	{
	    8L, 8589934592L, 16L, 1048576L, 8192L, 33554432L, 134217728L, 1073741824L
	};

	/**
	 * isBlocked tests these, and a cell holding any one of them is not swappable.
	 */
	public static long[] blockMasks = new long[] { 16L, 1048576L, 33554432L };
		
	/**
	 * updateDerivedFlags ORs each of these that it finds on the board into the used-flags mask.
	 */
	public static long[] knownMasks  = new long[]
	{
	    256L, 512L, 1024L, 2048L, 2L, 4L, 32L, 64L, 67108864L, 4194304L, 8388608L, 8L,
	    8589934592L, 16L, 8192L, 16777216L, 1048576L, 33554432L, 536870912L, 128L
	};
	
	private static long[] extraMasks = new long[]
	{
	    65536L, 131072L, 262144L, 524288L
	};
	
	/**
	 * frogFlagAt reports the first of these a cell holds, and any of them on the board sets
	 * special.
	 */
	private static long[] frogFlagMasks = new long[]
	{
		256L, 512L, 1024L, 2048L
	};
	
	/**
	 * These indexes into allFlagMasks get special handling in tallyKinds: slot 0 is 2L, 1 is 4L, 7
	 * is 16L, 10 is 1048576L and 11 is 33554432L.
	 */
	public static int slotFrog   = 0;
	public static int slotTarget = 1;
	
	public static int slotSpecialA = 7;
	public static int slotSpecialB = 10;
	public static int slotSpecialC = 11;
	
	public static int slotUnusedA = 13;
	public static int slotUnusedB = 14;
	
	/**
	 * The setters keep columns and rows between 4 and 9. Only the top-left columns-by-rows part of
	 * the 9 by 9 arrays is in bounds.
	 */
	private int columns;
	private int rows;
	private int cellTypes;
	private int maxMoves;
	/**
	 * Three entries, created by initDefaults; setTarget ignores indexes outside them.
	 */
	private int[] targets;
	private long randSeed;
	private TutorialSequence tutorial;
	/**
	 * Indexed [x][y]. Bit 1L marks an existing cell, and the other bits are per-cell flags.
	 */
	private long[][] board = new long[9][9];
	/**
	 * Built by collectMarkedCells from cells flagged 4096L, and null until such a cell has been
	 * seen.
	 */
	private ShuffleBag markedCells;
	/**
	 * Built in the same way from cells flagged 4294967296L.
	 */
	private ShuffleBag altMarkedCells; 
	/**
	 * Frog count per cell. updateFrogFlags and consumeFrogs treat a frog cell as the top-left of a
	 * 2 by 2 block.
	 */
	private int[][] frogCounts = new int[9][9];
	/**
	 * For each cell, [0] is the sheep count and [1] a type index that consumeSheep matches against
	 * positions in its types array.
	 */
	private int[][][] sheepData = new int[9][9][2];
	/**
	 * For each cell, the next existing cell further along the same x whose edge is not open, or
	 * null; filled by buildSegments.
	 */
	private Coord[][] segments = new Coord[9][9];
	/**
	 * edgeOpen and lastOpen are filled by computeReachability and read back through isEdgeOpen and
	 * lastOpen().
	 */
	private boolean[][] edgeOpen = new boolean[9][9];
	private int[][] lastOpen = new int[9][9];
	/**
	 * One entry per grid corner, so the grid is 10 by 10 for 9 by 9 cells.
	 */
	private int[][] cornerMasks = new int[10][10];
	/**
	 * computeArrows writes bits 0x10, 4, 8 and 2 here, and sets arrowsFound when it sets any bit.
	 */
	public int[][] arrows  = new int[9][9];
	public boolean arrowsFound;

	private boolean finished;
	private CollectionGoals stats = new CollectionGoals();
	private long usedFlags;
	/**
	 * Only updateDerivedFlags refreshes these two presence flags. The update and consume methods
	 * return at once while the matching flag is false.
	 */
	private boolean sheepPresent;
	private boolean frogsPresent;
	private boolean special;
	private boolean hinted;
	
	/**
	 * Each of these four queries returns false while its bag is null, that is before
	 * collectMarkedCells has found a flagged cell.
	 */
	public boolean isMarked(int x, int y)
	{
		return markedCells != null && markedCells.containsCoord(x, y);
	}

	public boolean isAltMarked(int x, int y)
	{
		return altMarkedCells != null && altMarkedCells.containsCoord(x, y);
	}

	public boolean isMarkedEdge(int x, int y)
	{
		return markedCells != null && markedCells.containsActive(x, y);
	}

	public boolean isAltMarkedEdge(int x, int y)
	{
		return altMarkedCells != null && altMarkedCells.containsActive(x, y);
	}
	
	/**
	 * The default level is 9 by 9 with 5 cell types. Because setColumns and setRows call
	 * resetCells, every cell starts as an existing plain cell (1L).
	 */
	public Level()
	{
		this(9, 9, 5);
	}

	private Level(int columns, int rows, int cellTypes)
	{
		this.setColumns(columns);
		this.setRows(rows);
		this.setCellTypes(cellTypes);
		initDefaults();
	}

	/**
	 * Sets a move limit of 100, seed 0, targets 100, 200 and 300, and fresh collection goals.
	 */
	private void initDefaults()
	{
		setMaxMoves(100);
		setRandSeed(0L);
		targets = new int[3];
		targets[0] = 100;
		targets[1] = 200;
		targets[2] = 300;
		stats = new CollectionGoals();
	}

	/**
	 * The first pass fixes the first index and scans the second, resetting arrows as it goes. A
	 * 2097152L cell is remembered, and a later 4194304L cell adds bit 4 to the remembered one. The
	 * next 2097152L cell after a 4194304L cell gets 0x10. For example, 2097152L at 0, 4194304L at
	 * 3 and 2097152L at 5 give bit 4 at 0 and 0x10 at 5. The second pass does the same along the
	 * first index with 8388608L and bits 2 and 8. It does not reset arrows, so it must run after
	 * the first pass.
	 */
	private void computeArrows()
	{
	    this.arrowsFound = false;
	    for (int y = 0; y < 9; y++)
	    {
	        int lastRow = -1;
	        boolean rowClear = false;
	        for (int x = 0; x < 9; x++)
	        {
	        	arrows[y][x] = 0;
	            if (hasFlags(y, x, 4194304L))
	            {
	                if (lastRow >= 0)
	                {
	                    arrows[y][lastRow] |= 4;
	                    this.arrowsFound = true;
	                    lastRow = -1;
	                }
	                rowClear = true;
	                continue;
	            }
	            if (hasFlags(y, x, 2097152L))
	            {
	                if (rowClear)
	                {
	                    arrows[y][x] |= 0x10;
	                    this.arrowsFound = true;
	                    lastRow = x;
	                    rowClear = false;
	                    continue;
	                }
	                lastRow = x;
	            }
	        }
	    }
	    for (int x = 0; x < 9; x++)
	    {
	        int lastColumn = -1;
	        boolean columnClear = false;
	        for (int y = 0; y < 9; y++)
	        {
	            if (hasFlags(y, x, 8388608L))
	            {
	                if (lastColumn >= 0)
	                {
	                    arrows[lastColumn][x] |= 2;
	                    this.arrowsFound = true;
	                    lastColumn = -1;
	                }
	                columnClear = true;
                    continue;
	            }
	            if (hasFlags(y, x, 2097152L))
	            {
	                if (columnClear)
	                {
	                	arrows[y][x] |= 8;
	                    this.arrowsFound = true;
	                    lastColumn = y;
	                    columnClear = false;
	                    continue;
	                }
	                lastColumn = y;
	            }
	        }
	    }
	}

	/**
	 * Fills edgeOpen for each first index by scanning the second. The first existing cell is open
	 * unless it has 32768L, and each later existing cell is open only if it has 16384L.
	 * Non-existing cells are skipped, so gaps do not restart the rule.
	 */
	private void computeReachability()
	{
	    for (int j = 0; j < 9; j++)
	    {
	        for (int i = 0; i < 9; i++)
	        {
	            edgeOpen[j][i] = false;
	        	lastOpen[j][i] = 0;
	        }
	    }
	    for (int j = 0; j < 9; j++)
	    {
	        boolean ready = false;
	        for (int i = 0; i < 9; i++)
	        {
	            if (!hasCell(j, i))
	            {
	                continue;
	            }
	            if (!ready)
	            {
	                if (!hasFlags(j, i, 32768L))
	                {
	                    edgeOpen[j][i] = true;
	                }
	            }
	            else if (hasFlags(j, i, 16384L))
	            {
	                edgeOpen[j][i] = true;
	            }
	            ready = true;
	        }
	    }
	    
	    // nearest open cell at or before each column
	    for (int row = 0; row < 9; ++row)
	    	for (int col = 0; col < 9; ++col)
	    	{
	    		// Example: with open cells at 2 and 5, positions 0 and 1 keep 0, positions 2 to 4
	    		// get 2 and positions 5 to 8 get 5. A position with no open cell at or before it
	    		// reads 0, the same as one whose nearest open cell is 0.
	    		for (int col2 = col; col2 >= 0; --col2)
	    		{
	    			if (isEdgeOpen(row, col2))
	    			{
	    				lastOpen[row][col] = col2;
	    				break;
	    			}
	    		}
	    	}
	}

	/**
	 * Gathers existing cells into two lists by flag. A bag is replaced only when its list is
	 * non-empty, so when no cell carries the flag the bag from an earlier call stays.
	 */
	private void collectMarkedCells()
	{
	    com.badlogic.gdx.utils.Array<Coord> marked = new com.badlogic.gdx.utils.Array<Coord>();
	    com.badlogic.gdx.utils.Array<Coord> altMarked = new com.badlogic.gdx.utils.Array<Coord>();
	    for (int j = 0; j < 9; j++)
	    {
	        for (int i = 0; i < 9; i++)
	        {
	            if (!hasCell(j, i))
	            {
	                continue;
	            }
	            if (hasFlags(j, i, 4096L))
	            {
	                marked.add(new Coord(j, i));
	            }
	            if (hasFlags(j, i, 4294967296L))
	            {
	                altMarked.add(new Coord(j, i));
	            }
	        }
	    }
	    if (marked.size > 0)
	    {
	        markedCells = new ShuffleBag(marked);
	    }
	    if (altMarked.size > 0)
	    {
	        altMarkedCells = new ShuffleBag(altMarked);
	    }
	}

	/**
	 * Clears every segment, then fills in-bounds ones. It reads edgeOpen, so computeReachability
	 * has to run first, as recalculate does. The last position, rows-1, never gets a segment.
	 */
	private void buildSegments()
	{
	    for (int j = 0; j < 9; j++)
	    {
	        for (int i = 0; i < 9; i++)
	        {
	            segments[j][i] = null;
	        }
	    }
	    for (int i = 0; i < columns; i++)
	    {
	        for (int j = 0; j < rows - 1; j++)
	        {
	            // first cell below j; it forms a segment only when its edge is closed
	            int next = j + 1;
	            while (next < rows && !hasCell(i, next))
	            {
	                next++;
	            }
	            if (next < rows && !isEdgeOpen(i, next))
	            {
	                segments[i][j] = new Coord(i, next);
	            }
	        }
	    }
	}

	/**
	 * Marks all 81 cells as existing plain cells and drops every frog and sheep, whatever the
	 * dimensions are. setColumns and setRows call this, so changing a dimension wipes the board.
	 */
	private void resetCells()
	{
	    for (int j = 0; j < 9; j++)
	    {
	        for (int i = 0; i < 9; i++)
	        {
	        	board[i][j] = 1L;
	        	frogCounts[i][j] = 0;
	        	sheepData[i][j][0] = 0;
	        	sheepData[i][j][1] = 0;
	        }
	    }
	}

	/**
	 * Returns null and logs an error when the file does not exist or cannot be parsed. libGDX Json
	 * builds the Level through the no-arg constructor and then calls read.
	 */
	private static Level loadFromFile(FileHandle file)
	{
		Json json = new Json();
		Level level = null;
		if(file.exists())
		{
			try
			{
				level = json.fromJson(Level.class, file.readString());
			}
			catch (Exception e)
			{
				Gdx.app.error("Level", "Unable to parse existing profile data file", e);
			}
		}
		else
		{
			Gdx.app.error("Level", "Not Exist");
		}
		return level;
	}
	
	/**
	 * Reads from the internal assets, while loadUserLevel reads from external storage under
	 * jewels/.
	 */
	public static Level loadLevel(String filename)
	{
		return loadFromFile(Gdx.files.internal(filename));
	}
	
	public static Level loadUserLevel(String filename)
	{
		return loadFromFile(Gdx.files.external("jewels/" + "levelname" + "_" + filename));
	}
	
	/**
	 * For each type index f, spends types[f] sheep on cells whose type is f, scanning x then y. A
	 * cell holding no more than the remaining amount is emptied and reported with true. Otherwise
	 * it is reduced and reported with false, and the search for that type stops. For example,
	 * types[f] = 5 against cells holding 3 and 4 empties the first, leaving 2, and leaves 2 in the
	 * second. Entries of zero or less are skipped.
	 */
	public void consumeSheep(SwapListener context, int hintGroup, int[] types)
	{
		if(!sheepPresent())
			return;
	    for (int f = 0; f < types.length; f++)
	    {
	        int left = types[f];
	        if (left <= 0)
	        {
	            continue;
	        }
	        for (int i = 0; i < columns; i++)
	        {
	            for (int j = 0; j < rows; j++)
	            {
	                if (!hasCell(i, j))
	                {
	                    continue;
	                }
	                int[] data = sheepData[i][j];
	                if (data[1] != f || data[0] <= 0)
	                {
	                    continue;
	                }
	                if (data[0] <= left)
	                {
	                    left -= data[0];
	                    data[0] = 0;
	                    if(context != null) context.onSwapped(i, j, true, hintGroup);
	                }
	                else
	                {
	                    data[0] -= left;
	                    left = 0;
	                    if(context != null) context.onSwapped(i, j, false, hintGroup);
	                }
	                if (left == 0)
	                {
	                    break;
	                }
	            }
	            if (left == 0)
	            {
	                break;
	            }
	        }
	    }
	}

	/**
	 * A move limit below 1 is logged and replaced by 30.
	 */
	public void validateMoves()
	{
	    int moves = maxMoves();
	    if (moves < 1)
	    {
	    	GameUtil.log("moves invalid");
	        setMaxMoves(30);
	    }
	}

	/**
	 * The order matters: buildSegments reads edgeOpen from computeReachability, and
	 * updateDerivedFlags sets the presence flags before it refreshes the frog and sheep overlay
	 * bits.
	 */
	public void recalculate()
	{
		computeReachability();
		computeCornerMasks();
		collectMarkedCells();
		buildSegments();
		updateDerivedFlags();
		computeArrows();
	}

	/**
	 * A cell can be swapped when it exists, lacks 8L and 8589934592L, and holds none of
	 * blockMasks.
	 */
	public boolean isSwappable(int x, int y)
	{
	    return hasCell(x, y) && !hasFlags(x, y, 8L) && !hasFlags(x, y, 8589934592L) && !isBlocked(x, y);
	}

	/**
	 * True when no existing cell holds any allFlagMasks flag. Cells holding only 1L count as
	 * empty.
	 */
	public boolean isEmpty()
	{
	    for (int i = 0; i < columns; i++)
	    {
	        for (int j = 0; j < rows; j++)
	        {
	            if (!hasCell(i, j))
	            {
	                continue;
	            }
	            for (int f = 0; f < allFlagMasks.length; f++)
	            {
	                if (hasFlags(i, j, allFlagMasks[f]))
	                {
	                    return false;
	                }
	            }
	        }
	    }
	    return true;
	}

	/**
	 * Zeroes counts, then adds one for each existing cell and each allFlagMasks index it holds, so
	 * counts needs at least 17 entries. Some flags also count the slots they imply, at most once
	 * per cell: 4L adds slot 0 unless 2L was already counted, 1048576L adds slot 7, and 33554432L
	 * adds slots 10 and 7. For example, a cell holding only 33554432L raises slots 11, 10 and 7.
	 * Returns true only when no flag was found, the same result as isEmpty.
	 */
	public boolean tallyKinds(int[] counts)
	{
        for(int i = 0; i < counts.length; i++)
        {
            counts[i] = 0;
        }
	    boolean basic = true;
	    for (int x = 0; x < columns; x++)
	    {
	        for (int y = 0; y < rows; y++)
	        {
	            if (!hasCell(x, y))
	            {
	                continue;
	            }
	            boolean frogPresent = false;
	            boolean swapPresent = false;
	            boolean hasSheep = false;
	            for (int f = 0; f < allFlagMasks.length; f++)
	            {
	                if (hasFlags(x, y, allFlagMasks[f]))
	                {
	                    counts[f]++;
	                    if (f == slotFrog)
	                    {
	                        frogPresent = true;	                        
	                        basic = false;
	                    }
	                    else if (f == slotSpecialA)
	                    {
	                    	basic = false;
	                    	swapPresent = true;
	                    }
	                    else if (f == slotTarget)
	                    {
	                    	if(!frogPresent)
	                    	{
	                    		counts[slotFrog]++;
	                    	}
	                        basic = false;
	                    }
	                    else if (f == slotSpecialB)
	                    {
	                    	hasSheep = true;
	                    	if(!swapPresent)
	                    	{
	                        	counts[slotSpecialA]++;    	                        
	                        	basic = false;
	                        	swapPresent = true;
	                    	}
	                    	else
	                    	{
	                    		basic = false;
	                    	}
	                    }
	                    else if(f == slotSpecialC)
	                    {
	                    	if(!hasSheep)
	                    	{
		                    	if(!swapPresent)
		                    	{
		                    		counts[slotSpecialA]++;
		                        	swapPresent = true;
		                    	}
	                    	
		                    	counts[slotSpecialB]++;	                    	
	                    		basic = false;
		                    	hasSheep = true;
	                    	}
	                    	else
	                    	{
	                    		basic = false;
	                    	}
	                    }
	                    else
	                    {
	                    	basic = false;
	                    }
	                }
	            }
	        }
	    }
	    return basic;
	}

	/**
	 * Copies every setting and grid from other and then recalculates; a null other is ignored. The
	 * dimension setters run before the board copy, so their resetCells does not undo it. The
	 * tutorial object is shared rather than copied.
	 */
	public void copyFrom(Level other)
	{
		if(other == null)
			return;
	    this.setColumns(other.columns());
	    this.setRows(other.rows());
	    this.setCellTypes(other.cellTypes());
	    this.setMaxMoves(other.maxMoves());
	    this.setRandSeed(other.getRandSeed());
	    this.setTutorial(other.tutorial());
	    int[] otherTargets = other.targets();
	    for(int i = 0; i < otherTargets.length; i++)
	    {
	    	this.setTarget(otherTargets[i], i);
	    }
	    this.stats.copyFrom(other.stats());
	    for (int x = 0; x < board.length; x++)
	    {
	        System.arraycopy(other.board[x], 0, board[x], 0, other.board[x].length);
	    }
	    for(int x = 0; x < frogCounts.length; x++)
	    {
	    	System.arraycopy(other.frogCounts[x], 0, frogCounts[x], 0, other.frogCounts[x].length);
	    }
	    for(int x = 0; x < sheepData.length; x++)
	    {
	    	for(int y = 0; y < sheepData[x].length; y++)
	    	{    		
	    		System.arraycopy(other.sheepData[x][y], 0, sheepData[x][y], 0, other.sheepData[x][y].length);
	    	}
	    }
	    this.recalculate();
	}

	// one bit per cell touching each grid corner
	public void computeCornerMasks()
	{
	    // Corner (i, j) sits between cells i-1 and i on the first index and j-1 and j on the
	    // second, and cells outside the bounds count as absent. On a full board, corner (0, 0)
	    // touches only cell (0, 0) and gets 2, while an inner corner gets 15.
	    for (int i = 0; i < 10; i++)
	    {
	        for (int j = 0; j < 10; j++)
	        {
	        	int mask = 0;
	            if (hasCell(i - 1, j - 1))
	            {
	                mask |= 8;
	            }
	            if (hasCell(i, j - 1))
	            {
	                mask |= 4;
	            }
	            if (hasCell(i, j))
	            {
	                mask |= 2;
	            }
	            if (hasCell(i - 1, j))
	            {
	                mask |= 1;
	            }
	            cornerMasks[i][j] = mask;
	        }
	    }
	}

	/**
	 * Both removal methods do nothing while their bag is null.
	 */
	public void removeMarked(int count)
	{
	    if (markedCells != null)
	    {
	        markedCells.partialShuffle(count);
	    }
	}

	public void removeAltMarked(int count)
	{
	    if (altMarkedCells != null)
	    {
	        altMarkedCells.partialShuffle(count);
	    }
	}

	/**
	 * Zeroes the seed and every cell, frog and sheep. Unlike resetCells, it leaves all cells
	 * non-existing (0L), and it keeps the dimensions.
	 */
	public void clearBoard()
	{
		setRandSeed(0L);
	    for (int x = 0; x < board.length; x++)
	    {
	        for (int y = 0; y < board[x].length; y++)
	        {
	            board[x][y] = 0L;
	        }
	    }
	    for (int x = 0; x < frogCounts.length; x++)
	    {
	        for (int y = 0; y < frogCounts[x].length; y++)
	        {
	        	frogCounts[x][y] = 0;
	        }
	    }
	    for (int x = 0; x < sheepData.length; x++)
	    {
	        for (int y = 0; y < sheepData[x].length; y++)
	        {
	        	sheepData[x][y][0] = 0;
	        	sheepData[x][y][1] = 0;
	        }
	    }
	}

	/**
	 * Builds the used-flags mask from 1L plus each knownMasks flag found in any cell whose word is
	 * positive. It then sets special if the mask holds any frogFlagMasks flag and hinted if it
	 * holds any lockMasks flag. Each presence flag is set from existing cells with a count above
	 * zero just before its update method runs, because that method returns early while the flag is
	 * false.
	 */
	public void updateDerivedFlags()
	{
	    long mask = 1L;
	    for (int i = 0; i < board.length; i++)
	    {
	        for (int j = 0; j < board[i].length; j++)
	        {
	            if (board[i][j] <= 0)
	            {
	                continue;
	            }
	            for (int f = 0; f < knownMasks.length; f++)
	            {
	                long flags = knownMasks[f];
	                if ((mask & flags) == 0 && (board[i][j] & flags) != 0)
	                {
	                    mask |= flags;
	                }
	            }
	        }
	    }
	    this.setUsedFlags(mask);
	    this.setSpecial(false);
	    for (int f = 0; f < frogFlagMasks.length; f++)
	    {
	    	if((frogFlagMasks[f] & mask) != 0)
	    	{
	    		this.setSpecial(true);
	    		break;
	    	}
	    }
	    this.setHinted(false);
	    for (int f = 0; f < lockMasks.length; f++)
	    {
	    	if((lockMasks[f] & mask) != 0)
	    	{
	    		this.setHinted(true);
	    		break;
	    	}
	    }
	    this.setFrogsPresent(false);
		for (int x = 0; x < frogCounts.length; x++)
		{
			for (int y = 0; y < frogCounts[x].length; y++)
			{
				if(hasCell(y, x) && frogCounts[y][x] > 0)
				{
					this.setFrogsPresent(true);
					break;
				}
			}
		}
		updateFrogFlags();
    	this.setSheepPresent(false);
		for (int x = 0; x < sheepData.length; x++)
		{
			for (int y = 0; y < sheepData[x].length; y++)
			{
				if(hasCell(y, x) && sheepData[y][x][0] > 0)
				{
					this.setSheepPresent(true);
					break;
				}
			}
		}
		updateSheepFlags();
	}

	/**
	 * Returns the first frogFlagMasks value the cell holds, in array order, or 0 when the cell
	 * does not exist or holds none.
	 */
	public long frogFlagAt(int x, int y)
	{
		long mask = 0L;
		if(hasCell(x,  y))
		{
			for(int i = 0; i < frogFlagMasks.length; i++)
			{
				if(hasFlags(x, y, frogFlagMasks[i]))
				{
					mask = frogFlagMasks[i];
					break;
				}
			}
		}
		return mask;
	}
	
	/**
	 * Tests 0x10000L, 0x20000L, 0x40000L and 0x80000L in that order and returns 2, 1, 6 or 5 for
	 * the first bit set. Returns 0 when out of bounds or when none is set.
	 */
	public int cellKind(int x, int y)
	{
	    if (inBounds(x, y))
	    {
	        long flags = board[x][y];
	        if ((flags & 0x10000L) != 0)
	        {
	            return 2;
	        }
	        if ((flags & 0x20000L) != 0)
	        {
	            return 1;
	        }
	        if ((flags & 0x40000L) != 0)
	        {
	            return 6;
	        }
	        if ((flags & 0x80000L) != 0)
	        {
	            return 5;
	        }
	    }
	    return 0;
	}

	/**
	 * Clears the given bits. Out-of-bounds coordinates are ignored.
	 */
	public void clearFlags(int x, int y, long flagsToClear, Object payload)
	{
	    if (inBounds(x, y))
	    {
	        board[x][y] = ~flagsToClear & board[x][y];
	    }
	}

	/**
	 * Clamps to 4..9, so 12 becomes 9 and 2 becomes 4, then wipes the board through resetCells.
	 * setRows does the same.
	 */
	public void setColumns(int columns)
	{
		this.columns = columns;
		if(this.columns < 4)
		{
			this.columns = 4;
		}
		else if(this.columns > 9)
		{
			this.columns = 9;
		}
		resetCells();
	}

	public void setRows(int rows)
	{
		this.rows = rows;
		if(this.rows < 4)
		{
			this.rows = 4;
		}
		else if(this.rows > 9)
		{
			this.rows = 9;
		}
		resetCells();
	}

	/**
	 * Clamped to 4..5. Unlike the dimension setters, this does not touch the board.
	 */
	public void setCellTypes(int cellTypes)
	{
		this.cellTypes = cellTypes;

		if(this.cellTypes < 4)
		{
			this.cellTypes = 4;
		}
		else if(this.cellTypes > 5)
		{
			this.cellTypes = 5;
		}
	}

	public void setMaxMoves(int maxMoves)
	{
		this.maxMoves = maxMoves;
	}

	public void setRandSeed(long seed)
	{
		this.randSeed = seed;
	}
	
	/**
	 * ORs into 1L every allFlagMasks flag found on an existing cell, then adds implied flags: 4L
	 * brings 2L, 8589934592L brings 8L, 33554432L brings 16L and 1048576L, and otherwise 1048576L
	 * brings 16L. For example, a board holding only 33554432L gives 1 | 33554432 | 16 | 1048576.
	 */
	public long computeFlagMask()
	{
	    long s = 1L;
        for (int i = 0; i < columns; i++)
        {
            for (int j = 0; j < rows; j++)
            {
                if (!hasCell(i, j))
                {
                    continue;
                }
                for (int f = 0; f < allFlagMasks.length; f++)
                {
                    if (hasFlags(i, j, allFlagMasks[f]))
                    {
                        s |= allFlagMasks[f];
                    }
                }
            }
        }
        if((s & 4L) != 0)
        {
        	s |= 2L;
        }
        if((s & 0x200000000L) != 0)
        {
        	s |= 8L;
        }
        if ((s & 0x2000000L) != 0)
        {
            s |= (0x10L | 0x100000L);
        }
        else if ((s & 0x100000L) != 0)
        {
            s |= 0x10L;
        }
        else if((s & 0x10000000L) != 0)
        {
        	s |= 0x10000000L;
        }
	    return s;
	}
	
	/**
	 * These three readers return 0 outside the current bounds, even though the arrays are 9 by 9.
	 */
	public int frogCountAt(int x, int y)
	{
		return inBounds(x, y) ? frogCounts[x][y] : 0;
	}

	public int sheepCountAt(int x, int y)
	{
		return inBounds(x, y) ? sheepData[x][y][0] : 0;
	}

	public int sheepDirAt(int x, int y)
	{
		return inBounds(x, y) ? sheepData[x][y][1] : 0;
	}
	
	/**
	 * Rebuilds the frog overlay. It clears 0x8000000L and 0x10000000L on every existing cell, then
	 * sets both on each frog cell and 0x8000000L on the existing cells one step along either index
	 * and diagonally, covering a 2 by 2 block. While frogsPresent is false it returns early and
	 * leaves the old bits in place.
	 */
	public void updateFrogFlags()
	{
		if(!frogsPresent())
			return;

		for (int row = 0; row < columns; ++row)
			for (int col = 0; col < rows; ++col)
				if (hasCell(row, col))
					board[row][col] &= ~(0x8000000L | 0x10000000L);

		for (int row = 0; row < columns; ++row)
		{
			for (int col = 0; col < rows; ++col)
			{
				if (hasCell(row, col) && frogCounts[row][col] > 0)
				{
					board[row][col] |= (0x8000000L | 0x10000000L);
					if (hasCell(row + 1, col))
						board[row + 1][col] |= 0x8000000L;
					if (hasCell(row, col + 1))
						board[row][col + 1] |= 0x8000000L;
					if (hasCell(row + 1, col + 1))
						board[row + 1][col + 1] |= 0x8000000L;
				}
			}
		}
	}

	/**
	 * The same rebuild for sheep, with 0x40000000L on the whole 2 by 2 block and 0x80000000L on
	 * the sheep cell itself.
	 */
	public void updateSheepFlags()
	{
		if(!sheepPresent())
			return;

		for (int row = 0; row < columns; ++row)
			for (int col = 0; col < rows; ++col)
				if (hasCell(row, col))
					board[row][col] &= ~(0x40000000L | 0x80000000L);

		for (int row = 0; row < columns; ++row)
		{
			for (int col = 0; col < rows; ++col)
			{
				if (hasCell(row, col) && sheepData[row][col][0] > 0)
				{
					board[row][col] |= (0x40000000L | 0x80000000L);
					if (hasCell(row + 1, col))
						board[row + 1][col] |= 0x40000000L;
					if (hasCell(row, col + 1))
						board[row][col + 1] |= 0x40000000L;
					if (hasCell(row + 1, col + 1))
						board[row + 1][col + 1] |= 0x40000000L;
				}
			}
		}
	}

	/**
	 * For each frog cell, counts the cells of its 2 by 2 block that lack 134217728L, the same bit
	 * as 0x8000000L from updateFrogFlags. Coordinates out of bounds always count, since hasFlags
	 * returns false there. If that number is below the frog count, it is subtracted, the block is
	 * flagged and the cell is reported with false. Otherwise the count drops to 0, the block bits
	 * are cleared and the cell is reported with true. For example, count 5 with four unflagged
	 * in-bounds cells leaves 1, and a second call then finds no unflagged cell and skips it.
	 */
	public void consumeFrogs(PlacementListener context, int hintGroup)
	{
		if(!frogsPresent())
			return;
	    for (int row = 0; row < columns; ++row)
	    {
	        for (int col = 0; col < rows; ++col)
	        {
	            if (hasCell(row, col) && frogCounts[row][col] > 0)
	            {
	                int lastMove = 0;
	                if (!hasFlags(row, col, 134217728L))
	                {
	                    ++lastMove;
	                }
	                if (!hasFlags(row + 1, col, 134217728L))
	                {
	                    ++lastMove;
	                }
	                if (!hasFlags(row, col + 1, 134217728L))
	                {
	                    ++lastMove;
	                }
	                if (!hasFlags(row + 1, col + 1, 134217728L))
	                {
	                    ++lastMove;
	                }
	                if (lastMove <= 0)
	                    continue;
	                if (lastMove < frogCounts[row][col])
	                {
	                    frogCounts[row][col] -= lastMove;
	                    setFlags(row, col, 134217728L);
	                    setFlags(row + 1, col, 134217728L);
	                    setFlags(row, col + 1, 134217728L);
	                    setFlags(row + 1, col + 1, 134217728L);
	                    if(context != null)
	                    {
	                    	context.onPlaced(row, col, false, hintGroup);
	                    }
	                    continue;
	                }
	                frogCounts[row][col] = 0;
	                clearFlags(row, col, 268435456L, null);
	                clearFlags(row, col, 134217728L, null);
	                clearFlags(row + 1, col, 134217728L, null);
	                clearFlags(row, col + 1, 134217728L, null);
	                clearFlags(row + 1, col + 1, 134217728L, null);
					if(context != null)
					{
						context.onPlaced(row, col, true, hintGroup);
					}
	            }
	        }
	    }		
	}

	/**
	 * Adds 4 when stats have a target and 2 when any existing cell has an allFlagMasks flag, so
	 * both together give 6. The value is 1 only when neither holds.
	 */
	public int statusCode()
	{
	    int code = 0;
	    if (this.statsFlagSet())
	    {
	        code |= 4;
	    }
	    if (!isEmpty())
	    {
	        code |= 2;
	    }
	    if (code == 0)
	    {
	        code |= 1;
	    }
	    return code;
	}

	/**
	 * The binary layout is: version, columns, rows, cell types, move limit, 81 longs with x
	 * varying fastest, targets, stats, seed, a tutorial flag with its data, then a frog-cell count
	 * followed by all 81 counts only if it is nonzero, and the same for sheep using the count*10 +
	 * type packing. readState reads the same order.
	 */
	@Override
	public void writeState(DataOutputStream stream) throws IOException
	{
		stream.writeInt(VERSION);
		stream.writeInt(columns());
		stream.writeInt(rows());
		stream.writeInt(cellTypes());
		stream.writeInt(maxMoves());
		for (int y = 0; y < 9; y++)
		{
			for (int x = 0; x < 9; x++)
			{
				stream.writeLong(board[x][y]);
			}
		}
		GameUtil.writeIntArray(targets, stream);
		stats.writeState(stream);
		stream.writeLong(getRandSeed());
		
		boolean tutSet = tutorial() != null;
		stream.writeBoolean(tutSet);
		if(tutSet)
		{
			tutorial().writeState(stream);
		}
		int count = 0;
		for (int y = 0; y < 9; y++)
		{
			for (int x = 0; x < 9; x++)
			{
				if (frogCounts[x][y] > 0)
				{
					count++;
				}
			}
		}
		stream.writeInt(count);
		if (count > 0)
		{
			for (int y = 0; y < 9; y++)
			{
				for (int x = 0; x < 9; x++)
				{
					stream.writeInt(frogCounts[x][y]);
				}
			}
		}
		count = 0;
		for (int y = 0; y < 9; y++)
		{
			for (int x = 0; x < 9; x++)
			{
				if(sheepData[x][y][0] > 0)
					count++;
			}
		}
		stream.writeInt(count);
		if(count > 0)
		{
			for(int y = 0; y < 9; y++)
			{
				for(int x = 0; x < 9; x++)
				{
					stream.writeInt(sheepData[x][y][0] * 10 + sheepData[x][y][1] % 10);
				}
			}
		}
	}

	/**
	 * Clears everything first, so sections skipped for older versions, or written with a zero
	 * count, leave zeros. The dimension setters run before the board is read, so their resetCells
	 * does not overwrite it. An existing tutorial object is reused and refilled.
	 */
	@Override
	public void readState(DataInputStream stream) throws IOException
	{
		clearBoard();
		int version = stream.readInt();
		this.setColumns(stream.readInt());
		this.setRows(stream.readInt());
		this.setCellTypes(stream.readInt());
		this.setMaxMoves(stream.readInt());
		for (int y = 0; y < 9; y++)
		{
			for (int x = 0; x < 9; x++)
			{
				board[x][y] = stream.readLong();
			}
		}
		GameUtil.readIntArray(targets, stream);
		stats.readState(stream);
		setRandSeed(stream.readLong());
		boolean tutSet = stream.readBoolean();
		if(tutSet)
		{
			if(tutorial == null) tutorial = new TutorialSequence(null);
			tutorial.readState(stream);
		}
		else
		{
			tutorial = null;
		}
		if(version >= 2)
		{
			// The count only signals presence: when it is positive, all 81 values follow, not just
			// the nonzero ones.
			int count = stream.readInt();
			if(count > 0)
			{
				for (int y = 0; y < 9; y++)
				{
					for (int x = 0; x < 9; x++)
					{
						frogCounts[x][y] = stream.readInt();
					}
				}		
			}
		}
		if(version >= 3)
		{
			int count = stream.readInt();
			if(count > 0)
			{				
				for(int y = 0; y < 9; y++)
				{
					for(int x = 0; x < 9; x++)
					{
						int val = stream.readInt();
						sheepData[x][y][0] = val / 10;
						sheepData[x][y][1] = val % 10;
					}
				}		
			}
		}
	}

	/**
	 * A cell exists when it is in bounds and its word has bit 1L. Out-of-bounds coordinates never
	 * exist.
	 */
	public boolean hasCell(int x, int y)
	{
	    return inBounds(x, y) && (board[x][y] & 1L) != 0L;
	}

	public boolean isInPlay(int x, int y)
	{
	    return hasCell(x, y);
	}

	public boolean isEdgeOpen(int x, int y)
	{
	    if (inBounds(x, y))
	    {
	        return edgeOpen[x][y];
	    }
	    return false;
	}

	/**
	 * True only when every bit of flags is set, and false out of bounds. hasAnyFlag applies the
	 * same all-bits test to each mask in turn.
	 */
	public boolean hasFlags(int x, int y, long flags)
	{
	    return inBounds(x, y) && (board[x][y] & flags) == flags;
	}

	public boolean hasExactFlags(int x, int y, long flags)
	{
	    return (board[x][y] & flags) == flags;
	}

	public void setFlags(int x, int y, long flags)
	{
	    if (inBounds(x, y))
	    {
	        board[x][y] |= flags;
	    }
	}

	public boolean hasAnyFlag(int x, int y, long[] masks)
	{
	    if (masks == null || !inBounds(x, y))
	    {
	        return false;
	    }
	    for (int i = 0; i < masks.length; i++)
	    {
	        if ((board[x][y] & masks[i]) == masks[i])
	        {
	            return true;
	        }
	    }
	    return false;
	}

	public boolean hinted()
	{
		return hinted;
	}
	
	public int maxMoves()
	{
		return maxMoves;
	}

	public void setHinted(boolean hinted)
	{
		this.hinted = hinted;
	}
	
	/**
	 * Returns the live array. Writes to it reach the derived grids only after recalculate.
	 */
	public long[][] board()
	{
		return board;
	}

	public long getRandSeed()
	{
		return randSeed;
	}

	public boolean special()
	{
		return special;
	}

	public void setSpecial(boolean special)
	{
		this.special = special;
	}

	/**
	 * Also the live array; copyFrom writes into its own copy through setTarget.
	 */
	public int[] targets()
	{
		return targets;
	}

	public int[][] lastOpen()
	{
		return lastOpen;
	}

	/**
	 * No bounds check; valid indexes are 0 to 9 on both axes.
	 */
	public int cornerMaskAt(int x, int y)
	{
		return cornerMasks[x][y];
	}

	public int columns()
	{
		return columns;
	}

	public void setFrogsPresent(boolean frogsPresent)
	{
		this.frogsPresent = frogsPresent;
	}

	public void setSheepPresent(boolean sheepPresent)
	{
		this.sheepPresent = sheepPresent;
	}

	public int cellTypes()
	{
		return cellTypes;
	}

	public int rows()
	{
		return rows;
	}

	/**
	 * 134217728L is the bit that consumeFrogs sets and clears on frog blocks.
	 */
	public boolean hasTempFlag(int x, int y)
	{
		return hasFlags(x, y, 134217728L);
	}

	/**
	 * 1073741824L is the bit that updateSheepFlags puts on sheep cells and their block neighbours.
	 */
	public boolean hasSheepFlag(int x, int y)
	{
		return hasFlags(x, y, 1073741824L);
	}

	public void setTutorial(TutorialSequence tutorand)
	{
		tutorial = tutorand;
	}

	public void setTarget(int target, int targetIndex)
	{
		if(targetIndex >= 0 && targetIndex < targets.length)
		{
			targets[targetIndex] = target;
		}
	}

	public TutorialSequence tutorial()
	{
		return tutorial;
	}

	/**
	 * Bounds follow the current dimensions, not the 9 by 9 array size.
	 */
	public boolean inBounds(int x, int y)
	{
	    return x >= 0 && y >= 0 && x < columns() && y < rows();
	}

	public boolean finished()
	{
		return finished;
	}

	/**
	 * Null out of bounds, as well as where buildSegments found no segment.
	 */
	public Coord segmentAt(int x, int y)
	{
	    return !inBounds(x, y) ? null : segments[x][y];
	}

	public int zeroAt(int x, int y)
	{
	    return !inBounds(x, y) ? 0 : 0;
	}

	public boolean frogsPresent()
	{
		return frogsPresent;
	}

	public boolean sheepPresent()
	{
		return sheepPresent;
	}

	public boolean isBlocked(int x, int y)
	{
	    return hasAnyFlag(x, y, blockMasks);
	}

	public void setUsedFlags(long usedFlags)
	{
		this.usedFlags = usedFlags;
	}

	/**
	 * The mask updateDerivedFlags builds: 1L plus every knownMasks flag found on the board.
	 */
	public long getUsedFlags()
	{
		return usedFlags;
	}

	public boolean statsFlagSet()
	{
		return stats.hasAnyTarget();
	}

	public CollectionGoals stats()
	{
		return stats;
	}
}
