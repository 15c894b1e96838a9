/*
 * Folds match sets that share a coordinate into one set, then moves the largest set to the front;
 * announceAll logs each set in order.
 */
package app.match3;

import com.badlogic.gdx.utils.Array;

// set of matches
public class MatchSetList extends Array<MatchSet> {

    private Coord scratch=new Coord();

    public void mergeGroups() {
        if(size<=1) return;
        // merge groups that intersect with each other
        Coord title=null;
        int ia=-1,ib=-1;
        // Each pass finds the first i<j pair of overlapping sets, skipping any pair where either
        // set has exactly two pieces, and the next pass merges them before scanning again; e.g. a
        // row set and a column set sharing (0,2) become one five-piece set that starts with (0,2).
        do {
            if(title!=null) { // found something last iteration
                MatchSet composite=new MatchSet();
                composite.add(title);
                composite.absorb(get(ia));
                composite.absorb(get(ib));
                // ib is greater than ia, so removing it first keeps ia pointing at the same set.
                removeIndex(ib);
                removeIndex(ia);
                add(composite);
                title=null;
            }
            for(int i=0;i<size-1;++i) {
                for(int j=i+1;j<size;++j) {
                    title=get(i).findOverlap(get(j));
                    if(title!=null) {
                        // dont merge groups with only 2 elements
                        if(get(i).isPair()||get(j).isPair()) {
                            title=null;
                            continue;
                        }
                        ia=i;ib=j;
                        break;
                    }
                }
                if(title!=null) break;
            }
        }
        while(title!=null);
        int maxSize=0;
        int maxPos=0;
        for(int i=0;i<size;++i) {
            int cc=get(i).size;
            if(cc>maxSize) {
                maxSize=cc;
                maxPos=i;
            }
        }
        // Ties keep the earliest set, since only a strictly larger size moves maxPos.
        if(maxPos>0)
            swap(0,maxPos);
    }
    public void announceAll() {
        for (int i = 0; i < size; ++i) {
            MatchSet current = get(i);
            current.announce();
        }
    }
}
