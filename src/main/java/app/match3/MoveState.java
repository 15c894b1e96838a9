/*
 * Sums up one match: its size, its shape code from MatchSet.classify, which piece variants it
 * touched, and whether a basket was found where the level has a nonzero frog flag. evaluate fills
 * the fields, marking wildcard pieces in the grid as it goes, and the getters read them back;
 * reset clears everything.
 */
package app.match3;

import app.core.GameUtil;

// moves evaluation including all relevant info
public class MoveState {
    private int shapeKind;
    private int matchSize;

    private boolean pairFound;
    private boolean singleFound;

    private boolean sixFound;
    private boolean fiveFound;
    private boolean basketFound;

    private boolean pending;

    /**
     * Protected, so instances come from this package or subclasses; every field starts cleared.
     */
    protected MoveState() {
        reset();
    }
    /**
     * A null or empty set resets every field. Otherwise the four variant flags are not cleared
     * here, so they stay set from earlier calls until reset() runs.
     */
    public void evaluate(MatchSet matchedSet,Grid grid,Match lastMove,int piecesWasting) {
        if(matchedSet==null ||matchedSet.size<=0) {
            reset();
            return;
        }
        basketFound=false;
        matchSize=matchedSet.size;
        shapeKind=matchedSet.classify();
        PieceState[][] cellArray=grid.getCells();
        Level level=grid.getLevel();

        int travelStartRow=-1,travelStartCol=-1;
        int travelEndRow=-1,travelEndCol=-1;

        // The move's two end cells are kept only to check them for a basket after the loop; with
        // no last move they stay -1 and are skipped there.
        if(lastMove!=null) {
            Coord p=lastMove.fromCoord;
            travelStartRow =p.row;travelStartCol =p.col;
            p=lastMove.toCoord;
            travelEndRow =p.row;travelEndCol =p.col;
        }
        pending=false;
        boolean setFullWildcard=true;
        for(int i=0;i<matchedSet.size;++i) {
            Coord p=matchedSet.get(i);
            int rr=p.row;
            // an end of the last move that is part of the match is not checked again below
            if((travelStartRow==rr &&travelStartCol ==p.col)) {
                travelStartRow=travelStartCol=-1;
            }
            else if((travelEndRow ==rr &&travelEndCol ==p.col)){
                travelEndRow=travelEndCol=-1;
            }
            // mark the leading run of wildcard pieces in the match
            if(setFullWildcard &&cellArray[rr][p.col].isWildcard()) {
                cellArray[p.row][p.col].markWildcardMatched();
            }
            else setFullWildcard =false;
            if(!basketFound &&level!=null) {
                long firm=level.frogFlagAt(p.row,p.col);
                // A basket needs a nonzero flag at the matched cell and, one column to the left,
                // an in-play cell outside the match whose piece matchesFlag that flag; the break
                // then also stops the variant scan for the remaining pieces.
                if(firm!=0L && !matchedSet.containsAt(rr, p.col-1)) {
                    rr=p.row;
                    int cc=p.col-1;
                    if(grid.isInPlay(rr,cc)) {
                        PieceState state = cellArray[rr][cc];
                        if(state!=null && state.matchesFlag(firm)) {
                            basketFound=true;
                            GameUtil.log("find basket " + rr + " " + cc);
                            break;
                        }
                    }
                }
            }
            // Variants 1, 2, 5 and 6 set their flags; other variants leave all flags alone.
            int v=cellArray[rr][p.col].getVariant();
            switch(v) {
                case 1:singleFound =true;break;
                case 5:fiveFound =true;break;
                case 6:sixFound =true;break;
                case 2:pairFound =true;
                default:break;
            }
        }
        // Only move ends that are not in the match reach here; unlike the loop above, the flag and
        // the piece are tested at the end cell itself, and the first hit returns.
        if(!basketFound && level!=null)
            // check both ends of the last move for a basket
            for(int i=0;i<2;++i) {
                int rr,cc;
                if(i==0) {rr=travelStartRow;cc=travelStartCol;}
                else {rr=travelEndRow;cc=travelEndCol;}
                if(rr<0||cc<0) continue;
                long firm=level.frogFlagAt(rr,cc);
                if(firm!=0L && grid.isInPlay(rr,cc)) {
                    PieceState state = cellArray[rr][cc];
                    if(state!=null && state.matchesFlag(firm)) {
                        basketFound=true;
                        GameUtil.log("find basket " + rr + " " + cc);
                        return;
                    }
                }
            }
        return;
    }
    public void reset() {
        matchSize=0;
        shapeKind=0;
        pairFound=false;
        singleFound=false;
        sixFound=false;
        fiveFound=false;
        basketFound=false;

        pending=false;

    }
    public int getShapeKind() {return shapeKind;}
    public int getMatchSize() {return matchSize;}

    public boolean isBasketFound() {return basketFound;}
    public boolean isPairOrSingle() {return isPairFound()|| isSingleFound();}
    public boolean isPairFound() {return pairFound;}
    public boolean isSingleFound() {
        return singleFound;
    }
    public boolean isFiveFound() {return fiveFound;}
    public boolean isSixFound() {return sixFound;}
}
