/*
 * Plain mutable record of a frame limit and three effect switches.
 */
package app.board;

public class SpriteState {
    public int maxFrame = 0;
    public boolean blast = false;
    public boolean ring = false;
    public boolean flash = false;
}
