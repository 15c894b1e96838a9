/*
 * Holds a kind and a grid position, with two static lookups from item type to a group number and a
 * bucket number.
 */
package app.match3;

public class ItemSelector {
    private int kind;
    private Coord position = new Coord();

    public ItemSelector() {
    }

    /**
     * Types 1 and 2 keep their number, 3 gives 6, 4 gives 5, and anything else gives 0.
     */
    public static int toGroup(int type) {
        int group = 0;
        switch(type) {
            case 1:
                group = 1;
                break;
            case 2:
                group = 2;
                break;
            case 3:
                group = 6;
                break;
            case 4:
                group = 5;
        }

        return group;
    }

    /**
     * Types 1-4 give 2, type 5 gives 1, and anything else gives 0.
     */
    public static int toBucket(int type) {
        int bucket = 0;
        switch(type) {
            case 1:
            case 2:
            case 3:
            case 4:
                bucket = 2;
                break;
            case 5:
                bucket = 1;
                break;
            default:
                bucket = 0;
        }

        return bucket;
    }

    /**
     * Returns the held Coord itself, so callers move this selector through it.
     */
    public Coord getPosition() {
        return this.position;
    }

    public int getKind() {
        return this.kind;
    }
}
